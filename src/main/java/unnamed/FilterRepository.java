/*
 * Prepares and loads camera filter plugins. initLocalData, which initAsync runs on a background
 * thread, wipes the filter database and folder on first run, after a qualifying update, or while
 * the plugin flag is unset. It then copies the two bundled plugin files from raw resources and
 * records them as FilterEntity rows. loadFilterGroups turns the entities from LocalResManager into
 * one FilterGroup per valid plugin and caches them in the singleton. Preference flags keep
 * finished setup from repeating on later launches.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.almevio.camera.R;
import com.almevio.db.DbHelper;
import com.almevio.db.FilterDao;
import com.almevio.db.FilterEntity;
import com.almevio.module.store.LocalResManager;
import com.app.OneApplication;
import com.quaberio.utils.FileUtil;
import com.quaberio.utils.Md5Hasher;
import com.quaberio.utils.PrefUtil;
import com.quaberio.utils.ThreadUtils;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageOESFilter;
import com.library.gpuimage.IPluginFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterRepository {
    /**
     * Shared "Original" entries using the first filter icon, one over a plain GPUImageFilter and
     * one over its OES counterpart.
     */
    public static FilterItem originalFilter = new FilterItem("Original", R.drawable.icon_filter_1, new GPUImageFilter());
    public static FilterItem originalOesFilter = new FilterItem("Original", R.drawable.icon_filter_1, new GPUImageOESFilter());
    /**
     * Filled by loadFilterGroups and handed to callers as is, so a later load clears and refills
     * the list they hold.
     */
    private List<FilterGroup> filterGroups = new ArrayList<>();

    private FilterRepository() {

    }

    /**
     * The holder class builds the instance on first call, relying on class initialization to
     * construct it exactly once.
     */
    public static FilterRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Always rebuilds, bypassing the cache.
     */
    public List<FilterGroup> getFilterGroups() {
        return loadFilterGroups(true);
    }


    public static void initAsync() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                initLocalData();
            }
        });
    }

    /**
     * Bundled plugin file names are MD5 hex digests of fixed keys, so they stay the same across
     * runs.
     */
    private static final String portraitFilterName = Md5Hasher.md5Hex("LOCAL_FILTER_NAME_1");
    private static final String sweetFilterName = Md5Hasher.md5Hex("LOCAL_FILTER_NAME_2");

    /**
     * Returns true at most once: when the flag is unset and the package was updated (first install
     * time differs from last update time) to version code 12, it stores the flag and reports true.
     * Every other case, including a failed package lookup, gives false.
     */
    private static boolean needsReinit() {
        if (PrefUtil.getBoolean(OneApplication.getInstance(), "IS_INITED_FILTER_LOCAL_DATA_12")) return false;
        PackageManager pm = OneApplication.getInstance().getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(OneApplication.getInstance().getPackageName(), 0);
            if (info.firstInstallTime != info.lastUpdateTime && info.versionCode == 12) {
                PrefUtil.putBoolean(OneApplication.getInstance(), "IS_INITED_FILTER_LOCAL_DATA_12", true);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes depth first, so each directory is empty before its own delete, and stops at the
     * first failure. If a directory's listing is null, it reports true and leaves that directory
     * in place.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children == null) return true;
            for (String child : children) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) return false;
            }
        }
        return fileOrDirectory.delete();
    }

    public static void initLocalData() {//(if update app to the new version, we should re init filter data )
        //first check if already initialized
        boolean isInited = PrefUtil.getBoolean(OneApplication.getInstance(), "IS_INITED_FILTER_LOCAL_DATA");
        boolean isPluginAdjusted = PrefUtil.getBoolean(OneApplication.getInstance(), "ADJUST_PLUIN");
        FilterDao filterDao = DbHelper.getInstance().getDaoSession().getFilterDao();
        // Read into a local once, because needsReinit sets its flag when it returns true and a
        // second call would return false.
        boolean needReinit = needsReinit();
        if (!isInited || needReinit || !isPluginAdjusted) {
            // Rows and plugin files are cleared together, so the rows saved below describe the
            // files that are present.
            filterDao.deleteAll();
            //delete all data in filter folder
            File folder = new File(FilterPathConfig.filterPath);
            deleteRecursive(folder);
        }
        File portraitFile = new File(FilterPathConfig.filterPath + "/" + portraitFilterName);
        File sweetFile = new File(FilterPathConfig.filterPath + "/" + sweetFilterName);
        if (!portraitFile.exists()) {
            FileUtil.copyRawResource(OneApplication.getInstance(), R.raw.portrait, portraitFile.getAbsolutePath());
        }
        if (!sweetFile.exists()) {
            FileUtil.copyRawResource(OneApplication.getInstance(), R.raw.sweet, sweetFile.getAbsolutePath());
        }
        // Rows are saved only when the data was just wiped; otherwise the earlier rows remain.
        // Invalid plugin files are skipped, and the portrait and sweet plugins get filter types 0
        // and 1.
        if (!isInited || needReinit || !isPluginAdjusted) {
            //save plugin info to db
            FilterPluginInfo portraitPluginInfo = new FilterPluginInfo(portraitFile.getAbsolutePath());
            if (portraitPluginInfo.isValid()) {
                FilterEntity filterEntity = new FilterEntity();
                filterEntity.setClassName(portraitPluginInfo.getClassName());
                filterEntity.setResId(portraitPluginInfo.getResId());
                filterEntity.setPath(portraitFile.getAbsolutePath());
                filterEntity.setFilterType(0);
                filterEntity.setVersion(portraitPluginInfo.getVersion());
                filterDao.save(filterEntity);
            }
            FilterPluginInfo sweetPluginInfo = new FilterPluginInfo(sweetFile.getAbsolutePath());
            if (sweetPluginInfo.isValid()) {
                FilterEntity filterEntity = new FilterEntity();
                filterEntity.setClassName(sweetPluginInfo.getClassName());
                filterEntity.setResId(sweetPluginInfo.getResId());
                filterEntity.setPath(sweetFile.getAbsolutePath());
                filterEntity.setFilterType(1);
                filterEntity.setVersion(sweetPluginInfo.getVersion());
                filterDao.save(filterEntity);
            }
        }
        //mark init local data done, next time start app should not init it again.
        PrefUtil.putBoolean(OneApplication.getInstance(), "IS_INITED_FILTER_LOCAL_DATA", true);
        PrefUtil.putBoolean(OneApplication.getInstance(), "ADJUST_PLUIN", true);
    }

    /**
     * Returns the cache when forceLoad is false and the cache is non-empty; an empty cache always
     * triggers a load.
     */
    public List<FilterGroup> loadFilterGroups(boolean forceLoad) {
        if (!forceLoad && filterGroups.size() != 0) {
            return filterGroups;
        }
        filterGroups.clear();
        List<FilterEntity> filterEntities = LocalResManager.getInstance().getFilters();
        FilterPluginInfo filterPluginInfo = null;
        // Counts entities from 1, invalid ones included, and overrides the minVersion that the
        // FilterItem constructor received. For example, entities valid, invalid, valid give items
        // minVersion 1 and 3.
        int minVersion = 1;
        for (FilterEntity filterEntity : filterEntities) {
            filterPluginInfo = filterEntity.getRes();
            if (filterPluginInfo.isValid()) {
                List<GPUImageFilter> filters = filterPluginInfo.getFilters();
                List<FilterItem> filterItems = new ArrayList<>();
                for (GPUImageFilter filter : filters) {
                    // Only IPluginFilter instances become items; a valid plugin with none still
                    // adds an empty group.
                    if(filter instanceof IPluginFilter) {
                        IPluginFilter pluginFilter = (IPluginFilter) filter;
                        FilterItem filterItem = new FilterItem(pluginFilter.getFilterName(), filterPluginInfo.getClassName(), filterPluginInfo.getMinVersion(),pluginFilter.getPreviewIconId(), filter);
                        filterItem.minVersion = minVersion;

                        filterItems.add(filterItem);
                    }
                }
                FilterGroup filterGroup = new FilterGroup(filterPluginInfo.getTitle(), filterPluginInfo.getClassName(), filterItems, false);
                filterGroups.add(filterGroup);
            }
            minVersion++;
        }
        return filterGroups;
    }

    private static class InstanceHolder {
        private static final FilterRepository INSTANCE = new FilterRepository();
    }
}

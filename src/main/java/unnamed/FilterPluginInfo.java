package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.almevio.module.edit.utils.ResourceUtils;
import com.app.OneApplication;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;

import java.util.ArrayList;
import java.util.List;

import dalvik.system.DexClassLoader;

/**
 * A filter pack: drawable icon, string class_name (the pack's filter group class, a
 * GPUImageFilterGroup holding the pack's filters in order), integer min_version and string-array
 * picture_arr (two drawables per filter, before and after). The class is loaded through a class
 * loader on the pack file whose parent is the app's, so a pack may name a class the app holds.
 */
public class FilterPluginInfo extends BaseResourceConfig {
    private int iconRes;
    private String className;
    private int minVersion;
    private List<Integer> pictureIds;
    private List<GPUImageFilter> filters;

    public FilterPluginInfo(String path) {
        super(path);
        loadResources();
    }

    @Override
    protected void loadResources() {
        super.loadResources();
        Resources resources = getResources();
        if (resources == null) {
            return;
        }

        try {
            iconRes = ResourceUtils.getIdentifier(resources, "icon", "drawable", getResId());
            className = resources.getString(ResourceUtils.getIdentifier(resources, "class_name", "string", getResId()));
            minVersion = resources.getInteger(ResourceUtils.getIdentifier(resources, "min_version", "integer", getResId()));
            pictureIds = new ArrayList<>();
            for (String name : ResourceUtils.getStringArray(resources, "picture_arr", getResId())) {
                pictureIds.add(ResourceUtils.getIdentifier(resources, name, "drawable", getResId()));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isValid() {
        return super.isValid()
                && iconRes > 0
                && className != null;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getClassName() {
        return className;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public List<Integer> getPictureIds() {
        return pictureIds;
    }

    /**
     * The filters of one group made from class_name, made once; none if the class cannot be
     * loaded or made.
     */
    public synchronized List<GPUImageFilter> getFilters() {
        if (filters == null) {
            filters = new ArrayList<>();
            ClassLoader loader = new DexClassLoader(path,
                    OneApplication.getInstance().getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(), null,
                    FilterPluginInfo.class.getClassLoader());
            try {
                filters.addAll(((GPUImageFilterGroup) loader.loadClass(className).newInstance()).getFilters());
            } catch (Exception e) {

            }
        }
        return filters;
    }
}

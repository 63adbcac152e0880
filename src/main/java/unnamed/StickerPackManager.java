/*
 * Installs the built-in sticker packs and lists the available ones. initLocalStickers runs on a
 * background thread through startInit or initInBackground. It copies each built-in file from a raw
 * resource into the sticker directory when the file is absent and saves a database row for it,
 * with preference flags deciding whether the rows are rebuilt. loadStickerPackages and
 * findStickerPackage combine rows from LocalResManager with placeholders built from the parallel
 * arrays in BuiltInResIds.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.almevio.db.DbHelper;
import com.almevio.db.StickerDao;
import com.almevio.db.StickerEntity;
import com.almevio.module.edit.bean.StickerPackageDataBean;
import com.almevio.module.edit.bean.StickerPackageDataBean.TYPE;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.ResourceDownloader;
import com.app.OneApplication;
import com.quaberio.utils.FileUtil;
import com.quaberio.utils.PrefUtil;
import com.quaberio.utils.ThreadUtils;
import com.space.dlmodule.DLDownLoadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerPackManager {
    /**
     * Returns true at most once, and only when its flag is unset, the app was updated rather than
     * freshly installed (first-install and last-update times differ), and the version code is 13.
     * The flag is written before the caller does any work, so an interrupted run is not retried.
     */
    private static boolean needsStickerInit() {
        boolean isInited = PrefUtil.getBoolean(OneApplication.getContext(), "IS_INITED_STICKER_LOCAL_DATA_12");
        if (isInited) {
            return false;
        }
        PackageManager packageManager = OneApplication.getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(OneApplication.getContext().getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            if (firstInstallTime != lastUpdateTime && packageInfo.versionCode == 13) {
                PrefUtil.putBoolean(OneApplication.getContext(), "IS_INITED_STICKER_LOCAL_DATA_12", true);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public void initLocalStickers() {
        boolean isInited = PrefUtil.getBoolean(OneApplication.getContext(), "IS_INITED_STICKER_LOCAL_DATA");
        boolean isPluginTempInited = PrefUtil.getBoolean(OneApplication.getContext(), "IS_INITED_STICKER_PLUNGIN_TEMP");
        boolean needsInit = needsStickerInit();
        StickerDao dao = DbHelper.getInstance().getDaoSession().getStickerDao();
        // If either flag is missing, every stored sticker row is deleted, and the loop below saves
        // a row again for each built-in file.
        if (!isInited || !isPluginTempInited) {
            dao.deleteAll();
        }
        // FILE_NAMES, RAW_RES_IDS and STICKER_IDS are read at the same index, so each of them must
        // be at least as long as FILE_NAMES.
        for (int i = 0; i < BuiltInResIds.FILE_NAMES.length; i++) {
            File dstFile = resolveStickerFile(BuiltInResIds.FILE_NAMES[i]);
            if (dstFile == null || !dstFile.exists()) {
                int resId = BuiltInResIds.RAW_RES_IDS[i];
                String saveTo = BuiltInResIds.STICKER_DIR + "/" + BuiltInResIds.FILE_NAMES[i];
                boolean success = FileUtil.copyRawResource(OneApplication.getContext(), resId, saveTo);
                // A failed copy skips this pack entirely, so it gets no row on this run.
                if (!success) {
                    continue;
                }
                // On the one-time upgrade, a freshly copied pack gets a row only if no row exists
                // for its sticker id; continue then skips the block below, so that no second row
                // is saved.
                if (needsInit) {
                    StickerEntity oldStickerEntity = LocalResManager.getInstance().findSticker(BuiltInResIds.STICKER_IDS[i]);
                    if (oldStickerEntity == null) {
                        File sticker = resolveStickerFile(BuiltInResIds.FILE_NAMES[i]);
                        if (sticker != null) {
                            EditResourceConfig rc = new EditResourceConfig(sticker.getAbsolutePath());
                            if (rc.isValid()) {
                                StickerEntity stickerEntity = new StickerEntity();
                                stickerEntity.setResId(rc.getResId());
                                stickerEntity.setPath(sticker.getAbsolutePath());
                                stickerEntity.setIndex(i);
                                stickerEntity.setVersion(rc.getVersion());
                                dao.save(stickerEntity);
                            }
                        }
                        continue;
                    }
                }
            }

            // Example: on a fresh install both flags are false, so each file copied above also
            // gets a row here. Once both flags are true, existing files are skipped and their rows
            // are left as they are.
            File existingFile = resolveStickerFile(BuiltInResIds.FILE_NAMES[i]);
            if (existingFile != null && existingFile.exists()) {
                if (isInited && isPluginTempInited) {
                    continue;
                } else {
                    File sticker = resolveStickerFile(BuiltInResIds.FILE_NAMES[i]);
                    if (sticker != null) {
                        EditResourceConfig rc = new EditResourceConfig(sticker.getAbsolutePath());
                        if (rc.isValid()) {
                            StickerEntity stickerEntity = new StickerEntity();
                            stickerEntity.setResId(rc.getResId());
                            stickerEntity.setPath(sticker.getAbsolutePath());
                            stickerEntity.setIndex(i);
                            stickerEntity.setVersion(rc.getVersion());
                            dao.save(stickerEntity);
                        }
                    }
                }
            }

        }
        // Set even if some copies failed or some configs were invalid, so later runs keep the
        // existing rows and only re-copy missing files.
        PrefUtil.putBoolean(OneApplication.getContext(), "IS_INITED_STICKER_LOCAL_DATA", true);
        PrefUtil.putBoolean(OneApplication.getContext(), "IS_INITED_STICKER_PLUNGIN_TEMP", true);
    }

    /**
     * Prefers a ready pack built from the stored row for the matching sticker key, if its config
     * is valid. Otherwise it returns a NO_READY placeholder from the built-in arrays, or null when
     * the key is not a built-in package id.
     */
    public static StickerPackageDataBean findStickerPackage(String packageKey) {
        for (int i = 0; i < BuiltInResIds.PACKAGE_IDS.length; i++) {
            if (TextUtils.equals(packageKey, BuiltInResIds.PACKAGE_IDS[i])) {
                StickerEntity entity = LocalResManager.getInstance().findSticker(BuiltInResIds.STICKER_KEYS[i]);
                if (entity != null) {
                    EditResourceConfig cfg = entity.getRes();
                    if (cfg.isValid()) {
                        return new StickerPackageDataBean(cfg, cfg.getTitle(), cfg.getResId());
                    }
                }
            }
        }

        for (int i = 0; i < BuiltInResIds.STICKER_KEYS.length; i++) {
            if (BuiltInResIds.PACKAGE_IDS[i].equals(packageKey)) {
                return new StickerPackageDataBean(BuiltInResIds.PACKAGE_IDS[i], BuiltInResIds.COVER_RES_IDS[i], BuiltInResIds.TITLES[i], BuiltInResIds.STICKER_KEYS[i], TYPE.NO_READY);
            }
        }
        return null;
    }

    /**
     * Lists each stored sticker with a valid config first, in LocalResManager's order, then adds
     * one placeholder for each built-in pack that has no stored row.
     */
    public List<StickerPackageDataBean> loadStickerPackages() {
        List<StickerPackageDataBean> datas = new ArrayList<>();
        List<StickerEntity> stickerEntities = LocalResManager.getInstance().getStickers();
        for (int i = 0; i < stickerEntities.size(); i++) {
            EditResourceConfig cfg = stickerEntities.get(i).getRes();
            if (cfg.isValid()) {
                datas.add(new StickerPackageDataBean(cfg, cfg.getTitle(), cfg.getResId()));
            }
        }
        for (int i = 0; i < BuiltInResIds.STICKER_KEYS.length; i++) {
            String packageId = BuiltInResIds.STICKER_KEYS[i];
            boolean inited = false;
            for (StickerEntity entity : stickerEntities) {
                // A built-in pack counts as present when a stored row's pack id equals its
                // sticker key.
                if (TextUtils.equals(entity.getResId(), packageId)) {
                    inited = true;
                    break;
                }
            }
            if (!inited) {
                // Download tasks are looked up by a hash of the package id; a task that exists but
                // is not downloading still yields NO_READY.
                DownloadTask task = DLDownLoadManager.getInstance().findTask(ResourceDownloader.hashOf(BuiltInResIds.PACKAGE_IDS[i]));

                TYPE type = (task != null && task.isDownloading()) ? TYPE.DOWNLOADING : TYPE.NO_READY;
                datas.add(new StickerPackageDataBean(BuiltInResIds.PACKAGE_IDS[i], BuiltInResIds.COVER_RES_IDS[i], BuiltInResIds.TITLES[i], BuiltInResIds.STICKER_KEYS[i], type));
            }
        }
        return datas;

    }

    /**
     * Runs initLocalStickers on a background thread through ThreadUtils and returns at once.
     */
    public void startInit() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                initLocalStickers();
            }
        });
    }

    /**
     * A new instance is enough here, because initLocalStickers keeps no instance state.
     */
    public static void initInBackground() {
        new StickerPackManager().startInit();
    }

    /**
     * Returns the file under STICKER_DIR only if it exists, so null also means the file is absent.
     */
    private static File resolveStickerFile(String fileName) {
        String path = BuiltInResIds.STICKER_DIR + "/" + fileName;
        File dstFile = new File(path);
        if (dstFile.exists()) {
            return dstFile;
        }
        return null;
    }

}

/*
 * Fills DeviceIdStore with two device identifiers at startup. The aid is looked up in
 * DeviceIdStore, then in a private SharedPreferences file, and finally from the Google Play
 * services advertising ID on a background thread, with the result stored on the main thread. The
 * vid is looked up in DeviceIdStore, the same preferences, and then a file under the app's OBB
 * directory; otherwise it is a new random UUID. When the vid comes from anywhere but that file,
 * saveIdToFileAsync writes it there if the file is still empty.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.skrr.ness.StringCipher;
import com.ully.android.AdDebugLog;
import com.ully.android.DeviceIdStore;
import com.ully.android.FileUtil;
import com.ully.android.HashUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 功能描述:获取gaid,aid,vid等设备id
 */

public class DeviceIdHelper {
    public static final String PREFS_NAME = StringCipher.decode("");

    /**
     * 初始化设备id
     */
    public static void initDeviceIds(final Context context) {
        //获取Aid,有可能为空
        String aid = DeviceIdStore.getAid(context);
        final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The aid may still be empty when this method returns, because the advertising ID lookup
        // completes later; the debug log below then shows the preferences value or null.
        if (TextUtils.isEmpty(aid)) {
            //从sp拿
            aid = sp.getString(StringCipher.decode(""), null);
            if (TextUtils.isEmpty(aid)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String adsId = getAdvertisingId(context);
                        if (!TextUtils.isEmpty(adsId)) {
                            // The result is handed back to the main thread before DeviceIdStore is
                            // written, and an empty ID is dropped.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceIdStore.setAid(context, adsId);
                                }
                            });
                        }
                    }
                }).start();
            } else {
                DeviceIdStore.setAid(context, aid);
            }
        }
        String vid = DeviceIdStore.getVid(context);
        if (TextUtils.isEmpty(vid)) {
            //先从sp找
            vid = sp.getString(StringCipher.decode(""), null);
            if (TextUtils.isEmpty(vid)) {
                // The file name is a hash of a fixed string, so the same path is rebuilt here and
                // in saveIdToFileAsync.
                String fileStoragePath = getStorageDir(context);
                FileUtil.ensureDir(fileStoragePath);
                vid = FileUtil.readText(fileStoragePath + File.separator
                        + HashUtil.hash(StringCipher.decode("")));
                if (!TextUtils.isEmpty(vid)) {
                    DeviceIdStore.setVid(context, vid);
                } else {
                    //sp和文件都没有，生成新的
                    vid = UUID.randomUUID().toString();
                    DeviceIdStore.setVid(context, vid);
                    //id异步缓存到文件中
                    saveIdToFileAsync(vid, context);
                }
            } else {
                DeviceIdStore.setVid(context, vid);
                saveIdToFileAsync(vid, context);
            }
        } else {
            // Even when DeviceIdStore already holds a vid, it is copied to the file if the file is
            // empty.
            saveIdToFileAsync(vid, context);
        }
        if (AdDebugLog.isEnabled()) {
            AdDebugLog.log(StringCipher.decode(""), StringCipher.decode("") + aid);
            AdDebugLog.log(StringCipher.decode(""), StringCipher.decode("") + vid);

        }

    }

    /**
     * 异步缓存到文件中
     */
    public static void saveIdToFileAsync(final String id, final Context context) {
        // The read happens on the calling thread; only the write moves to a new thread. A
        // non-empty file is never overwritten here, so the first saved vid stays.
        String fileStoragePath = getStorageDir(context);
        FileUtil.ensureDir(fileStoragePath);
        final String path = fileStoragePath + File.separator
                + HashUtil.hash(StringCipher.decode(""));
        String data = FileUtil.readText(path);
        if (TextUtils.isEmpty(data)) {
            //文件里面没有存，就写入
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtil.writeText(id, path);
                }
            }).start();
        }
    }

    public static String getStorageDir(Context context) {
        return context.getApplicationContext().getObbDir() + File.separator + StringCipher.decode("");
    }

    /**
     * Blocks while Google Play services is queried, so it must not run on the main thread. Every
     * failure is caught and printed, and null is returned.
     */
    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info idInfo = null;
        String advId = null;
        try {
            //这句话会阻塞线程,慎用
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (idInfo != null) {
            advId = idInfo.getId();
        }
        return advId;
    }
}

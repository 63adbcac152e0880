/*
 * Downloads store resources into per-type cache directories, naming each file by the MD5 hex of
 * its URL, and relays download status to registered listeners. download records each URL's
 * resource type and statistics key, then starts the request with one shared status listener. On
 * success that listener registers the file with LocalResManager on a background thread, then
 * notifies listeners on the main thread. Once downloadNext has been called, every success or error
 * starts the next queued built-in sticker request, and a stop before completion empties that
 * queue.
 */
package com.almevio.module.store;

import android.text.TextUtils;

import com.app.OneApplication;
import com.quaberio.utils.DebugLog;
import com.quaberio.utils.Md5Hasher;
import com.quaberio.utils.ThreadUtils;
import com.space.dlmodule.DLDownLoadManager;
import com.space.dlmodule.DownloadListener;
import com.space.dlmodule.DownloadRequest;
import com.ully.android.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.BuiltInResIds;
import unnamed.DownloadTask;
import unnamed.EventTracker;
import unnamed.ResChangeEvent;

public class ResourceDownloader {

    private static final String TAG = "com.almevio.module.store.ResourceDownloader";
    /**
     * Created lazily by the synchronized getInstance and kept for the life of the process.
     */
    private static ResourceDownloader instance;
    /**
     * Copy-on-write, so the loops below iterate over a snapshot even if a listener adds or removes
     * listeners during a callback.
     */
    private CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    // Read on a background thread when a download succeeds, written on the UI thread.
    private Map<String, LocalResManager.ResType> resTypes = Collections.synchronizedMap(new HashMap<String, LocalResManager.ResType>());
    /**
     * Maps URL to statistics key; an entry is removed only after a tracked success, so a failed
     * URL keeps its key until it is downloaded again.
     */
    private Map<String, String> statKeys = new HashMap<>();
    /**
     * Null until the first downloadNext; after a clear it stays non-null and empty, so later
     * downloadNext calls poll nothing instead of rebuilding it.
     */
    private LinkedList<DownloadRequest> pendingTasks;

    public static synchronized ResourceDownloader getInstance(){
        if(instance==null){
            instance = new ResourceDownloader();
        }
        return instance;
    }

    /**
     * Null and already registered listeners are ignored, which lets download pass a null listener.
     */
    public synchronized void addListener(DownloadListener listener){
        if(listener!=null && !listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DownloadListener listener){
        listeners.remove(listener);
    }

    /**
     * The single status listener given to every request started here; it fans each event out to
     * all registered listeners.
     */
    private DownloadListener.StatusListener downloadListener = new DownloadListener.StatusListener() {

        @Override
        public void onProgress(DownloadTask task, int progress) {
            DebugLog.logDebug(TAG, "onProgress" + task.getUrl() + " --> " + progress);
            for (DownloadListener listener : listeners) {
                listener.onProgress(task, progress);
            }
        }

        @Override
        public void onError(DownloadTask task, int errorCode, String errorMsg) {
            // Task may be null here, and the null is still passed on to listeners.
            DebugLog.logDebug(TAG, "onError" + (task==null ? "null" : task.getUrl()) + " --> " + errorMsg);
            for (DownloadListener listener : listeners) {
                listener.onError(task, errorCode, errorMsg);
            }
            // Failures are tracked only for URLs with a non-empty statistics key, so the built-in
            // sticker requests from downloadNext, which have a null key, are never reported; a
            // null message is sent as "unknown".
            if(task!=null && !TextUtils.isEmpty(task.getUrl())
                    && !TextUtils.isEmpty(statKeys.get(task.getUrl()))){
                EventTracker.event("shop_res_data_download_fail")
                        .param("eb_key1", statKeys.get(task.getUrl()))
                        .param("eb_key2", (errorMsg==null)? "unknown" : errorMsg)
                        .send();
            }
            // Moving on after an error keeps one failed package from halting the chain.
            if(autoContinue) {
                downloadNext();
            }
        }

        @Override
        public void onConnecting(DownloadTask task) {
            DebugLog.logDebug(TAG, "onConnecting" + task.getUrl());
            for (DownloadListener listener : listeners) {
                listener.onConnecting(task);
            }
        }

        @Override
        public void onStart(DownloadTask task) {
            DebugLog.logDebug(TAG, "onStart" + task.getUrl());
            for (DownloadListener listener : listeners) {
                listener.onStart(task);
            }
        }

        @Override
        public void onStop(DownloadTask task) {
            DebugLog.logDebug(TAG, "onStop" + task.getUrl());
            for (DownloadListener listener : listeners) {
                listener.onStop(task);
            }
            if(!task.isFinished() && pendingTasks!=null){
                pendingTasks.clear();
            }
        }

        @Override
        public void onSuccess(final DownloadTask task) {
            DebugLog.logDebug(TAG, "onSuccess" + task.getUrl());
            // Registering the resource and deleting a rejected file run off the main thread;
            // listeners and statistics are handled back on the main thread.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // A URL not registered through download gives a null type, and getLocalPath
                    // then builds a path starting with "null/".
                    final LocalResManager.ResType type = resTypes.get(task.getUrl());
                    String path = getLocalPath(type, task.getUrl());
                    boolean ok = LocalResManager.getInstance().addResource(type, path);
                    if (!ok) {
                        // A rejected file is deleted so the existence check in downloadNext does
                        // not treat it as already downloaded.
                        new File(path).delete();
                    }
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (DownloadListener listener : listeners) {
                                listener.onSuccess(task);
                            }
                            if(task!=null && !TextUtils.isEmpty(task.getUrl())
                                    && !TextUtils.isEmpty(statKeys.get(task.getUrl()))){
                                EventTracker.event("shop_res_download_success")
                                        .param("eb_key1", statKeys.get(task.getUrl()))
                                        .send();
                                statKeys.remove(task.getUrl());
                            }
                            if(autoContinue) {
                                downloadNext();
                            }
                            // The type mapping is removed only after listeners and chaining have
                            // run, and the change is posted on the default EventBus with the
                            // resolved type.
                            resTypes.remove(task.getUrl());
                            EventBus.getDefault().post(new ResChangeEvent(type));
                        }
                    });
                }
            });
        }
    };

    /**
     * False until the first downloadNext call; the shown code never sets it back to false.
     */
    private boolean autoContinue;
    public void downloadNext() {
        // Without a network it returns before enabling chaining or building the queue.
        if(!NetworkUtils.isNetworkAvailable(OneApplication.getInstance())) return;
        autoContinue = true;
        if(pendingTasks==null) {
            pendingTasks = new LinkedList<>();
            // Checks at most the first two package ids, fewer if the array is shorter; with five
            // ids where the first is already on disk, only the second is requested.
            for (int i=0; i<BuiltInResIds.PACKAGE_IDS.length&&i<2; i++) {
                if(!new File(getLocalPath(LocalResManager.ResType.STICKER, BuiltInResIds.PACKAGE_IDS[i])).exists()) {
                    // download starts each request as soon as it is built, using type STICKER and
                    // a null statistics key.
                    DownloadRequest request = download(LocalResManager.ResType.STICKER, BuiltInResIds.PACKAGE_IDS[i], null, null);
                    pendingTasks.add(request);
                }
            }
        }
        // Each call starts at most one request; on an empty queue pollFirst returns null and
        // nothing starts.
        DownloadRequest request = pendingTasks.pollFirst();
        if (request != null) {
            DLDownLoadManager.getInstance().start(request, downloadListener);
        }
    }

    /**
     * The request id and the file name are both the MD5 hex of the URL. Calling it again for the
     * same URL overwrites the stored type and statistics key.
     */
    public DownloadRequest download(LocalResManager.ResType type, String name, String statKey, DownloadListener listener){
        String filename = Md5Hasher.md5Hex(name);
        DownloadRequest request = new DownloadRequest.Builder()
                .setId(hashOf(name))
                .setUrl(name)
                .setDir(getDirectory(type))
                .setFileName(filename)
                .build();
        addListener(listener);
        resTypes.put(name, type);
        statKeys.put(name, statKey);
        DLDownLoadManager.getInstance().start(request, downloadListener);
        return request;
    }

    /**
     * The key is passed to the download manager unchanged.
     */
    public void cancel(String key){
        DLDownLoadManager.getInstance().cancel(key);
    }

    /**
     * Null or empty input is returned as is instead of being hashed.
     */
    public static String hashOf(String url) {
        if(TextUtils.isEmpty(url)) {
            return url;
        }
        return Md5Hasher.md5Hex(url);
    }

    /** 获取本地文件路径 */
    public static String getLocalPath(LocalResManager.ResType type, String url){
        if(TextUtils.isEmpty(url)) {
            return url;
        }
        return getDirectory(type) + "/" + Md5Hasher.md5Hex(url);
    }

    /**
     * Any type other than the three handled gives null.
     */
    private static String getDirectory(LocalResManager.ResType type){
        if(type== LocalResManager.ResType.STICKER){
            return ResourceDirs.stickerDir;
        } else if(type== LocalResManager.ResType.FILTER){
            return ResourceDirs.filterDir;
        } else if(type== LocalResManager.ResType.TEMPLATE){
            return ResourceDirs.templateDir;
        }
        return null;
    }
}

/*
 * One shared manager keeps the last task started for each id in a map and runs tasks on a cached
 * thread pool. All access to the map is synchronized. Entries are never removed, so findTask still
 * returns finished or cancelled tasks, and a new start for that id replaces them.
 */
package com.space.dlmodule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DownloadTask;

/**
 * Runs downloads on worker threads, one task per id: starting an id whose task is still
 * downloading does nothing.
 */
public class DLDownLoadManager {
    /**
     * Created lazily on the first getInstance, under the class lock.
     */
    private static DLDownLoadManager instance;

    private final Map<String, DownloadTask> tasks = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized DLDownLoadManager getInstance() {
        if (instance == null) {
            instance = new DLDownLoadManager();
        }
        return instance;
    }

    public synchronized void start(DownloadRequest request, DownloadListener listener) {
        DownloadTask task = tasks.get(request.getId());
        // Only a task that is still downloading blocks a restart; any other earlier task for the
        // id is replaced.
        if (task != null && task.isDownloading()) {
            return;
        }
        task = new DownloadTask(request, listener);
        tasks.put(request.getId(), task);
        executor.execute(task);
    }

    public synchronized void cancel(String id) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            // The entry stays in the map after cancelling, so findTask still returns it.
            task.cancel();
        }
    }

    public synchronized DownloadTask findTask(String id) {
        return tasks.get(id);
    }
}

/*
 * Shared helpers that hand a Runnable either to a cached thread pool or to the main thread's
 * message queue.
 */
package com.quaberio.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    /**
     * The cached pool makes a new thread when none is idle and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runInBackground(Runnable task) {
        executor.execute(task);
    }

    public static void runOnMainThread(Runnable task) {
        // The task runs later, in queue order, even when posted from the main thread.
        mainHandler.post(task);
    }
}

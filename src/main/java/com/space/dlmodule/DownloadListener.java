package com.space.dlmodule;

import unnamed.DownloadTask;

/**
 * Status of a download, told on the main thread. Every method does nothing unless overridden.
 * A finished download is told as onSuccess, which passes to onComplete and then to onDownloaded;
 * a failure as onError, which passes to onFailed; a stop as onStop, which passes to onPause. So a
 * listener overrides whichever name it uses.
 */
public interface DownloadListener {

    default void onConnecting(DownloadTask task) {
    }

    default void onStart(DownloadTask task) {
    }

    default void onResume(DownloadTask task) {
    }

    default void onProgress(DownloadTask task, int progress) {
    }

    default void onStop(DownloadTask task) {
        onPause(task);
    }

    default void onPause(DownloadTask task) {
    }

    default void onError(DownloadTask task, int errorCode, String errorMsg) {
        onFailed(task, errorCode, errorMsg);
    }

    default void onFailed(DownloadTask task, int errorCode, String errorMsg) {
    }

    default void onSuccess(DownloadTask task) {
        onComplete(task);
    }

    default void onComplete(DownloadTask task) {
        onDownloaded(task);
    }

    default void onDownloaded(DownloadTask task) {
    }

    /**
     * The listener a download manager start is given.
     */
    interface StatusListener extends DownloadListener {
    }

    /**
     * A listener class to extend, overriding only what it needs.
     */
    class Callback implements DownloadListener {
    }
}

/*
 * Downloads one URL on whichever thread runs it and reports through a main-looper Handler. run
 * does the whole job: request, stream into dir/fileName.tmp, then rename. The volatile fields
 * carry state, byte counts and the cancel flag between that worker thread and callers on other
 * threads. The listener hears onConnecting first, onStart once the response is good, onProgress
 * while streaming, and onSuccess, onStop or onError at the end.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.space.dlmodule.DownloadListener;
import com.space.dlmodule.DownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One download of a URL into dir/fileName, run on a worker thread. The file is written under a
 * temporary name and renamed when complete, so a file at the final path is always whole. The
 * listener hears every status on the main thread.
 */
public class DownloadTask implements Runnable {
    /**
     * One client for every task, so all downloads share OkHttp's connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private static final int STATE_WAITING = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_FINISHED = 2;
    private static final int STATE_STOPPED = 3;

    private final DownloadRequest request;
    private final DownloadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by run on the worker thread and read by the getters from other threads; a task that
     * has not started yet still counts as downloading.
     */
    private volatile int state = STATE_WAITING;
    /**
     * run only checks this between reads, so a task blocked in execute or read stops after that
     * call returns.
     */
    private volatile boolean cancelled;
    private volatile long downloadedBytes;
    private volatile long totalBytes;

    public DownloadTask(DownloadRequest request, DownloadListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public String getTaskId() {
        return request.getId();
    }

    public String getUrl() {
        return request.getUrl();
    }

    /**
     * The path the file is saved to.
     */
    public String getTag() {
        return request.getDir() + "/" + request.getFileName();
    }

    public boolean isDownloading() {
        return state == STATE_WAITING || state == STATE_DOWNLOADING;
    }

    public boolean isFinished() {
        return state == STATE_FINISHED;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        File file = new File(getTag());
        File tmpFile = new File(getTag() + ".tmp");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConnecting(DownloadTask.this);
            }
        });
        try {
            Response response = client.newCall(new Request.Builder().url(request.getUrl()).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    fail(response.code(), response.message());
                    return;
                }
                // contentLength is -1 when the server sends no length; progress then stays at 0.
                totalBytes = response.body().contentLength();
                state = STATE_DOWNLOADING;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(DownloadTask.this);
                    }
                });
                file.getParentFile().mkdirs();
                InputStream is = response.body().byteStream();
                OutputStream os = new FileOutputStream(tmpFile);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    int lastProgress = -1;
                    while ((len = is.read(buf)) != -1) {
                        // Checked after a read and before writing, so the chunk read when cancel
                        // lands is dropped.
                        if (cancelled) {
                            break;
                        }
                        os.write(buf, 0, len);
                        downloadedBytes += len;
                        // Whole percent, computed in long before the cast: 4096 of 16384 bytes
                        // gives 409600 / 16384 = 25.
                        final int progress = totalBytes > 0 ? (int) (downloadedBytes * 100 / totalBytes) : 0;
                        // Posts only when the whole percent changes, so a known length gives about
                        // a hundred onProgress calls however small the reads are.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(DownloadTask.this, progress);
                                }
                            });
                        }
                    }
                } finally {
                    os.close();
                }
            } finally {
                // Closed before the cancel and rename checks, so the connection is released on
                // every way out of the block.
                response.close();
            }
            if (cancelled) {
                tmpFile.delete();
                state = STATE_STOPPED;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStop(DownloadTask.this);
                    }
                });
                return;
            }
            // renameTo reports failure by returning false rather than throwing, so it is checked
            // and turned into an onError with code 0.
            if (!tmpFile.renameTo(file)) {
                fail(0, "cannot save " + file);
                return;
            }
            state = STATE_FINISHED;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(DownloadTask.this);
                }
            });
        } catch (IOException e) {
            // A failed execute also lands here before any temp file exists; delete then finds
            // nothing. The message may be null.
            tmpFile.delete();
            fail(0, e.getMessage());
        }
    }

    /**
     * The state is set before posting, so a listener that queries the task in onError already sees
     * it stopped.
     */
    private void fail(final int code, final String msg) {
        state = STATE_STOPPED;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(DownloadTask.this, code, msg);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}

/*
 * Runs background tasks on a fixed pool of two threads and posts runnables to the Android main
 * looper through a Handler created on first use.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MainThreadExecutor extends BaseExecutor {
  private final Object handlerLock = new Object();

  @Nullable
  private volatile Handler mainHandler;
  private ExecutorService backgroundExecutor;


  public MainThreadExecutor() {
    backgroundExecutor = Executors.newFixedThreadPool(2);
  }

  @Override
  public void executeInBackground(Runnable task) {
    backgroundExecutor.execute(task);

  }

  @Override
  public void postToMainThread(Runnable runnable) {
    if (mainHandler == null) {
      synchronized (handlerLock) {
        if (mainHandler == null) {
          mainHandler = new Handler(Looper.getMainLooper());
        }
      }
    }

    mainHandler.post(runnable);
  }

  @Override
  public boolean isMainThread() {
    // True only when the calling thread is the main looper's thread.
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }
}

package unnamed;

/**
 * Runs tasks on a background pool or on the main thread.
 */
public abstract class BaseExecutor {
    public abstract void executeInBackground(Runnable runnable);

    public abstract void postToMainThread(Runnable runnable);

    public abstract boolean isMainThread();
}

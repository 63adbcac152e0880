/*
 * Lazily creates one process-wide instance, bound to the application context, on the first
 * getInstance() call. Every caller then shares that instance's single RequestConfig.
 */
package unnamed;

import android.content.Context;

import com.app.OneApplication;

/**
 * Holds the application context and the shared request config for CachedHttpTask.
 */
public class NetworkManager {
    private static NetworkManager instance;
    final Context context;
    private final RequestConfig config = new RequestConfig();

    private NetworkManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads making the first call cannot both see null and each build
     * an instance.
     */
    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager(OneApplication.getAppContext());
        }
        return instance;
    }

    public RequestConfig getConfig() {
        return config;
    }
}

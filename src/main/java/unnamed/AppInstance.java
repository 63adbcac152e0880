/*
 * Keeps one shared AppInstance in an atomic reference: the first object stored by getInstance is
 * returned to every later caller.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.concurrent.atomic.AtomicReference;

public final class AppInstance {

    private AppInstance(Context context) {
    }

    // Always instantiate through this method.
    public static AppInstance getInstance(Context context) {
        // compareAndSet stores only when the slot is empty, so racing first calls still share one
        // instance, and a context passed on later calls is ignored.
        instance.compareAndSet(null, new AppInstance(context));
        return instance.get();
    }

    public static void handleRemoteMessage(@NonNull com.google.firebase.nTbBmpqX remoteMessage) {
    }

    private static final AtomicReference<AppInstance> instance = new AtomicReference<AppInstance>();
}

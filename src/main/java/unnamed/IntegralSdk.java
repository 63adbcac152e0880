package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The integral kit: set up by AppBootstrap.initializeIntegral with its components (services and
 * receivers declared in the manifest). Once set up it is enabled, and start runs its main-process
 * service.
 */
public class IntegralSdk {
    private static final IntegralSdk instance = new IntegralSdk();
    private IntegralConfig config;
    private boolean enabled;

    public static IntegralSdk getInstance() {
        return instance;
    }

    public void setConfig(IntegralConfig config) {
        this.config = config;
    }

    public void init(Context context) {
        enabled = config != null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void start(Activity activity) {
        if (enabled) {
            activity.startService(new Intent().setClassName(activity, config.main.serviceClass));
        }
    }
}

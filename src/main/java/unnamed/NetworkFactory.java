package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class NetworkFactory {

    public NetworkMonitor create(Context context, NetworkMonitor.Listener listener) {
        boolean supported = (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED);
        if (supported) {
            return new DefaultNetworkMonitor(context, listener);
        } else {
            return new NoopNetworkMonitor();
        }
    }
}

/*
 * Picks a Glide ConnectivityMonitor: a DefaultNetworkMonitor when the caller or app holds
 * ACCESS_NETWORK_STATE, otherwise a NoopNetworkMonitor, so monitoring is skipped without that
 * permission.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bumptech.glide.manager.ConnectivityMonitor;

public class NetworkFactory {

    public ConnectivityMonitor create(Context context, ConnectivityMonitor.ConnectivityListener listener) {
        boolean supported = (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED);
        if (supported) {
            return new DefaultNetworkMonitor(context, listener);
        } else {
            return new NoopNetworkMonitor();
        }
    }
}

/*
 * Watches connectivity broadcasts between onStart and onStop. onStart records the current state
 * and registers the receiver. Each broadcast reads the active network again, and the listener is
 * told only when the on-line state flips. isRegistered makes repeated onStart or onStop calls
 * harmless.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bumptech.glide.manager.ConnectivityMonitor;

/**
 * Tells the listener when the device goes on or off line, between onStart and onStop.
 */
class DefaultNetworkMonitor implements ConnectivityMonitor {
    private final Context context;
    private final ConnectivityListener listener;
    private boolean isConnected;
    private boolean isRegistered;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Comparing with the previous state means a broadcast that leaves the device as
            // connected, or as disconnected, as before is not passed on.
            boolean wasConnected = isConnected;
            isConnected = isConnected(context);
            if (wasConnected != isConnected) {
                listener.onConnectivityChanged(isConnected);
            }
        }
    };

    public DefaultNetworkMonitor(Context context, ConnectivityListener listener) {
        // Registering and unregistering both go through this one application context, whatever
        // context was passed in.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    private boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onStart() {
        if (!isRegistered) {
            // The state is read before registering, so the first broadcast is compared with the
            // actual state rather than with a stale one.
            isConnected = isConnected(context);
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            isRegistered = true;
        }
    }

    @Override
    public void onStop() {
        if (isRegistered) {
            context.unregisterReceiver(connectivityReceiver);
            isRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
    }
}

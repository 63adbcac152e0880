package unnamed;

import com.bumptech.glide.manager.ConnectivityMonitor;

/**
 * The monitor used without the network-state permission: it reports nothing.
 */
class NoopNetworkMonitor implements ConnectivityMonitor {
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}

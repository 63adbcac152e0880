package unnamed;

/**
 * Work held back behind the ad gate with the given id; run() carries it out once the gate opens.
 */
public class PermissionTask implements Runnable {

    public interface PermissionCallback {
        void onPermissionGranted();
    }

    private final PermissionCallback callback;

    public PermissionTask(PermissionCallback callback, int id) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onPermissionGranted();
    }
}

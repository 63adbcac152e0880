package unnamed;

/**
 * Work held back behind an ad gate with the given id; run() carries it out once the gate opens.
 */
public class PermissionTask implements Runnable {

    public interface PermissionCallback {
        void onPermissionGranted();
    }

    private final PermissionCallback callback;
    private final int id;

    public PermissionTask(PermissionCallback callback, int id) {
        this.callback = callback;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public void run() {
        callback.onPermissionGranted();
    }
}

package unnamed;

/** A reporter DeviceInfo runs once the device facts are known. */
public interface Task {
    void reportProperties();
}

package unnamed;

/**
 * An installed pack as the database records it: its id (the pack's package name) and version.
 */
public interface ResourceItem {
    boolean isValid();

    String getResId();

    int getVersion();
}

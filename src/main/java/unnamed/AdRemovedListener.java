package unnamed;

/** Told when an ad holder's layout is gone, with the holder's key. */
public interface AdRemovedListener {
    void onRemoved(String key);
}

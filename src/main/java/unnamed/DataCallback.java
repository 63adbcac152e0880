package unnamed;

/** Result of fetching the ad config of a module. */
public interface DataCallback<T> {
    void onResult(T module, AdCacheEntry entry);

    void onFailure(String message, AdLoadError error);
}

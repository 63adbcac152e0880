package unnamed;

/** Result of one loader trying one ad unit. */
public interface AdLoaderListener {
    void onLoaded();

    void onFailed(AdLoadError error);
}

package unnamed;

/** Result of one loader trying one ad unit. */
public interface LoadListener2 {
    void onLoaded();

    void onFailed(AdLoadError error);
}

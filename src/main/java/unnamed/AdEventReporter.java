package unnamed;

import com.skrr.ness.data.AdRequest;

/** Takes the waterfall's results; unit is null when no unit was involved. */
public interface AdEventReporter {
    void reportError(AdRequest request, AdLoadError error, AdUnit unit);

    void reportSuccess(AdRequest request, AdUnit unit);
}

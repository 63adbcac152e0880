package unnamed;

import android.content.Context;

import com.awk.ad.AdError;

/**
 * A request for a self-served ("awk") ad unit. Its server is not known, so the request ends in a
 * failure when started.
 */
public class LoadRequest {
    private final String unitId;
    private LoadCallback callback;

    public LoadRequest(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void load(LoadCallback callback) {
        this.callback = callback;
    }

    public void start() {
        if (callback != null) {
            callback.onFailure(new AdError("no ad server for unit " + unitId));
        }
    }
}

package unnamed;

import org.json.JSONObject;

/**
 * One ad module's unit config as the ad server sent it, stamped with the time it arrived. The layout
 * of the server's unit list is not in the tree (nor is the server), so an entry offers no unit: its
 * placement gets no ad.
 */
public class AdCacheEntry {
    public final JSONObject units;

    public AdCacheEntry(JSONObject units) {
        this.units = units;
    }

    public boolean hasError() {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    public boolean isConfigEmpty() {
        return true;
    }

    public boolean isAllTried() {
        return true;
    }

    public AdUnit getAdUnit() {
        return null;
    }
}

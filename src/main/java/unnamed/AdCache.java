package unnamed;

import android.content.Context;

import com.skrr.ness.data.AdConfig;
import com.skrr.ness.data.AdStyle;

import java.util.List;

/** Where the ad waterfall gets a placement's unit config and its next unit. */
public interface AdCache {
    AdCacheEntry readUnitsFromCache(AdConfig config, boolean checkExpired);

    void loadUnits(Context context, AdConfig config, DataCallback callback);

    void saveUnitsToCache(AdConfig config, AdCacheEntry entry);

    AdUnit getConfig(AdCacheEntry entry);

    boolean containsStyle(List<AdStyle> styles, AdStyle style);
}

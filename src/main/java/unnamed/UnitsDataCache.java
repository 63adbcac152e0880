/*
 * Stores each AdConfig's unit data as a JSON string in FileStore under its own key, and parses it
 * back into an AdCacheEntry on read. Reads return null when nothing is stored, when parsing fails,
 * or when checkExpired is set and the entry is not valid. Fresh loading is delegated to
 * AdConfigLoader with the caller's callback.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.skrr.ness.data.AdConfig;
import com.skrr.ness.data.AdStyle;
import com.ully.android.AdDebugLog;
import com.ully.android.FileStore;
import com.ully.android.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitsDataCache implements AdCache {

  @Override
  public AdCacheEntry readUnitsFromCache(AdConfig config, boolean checkExpired) {
    String unitDataStr = FileStore.readString(
        com.skrr.ness.data.Storage.Paths.unitsDataPath,
        unitsCacheKey(config.getId()), true);
    AdDebugLog.logInfo("LoadManager", "getUnitsDataFromCache unitsDataStr:" + unitDataStr);
    // Empty or missing data skips parsing and falls through to return null.
    if (!TextUtils.isEmpty(unitDataStr)) {
      try {
        AdCacheEntry cache = new AdCacheEntry(new JSONObject(unitDataStr));
        if (checkExpired) {
          // With checkExpired, an entry that fails isValid counts as absent. Without it, a stale
          // entry is returned unchanged.
          return cache.isValid() ? cache : null;
        } else {
          return cache;
        }
      } catch (JSONException e) {
        // A parse error is logged and gives null, just like a cache miss.
        e.printStackTrace();
        AdDebugLog.logInfo("LoadManager", "e:" + e.toString());
      }
    }
    return null;
  }

  @Override
  public void loadUnits(Context context, AdConfig adConfig,
      DataCallback callback) {
    AdConfigLoader.load(
        context, adConfig,
        callback);
  }

  private String unitsCacheKey(int configId) {
    // For example, config id 12 gives the key "units_data12".
    return "units_data" + configId;
  }

  @Override
  public void saveUnitsToCache(AdConfig adConfig,
      AdCacheEntry cacheData) {
    // Only cacheData.units is written, and readUnitsFromCache parses exactly that string.
    String unitDataStr = JsonUtil
        .toJsonString(cacheData.units);
    AdDebugLog.logInfo("LoadManager", "saveUnitsData2File path:" + com.skrr.ness.data.Storage.Paths.unitsDataPath + " ---unitDataStr:" + unitDataStr);
    FileStore.writeString(
        com.skrr.ness.data.Storage.Paths.unitsDataPath,
        unitsCacheKey(adConfig.getId()),
        unitDataStr, true);
  }

  @Override
  public AdUnit getConfig(AdCacheEntry cacheData) {
    return cacheData.getAdUnit();
  }

  @Override
  public boolean containsStyle(List<AdStyle> supportedStyles,
      AdStyle style) {
    boolean contains = false;
    // Compares by identity. A null or empty list gives false, and so does a list without that
    // constant.
    if (supportedStyles != null && supportedStyles.size() > 0) {
      for (AdStyle supportedStyle : supportedStyles) {
        if (supportedStyle == style) {
          contains = true;
        }
      }
    }
    return contains;
  }
}

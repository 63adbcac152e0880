/*
 * Checks that AdLoadManager.loadAd answers with the request listener's onAdEmpty when a placement
 * has no usable config: once with no network and an empty cache, and once with an empty JSON
 * object saved through UnitsDataCache. The anonymous AdRequest returns 1004 for placement, id and
 * module id, and null for sizes and styles.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.skrr.ness.data.AdRequest;
import com.skrr.ness.data.AdStyle;
import com.skrr.ness.data.Storage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLoadManagerTest {

    @Test
    public void aPlacementWithNoConfigHearsNoFill() {
        final Context context = RuntimeEnvironment.getApplication();
        // With no active network info, the manager sees the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Points the units cache into this test's cache dir so the first load finds nothing.
        Storage.Paths.unitsDataPath = context.getCacheDir() + "/units";
        // A one-element array lets the anonymous listener count calls.
        final int[] empty = new int[1];
        AdRequest request = new AdRequest() {
            public Context getContext() { return context; }
            public int getPlacement() { return 1004; }
            public AdSizeConfig getSizeConfig() { return null; }
            public List<AdStyle> getSupportedStyles() { return null; }
            public List<AdStyle> getBlockedStyles() { return null; }
            public int getId() { return 1004; }
            public int getModuleId() { return 1004; }
            public Listener getListener() {
                return new Listener() {
                    public void onAdEmpty() { empty[0]++; }
                };
            }
        };

        // Offline and nothing cached.
        new AdLoadManager(context).loadAd(request);
        assertEquals(1, empty[0]);
        // A cached config that came back empty.
        new UnitsDataCache().saveUnitsToCache(request, new AdCacheEntry(new JSONObject()));
        new AdLoadManager(context).loadAd(request);
        // Two means the second load reported empty exactly once more.
        assertEquals(2, empty[0]);
    }
}

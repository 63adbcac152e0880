/*
 * Drives the AppBootstrap singleton with a plain Robolectric activity and checks what callers get
 * when every ad load comes back unfilled. A listener registered for a placement hears one failed
 * finish and showAd returns false. A PermissionTask passed to show runs its callback at once, and
 * a rewarded show reports not watched once the main looper is idle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.greenrobot.eventbus.AdPolicy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ad facade as the app starts it (OneApplication): no ad network fills. */
@RunWith(RobolectricTestRunner.class)
public class AppBootstrapTest {

    /**
     * setup runs the activity through create, start and resume, so showAd is handed a live
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void splashAdIsLoadedButNeverShown() {
        // The integral kit is on after start, so the splash asks for ad 1001 once it has loaded it.
        assertTrue(AppBootstrap.getIntegral().isEnabled());
        final List<Boolean> results = new ArrayList<>();
        AdPlacementListener listener = new AdListenerAdapter() {
            @Override
            public void onAdFinish(boolean succeed, AdPolicy policy, AdData ad) {
                results.add(succeed);
            }
        };
        // The listener is attached only around this one load, so results hold only its finish.
        AppBootstrap.getInstance().addAdListener(1001, listener);
        AppBootstrap.getInstance().loadAd(1001);
        AppBootstrap.getInstance().removeAdListener(1001, listener);

        // The list is read after removal with no idling, so the failed finish arrived before
        // loadAd returned.
        assertEquals(Arrays.asList(false), results);
        assertFalse(AppBootstrap.getInstance().showAd(1001, activity));
    }

    @Test
    public void gatedStartRunsAtOnce() {
        final int[] runs = {0};
        PermissionTask task = new PermissionTask(new PermissionTask.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                runs[0]++;
            }
        }, 1089);

        // No ad shows for 1089, so show has to run the task straight away.
        assertFalse(AppBootstrap.getInstance().showAd(1089, activity));
        AppBootstrap.getInstance().show(1089, task);

        assertEquals(1, runs[0]);
    }

    @Test
    public void rewardedAdReportsNotWatched() {
        final List<Boolean> states = new ArrayList<>();
        AppBootstrap.getInstance().showAdWithCallback(1010, activity, new StateListener() {
            @Override
            public void onStateChanged(boolean success) {
                states.add(success);
            }

            @Override
            public void onReset() {
            }
        });
        // Runs anything posted to the main looper, where the result may arrive.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(false), states);
    }
}

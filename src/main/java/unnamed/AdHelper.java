package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.bumptech.glide.AdDisplayHolder;
import com.facebook.internal.AdSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's ad facade, by placement id. No ad network fills in this build (the ad SDKs are
 * stand-ins), so a load ends in "no fill" for the placement's listeners, no placement is ever ready
 * or showing, and work deferred behind a placement's ad runs at once.
 */
public class AdHelper implements AdRemovedListener {
    private final SparseArray<List<AdPlacementListener>> listeners = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void addAdListener(int placementId, AdPlacementListener listener) {
        List<AdPlacementListener> list = listeners.get(placementId);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(placementId, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeAdListener(int placementId, AdPlacementListener listener) {
        List<AdPlacementListener> list = listeners.get(placementId);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Loads the placement's ad; none fills, and its listeners hear so. */
    public void loadAd(int placementId) {
        List<AdPlacementListener> list;
        synchronized (this) {
            list = listeners.get(placementId);
        }
        if (list != null) {
            for (AdPlacementListener listener : list) {
                listener.onAdFinish(false, null, null);
            }
        }
    }

    /** Shows the placement's loaded ad in the activity; true if one is showing. None ever loads. */
    public boolean showAd(int placementId, Activity activity) {
        return false;
    }

    /** Runs the task when the placement's showing ad closes, or at once if none is showing. */
    public void show(int placementId, PermissionTask task) {
        task.run();
    }

    /** Shows the placement's ads in the container, each brought in with the animation. */
    public void load(int placementId, ViewGroup container, int animRes) {
        AdDisplayHolder.create(new AdSession(placementId), container, this, animRes);
        loadAd(placementId);
    }

    /** Shows the placement's rewarded ad; the listener hears whether it was watched. None fills. */
    public void showAdWithCallback(int placementId, Activity activity, final StateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(false);
            }
        });
    }

    /** Reports a conversion on the placement to the ad server, which is not known. */
    public void report(int placementId) {
    }

    /** Frees the loaded ads; none ever loads. */
    public void release() {
    }

    /** Opens the ad SDK's privacy policy page, whose address is not in the tree. */
    public void openPrivacyPolicy(Activity activity) {
    }

    /** A holder's layout is gone; holders take themselves off their placement (AdHolderRegistry). */
    @Override
    public void onRemoved(String key) {
    }
}

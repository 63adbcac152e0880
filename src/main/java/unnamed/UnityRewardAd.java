/*
 * Rewarded-video ad holder backed by Unity Ads. show() displays the stored placement and takes the
 * current activity from WaitingActivity when none was given.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.skrr.ness.data.AdStyle;
import com.skrr.ness.request.base.WaitingActivity;
import com.unity3d.ads.UnityAds;

public class UnityRewardAd extends BaseAdHolder<UnityAds> {
    public String placementId;
    public Activity activity;

    @Override
    public Object getAdObject() {
        return getUnityAds();
    }

    public UnityRewardAd(String placementId, Activity activity) {
        this.placementId = placementId;
        this.activity = activity;
        adStyle = AdStyle.unity_rewards_vedio;
    }

    @Override
    public boolean show() {
        if (activity == null) {
            // Only a null activity is replaced, and the activity found is kept for later calls.
            activity = WaitingActivity.getCurrentActivity();
        }

        // TextUtils.isEmpty treats null as empty too, so without a placement id nothing is shown
        // and false is returned.
        if (!TextUtils.isEmpty(placementId)) {
            UnityAds.show(activity, placementId);
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
    }

    public UnityAds getUnityAds() {
        return adView;
    }
}

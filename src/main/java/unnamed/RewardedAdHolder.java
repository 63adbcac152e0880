/*
 * Wraps a rewarded video ad in the common holder type. getAdObject hands back the same ad object.
 */
package unnamed;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class RewardedAdHolder extends BaseAdHolder<RewardedVideoAd> {
    public RewardedAdHolder(RewardedVideoAd ad) {
        this.adView = ad;
    }

    @Override
    public Object getAdObject() {
        return adView;
    }

    @Override
    public void destroy() {
    }
}

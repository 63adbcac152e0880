/*
 * Holds a loaded AdMob interstitial, tagged with the admob_interstitial style so callers can tell
 * ad formats apart.
 */
package unnamed;

import com.google.android.gms.ads.InterstitialAd;
import com.skrr.ness.data.AdStyle;

public class AdmobInterstitialHolder extends BaseAdHolder<InterstitialAd> {
    public AdmobInterstitialHolder(InterstitialAd ad) {
        this.adView = ad;
        adStyle = AdStyle.admob_interstitial;
    }

    @Override
    public Object getAdObject() {
        return adView;
    }

    @Override
    public void destroy() {
    }
}

/*
 * Wraps a publisher interstitial ad in the common holder type and tags it with the interstitial
 * style. getAdObject hands back the wrapped ad.
 */
package unnamed;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.skrr.ness.data.AdStyle;

public class PublisherInterstitialHolder extends BaseAdHolder<PublisherInterstitialAd> {
    public PublisherInterstitialHolder(PublisherInterstitialAd ad) {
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

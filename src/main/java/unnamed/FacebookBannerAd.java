/*
 * Wraps a Facebook Audience Network banner AdView in the shared ad-holder type, so callers get it
 * back through getAdObject and release it through destroy.
 */
package unnamed;

import com.facebook.ads.AdView;
import com.skrr.ness.data.AdStyle;

public class FacebookBannerAd extends BaseAdHolder<com.facebook.ads.AdView> {
    public AdView getAdView() {
        return adView;
    }

    /**
     * Tags the holder as fb_banner; getAdObject returns the AdView passed in here.
     */
    public FacebookBannerAd(com.facebook.ads.AdView adView) {
        this.adStyle = AdStyle.fb_banner;
        this.adView = adView;
    }

    @Override
    public void destroy() {
        AdView adView = getAdView();
        // A holder built with a null view has nothing to release.
        if (adView == null) return;
        adView.destroy();
    }

    @Override
    public Object getAdObject() {
        return getAdView();
    }
}

/*
 * Wraps an AppLovin banner view as an ad holder tagged with the applovin_banner style, exposing
 * the view as the ad object and destroying it on request.
 */
package unnamed;

import com.applovin.adview.AppLovinAdView;
import com.skrr.ness.data.AdStyle;

public class AppLovinBannerHolder extends BaseAdHolder<AppLovinAdView> {
    public AppLovinBannerHolder(AppLovinAdView adView) {
        this.adView = adView;
        adStyle = AdStyle.applovin_banner;
    }

    @Override
    public Object getAdObject() {
        return getAdView();
    }

    public AppLovinAdView getAdView() {
        return adView;
    }

    @Override
    public void destroy() {
        AppLovinAdView adView = getAdView();
        // A holder built with a null view has nothing to destroy.
        if (adView == null) return;
        adView.destroy();
    }
}

/*
 * Holds an AppLovin native ad under the applovin_native style; AppLovinAdBinder receives this
 * holder when it binds a native ad.
 */
package unnamed;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.skrr.ness.data.AdStyle;

public class AppLovinHolder extends BaseAdHolder<AppLovinNativeAd> {
    public AppLovinHolder(AppLovinNativeAd ad) {
        this.adView = ad;
        adStyle = AdStyle.applovin_native;
    }

    @Override
    public Object getAdObject() {
        return adView;
    }

    @Override
    public void destroy() {
    }
}

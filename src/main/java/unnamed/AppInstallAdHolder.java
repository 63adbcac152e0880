/*
 * Holds an AdMob native app-install ad, tagged with the admob_native style; getAdObject returns
 * the ad it was built with.
 */
package unnamed;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.skrr.ness.data.AdStyle;

public class AppInstallAdHolder extends BaseAdHolder<NativeAppInstallAd> {
    public AppInstallAdHolder(NativeAppInstallAd ad) {
        this.adView = ad;
        adStyle = AdStyle.admob_native;
    }

    @Override
    public Object getAdObject() {
        return adView;
    }

    @Override
    public void destroy() {
    }
}

/*
 * Wraps a native content ad as an ad holder: the ad is kept as the ad view, returned as the ad
 * object, and tagged admob native.
 */
package unnamed;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.skrr.ness.data.AdStyle;

public class ContentAdHolder extends BaseAdHolder<NativeContentAd> {
    public ContentAdHolder(NativeContentAd ad) {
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

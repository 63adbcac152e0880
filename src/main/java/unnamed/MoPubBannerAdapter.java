/*
 * Wraps a MoPub banner view as an ad holder tagged with the mopub_banner style, exposing the view
 * as its ad object.
 */
package unnamed;

import com.mopub.mobileads.MoPubView;
import com.skrr.ness.data.AdStyle;

public class MoPubBannerAdapter extends BaseAdHolder<MoPubView> {

    @Override
    public Object getAdObject() {
        return getBanner();
    }

    public MoPubBannerAdapter(MoPubView ad) {
        this.adView = ad;
        this.adStyle = AdStyle.mopub_banner;
    }

    public MoPubView getBanner() {
        return adView;
    }

    @Override
    public void destroy() {
        MoPubView banner = getBanner();
        // Returns without action when no banner view is held.
        if (banner == null) return;
        banner.destroy();
    }
}

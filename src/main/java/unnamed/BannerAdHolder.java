/*
 * Wraps a Google banner ad view as an ad holder of the admob_banner style, returning the view as
 * its ad object and destroying the view when a view is present.
 */
package unnamed;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.skrr.ness.data.AdStyle;

public class BannerAdHolder extends BaseAdHolder<PublisherAdView> {

    @Override
    public Object getAdObject() {
        return getBannerView();
    }

    public BannerAdHolder(PublisherAdView adv) {
        this.adStyle = AdStyle.admob_banner;
        this.adView = adv;
    }

    public PublisherAdView getBannerView() {
        return adView;
    }

    @Override
    public void destroy() {
        PublisherAdView pav = getBannerView();
        if (pav == null) return;
        pav.destroy();
    }
}

package defpackage;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds Facebook ads to an AdContainerView: a banner goes in as it is; a native ad fills the title,
 * text and call-to-action views and registers them for clicks.
 */
public class FbAdBinder {
    private AdContainerView container;

    public FbAdBinder(AdContainerView container) {
        this.container = container;
    }

    public void bind(AdView adView, ViewGroup parent) {
        container.removeAllViews();
        container.removeFromParent(adView);
        container.addView(adView);
        parent.addView(container);
    }

    public void bind(NativeAd ad, ViewGroup parent, int resId, boolean attach, int source) {
        container.summary.setText(ad.getAdvertiserName());
        container.tips.setText(ad.getAdBodyText());
        container.rightEnter.setText(ad.getAdCallToAction());
        ad.registerViewForInteraction(container, container.fbMediaView, container.fbIcon, clickViews(source));
        if (attach) {
            parent.addView(container);
        }
    }

    public void bind(NativeBannerAd ad, ViewGroup parent, boolean attach, int source) {
        container.summary.setText(ad.getAdvertiserName());
        container.tips.setText(ad.getAdBodyText());
        container.rightEnter.setText(ad.getAdCallToAction());
        ad.registerViewForInteraction(container, container.fbIcon, clickViews(source));
        if (attach) {
            parent.addView(container);
        }
    }

    public void showProgress() {
        container.showProgress();
    }

    /** The views a click on takes the ad: the call-to-action, or the whole ad for source 3. */
    private List<View> clickViews(int source) {
        List<View> views = new ArrayList<>();
        views.add(source == 3 ? container : container.rightEnter);
        return views;
    }
}

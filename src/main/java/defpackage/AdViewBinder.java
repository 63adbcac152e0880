/*
 * Places MoPub ads into an AdContainerView. A banner is detached from any old parent and put into
 * the emptied container. A native ad is inflated into its own layout, the container's view fields
 * are pointed at that layout's views, and the ad renders and prepares it. In both cases the
 * container is then added to the target group.
 */
package defpackage;

import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;
import com.skrr.ness.R;
import com.skrr.ness.StringDecryptor;
import com.ully.android.AdDebugLog;

public class AdViewBinder {
    private AdContainerView container;

    public AdViewBinder(AdContainerView container) {
        this.container = container;
    }


    public void bindBanner(MoPubView mopubView, ViewGroup banner) {
        // Clears any earlier ad, then detaches the MoPub view, since a view with a parent cannot
        // be added again.
        container.removeAllViews();
        container.removeFromParent(mopubView);
        container.addView(mopubView);
        banner.addView(container);

    }

    public void bindNative(NativeAd ad, ViewGroup banner) {
        container.removeAllViews();
        // Inflated with no parent; it is attached to the container only after rendering.
        View view = ad.createAdView(container.getContext(), null);
        // Later code reading these container fields now sees views from this ad layout; fbIcon is
        // not replaced.
        container.icon = view.findViewById(R.id.icon);
        container.summary = view.findViewById(R.id.Summary);
        container.tips = view.findViewById(R.id.tips);
        container.rightEnter = view.findViewById(R.id.right_enter);
        container.bannerParent = view.findViewById(R.id.banner_parent);
        container.bannerImage = view.findViewById(R.id.banner_image);
        container.adView = view;
        // The media view fields are not replaced above, so this hides the container's original
        // media views, while bannerImage is already the ad layout's own view.
        updateVisibility();
        // Renders the ad content into the view first, then prepares that view.
        ad.renderAdView(view);
        ad.prepare(container.adView);
        container.addView(view);
        // Callers must detach the container first, as bindAdByType does.
        banner.addView(container);
    }

    private void updateVisibility() {
        if (container.fbMediaView != null) {
            container.fbMediaView.setVisibility(View.GONE);
        }
        if (container.admobMediaView != null) {
            container.admobMediaView.setVisibility(View.GONE);
        }
        if (container.bannerImage != null) {
            container.bannerImage.setVisibility(View.VISIBLE);
            if (AdDebugLog.isEnabled()){
                AdDebugLog.log(StringDecryptor.decrypt(""),StringDecryptor.decrypt(""));
            }
        }

    }
}

package defpackage;

import android.view.View;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.applovin.nativeAds.AppLovinNativeAd;

import unnamed.AppLovinHolder;

/**
 * Binds AppLovin ads to an AdContainerView: a banner goes in as it is; a native ad fills the title,
 * text and call-to-action views and opens its target on a click.
 */
public class AppLovinAdBinder {
    private AdContainerView container;

    public AppLovinAdBinder(AdContainerView container) {
        this.container = container;
    }

    public void bind(AppLovinAdView adView, ViewGroup parent) {
        container.removeAllViews();
        container.removeFromParent(adView);
        container.addView(adView);
        parent.addView(container);
    }

    public void bind(final AppLovinNativeAd ad, ViewGroup parent, AppLovinHolder holder) {
        container.summary.setText(ad.getTitle());
        container.tips.setText(ad.getDescriptionText());
        container.rightEnter.setText(ad.getCtaText());
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.launchClickTarget(v.getContext());
            }
        });
        parent.addView(container);
    }
}

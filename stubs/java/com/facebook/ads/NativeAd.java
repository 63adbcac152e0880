// Stand-in for Facebook Audience Network's NativeAd (audience-network-sdk, not served here): never
// loaded, as no ad fills.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

public abstract class NativeAd {
    public abstract String getAdvertiserName();

    public abstract String getAdBodyText();

    public abstract String getAdCallToAction();

    public abstract void registerViewForInteraction(View view, MediaView mediaView, ImageView iconView,
                                                    List<View> clickableViews);
}

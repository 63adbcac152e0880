// Stand-in for AppLovin's AppLovinNativeAd (applovin-sdk, not served here): never loaded, as no ad
// fills.
package com.applovin.nativeAds;

import android.content.Context;

public interface AppLovinNativeAd {
    String getTitle();

    String getDescriptionText();

    String getCtaText();

    void launchClickTarget(Context context);
}

// Stand-in for Google Mobile Ads' AdListener (play-services-ads, not served here): the callbacks the
// tree overrides. No ad ever fills, so a load only ever calls onAdFailedToLoad(ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}

// Stand-in for the ad mediation SDK's ad styles (com.skrr.ness, the maker's SDK, not in the tree): one
// constant per network and format the tree names or tests for.
package com.skrr.ness.data;

public enum AdStyle {
    admob_banner, admob_native, admob_interstitial,
    fb_banner, fb_native, fb_native_banner,
    mopub_banner, mopub_native,
    applovin_banner, applovin_native,
    mtg_native, mtg_interstitial,
    unity_rewards_vedio,
    awk_native;

    private boolean isOf(String network) {
        return name().startsWith(network + "_");
    }

    public boolean isFbAd() {
        return isOf("fb");
    }

    public boolean isAdmobAd() {
        return isOf("admob");
    }

    public boolean isMopubAd() {
        return isOf("mopub");
    }

    public boolean isMtg() {
        return isOf("mtg");
    }

    public boolean isApplovin() {
        return isOf("applovin");
    }

    public boolean isVungle() {
        return isOf("vungle");
    }

    public boolean isUnityAd() {
        return isOf("unity");
    }

    public boolean isUPLTVRewardsVedio() {
        return isOf("upltv");
    }

    public boolean isAwkAd() {
        return isOf("awk");
    }

    public boolean isBannerAd() {
        return name().endsWith("_banner");
    }

    public boolean isAdmobBanner() {
        return this == admob_banner;
    }

    public boolean isAdmobNative() {
        return this == admob_native;
    }

    public boolean isAdmobInterstitial() {
        return this == admob_interstitial;
    }

    public boolean isFbBanner() {
        return this == fb_banner;
    }

    public boolean isFbNative() {
        return this == fb_native;
    }

    public boolean isFbNativeBanner() {
        return this == fb_native_banner;
    }

    public boolean isMopubBanner() {
        return this == mopub_banner;
    }

    public boolean isMopubNative() {
        return this == mopub_native;
    }

    public boolean isApplovinBanner() {
        return this == applovin_banner;
    }

    public boolean isApplovinNative() {
        return this == applovin_native;
    }

    public boolean isMtgNative() {
        return this == mtg_native;
    }

    public boolean isAwkNative() {
        return this == awk_native;
    }
}

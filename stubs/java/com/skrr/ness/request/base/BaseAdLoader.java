// Stand-in for the ad mediation SDK's loader base (com.skrr.ness, the maker's SDK, not in the tree):
// no ad network is linked, so every load ends in "no fill" for the listener.
package com.skrr.ness.request.base;

import android.os.Handler;
import android.os.Looper;

import com.skrr.ness.data.AdRequest;

import unnamed.AdLoadError;
import unnamed.AdUnit;
import unnamed.BaseAdHolder;
import unnamed.AdLoaderListener;

public class BaseAdLoader {
    protected AdUnit adUnit;
    protected BaseAdHolder adHolder;
    protected AdRequest adContext;
    protected Handler handler = new Handler(Looper.getMainLooper());
    private AdLoaderListener listener;

    public void load(AdRequest request, AdLoaderListener listener) {
        this.adContext = request;
        this.listener = listener;
        notifyFailed("no fill");
    }

    protected boolean isReadyToLoad() {
        return false;
    }

    protected void loadBannerAd() {
    }

    protected void loadNativeAd() {
    }

    protected void loadInterstitialAd() {
    }

    protected void loadRewardedAd() {
    }

    protected void notifyLoaded() {
        listener.onLoaded();
    }

    protected void notifyFailed(String message) {
        listener.onFailed(AdLoadError.NO_FILL);
    }

    protected void notifyClicked() {
    }

    protected void notifyOpened() {
    }

    protected void notifyClosed() {
    }

    protected void notifyRewarded(boolean rewarded) {
    }
}

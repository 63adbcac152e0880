package com.facebook.internal;

import com.bumptech.glide.AdDisplayHolder;

import unnamed.AppBootstrap;

/**
 * Connects ad holders with the ad facade: a registered holder hears its placement's events, and a
 * click on a placement's ad has the placement load a fresh one.
 */
public class AdHolderRegistry {
    private static final AdHolderRegistry instance = new AdHolderRegistry();

    public static AdHolderRegistry getInstance() {
        return instance;
    }

    public void register(int placementId, AdDisplayHolder holder) {
        AppBootstrap.getInstance().addAdListener(placementId, holder);
    }

    public void unregister(int placementId, AdDisplayHolder holder) {
        AppBootstrap.getInstance().removeAdListener(placementId, holder);
    }

    public void onAdClicked(int placementId) {
        AppBootstrap.getInstance().loadAd(placementId);
    }
}

// Stand-in for the ad mediation SDK's ad request (com.skrr.ness, the maker's SDK, not in the tree):
// what a loader is asked for and where. Nothing builds one here.
package com.skrr.ness.data;

import android.content.Context;

import java.util.List;

import unnamed.AdSizeConfig;

public abstract class AdRequest extends AdConfig {
    public abstract Context getContext();

    public abstract int getPlacement();

    public abstract AdSizeConfig getSizeConfig();

    public abstract List<AdStyle> getSupportedStyles();

    public abstract List<AdStyle> getBlockedStyles();

    public abstract Listener getListener();

    public interface Listener {
        void onAdEmpty();
    }
}

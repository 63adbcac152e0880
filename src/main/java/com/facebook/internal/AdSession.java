package com.facebook.internal;

/** One ad placement shown in a screen container, with how its ad is laid out. */
public class AdSession {
    public final int placementId;
    /** Whether a click on the ad is reported to AdHolderRegistry. */
    public boolean notifyOnClick;
    /** The layout variant passed to AdContainerView.bind. */
    public int adStyle;
    /** The extra layout argument passed to AdContainerView.bind. */
    public int adExtras;

    public AdSession(int placementId) {
        this.placementId = placementId;
    }
}

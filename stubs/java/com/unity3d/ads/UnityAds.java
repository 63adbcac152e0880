// Stand-in for Unity Ads' UnityAds (unity-ads, not served here): no ad is ever ready, so show has
// nothing to play.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    private UnityAds() {
    }

    public static void show(Activity activity, String placementId) {
    }
}

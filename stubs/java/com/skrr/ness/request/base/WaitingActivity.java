// Stand-in for the ad mediation SDK's ad-hosting activity (com.skrr.ness, the maker's SDK, not in the
// tree): no ad is ever shown, so there is never a current one.
package com.skrr.ness.request.base;

import android.app.Activity;

public class WaitingActivity {
    public static Activity getCurrentActivity() {
        return null;
    }
}

// Stand-in for Mintegral's MtgNativeHandler (Mintegral SDK, not served here): no ad fills, so there
// is nothing to track or register.
package com.mintegral.msdk.out;

import android.view.View;

import java.util.List;

public class MtgNativeHandler {
    public void setTrackingListener(NativeListener.NativeTrackingListener listener) {
    }

    public void registerView(View view, List<View> clickableViews, Campaign campaign) {
    }
}

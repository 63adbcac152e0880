// Stand-in for Facebook Audience Network's banner AdView (audience-network-sdk, not served here): an
// empty view; no ad ever fills, so none is ever handed to the app.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}

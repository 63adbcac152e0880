// Stand-in for AppLovin's banner AppLovinAdView (applovin-sdk, not served here): an empty view; no
// ad ever fills, so none is ever handed to the app.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

public class AppLovinAdView extends FrameLayout {
    public AppLovinAdView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}

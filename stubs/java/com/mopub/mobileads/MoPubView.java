// Stand-in for MoPub's banner MoPubView (mopub-sdk, not served here): an empty view; no ad ever fills,
// so none is ever handed to the app.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public MoPubView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}

// Stand-in for Mintegral's MTGInterstitialHandler (Mintegral SDK, not served here): no ad fills, so
// there is nothing to show.
package com.mintegral.msdk.out;

public class MTGInterstitialHandler {
    public void show() {
    }
}

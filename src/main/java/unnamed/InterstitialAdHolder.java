/*
 * Wraps an interstitial handler as an ad holder of the mtg_interstitial style. show delegates to
 * the handler, and destroy does nothing.
 */
package unnamed;

import com.mintegral.msdk.out.MTGInterstitialHandler;
import com.skrr.ness.data.AdStyle;

public class InterstitialAdHolder extends BaseAdHolder<MTGInterstitialHandler> {

    @Override
    public Object getAdObject() {
        return getInterstitial();
    }

    public MTGInterstitialHandler getInterstitial() {
        return adView;
    }


    public InterstitialAdHolder(MTGInterstitialHandler adView) {
        this.adView = adView;
        this.adStyle = AdStyle.mtg_interstitial;
    }

    /**
     * Returns false only when no handler was given.
     */
    @Override
    public boolean show() {
        if (getInterstitial() != null) {
            getInterstitial().show();
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void destroy() {

    }

}

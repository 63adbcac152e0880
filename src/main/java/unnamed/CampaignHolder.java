/*
 * Wraps a native ad handler and its campaign as an ad holder: the handler is kept as the ad view
 * and handed back as the ad object, tagged with the mtg native style.
 */
package unnamed;

import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.skrr.ness.data.AdStyle;

public class CampaignHolder extends BaseAdHolder<MtgNativeHandler> {
    public Campaign campaign;

    public CampaignHolder(MtgNativeHandler handler, Campaign campaign) {
        this.adView = handler;
        this.campaign = campaign;
        adStyle = AdStyle.mtg_native;
    }

    @Override
    public Object getAdObject() {
        return adView;
    }

    @Override
    public void destroy() {
    }
}

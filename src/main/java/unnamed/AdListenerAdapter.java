package unnamed;

import org.greenrobot.eventbus.AdPolicy;
import org.greenrobot.eventbus.nTbBmpqX;

/** An AdPlacementListener that ignores every event; listeners override the ones they need. */
public class AdListenerAdapter implements AdPlacementListener {
    @Override
    public void onAdFinish(boolean succeed, AdPolicy policy, AdData ad) {
    }

    @Override
    public void onAdClick(AdPolicy policy, AdData ad) {
    }

    @Override
    public void onAdClose(nTbBmpqX slot, AdData ad) {
    }
}

package unnamed;

import org.greenrobot.eventbus.AdPolicy;
import org.greenrobot.eventbus.nTbBmpqX;

/** An AdListener2 that ignores every event; listeners override the ones they need. */
public class AdListenerAdapter implements AdListener2 {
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

package unnamed;

import org.greenrobot.eventbus.AdPolicy;
import org.greenrobot.eventbus.nTbBmpqX;

/** Events of one ad placement: its load finished (with or without an ad), its ad was clicked or closed. */
public interface AdPlacementListener {
    void onAdFinish(boolean succeed, AdPolicy policy, AdData ad);

    void onAdClick(AdPolicy policy, AdData ad);

    void onAdClose(nTbBmpqX slot, AdData ad);
}

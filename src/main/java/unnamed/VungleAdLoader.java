package unnamed;

import com.skrr.ness.request.base.BaseAdLoader;

/** Loads one Vungle ad unit through the mediation SDK's loader. */
public class VungleAdLoader extends BaseAdLoader {
    public VungleAdLoader(AdUnit unit) {
        this.adUnit = unit;
    }
}

package unnamed;

import com.skrr.ness.request.base.BaseAdLoader;

/** Loads one Mtg ad unit through the mediation SDK's loader. */
public class MtgAdLoader extends BaseAdLoader {
    public MtgAdLoader(AdUnit unit) {
        this.adUnit = unit;
    }
}

package unnamed;

import com.skrr.ness.request.base.BaseAdLoader;

/** Loads one Applovin ad unit through the mediation SDK's loader. */
public class ApplovinAdLoader extends BaseAdLoader {
    public ApplovinAdLoader(AdUnit unit) {
        this.adUnit = unit;
    }
}

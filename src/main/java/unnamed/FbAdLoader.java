package unnamed;

import com.skrr.ness.request.base.BaseAdLoader;

/** Loads one Fb ad unit through the mediation SDK's loader. */
public class FbAdLoader extends BaseAdLoader {
    public FbAdLoader(AdUnit unit) {
        this.adUnit = unit;
    }
}

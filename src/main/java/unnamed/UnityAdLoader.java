package unnamed;

import com.skrr.ness.request.base.BaseAdLoader;

/** Loads one Unity ad unit through the mediation SDK's loader. */
public class UnityAdLoader extends BaseAdLoader {
    public UnityAdLoader(AdUnit unit) {
        this.adUnit = unit;
    }
}

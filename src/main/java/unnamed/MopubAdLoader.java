package unnamed;

import com.skrr.ness.request.base.BaseAdLoader;

/** Loads one Mopub ad unit through the mediation SDK's loader. */
public class MopubAdLoader extends BaseAdLoader {
    public MopubAdLoader(AdUnit unit) {
        this.adUnit = unit;
    }
}

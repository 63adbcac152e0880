package unnamed;

import com.google.android.gms.ads.AdSize;

/** The banner size a placement asks for; null means the standard banner. */
public class AdSizeConfig {
    public AdSize size;
}

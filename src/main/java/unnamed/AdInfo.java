package unnamed;

import com.skrr.ness.data.AdStyle;

/** What a loaded ad is: its network and format. */
public class AdInfo {
    public final AdStyle format;

    public AdInfo(AdStyle format) {
        this.format = format;
    }
}

package unnamed;

import com.skrr.ness.data.AdStyle;

/** One ad unit of a placement's config: a network's unit id and its style. */
public abstract class AdUnit implements AdIdProvider {
    public abstract AdStyle getStyle();
}

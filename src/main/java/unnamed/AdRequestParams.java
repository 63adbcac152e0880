/*
 * Plain holder for native ad request settings: desired assets, renderer, keywords and location.
 * withAdRenderer returns the same object, so calls can be chained.
 */
package unnamed;

import android.location.Location;

import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.RequestParameters;

import java.util.EnumSet;

public class AdRequestParams {
    public EnumSet<RequestParameters.NativeAdAsset> desiredAssets;

    public MoPubAdRenderer adRenderer;

    public String keywords;

    public Location location;

    public AdRequestParams withAdRenderer(MoPubAdRenderer adRenderer) {
        this.adRenderer = adRenderer;
        return this;
    }
}

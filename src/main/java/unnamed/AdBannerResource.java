/*
 * Holds an AdMob banner view as a banner-style ad and exposes it as the generic ad object.
 */
package unnamed;

import com.google.android.gms.ads.AdView;
import com.skrr.ness.data.AdStyle;

public class AdBannerResource
  extends BaseAdHolder<AdView>
{
  public AdBannerResource(AdView adView)
  {
    adStyle = AdStyle.admob_banner;
    this.adView = adView;
  }
  
  public AdView getAdView()
  {
    return adView;
  }
  
  public Object getAdObject()
  {
    return getAdView();
  }
  
  public void destroy()
  {
    AdView view = getAdView();
    // Destroy does nothing when no view was given.
    if (view == null) {
      return;
    }
    view.destroy();
  }
}

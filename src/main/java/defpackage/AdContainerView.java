/*
 * Hosts one ad from any of several ad SDKs inside a layout inflated from XML. onFinishInflate
 * looks up the child views and sets the height cap, so inflation must finish before bind is
 * called. bind reads the holder's AdStyle and the ad object, hands them to one of the per-network
 * binder objects, and those binders read and replace this container's public view fields and
 * attach the container to the given ViewGroup. The first time the window turns visible, the bound
 * AdData is reported as shown.
 */
package defpackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mopub.mobileads.MoPubView;
import com.skrr.ness.R;
import com.skrr.ness.StringDecryptor;
import com.skrr.ness.data.AdStyle;
import com.ully.android.AdDebugLog;

import unnamed.AdData;
import unnamed.AppLovinHolder;
import unnamed.BaseAdHolder;
import unnamed.CampaignHolder;
import unnamed.ResponseData;

public class AdContainerView extends LinearLayout {

    /**
     * These public fields are shared with the binders, which may repoint them:
     * AdViewBinder.bindNative swaps in views from the ad's own layout.
     */
    public ImageView icon;
    public TextView summary, tips, rightEnter;
    public View adView;
    public ViewGroup choiceParent;
    public NativeAppInstallAdView appInstallAdView;
    public NativeContentAdView contentAdView;
    public View bannerParent;
    public ImageView bannerImage, fbIcon;
    protected MediaView fbMediaView;
    public com.google.android.gms.ads.formats.MediaView admobMediaView;
    com.bumptech.glide.request.target.AdProgressDialog progressDialog;

    /**
     * Set in onFinishInflate to a third of the screen height, for example 1920 / 3 = 640. It stays
     * 0 until then, so computeLayoutParams called earlier would cap every height at 0.
     */
    public int maxAdHeight;
    /**
     * One binder per network, each created with this container and reused for every bind.
     */
    private FbAdBinder fbAdHelper = new FbAdBinder(this);
    private NativeAdBinder admobHelper = new NativeAdBinder(this);
    private AdViewBinder mopubHelper = new AdViewBinder(this);
    private AppLovinAdBinder applovinHelper = new AppLovinAdBinder(this);
    private CampaignAdBinder mintegralHelper = new CampaignAdBinder(this);
    private AwkAdBinder awkHelper = new AwkAdBinder(this);
    /**
     * Assigned in bindAdByType only after the data and holder pass the null checks, and read when
     * the window first becomes visible.
     */
    public AdData adData;

    public AdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A view that already has a parent cannot be added to another ViewGroup, so this is called
     * before a binder attaches the container elsewhere. It does nothing when the view is
     * unattached.
     */
    public static void detachFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Defaults to the container itself; AdViewBinder.bindNative replaces it with the inflated
        // native ad view.
        adView=this;
        icon = findViewById(R.id.icon);
        fbIcon = findViewById(R.id.fb_icon);
        summary = findViewById(R.id.Summary);
        tips = findViewById(R.id.tips);
        rightEnter = findViewById(R.id.right_enter);
        choiceParent=findViewById(R.id.choice_parent);
        bannerParent = findViewById(R.id.banner_parent);
        bannerImage = findViewById(R.id.banner_image);
        fbMediaView = findViewById(R.id.ad_media_view);
        admobMediaView= findViewById(R.id.ad_admob_media_view);
        maxAdHeight=getResources().getDisplayMetrics().heightPixels/3;
    }



    /**
     * Nothing in this class resets the flag, so binding new data to the same container after it
     * has been shown reports nothing further.
     */
    public boolean shownOnce;

    // Reports the ad as shown the first time the window becomes visible.
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The flag is set even when adData is still null, so data bound after the first visible
        // moment is not reported here.
        if (!shownOnce && visibility == View.VISIBLE) {
            if (adData != null) {
                adData.onShown();
            }
            shownOnce = true;
        }
    }

    /**
     * Same as the full overload with attach set to true.
     */
    public void bind(AdData data, int resId, ViewGroup appInstall, int contentAd, int index){
        bind(data,resId,appInstall,contentAd,true,index);
    }



    public void bind(AdData data, int resId, ViewGroup appInstall, int contentAd, boolean attach, int index) {
        bindAdByType(data, resId, appInstall, contentAd, attach,index);
    }

    /**
     * Returns silently on null data or a null holder, leaving the previous binding untouched.
     */
    private void bindAdByType(AdData data, int resId, ViewGroup appInstall, int contentAd, boolean attach, int index) {
        if (data == null) {
            return;
        }
        BaseAdHolder holder = data.getHolder();
        if (holder == null) {
            return;
        }
        AdStyle style = holder.adStyle;
        Object adView = holder.adView;
        this.adData = data;


        // Detaches before dispatching because the binders add this container to appInstall.
        detachFromParent(this);
        // Styles are tested in order and the first match wins; the casts assume holder.adView
        // matches the style, or a ClassCastException is thrown. A style that matches no branch
        // leaves the container detached with adData already updated.
        if (style.isFbNative()) {
            fbAdHelper.bind((NativeAd) adView, appInstall,resId,attach,contentAd);

        } else if (style.isFbNativeBanner()) {
            fbAdHelper.bind((NativeBannerAd) adView,appInstall,attach,contentAd);
            fbAdHelper.showProgress();
        } else if (style.isFbBanner()) {
            fbAdHelper.bind((AdView) adView,appInstall);
        } else if (style.isAdmobBanner()) {
            if (adView instanceof com.google.android.gms.ads.AdView) {
                admobHelper.bindAdView((com.google.android.gms.ads.AdView) adView,appInstall);
            } else if (adView instanceof PublisherAdView) {
                admobHelper.bindPublisherAdView((PublisherAdView) adView,appInstall);
            }
        } else if (style.isAdmobNative()) {
            // Any object that is not an install ad is treated as a content ad.
            if (adView instanceof NativeAppInstallAd) {
                admobHelper.bindInstallAd((NativeAppInstallAd) adView, resId,appInstall,index);
                showDefaultIcon();
            } else {
                admobHelper.bindContentAd((NativeContentAd) adView, resId,appInstall,index);
                showDefaultIcon();
            }
        }  else if (style.isMopubBanner()) {
            mopubHelper.bindBanner((MoPubView) adView,appInstall);
        }  else if (style.isMopubNative()) {
            mopubHelper.bindNative((com.mopub.nativeads.NativeAd) adView,appInstall);
            showDefaultIcon();
        } else if (style.isApplovinBanner()) {
            applovinHelper.bind((AppLovinAdView) adView,appInstall);
        } else if (style.isApplovinNative()) {
            applovinHelper.bind((AppLovinNativeAd) adView,appInstall, (AppLovinHolder) holder);
        } else if (style.isMtgNative()) {
            mintegralHelper.bind((MtgNativeHandler) adView,appInstall,1, (CampaignHolder) holder);
        } else if (style.isAwkNative()) {
            awkHelper.bind((ResponseData) adView,appInstall);
        }
    }

    public void showDefaultIcon() {
        if (fbIcon != null) {
            fbIcon.setVisibility(View.GONE);
        }
        if (icon != null) {
            icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks only the view's own flag, not whether its ancestors are shown.
     */
    public boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static final String TAG = StringDecryptor.decrypt("");

    // Sizes the view to the given ratio, capping the height at maxAdHeight.
    public ViewGroup.LayoutParams computeLayoutParams(View view, int width, int ratioWidth, int ratioHeight) {
        int computedWidth = width;
        int computedHeight = (int) (computedWidth * 1.0 / ratioWidth * ratioHeight);
        if (computedHeight > maxAdHeight) {
            computedHeight = maxAdHeight;
            computedWidth = (int) (computedHeight * 1.0 / ratioHeight * ratioWidth);
            if (AdDebugLog.isEnabled()) {
                AdDebugLog.log(TAG, StringDecryptor.decrypt(""));
            }
        } else {
            if (AdDebugLog.isEnabled()) {
                AdDebugLog.log(TAG, StringDecryptor.decrypt(""));
            }
        }
        // The view's own params object is changed in place and returned, so the view must already
        // have layout params.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = computedWidth;
        layoutParams.height = computedHeight;
        // Centres the view horizontally when the width was shrunk to keep the ratio.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
        }
        return layoutParams;
    }


    public void removeFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }


    /**
     * The dialog is created once and reused by later calls.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new com.bumptech.glide.request.target.AdProgressDialog(getContext(), false);
        }
        progressDialog.show();
    }

    /**
     * Does nothing if showProgress was never called.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


}

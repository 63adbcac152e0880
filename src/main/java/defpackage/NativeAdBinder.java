/*
 * Binds ads from the Google Mobile Ads SDK into the shared AdContainerView and places the result
 * in a caller-given parent. For AdView and PublisherAdView banners, the banner replaces the
 * holder's children and the holder is added to the parent at the ad size in pixels. For native
 * install and content ads, the holder's text and icon views get the ad's assets,
 * updateMediaVisibility chooses between the media view and the banner image, and a native ad view
 * kept on the holder for reuse registers those views, wraps the holder and is added to the parent;
 * setClickListeners then adjusts clicks by source. Image sizing waits for layout through one-shot
 * layout listeners that pass view width and bitmap size to computeLayoutParams.
 */
package defpackage;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.skrr.ness.StringDecryptor;
import com.ully.android.AdDebugLog;

import java.util.List;

/**
 * Handles binding of native ad data to AdContainerView
 */
public class NativeAdBinder {

    /**
     * The container filled by every bind method; the native ad views created here are stored back
     * on it so later binds reuse them.
     */
    private AdContainerView holder;

    public NativeAdBinder(AdContainerView holder) {
        this.holder = holder;
    }

    /**
     * Bind AdMob BANNER media view
     */
    public void bindAdView(AdView admobAdView, ViewGroup adParent) {
        // The size is read first because it alone sets the holder's pixel dimensions below.
        AdSize adSize = admobAdView.getAdSize();

        holder.removeAllViews();
        // Clears the holder's earlier content and passes the banner to removeFromParent before
        // addView, which throws if a view still has a parent.
        holder.removeFromParent(admobAdView);

        holder.setGravity(Gravity.CENTER);
        holder.addView(admobAdView);

        // getWidthInPixels and getHeightInPixels scale dp by screen density; for example a 320x50
        // dp banner on a density-2.0 screen gives 640x100 px.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                adSize.getWidthInPixels(holder.getContext()),
                adSize.getHeightInPixels(holder.getContext())
        );
        adParent.addView(holder, params);
    }

    /**
     * Bind DFP BANNER media view
     */
    public void bindPublisherAdView(PublisherAdView admobAdView, ViewGroup adParent) {
        // Same steps as bindAdView, for a PublisherAdView banner.
        AdSize adSize = admobAdView.getAdSize();

        holder.removeAllViews();
        holder.removeFromParent(admobAdView);

        holder.setGravity(Gravity.CENTER);
        holder.addView(admobAdView);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                adSize.getWidthInPixels(holder.getContext()),
                adSize.getHeightInPixels(holder.getContext())
        );
        adParent.addView(holder, params);
    }

    /**
     * Bind Admob native app install ad
     */
    public void bindInstallAd(NativeAppInstallAd nativeAppInstallAd, int drawableResourceId, ViewGroup adParent, int source) {
        holder.summary.setText(nativeAppInstallAd.getHeadline());
        holder.tips.setText(nativeAppInstallAd.getBody());
        holder.rightEnter.setText(nativeAppInstallAd.getCallToAction());
        loadImage(nativeAppInstallAd.getIcon(), holder.icon);
        // Must run before the isViewVisible checks below, because it sets the visibility those
        // checks read.
        updateMediaVisibility();

        // Reuses the native ad view stored on the holder, or creates one and stores it, then
        // detaches it so adParent.addView below does not throw.
        NativeAppInstallAdView adView = holder.appInstallAdView != null ?
                holder.appInstallAdView : new NativeAppInstallAdView(holder.getContext());
        holder.appInstallAdView = adView;
        AdContainerView.detachFromParent(adView);

        adView.setHeadlineView(holder.summary);
        adView.setBodyView(holder.tips);
        adView.setIconView(holder.icon);
        // For source 3 holder.adView is registered as the call-to-action asset instead of the
        // rightEnter button.
        adView.setCallToActionView(source == 3 ? holder.adView : holder.rightEnter);

        // When both views exist updateMediaVisibility has hidden bannerImage, so the media view
        // branch wins; with neither visible, no image asset is registered.
        if (holder.isViewVisible(holder.admobMediaView)) {
            holder.appInstallAdView.setMediaView(holder.admobMediaView);
            attachMediaLayoutListener(nativeAppInstallAd, null, drawableResourceId);
        } else if (holder.isViewVisible(holder.bannerImage)) {
            holder.appInstallAdView.setImageView(holder.bannerImage);
            setAdImage(nativeAppInstallAd, null, drawableResourceId);
        }

        // Called after every asset view is registered on the native ad view.
        adView.setNativeAd(nativeAppInstallAd);
        // The holder sits inside the native ad view, and only that wrapper is added to adParent,
        // so the holder must have no other parent.
        adView.addView(holder);
        adParent.addView(adView);

        setClickListeners(source);
    }

    /**
     * Bind Admob native content ad
     */
    public void bindContentAd(NativeContentAd nativeContentAd, int drawableResourceId, ViewGroup adParent, int source) {
        holder.summary.setText(nativeContentAd.getHeadline());
        holder.tips.setText(nativeContentAd.getBody());
        holder.rightEnter.setText(nativeContentAd.getCallToAction());
        // Content ads show their logo in the icon slot, and the logo is registered with
        // setLogoView below.
        loadImage(nativeContentAd.getLogo(), holder.icon);

        NativeContentAdView adView = holder.contentAdView != null ?
                holder.contentAdView : new NativeContentAdView(holder.getContext());
        holder.contentAdView = adView;
        AdContainerView.detachFromParent(adView);

        // Runs after the ad view is obtained but still before the visibility checks that depend on
        // it.
        updateMediaVisibility();

        if (holder.isViewVisible(holder.admobMediaView)) {
            holder.contentAdView.setMediaView(holder.admobMediaView);
            attachMediaLayoutListener(null, nativeContentAd, drawableResourceId);
        } else if (holder.isViewVisible(holder.bannerImage)) {
            holder.contentAdView.setImageView(holder.bannerImage);
            setAdImage(null, nativeContentAd, drawableResourceId);
        }

        adView.setHeadlineView(holder.summary);
        adView.setBodyView(holder.tips);
        adView.setLogoView(holder.icon);
        adView.setCallToActionView(source == 3 ? holder.adView : holder.rightEnter);
        // Registers bannerImage as the image asset on both branches, including when the media view
        // was chosen above.
        adView.setImageView(holder.bannerImage);
        adView.setNativeAd(nativeContentAd);
        adView.addView(holder);
        adParent.addView(adView);

        setClickListeners(source);
    }

    /**
     * Load an ad image into the target view, from its drawable or else its URI
     */
    private void loadImage(NativeAd.Image image, ImageView target) {
        if (image != null) {
            Drawable drawable = image.getDrawable();
            if (drawable != null) {
                target.setImageDrawable(drawable);
            } else if (image.getUri() != null) {
                Glide.with(holder.getContext()).load(image.getUri()).asBitmap().into(target);
            } else if (AdDebugLog.isEnabled()) {
                AdDebugLog.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
            }
        } else {
            if (AdDebugLog.isEnabled()) {
                AdDebugLog.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
            }
        }
    }

    /**
     * Show the first ad image in the banner image view, or the fallback resource
     */
    protected void setAdImage(final NativeAppInstallAd nativeAppInstallAd, NativeContentAd nativeContentAd, int drawableResourceId) {
        if (holder.bannerImage == null) {
            return;
        }
        // CENTER_CROP is set before any image source is chosen, so it applies to the ad image and
        // to the fallback resource alike.
        holder.bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final List<NativeAd.Image> images;
        if (nativeAppInstallAd != null) {
            images = nativeAppInstallAd.getImages();
        } else if (nativeContentAd != null) {
            images = nativeContentAd.getImages();
        } else {
            images = null;
        }

        if (images != null && !images.isEmpty() && images.get(0) != null) {
            final Drawable drawable = images.get(0).getDrawable();
            if (drawable != null) {
                holder.bannerImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        holder.bannerImage.setImageDrawable(drawable);
                        final Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                        if (b != null) {
                            // Posted so the new layout params are applied after the current layout
                            // pass ends, when getWidth already returns the laid-out width.
                            holder.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.bannerImage.setLayoutParams(
                                            holder.computeLayoutParams(holder.bannerImage,
                                                    holder.bannerImage.getWidth(),
                                                    b.getWidth(),
                                                    b.getHeight()));
                                }
                            });
                        }
                        // One-shot listener: later relayouts do not resize the banner again.
                        holder.bannerImage.removeOnLayoutChangeListener(this);
                    }
                });
            } else if (drawableResourceId != 0) {
                holder.bannerImage.setImageResource(drawableResourceId);
            }
        } else if (drawableResourceId != 0) {
            holder.bannerImage.setImageResource(drawableResourceId);
        }
    }

    /**
     * Show the AdMob media view if there is one, otherwise the banner image
     */
    private void updateMediaVisibility() {
        if (holder.fbMediaView != null) {
            holder.fbMediaView.setVisibility(View.GONE);
        }

        if (holder.admobMediaView != null) {
            holder.admobMediaView.setVisibility(View.VISIBLE);
            if (holder.bannerImage != null) {
                holder.bannerImage.setVisibility(View.GONE);
            }
            if (AdDebugLog.isEnabled()) {
                AdDebugLog.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
            }
        } else if (holder.bannerImage != null) {
            holder.bannerImage.setVisibility(View.VISIBLE);
            if (AdDebugLog.isEnabled()) {
                AdDebugLog.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
            }
        }
    }

    /**
     * Set click listeners for specific ad sources
     */
    private void setClickListeners(int source) {
        if (source == 4) {
            // Empty listener: clicks on these views do nothing
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override public void onClick(View v) {}
            };
            holder.summary.setOnClickListener(clickListener);
            holder.tips.setOnClickListener(clickListener);
            holder.icon.setOnClickListener(clickListener);
        }
    }

    /**
     * Attach layout change listener for media view
     */
    protected void attachMediaLayoutListener(NativeAppInstallAd nativeAppInstallAd, NativeContentAd nativeContentAd, int drawableResourceId) {
        final List<NativeAd.Image> images;
        if (nativeAppInstallAd != null) {
            images = nativeAppInstallAd.getImages();
        } else if (nativeContentAd != null) {
            images = nativeContentAd.getImages();
        } else {
            images = null;
        }

        // With no images, a null first image or a null drawable, no listener is added and the
        // media view keeps its current size.
        if (images != null && !images.isEmpty() && images.get(0) != null) {
            final Drawable drawable = images.get(0).getDrawable();
            if (drawable != null) {
                holder.admobMediaView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        final Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                        if (b != null) {
                            // Posted for the same reason as in setAdImage: width is read and
                            // params applied after the layout pass that triggered the callback.
                            holder.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.admobMediaView.setLayoutParams(
                                            holder.computeLayoutParams(holder.admobMediaView,
                                                    holder.admobMediaView.getWidth(),
                                                    b.getWidth(),
                                                    b.getHeight()));
                                }
                            });
                        }
                        // Removed after the first call, so the media view is resized only once per
                        // bind.
                        holder.admobMediaView.removeOnLayoutChangeListener(this);
                    }
                });
            }
        }
    }

}

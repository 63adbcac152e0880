/*
 * Binds one campaign from the native ad SDK into the shared AdContainerView, adds that view to a
 * caller-given parent and registers it for click tracking. bind first installs a tracking listener
 * that shows the holder's progress indicator while a click redirect runs and hides it when the
 * redirect finishes or fails. It then fills the icon and the three text views, defers the banner
 * image load until the banner view has been laid out, attaches the holder to the parent, and last
 * registers the call-to-action view plus a source-dependent list of extra click views with the
 * handler.
 */
package defpackage;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;
import com.skrr.ness.StringDecryptor;
import com.ully.android.AdDebugLog;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.animation.GlideAnimation;
import unnamed.CampaignHolder;

/**
 * Handles binding of campaign ad data to AdContainerView
 */
public class CampaignAdBinder {
    /**
     * The container whose child views this binder fills; every callback created in bind reads and
     * changes this same view.
     */
    private AdContainerView holder;

    public CampaignAdBinder(AdContainerView holder) {
        this.holder = holder;
    }

    /**
     * The holder is added to parent at the end, and ViewGroup.addView throws IllegalStateException
     * if the holder still has a parent, so it must be detached before this call.
     */
    public void bind(MtgNativeHandler handler, final ViewGroup parent, int source, final CampaignHolder campaignHolder) {
        handler.setTrackingListener(new NativeListener.NativeTrackingListener() {
            @Override
            public void onStartRedirection(Campaign campaign, String url) {
                AdDebugLog.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                // The indicator stays up until onFinishRedirection or onRedirectionFailed hides
                // it; download and loading callbacks never touch it.
                holder.showProgress();
            }

            @Override
            public void onFinishRedirection(Campaign campaign, String url) {
                AdDebugLog.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                holder.hideProgress();
            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String url) {
                AdDebugLog.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                holder.hideProgress();
            }

            @Override public void onDownloadStart(Campaign campaign) {
            }
            @Override public void onDownloadFinish(Campaign campaign) {
            }
            @Override public void onDownloadProgress(int i) {
            }
            @Override public void onShowLoading(Campaign campaign) {
            }
            @Override public void onDismissLoading(Campaign campaign) {
            }
            @Override public boolean onInterceptDefaultLoadingDialog() {
                return true;
            }
        });

        final Campaign campaign = campaignHolder.campaign;
        // The icon arrives asynchronously through Glide, while the three texts below are set at
        // once from the campaign.
        Glide.with(holder.getContext())
                .load(campaign.getIconUrl())
                .asBitmap()
                .into(holder.icon);
        holder.summary.setText(campaign.getAppName());
        holder.tips.setText(campaign.getAppDesc());
        holder.rightEnter.setText(campaign.getAdCall());

        if (holder.bannerImage != null) {
            // The banner's width is zero until it is laid out, so the image load waits for the
            // first layout pass that follows attaching the holder to parent.
            holder.bannerImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Glide.with(holder.getContext())
                            .load(campaign.getImageUrl())
                            .asBitmap()
                            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                    if (AdDebugLog.isEnabled()) {
                                        AdDebugLog.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                                    }
                                    holder.bannerImage.setImageBitmap(bitmap);
                                    // Hands the banner's laid-out width and the bitmap's own width
                                    // and height to computeLayoutParams, so the banner's size
                                    // follows the loaded image.
                                    holder.bannerImage.setLayoutParams(
                                            holder.computeLayoutParams(holder.bannerImage,
                                                    holder.bannerImage.getWidth(),
                                                    bitmap.getWidth(),
                                                    bitmap.getHeight()));
                                }
                            });
                    // Removes the listener after its first call, so later relayouts do not start
                    // another load; the load already started still completes.
                    holder.bannerImage.removeOnLayoutChangeListener(this);
                }
            });
        }

        parent.addView(holder);

        List<View> clickViews = new ArrayList<>();
        // For source 1 the title, description and icon also register clicks; for source 3 the
        // whole holder does; for any other value, say 2, the list stays empty and only rightEnter
        // is registered.
        switch (source) {
            case 1:
                clickViews.add(holder.summary);
                clickViews.add(holder.tips);
                clickViews.add(holder.icon);
                break;
            case 3:
                clickViews.add(holder);
                break;
            default:
                break;
        }

        // rightEnter is passed on every path, whatever the source.
        handler.registerView(holder.rightEnter, clickViews, campaign);
    }
}

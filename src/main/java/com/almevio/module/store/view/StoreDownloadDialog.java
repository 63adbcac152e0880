/*
 * The dialog has a private constructor, so it is made only through the nested Builder.
 * Builder.build copies its values onto the dialog through private setters before the caller shows
 * it, and onCreate reads them. onCreate captures the top activity, loads the banner, configures
 * the download button and calls updateViews, which picks the layout from state, waitingReward and
 * any reward RewardManager already holds for resId. While the dialog is attached to a window it is
 * registered as a RewardListener. onRewarded re-runs updateViews(true) to reveal the download
 * button once the awaited ad rewards this resId.
 */
package com.almevio.module.store.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.RewardManager;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

import unnamed.ActivityStack;
import unnamed.EventTracker;
import unnamed.ScreenUtils;

/**
 * Banner dialog for a store resource that shows either a download button or an unlock button tied
 * to a rewarded ad. It listens to RewardManager while attached so it can switch to the download
 * button once the ad for this resId reports a reward.
 */
public class StoreDownloadDialog extends Dialog implements View.OnClickListener,
        RewardManager.RewardListener {

    /**
     * These codes reach the dialog through Builder.build. Any other value, such as the field
     * default 3, falls to the waitingReward branch or to the plain download view in updateViews.
     */
    private static final int STATE_REWARDED = 1;
    private static final int STATE_TO_REWARD = 2;

    /**
     * The activity is captured once in onCreate and held weakly so the dialog does not keep it
     * alive. If the activity was already finishing, the ref stays null and no ad can be started.
     */
    private WeakReference<Activity> activityRef;

    private StoreDialogListener listener;

    private LinearLayout outsideLayout;
    private ImageView bannerImage;
    private StoreDownloadButton downloadButton;
    private View unlockButton, downloadLayout;
    private TextView tipsView;

    private int state = 3;
    private String pageName;
    private LocalResManager.ResType resType;
    private String imageUrl;
    private String resKey;
    private String resId;
    private int resPosition;
    private String tipsText;
    @StringRes
    private int tipsResId;
    private SpannableStringBuilder tipsSpannable;
    /**
     * This flag gates onRewarded. It is set by the first pass of STATE_TO_REWARD or by the
     * Builder, and cleared when state is STATE_REWARDED.
     */
    private boolean waitingReward;
    private String btnApplyText;
    private int applyFrom;

    private StoreDownloadDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_store_download);

        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // A touch outside the window does not close the dialog; it closes only through close_view.
        setCanceledOnTouchOutside(false);

        // The ad needs an Activity rather than the dialog's context, so the top activity from
        // ActivityStack is used.
        final Activity activity = ActivityStack.getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            activityRef = new WeakReference<Activity>(activity);
        }
        findViewById(R.id.close_view).setOnClickListener(this);

        bannerImage = findViewById(R.id.dialog_banner);
        outsideLayout = findViewById(R.id.ly_outside);

        unlockButton = findViewById(R.id.unlock_btn);
        unlockButton.setOnClickListener(this);
        downloadLayout = findViewById(R.id.download_layout);

        tipsView = findViewById(R.id.tips);
        tipsView.setVisibility(View.GONE);

        // imageUrl must already be set when onCreate runs; Builder.build sets it before returning
        // the dialog.
        Glide.with(getContext())
                .load(imageUrl)
                .placeholder(R.drawable.icon_photo_default)
                .into(bannerImage);

        downloadButton = findViewById(R.id.download_btn);
        downloadButton.setButtonStyle(StoreDownloadButton.STYLE_CYAN);
        // The button is configured here, before updateViews calls bindRes on it.
        downloadButton.setApplyFrom(applyFrom);
        downloadButton.setStaticsPageName(pageName);
        if (!TextUtils.isEmpty(btnApplyText)) {
            downloadButton.setBtnApplyStr(btnApplyText);
        }

        // A reward already recorded for this resId overrides the built state. A dialog reopened
        // after the ad was watched therefore goes straight to the download view.
        if (RewardManager.getInstance().isRewarded(resId)) {
            state = STATE_REWARDED;
            updateViews(true);
        } else {
            updateViews(false);
        }
    }

    /**
     * Tips text takes the first set source, in order: tipsText, then tipsResId, then
     * tipsSpannable. Example: with state 3, waitingReward true and showDownload false, the third
     * branch shows the unlock button and starts an ad. A later onRewarded call passes true to the
     * same branch, which swaps in the download layout.
     */
    private void updateViews(boolean showDownload) {
        boolean hasTips = false;
        if (!TextUtils.isEmpty(tipsText)) {
            hasTips = true;
            tipsView.setText(tipsText);
        } else if (tipsResId != 0) {
            hasTips = true;
            tipsView.setText(tipsResId);
        } else if (tipsSpannable != null) {
            hasTips = true;
            tipsView.setText(tipsSpannable);
        }

        // Clearing waitingReward here makes onRewarded ignore later callbacks once the resource is
        // already unlocked.
        if (state == STATE_REWARDED) {
            waitingReward = false;
            if (hasTips) {
                tipsView.setVisibility(View.VISIBLE);
            }
            unlockButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            downloadButton.bindRes(resType, resKey, resId, resPosition);
        } else if (state == STATE_TO_REWARD && !showDownload) {
            // Setting the flag lets onRewarded refresh this dialog. On the first pass the ad
            // starts at once; the reward callback (showDownload true) goes on to the waitingReward
            // branch below, which shows the download button.
            waitingReward = true;
            if (!hasTips) {
                tipsView.setText(R.string.dialog_reward_msg_1);
            }
            tipsView.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            if (!showDownload) {
                Activity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null && !activity.isFinishing()) {
                    RewardManager.getInstance().showRewardedAd(activity);
                }
            }
        } else if (waitingReward) {
            if (showDownload) {
                // The tips are hidden after a reward even when tips text was supplied; the other
                // download paths show them when supplied.
                tipsView.setVisibility(View.GONE);
                unlockButton.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                downloadButton.bindRes(resType, resKey, resId, resPosition);
            } else {
                if (!hasTips) {
                    tipsView.setText(R.string.dialog_reward_msg_1);
                }
                tipsView.setVisibility(View.VISIBLE);
                unlockButton.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                Activity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null && !activity.isFinishing()) {
                    RewardManager.getInstance().showRewardedAd(activity);
                }
            }
        } else {
            // This is the plain download view: state is neither code and no reward is pending.
            if (hasTips) {
                tipsView.setVisibility(View.VISIBLE);
            }
            unlockButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            downloadButton.bindRes(resType, resKey, resId, resPosition);
        }

        // The padding is set rather than added, so repeated updateViews calls do not grow it past
        // 20dp.
        if (anyVisible(tipsView, unlockButton, downloadLayout)) {
            outsideLayout.setPadding(0, 0, 0, ScreenUtils.dpToPx(20.0F));
        }
    }

    // Returns true if at least one of the given views is visible.
    private boolean anyVisible(View ...views) {
        // A null array or null entries are skipped; with nothing visible the method returns false.
        if (views != null) {
            for (View view : views) {
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onDialogAttached();
        }
        EventTracker.event("video_detail_s")
                .param("eb_key1", TextUtils.isEmpty(pageName) ? "unknown" : pageName)
                .param("eb_key2", resId)
                .send();
        RewardManager.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RewardManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_view) {
            if (listener != null) {
                listener.onCloseClick(this);
            } else {
                dismiss();
            }
        } else if (id == R.id.unlock_btn) {
            EventTracker.event("video_detail_yes_c")
                    .param("eb_key1", TextUtils.isEmpty(pageName) ? "unknown" : pageName)
                    .param("eb_key2", resId)
                    .send();
            Activity activity = activityRef != null ? activityRef.get() : null;
            if (activity != null && !activity.isFinishing()) {
                RewardManager.getInstance().showRewardedAdFor(activity, resId);
            }
        }
    }

    @Override
    public void onRewarded(String rewardedResId, boolean rewarded) {
        if (!waitingReward) {
            return ;
        }

        // An ad that was not watched to the end (rewarded false) unlocks nothing.
        if (rewarded && TextUtils.equals(rewardedResId, resId)) {
            updateViews(true);
        }
    }

    /**
     * These private setters are called only by Builder.build, before the dialog is shown, because
     * onCreate and updateViews read the fields they fill.
     */
    private void setState(int state) {
        this.state = state;
    }

    private void setListener(StoreDialogListener listener) {
        this.listener = listener;
    }

    private void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private void setResInfo(LocalResManager.ResType resType, String resKey, String resId, int resPosition) {
        this.resType = resType;
        this.resKey = resKey;
        this.resId = resId;
        this.resPosition = resPosition;
    }

    private void setTips(String tipsText) {
        this.tipsText = tipsText;
    }

    private void setTipsResId(@StringRes int tipsResId) {
        this.tipsResId = tipsResId;
    }

    private void setTipsSpannable(SpannableStringBuilder tipsSpannable) {
        this.tipsSpannable = tipsSpannable;
    }

    private void setWaitingReward(boolean waitingReward) {
        this.waitingReward = waitingReward;
    }

    private void setBtnApplyText(String btnApplyText) {
        this.btnApplyText = btnApplyText;
    }

    private void setApplyFrom(int applyFrom) {
        this.applyFrom = applyFrom;
    }

    private void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * onDialogAttached runs on each attach to a window. onCloseClick replaces the default dismiss
     * on the close button.
     */
    public interface StoreDialogListener {
        void onDialogAttached();

        void onCloseClick(Dialog dialog);
    }

    public static class Builder {
        private StoreDialogListener listener;
        private String imageUrl;
        private LocalResManager.ResType resType;
        private String resKey;
        private String resId;
        private int resPosition;
        private String tipsText;
        @StringRes
        private int tipsResId;
        private SpannableStringBuilder tipsSpannable;
        private boolean waitingReward;
        private String btnApplyText;
        private String pageName;

        public Builder() {}

        /**
         * The state constants are private, so callers outside this class pass the raw values 1 or
         * 2, or another value for the plain view. The dialog is only created here; it appears when
         * the caller calls show().
         */
        public StoreDownloadDialog build(Context context, int state, int applyFrom) {
            StoreDownloadDialog dialog = new StoreDownloadDialog(context);
            dialog.setState(state);
            dialog.setApplyFrom(applyFrom);
            dialog.setListener(listener);
            dialog.setImageUrl(imageUrl);
            dialog.setBtnApplyText(btnApplyText);
            dialog.setTips(tipsText);
            dialog.setTipsResId(tipsResId);
            dialog.setTipsSpannable(tipsSpannable);
            dialog.setWaitingReward(waitingReward);
            dialog.setResInfo(resType, resKey, resId, resPosition);
            dialog.setPageName(pageName);
            return dialog;
        }

        /**
         * resId is matched against reward callbacks and sent with events. All four values go to
         * downloadButton.bindRes.
         */
        public Builder setResInfo(LocalResManager.ResType resType, String resKey, String resId, int resPosition) {
            this.resType = resType;
            this.resKey = resKey;
            this.resId = resId;
            this.resPosition = resPosition;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /**
         * With a state other than 1 or 2, passing true makes the dialog open on the unlock button
         * and start an ad at once.
         */
        public Builder setWaitingReward(boolean waitingReward) {
            this.waitingReward = waitingReward;
            return this;
        }

        public Builder setBtnApplyText(String btnApplyText) {
            this.btnApplyText = btnApplyText;
            return this;
        }

        public Builder setPageName(String pageName) {
            this.pageName = pageName;
            return this;
        }
    }
}

/*
 * Decides whether to show a star-rating dialog and shows it. show checks the remote config and the
 * stored RateStore state, then posts showDialog on the main looper after the delay. A cancel or
 * the later button records a refusal. Picking a star dismisses the dialog, reports the choice, and
 * then either marks the review done and opens the store listing, or opens a support mail. Refusals
 * and high ratings are written to RateStore, which the next call to show reads; a low rating
 * writes nothing there.
 */
package com.almevio.module.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.almevio.camera.R;
import com.ully.android.IntentUtils;

import java.util.concurrent.TimeUnit;

import unnamed.EmailUtils;
import unnamed.ReportManager;

/**
 * The five-star rating prompt, driven by remote config 1093. A rating in the top fun_ratetop
 * stars opens the store page, a lower one the contact mail; closing it counts as a refusal.
 */
public class RateHelper {

    private static final int CONFIG_ID = 1093;

    /**
     * Shows the prompt after delayMs unless the user has reviewed, has refused fun_ratetimes
     * times, or refused less than fun_rateagain days ago; force (the settings entry) skips these
     * limits. Without the config nothing is shown.
     */
    public static void show(final Activity activity, final String from, long delayMs, boolean force) {
        final RateConfig config = ReportManager.getInstance().getConfig(CONFIG_ID, RateConfig.class);
        if (config == null) {
            return;
        }
        RateStore store = RateStore.getInstance();
        // Example: with fun_rateagain at 3, a refusal two days ago leaves sinceRefused below three
        // days in milliseconds, so the prompt is skipped unless force is set.
        long sinceRefused = System.currentTimeMillis() - store.getLastRefusedTime();
        if (!force && (store.isReviewSuccess() || store.getRefusedTimes() >= config.getRateTimes()
                || sinceRefused < TimeUnit.DAYS.toMillis(config.getRateAgain()))) {
            return;
        }
        // Posting to the main looper runs the dialog on the UI thread after delayMs. The activity
        // may be finishing by then, so that is checked again before building the dialog.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    showDialog(activity, from, config);
                }
            }
        }, delayMs);
    }

    private static void showDialog(final Activity activity, String from, final RateConfig config) {
        final RatingBar stars = new RatingBar(activity);
        stars.setNumStars(5);
        // A step of 1 keeps ratings to whole stars, so the int cast below loses nothing.
        stars.setStepSize(1);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(stars, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_dialog_title)
                .setView(frame)
                .create();
        // Cancelling the dialog, for example with back, counts as a refusal, the same as the later
        // button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                RateStore.getInstance().recordRefused();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getText(R.string.rate_dialog_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                RateStore.getInstance().recordRefused();
            }
        });
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                int star = (int) rating;
                RateAnalytics.reportStar(star).send();
                // dismiss does not fire the cancel listener, so choosing a star is never counted
                // as a refusal.
                dialog.dismiss();
                // Example: with fun_ratetop 2, 5 - 2 = 3, so 4 or 5 stars go to the store page and
                // 1 to 3 stars go to mail.
                if (star > 5 - config.getRateTop()) {
                    RateAnalytics.reportGp();
                    RateStore.getInstance().markReviewSuccess();
                    IntentUtils.openUri(activity, "market://details?id=" + activity.getPackageName(), false);
                } else {
                    RateAnalytics.reportContact();
                    EmailUtils.sendEmail(activity, "contact@support.example");
                }
            }
        });
        dialog.show();
        // The show event is reported only once the dialog is actually up.
        RateAnalytics.reportShow(from);
    }
}

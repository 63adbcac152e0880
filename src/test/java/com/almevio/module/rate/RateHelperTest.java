/*
 * Robolectric tests of the rate prompt: when RateHelper shows it, how refusals and the remote
 * config hold it back, where the star count sends the user, and that the share page and the
 * settings' support row open it. A shadow of ReportManager serves config 1093 from a static JSON
 * object that the @Before method fills. That method also resets the RateStore singleton, so each
 * test starts with no review and no refusals.
 */
package com.almevio.module.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.almevio.camera.R;
import com.almevio.module.setting.AppSettingActivity;
import com.almevio.module.share.controller.IntentFrom;
import com.almevio.module.share.controller.PhotoShareActivity;
import com.almevio.module.share.controller.PhotoShareActivityTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import unnamed.JsonModel;
import unnamed.ReportManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ReportManager and Rate are listed for instrumentation so that the ConfigServer shadow takes
 * effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RateHelperTest.ConfigServer.class,
        instrumentedPackages = {"unnamed.ReportManager", "com.almevio.module.rate.Rate"})
public class RateHelperTest {

    /** Stands in for the remote config server: holds config 1093 as the test sets it. */
    @Implements(ReportManager.class)
    public static class ConfigServer {
        /**
         * Filled by the setup before each test and read on every getConfig call; null makes each
         * lookup return null.
         */
        static JSONObject config;

        @Implementation
        public <T extends JsonModel> T getConfig(int configId, Class<T> type) throws Exception {
            // Any other config id, or no config set, yields null, so only 1093 is ever served.
            if (config == null || configId != 1093) {
                return null;
            }
            T model = type.newInstance();
            model.parseJSON(config);
            return model;
        }
    }

    /** Each test starts as a fresh install (no review, no refusal) on a clock that reads today. */
    @Before
    public void freshInstall() throws Exception {
        // Aligns Robolectric's clock with the wall clock so the day-based refusal checks start
        // from the current date; later idleFor calls move it forward.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // fun_ratetimes 2 and fun_rateagain 1 are the numbers the timing test traces: two
        // refusals, one day apart.
        ConfigServer.config = new JSONObject().put("ad_switch", 1).put("fun_ratetimes", 2).put("fun_rateagain", 1);
        RateStore store = RateStore.getInstance();
        // The persisted fields are reset by reflection on the singleton so that no review or
        // refusal from another test can hold the prompt back.
        for (String name : new String[]{"reviewsSuccess", "refusedTimes", "lastRefusedTime"}) {
            Field field = RateStore.class.getDeclaredField(name);
            field.setAccessible(true);
            // The value is boxed to match the field: false for the boolean, 0 for the int, 0L for
            // the long time.
            field.set(store, field.getType() == boolean.class ? (Object) false : field.getType() == int.class ? (Object) 0 : (Object) 0L);
        }
    }

    // Idles exactly the delay and returns the newest dialog only if it is new and showing; null
    // therefore means no prompt appeared, even when an older dialog is still the latest.
    private static Dialog showAfter(Activity activity, long delayMs, boolean force) {
        Dialog before = ShadowDialog.getLatestDialog();
        RateHelper.show(activity, "photo", delayMs, force);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delayMs));
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != before && latest != null && latest.isShowing() ? latest : null;
    }

    private static RatingBar stars(Dialog dialog) {
        // The prompt's custom view must be a ViewGroup whose first child is the star bar, or this
        // cast fails.
        View custom = shadowOf((AlertDialog) dialog).getView();
        return (RatingBar) ((ViewGroup) custom).getChildAt(0);
    }

    /**
     * Shown after the delay; a refusal holds it back for fun_rateagain days, fun_ratetimes
     * refusals end it; the settings entry (force) still shows it.
     */
    @Test
    public void promptTimingFollowsRefusalsAndTheConfig() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // With a 500 ms delay, no prompt is showing at 400 ms, and at 500 ms it is.
        RateHelper.show(activity, "photo", 500L, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Cancelling counts as the first refusal; one more refusal below brings the count to 2.
        first.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // Still the same day as the refusal, so fun_rateagain 1 keeps it hidden; after one idled
        // day it shows again.
        assertEquals(null, showAfter(activity, 500L, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        Dialog second = showAfter(activity, 500L, false);
        ((AlertDialog) second).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, RateStore.getInstance().getRefusedTimes());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(2));
        // Two days later the non-forced prompt stays hidden because the limit is reached, while
        // force still shows it after 100 ms.
        assertEquals(null, showAfter(activity, 500L, false));
        assertTrue(showAfter(activity, 100L, true) != null);
    }

    /** With the default fun_ratetop (2), four or five stars open the store page, fewer the contact mail. */
    @Test
    public void starsOpenTheStorePageOrTheContactMail() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Three stars lead to a mail to the contact address, not to the store.
        stars(showAfter(activity, 500L, false)).setRating(3);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contact@support.example", mail.getData().getSchemeSpecificPart());

        // Four stars on a forced prompt open this package's store page and record a review; after
        // that a non-forced prompt no longer appears.
        stars(showAfter(activity, 100L, true)).setRating(4);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(RateStore.getInstance().isReviewSuccess());
        assertEquals(null, showAfter(activity, 500L, false));
    }

    /** The share page asks for the prompt from the camera, not from an editor. */
    @Test
    public void sharePageShowsThePromptFromTheCameraOnly() {
        PhotoShareActivityTest.sendTargets("com.example.a");
        Dialog before = ShadowDialog.getLatestDialog();
        // Entrance flag 1 with IntentFrom.NORMAL, the editor path, must bring no new dialog within
        // a second.
        PhotoShareActivityTest.launch(
                Robolectric.setupActivity(Activity.class),
                PhotoShareActivityTest.bean(), 1, IntentFrom.NORMAL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(before, ShadowDialog.getLatestDialog());

        // Entrance flag 0 with no source, the camera path, shows the prompt over the page, which
        // stays open.
        PhotoShareActivity page = PhotoShareActivityTest.launch(
                Robolectric.setupActivity(Activity.class),
                PhotoShareActivityTest.bean(), 0, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(page.isFinishing());
    }

    /** With config 1093 (ad_switch 1) the settings show "support us", which opens the prompt. */
    @Test
    public void supportUsOpensThePrompt() {
        AppSettingActivity activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        View supportUs = activity.findViewById(R.id.support_us);
        assertEquals(View.VISIBLE, supportUs.getVisibility());
        // A recorded review stops a non-forced prompt, so seeing the prompt after this click shows
        // the row goes past that check.
        RateStore.getInstance().markReviewSuccess();

        supportUs.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

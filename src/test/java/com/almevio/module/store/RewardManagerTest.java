/*
 * Checks that only a watched rewarded ad unlocks a pack, both in RewardManager and in
 * StoreDownloadDialog. Asking for an ad in this test reports false to listeners and leaves the
 * pack locked; a later onStateChanged(true) marks it rewarded. The dialog helper opens a dialog,
 * taps unlock and idles the looper before the tests check which views are visible.
 */
package com.almevio.module.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.almevio.camera.R;
import com.almevio.module.store.activity.ResLocalManageActivity;
import com.almevio.module.store.view.StoreDownloadDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardManagerTest {

    @Test
    public void onlyAWatchedAdUnlocksThePack() {
        RewardManager manager = RewardManager.getInstance();
        List<String> told = new ArrayList<>();
        // Records each callback as "pkg result", for example "editor.pack.a false", so a single
        // string comparison checks both values.
        RewardManager.RewardListener listener = (pkgName, result) -> told.add(pkgName + " " + result);
        manager.addListener(listener);
        try {
            manager.showRewardedAdFor(Robolectric.buildActivity(Activity.class).get(), "editor.pack.a");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("editor.pack.a false", told.get(0));
            assertFalse(manager.isRewarded("editor.pack.a"));

            // Reports the ad as watched; the pack that was waiting on it becomes rewarded.
            manager.onStateChanged(true);
            assertTrue(manager.isRewarded("editor.pack.a"));
        } finally {
            // Removed in finally because the manager is a singleton; a leftover listener would
            // keep adding to this list in later tests.
            manager.removeListener(listener);
        }
    }

    /**
     * Passes state and waitingReward straight to the builder, and always taps unlock and idles
     * before the caller inspects the dialog.
     */
    private static StoreDownloadDialog dialog(String resId, int state, boolean waitingReward) {
        Activity activity = Robolectric.setupActivity(ResLocalManageActivity.class);
        StoreDownloadDialog dialog = new StoreDownloadDialog.Builder()
                .setResInfo(LocalResManager.ResType.STICKER, "http://127.0.0.1:9/" + resId, resId, 1)
                .setWaitingReward(waitingReward).build(activity, state, 0);
        dialog.show();
        dialog.findViewById(R.id.unlock_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The dialog waiting for a reward keeps its unlock button when the ad was skipped. */
    @Test
    public void aSkippedAdLeavesTheDialogLocked() {
        StoreDownloadDialog dialog = dialog("dialog.pack.skipped", 3, true);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.unlock_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.download_layout).getVisibility());
        dialog.dismiss();
    }

    /** A dialog built in the to-reward state shows the download button once the ad was watched. */
    @Test
    public void aWatchedAdShowsTheDownloadInTheToRewardDialog() {
        StoreDownloadDialog dialog = dialog("dialog.pack.watched", 2, false);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.unlock_btn).getVisibility());
        // The open dialog follows the manager: after the reward it hides unlock and shows the
        // download layout without another tap.
        RewardManager.getInstance().onStateChanged(true);
        assertEquals(View.GONE, dialog.findViewById(R.id.unlock_btn).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.download_layout).getVisibility());
        dialog.dismiss();
    }
}

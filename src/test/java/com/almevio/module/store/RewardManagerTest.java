package com.almevio.module.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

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
        RewardManager.RewardListener listener = (pkgName, result) -> told.add(pkgName + " " + result);
        manager.addListener(listener);
        try {
            manager.showRewardedAdFor(Robolectric.buildActivity(Activity.class).get(), "editor.pack.a");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("editor.pack.a false", told.get(0));
            assertFalse(manager.isRewarded("editor.pack.a"));

            manager.onStateChanged(true);
            assertTrue(manager.isRewarded("editor.pack.a"));
        } finally {
            manager.removeListener(listener);
        }
    }
}

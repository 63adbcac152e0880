/*
 * Robolectric checks on the home screen: it forwards straight to the camera screen and closes
 * itself. Its store-list row takes null data, and the main looper then delivers a null
 * "event_main_ad" event.
 */
package com.almevio.module.main.controller;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;

import com.almevio.camera.R;
import com.almevio.module.main.view.MainStoreLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;

import com.almevio.module.camera.controller.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void opensTheCameraAndFinishes() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The next started intent is the one the activity fired during setup; its component must
        // name the camera screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The home store list takes no data and the ad event before its first data without failing. */
    @Test
    public void storeListBeforeItsDataTakesNullAndTheAdEvent() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The row is inflated with no parent from the activity's inflater, so only its own setter
        // is exercised.
        MainStoreLayout store = (MainStoreLayout) LayoutInflater.from(activity).inflate(R.layout.item_home_store, null);
        store.setStoreData(null);
        LiveEventBus.get().with("event_main_ad").postValue(null);
        // Draining the main looper delivers the posted event; the test passes as long as nothing
        // throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

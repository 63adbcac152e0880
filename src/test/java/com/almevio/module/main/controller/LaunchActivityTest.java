/*
 * Robolectric checks on the splash screen: the video view is visible at start, and the home screen
 * opens only after three seconds. Once the video surface exists and the player cannot play, the
 * video view is hidden and the logo and its title are shown.
 */
package com.almevio.module.main.controller;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.almevio.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * The splash waits 3 s, then (no splash ad) opens home and finishes.
     */
    @Test
    public void opensHomeAfterThreeSeconds() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view).getVisibility());

        // At 2900 ms, just short of the delay, nothing may have started yet; the next 200 ms take
        // the clock to 3100 ms, past the three-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Once the video surface is there, a video the player cannot play swaps in the logo.
     */
    @Test
    public void showsLogoWhenVideoCannotPlay() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TextureView video = (TextureView) activity.findViewById(R.id.video_view);
        // The test calls the surface listener itself, with a 360 by 640 size, to play the moment
        // the surface becomes available; the player then fails and the activity falls back to the
        // logo.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 640);

        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo_title).getVisibility());
    }
}

package com.almevio.module.store.activity;

import android.os.Looper;
import android.view.View;

import com.almevio.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShangDianActivityTest {

    /**
     * No server is set, so the catalogue request ends in its error path: the store shows its
     * empty state with "try again" instead of loading forever.
     */
    @Test
    public void withoutServerShowsEmptyStateWithTryAgain() throws Exception {
        ShangDianActivity activity = Robolectric.buildActivity(ShangDianActivity.class).setup().get();
        View tips = activity.findViewById(R.id.empty_tips_view);
        for (int i = 0; i < 100 && tips.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_content_view).getVisibility());
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.try_again_view).getVisibility());
    }
}

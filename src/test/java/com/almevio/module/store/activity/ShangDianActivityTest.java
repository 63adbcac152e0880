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

    private static void waitVisible(View view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * No server is set, so the catalogue request ends in its error path: the store shows its
     * empty state, and "try again" requests the data again, loading until that fails too.
     */
    @Test
    public void withoutServerShowsEmptyStateAndTryAgainRequestsAgain() throws Exception {
        ShangDianActivity activity = Robolectric.buildActivity(ShangDianActivity.class).setup().get();
        View tips = activity.findViewById(R.id.empty_tips_view);
        waitVisible(tips);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_content_view).getVisibility());
        assertEquals(View.VISIBLE, tips.getVisibility());

        activity.findViewById(R.id.try_again_view).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_view).getVisibility());
        assertEquals(View.INVISIBLE, tips.getVisibility());

        waitVisible(tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading_view).getVisibility());
    }
}

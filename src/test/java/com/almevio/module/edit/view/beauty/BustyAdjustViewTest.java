/*
 * Checks the adjust view's undo history. Seek-bar slides made without moving a circle amend a
 * single history step. Once a circle has been moved, the next slide starts a new step. Undo and
 * redo move the showing index between -1, the untouched picture, and the last step.
 */
package com.almevio.module.edit.view.beauty;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BustyAdjustViewTest {

    /**
     * Calls the view's seek-bar callbacks in the order a real drag fires them, since the view
     * itself takes the bar's callbacks.
     */
    private static void drag(AdjustView view, SeekBar seekBar, int progress) {
        view.onStartTrackingTouch(seekBar);
        view.onProgressChanged(seekBar, progress, true);
        view.onStopTrackingTouch(seekBar);
    }

    @Test
    public void slidesKeepReshapingOneStepUntilACircleMovesAndUndoWalksBack() {
        BustyAdjustView view = new BustyAdjustView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 200);
        view.setImage(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        SeekBar seekBar = new SeekBar(RuntimeEnvironment.getApplication());
        assertEquals(-1, view.getShowingHistoryIndex());

        // Two slides in a row, with no circle moved in between, give one step, not two.
        drag(view, seekBar, 40);
        drag(view, seekBar, 60);
        assertEquals(1, view.getHistoryCount());

        // Drag the left circle (centre 38%, 40% of the picture) a little.
        long t = SystemClock.uptimeMillis();
        // With a 200x200 view and picture, 38% and 40% land at 76 and 80.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 76, 80, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 70, 90, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 70, 90, 0));
        drag(view, seekBar, 30);
        assertEquals(2, view.getHistoryCount());
        assertEquals(1, view.getShowingHistoryIndex());

        // Two undos from index 1 reach -1, and one redo goes back to step 0.
        view.undo();
        view.undo();
        assertEquals(-1, view.getShowingHistoryIndex());
        view.redo();
        assertEquals(0, view.getShowingHistoryIndex());
        // The result keeps the picture's 200-pixel width.
        assertEquals(200, view.getResultBitmap().getWidth());
    }
}

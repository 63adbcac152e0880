/*
 * Checks the mosaic brush view's stroke history and how the mosaic bar sets its brush. Each stroke
 * is one down, move and up at y 50, sent straight to onTouchEvent. After each undo or redo the
 * tests read hasChanges, canUndo and canRedo. A further test inflates the bar layout in collage
 * mode and reads the view's private brush field by reflection to see which brush a selection
 * leaves.
 */
package com.almevio.module.edit.view.mosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.almevio.camera.R;
import com.almevio.module.edit.view.MosaicBarView;
import com.almevio.module.edit.view.base.BaseBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MosaicViewTest {

    /**
     * One horizontal stroke from x0 to x1; the three events share a down time, so they form one
     * gesture.
     */
    private static void stroke(MosaicView view, float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, 50, 0));
    }

    @Test
    public void eachStrokeIsOneUndoStepAndANewStrokeDropsTheUndoneOnes() {
        MosaicView view = new MosaicView(RuntimeEnvironment.getApplication());
        view.measure(200, 100);
        view.layout(0, 0, 200, 100);
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // A fresh source picture starts with no changes.
        view.setSrcBitmap(picture);
        assertFalse(view.hasChanges());

        stroke(view, 10, 60);
        stroke(view, 70, 120);
        assertTrue(view.hasChanges());
        // After undoing the second stroke it can be redone, and undoing the first as well brings
        // back the untouched picture.
        view.undo();
        assertTrue(view.canRedo());
        view.undo();
        assertFalse(view.hasChanges());

        // A new stroke after both undos clears the redo list, leaving only this stroke: one undo
        // empties the history and one redo brings it back.
        stroke(view, 10, 60);
        assertFalse("the undone stroke is gone", view.canRedo());
        view.undo();
        assertFalse(view.canUndo());
        view.redo();
        assertTrue(view.hasChanges());
        // The effect bitmap keeps the source width of 200.
        assertEquals(200, view.getMosaicEffectBitmap().getWidth());
    }

    @Test
    public void aDisabledViewTakesNoStrokes() {
        MosaicView view = new MosaicView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 100);
        view.setSrcBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // A disabled view must ignore touches, so the stroke leaves no change.
        view.setEnabled(false);

        stroke(view, 10, 60);

        assertFalse(view.hasChanges());
    }

    @Test
    public void inTheCollageTheBrushAfterTheEraserIsTheFirstPatternNotPixelate() {
        MosaicBarView bar = (MosaicBarView) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.bar_mosaic, null);
        MosaicView view = new MosaicView(RuntimeEnvironment.getApplication());
        bar.setBarType(BaseBarView.BarType.COLLAGE);
        bar.setMosaicView(view);
        // After a reset, items 1 and 2 are selected in turn, and the brush left on the view must
        // be the bitmap pattern brush.
        bar.onReset();
        bar.onSelected(1);
        bar.onSelected(2);
        assertEquals(MosaicView.BrushType.BITMAP_MOSAIC, ((MosaicView.MosaicBrush) ReflectionHelpers.getField(view, "brush")).type);
    }
}

/*
 * Tests PhotoView's pinch zoom on a 400 by 400 view showing a 400 by 200 bitmap. The scale is read
 * from the image matrix, and pinch sends a full two-finger gesture that widens the finger span
 * fivefold. Zoom stops at three times the fitted scale; with zoom turned off the scale stays and
 * the attacher leaves touches to the view.
 */
package com.quaberio.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    /**
     * The X scale of the image matrix stands for the zoom level.
     */
    private static float scaleOf(PhotoView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers from 100 px apart to 500 px apart around (200, 200). */
    private static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // The first finger lands at (150, 200), where step 0 puts pointer 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
        for (int step = 0; step <= 10; step++) {
            // half grows 50, 70 and so on up to 250 over steps 0 to 10, so the span goes from 100
            // to 500 px.
            float half = 50 + step * 20;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = i == 0 ? 200 - half : 200 + half;
                coords[i].y = 200;
            }
            // Step 0 puts down the pointer at index 1, with ACTION_POINTER_DOWN carrying that
            // index; later steps move both.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // Two pointers, meta and button state 0, precision 1 on each axis, and no device, edge
            // flags, source or flags.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, action, 2, props, coords,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    private static PhotoView laidOutView() {
        PhotoView view = new PhotoView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        return view;
    }

    @Test
    public void pinchZoomsInUpToThreeTimes() {
        PhotoView view = laidOutView();
        final float fitScale = scaleOf(view);
        pinch(view);
        // Five times the span would ask for 5x, but the scale ends at three times the fitted one.
        assertEquals(3 * fitScale, scaleOf(view), 0.01f);
    }

    @Test
    public void notZoomableLeavesTheScaleAndTheTouchToTheView() {
        PhotoView view = laidOutView();
        final float fitScale = scaleOf(view);
        final float[] seen = new float[1];
        view.setOnMatrixChangeListener(rect -> seen[0] = rect.width());
        view.setZoomable(false);
        // Turning zoom off reports the displayed rect, 400 wide because the bitmap fills the
        // view's width.
        assertEquals(400, seen[0], 0.01f);
        long t = SystemClock.uptimeMillis();
        // false from onTouch leaves the event to the view.
        assertTrue(!view.getAttacher().onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        pinch(view);
        assertEquals(fitScale, scaleOf(view), 0.0001f);
    }
}

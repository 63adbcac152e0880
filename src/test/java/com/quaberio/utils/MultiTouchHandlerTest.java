/*
 * Feeds hand-built MotionEvents into MultiTouchHandler.handleTouch under Robolectric and checks,
 * through the Recorder listener, which callbacks arrive and what scale and rotation they add up
 * to. The single-finger test holds the finger past the long-press delay by advancing the main
 * looper's fake clock, then drags and expects a scroll after the long press. The pinch test uses
 * twoFingers to move two pointers apart and around a fixed centre, then checks the summed
 * transform and that only the down and up reach the call list. Each test builds its own handler
 * and recorder, so no state carries over.
 */
package com.quaberio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quaberio.muiltitouch.RotateGestureDetector;
import com.quaberio.muiltitouch.ScaleGestureDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiTouchHandlerTest {

    /** Records the calls; scale factors and rotation deltas are summed up. */
    private static class Recorder implements MultiTouchHandler.TransformListener {
        final List<String> calls = new ArrayList<>();
        /**
         * Starts at 1 because each factor is multiplied in: factors of 1.2 then 1.25 leave 1.5.
         */
        float scale = 1f;
        float rotation;

        @Override public void onTouchDown(MotionEvent e) { calls.add("down"); }
        @Override public void onTouchUp(MotionEvent e) { calls.add("up"); }
        @Override public void onRotateEnd(RotateGestureDetector d) { }
        @Override public boolean onRotate(RotateGestureDetector d) { rotation += d.getRotationDegreesDelta(); return true; }
        @Override public boolean onRotateBegin(RotateGestureDetector d) { return true; }
        @Override public boolean onScale(ScaleGestureDetector d) { scale *= d.getScaleFactor(); return true; }
        @Override public boolean onScaleBegin(ScaleGestureDetector d) { return true; }
        @Override public void onScaleEnd(ScaleGestureDetector d) { }
        @Override public boolean onSingleTapUp(MotionEvent e) { calls.add("tap"); return true; }
        @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            // Every move past the first would add another entry; logging scroll once keeps the
            // list the same however many moves are sent.
            if (!calls.contains("scroll")) calls.add("scroll");
            return true;
        }
        @Override public void onLongPress(MotionEvent e) { calls.add("longPress"); }
        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) { return true; }
    }

    private static MotionEvent twoFingers(long down, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids equal indexes, so the pointer index 1 packed into POINTER_DOWN and POINTER_UP
            // names id 1.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
        }
        // The trailing arguments are meta state, button state, x and y precision of 1, device id,
        // edge flags, source and flags.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void longPressThenDragStillScrolls() {
        Recorder recorder = new Recorder();
        MultiTouchHandler handler = new MultiTouchHandler(RuntimeEnvironment.getApplication(), recorder);
        long t = SystemClock.uptimeMillis();
        handler.handleTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Advances the fake clock a second and runs every main-looper message due by then, so a
        // delayed long-press message fires before the move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // uptimeMillis follows the advanced clock, so this 100 px drag comes a second after the
        // down.
        handler.handleTouch(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, 200, 0));
        handler.handleTouch(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals("[down, longPress, scroll, up]", recorder.calls.toString());
    }

    @Test
    public void twoFingersScaleAndRotate() {
        Recorder recorder = new Recorder();
        MultiTouchHandler handler = new MultiTouchHandler(RuntimeEnvironment.getApplication(), recorder);
        long t = SystemClock.uptimeMillis();
        handler.handleTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        handler.handleTouch(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 200, 300, 200));
        // The fingers spread from 200 to 400 px apart and turn a quarter clockwise (on screen).
        for (int step = 1; step <= 10; step++) {
            // At step k each finger sits 100 + 10k px from (200, 200) at 9k degrees: step 1
            // offsets it by about (108.6, 17.2), and step 10 puts the fingers at (200, 0) and
            // (200, 400).
            double angle = Math.toRadians(9 * step);
            float half = 100 + 10 * step;
            float dx = (float) (half * Math.cos(angle));
            float dy = (float) (half * Math.sin(angle));
            handler.handleTouch(twoFingers(t, MotionEvent.ACTION_MOVE, 200 - dx, 200 - dy, 200 + dx, 200 + dy));
        }
        handler.handleTouch(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                200, 0, 200, 400));
        handler.handleTouch(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200, 0, 0));

        // From the start of the pinch (after the touch slop) to 400 px: more than 1.5 times.
        assertTrue(recorder.scale > 1.5f && recorder.scale < 2f);
        // Half a degree of tolerance; the clockwise quarter turn is expected as negative degrees.
        assertEquals(-90, recorder.rotation, 0.5f);
        // The pinch must report no tap, scroll or long press.
        assertEquals("[down, up]", recorder.calls.toString());
    }
}

/*
 * Splits one stream of touch events among three detectors and turns their callbacks into calls on
 * a single TransformListener. handleTouch is the only entry point: it feeds every event to the
 * gesture detector, sends two-pointer events to the scale and rotate detectors, and uses
 * single-pointer events to report touch down and touch up. The touchActive flag is the state kept
 * across calls, so a repeated down is not reported again until an up or cancel clears it. All
 * detector callbacks except onDown and onShowPress are passed to the listener with its return
 * value.
 */
package com.quaberio.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;

import com.quaberio.muiltitouch.GestureDetector;
import com.quaberio.muiltitouch.RotateGestureDetector;
import com.quaberio.muiltitouch.ScaleGestureDetector;

/**
 * Routes touch events to a gesture detector, a scale detector and a rotate detector. Their
 * callbacks are relayed to the TransformListener.
 */
public class MultiTouchHandler implements GestureDetector.OnGestureListener, RotateGestureDetector.OnRotateGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    private TransformListener listener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private RotateGestureDetector rotateDetector;
    /**
     * True between a reported down and the next reported up; only handleTouch sets and clears it.
     */
    private boolean touchActive;

    /**
     * Receives touch down and up from handleTouch plus the gesture, scale and rotate callbacks,
     * whose boolean results are returned to the detectors.
     */
    public interface TransformListener {

        void onTouchDown(MotionEvent e);

        void onTouchUp(MotionEvent e);

        void onRotateEnd(RotateGestureDetector detector);

        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);

        boolean onSingleTapUp(MotionEvent e);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onLongPress(MotionEvent e);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    }

    public MultiTouchHandler (Context context, @NonNull TransformListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, this, null, true);
        scaleDetector = new ScaleGestureDetector(context, this);
        rotateDetector = new RotateGestureDetector(context, this);
    }

    public void handleTouch(MotionEvent event) {
        Log.d("Test", "do scale rotation");

        int pointerCount = event.getPointerCount();
        // Runs ahead of the branching so taps, scrolls, flings and long presses are detected from
        // every event, whatever the pointer count.
        gestureDetector.onTouchEvent(event);

        // Touch-down and touch-up tracking runs only on single-pointer events, except that a cancel
        // with more pointers also ends the touch (below). Two-pointer events go only to the scale
        // and rotate detectors. Events with three or more pointers reach only the gesture detector.
        if (pointerCount == 1) {
            int action = event.getAction();
            // Masking removes the pointer index bits so the switch compares only the action kind.
            int maskedAction = action & MotionEvent.ACTION_MASK;
            switch (maskedAction) {
                case MotionEvent.ACTION_DOWN:
                    // report only the first down until the touch has ended
                    if(touchActive) {
                        return;
                    }
                    touchActive = true;
                    notifyTouchDown(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_UP:
                    // Up, cancel and pointer-down all clear the flag and report an up, even if no
                    // down was reported before.
                    touchActive = false;
                    notifyTouchUp(event);
                    break;
                default:
                    break;
            }
        } else if ( pointerCount == 2) {
            Log.d("Test", "do scale");

            scaleDetector.onTouchEvent(event);
            Log.d("Test", "do rotation");

            rotateDetector.onTouchEvent(event);
        }
        // A cancel with two or more fingers down ends the tracked touch too.
        if (pointerCount > 1 && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL && touchActive) {
            touchActive = false;
            notifyTouchUp(event);
        }
    }

    /**
     * Public, so code outside the handler can raise touch down or up on the listener directly;
     * this does not change touchActive.
     */
    public void notifyTouchDown(MotionEvent e) {
        this.listener.onTouchDown(e);
    }

    public void notifyTouchUp(MotionEvent e) {
        this.listener.onTouchUp(e);
    }

    /**
     * The gesture detector's down callback is not passed on; touch-down reporting comes from
     * handleTouch instead, and false is returned.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Press feedback is ignored.
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return listener.onSingleTapUp(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return listener.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        listener.onLongPress(e);

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        return listener.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return listener.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return listener.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        listener.onScaleEnd(detector);

    }

    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        return listener.onRotate(detector);
    }

    @Override
    public boolean onRotateBegin(RotateGestureDetector detector) {
        return listener.onRotateBegin(detector);
    }

    @Override
    public void onRotateEnd(RotateGestureDetector detector) {
        listener.onRotateEnd(detector);

    }

}

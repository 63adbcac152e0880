/*
 * Reports pinch scaling to one OnScaleGestureListener. Each event's focus and span are computed
 * from the pointers still down. A down, pointer down, pointer up, up or cancel ends any pinch and
 * resets the baseline span. A pinch begins once a later move drifts the span past spanSlop from
 * that baseline. getScaleFactor then compares the current span with the span of the last event the
 * listener accepted.
 */
package com.quaberio.muiltitouch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pinch detector in the shape of android.view.ScaleGestureDetector. The span is the mean distance
 * of the pointers from their focus, doubled; a pinch begins once it has changed by more than the
 * touch slop. Works on a whole event stream and on a stream of two-pointer events only.
 */
public class ScaleGestureDetector {

    public interface OnScaleGestureListener {

        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    private final OnScaleGestureListener listener;
    private final int spanSlop;
    private float focusX, focusY;
    private float initialSpan, currentSpan, previousSpan;
    private boolean inProgress;

    public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        this.listener = listener;
        // The slop is twice the platform touch slop.
        spanSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final boolean streamEnd = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        final boolean configChanged = action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_DOWN || pointerUp || streamEnd;

        // A pointer that is lifting is left out of both the focus and the span.
        final int skipIndex = pointerUp ? event.getActionIndex() : -1;
        int count = 0;
        float sumX = 0, sumY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        // An event with no pointer left to count is refused and leaves the stored focus and spans
        // unchanged.
        if (count == 0) {
            return false;
        }
        focusX = sumX / count;
        focusY = sumY / count;
        float devSumX = 0, devSumY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                devSumX += Math.abs(event.getX(i) - focusX);
                devSumY += Math.abs(event.getY(i) - focusY);
            }
        }
        // For two pointers at (0,0) and (300,400), the focus is (150,200) and the mean deviations
        // are 150 and 200. Doubled these give 300 and 400, and the span is 500, the pointers'
        // distance.
        final float span = (float) Math.hypot(devSumX / count * 2, devSumY / count * 2);

        if (configChanged) {
            if (inProgress) {
                listener.onScaleEnd(this);
                inProgress = false;
            }
            // Each change of fingers measures the pinch afresh from the new set of pointers.
            initialSpan = previousSpan = currentSpan = span;
            return true;
        }
        // A one-pointer move keeps the focus up to date but never scales.
        if (count < 2) {
            return true;
        }
        if (!inProgress) {
            // With a spanSlop of 16, a span that goes from 500 to 517 begins the pinch, while 510
            // does not.
            if (Math.abs(span - initialSpan) > spanSlop) {
                previousSpan = currentSpan = span;
                // Setting previous equal to current makes the first factor the listener can read
                // 1.
                inProgress = listener.onScaleBegin(this);
            }
            return true;
        }
        currentSpan = span;
        // The previous span advances only on accepted events, so refused changes build up into the
        // next factor.
        if (listener.onScale(this)) {
            previousSpan = currentSpan;
        }
        return true;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * The span now over the span of the last event the listener took.
     */
    public float getScaleFactor() {
        // A zero previous span, as with a single pointer, gives a factor of 1 rather than a
        // division by zero.
        return previousSpan > 0 ? currentSpan / previousSpan : 1f;
    }
}

/*
 * Reports two-finger rotation to one OnRotateGestureListener. onTouchEvent ends any rotation in
 * progress whenever a pointer is added or lifted, and begins a new one from the next event that
 * carries two or more pointers. While a rotation runs, the listener reads getRotationDegreesDelta,
 * which is measured from the angle of the last event it accepted.
 */
package com.quaberio.muiltitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger rotation detector. The angle is that of the line from the first pointer to the
 * second; the delta is the previous angle minus the current one, in degrees.
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {

        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    private final OnRotateGestureListener listener;
    private float previousAngle, currentAngle;
    private boolean inProgress;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // After ending, an added pointer falls through, so a new rotation can begin on the same
        // event from the new first two pointers.
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_DOWN) {
            if (inProgress) {
                inProgress = false;
                listener.onRotateEnd(this);
            }
            if (action != MotionEvent.ACTION_POINTER_DOWN) {
                return true;
            }
        }
        if (event.getPointerCount() < 2) {
            return true;
        }
        // atan2 of the second pointer minus the first gives degrees in (-180, 180]. Screen y grows
        // downward, so pointer 1 straight below pointer 0 gives 90.
        final float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                event.getX(1) - event.getX(0)));
        if (!inProgress) {
            // Both angles start equal, so the first delta is 0. The rotation runs only if the
            // listener accepts the begin.
            previousAngle = currentAngle = angle;
            inProgress = listener.onRotateBegin(this);
            return true;
        }
        currentAngle = angle;
        // The reference angle advances only when the listener returns true, so turns it refuses
        // keep adding up.
        if (listener.onRotate(this)) {
            previousAngle = currentAngle;
        }
        return true;
    }

    /**
     * Turn since the last event the listener took, in (-180, 180] degrees.
     */
    public float getRotationDegreesDelta() {
        // From 170 to -170 the raw delta is 340, which wraps to -20.
        float delta = previousAngle - currentAngle;
        if (delta > 180) {
            delta -= 360;
        } else if (delta <= -180) {
            delta += 360;
        }
        return delta;
    }
}

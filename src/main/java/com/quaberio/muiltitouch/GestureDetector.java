/*
 * Turns a raw MotionEvent stream into tap, show-press, long-press, scroll and fling callbacks on
 * one OnGestureListener. onTouchEvent feeds every event into a VelocityTracker and works out the
 * focus of the pointers still down. A down event copies the event, arms two timed runnables on the
 * handler and opens a tap region. Movement past the touch slop closes the tap region, cancels the
 * timers and starts the scroll reports. The up event ends the gesture with a single tap or a
 * fling, and state carries across events only through the fields.
 */
package com.quaberio.muiltitouch;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Tap, scroll, fling and long-press detector in the shape of android.view.GestureDetector. Unlike
 * the platform one, it keeps reporting onScroll after onLongPress, so a long press can start a drag.
 * The scroll position is the focus (mean) of the pointers that are down.
 */
public class GestureDetector {

    public interface OnGestureListener {

        boolean onDown(MotionEvent e);

        void onShowPress(MotionEvent e);

        boolean onSingleTapUp(MotionEvent e);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onLongPress(MotionEvent e);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    /**
     * Both timeouts are read once, from the platform defaults, when the class is loaded.
     */
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    private final OnGestureListener listener;
    private final Handler handler;
    /**
     * The slop is kept squared, so the distance test in ACTION_MOVE needs no square root.
     */
    private final int touchSlopSquare;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    /**
     * Holds this detector's own copy of the latest ACTION_DOWN, which is recycled when the next
     * down replaces it. It is passed as e1 to onScroll and onFling and as the event for show press
     * and long press.
     */
    private MotionEvent currentDown;
    private VelocityTracker velocityTracker;
    /**
     * The down focus is the anchor for the slop test. The last focus is the point from which the
     * next scroll distance is measured.
     */
    private float downFocusX, downFocusY, lastFocusX, lastFocusY;
    private boolean inTapRegion;
    private boolean inLongPress;

    /**
     * Fires TAP_TIMEOUT after the down unless a move past the slop, a second finger, an up or a
     * cancel removes it first.
     */
    private final Runnable showPressRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onShowPress(currentDown);
        }
    };

    /**
     * inLongPress is set before the callback runs, so the following up is reported neither as a
     * tap nor as a fling. Scrolls are still reported.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            inLongPress = true;
            listener.onLongPress(currentDown);
        }
    };

    /**
     * The last argument is kept for the callers' signature and has no effect.
     */
    public GestureDetector(Context context, OnGestureListener listener, Handler handler, boolean unused) {
        this.listener = listener;
        // The timers run on the given handler's looper, or on the calling thread's looper when no
        // handler is given. removeCallbacks only reaches runnables posted through this same
        // handler.
        this.handler = handler != null ? new Handler(handler.getLooper()) : new Handler();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        touchSlopSquare = touchSlop * touchSlop;
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        // A tracker is obtained lazily on the first event of a gesture and released in endGesture,
        // so each gesture starts with fresh velocity data.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        // A pointer going up no longer counts for the focus.
        final int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += ev.getX(i);
            sumY += ev.getY(i);
            count++;
        }
        final float focusX = sumX / count;
        final float focusY = sumY / count;

        boolean handled = false;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Resetting both anchors whenever the set of fingers changes keeps the jump in
                // focus from being reported as a scroll.
                lastFocusX = downFocusX = focusX;
                lastFocusY = downFocusY = focusY;
                // A second finger is no tap and no long press.
                cancelTaps();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastFocusX = downFocusX = focusX;
                lastFocusY = downFocusY = focusY;
                break;
            case MotionEvent.ACTION_DOWN:
                lastFocusX = downFocusX = focusX;
                lastFocusY = downFocusY = focusY;
                if (currentDown != null) {
                    currentDown.recycle();
                }
                currentDown = MotionEvent.obtain(ev);
                inTapRegion = true;
                inLongPress = false;
                handler.removeCallbacks(showPressRunnable);
                handler.removeCallbacks(longPressRunnable);
                // postAtTime uses the uptime clock that event times are based on. With a tap
                // timeout of 100 and a long-press timeout of 400, the long press fires 500 ms
                // after the down.
                handler.postAtTime(showPressRunnable, ev.getDownTime() + TAP_TIMEOUT);
                handler.postAtTime(longPressRunnable, ev.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
                handled = listener.onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                // The distance is the previous focus minus the current one, so a finger moving 10
                // px to the right gives distanceX -10.
                final float scrollX = lastFocusX - focusX;
                final float scrollY = lastFocusY - focusY;
                if (inTapRegion) {
                    final float dx = focusX - downFocusX;
                    final float dy = focusY - downFocusY;
                    // With a touch slop of 8 the threshold is 64. A move of (5,5) gives 50 and
                    // stays a potential tap, while a move of (6,6) gives 72 and starts a scroll.
                    if (dx * dx + dy * dy > touchSlopSquare) {
                        inTapRegion = false;
                        handler.removeCallbacks(showPressRunnable);
                        handler.removeCallbacks(longPressRunnable);
                        // On this first scroll the last focus still equals the down focus, so the
                        // distance reported covers the whole move from the down.
                        handled = listener.onScroll(currentDown, ev, scrollX, scrollY);
                        lastFocusX = focusX;
                        lastFocusY = focusY;
                    }
                } else if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1) {
                    handled = listener.onScroll(currentDown, ev, scrollX, scrollY);
                    lastFocusX = focusX;
                    lastFocusY = focusY;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // A tap needs the finger to have stayed within the slop with no long press.
                // Anything else, unless it was a long press, is checked for a fling.
                if (inTapRegion && !inLongPress) {
                    handled = listener.onSingleTapUp(ev);
                } else if (!inLongPress) {
                    // The velocity is taken for the pointer at index 0 of the up event.
                    final int pointerId = ev.getPointerId(0);
                    // Units of 1000 give pixels per second, with each axis capped at the
                    // platform's maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float velocityX = velocityTracker.getXVelocity(pointerId);
                    final float velocityY = velocityTracker.getYVelocity(pointerId);
                    if (Math.abs(velocityX) > minFlingVelocity || Math.abs(velocityY) > minFlingVelocity) {
                        handled = listener.onFling(currentDown, ev, velocityX, velocityY);
                    }
                }
                // Pending timers and the tracker are dropped here, but currentDown is kept until
                // the next down.
                endGesture();
                break;
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                break;
            default:
                break;
        }
        return handled;
    }

    private void cancelTaps() {
        handler.removeCallbacks(showPressRunnable);
        handler.removeCallbacks(longPressRunnable);
        inTapRegion = false;
    }

    /**
     * Ends a gesture on up or cancel: it clears the timers and the long-press flag and releases
     * the velocity tracker.
     */
    private void endGesture() {
        cancelTaps();
        inLongPress = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}

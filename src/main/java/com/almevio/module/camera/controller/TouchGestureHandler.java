/*
 * Turns single-finger touches on the camera preview into delayed focus requests and horizontal
 * flings into swipe callbacks. Each down event queues a copy of itself on a main-looper Handler
 * for 200 ms; a fling or a second pointer removes that message before it fires, so only plain taps
 * reach the FocusController. The SwipeListener receives the swipes and can also veto a queued
 * focus.
 */
package com.almevio.module.camera.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 触摸手势处理
 */

public class TouchGestureHandler implements Handler.Callback, GestureDetector.OnGestureListener {

    private FocusController focusController;
    private Handler handler;
    private GestureDetector gestureDetector;
    private SwipeListener listener;

    public TouchGestureHandler(Context context, FocusController focusController) {
        this.focusController = focusController;
        gestureDetector = new GestureDetector(context, this);
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public boolean handleTouch(MotionEvent event) {
        Log.d("Test", "do auto-focus");
        if (event.getPointerCount() > 1) {
            // With a second pointer down, all pending focus messages are dropped and false is
            // returned.
            handler.removeCallbacksAndMessages(null);
            return false;//缩放失败，如果返回true，不会回调Scale
        }
        return gestureDetector.onTouchEvent(event);//必须接受Down事件
    }

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.d("Test", "do auto-focus");
        // Message code 0 is the focus request; onFling cancels exactly this code.
        scheduleFocus(0, e, 200);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Returning true marks scrolls as consumed without acting on them.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d("Test", "fling to change style");
        if (e1 == null || e2 == null) return false;
        // Needs more than 50 px of travel: a fling from x 300 to 220 moves 80 px left and counts,
        // while 30 px either way returns false.
        if (e1.getX() - e2.getX() > 50) {//最小的滑动距离
            handler.removeMessages(0);
            if (listener != null) {
                listener.onSwipeLeft();
            }
            return true;
        } else if (e2.getX() - e1.getX() > 50) {
            handler.removeMessages(0);
            if (listener != null) {
                listener.onSwipeRight();
            }
            return true;
        }
        return false;
    }

    private void scheduleFocus(int what, MotionEvent event, long delay) {
        Message message = Message.obtain();
        message.what = what;
        // The detector's event is copied because the queued message is handled after the original
        // dispatch has ended.
        message.obj = MotionEvent.obtain(event);
        handler.sendMessageDelayed(message, delay);
    }

    /* 通过Handler.Callback处理消息*/
    @Override
    public boolean handleMessage(Message msg) {
        MotionEvent event = (MotionEvent) msg.obj;
        if (msg.what == 0) {//自动聚焦
            // The listener can veto the focus at the moment it fires, not only when it was queued.
            if (listener != null && listener.shouldSkipFocus()) {
                return true;
            }
            if (focusController != null) {
                focusController.onTouchEvent(event);
            }
        }
        return false;
    }

    public interface SwipeListener {
        boolean shouldSkipFocus();

        void onSwipeLeft();

        void onSwipeRight();
    }


}

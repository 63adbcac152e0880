/*
 * An image view that turns a press-and-hold into start and end callbacks. ACTION_DOWN logs a
 * compare event under the listener's statistics name and calls onContrastStart, while ACTION_UP or
 * ACTION_CANCEL calls onContrastEnd. With no listener set, all touches get the normal image view
 * handling.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import unnamed.EventTracker;

public class ContrastView extends AppCompatImageView {
    private OnContrastTouchListener listener;

    public ContrastView(Context context) {
        super(context);
    }

    public ContrastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContrastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                if (listener != null) {
                    EventTracker.trackCompareButton(listener.getStatisticsName());
                    Log.d("Test", "Call Interface to do contrast action");
                    listener.onContrastStart();
                }
                // Returning true on ACTION_DOWN is what lets the view receive the later UP or
                // CANCEL, so each start is paired with an end.
                return true;
            } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                if (listener != null) {
                    Log.d("Test", "Call Interface to cancle contrast action");
                    listener.onContrastEnd();
                }
                return true;
            }
        }
        // ACTION_MOVE and other actions fall through to the default handling even when a listener
        // is set.
        return super.onTouchEvent(event);
    }

    public void setOnContrastViewTouchListener(OnContrastTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Implementers supply the name passed to the event tracker and the pair of start and end
     * callbacks.
     */
    public interface OnContrastTouchListener {
        String getStatisticsName();

        void onContrastStart();

        void onContrastEnd();
    }
}

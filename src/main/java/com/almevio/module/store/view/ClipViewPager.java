/*
 * ViewPager that keeps three pages on each side of the current one alive. On its first draw it
 * makes its parent pass the touch events the parent receives into the pager, so touches on the
 * parent can also move the pager.
 */
package com.almevio.module.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ClipViewPager extends ViewPager {
    /**
     * Set after the first draw, so the parent listener is installed at most once per instance.
     */
    private boolean touchHooked;

    public ClipViewPager(Context context) {
        this(context, null);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    private void initPager() {
        setOffscreenPageLimit(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touchHooked) return;

        View parent = (View) getParent();
        if (parent != null) {

            parent.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d("Test", "child handle touch event");
                    // The pager's own dispatch result tells the parent whether the event was
                    // consumed.
                    return dispatchTouchEvent(event);
                }
            });
        }

        // Set even when there was no parent, so later draws never try again.
        touchHooked = true;
    }
}

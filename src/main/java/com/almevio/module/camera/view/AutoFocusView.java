/*
 * Shows a white dot and a pulsing ring at the point being focused, driven by FocusListener
 * callbacks. onFocusStart stores the centre and starts an endless animator that shrinks and
 * regrows the ring. Success or failure stops the animator and resets the centre to -1, which
 * onDraw treats as nothing to draw. Each callback is posted to the view's thread, so the field
 * updates and animator calls stay there whichever thread calls the listener.
 */
package com.almevio.module.camera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ully.android.DisplayUtils;

import unnamed.FocusListener;

public class AutoFocusView extends View implements ValueAnimator.AnimatorUpdateListener, FocusListener {

    public static final int OUTER_RADIUS = DisplayUtils.dpToPx(35f);
    public static final int INNER_RADIUS = DisplayUtils.dpToPx(5f);
    public static final int DEFAULT_STROKE_WIDTH = DisplayUtils.dpToPx(2f);

    private Paint ringPaint;
    private Paint innerPaint;
    private ValueAnimator animator;

    /**
     * -1 in either coordinate means no indicator is drawn.
     */
    private int centerX = -1;
    private int centerY = -1;
    private int ringRadius = OUTER_RADIUS;
    private int dotRadius = INNER_RADIUS;
    private int strokeWidth = DEFAULT_STROKE_WIDTH;

    public AutoFocusView(Context context) {
        this(context, null);
    }

    public AutoFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setColor(Color.WHITE);
        // Runs 1 to 0.8 and back every 800 ms without end; onAnimationUpdate scales the ring by
        // that value, so 35 dp shrinks to 28 dp.
        animator = ValueAnimator.ofFloat(1, 0.8f);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(800);
        animator.addUpdateListener(this);
    }

    /**
     * Removing the update listeners stops ring redraws; startAnimation adds the listener back.
     */
    public void hideFocus() {
        cancelAnimation();
        animator.removeAllUpdateListeners();
    }

    private void startAnimation() {
        cancelAnimation();
        animator.addUpdateListener(this);
        animator.start();
    }

    private void cancelAnimation() {
        animator.cancel();
    }

    @Override
    public void onFocusStart(final int x, final int y) {
        post(new Runnable() {
            @Override
            public void run() {
                centerX = x;
                centerY = y;
                // A negative point, such as the (-1, -1) centre request, shows no indicator and
                // starts no animation.
                if (centerX >= 0 && centerY >= 0) {
                    startAnimation();
                }
            }
        });
    }

    @Override
    public void onFocusFailed() {
        post(new Runnable() {
            @Override
            public void run() {
                // Success and failure clear the indicator the same way; invalidate erases the last
                // frame.
                if (centerX >= 0 && centerY >= 0) {
                    cancelAnimation();
                }
                centerX = -1;
                centerY = -1;
                invalidate();
            }
        });
    }

    @Override
    public void onFocusSuccess() {
        post(new Runnable() {
            @Override
            public void run() {
                if (centerX >= 0 && centerY >= 0) {
                    cancelAnimation();
                }
                centerX = -1;
                centerY = -1;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerX == -1 || centerY == -1) {
            return;
        }
        canvas.drawCircle(centerX, centerY, dotRadius, innerPaint);
        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float value = ((Float)animator.getAnimatedValue()).floatValue();
        // Only the ring follows the animation; the dot keeps INNER_RADIUS.
        ringRadius = (int) (OUTER_RADIUS * value);
        postInvalidate();
    }
}

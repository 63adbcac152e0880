/*
 * Draws a ruler of one tick per degree from -45 to 45, shifted so the current value sits under a
 * fixed centre line, and turns horizontal drags into value changes. Touch moves feed
 * setCurrentValue, which clamps the value, redraws and tells the listener. Calls from code take
 * the same path.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ruler from -45 to 45 degrees, dragged sideways under a fixed centre mark. Every change of the
 * value is reported to the listener.
 */
public class RotateRuleView extends View {

    public interface OnValueChangedListener {
        void onValueChanged(float degrees);
    }

    private static final float MAX_DEGREES = 45f;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per degree, 8 dp: at density 2 the ticks are 16 px apart, so a 32 px drag moves the
     * value by 2 degrees.
     */
    private final float tickSpacing;
    private float value;
    private float lastX;
    private OnValueChangedListener listener;

    public RotateRuleView(Context context) {
        this(context, null);
    }

    public RotateRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickSpacing = 8 * density;
        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(density);
        markPaint.setColor(0xFFFF6671);
        markPaint.setStrokeWidth(2 * density);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public void setCurrentValue(float degrees) {
        // Clamped to plus or minus 45, so 50 becomes 45. The listener hears every call, even one
        // that leaves the value unchanged.
        value = Math.max(-MAX_DEGREES, Math.min(MAX_DEGREES, degrees));
        invalidate();
        if (listener != null) {
            listener.onValueChanged(value);
        }
    }

    public float getCurrentValue() {
        return value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Stops the parent from intercepting the drag, so a scrolling container cannot
                // take the horizontal moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging the ruler to the left brings higher values under the centre mark.
                float degrees = value + (lastX - event.getX()) / tickSpacing;
                lastX = event.getX();
                setCurrentValue(degrees);
                return true;
            // Up and cancel are also consumed; lastX is set afresh on the next down.
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float bottom = getHeight();
        float tickTop = bottom * 0.55f;
        for (int degree = (int) -MAX_DEGREES; degree <= MAX_DEGREES; degree++) {
            // Each tick sits (degree - value) spacings from the centre: with value 0, degree 10
            // and a 16 px spacing it lands at centre + 160 px. Ticks off the view are skipped.
            float x = centerX + (degree - value) * tickSpacing;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            // Every fifth degree gets a longer tick, starting at 40% of the height instead of 55%.
            float top = degree % 5 == 0 ? bottom * 0.4f : tickTop;
            canvas.drawLine(x, top, x, bottom, tickPaint);
        }
        canvas.drawLine(centerX, bottom * 0.3f, centerX, bottom, markPaint);
        // The label rounds the value, so 2.6 shows as 3.
        canvas.drawText(String.valueOf(Math.round(value)) + "\u00b0", centerX, bottom * 0.25f, textPaint);
    }
}

/*
 * A text view that draws only a filled circle in a chosen color, sized from its width, and adds a
 * thin light-gray ring inside the circle when the color is exactly white. setColor updates the
 * fill paint and the ring flag that onDraw reads.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ully.android.DisplayUtils;

public class CircleColorView extends AppCompatTextView {
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int strokeWidth = DisplayUtils.dpToPx(1.0F);
    private int radius;
    private int center;
    private boolean showStroke;

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GRAY);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#d9d9d9"));
        strokePaint.setStrokeWidth(strokeWidth);
        if (isInEditMode()) {
            setColor(Color.RED);
        }
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        // The ring shows only for Color.WHITE; any other color, including near-white, gets the
        // fill alone.
        showStroke = color == Color.WHITE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //keep width==height
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, w=40 with left padding 4 gives center 20 and radius 16; height is unused
        // because onMeasure makes it follow the width spec.
        center = (int) (w / 2);
        radius = center - getPaddingLeft();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // super.onDraw is not called, so any text set on the view is not drawn.
        canvas.drawCircle(center, center, radius, fillPaint);
        if (showStroke) {
            // The ring radius is reduced by strokeWidth so the stroke sits inside the filled
            // circle's edge.
            canvas.drawCircle(center, center, radius - strokeWidth, strokePaint);
        }

    }
}

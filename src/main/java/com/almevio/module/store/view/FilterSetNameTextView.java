/*
 * Text view that paints its own background colour inside a rounded rectangle with 3 dp corners and
 * clips the text to the same shape. onLayout rebuilds the outline for the current size.
 * setBackgroundColor only records the colour and redraws. onDraw fills the clipped area before the
 * text is drawn.
 */
package com.almevio.module.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.app.OneApplication;
import com.quaberio.utils.DensityUtils;

public class FilterSetNameTextView extends AppCompatTextView {
    /**
     * Computed once, when the class loads, from the application context rather than from the
     * view's context.
     */
    private static final int cornerRadius = DensityUtils.dpToPx(OneApplication.getAppContext(), 3f);

    private int backgroundColor;
    private Path clipPath = new Path();
    private RectF clipBounds = new RectF();

    public FilterSetNameTextView(Context context) {
        super(context);
    }

    public FilterSetNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterSetNameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reset first so that each layout replaces the old outline instead of adding a second one.
        clipPath.reset();
        clipBounds.set(0, 0, right - left, bottom - top);
        clipPath.addRoundRect(clipBounds, cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
    }

    @Override
    public void setBackgroundColor(int color) {
        // The superclass is not called, so no background drawable is set; the colour shows only
        // through onDraw.
        backgroundColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore limit the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawColor(backgroundColor);
        super.onDraw(canvas);
        canvas.restore();
    }
}

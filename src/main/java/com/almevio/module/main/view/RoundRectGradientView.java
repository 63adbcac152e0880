/*
 * Draws a tile inset by the shadow size on every side. First it fills a rounded rectangle with a
 * gradient, a single colour or white, and casts a paint shadow; then it draws the image clipped to
 * the same shape. setGradientColor and setImageResource switch between the two kinds of content by
 * clearing the other one's state, and every setter invalidates so that onDraw picks up the new
 * values.
 */
package com.almevio.module.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A home function tile: a rounded rectangle with a soft shadow, filled with a left-to-right
 * gradient or showing an image.
 */
public class RoundRectGradientView extends AppCompatImageView {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private final float radius;
    private final float shadowRadius;
    private int[] gradientColors;
    private int shadowColor;

    public RoundRectGradientView(Context context) {
        this(context, null);
    }

    public RoundRectGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 8 * density;
        shadowRadius = 4 * density;
        // Shadows of a paint are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    /**
     * Fills the tile with these colours from left to right instead of an image.
     */
    public void setGradientColor(int[] colors) {
        gradientColors = colors;
        // Clearing the drawable leaves the gradient fill as the only content.
        setImageDrawable(null);
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        // An image resource turns off the gradient, so the fill behind the image becomes white.
        gradientColors = null;
        super.setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inset keeps the shadow inside the view's bounds. At density 2, shadowRadius is 8 px,
        // so in a 100 px view the tile spans 8 to 92.
        rect.set(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius);
        if (gradientColors != null && gradientColors.length > 1) {
            // The gradient is rebuilt on each draw so it always spans the current tile width; it
            // needs at least two colours, which LinearGradient requires.
            fillPaint.setShader(new LinearGradient(rect.left, 0, rect.right, 0, gradientColors, null, Shader.TileMode.CLAMP));
        } else {
            fillPaint.setShader(null);
            // One colour fills the tile flat; null or an empty array falls back to opaque white.
            fillPaint.setColor(gradientColors != null && gradientColors.length == 1 ? gradientColors[0] : 0xffffffff);
        }
        // shadowColor starts at 0, which is transparent, so no shadow shows until setShadowColor
        // is called. The shadow falls half its blur radius downward.
        fillPaint.setShadowLayer(shadowRadius, 0, shadowRadius / 2, shadowColor);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}

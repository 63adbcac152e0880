/*
 * Draws a collage preview: each template cell is a polygon outline inside a frame with the
 * selected aspect ratio, and the area around the cells is painted in the mask color. On the first
 * changed layout, updateBounds records the view's window rectangle. computeLayout then centres the
 * largest ratio-shaped rectangle in it (contentRect) and insets a copy (shapeBounds). rebuildPath
 * joins one polygon per cell, sized to shapeBounds, into clipPath. Nothing is drawn until laidOut
 * is set. setType, setTemplate and setColor change the stored state at any time, but only
 * recompute once laidOut is true.
 */
package com.almevio.module.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.almevio.module.collage.bean.CollageTemplate;
import com.almevio.module.collage.bean.CollageType;
import com.quaberio.utils.DensityUtils;

import unnamed.CollagePathUtils;

/**
 * 拼图预览view
 */
public class CollagePreviewView extends View {

    /**
     * With SRC_OUT the result alpha is source alpha times one minus destination alpha. Pixels
     * already covered in the layer become transparent, and empty pixels take the source color.
     */
    private static final Xfermode srcOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

    private Paint strokePaint;
    /**
     * Two dp converted to pixels. Half of it, using integer division, is the inset applied in
     * computeLayout.
     */
    private final int strokeWidth;
    private Paint fillPaint;// 填充色
    private Paint maskPaint;// 预览框以外的颜色填充

    /**
     * Holds the cell polygons in coordinates local to shapeBounds, so onDraw translates by
     * shapeBounds.left/top before drawing it.
     */
    private Path clipPath;

    private CollageTemplate template;// 拼图模板
    private CollageType type = CollageType.Presets.DEFAULT;// 拼图类型（比例）

    /**
     * Stays false until the first changed layout. Until then onDraw draws nothing and the setters
     * skip recomputing, because viewRect is still null.
     */
    private boolean laidOut = false;

    /**
     * Window coordinates from getWindowRect. Only its width and height feed computeLayout, so
     * contentRect and shapeBounds are in view-local coordinates.
     */
    private RectF viewRect;
    private RectF shapeBounds;
    private RectF contentRect;

    public CollagePreviewView(Context context) {
        this(context, null);
    }

    public CollagePreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollagePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = DensityUtils.dpToPx(getContext(), 2.0F);
        initPaints();
    }

    private void initPaints() {
        setWillNotDraw(false);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(srcOutXfermode);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setStyle(Paint.Style.FILL);

        clipPath = new Path();
        shapeBounds = new RectF();
        contentRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // viewRect and the rectangles are not sized before the first layout.
        if (!laidOut) return;

        // 1、绘制轮廓
        canvas.save();
        // This outline sits outside the layer, so it still shows where the layer is cleared later.
        canvas.translate(shapeBounds.left, shapeBounds.top);
        canvas.drawPath(clipPath, strokePaint);
        canvas.restore();

        // 2、绘制填充色
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // The cells are filled and stroked inside the layer only to mark which pixels the SRC_OUT
        // rectangle must leave empty.
        int sc2 = canvas.save();
        canvas.translate(shapeBounds.left, shapeBounds.top);
        canvas.drawPath(clipPath, fillPaint);
        canvas.drawPath(clipPath, strokePaint);
        canvas.restoreToCount(sc2);

        // 3、除去比例空间以外部分
        canvas.drawRect(contentRect, maskPaint);

        // Compositing the layer leaves the mask color between and around the cells inside
        // contentRect, and transparent holes over the cells that reveal the first outline.
        canvas.restoreToCount(sc);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A move inside the window with no size change still counts, because updateBounds compares
        // window positions as well.
        if (changed) {
            updateBounds(getWindowRect(this));
        }
    }

    public static RectF getWindowRect(View view) {
        int[] array = new int[2];
        view.getLocationInWindow(array);
        int left = array[0];
        int top = array[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }

    private void updateBounds(RectF vr) {
        // Recomputing is skipped when the view already has the same window rectangle.
        if (!laidOut || !viewRect.equals(vr)) {
            laidOut = true;
            viewRect = vr;

            computeLayout(vr);
            rebuildPath();
        }
    }

    public void setType(CollageType type) {
        this.type = type;
        if (laidOut) {
            computeLayout(viewRect);
            rebuildPath();
        }
    }

    public void setTemplate(CollageTemplate template) {
        this.template = template;
        if (laidOut) {
            rebuildPath();
        }
    }

    public void setColor(@ColorInt int color) {
        strokePaint.setColor(color);

        maskPaint.setColor(color);

        if (laidOut) {
            // Only strokePaint and maskPaint change. fillPaint stays white, which is harmless
            // because the SRC_OUT step clears the fill.
            requestLayout();
            invalidate();
        }
    }

    private void computeLayout(RectF vr) {
        float w = vr.width();
        float h = vr.height();

        float l, t, r, b, actualW, actualH, ratio = type.ratio;
        // Example: a 1000x600 view with ratio 1 gives 1000/600 ≥ 1, so the height is kept. actualW
        // = actualH = 600, l = 200, t = 0, r = 800, b = 600.
        if (w / h >= ratio) {
            actualH = h;
            actualW = ratio * actualH;
        } else {
            actualW = w;
            actualH = actualW / ratio;
        }

        l = (w - actualW) / 2;
        t = (h - actualH) / 2;
        r = l + actualW;
        b = t + actualH;

        contentRect.set(l, t, r, b);

        // Edges that touch the view border by exact equality move inward by half the stroke, so
        // the outline is not cut off. In the example, with a 6 px stroke, t becomes 3 and b
        // becomes 597, while l and r keep 200 and 800.
        l = l == 0 ? (l + strokeWidth / 2) : l;
        t = t == 0 ? (t + strokeWidth / 2) : t;
        r = r == viewRect.width() ? (r - strokeWidth / 2) : r;
        b = b == viewRect.height() ? (b - strokeWidth / 2) : b;

        shapeBounds.set(l, t, r, b);
    }

    private void rebuildPath() {
        clipPath.reset();
        // With no template the path stays empty, and only the mask rectangle is drawn.
        if (template != null) {
            int childCount = template.getCellCount();
            for (int i = 0; i < childCount; i++) {
                // Each cell is scaled to the current shapeBounds size with zero offset, so a
                // change of ratio needs computeLayout before this call.
                Path path = CollagePathUtils.createPolygonPath(template.getCell(i), shapeBounds.width(), shapeBounds.height(), 0, 0);
                clipPath.addPath(path);
            }
        }

        requestLayout();
        invalidate();
    }

}

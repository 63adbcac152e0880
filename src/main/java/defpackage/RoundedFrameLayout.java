/*
 * Clips its children to a rounded shape. onSizeChanged rebuilds the path for the new size, and
 * dispatchDraw applies it as a clip around the children's drawing, so the layout's own background
 * is not clipped.
 */
package defpackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RoundedFrameLayout extends FrameLayout {

    private RectF bounds;
    private Path clipPath;

    public RoundedFrameLayout(@NonNull Context context) {
        super(context);
        initPath();
    }

    public RoundedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPath();
    }

    public RoundedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPath();
    }

    private void initPath() {
        clipPath = new Path();
        bounds = new RectF();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore keep the clip from affecting drawing after the children.
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only calls the parent layout.
        super.onLayout(changed, left, top, right, bottom);
    }

    // Clips children to a rounded rectangle with radii of half the size.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        bounds.set(0,0,w,h);
        // With radii of half the width and half the height the shape is a full ellipse, for
        // example a 200 x 100 view draws as a 200 x 100 oval. Integer division drops odd pixels,
        // so a width of 201 gives a radius of 100.
        clipPath.addRoundRect(bounds,w/2,h/2,Path.Direction.CW);
    }
}

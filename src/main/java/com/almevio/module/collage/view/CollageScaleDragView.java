/*
 * Draws one bitmap into drawRect and moves it between rectangles with a 250 ms accelerating matrix
 * animation, with an optional drag offset on top. animateIn stores the start rectangle as
 * originRect and posts the start of an animation that maps it onto the destination rectangle. Each
 * frame, onDraw samples the animation, maps originRect through the current matrix into sourceRect,
 * and shifts that by the offset into drawRect. animateOut runs the reverse path, from the current
 * drawRect back to the target rectangle given to animateIn. When that exit animation ends it calls
 * the OnHideListener and stops drawing.
 */
package com.almevio.module.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.quaberio.utils.MatrixAnimation;

/**
 * 用于实现缩放加拖动的画廊效果
 */
public class CollageScaleDragView extends RelativeLayout {

    /**
     * True only after animateIn or setShow(true). While false, onDraw draws nothing.
     */
    private boolean hasContent = false;

    /**
     * These mark which way the running animation goes, so the end listener hides the view only
     * after an exit.
     */
    private boolean isEntering = false, isExiting = false;

    /**
     * Set when an animation starts and cleared by onDraw once it has ended. animateIn uses it to
     * avoid restarting an animation that is still running.
     */
    private boolean animating = false;

    private MatrixAnimation animation = null;
    private Transformation transformation = null;
    private Matrix animMatrix;
    /**
     * Reset to identity before every animation, so each animation starts from originRect as it is.
     */
    private Matrix startMatrix;

    /**
     * Only right and bottom are used, as the x and y offsets.
     */
    private RectF translation;
    /**
     * originRect mapped by the latest animation matrix, before the offset is added. setOffset
     * shifts it when no animation is running.
     */
    private RectF sourceRect;
    private RectF drawRect;
    private RectF originRect;
    private RectF targetRect;

    private Bitmap bitmap;

    @SuppressWarnings("unused")
    public CollageScaleDragView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unused")
    public CollageScaleDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("all")
    public CollageScaleDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);
        animMatrix = new Matrix();
        startMatrix = new Matrix();
        translation = new RectF();
        sourceRect = new RectF();
        drawRect = new RectF();
        originRect = new RectF();
        targetRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if ( hasContent && bitmap != null && !bitmap.isRecycled()) {

            // setDrawMatrix invalidates, which schedules the next onDraw. Frames keep coming until
            // the animation has ended and the end listener has fired from getTransformation.
            if (animation != null && !animation.hasEnded()) {
                long time = AnimationUtils.currentAnimationTimeMillis();
                animation.getTransformation(time, transformation);
                setDrawMatrix(transformation.getMatrix());
            } else {
                animating = false;
            }

            // A null source rectangle draws the whole bitmap, scaled into drawRect.
            canvas.drawBitmap(bitmap, null, drawRect, null);
        }
    }

    public void setDrawMatrix(final Matrix drawMatrix) {
        // The matrix is always applied to the fixed originRect, not to the previous frame's
        // rectangle, so frames do not build on each other.
        drawMatrix.mapRect(sourceRect, originRect);
        RectF transRect = new RectF(sourceRect);
        transRect.offset(translation.right, translation.bottom);
        drawRect.set(transRect);
        invalidate();
    }

    public void setOffset(float dx, float dy) {
        // During an animation the offset is only stored, and the next frame's setDrawMatrix
        // applies it.
        if (animation != null && !animation.hasEnded()) {
            translation.set(0, 0, dx, dy);
            return;
        }

        translation.set(0, 0, dx, dy);
        // With no animation running, the offset is applied at once to the last mapped rectangle.
        RectF transRect = new RectF(sourceRect);
        transRect.offset(translation.right, translation.bottom);
        drawRect.set(transRect);
        invalidate();
    }

    public void animateIn(final RectF from, final RectF to, RectF target) {
        hasContent = true;
        originRect.set(from);
        sourceRect.set(from);
        drawRect.set(from);
        targetRect.set(target);

        translation.set(0, 0, 0, 0);
        invalidate();
        // Posting defers the start until after the pending invalidate.
        post(new Runnable() {
            @Override
            public void run() {
                // An animation that is still running is not restarted.
                if (animating) return;

                isEntering = true;
                startMatrix.reset();
                animMatrix.reset();

                // Example: from (0,0,100,100) to (50,50,250,250). The translate moves it to
                // (50,50,150,150), then scaling by 2 about (50,50) gives (50,50,250,250).
                animMatrix.postTranslate((to.left - from.left), (to.top - from.top));
                animMatrix.postScale(to.width() / from.width(), to.height() / from.height(), to.left, to.top);

                setAnimationImageMatrix(animMatrix);
                invalidate();
            }
        });
    }

    public void animateOut() {
        if (!hasContent) return;

        // The exit goes from where the bitmap is now drawn, offset included, back to the target
        // rectangle stored by animateIn.
        final RectF from = new RectF(targetRect);
        final RectF to = new RectF(drawRect);
        originRect.set(to);
        sourceRect.set(to);
        drawRect.set(to);

        translation.set(0, 0, 0, 0);
        invalidate();
        post(new Runnable() {
            @Override
            public void run() {
                // 终止动画效果直接做退出
                if (animation != null && !animation.hasEnded()) {
                    animation.cancel();
                }

                isExiting = true;
                startMatrix.reset();
                animMatrix.reset();

                animMatrix.postTranslate((from.left - to.left), (from.top - to.top));
                animMatrix.postScale(from.width() / to.width(), from.height() / to.height(), from.left, from.top);

                setAnimationImageMatrix(animMatrix);
                invalidate();
            }
        });
    }

    public void setShow(boolean show) {
        // An animation still running is stopped before drawing is switched on or off.
        if (animation != null && !animation.hasEnded()) {
            animation.cancel();
        }

        this.hasContent = show;
        // postInvalidate also works when called off the UI thread.
        postInvalidate();
    }

    private OnHideListener hideListener;

    public void setListener(OnHideListener listener) {
        hideListener = listener;
    }

    public void setAnimationImageMatrix(Matrix matrix) {
        animating = true;
        if (transformation == null) {
            transformation = new Transformation();
        }

        // The animation and its listener are created once and reused. Later calls only replace the
        // start and end matrices.
        if (animation == null) {
            animation = new MatrixAnimation(startMatrix, matrix);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateInterpolator(3.0f));
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isExiting) {
                        isExiting = false;
                        // hideListener has no null check, so setListener must have been called
                        // before an exit animation ends.
                        hideListener.onHide(false);
                        // Drawing stops once the exit finishes.
                        setShow(false);
                    }
                    if (isEntering) {
                        isEntering = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        animation.setStartMatrix(startMatrix);
        animation.setEndMatrix(matrix);
        animation.start();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public interface OnHideListener {
        void onHide(boolean hidden);
    }

}

/*
 * Image view that compares a picture before and after a filter. A tap shows the source bitmap,
 * then over one second the filtered bitmap slides in from the left edge. The animator counts
 * revealProgress down from 1 to 0 and redraws on each update. onDraw paints the destination bitmap
 * clipped to the view bounds shifted left by that fraction of the width. When the run ends or is
 * cancelled, the view shows the destination bitmap again.
 */
package com.almevio.module.store.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BaseEventTracker;

public class FilterContrastView extends AppCompatImageView {
    private Bitmap srcBitmap;
    private Bitmap dstBitmap;
    /**
     * View-sized bounds taken in onLayout; onDraw shifts them for one frame and then puts them
     * back.
     */
    private RectF baseRect = new RectF();
    /**
     * Holds the unshifted bounds during onDraw and is also the rectangle the destination bitmap is
     * scaled into.
     */
    private RectF scratchRect = new RectF();
    private RectF tempRect = new RectF();

    private ValueAnimator animator;

    /**
     * Fraction of the width still hidden: 1 shows none of the destination, and 0 draws no overlay
     * at all.
     */
    private float revealProgress;

    public FilterContrastView(Context context) {
        this(context, null);
    }

    public FilterContrastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterContrastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        animator = new ValueAnimator();
        // Counting down moves the clip edge from the left side of the view to the right.
        animator.setFloatValues(1, 0);
        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Zero stops onDraw from drawing the overlay, and the base image switches back to
                // the destination bitmap.
                revealProgress = 0;
                setImageBitmap(dstBitmap);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel, from a new tap or from detaching, ends in the same state as a finished
                // run.
                revealProgress = 0;
                setImageBitmap(dstBitmap);
                invalidate();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                revealProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startReveal();
                // The tap is logged even when a bitmap is missing and no reveal starts.
                BaseEventTracker.event("detail_filters_picture_c").send();
            }
        });
    }

    /**
     * Only stored; it appears on screen just during a reveal.
     */
    public void setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
    }

    public void setDstBitmap(Bitmap dstBitmap) {
        this.dstBitmap = dstBitmap;
        setImageBitmap(dstBitmap);
    }

    private void startReveal() {
        if (srcBitmap != null && dstBitmap != null) {
            // If a reveal is running, cancelling it triggers the cancel listener, which sets the
            // destination image; the next line swaps in the source again, so repeated taps restart
            // from the full source picture.
            animator.cancel();
            setImageBitmap(srcBitmap);
            animator.start();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are captured only while a destination bitmap is set; on a first layout without
        // one, baseRect stays empty and the clip shows nothing.
        if (dstBitmap != null) {
            baseRect.set(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // super already drew the base image (the source during a reveal); the overlay is only
        // needed while progress is above 0.
        if (revealProgress <= 0) return;

        int width = getWidth();
        scratchRect.set(baseRect.left, baseRect.top, baseRect.right, baseRect.bottom);
        // Width 1000 and progress 0.25 shift the clip to -250..750, so the left 750 px show the
        // destination over the source.
        baseRect.offset(-width * revealProgress, 0);
        canvas.save();
        canvas.clipRect(baseRect);
        // The bitmap keeps its unshifted position, so only the clip moves and the picture does not
        // slide.
        canvas.drawBitmap(dstBitmap, null, scratchRect, null);
        canvas.restore();
        // Putting the bounds back keeps each frame's shift from adding up across frames.
        baseRect.set(scratchRect.left, scratchRect.top, scratchRect.right, scratchRect.bottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator once the view leaves the window. Its listeners stay, so a tap after
        // the view is attached again still runs the reveal.
        animator.cancel();
    }
}

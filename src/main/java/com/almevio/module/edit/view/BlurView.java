/*
 * A GPU image view where the user places and shapes an unblurred focus area by touch, either as a
 * circle (selective Gaussian blur) or as a linear band (tilt-shift). onTouchEvent passes every
 * event to a MultiTouchHandler, which calls back the TransformListener methods here. A press or
 * drag moves the focus center, a pinch scales the circle radius or band distance, and a rotation
 * turns the band. blurMode is the shared state that decides which of the two filters each callback
 * changes, and setImage sets it to circular. While a gesture runs, the white-mask weight is
 * raised; it drops to 0 when the gesture ends.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.app.OneApplication;
import com.quaberio.muiltitouch.RotateGestureDetector;
import com.quaberio.muiltitouch.ScaleGestureDetector;
import com.quaberio.utils.MultiTouchHandler;
import com.library.gpuimage.GPUImageGaussianSelectiveBlurFilter;
import com.library.gpuimage.GPUImageTiltShiftFilter;
import com.library.gpuimage.GPUImageView;

/**
 * @Description: 模糊选区
 */

public class BlurView extends GPUImageView implements MultiTouchHandler.TransformListener {
    /**
     * Receives each touch event from onTouchEvent and calls back this view's down, up, scroll,
     * scale and rotate methods.
     */
    private MultiTouchHandler gestureHandler;
    /**
     * Pixel size of the GL surface, refreshed on each onLayout; onTouchDown divides touch
     * coordinates by it, so layout must happen before touches are handled.
     */
    private int surfaceWidth, surfaceHeight;
    private GPUImageGaussianSelectiveBlurFilter circularFilter;
    private GPUImageTiltShiftFilter linearFilter;
    /**
     * Chooses which filter every gesture callback and mask helper acts on; it is null until
     * setImage or setBlurMode runs, and while null the else branches use linearFilter.
     */
    private BlurMode blurMode;
    /**
     * Built during construction, so restoreWhiteMaskDelayed posts its clear-mask task to the
     * looper of the thread that created the view.
     */
    private Handler handler = new Handler();

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFilters();
        // Continuous rendering lets filter changes made in gesture callbacks appear on the next
        // frame without explicit render requests.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        gestureHandler = new MultiTouchHandler(OneApplication.getContext(), this);
    }

    /**
     * bind the surface touch operation to the gesture handler
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("Test", "do scale rotation");
        gestureHandler.handleTouch(event);
        // Returns true for every event so the view keeps getting the whole gesture stream after
        // ACTION_DOWN.
        return true;
    }

    /**
     * set module blur strength ,from 0-100
     *
     * @param strength
     */
     public void setStrength(int strength) {
        // Maps strength 0–100 linearly to a blur size of 0–4, e.g. 50 gives 50 / 100 * 4 = 2.0;
        // multiplying by 1.f first keeps the division from truncating to an int.
        if (blurMode == BlurMode.CIRCULAR) {
            // from 0-4
            circularFilter.setBlurSize(strength * 1.f / 100 * 4);
        } else {
            // from 0-4
            linearFilter.setBlurSize(strength * 1.f / 100 * 4);
        }
    }

    @Override
    public void setImage(Bitmap bitmap) {
        super.setImage(bitmap);
        // Each new image starts in circular mode with a freshly reset filter, which also gives
        // blurMode a value before gestures run.
        setBlurMode(BlurMode.CIRCULAR);
    }

    public void releaseFilters() {
        circularFilter.destroy();
        linearFilter.destroy();
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        Log.d("Test", "change module");
        float x = event.getX();
        float y = event.getY();
        if (blurMode == BlurMode.CIRCULAR) {
            // Coordinates are normalized to 0–1 of the surface, e.g. a touch at x=540 on a
            // 1080-pixel-wide surface gives 0.5.
            circularFilter.setExcludeCirclePoint(x / surfaceWidth, y / surfaceHeight);
        } else {
            linearFilter.setFocusCenter(x / surfaceWidth, y / surfaceHeight);
        }
        setMaskWeightHigh();
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        Log.d("Test", "change module");
        clearWhiteMask();
    }

    /**
     * it means the user is scrolling
     *
     * @param start
     * @param target
     * @param distanceX
     * @param distanceY
     * @return
     */
    @Override
    public boolean onScroll(MotionEvent start, MotionEvent target, float distanceX, float distanceY) {
        // Each scroll step re-runs onTouchDown with the latest event, so the focus point follows the
        // finger.
        onTouchDown(target);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent target, float velocityX, float velocityY) {
        return false;
    }

    /**
     * the user is scaling
     *
     * @param scaleGestureDetector
     * @return
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        if (blurMode == BlurMode.CIRCULAR) {
            // The detector's per-event scale factor is passed on unchanged, so repeated events
            // compound the circle's radius change.
            circularFilter.scaleExcludeRadius(scaleGestureDetector.getScaleFactor());
        } else {
            linearFilter.scaleLevelDistance(scaleGestureDetector.getScaleFactor());
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        setMaskWeightHigh();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        // Only linear mode clears the mask here; in circular mode the mask raised in onScaleBegin
        // stays until onTouchUp or another clear.
        if (blurMode == BlurMode.LINEAR) {
            clearWhiteMask();
        }
    }

    /**
     * the user is rotation
     *
     * @param rotatedetector
     * @return
     */
    @Override
    public boolean onRotate(RotateGestureDetector rotatedetector) {
        // Only the linear band can rotate; in circular mode the gesture is consumed without
        // changing anything.
        if (blurMode == BlurMode.LINEAR) {
            linearFilter.rotateFocusLevel(rotatedetector.getRotationDegreesDelta());
        }
        return true;
    }

    @Override
    public boolean onRotateBegin(RotateGestureDetector gesture) {
        if (blurMode == BlurMode.LINEAR) {
            setMaskWeightHigh();
        }
        return true;
    }

    @Override
    public void onRotateEnd(RotateGestureDetector gesture) {
        clearWhiteMask();
    }

    private void clearWhiteMask() {
        if (blurMode == BlurMode.CIRCULAR) {
            circularFilter.setWhiteMaskWeight(0.f);
        } else {
            linearFilter.setWhiteMaskWeight(0.f);
        }
    }

    /**
     * 0.85 is the mask weight while a gesture is in progress; clearWhiteMask sets it back to 0.
     */
    private void setMaskWeightHigh() {
        if (blurMode == BlurMode.CIRCULAR) {
            circularFilter.setWhiteMaskWeight(0.85f);
        } else {
            linearFilter.setWhiteMaskWeight(0.85f);
        }
    }

    public void setBlurMode(BlurMode blurMode) {
        this.blurMode = blurMode;
        if (blurMode == BlurMode.CIRCULAR) {
            circularFilter.reset();
            setFilter(circularFilter);
        } else {
            linearFilter.reset();
            setFilter(linearFilter);
        }
    }

    /**
     * get the final bitmap with blur filter
     *
     * @return
     */
    public Bitmap getBlurBitmap() {
        return getGPUImage().getBitmapWithFilterApplied();
    }

    private void initFilters() {
        // Both filters are created once and kept for the view's life, so switching modes reuses
        // the same instances until releaseFilters destroys them.
        if (linearFilter == null) {
            linearFilter = new GPUImageTiltShiftFilter();
        }
        if (circularFilter == null) {
            circularFilter = new GPUImageGaussianSelectiveBlurFilter();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size comes from the inner GL surface view rather than from this view's own bounds.
        surfaceWidth = getSurfaceViewWidth();
        surfaceHeight = getSurfaceViewHeight();
    }

    public void restoreWhiteMaskDelayed() {
        setMaskWeightHigh();
        // Removing all pending callbacks first restarts the 250 ms timer, so after a burst of
        // calls the mask clears 250 ms after the last one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearWhiteMask();
            }
        }, 250);
    }

    enum BlurMode {
        CIRCULAR, LINEAR
    }
}

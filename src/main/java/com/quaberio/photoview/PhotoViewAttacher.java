/*
 * Drives an ImageView's picture through three matrices. The base matrix fits the picture by the
 * scale type. The supplementary matrix holds the user's zoom and pan. The draw matrix combines the
 * two and is set on the view. Touch events go first to a ScaleGestureDetector, then to a
 * GestureDetector, whose callbacks change the supplementary matrix. Every change passes through
 * checkAndDisplayMatrix, which pins the picture to the view's edges, applies the matrix and
 * notifies the listener. update must run again whenever the picture or the view size changes.
 */
package com.quaberio.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.quaberio.muiltitouch.GestureDetector;
import com.quaberio.muiltitouch.ScaleGestureDetector;

/**
 * Zoom and pan of an ImageView's picture: a base matrix fits the picture into the view by the scale
 * type, a user matrix holds the pinch zoom (1x to 3x) and the drag, kept so the picture covers the
 * view where it can. A tap clicks the view.
 */
public class PhotoViewAttacher implements View.OnTouchListener, GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {

    /**
     * These bounds apply to the scale of the user matrix alone, on top of the base fit.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * The draw matrix is always the base matrix followed by the supplementary matrix.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * One rectangle is reused by getDisplayRect, so a caller that keeps the result must copy it.
     */
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean zoomEnabled = true;
    private OnMatrixChangedListener matrixChangeListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // The attacher takes the view's touch listener slot for itself.
        imageView.setOnTouchListener(this);
        // With a null handler, the gesture timers run on the looper of the constructing thread.
        gestureDetector = new GestureDetector(imageView.getContext(), this, null, true);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
    }

    public void setZoomable(boolean zoomable) {
        zoomEnabled = zoomable;
        // Both enabling and disabling drop the current zoom and pan.
        resetMatrix();
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Drops the zoom and the drag: the picture is shown as its scale type fits it.
     */
    public void resetMatrix() {
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    /**
     * Fits the current picture into the current view size anew.
     */
    void update() {
        Drawable drawable = imageView.getDrawable();
        // The area inside the padding is where the image matrix places the picture.
        final float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        final float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Without a picture or a laid-out size the old base matrix stays, and the zoom is not
        // reset.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        final float width = drawable.getIntrinsicWidth();
        final float height = drawable.getIntrinsicHeight();
        baseMatrix.reset();
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            // A 2000x1000 picture in a 1000x1000 area scales by 0.5 to 1000x500 and moves down by
            // 250. A 400x300 picture keeps scale 1 and is centred.
            float scale = Math.min(1f, Math.min(viewWidth / width, viewHeight / height));
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
        } else {
            // Every other scale type is fitted as centre-fit. For example, 500x1000 in 1000x1000
            // keeps scale 1 and is shifted right by 250.
            baseMatrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, viewWidth, viewHeight),
                    Matrix.ScaleToFit.CENTER);
        }
        // Refitting also drops any zoom and pan.
        resetMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the view's normal touch handling run instead.
        if (!zoomEnabled || imageView.getDrawable() == null) {
            return false;
        }
        // ACTION_DOWN also sets the gesture detector's tap timers, and the pinch and drag both
        // begin from here.
        ViewParent parent = imageView.getParent();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // The parent (a pager) gets the touch back once a drag reaches the picture's edge.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Both detectors see every event, and the scale detector sees it before the gesture
        // detector.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Every event is consumed while zooming is possible.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // MSCALE_X is the current zoom, since this matrix is only ever scaled uniformly and
        // translated.
        final float scale = getValue(suppMatrix, Matrix.MSCALE_X);
        // At zoom 2.5 and a factor of 1.5 the target of 3.75 is clamped to 3, so the applied
        // factor is 1.2.
        final float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
        final float factor = target / scale;
        // The focus is given in view coordinates, so the padding is taken off to reach the
        // coordinates of the image matrix.
        suppMatrix.postScale(factor, factor, detector.getFocusX() - imageView.getPaddingLeft(),
                detector.getFocusY() - imageView.getPaddingTop());
        checkAndDisplayMatrix();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The detector's distance is the old position minus the new one, so it is negated to
        // follow the finger.
        suppMatrix.postTranslate(-distanceX, -distanceY);
        // The clamping here stops the picture at its edges before the edge test below runs.
        checkAndDisplayMatrix();
        ViewParent parent = imageView.getParent();
        // Only a one-finger drag hands control back to the parent.
        if (parent != null && e2.getPointerCount() == 1) {
            final float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            RectF rect = getDisplayRect();
            // Half a pixel of tolerance absorbs float error in the edge test.
            final boolean atLeft = rect.left >= imageView.getPaddingLeft() - 0.5f;
            final boolean atRight = rect.right <= imageView.getPaddingLeft() + viewWidth + 0.5f;
            // When the left edge is showing and the finger drags rightward, or the right edge is
            // showing and it drags leftward, the parent may intercept again.
            if ((atLeft && distanceX < 0) || (atRight && distanceX > 0)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return imageView.performClick();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Accepting the down keeps the rest of the gesture coming.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    private float getValue(Matrix matrix, int index) {
        matrix.getValues(values);
        return values[index];
    }

    /**
     * Where the picture is drawn, in the view's coordinates.
     */
    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The rectangle is mapped through the draw matrix and then offset by the padding, because
        // the image matrix works inside the padding.
        drawMatrix.mapRect(displayRect);
        displayRect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        return displayRect;
    }

    /**
     * Keeps the picture over the view (centred on an axis where it is smaller), then shows it.
     */
    private void checkAndDisplayMatrix() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        // The draw matrix is built first only to measure where the picture would land.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        final float left = imageView.getPaddingLeft();
        final float top = imageView.getPaddingTop();
        final float viewWidth = imageView.getWidth() - left - imageView.getPaddingRight();
        final float viewHeight = imageView.getHeight() - top - imageView.getPaddingBottom();
        float dx = 0, dy = 0;
        // On an axis where the picture fits, it is centred. In a 1000 px wide view with no
        // padding, a 600 px picture at left 100 gets dx 100.
        if (rect.width() <= viewWidth) {
            dx = left + (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > left) {
            dx = left - rect.left;
        } else if (rect.right < left + viewWidth) {
            dx = left + viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = top + (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > top) {
            dy = top - rect.top;
        } else if (rect.bottom < top + viewHeight) {
            dy = top + viewHeight - rect.bottom;
        }
        // The correction goes into the user matrix, so it carries over to the next gesture.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
        if (matrixChangeListener != null) {
            // The listener gets a copy, since the shared rectangle is reused.
            matrixChangeListener.onMatrixChanged(new RectF(getDisplayRect()));
        }
    }
}

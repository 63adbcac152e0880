/*
 * Draws one collage cell: a bitmap placed by a chain of matrices and masked to a path. fitMatrix
 * scales the bitmap to cover defaultRect, flipRotateMatrix holds turns and mirrors about that
 * rect's centre, userMatrix holds drags, pinches and config offsets, and alignMatrix shifts the
 * result by the defaultRect-to-currentRect offset. getCombinedMatrix joins them in that order, and
 * the result is copied into drawMatrix, which onDraw and getSnapshot use. The constructor or
 * resetCollage sets the geometry, setSourceBitmap fits the image, and the MultiTouchHandler
 * callbacks then edit the matrices. An optional MatrixAnimation moves drawMatrix alone, one frame
 * at a time.
 */
package com.almevio.module.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.almevio.module.collage.bean.CollageArea;
import com.almevio.module.collage.bean.CollageConfig;
import com.almevio.module.collage.bean.CollagePoint;
import com.almevio.module.edit.bean.MediaBean;
import com.quaberio.muiltitouch.RotateGestureDetector;
import com.quaberio.muiltitouch.ScaleGestureDetector;
import com.quaberio.utils.MatrixAnimation;
import com.quaberio.utils.MultiTouchHandler;

import unnamed.ScreenUtils;

public class CollageView extends View implements MultiTouchHandler.TransformListener {
    /**
     * DST_IN keeps the pixels already in the layer (the bitmap) only where the drawn source (the
     * path) is opaque, so the path acts as the cell's mask.
     */
    private static final Xfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * Width in pixels for 4dp, used by borderPaint and by the ratio and centre values in
     * setCurrentRect.
     */
    private static final int strokeWidth = ScreenUtils.dpToPx(4.0F);
    private CollageArea collage;
    private Path path;
    private Paint clipPaint;
    private Paint fillPaint;
    private Paint borderPaint;
    /**
     * Area form of path, rebuilt whenever the path changes so that it never describes an older
     * shape.
     */
    private Region pathRegion;
    private RectF pathBounds;

    private boolean animating = false;
    /**
     * Created on first use in setAnimationImageMatrix and reused for every later animation.
     */
    private MatrixAnimation matrixAnimation = null;
    private Transformation transformation = null;
    private Bitmap sourceBitmap;
    private Matrix fitMatrix;
    private Matrix flipRotateMatrix;
    private Matrix userMatrix;
    private Matrix alignMatrix;
    /**
     * Scratch matrix filled by getCombinedMatrix; callers get this very instance, so the next call
     * overwrites what they hold.
     */
    private Matrix combinedMatrix;
    /**
     * The matrix actually drawn; getDrawMatrix hands out copies so callers cannot change it by
     * accident.
     */
    private Matrix drawMatrix;
    /**
     * Shared output of getMappedBounds, overwritten on every call.
     */
    private RectF mappedRect;

    private RectF imageRect; // Mapped fitMatrix
    /**
     * Frame that fitMatrix covers; its width and height also give the pivot for every turn and
     * mirror.
     */
    private RectF defaultRect;
    private RectF currentRect;

    private boolean initialized = false;

    private boolean touching = false;
    /**
     * While true, onDraw draws nothing inside the layer and setAnimationImageMatrix jumps straight
     * to its end matrix.
     */
    private boolean changing = false;

    private boolean flippedVertically;
    private boolean flippedHorizontal;
    /**
     * Running sum of the degrees passed to rotate(); flip() negates it, while rotateAroundCenter
     * and flipAroundCenter leave it alone.
     */
    private int rotationDegree;
    private MediaBean mediaBean;
    private CollageConfig collageConfig;

    /**
     * Offset from currentRect's origin to the source rect's origin, applied to the canvas before
     * the mask path is drawn.
     */
    private float translateX = 0.0f;
    private float translateY = 0.0f;
    private float widthRatio = 1.0f;
    private float heightRatio = 1.0f;
    private float centerX = 0.0f;
    private float centerY = 0.0f;

    public CollageView(Context context, RectF defaultRect, Path path, RectF currentRect, RectF originRect, CollageArea collageArea,
                       CollageConfig collageConfig) {
        super(context);
        // initialize must run first because it creates currentRect and alignMatrix, which
        // setCurrentRect writes into; the Path is kept by reference, so setPath later edits the
        // caller's object.
        initialize();
        this.defaultRect = defaultRect;
        this.pathBounds = new RectF();
        this.pathRegion = new Region();
        this.path = path;
        this.path.computeBounds(pathBounds, false);
        // Region.setPath needs a clip, here the path bounds truncated to ints; bounds of (10.7,
        // 20.2, 110.9, 80.5) give a clip of (10, 20, 110, 80), so fractional edge pixels fall
        // outside.
        pathRegion.setPath(path,
                new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
        this.collage = collageArea;
        this.collageConfig = collageConfig;
        // 根据默认rect和缩放后的rect算出平移量
        setCurrentRect(currentRect, originRect);
    }

    /**
     * Builds every matrix as identity and creates the paints; calling it again discards all
     * placement.
     */
    public void initialize() {
        if (isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        fitMatrix = new Matrix();
        flipRotateMatrix = new Matrix();
        userMatrix = new Matrix();
        alignMatrix = new Matrix();
        combinedMatrix = new Matrix();
        drawMatrix = new Matrix();
        mappedRect = new RectF();
        currentRect = new RectF();
        imageRect = new RectF();

        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setXfermode(dstInXfermode);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFF6671);
        borderPaint.setStrokeWidth(strokeWidth);

        invalidate();
    }

    private boolean animating() {
        // Unlike the animating field, which is only written, this asks the animation itself
        // whether frames remain.
        return matrixAnimation != null && !matrixAnimation.hasEnded();
    }

    /**
     * Rebuilds placement from scratch: earlier drags, turns and flips are dropped, the bitmap is
     * fitted again and the config is reapplied. A null or recycled bitmap turns drawing off.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            setIsInit(true);
            resetMatrices();
            fitBitmapToRect();
            applyConfig();
            setDrawMatrix(getCombinedMatrix());
        } else {
            setIsInit(false);
            resetMatrices();
        }
        invalidate();
    }

    public void setMediaBean(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public MediaBean getMediaBean() {
        return mediaBean;
    }

    /**
     * Swaps the bitmap but keeps every matrix, so a bitmap of the same size lands exactly where
     * the previous one was.
     */
    public void setFilterBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            setIsInit(true);
            setDrawMatrix(getCombinedMatrix());
        } else {
            setIsInit(false);
            resetMatrices();
        }
    }

    // 显示方式是截取到defaultRect
    private void fitBitmapToRect() {
        // Centre-crop fit. A 400x200 bitmap in a 100x100 rect takes the first branch: scaledWidth
        // = 200, scale = 0.5, dx = -50, so 50 pixels are cut from each side. A 100x400 bitmap
        // takes the second branch: scale = 1, dy = -150.
        fitMatrix.reset();
        float width = sourceBitmap.getWidth();
        float height = sourceBitmap.getHeight();
        float viewWidth = defaultRect.width();
        float viewHeight = defaultRect.height();
        float scale;
        float dx = 0, dy = 0;
        if (width / height >= viewWidth / viewHeight) {
            float scaledWidth = width * viewHeight / height;
            dx = (viewWidth - scaledWidth) / 2;
            scale = scaledWidth / width;
        } else {
            scale = viewWidth / width;
            float scaleHeight = height * viewWidth / width;
            dy = (viewHeight - scaleHeight) / 2;
        }
        fitMatrix.postScale(scale, scale, 0, 0);
        fitMatrix.postTranslate(dx, dy);
        imageRect.set(0, 0, width, height);
        fitMatrix.mapRect(imageRect);
    }

    /**
     * Adds the config's rotation, offset and flips on top of the current matrices, so each call
     * applies them once more; it neither redraws nor changes the rotation counter or flip flags. A
     * non-null config must have a non-null offset.
     */
    public void applyConfig() {
        if (collageConfig != null) {
            int rotation = collageConfig.getRotation();
            CollagePoint offset = collageConfig.getOffset();
            boolean flipHorizontal = collageConfig.isFlipHorizontal();
            boolean flipVertical = collageConfig.isFlipVertical();

            if (rotation != 0)
                rotateAroundCenter(rotation);
            if (offset.x != 0 || offset.y != 0)
                translateBy(offset.x, offset.y);
            if (flipHorizontal)
                flipAroundCenter(true);
            if (flipVertical)
                flipAroundCenter(false);
        }
    }

    public RectF getDefaultRect() {
        return defaultRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInit()) {
            int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            if (!changing) {
                // Each frame samples the animation. A sample equal to the current matrix just
                // requests another frame; a new one goes through setDrawMatrix, which invalidates,
                // so frames keep coming until the animation ends.
                if (animating()) {
                    matrixAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
                    if (transformation.getMatrix().equals(getDrawMatrix())) {
                        invalidate();
                    } else {
                        setDrawMatrix(transformation.getMatrix());
                    }
                } else {
                    animating = false;
                }
                int preCount = canvas.save();
                canvas.drawBitmap(sourceBitmap, getDrawMatrix(), fillPaint);
                // Moves the mask by the origin offset computed in setCurrentRect; the bitmap drawn
                // before this is not moved.
                canvas.translate(translateX, translateY);
                canvas.drawPath(this.path, clipPaint);
                canvas.restoreToCount(preCount);
            }
            canvas.restoreToCount(sc);
        }
    }

    public void setIsTouch(boolean touch) {
        // Redraws only when the value actually changes.
        if (this.touching != touch) {
            this.touching = touch;
            invalidate();
        }
    }

    public boolean isTouch() {
        return touching;
    }

    public Path getPath() {
        return path;
    }

    public Region getRegion() {
        return pathRegion;
    }

    public void setPath(Path path) {
        // Copies into the Path object already held, unlike resetCollage, which replaces the
        // reference.
        this.path.set(path);
        this.path.computeBounds(pathBounds, false);
        pathRegion.setPath(this.path,
                new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
        invalidate();
    }

    /**
     * With srcRect at (0, 0), currentRect at (10, 20) and defaultRect at (0, 0), translateX/Y
     * become (-10, -20) and alignMatrix shifts by (-10, -20). strokeWidth / 2 is integer division,
     * so 11 px gives 5. A zero-width rect makes widthRatio -Infinity. The view is not redrawn
     * here.
     */
    public void setCurrentRect(RectF currentRect, RectF srcRect) {
        this.currentRect.set(currentRect);
        translateX = srcRect.left - this.currentRect.left;
        translateY = srcRect.top - this.currentRect.top;
        widthRatio = (this.currentRect.width() - strokeWidth) / this.currentRect.width();
        heightRatio = (this.currentRect.height() - strokeWidth) / this.currentRect.height();
        centerX = translateX + strokeWidth / 2;
        centerY = translateY + strokeWidth / 2;

        alignMatrix.reset();
        alignMatrix.postTranslate(defaultRect.left - this.currentRect.left, defaultRect.top - this.currentRect.top);
        setDrawMatrixMaybeInvalidate(getCombinedMatrix(), false);
    }

    public RectF getCurrentRect() {
        return currentRect;
    }

    public CollageArea getCollage() {
        return collage;
    }

    // ====================== 重设矩阵 ==============================
    public void resetCollage(RectF defaultRect, Path path, RectF currentRect, RectF srcRect, CollageArea collageArea,
                             CollageConfig collageConfig) {
        resetMatrices();
        this.defaultRect = defaultRect;
        this.path = path;
        this.path.computeBounds(pathBounds, false);
        pathRegion.setPath(path,
                new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
        this.collage = collageArea;
        this.collageConfig = collageConfig;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            setIsInit(true);
            fitBitmapToRect();
            setCurrentRect(currentRect, srcRect);
            applyConfig();
            setDrawMatrix(getCombinedMatrix());
        } else {
            setCurrentRect(currentRect, srcRect);
            setIsInit(false);
        }
    }

    public void updateCollage(RectF defaultRect, Path path, RectF currentRect, RectF srcRect, CollageArea collageArea,
                              CollageConfig collageConfig) {
        // Unlike resetCollage, this keeps flipRotateMatrix and userMatrix, which already hold the
        // config's rotation, offset and flips, so applyConfig runs only for a config new to the cell.
        boolean newConfig = this.collageConfig != collageConfig;
        // Keeps flipRotateMatrix, userMatrix and alignMatrix; setCurrentRect below rebuilds
        // alignMatrix anyway.
        resetFitMatrices();
        this.defaultRect = defaultRect;
        this.path = path;
        this.path.computeBounds(pathBounds, false);
        pathRegion.setPath(path,
                new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
        this.collage = collageArea;
        this.collageConfig = collageConfig;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            setIsInit(true);
            fitBitmapToRect();
            setCurrentRect(currentRect, srcRect);
            if (newConfig)
                applyConfig();
            setDrawMatrix(getCombinedMatrix());
        } else {
            setCurrentRect(currentRect, srcRect);
            setIsInit(false);
        }
    }

    /**
     * Only the matrices are cleared; rotationDegree and the flip flags keep their values.
     */
    public void resetMatrices() {
        this.fitMatrix.reset();
        this.flipRotateMatrix.reset();
        this.combinedMatrix.reset();
        this.userMatrix.reset();
        this.drawMatrix.reset();
        this.alignMatrix.reset();
    }

    private void resetFitMatrices() {
        this.fitMatrix.reset();
        this.combinedMatrix.reset();
        this.drawMatrix.reset();
    }

    /**
     * Animates drawMatrix alone over 150 ms from its current value; restarting the shared
     * animation replaces one still running. The matrix chain is untouched, so the next
     * setDrawMatrix(getCombinedMatrix()) replaces the animated result.
     */
    public void setAnimationImageMatrix(Matrix endMatrix) {
        if (!changing) {
            animating = true;

            if (transformation == null) {
                transformation = new Transformation();
            }
            if (matrixAnimation == null) {
                matrixAnimation = new MatrixAnimation(getDrawMatrix(), endMatrix);
                matrixAnimation.setDuration(150);
            }

            matrixAnimation.setStartMatrix(getDrawMatrix());
            matrixAnimation.setEndMatrix(endMatrix);
            matrixAnimation.start();
            invalidate();
        } else {
            setDrawMatrix(endMatrix);
        }

    }

    public void setIsInit(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInit() {
        return initialized;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /**
     * Post-concatenation applies fit first, then turn and mirror, then user moves, then alignment.
     */
    public Matrix getCombinedMatrix() {
        combinedMatrix.reset();
        combinedMatrix.set(fitMatrix);
        combinedMatrix.postConcat(flipRotateMatrix);
        combinedMatrix.postConcat(userMatrix);
        combinedMatrix.postConcat(alignMatrix);
        return combinedMatrix;
    }

    public Matrix getDrawMatrix() {
        return new Matrix(this.drawMatrix);
    }

    public void setDrawMatrix(Matrix matrix) {
        this.drawMatrix.set(matrix);
        invalidate();
    }

    public void setDrawMatrixMaybeInvalidate(Matrix matrix, boolean invalidate) {
        this.drawMatrix.set(matrix);
        if (invalidate) invalidate();
    }

    public void rotate(int degrees) {
        // The pivot is the defaultRect centre in the fitted frame, applied before userMatrix, so
        // the turn ignores drags and pinches.
        this.flipRotateMatrix.postRotate(degrees, defaultRect.width() / 2, defaultRect.height() / 2);
        setDrawMatrix(getCombinedMatrix());
        this.rotationDegree += degrees;
    }

    public void flip(boolean horizontal) {
        // A turn followed by a mirror equals the mirror followed by the opposite turn, so the
        // counter keeps the state as mirrors first, then the turn.
        this.rotationDegree = -this.rotationDegree;
        if (horizontal) {
            this.flippedHorizontal = !this.flippedHorizontal;
            // Same pivot as rotate(), so mirror and turn share one centre.
            this.flipRotateMatrix.postScale(-1, 1, defaultRect.width() / 2, defaultRect.height() / 2);
        } else {
            this.flippedVertically = !this.flippedVertically;
            this.flipRotateMatrix.postScale(1, -1, defaultRect.width() / 2, defaultRect.height() / 2);
        }
        setDrawMatrix(getCombinedMatrix());
    }

    public void setRotationAndFlip(int rotationDegree, boolean flipHorizontal, boolean flipVertical) {
        // The counter, the flags and flipRotateMatrix are reset, because rotate() adds to the matrix
        // and flip() toggles the flags rather than setting them. The config's rotation and flips
        // go back into flipRotateMatrix first, then the mirrors, then the turn.
        this.rotationDegree = 0;
        this.flippedHorizontal = false;
        this.flippedVertically = false;
        this.flipRotateMatrix.reset();
        if (collageConfig != null) {
            rotateAroundCenter(collageConfig.getRotation());
            if (collageConfig.isFlipHorizontal())
                flipAroundCenter(true);
            if (collageConfig.isFlipVertical())
                flipAroundCenter(false);
        }
        if (flipHorizontal)
            flip(true);
        if (flipVertical)
            flip(false);
        // For (90, true, false): the counter starts at 0, flip(true) negates 0, rotate(90) brings
        // it to 90, and the horizontal flag is set.
        rotate(rotationDegree);
    }

    public int getRotationDegree() {
        return rotationDegree;
    }

    public boolean isFlippedVertically() {
        return flippedVertically;
    }

    public boolean isFlippedHorizontal() {
        return flippedHorizontal;
    }

    /**
     * With no bitmap, the result is an empty rect at the origin. The returned rect is shared and
     * changes on the next call.
     */
    public RectF getMappedBounds(Matrix m) {
        if (sourceBitmap != null) {
            mappedRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            m.mapRect(mappedRect);
        } else {
            mappedRect.set(0, 0, 0, 0);
        }
        return mappedRect;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    /**
     * For a 100x100 view and image bounds of (10, 10, 190, 90): the height of 80 is centred with
     * deltaY = 0, and the width of 180 has left > 0, so deltaX = -10. deltaXY becomes [10, 0], and
     * false is returned because 10 is not over 100 / 5 = 20. deltaXY needs at least two slots and
     * receives the opposite of the correcting shift.
     */
    public boolean calcBoundsOffset(float[] deltaXY) {
        float deltaX = 0, deltaY = 0;
        RectF r = getMappedBounds(getDrawMatrix());
        RectF viewRect = new RectF();
        if (r.height() > getHeight()) {
            if (r.top > 0) {
                deltaY = -r.top;
            } else if (r.bottom < getHeight()) {
                deltaY = getHeight() - r.bottom;
            }
        } else {
            viewRect.set(0, 0, getWidth(), getHeight());
            deltaY = viewRect.top + (viewRect.height() - r.height()) / 2 - r.top;
        }
        if (r.width() > getWidth()) {
            if (r.left > 0) {
                deltaX = -r.left;
            } else if (r.right < getWidth()) {
                deltaX = getWidth() - r.right;
            }
        } else {
            viewRect.set(0, 0, getWidth(), getHeight());
            deltaX = viewRect.left + (viewRect.width() - r.width()) / 2 - r.left;
        }
        deltaXY[0] = -deltaX;
        deltaXY[1] = -deltaY;
        return Math.abs(deltaX) > getWidth() / 5 || Math.abs(deltaY) > getHeight() / 5;
    }

    // ======================= 多点触控 ==============================
    private boolean scaling = false;
    private boolean rotating = false;
    // Fractions of a degree not yet turned, so that slow twists add up.
    private float rotateRemainder = 0.0f;

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public void onTouchDown(MotionEvent e) {
        // Before a bitmap is set, gestures change nothing.
        if (!initialized) {
            return;
        }
        scaling = false;
    }

    @Override
    public void onTouchUp(MotionEvent e) {
        if (!initialized) {
            return;
        }
        scaling = false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!initialized) {
            return false;
        }
        if (!scaling) {
            // The scroll distance is the previous position minus the current one, so negating it
            // moves the image with the finger; this is skipped while pinching.
            userMatrix.postTranslate(-distanceX, -distanceY);
            setDrawMatrix(getCombinedMatrix());
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!initialized) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final RectF centerRect = getCurrentRect();
        // The focus is made relative to currentRect's origin; these values are read before the
        // initialized check.
        final float focusX = detector.getFocusX() - centerRect.left;
        final float focusY = detector.getFocusY() - centerRect.top;
        final float factor = detector.getScaleFactor();
        if (!initialized)
            return false;
        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
            return false;
        }
        Matrix combinedMatrix = getCombinedMatrix();
        RectF mappedRect = getMappedBounds(combinedMatrix);
        // If the scaled image would be narrower or shorter than the view, it scales about the view
        // centre, otherwise about the fingers: 120x150 bounds in a 100x100 view with factor 0.8
        // give 96 < 100, so the centre is used. Only the userMatrix change lasts, because
        // getCombinedMatrix rebuilds the local matrix below.
        if (mappedRect.width() * factor < getWidth() || mappedRect.height() * factor < getHeight()) {
            combinedMatrix.postScale(factor, factor, getWidth() / 2, getHeight() / 2);
            userMatrix.postScale(factor, factor, getWidth() / 2, getHeight() / 2);
        } else {
            combinedMatrix.postScale(factor, factor, focusX, focusY);
            userMatrix.postScale(factor, factor, focusX, focusY);
        }
        setDrawMatrix(getCombinedMatrix());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        if (!initialized) {
            return false;
        }
        scaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        if (!initialized) {
            return;
        }
        scaling = false;
    }

    @Override
    public boolean onRotate(RotateGestureDetector rotateGestureDetector) {
        // Only whole degrees are turned; the fraction is kept for the next event.
        rotateRemainder -= rotateGestureDetector.getRotationDegreesDelta();
        // The detector's delta is subtracted, and this callback skips the initialized check that
        // onRotateBegin makes. Three deltas of -0.4 give about 0.4, 0.8 and 1.2, so the third
        // event turns 1 degree and keeps about 0.2.
        int degrees = (int) rotateRemainder;
        rotateRemainder -= degrees;
        rotate(degrees);
        return true;
    }

    @Override
    public boolean onRotateBegin(RotateGestureDetector rotateGestureDetector) {
        if (!initialized) {
            return false;
        }
        rotating = true;
        return true;
    }

    @Override
    public void onRotateEnd(RotateGestureDetector rotateGestureDetector) {
        if (!initialized) {
            return;
        }
        rotating = false;
    }

    public void setIsInChange(boolean isInChange) {
        // Redraws on change so the cell appears or disappears at once.
        if (this.changing != isInChange) {
            this.changing = isInChange;
            invalidate();
        }
    }

    public boolean isInChange() {
        return changing;
    }

    /**
     * Width and height are at least 2. The image is drawn over white, unmasked, in view
     * coordinates, with the given layer alpha. The animation advances as in onDraw, and a
     * transparent bitmap comes back when no image is set.
     */
    public Bitmap getSnapshot(int alpha) {
        int width = Math.max(getWidth(), 2);
        int height = Math.max(getHeight(), 2);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        if (isInit()) {
            int sc = c.saveLayerAlpha(0, 0, width, height, alpha, Canvas.ALL_SAVE_FLAG);
            c.drawColor(Color.WHITE);
            if (animating()) {
                matrixAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
                if (transformation.getMatrix().equals(getDrawMatrix())) {
                    invalidate();
                } else {
                    setDrawMatrix(transformation.getMatrix());
                }
            } else {
                animating = false;
            }
            c.drawBitmap(getSourceBitmap(), getDrawMatrix(), fillPaint);
            c.restoreToCount(sc);
        }
        return bitmap;
    }

    // =================== for operation =======================
    public void translateBy(float deltaX, float deltaY) {
        // Does not redraw; setSourceBitmap, resetCollage and updateCollage call setDrawMatrix
        // after applyConfig. The bounds call only refreshes mappedRect.
        userMatrix.postTranslate(deltaX, deltaY);
        getMappedBounds(getCombinedMatrix());
    }

    // 绕中心点旋转
    public void rotateAroundCenter(int degrees) {
        // Unlike rotate(), this leaves rotationDegree unchanged and does not redraw, so config
        // turns are not counted in getRotationDegree.
        this.flipRotateMatrix.postRotate(degrees, defaultRect.width() / 2, defaultRect.height() / 2);
        getMappedBounds(getCombinedMatrix());
    }

    // 绕中心点翻转
    public void flipAroundCenter(boolean horizontal) {
        // Unlike flip(), this toggles no flag and does not negate the counter, so
        // getRotationDegree and the flip getters do not include config flips.
        if (horizontal) {
            this.flipRotateMatrix.postScale(-1, 1, defaultRect.width() / 2, defaultRect.height() / 2);
        } else {
            this.flipRotateMatrix.postScale(1, -1, defaultRect.width() / 2, defaultRect.height() / 2);
        }
        getMappedBounds(getCombinedMatrix());
    }

}

/*
 * Paints mosaic strokes over a picture and keeps them as an undo list. A stroke's path is stored
 * in picture pixels, mapped from touches through the inverse of the fit-and-zoom matrix, and
 * painted into resultBitmap as the finger moves. Releasing the finger appends the stroke and makes
 * every stroke shown; undo and redo only change shownStrokes, and redrawResult repaints that many
 * strokes onto a fresh copy of the source. A second finger, when scaling is on, discards the
 * stroke in progress and pans and zooms userMatrix instead.
 */
package com.almevio.module.edit.view.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.almevio.module.edit.view.HistoryView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints a mosaic over a picture with the finger: a pixelated copy of the picture, a tiled
 * texture, or, with the eraser, the picture itself. Each stroke is one step of undo and redo.
 * With setScalable(true) two fingers zoom and move the picture.
 */
public class MosaicView extends View implements HistoryView.HistoryListener {

    public enum BrushType {
        ERASER, NORMAL_MOSAIC, BITMAP_MOSAIC
    }

    public static class MosaicBrush {
        final BrushType type;
        final Bitmap bitmap;

        public MosaicBrush(BrushType type) {
            this(type, null);
        }

        public MosaicBrush(BrushType type, Bitmap bitmap) {
            this.type = type;
            this.bitmap = bitmap;
        }
    }

    private static class Stroke {
        final Path path = new Path();
        final MosaicBrush brush;
        final float width;

        Stroke(MosaicBrush brush, float width) {
            this.brush = brush;
            this.width = width;
        }
    }

    private Bitmap srcBitmap;
    private Bitmap resultBitmap;
    /**
     * Cached pixelated copy of srcBitmap; cleared only by setSrcBitmap.
     */
    private Bitmap pixelBitmap;
    /**
     * Canvas on resultBitmap; replaced on each redraw, so it must not be kept past redrawResult.
     */
    private Canvas resultCanvas;
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Strokes at indexes below this are painted; the rest are undone but kept for redo until the
     * next ACTION_DOWN drops them.
     */
    private int shownStrokes;
    private Stroke currentStroke;
    private MosaicBrush brush = new MosaicBrush(BrushType.NORMAL_MOSAIC);
    private float brushWidth = 30;
    private boolean showOrigin;
    private boolean scalable = true;
    private boolean zooming;
    private RectF clipRect;
    private final Matrix viewMatrix = new Matrix();
    /**
     * The user's pan and zoom, in view pixels, applied after the fit to the view.
     */
    private final Matrix userMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float lastFocusX;
    private float lastFocusY;

    public MosaicView(Context context) {
        this(context, null);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom happens around the pinch centre, so the point under the fingers stays put
                // while the factor changes.
                userMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public void setSrcBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;
        pixelBitmap = null;
        reset();
    }

    /**
     * Drops every stroke and shows the picture as given.
     */
    public void reset() {
        strokes.clear();
        shownStrokes = 0;
        currentStroke = null;
        redrawResult();
    }

    public void setBrush(MosaicBrush brush) {
        this.brush = brush;
    }

    /**
     * @param width the brush width in pixels of the view
     */
    public void setBrushWidth(float width) {
        brushWidth = width;
    }

    public void setHistoryView(HistoryView historyView) {
        historyView.setOnHistoryViewListener(this);
    }

    public void setShowOrigin(boolean showOrigin) {
        this.showOrigin = showOrigin;
        invalidate();
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
        if (!scalable) {
            userMatrix.reset();
            invalidate();
        }
    }

    /**
     * Painting and drawing stay inside rect, in view coordinates; null lifts the limit.
     */
    public void setClipRect(RectF rect) {
        // The rect is copied, so changing the caller's rect afterwards does not move the limit.
        clipRect = rect == null ? null : new RectF(rect);
        invalidate();
    }

    public boolean hasChanges() {
        return shownStrokes > 0;
    }

    public Bitmap getMosaicEffectBitmap() {
        return resultBitmap;
    }

    @Override
    public boolean canUndo() {
        return shownStrokes > 0;
    }

    @Override
    public boolean canRedo() {
        return shownStrokes < strokes.size();
    }

    @Override
    public void undo() {
        if (canUndo()) {
            shownStrokes--;
            redrawResult();
        }
    }

    @Override
    public void redo() {
        if (canRedo()) {
            shownStrokes++;
            redrawResult();
        }
    }

    private void redrawResult() {
        if (srcBitmap == null) {
            resultBitmap = null;
            return;
        }
        resultBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        resultCanvas = new Canvas(resultBitmap);
        for (int i = 0; i < shownStrokes; i++) {
            paintStroke(strokes.get(i));
        }
        invalidate();
    }

    private void paintStroke(Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(stroke.width);
        // SRC replaces pixels instead of blending, so painting the growing path again on every
        // move gives the same pixels rather than building up layers.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        if (stroke.brush.type == BrushType.ERASER) {
            // The eraser paints the untouched source back, one-to-one, because the shader and the
            // result bitmap share picture coordinates.
            paint.setShader(new BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else if (stroke.brush.type == BrushType.BITMAP_MOSAIC && stroke.brush.bitmap != null) {
            // A texture brush tiles its bitmap from the picture's corner; without a bitmap it
            // falls back to the pixelated mosaic.
            paint.setShader(new BitmapShader(stroke.brush.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            paint.setShader(new BitmapShader(getPixelBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        int save = resultCanvas.save();
        RectF clip = getClipInBitmap();
        if (clip != null) {
            // The clip is mapped through the current zoom, including when strokes are repainted
            // after undo or redo.
            resultCanvas.clipRect(clip);
        }
        resultCanvas.drawPath(stroke.path, paint);
        resultCanvas.restoreToCount(save);
    }

    /**
     * The picture in blocks of about 1/40 of its longer side.
     */
    private Bitmap getPixelBitmap() {
        if (pixelBitmap == null) {
            // For a 1200 x 800 picture block is 30, the small copy is 40 x 26, and scaling it back
            // up without filtering gives squares about 30 pixels wide.
            int block = Math.max(1, Math.max(srcBitmap.getWidth(), srcBitmap.getHeight()) / 40);
            Bitmap small = Bitmap.createScaledBitmap(srcBitmap, Math.max(1, srcBitmap.getWidth() / block),
                    Math.max(1, srcBitmap.getHeight() / block), false);
            pixelBitmap = Bitmap.createScaledBitmap(small, srcBitmap.getWidth(), srcBitmap.getHeight(), false);
        }
        return pixelBitmap;
    }

    private RectF getClipInBitmap() {
        if (clipRect == null) {
            return null;
        }
        updateMatrix();
        RectF clip = new RectF(clipRect);
        inverse.mapRect(clip);
        return clip;
    }

    /**
     * Fits the picture into the view, centred, then applies the user's zoom.
     */
    private void updateMatrix() {
        viewMatrix.reset();
        if (srcBitmap != null && getWidth() > 0 && getHeight() > 0) {
            viewMatrix.setRectToRect(new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // Applied after the fit, so the user's zoom works in view pixels around the pinch centre.
        viewMatrix.postConcat(userMatrix);
        viewMatrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (resultBitmap == null) {
            return;
        }
        updateMatrix();
        int save = canvas.save();
        if (clipRect != null) {
            canvas.clipRect(clipRect);
        }
        canvas.drawBitmap(showOrigin ? srcBitmap : resultBitmap, viewMatrix, bitmapPaint);
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || resultBitmap == null) {
            return false;
        }
        if (scalable) {
            // The detector sees every event, so it can track both fingers from the first touch
            // onward.
            scaleDetector.onTouchEvent(event);
        }
        updateMatrix();
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                zooming = false;
                // A new stroke drops the undone strokes; they can no longer be redone.
                while (strokes.size() > shownStrokes) {
                    strokes.remove(strokes.size() - 1);
                }
                // Divides by the picture-to-view scale so the stroke looks brushWidth wide on
                // screen, e.g. a 2000-wide picture in a 1000-wide view has scale 0.5 and 30
                // becomes 60 picture pixels.
                currentStroke = new Stroke(brush, brushWidth / mapScale());
                currentStroke.path.moveTo(point[0], point[1]);
                // A tiny segment makes a tap with no movement leave a round dot through the round
                // cap.
                currentStroke.path.lineTo(point[0] + 0.1f, point[1]);
                paintStroke(currentStroke);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (scalable) {
                    // A second finger turns the stroke into a zoom, so the stroke is dropped.
                    zooming = true;
                    currentStroke = null;
                    lastFocusX = (event.getX(0) + event.getX(1)) / 2;
                    lastFocusY = (event.getY(0) + event.getY(1)) / 2;
                    // Repaints from the strokes list, which removes the pixels the discarded
                    // stroke had already painted.
                    redrawResult();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (zooming && event.getPointerCount() > 1) {
                    float focusX = (event.getX(0) + event.getX(1)) / 2;
                    float focusY = (event.getY(0) + event.getY(1)) / 2;
                    // Pans by how far the midpoint of the first two fingers moved since the last
                    // event; the zoom itself comes from the scale detector.
                    userMatrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
                    lastFocusX = focusX;
                    lastFocusY = focusY;
                    invalidate();
                } else if (currentStroke != null) {
                    currentStroke.path.lineTo(point[0], point[1]);
                    paintStroke(currentStroke);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Null after a zoom or a cancel, so those gestures add no history step.
                if (currentStroke != null) {
                    strokes.add(currentStroke);
                    shownStrokes = strokes.size();
                    currentStroke = null;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                currentStroke = null;
                redrawResult();
                return true;
            default:
                return true;
        }
    }

    private float mapScale() {
        float[] values = new float[9];
        viewMatrix.getValues(values);
        // Reads the horizontal scale of the fit-and-zoom matrix; zero is replaced by 1 so the
        // brush width division in ACTION_DOWN stays finite.
        return values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
    }
}

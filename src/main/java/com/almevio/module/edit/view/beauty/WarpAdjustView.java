/*
 * Warps a picture around draggable circles and keeps the results as an undo history. The slider
 * callbacks start a step when one is pending, set its strength and warp the picture that was
 * showing when the step began. Undo and redo only move historyIndex, and rebuild then replays
 * steps 0 to historyIndex on a fresh copy of the source. Dragging a circle moves the shared
 * centers array and marks a new step pending, so the next slider drag adds a step instead of
 * changing the last one. Subclasses supply the circles, the neutral slider value and the per-point
 * warp.
 */
package com.almevio.module.edit.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The common part of the reshaping tools that warp the picture around draggable circles: each
 * slider drag after the circles moved is one history step, applied on top of the steps before it.
 */
abstract class WarpAdjustView extends View implements AdjustView {

    /**
     * Grid cells per side of the warp mesh; the picture is moved only at the 41 x 41 grid corners
     * and stretched linearly between them.
     */
    private static final int MESH = 40;

    static class Step {
        final float[] centers;
        final float radius;
        float strength;

        Step(float[] centers, float radius) {
            // The array is copied because onTouchEvent moves the live centers array in place;
            // sharing it would shift earlier steps whenever rebuild replays them.
            this.centers = centers.clone();
            this.radius = radius;
        }
    }

    private Bitmap sourceBitmap;
    /**
     * The picture the current step is warped from, taken from resultBitmap when the step starts,
     * so each slider move recomputes one step rather than the whole history.
     */
    private Bitmap baseBitmap;
    private Bitmap resultBitmap;
    private final List<Step> history = new ArrayList<>();
    /**
     * Index of the last step applied; -1 shows the source unchanged, and steps above it are undone
     * but still redoable.
     */
    private int historyIndex = -1;
    /**
     * True after an image change, undo, redo or a circle grab; the next slider drag then starts a
     * new step.
     */
    private boolean newStepPending = true;
    private boolean previewOnly;
    private float[] centers;
    private float radius;
    /**
     * Index of the dragged circle's x in centers (its y is at +1), -1 when no circle is held.
     */
    private int draggedHandle = -1;
    /**
     * Remembered from the slider callbacks so that undo, redo and a circle grab can put the slider
     * back at its neutral value.
     */
    private SeekBar seekBar;
    private final Matrix viewMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    WarpAdjustView(Context context) {
        super(context);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * The starting circle centres, x0, y0, x1, y1, ..., in pixels of a w x h picture.
     */
    abstract float[] initialCenters(int w, int h);

    abstract float initialRadius(int w, int h);

    /**
     * The slider position that leaves the picture as it is.
     */
    abstract int neutralProgress();

    /**
     * Moves the mesh point (x, y) of the picture for step; out[0], out[1] receive the new place.
     */
    abstract void warpPoint(Step step, float x, float y, float[] out);

    @Override
    public void setImage(Bitmap bitmap) {
        sourceBitmap = bitmap;
        history.clear();
        historyIndex = -1;
        newStepPending = true;
        if (bitmap != null) {
            centers = initialCenters(bitmap.getWidth(), bitmap.getHeight());
            radius = initialRadius(bitmap.getWidth(), bitmap.getHeight());
        }
        rebuild();
    }

    @Override
    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    @Override
    public void undo() {
        if (historyIndex >= 0) {
            historyIndex--;
            afterHistoryMove();
        }
    }

    @Override
    public void redo() {
        if (historyIndex < history.size() - 1) {
            historyIndex++;
            afterHistoryMove();
        }
    }

    private void afterHistoryMove() {
        newStepPending = true;
        rebuild();
        if (seekBar != null) {
            // A programmatic setProgress reaches onProgressChanged with fromUser false, which
            // returns early, so resetting the slider does not alter the history.
            seekBar.setProgress(neutralProgress());
        }
    }

    @Override
    public int getShowingHistoryIndex() {
        return historyIndex;
    }

    @Override
    public int getHistoryCount() {
        return history.size();
    }

    @Override
    public void setPreviewOnly(boolean previewOnly) {
        this.previewOnly = previewOnly;
        invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.seekBar = seekBar;
        startStepIfPending();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        if (!fromUser || sourceBitmap == null) {
            return;
        }
        startStepIfPending();
        // Maps the slider to a signed strength, e.g. RefineAdjustView with neutral 50 at progress
        // 80 gives 0.3, BustyAdjustView with neutral 0 at progress 60 gives 0.6.
        history.get(historyIndex).strength = (progress - neutralProgress()) / 100f;
        resultBitmap = apply(baseBitmap, history.get(historyIndex));
        invalidate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    /**
     * A new step starts after the circles moved or the history moved; it replaces any undone
     * steps.
     */
    private void startStepIfPending() {
        if (sourceBitmap == null || !newStepPending) {
            return;
        }
        newStepPending = false;
        // Drops the undone steps above historyIndex, so a new step after an undo makes them
        // unreachable by redo.
        while (history.size() > historyIndex + 1) {
            history.remove(history.size() - 1);
        }
        baseBitmap = resultBitmap;
        history.add(new Step(centers, radius));
        historyIndex = history.size() - 1;
    }

    /**
     * The source with the shown steps applied, one on top of the other.
     */
    private void rebuild() {
        if (sourceBitmap == null) {
            resultBitmap = null;
            invalidate();
            return;
        }
        // Rebuilding always starts from a copy of the source, so the steps are replayed in order
        // and each warps the output of the one before.
        Bitmap bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i <= historyIndex; i++) {
            bitmap = apply(bitmap, history.get(i));
        }
        resultBitmap = bitmap;
        invalidate();
    }

    private Bitmap apply(Bitmap bitmap, Step step) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float[] verts = new float[(MESH + 1) * (MESH + 1) * 2];
        float[] out = new float[2];
        int k = 0;
        for (int row = 0; row <= MESH; row++) {
            for (int col = 0; col <= MESH; col++) {
                // Grid corner (col, row) starts at (w*col/40, h*row/40); for a 400 x 400 picture
                // corner (10, 20) starts at (100, 200) before warpPoint moves it.
                warpPoint(step, (float) w * col / MESH, (float) h * row / MESH, out);
                verts[k++] = out[0];
                verts[k++] = out[1];
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmapMesh(bitmap, MESH, MESH, verts, 0, null, 0, bitmapPaint);
        return result;
    }

    private void updateMatrix() {
        viewMatrix.reset();
        if (sourceBitmap != null && getWidth() > 0 && getHeight() > 0) {
            viewMatrix.setRectToRect(new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // The inverse maps touch points from view pixels back to picture pixels, where centers and
        // radius live.
        viewMatrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (resultBitmap == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(previewOnly ? sourceBitmap : resultBitmap, viewMatrix, bitmapPaint);
        if (!previewOnly) {
            // Converts the radius from picture pixels to view pixels with the same scale the
            // picture is drawn at.
            float scale = viewMatrix.mapRadius(radius);
            for (int i = 0; i + 1 < centers.length; i += 2) {
                float[] p = {centers[i], centers[i + 1]};
                viewMatrix.mapPoints(p);
                canvas.drawCircle(p[0], p[1], scale, handlePaint);
            }
        }
    }

    /**
     * Dragging a circle moves it; the next slider drag then starts a new step.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sourceBitmap == null || previewOnly) {
            return false;
        }
        updateMatrix();
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggedHandle = -1;
                for (int i = 0; i + 1 < centers.length; i += 2) {
                    // The first circle containing the touch wins when circles overlap.
                    if (Math.hypot(p[0] - centers[i], p[1] - centers[i + 1]) <= radius) {
                        draggedHandle = i;
                        break;
                    }
                }
                if (draggedHandle < 0) {
                    // Returning false on a miss lets the rest of the gesture go to other views.
                    return false;
                }
                newStepPending = true;
                if (seekBar != null) {
                    seekBar.setProgress(neutralProgress());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedHandle >= 0) {
                    // Centres are held inside the picture bounds; the warp already shown stays as
                    // it was until the next slider drag.
                    centers[draggedHandle] = Math.max(0, Math.min(sourceBitmap.getWidth(), p[0]));
                    centers[draggedHandle + 1] = Math.max(0, Math.min(sourceBitmap.getHeight(), p[1]));
                    invalidate();
                }
                return true;
            default:
                draggedHandle = -1;
                return true;
        }
    }
}

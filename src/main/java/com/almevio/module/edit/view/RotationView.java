package com.almevio.module.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a picture turned in 90 degree steps, mirrored, and turned by a free angle. A free angle
 * zooms the picture so it still fills its frame; the frame is the picture after the 90 degree
 * steps. The result is the picture as shown, at full size.
 */
public class RotationView extends View {

    private Bitmap bitmap;
    private int quarterTurns;
    private float freeAngle;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();

    public RotationView(Context context) {
        this(context, null);
    }

    public RotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void reset() {
        quarterTurns = 0;
        freeAngle = 0;
        flipHorizontal = false;
        flipVertical = false;
        invalidate();
    }

    public void rotateLeft() {
        quarterTurns = (quarterTurns + 3) % 4;
        invalidate();
    }

    public void rotateRight() {
        quarterTurns = (quarterTurns + 1) % 4;
        invalidate();
    }

    /**
     * Mirrors the picture as shown: with an odd number of quarter turns the shown left-right axis
     * is the picture's up-down axis.
     */
    public void flipHorizontal() {
        if (quarterTurns % 2 == 0) {
            flipHorizontal = !flipHorizontal;
        } else {
            flipVertical = !flipVertical;
        }
        invalidate();
    }

    public void flipVertical() {
        if (quarterTurns % 2 == 0) {
            flipVertical = !flipVertical;
        } else {
            flipHorizontal = !flipHorizontal;
        }
        invalidate();
    }

    public void setRotateAngle(float degrees) {
        freeAngle = degrees;
        invalidate();
    }

    /**
     * The whole turn in degrees, clockwise, applied after the mirroring.
     */
    public float getViewRotate() {
        return quarterTurns * 90 + freeAngle;
    }

    public float getRotate() {
        return getViewRotate();
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public boolean hasChanges() {
        return quarterTurns != 0 || freeAngle != 0 || flipHorizontal || flipVertical;
    }

    public Bitmap getRotateBitmap() {
        if (bitmap == null) {
            return null;
        }
        int width = quarterTurns % 2 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        int height = quarterTurns % 2 == 0 ? bitmap.getHeight() : bitmap.getWidth();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        buildMatrix(1f, width / 2f, height / 2f);
        canvas.drawBitmap(bitmap, matrix, paint);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float frameWidth = quarterTurns % 2 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        float frameHeight = quarterTurns % 2 == 0 ? bitmap.getHeight() : bitmap.getWidth();
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float fit = Math.min(availableWidth / frameWidth, availableHeight / frameHeight);
        float centerX = getPaddingLeft() + availableWidth / 2;
        float centerY = getPaddingTop() + availableHeight / 2;
        int save = canvas.save();
        canvas.clipRect(centerX - frameWidth * fit / 2, centerY - frameHeight * fit / 2,
                centerX + frameWidth * fit / 2, centerY + frameHeight * fit / 2);
        buildMatrix(fit, centerX, centerY);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restoreToCount(save);
    }

    /**
     * Mirror, turn and scale about the picture's centre, then move the centre to (cx, cy). The
     * free angle adds the zoom that keeps the frame covered.
     */
    private void buildMatrix(float scale, float cx, float cy) {
        float w = quarterTurns % 2 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        float h = quarterTurns % 2 == 0 ? bitmap.getHeight() : bitmap.getWidth();
        double rad = Math.toRadians(freeAngle);
        float cos = (float) Math.abs(Math.cos(rad));
        float sin = (float) Math.abs(Math.sin(rad));
        float cover = Math.max((w * cos + h * sin) / w, (w * sin + h * cos) / h);
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        matrix.postRotate(getViewRotate());
        matrix.postScale(scale * cover, scale * cover);
        matrix.postTranslate(cx, cy);
    }
}

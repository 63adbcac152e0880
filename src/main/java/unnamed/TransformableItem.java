/*
 * Holds the geometry and transform state of an on-screen item: a base rectangle, a display
 * rectangle, handle rectangles, rotation, offset, per-axis scale and opacity. Subclasses must give
 * the scale limits and may hide handles by overriding the has methods, which all default to true.
 * Getters hand out the live RectF objects, so callers move handles by changing them in place.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;

public abstract class TransformableItem {
    // 底图矩形
    private RectF baseRect = new RectF();
    // 显示区域矩形
    private RectF displayRect = new RectF();
    // 拖动手柄矩形
    private RectF dragHandle = new RectF();
    // 透明度手柄矩形
    private RectF opacityHandle = new RectF();
    // 删除手柄矩形
    private RectF deleteHandle = new RectF();
    // 翻转手柄矩形
    private RectF flipHandle = new RectF();
    // 左手柄矩形
    private RectF leftHandle = new RectF();
    // 右手柄矩形
    private RectF rightHandle = new RectF();
    // 上手柄矩形
    private RectF topHandle = new RectF();
    // 下手柄矩形
    private RectF bottomHandle = new RectF();
    // 矩阵旋转
    private Matrix rotationMatrix = new Matrix();

    // 是否有翻转手柄
    public boolean hasFlipHandle() {
        return true;
    }

    // 是否有右手柄
    public boolean hasRightHandle() {
        return true;
    }

    // 是否有下手柄
    public boolean hasBottomHandle() {
        return true;
    }

    // 是否有上手柄
    public boolean hasTopHandle() {
        return true;
    }

    // 最小比例
    public abstract float getMinScale();

    // 最大比例
    public abstract float getMaxScale();

    // 是否有透明度手柄
    public boolean hasOpacityHandle() {
        return true;
    }

    // 是否有左手柄
    public boolean hasLeftHandle() {
        return true;
    }

    /**
     * Rotation and offset start at 0; scale and opacity start at 1.
     */
    private float rotation;
    private float offset;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float opacity = 1.0f;

    /**
     * Reuses one Matrix, rebuilding it on each call as a rotation by minus rotation degrees about
     * the base rectangle's centre, so a kept reference changes on the next call.
     */
    public Matrix getRotationMatrix() {
        rotationMatrix.setRotate(-rotation, baseRect.centerX(), baseRect.centerY());
        return rotationMatrix;
    }

    public RectF getBaseRect() {
        return baseRect;
    }

    /**
     * Keeps the given rectangle by reference but gives the display rectangle its own copy, so
     * later edits to one do not move the other; a display rectangle set earlier is replaced.
     */
    public void setBaseRect(RectF baseRect) {
        this.baseRect = baseRect;
        this.displayRect = new RectF(this.baseRect);
    }

    /**
     * Stores the rectangle by reference without copying, unlike setBaseRect.
     */
    public void setDisplayRect(RectF rectF) {
        displayRect = rectF;
    }

    public RectF getDisplayRect() {
        return displayRect;
    }

    public RectF getDragHandle() {
        return dragHandle;
    }

    public RectF getOpacityHandle() {
        return opacityHandle;
    }

    public RectF getFlipHandle() {
        return flipHandle;
    }

    public RectF getDeleteHandle() {
        return deleteHandle;
    }

    public RectF getLeftHandle() {
        return leftHandle;
    }

    public RectF getRightHandle() {
        return this.rightHandle;
    }

    public RectF getTopHandle() {
        return topHandle;
    }

    public RectF getBottomHandle() {
        return bottomHandle;
    }

    public float getRotation() {
        return rotation;
    }

    public float getOffset() { return offset; }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setOffset(float offset) { this.offset = offset; }

    public void setScaleX(float scaleX) { this.scaleX = scaleX; }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }
}

package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;

public abstract class TransformableItem {
    // 底图矩形
    private RectF baseRect = new RectF();
    // 显示区域矩形
    private RectF displayRect = new RectF();
    // 裁剪区域矩形
    private RectF cropRect = new RectF();
    // 边框区域矩形
    private RectF frameRect = new RectF();
    // 内边框矩形
    private RectF innerRect = new RectF();
    // 外边框矩形
    private RectF outerRect = new RectF();
    // 内容区域矩形
    private RectF contentRect = new RectF();
    // 内边距区域矩形
    private RectF paddingRect = new RectF();
    // 触摸区域矩形
    private RectF touchRect = new RectF();
    // 剪切区域矩形
    private RectF clipRect = new RectF();
    // 矩阵旋转
    private Matrix rotationMatrix = new Matrix();

    // 是否可移动
    public boolean canMove() {
        return true;
    }

    // 是否可放大
    public boolean canScale() {
        return true;
    }

    // 是否可缩小
    public boolean canResize() {
        return true;
    }

    // 是否可裁剪
    public boolean canCrop() {
        return true;
    }

    // 最小比例
    public abstract float getMinScale();

    // 最大比例
    public abstract float getMaxScale();

    // 是否可旋转
    public boolean canRotate() {
        return true;
    }

    // 是否可翻转
    public boolean canFlip() {
        return true;
    }

    private float rotation;
    private float offset;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float scaleZ = 1.0f;

    public Matrix getRotationMatrix() {
        rotationMatrix.setRotate(-rotation, baseRect.centerX(), baseRect.centerY());
        return rotationMatrix;
    }

    public RectF getBaseRect() {
        return baseRect;
    }

    public void setBaseRect(RectF baseRect) {
        this.baseRect = baseRect;
        this.displayRect = new RectF(this.baseRect);
    }

    public void setDisplayRect(RectF rectF) {
        displayRect = rectF;
    }

    public RectF getDisplayRect() {
        return displayRect;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public RectF getFrameRect() {
        return frameRect;
    }

    public RectF getOuterRect() {
        return outerRect;
    }

    public RectF innerRect() {
        return innerRect;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public RectF getPaddingRect() {
        return this.paddingRect;
    }

    public RectF getTouchRect() {
        return touchRect;
    }

    public RectF getClipRect() {
        return clipRect;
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

    public float getScaleZ() {
        return scaleZ;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setOffset(float offset) { this.offset = offset; }

    public void setScaleX(float scaleX) { this.scaleX = scaleX; }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setScaleZ(float scaleZ) {
        this.scaleZ = scaleZ;
    }
}

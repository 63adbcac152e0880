/*
 * Draws a rounded progress bar with a white dot at the end of the fill and a percentage label in a
 * band above it, for one download task. Progress comes from three sources: setTaskId reads the
 * task's downloaded bytes from DLDownLoadManager, onProgress and onComplete take
 * ResourceDownloader events filtered by taskId, and callers can also use setCurrentProcess
 * directly. The height is fixed by onMeasure, onLayout computes the corner radii, and onDraw uses
 * both.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.almevio.module.store.ResourceDownloader;
import com.app.OneApplication;
import com.quaberio.utils.DensityUtils;
import com.quaberio.utils.DrawUtils;
import com.space.dlmodule.DLDownLoadManager;
import com.space.dlmodule.DownloadListener;

import unnamed.DownloadTask;

/**
 * Provide UI for display sticker package download progress
 */
public class StickerDownloadProgressView extends View implements DownloadListener {
    /**
     * One paint is shared by the track, the fill, the dot and the text, so each drawing step sets
     * its color first.
     */
    private Paint paint;
    // 默认颜色
    private int progressColor = 0xFFFF6671;
    private int thumbColor = 0xFFFFFFFF;
    private int trackColor = 0xFFD9D9D9;

    private float thumbRadius;
    // 高度
    private float barHeight;
    private float viewWidth;
    /**
     * Holds eight values, an x and y radius for each of the four corners as Path.addRoundRect
     * expects. onLayout fills all of them.
     */
    private float[] cornerRadii;

    private RectF barRect;
    private Path clipPath;
    private Rect textBounds;
    /**
     * The gap between the text band and the bar, used both above and below it.
     */
    private float verticalPadding;
    /**
     * A percentage that is used as given, with no clamping to 0..100.
     */
    private int progress;
    private String taskId;

    public StickerDownloadProgressView(Context context) {
        super(context);
        init();
    }

    public StickerDownloadProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerDownloadProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    // thumb：进度滑条,即进度的那个小圆点
    private void init() {
        thumbRadius = DensityUtils.dpToPx(OneApplication.getInstance(), 3f);
        barHeight = DensityUtils.dpToPx(OneApplication.getInstance(), 10f);
        cornerRadii = new float[8];
        barRect = new RectF();
        clipPath = new Path();
        textBounds = new Rect();
        verticalPadding = DensityUtils.dpToPx(OneApplication.getInstance(), 6f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    //设置画笔的颜色
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        paint.setTextSize(DensityUtils.dpToPx(OneApplication.getInstance(), 10f));
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.FILL);
        paint.getTextBounds("50%", 0, 2, textBounds);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ResourceDownloader.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResourceDownloader.getInstance().removeListener(this);
    }

    public void setCurrentProcess(int process) {
        progress = process;
        invalidate();
    }

    /**
     * Turns the task's bytes into a percent. For example, 3,000 of 12,000 bytes gives 0.25 × 100 =
     * 25. If no task is found, or the total is 0, the previous progress is kept.
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
        DownloadTask task = DLDownLoadManager.getInstance().findTask(this.taskId);
        if (task != null) {
            if (task.getTotalBytes() != 0) setCurrentProcess((int) (task.getDownloadedBytes() * 1.0f / task.getTotalBytes() * 100));
        }
    }

    /**
     * Forces the bar to 100 when its own task completes.
     */
    @Override
    public void onComplete(DownloadTask task) {
        if (TextUtils.equals(task.getTaskId(), taskId)) {
            setCurrentProcess(100);
        }
    }

    /**
     * Resume, pause, start and failure leave the bar as it is.
     */
    @Override
    public void onResume(DownloadTask task) {

    }

    @Override
    public void onPause(DownloadTask task) {

    }

    @Override
    public void onStart(DownloadTask task) {

    }

    /**
     * The reported value is used directly as the percent.
     */
    @Override
    public void onProgress(DownloadTask task, int process) {
        if (TextUtils.equals(task.getTaskId(), taskId)) {
            setCurrentProcess(process);
        }
    }

    @Override
    public void onFailed(DownloadTask task, int errorCode, String errorMsg) {

    }

    /**
     * Keeps the width the parent gave and fixes the height at bar + 2 × (padding + text height).
     * For example, with a 30px bar, 18px padding and 20px text, the height is 30 + 2 × 38 = 106px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Calculate desire size
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (barHeight + (verticalPadding + textBounds.height()) * 2), MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Setting every radius to half the bar height gives both ends of the bar fully round caps.
        viewWidth = getMeasuredWidth();
        // Calculate rounded corner pixels
        float cornerRadius = barHeight * 1.0f / 2;
        for (int i = 0; i < cornerRadii.length; i++) {
            cornerRadii[i] = cornerRadius;
        }
    }
    // 重写OnDraw方法
    @Override
    protected void onDraw(Canvas canvas) {
        // The outer save is undone after the dot, so the label afterwards is drawn in the top
        // band, which is not shifted.
        canvas.save();

        // 画圆角背景
        canvas.translate(0, verticalPadding + textBounds.height());
        float startX = 0;
        float endX = viewWidth;
        float startY = 0;
        float endY = startY + barHeight;
        // The track fills the whole width and is clipped to its rounded rectangle.
        barRect.set(startX, startY, endX, endY);
        clipPath.reset();
        clipPath.addRoundRect(barRect, cornerRadii, Path.Direction.CW);

        canvas.save();
        canvas.clipPath(clipPath);
        paint.setColor(trackColor);
        canvas.drawRect(barRect, paint);
        canvas.restore();

        // 画进度条
        endX = viewWidth * (progress * 1.0f / 100);
        endY = startY + barHeight;
        barRect.set(startX, startY, endX, endY);
        clipPath.reset();
        clipPath.addRoundRect(barRect, cornerRadii, Path.Direction.CW);
        paint.setColor(progressColor);
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawRect(barRect, paint);
        canvas.restore();

        paint.setColor(thumbColor);
        // The offset is the gap between the dot and the bar edge, so the dot sits inside the
        // fill's rounded end and is centred vertically. For example, with a 30px bar and a 9px
        // radius, the offset is 6, thumbY is 15 (the middle) and the centre x is 15px before the
        // end of the fill.
        float thumbXOffset = 1.0f / 2 * (barHeight - 2 * thumbRadius);
        float startThumbX = viewWidth * (progress * 1.0f / 100) - thumbXOffset - thumbRadius;
        float thumbY = thumbRadius + thumbXOffset;
        canvas.save();
        canvas.translate(startThumbX, thumbY);
        canvas.drawCircle(0, 0, thumbRadius, paint);
        canvas.restore();

        canvas.restore();

        // Centres the label over the dot, then clamps it to 0..viewWidth - text width. For
        // example, at progress 0 with a 9px radius, a 6px offset and 20px text, the x is -15 - 10
        // = -25, which becomes 0.
        float progressX = viewWidth * (progress * 1.0f / 100) - thumbXOffset - thumbRadius - textBounds.width() / 2;
        if (progressX < 0) {
            progressX = 0;
        } else if (progressX > viewWidth - textBounds.width()) {
            progressX = viewWidth - textBounds.width();
        }
        paint.setColor(progressColor);
        DrawUtils.drawText(canvas, progress + "%", (int) progressX, 0, paint);
    }

}

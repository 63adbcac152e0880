/*
 * A vertical-stretch editor built on PhotoView: two on-screen handles mark a horizontal band of
 * the image, and a SeekBar rescales that band's height between 0.7 and 1.3 while the parts above
 * and below keep their height. Each band becomes a Slice in a history stack, and redraw replays
 * the slices up to historyIndex from the source into a taller transparent work bitmap that
 * PhotoView displays. Handles live in view coordinates and slices in work-bitmap rows, so
 * onStartTrackingTouch and updateHandlePositions convert between them through displayRect, which
 * onMatrixChanged keeps current. setImage must be called first, since the touch, seek and draw
 * paths read the bitmaps and rectangles it creates.
 */
package com.almevio.module.edit.view.beauty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.almevio.camera.R;
import com.app.OneApplication;
import com.quaberio.photoview.OnMatrixChangedListener;
import com.quaberio.photoview.PhotoView;
import com.quaberio.utils.AngleUtils;
import com.quaberio.utils.DensityUtils;

import java.util.Iterator;
import java.util.Stack;

public class LeggyAdjustView extends PhotoView implements OnSeekBarChangeListener, AdjustView, OnMatrixChangedListener {
    /*静态资源*/
    private static final int lineLeft = DensityUtils.dpToPx(OneApplication.getAppContext(), 4.0F);
    /**
     * Each guide line spans handle y minus half this thickness to plus half of it.
     */
    private static final int lineThickness = DensityUtils.dpToPx(OneApplication.getAppContext(), 2.0F);
    private static final int handleRadius = DensityUtils.dpToPx(OneApplication.getAppContext(), 14.0F);
    /**
     * Handles must stay at least one handle diameter apart while dragging.
     */
    private static final int minHandleGap = 2 * handleRadius;

    private Stack<Slice> history = new Stack<>();//操作记录
    /**
     * Index of the last slice that redraw applies; -1 means no slice is applied and the original
     * image shows.
     */
    private int historyIndex = -1;
    /**
     * When true, the next seek creates a new Slice from the current handles instead of rescaling
     * currentSlice.
     */
    private boolean resetPending = true;
    private Paint handlePaint = new Paint();//画笔持有者
    private Rect lineRect = new Rect();//操作线持有者
    private Point topHandle = new Point();//上面的操作点
    private Point bottomHandle = new Point();//下面的操作点
    /**
     * Starts true, so the band and lines show until the first handle drag or seek sets it false.
     */
    private boolean showGuides = true;
    private int progress = 50;//当前进度
    private boolean previewOnly;//是否仅预览模式
    private Bitmap sourceBitmap;//原始位图
    private Paint bitmapPaint;//位图画笔
    private Bitmap workBitmap;//工作位图
    private Canvas workCanvas;//工作画布
    private Bitmap compositeBitmap;//最新的一次操作的对原始图片进行处理得到的结果位图
    private Canvas historyCanvas;
    private RectF baseRect;//原始矩形
    private RectF currentRect;//当前矩形
    private int maxImageHeight;//允许的最大高度
    private int minImageHeight;//允许的最小高度
    private RectF displayRect;//当前图片呈现大小
    private Slice currentSlice;//当前操作点
    private Bitmap handleBitmap;
    private boolean draggingTop;//正在拉动上面的点
    private boolean draggingBottom;//正在拉动下面的点
    private boolean tracking;
    private SeekBar seekBar;//进度条
    private float lastTouchX;
    private float lastTouchY;

    public LeggyAdjustView(Context context) {
        this(context, null);
    }

    public LeggyAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Zoom is turned off, and this view listens to its own matrix so displayRect follows where the
     * image is laid out.
     */
    public LeggyAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnMatrixChangeListener(this);
        this.setZoomable(false);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Style.FILL);
        handlePaint.setColor(Color.WHITE);
        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_frame_up);
    }

    public boolean hasHistory() {
        return !history.empty();
    }

    @Override
    public int getHistoryCount() {
        return history == null ? 0 : history.size();
    }

    @Override
    public int getShowingHistoryIndex() {
        return historyIndex;
    }

    @Override
    public void undo() {
        if (hasHistory()) {
            clampHistoryIndex();
            if (historyIndex >= 0) {
                --historyIndex;
                redraw();
                resetPending = true;
                if (seekBar != null) {
                    seekBar.setProgress(50);
                }
            }
        }
    }

    @Override
    public void redo() {
        clampHistoryIndex();
        if (history.size() >= 1 && historyIndex < history.size() - 1) {
            ++historyIndex;
            redraw();
            resetPending = true;
            if (seekBar != null) {
                seekBar.setProgress(50);
            }
        }
    }

    @Override
    public void setPreviewOnly(boolean previewOnly) {
        this.previewOnly = previewOnly;
        redraw();
    }

    /**
     * Keeps historyIndex within -1 to size-1; any value outside that range jumps to the newest
     * entry.
     */
    private void clampHistoryIndex() {
        if (history.size() == 0) {
            historyIndex = -1;
        }
        if (historyIndex < -1 || historyIndex >= history.size()) {
            historyIndex = history.size() - 1;
        }
    }

    /**
     * Pops every entry above historyIndex; for example, size 5 with index 2 pops two and leaves
     * three, and index -1 pops all.
     */
    private void discardRedoHistory() {
        if (historyIndex < history.size() - 1) {
            for (int i = history.size() - 1 - historyIndex; i > 0; --i) {
                history.pop();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        // A down away from both handles returns false, so the rest of that gesture is not
        // delivered here.
        if (action == MotionEvent.ACTION_DOWN) {
            //事件处理之丢失重做的动作
            this.discardRedoHistory();
            if (this.seekBar != null) {
                this.seekBar.setProgress(50);
                // The bar now stands for scale 1.0, so the next seek starts a new slice.
                this.resetPending = true;
            }

            // Hit test: a touch counts as grabbing a handle when it lies strictly within
            // handleRadius of that handle's centre.
            if ((float) AngleUtils.distance(x, y, (float) this.topHandle.x, (float) this.topHandle.y) < (float) handleRadius) {
                //拖动上方的点
                this.draggingTop = true;
                this.resetPending = true;
                this.showGuides = false;
                return true;
            } else if ((float) AngleUtils.distance(x, y, (float) this.bottomHandle.x, (float) this.bottomHandle.y) < (float) handleRadius) {
                //拖动下方的点
                this.draggingBottom = true;
                this.resetPending = true;
                this.showGuides = false;
                return true;
            }

            return false;
        } else {
            float heightDiff;
            if (action == MotionEvent.ACTION_MOVE) {
                // heightDiff is the transparent padding above or below the current image,
                // converted to screen pixels. For example, a work height of 1300, a currentRect
                // height of 1000 and a display height of 650 give a ratio of 0.5 and 150 * 0.5 =
                // 75 px.
                float heightRatio = 1.0F * displayRect.height() / workBitmap.getHeight();
                heightDiff = (workBitmap.getHeight() - currentRect.height()) / 2 * heightRatio;
                if (draggingTop) {
                    // A move is ignored when it would enter the top padding, cross the other
                    // handle, or come closer than minHandleGap; it still returns true so the
                    // gesture is kept.
                    if (y - displayRect.top < heightDiff || y > (float) bottomHandle.y
                            || Math.abs(y - bottomHandle.y) < minHandleGap) {
                        return true;
                    }

                    topHandle.y = (int) y;
                    invalidate();
                    return true;
                }

                if (this.draggingBottom) {
                    if (this.displayRect.bottom - y < heightDiff || y < (float) this.topHandle.y
                            || Math.abs(y - this.topHandle.y) < minHandleGap) {
                        return true;
                    }

                    this.bottomHandle.y = (int) y;
                    this.invalidate();
                    return true;
                }
            }

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                this.draggingTop = false;
                this.draggingBottom = false;
                this.invalidate();
            }

            this.lastTouchX = x;
            this.lastTouchY = y;
            return true;
        }
    }

    /**
     * If no bitmaps have been made yet and there is no history, it initialises them from
     * sourceBitmap. Otherwise it restarts from baseRect and replays slices 0..historyIndex in
     * stack order. Each slice is applied to the result of the ones before it.
     */
    private void redraw() {
        if (this.history.size() == 0 && this.workBitmap == null) {
            this.setSourceBitmap(this.sourceBitmap);
            this.invalidate();
        } else {
            this.currentRect = new RectF(this.baseRect);
            // The CLEAR mode leaves the whole bitmap transparent, so rows outside the image stay
            // empty.
            this.workCanvas.drawColor(-1, Mode.CLEAR);
            this.workCanvas.drawBitmap(this.sourceBitmap, 0.0F, this.currentRect.top, this.bitmapPaint);
            // Preview mode stops after the unmodified source is drawn, so the original shows
            // without discarding history.
            if (this.previewOnly) {
                this.invalidate();
                return;
            }

            LeggyAdjustView.Slice slice;
            RectF sliceRect;
            Rect rect = new Rect();
            int index = 0;
            Iterator iterator = this.history.iterator();

            while (true) {
                while (iterator.hasNext()) {
                    slice = (LeggyAdjustView.Slice) iterator.next();
                    if (index > this.historyIndex) {
                        break;
                    }

                    float localSliceHeight = (float) (slice.bottom - slice.top) * 1.0F * slice.scale;
                    // The new total height is the rows above unchanged, plus the slice times its
                    // scale, plus the rows below unchanged. Example: currentRect 150..1150 with
                    // slice 400..600 at 1.3 gives 250 + 260 + 550 = 1060, so scaleY = 1.06.
                    float scaleY = ((slice.top - this.currentRect.top) + localSliceHeight + (this.currentRect.bottom - (float) slice.bottom)) / this.currentRect.height();
                    sliceRect = new RectF();
                    Matrix transformMatrix = new Matrix();
                    transformMatrix.postTranslate(-this.currentRect.centerX(), -this.currentRect.centerY());
                    transformMatrix.postScale(1.0F, scaleY);
                    transformMatrix.postTranslate(this.currentRect.centerX(), this.currentRect.centerY());
                    // Scaling about the centre keeps the grown or shrunk image centred in the work
                    // bitmap; in the example the new rect is 120..1180.
                    transformMatrix.mapRect(sliceRect, this.currentRect);
                    Rect aboveSrc = new Rect((int) this.currentRect.left, (int) this.currentRect.top, (int) this.currentRect.right, slice.top);
                    Rect sliceSrc = new Rect((int) this.currentRect.left, slice.top, (int) this.currentRect.right, slice.bottom);
                    Rect belowSrc = new Rect((int) this.currentRect.left, slice.bottom, (int) this.currentRect.right, (int) this.currentRect.bottom);
                    // The destination pieces stack with no gap: above keeps its 250 rows
                    // (120..370), the slice becomes 260 rows (370..630), and below fills the rest
                    // (630..1180).
                    Rect aboveDst = new Rect((int) sliceRect.left, (int) sliceRect.top, (int) sliceRect.right, (int) sliceRect.top + (slice.top - (int) this.currentRect.top));
                    int stretchedBottom = aboveDst.bottom + (int) ((float) (slice.bottom - slice.top) * 1.0F * slice.scale);
                    rect = new Rect((int) sliceRect.left, aboveDst.bottom, (int) sliceRect.right, stretchedBottom);
                    Rect belowDst = new Rect((int) sliceRect.left, stretchedBottom, (int) sliceRect.right, (int) sliceRect.bottom);
                    // The pieces are read from workBitmap, so they are written into
                    // compositeBitmap first and then copied back, so the next slice reads the
                    // stretched result.
                    this.historyCanvas.drawColor(-1, Mode.CLEAR);
                    this.historyCanvas.drawBitmap(this.workBitmap, aboveSrc, aboveDst, this.bitmapPaint);
                    this.historyCanvas.drawBitmap(this.workBitmap, sliceSrc, rect, this.bitmapPaint);
                    this.historyCanvas.drawBitmap(this.workBitmap, belowSrc, belowDst, this.bitmapPaint);
                    this.workCanvas.drawColor(-1, Mode.CLEAR);
                    this.workCanvas.drawBitmap(this.compositeBitmap, 0.0F, 0.0F, this.bitmapPaint);
                    // Slice rows are fixed work-bitmap rows, so each later slice is measured
                    // against this updated rect.
                    this.currentRect = sliceRect;
                    ++index;
                }

                this.invalidate();
                final Rect resultRect = rect;
                // Posted, so the handles are placed on the last applied slice's stretched band.
                // When no slice ran, rect stays empty and the handles fall back to the middle
                // third.
                this.post(new Runnable() {
                    public void run() {
                        LeggyAdjustView.this.updateHandlePositions(resultRect);
                    }
                });
                return;
            }
        }
    }

    /**
     * Sets the height limits and a centred baseRect inside a canvas 1.3 times taller. For example,
     * height 1000 gives max 1300, min 700, padding 150 and baseRect rows 150..1150. The two
     * bitmaps are created only on the first call and are reused afterwards.
     */
    private void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        this.maxImageHeight = (int) ((float) this.sourceBitmap.getHeight() * 1.3F);
        this.minImageHeight = (int) ((float) this.sourceBitmap.getHeight() * 0.70000005F);
        int padding = (this.maxImageHeight - this.sourceBitmap.getHeight()) / 2;
        this.baseRect = new RectF(0.0F, (float) padding, (float) this.sourceBitmap.getWidth(), (float) (this.sourceBitmap.getHeight() + padding));
        this.currentRect = new RectF(this.baseRect);
        if (this.compositeBitmap == null) {
            this.compositeBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), this.maxImageHeight, Config.ARGB_8888);
            this.historyCanvas = new Canvas(this.compositeBitmap);
        }

        if (this.workBitmap == null) {
            this.workBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), this.maxImageHeight, Config.ARGB_8888);
            this.workCanvas = new Canvas(this.workBitmap);
        }

        this.workCanvas.drawColor(-1, Mode.CLEAR);
        this.workCanvas.drawBitmap(this.sourceBitmap, 0.0F, (float) padding, this.bitmapPaint);
    }

    @Override
    public void onMatrixChanged(RectF rect) {
        this.displayRect = rect;
    }

    /**
     * Maps a band in work-bitmap coordinates onto the view with the same CENTER fit that maps the
     * bitmap into displayRect. An empty rect is replaced by the middle third of baseRect. Nothing
     * happens until a display rect is known.
     */
    private void updateHandlePositions(Rect rect) {
        if (this.displayRect == null) {
            return;
        }
        Rect initRect;
        if (rect.width() != 0 || rect.height() != 0) {
            initRect = rect;
        } else {
            initRect = new Rect((int) this.baseRect.left,
                    (int) (this.baseRect.top + this.baseRect.height() / 3.0F),
                    (int) this.baseRect.right,
                    (int) (this.baseRect.bottom - this.baseRect.height() / 3.0F));
        }
        RectF workedBitmapRect = new RectF(0.0F, 0.0F, (float) workBitmap.getWidth(), (float) workBitmap.getHeight());
        RectF originRect = new RectF(this.displayRect);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(workedBitmapRect, originRect, Matrix.ScaleToFit.CENTER);
        RectF r = new RectF(initRect);
        matrix.mapRect(r);
        // Both handles sit one radius inside the band's right edge, at its top and bottom rows.
        this.topHandle = new Point((int) r.right - handleRadius, (int) r.top);
        this.bottomHandle = new Point((int) r.right - handleRadius, (int) r.bottom);
        this.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.showGuides = false;
        this.discardRedoHistory();
        this.seekBar = seekBar;
        // The inverse mapping (view to bitmap) turns the handle rows into work-bitmap rows for a
        // new Slice at scale 1.0.
        if (this.resetPending || this.currentSlice == null) {
            this.resetPending = false;
            RectF workedBitmapRect = new RectF(0.0F, 0.0F, (float) this.workBitmap.getWidth(), (float) this.workBitmap.getHeight());
            RectF displayRect = new RectF(this.displayRect);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(displayRect, workedBitmapRect, Matrix.ScaleToFit.CENTER);
            RectF startingRect = new RectF(this.displayRect.left, (float) this.topHandle.y, this.displayRect.right, (float) this.bottomHandle.y);
            matrix.mapRect(startingRect);
            this.currentSlice = new LeggyAdjustView.Slice((int) startingRect.top, (int) startingRect.bottom, 1.0F);
            if (!(this.history.contains(this.currentSlice))) {
                this.history.add(this.currentSlice);
            }
        }

        this.tracking = true;
        // Shows the whole history, including the slice just added.
        this.historyIndex = this.history.size() - 1;
        this.invalidate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        if (fromUser && this.currentSlice != null) {
            float lastScale = this.currentSlice.scale;
            // Progress 0..100 maps linearly to scale 0.7..1.3; for example, 50 gives 1.0 and 75
            // gives 1.15.
            float scale = 0.3F * (float) (progress - 50) / 50.0F + 1.0F;
            this.currentSlice.setScale(scale);
            // The scale is tried first and checked against the height limits. If it is rejected,
            // the previous scale is restored and the bar snaps back to the last accepted progress;
            // that programmatic change arrives with fromUser false and only records it.
            if (!hasInvalidSlice()) {
                this.progress = progress;
                this.currentSlice.setScale(scale);
                this.redraw();
            } else {
                this.currentSlice.setScale(lastScale);
                seekBar.setProgress(this.progress);
            }
        } else {
            this.progress = progress;
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.seekBar = seekBar;
        this.tracking = false;
        this.invalidate();
    }

    @Override
    public Bitmap getResultBitmap() {
        // Returns null until setImage has supplied an image.
        if (sourceBitmap == null || workBitmap == null) {
            return null;
        }
        Canvas canvas;
        Rect destRect;
        Rect srcRect;
        // Crops the transparent padding by copying only currentRect into a new bitmap of exactly
        // its size, whether or not the height changed, so the source is left as it is.
        Bitmap resultBitmap = Bitmap.createBitmap((int) this.currentRect.width(), (int) this.currentRect.height(), Config.ARGB_8888);
        canvas = new Canvas(resultBitmap);
        destRect = new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
        srcRect = new Rect((int) this.currentRect.left, (int) this.currentRect.top, (int) this.currentRect.right, (int) this.currentRect.bottom);
        canvas.drawBitmap(this.workBitmap, srcRect, destRect, this.bitmapPaint);
        return resultBitmap;
    }

    @Override
    public void setImage(Bitmap image) {
        this.setSourceBitmap(image);
        super.setImageBitmap(this.workBitmap);
        this.post(new Runnable() {
            public void run() {
                Rect rect = new Rect((int) LeggyAdjustView.this.baseRect.left,
                        (int) (LeggyAdjustView.this.baseRect.top + LeggyAdjustView.this.baseRect.height() / 3.0F),
                        (int) LeggyAdjustView.this.baseRect.right,
                        (int) (LeggyAdjustView.this.baseRect.bottom - LeggyAdjustView.this.baseRect.height() / 3.0F));
                LeggyAdjustView.this.updateHandlePositions(rect);
            }
        });
    }

    /*任一记录使图片高度超出允许范围时返回true*/
    private boolean hasInvalidSlice() {
        // Replays every slice in the stack from baseRect with the same height rule as redraw, and
        // fails as soon as any intermediate height leaves min..max.
        RectF rect = new RectF(this.baseRect);
        Iterator iterator = this.history.iterator();

        while (iterator.hasNext()) {
            LeggyAdjustView.Slice slice = (LeggyAdjustView.Slice) iterator.next();
            float localScale = (float) (slice.bottom - slice.top) * 1.0F * slice.scale;
            float sliceHeight = (slice.top - rect.top) + localScale + (rect.bottom - (float) slice.bottom);
            float scaleRateY = sliceHeight / rect.height();
            Matrix transformMatrix = new Matrix();
            transformMatrix.postTranslate(-rect.centerX(), -rect.centerY());
            transformMatrix.postScale(1.0F, scaleRateY);
            transformMatrix.postTranslate(rect.centerX(), rect.centerY());
            transformMatrix.mapRect(rect);
            if (rect.height() < (float) this.minImageHeight || rect.height() > (float) this.maxImageHeight) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Handles are drawn only after updateHandlePositions has given them a positive x.
        if (this.topHandle.x > 0 && this.bottomHandle.x > 0) {
            /*达到一定操作程度进行绘制*/
            if (this.draggingTop ||
                    this.draggingBottom ||
                    this.tracking ||
                    this.showGuides) {
                /*截取应该显示的图片*/
                canvas.save();
                // The fixed colour fill is limited to the band between the handles and the image's
                // left and right edges.
                canvas.clipRect(
                        this.displayRect.left,
                        this.topHandle.y,
                        this.displayRect.right,
                        this.bottomHandle.y);
                canvas.drawColor(1308583537);
                canvas.restore();
                /*P点*/
                this.lineRect.set(
                        lineLeft,
                        this.topHandle.y - lineThickness / 2,
                        this.getWidth() - handleRadius,
                        this.topHandle.y + lineThickness / 2);
                canvas.drawRect(this.lineRect, this.handlePaint);
                /*Q点 x坐标暂时和P点相同*/
                this.lineRect.set(
                        lineLeft,
                        this.bottomHandle.y - lineThickness / 2,
                        this.getWidth() - handleRadius,
                        this.bottomHandle.y + lineThickness / 2);
                canvas.drawRect(this.lineRect, this.handlePaint);
            }
            // The handle icon is centred on each handle point.
            int halfWidth = this.handleBitmap.getWidth() / 2;
            int halfHeight = this.handleBitmap.getHeight() / 2;
            canvas.drawBitmap(this.handleBitmap, (float) (this.topHandle.x - halfWidth), (float) (this.topHandle.y - halfHeight), this.handlePaint);
            canvas.drawBitmap(this.handleBitmap, (float) (this.bottomHandle.x - halfWidth), (float) (this.bottomHandle.y - halfHeight), this.handlePaint);
        }

    }

    /**
     * A band of work-bitmap rows top..bottom with a height scale; the rows are fixed when it is
     * created and only the scale changes while seeking.
     */
    class Slice {
        int top;
        int bottom;
        float scale;

        Slice(int top, int bottom, float scale) {
            this.setRange(top, bottom, scale);
        }

        void setRange(int top, int bottom, float scale) {
            this.top = top;
            this.bottom = bottom;
            this.scale = scale;
        }

        void setScale(float scale) {
            this.scale = scale;
        }
    }
}

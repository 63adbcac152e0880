/*
 * Lays out, draws and edits a photo collage. Each cell of the current template becomes a child
 * CollageView placed inside a rectangle fitted to the chosen aspect ratio, with one change-point
 * marker view on top. Touches go from onTouch through a small mode machine (idle, slide, zoom,
 * change, item, swap) and then to MultiTouchHandler. Its callbacks (onScroll, onScale, onRotate,
 * onLongPress, onSingleTapUp, onTouchUp) pan, zoom, rotate, drag or swap the selected cell.
 * CollageController supplies the template, settings, background, overlay, media lists and
 * border-point helper, and swaps and replacements are written back into those lists. Touch
 * handling and background drawing wait for onLayout to set layoutReady and allChildRect;
 * getCollageBitmap renders the same scene at output size.
 */
package com.almevio.module.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.almevio.module.collage.bean.CollageArea;
import com.almevio.module.collage.bean.CollageTemplate;
import com.almevio.module.collage.bean.CollagePoint;
import com.almevio.module.collage.bean.CollageStyle;
import com.almevio.module.collage.bean.CollageChangePoint;
import com.almevio.module.edit.bean.MediaBean;
import com.app.OneApplication;
import com.quaberio.muiltitouch.RotateGestureDetector;
import com.quaberio.muiltitouch.ScaleGestureDetector;
import com.quaberio.utils.DensityUtils;
import com.quaberio.utils.DeviceUtils;
import com.quaberio.utils.MultiTouchHandler;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollagePathUtils;
import unnamed.BaseEventTracker;
import unnamed.CollageController;

/**
 * Registered both as its own OnTouchListener and as the TransformListener of its
 * MultiTouchHandler, so raw events and recognised gestures both arrive in this class.
 */
public class CollageLayout extends RelativeLayout implements View.OnTouchListener,MultiTouchHandler.TransformListener {


    //collage模块这是owner
    private CollageController collageController;

    //控制view触摸
    @NonNull
    private CollageViewListener collageListener;

    /**
     * Saved by initView and handed to MultiTouchHandler when the gesture helper is built.
     */
    private Context context;

    //整个collage显示区域矩形
    private RectF viewRect;

    //按比例居中后所有子view所在的矩形
    private RectF allChildRect;
    /**
     * Pixel-snapped view-space rectangle of each laid-out cell, cleared and refilled in cell order
     * by every layoutCollage pass that finds a template.
     */
    private ArrayList<RectF> cellRects;

    /**
     * Holds the repeating BitmapShader set by refreshBackground; drawn over a white fill whenever
     * the background is not a plain colour.
     */
    private Paint shaderPaint;
    /**
     * Used only when getCollageBitmap draws the overlay into the export.
     */
    private Paint imagePaint;
    /**
     * Fills allChildRect with the controller colour in colour mode; dispatchDraw also uses it for
     * the white underlay in bitmap mode.
     */
    private Paint backgroundPaint;

    /**
     * When set and not recycled, dispatchDraw draws it at the origin in place of the child views.
     */
    private Bitmap backgroundBitmap;
    /**
     * Copy of the controller overlay scaled by refreshOverlay to allChildRect's size, drawn at
     * allChildRect's top-left above the cells.
     */
    private Bitmap overlayBitmap;

    /**
     * Set back to MODE_IDLE by failed hit tests, resetTouchState and onTouchUp outside item mode.
     */
    private int touchMode;  //限定触摸模式 MODE_IDLE/MODE_SLIDE/MODE_ZOOM/MODE_CHANGE/MODE_ITEM/MODE_SWAP

    /**
     * Export bitmap cached by getCollageBitmap; layoutCollage drops it so the next export
     * allocates one at the current output size.
     */
    private Bitmap collageBitmap;

    //用来手势点击时点击的当前被点击的region
    private CollageView selectedView;
    /**
     * Receives every event from onTouch except in item mode, and calls back into the
     * TransformListener methods of this class.
     */
    private MultiTouchHandler gestureHelper;

    //用来切换选中的view
    private CollageView swapTarget;

    //选中状态变化的回调
    private OperationListener operationListener;

    /**
     * Reused buffer for this view's bounds in window coordinates, filled in onLayout.
     */
    private RectF windowRect = new RectF();

    /**
     * Reused buffer for getLocationInWindow, so onLayout allocates nothing.
     */
    private int[] windowLocation = new int[2];

    //用来标记拐点view
    private CollageChangePointView changePointView;

    //移动拐点的标记
    private boolean isChangingPoint;

    //操作状态控制
    private final int MODE_IDLE = 0, MODE_SLIDE = 1, MODE_ZOOM = 2, MODE_CHANGE = 3, MODE_ITEM = 4, MODE_SWAP = 5;

    //滑动时累计的位移，用于回退到初始位置
    private float totalDx,totalDy;

    //全局标记状态为slide和zoom设置log
    private boolean hasSlideLogged;
    /**
     * Together with hasSlideLogged, makes each slide or zoom tracker event fire at most once per
     * gesture; both are cleared in onTouchUp.
     */
    private boolean hasZoomLogged;

    //布局是否已完成
    private boolean layoutReady;

    //保存位移变化后的拐点数据
    private List<CollageChangePoint> changePoints;
    /**
     * Same points as changePoints but computed with a border size of 0.
     */
    private List<CollageChangePoint> originalChangePoints;

    //为true时忽略触摸
    boolean touchLocked = false;
    boolean isDirty = false;

    /**
     * When false, onTouch returns false straight away, so this listener does not consume the
     * event.
     */
    private boolean touchEnabled = true;

    public CollageLayout(@NonNull Context context) {
        this(context, null);
    }

    public CollageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so initView runs once for every instance before any
        // layout or touch.
        initView(context);
    }

    /**
     * Creates the controller first, because the background paint takes its colour from it and
     * layout, drawing and touch code all read it.
     */
    private void initView(Context ctx) {
        this.context = ctx;
        collageController = new CollageController(this);
        viewRect = new RectF();
        allChildRect = new RectF() ;
        cellRects = new ArrayList<>();
        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderPaint.setStyle(Paint.Style.FILL);
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(collageController.getBackgroundColor());
        backgroundPaint.setStyle(Paint.Style.FILL);

        initGestureHelper();

        // Routes every touch on this view to onTouch, which then feeds the gesture helper.
        setOnTouchListener(this);

        // Lets child views draw outside their own layout bounds.
        setClipChildren(false);
    }

    /**
     * 控制view的适配
     */
    private void updateViewRect(RectF viewRect) {
        if(!layoutReady || !this.viewRect.equals(viewRect)) {
            layoutReady = true;
            this.viewRect.set(viewRect);
            layoutCollage(true, true);
        }
    }

    //控制图片点击后的状态
    public void setCollageListener(@NonNull CollageViewListener collageListener) {
        this.collageListener = collageListener;
    }

    /**
     * With animate true, every child is recreated: old views are removed, new CollageViews and a
     * new change-point view are added, and a layout is requested. With animate false, existing
     * children are reused by index: their paths are rebuilt in place and their layout params
     * updated. resetChangePoint picks resetCollage over updateCollage on each reused view and has
     * no effect on an animated pass.
     */
    public void layoutCollage(boolean animate, boolean resetChangePoint) {
        CollageTemplate collage = collageController.getLayout();

        // With no template nothing is laid out and cellRects keeps its old content; an animated
        // call still requests a layout.
        if(collage == null) {
            if(animate) {
                requestLayout();
            }
            return;
        }

        // Clearing both here keeps the cell list and the next export in step with the geometry
        // computed below.
        cellRects.clear();
        collageBitmap = null;

        RectF rect;
        RectF rect2;
        int num = collage.getCellCount();
        float aspectRatio = collageController.getSettings().aspectRatio;

        // Fits the aspect ratio (width over height) inside the view and centres it. Example: view
        // 1080x1920, ratio 1: 1080 ≤ 1920, so allChildRect is (0, 420, 1080, 1500). View 1080x600,
        // ratio 1: 1080 > 600, so left is (1080-600)/2 = 240 and the rectangle is (240, 0, 840,
        // 600).
        if(viewRect.width()/aspectRatio <= viewRect.height()) {
            allChildRect.left = 0;
            allChildRect.top = (viewRect.height() - viewRect.width()/aspectRatio)/2;
            allChildRect.right = viewRect.width();
            allChildRect.bottom = allChildRect.top + viewRect.width()/aspectRatio;
        }else{
            allChildRect.left = (viewRect.width()-viewRect.height()*aspectRatio)/2;
            allChildRect.top = 0;
            allChildRect.right = allChildRect.left+viewRect.height()*aspectRatio;
            allChildRect.bottom = viewRect.height();
        }

        // Read once per pass, so every cell in this pass uses the same border and corner radius.
        int borderSize = collageController.getBorderSize();
        int roundSize = collageController.getRoundSize();
        RelativeLayout.LayoutParams params;

        if(animate) {
            // 移除所有子view后重新创建
            removeAllViews();
            for (int i = 0; i < num; i++) {
                CollageArea collageArea = collage.getArea(i);
                CollageStyle collageStyle  = collage.getStyle(i);

                // The area rectangle is scaled as fractions of allChildRect. Example: (0.5, 0, 1,
                // 0.5) in (0, 420, 1080, 1500) gives (540, 420, 1080, 960) before snapping.
                rect = collageArea.getRect();
                rect2 = new RectF(allChildRect.left + rect.left * allChildRect.width(),
                        allChildRect.top + rect.top * allChildRect.height(),
                        allChildRect.left + rect.right * allChildRect.width(),
                        allChildRect.top + rect.bottom * allChildRect.height());
                snapRectToPixels(rect2);
                cellRects.add(rect2);
                // Without a border, the view bounds are exactly the snapped template cell.
                if (borderSize == 0) {

                    Path newPath = CollagePathUtils.createPolygonPath(collageArea, allChildRect.width(), allChildRect.height(), roundSize, borderSize);
                    RectF correctRect = new RectF(rect2);
                    params = new RelativeLayout.LayoutParams((int) correctRect.width(), (int) correctRect.height());
                    params.topMargin = ((int) correctRect.top);
                    params.leftMargin = ((int) correctRect.left);
                    // Views are added in cell order, so child i is cell i; the non-animated branch
                    // relies on this when it calls getChildAt(i).
                    addView(new CollageView(getContext(), rect2, newPath, correctRect, allChildRect, collageArea,collageStyle), params);
                } else {
                    Path newPath = CollagePathUtils.createPolygonPath(collageArea, allChildRect.width(), allChildRect.height(), roundSize, borderSize);
                    RectF correctRect = new RectF();
                    // For a non-zero border size, the view bounds come from the path, which is in
                    // allChildRect coordinates. It is offset into view coordinates, then snapped
                    // to whole pixels the same way as snapRectToPixels.
                    newPath.computeBounds(correctRect, false);
                    RectF realRect = new RectF(correctRect);
                    realRect.offset(allChildRect.left, allChildRect.top);
                    int width = (int) Math.ceil(realRect.width());
                    int height = (int) Math.ceil(realRect.height());
                    int left = (int) realRect.left;
                    int top = (int) realRect.top;

                    if(left + width < realRect.right) {
                        width++;
                    }

                    if(top + height < realRect.bottom) {
                        height++;
                    }

                    params = new RelativeLayout.LayoutParams(width, height);
                    params.topMargin = top;
                    params.leftMargin = left;
                    // realRect is replaced by the integer box, so the CollageView gets the same
                    // bounds as its layout params, while rect2 stays the unbordered cell.
                    realRect.set(left, top, left + width, top + height);
                    addView(new CollageView(getContext(), rect2, newPath, realRect, allChildRect, collageArea,collageStyle), params);
                }
            }

            // 添加拐点view
            changePointView = new CollageChangePointView(getContext());
            // The marker view covers exactly allChildRect, so its coordinates match the
            // layout-relative moveX and moveY used in onTouch. It is added last, so it sits above
            // every cell, and the child loops skip it because it is not a CollageView.
            params = new RelativeLayout.LayoutParams((int) allChildRect.width(), (int) allChildRect.height());
            params.topMargin = ((int) allChildRect.top);
            params.leftMargin = ((int) allChildRect.left);
            addView(changePointView, params);
            // Called only after all new children are attached.
            collageController.refreshCells();
        } else {

            // Child i is taken to be cell i. A child at that index that is not a CollageView is
            // skipped, and that cell gets no entry in cellRects.
            for (int i = 0; i < num; i++) {
                if(!(getChildAt(i) instanceof CollageView)) {
                    continue;
                }

                CollageArea collageArea = collage.getArea(i);
                CollageStyle collageStyle  = collage.getStyle(i);
                rect = collageArea.getRect();
                rect2 = new RectF(allChildRect.left + rect.left * allChildRect.width(),
                        allChildRect.top + rect.top * allChildRect.height(),
                        allChildRect.left + rect.right * allChildRect.width(),
                        allChildRect.top + rect.bottom * allChildRect.height());
                snapRectToPixels(rect2);
                cellRects.add(rect2);

                CollageView collageView = (CollageView) this.getChildAt(i);
                params = (RelativeLayout.LayoutParams) collageView.getLayoutParams();
                if (borderSize == 0) {

                    // The path is rebuilt into the view's existing Path object, so the view keeps
                    // the same instance.
                    CollagePathUtils.buildPolygonPath(
                            collageView.getPath(),
                            collageArea,
                            allChildRect.width(),
                            allChildRect.height(),
                            roundSize,
                            borderSize
                    );
                    RectF correctRect = new RectF(rect2);
                    params.width = (int) correctRect.width();
                    params.height = (int) correctRect.height();
                    params.topMargin = ((int) correctRect.top);
                    params.leftMargin = ((int) correctRect.left);
                    // Resetting or updating is passed through unchanged; a drag of a change point
                    // uses the update form so the drag state survives.
                    if (resetChangePoint) {
                        collageView.resetCollage(rect2, collageView.getPath(), correctRect, allChildRect, collageArea,collageStyle);
                    } else {
                        collageView.updateCollage(rect2, collageView.getPath(), correctRect, allChildRect, collageArea,collageStyle);
                    }
                    // Reassigning the mutated params makes the child lay itself out again at the
                    // new size and margins.
                    collageView.setLayoutParams(params);
                } else {
                    CollagePathUtils.buildPolygonPath(
                            collageView.getPath(),
                            collageArea,
                            allChildRect.width(),
                            allChildRect.height(),
                            roundSize,
                            borderSize
                    );

                    RectF correctRect = new RectF();
                    collageView.getPath().computeBounds(correctRect, false);
                    RectF realRect = new RectF(correctRect);
                    realRect.offset(allChildRect.left, allChildRect.top);
                    int width = (int) Math.ceil(realRect.width());
                    int height = (int) Math.ceil(realRect.height());
                    int left = (int) realRect.left;
                    int top = (int) realRect.top;

                    if(left + width < realRect.right) {
                        width++;
                    }

                    if(top + height < realRect.bottom) {
                        height++;
                    }

                    params.width = width;
                    params.height = height;
                    params.topMargin = top;
                    params.leftMargin = left;
                    realRect.set(left, top, left + width, top + height);
                    if (resetChangePoint) {
                        collageView.resetCollage(rect2, collageView.getPath(), realRect, allChildRect, collageArea,collageStyle);
                    } else {
                        collageView.updateCollage(rect2, collageView.getPath(), realRect, allChildRect, collageArea,collageStyle);
                    }

                    collageView.setLayoutParams(params);
                }
            }

            // The marker view exists only after an animated pass; here it is re-sized to the new
            // allChildRect.
            if (changePointView != null) {
                params = new RelativeLayout.LayoutParams((int)allChildRect.width(),(int)allChildRect.height());
                params.topMargin = (int)allChildRect.top;
                params.leftMargin = (int)allChildRect.left;
                changePointView.setLayoutParams(params);
            }
            // Repaints the background, overlay and outlines, which dispatchDraw draws from the
            // updated rectangles.
            invalidate();
        }

        // Animated passes have added new children, which need a layout pass to be measured.
        if(animate){
            requestLayout();
        }
    }

    //重新计算所有子view的路径
    public void refreshPaths() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if(getChildAt(i) instanceof CollageView) {
                CollageView collageView = (CollageView) getChildAt(i);
                if (collageView != null) {
                    Path newPath = collageView.getPath();
                    // A view without a path gets a new one, which setPath then attaches.
                    if (newPath == null) {
                        newPath = new Path();
                    }

                    CollagePathUtils.buildPolygonPath(newPath,
                            collageView.getCollage(),
                            allChildRect.width(),
                            allChildRect.height(),
                            collageController.getBorderSize(),
                            collageController.getRoundSize());
                    collageView.setPath(newPath);
                }
            }

        }

        layoutCollage(false, false);

    }

    /**
     * 控制背景改变
     */
    public void refreshBackground() {
        // Colour mode only recolours the fill paint. Otherwise the controller bitmap becomes a
        // repeating shader, so it tiles across allChildRect at its own pixel size.
        if (collageController.isColorBackground()) {
            backgroundPaint.setColor(collageController.getBackgroundColor());
        } else {
            Bitmap bitmap = collageController.getBackgroundBitmap();
            BitmapShader bitmapShader = new BitmapShader(bitmap,
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            shaderPaint.setShader(bitmapShader);
        }

        invalidate();
    }

    /**
     * 控制覆盖层改变
     */
    public void refreshOverlay() {
        // The overlay is scaled to allChildRect's current size, and layoutCollage does not rescale
        // it. Before layout, allChildRect is empty and gives a zero size, which
        // Bitmap.createScaledBitmap rejects.
        if (collageController != null) {
            Bitmap sourceOverlay = collageController.getOverlayBitmap();
            if (sourceOverlay != null) {
                Bitmap bitmap = Bitmap.createScaledBitmap(sourceOverlay, (int) allChildRect.width(),
                        (int) allChildRect.height(), true);
                // If scaling returns null, the previous overlay stays in place.
                if (bitmap != null) {
                    overlayBitmap = bitmap;
                }
            } else {
                overlayBitmap = null;
            }

            invalidate();
        }
    }

    /**
     * Snap {@code r} to whole pixels, growing it so that it still covers the original bounds.
     */
    private void snapRectToPixels(RectF r) {
        // Example: (10.6, 20.2, 110.2, 70.9). Width ceil(99.6) = 100 and height ceil(50.7) = 51,
        // from left 10 and top 20. Since 10 + 100 < 110.2, width becomes 101; 20 + 51 ≥ 70.9, so
        // height stays. Result: (10, 20, 111, 71). The int cast truncates toward zero, which
        // equals flooring only for non-negative coordinates.
        int width = (int) Math.ceil(r.width());
        int height = (int) Math.ceil(r.height());
        int left = (int) r.left;
        int top = (int) r.top;

        // add 1 pixel to width/height as the coordinate is intersection
        if(left + width < r.right) {
            width++;
        }

        if(top + height < r.bottom) {
            height++;
        }

        r.set(left, top, left + width, top + height);
    }

    //设置并保存当前图片的总容器
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(changed) {
            getLocationInWindow(windowLocation);

            int left = windowLocation[0];
            int top = windowLocation[1];
            int right = left + getWidth();
            int bottom = top + getHeight();
            windowRect.set(left, top, right, bottom);
            updateViewRect(windowRect);
        }
    }

    //整个canvas的绘制内容
    @Override
    protected void dispatchDraw(Canvas canvas) {

        if(layoutReady) {
            // Before the first layout no background is drawn.
            if (collageController.isColorBackground()) {
                canvas.drawRect(allChildRect, backgroundPaint);
            } else {
                //两层背景画笔
                backgroundPaint.setColor(Color.WHITE);
                canvas.drawRect(allChildRect, backgroundPaint);
                canvas.drawRect(allChildRect, shaderPaint);
            }
        }

        // When a background bitmap is present, it is drawn instead of the children.
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        } else {
            super.dispatchDraw(canvas);
        }

        if(overlayBitmap != null && !overlayBitmap.isRecycled()) {
            canvas.drawBitmap(overlayBitmap, allChildRect.left, allChildRect.top, null);
        }

        // Each touched cell gets its outline: the canvas moves to the view's position plus its
        // current translation, then draws the view's path with the view's border paint.
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if(!(child instanceof CollageView)) {
                continue;
            }

            CollageView collageView = (CollageView) child;
            if(collageView.isTouch()) {
                int saveCount = canvas.save();
                canvas.translate(collageView.getLeft(), collageView.getTop());
                canvas.translate(collageView.getTranslateX(), collageView.getTranslateY());
                canvas.drawPath(collageView.getPath(), collageView.getBorderPaint());
                canvas.restoreToCount(saveCount);
            }
        }
    }



    private void initGestureHelper() {
        gestureHelper = new MultiTouchHandler(context, this);
    }

    public CollageController getCollageController() {
        return collageController;
    }
    /**
     * Hit-tests from the topmost child down, in allChildRect space, since regions are tested
     * there. The first cell containing the point is selected for sliding. On a miss the mode
     * becomes idle and selectedView is left unchanged.
     */
    private void selectViewAt(float x, float y) {
        float xInLayout = x - allChildRect.left;
        float yInLayout = y - allChildRect.top;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof CollageView) {
                CollageView collageView = (CollageView) getChildAt(i);
                Region clipPath = collageView.getRegion();
                if (!clipPath.contains((int) xInLayout, (int) yInLayout)) {
                    continue;
                }

                // The view is selected.
                selectedView = collageView;
                selectedView.setIsTouch(true);
                touchMode = MODE_SLIDE;
                return;
            }
        }

        touchMode = MODE_IDLE;
    }
    /**
     * Selects the cell under the midpoint of the first two pointers for zooming. Example: pointers
     * (100, 200) and (300, 400) give centre (200, 300); with allChildRect top at 420 that is (200,
     * -120), outside every region, so the mode becomes idle.
     */
    private void handleMultiTouch(MotionEvent event) {
        Log.d("Test", "change view Scale");
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        float centerX = (x1 + x2) / 2;
        float centerY = (y1 + y2) / 2;
        float centerXInLayout = centerX - allChildRect.left;
        float centerYInLayout = centerY - allChildRect.top;

        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof CollageView) {
                CollageView collageView = (CollageView) getChildAt(i);
                Region clipPath = collageView.getRegion();
                if (!clipPath.contains((int) centerXInLayout, (int) centerYInLayout)) {
                    continue;
                }

                // The listener hears true before the cell is chosen, and hears nothing more if no
                // cell contains the midpoint.
                if (operationListener != null) {
                    operationListener.onSelectionChanged(true);
                }

                // The view is selected.
                if (selectedView == collageView) {
                    selectedView.setIsTouch(true);
                } else {
                    if (selectedView != null) {
                        selectedView.setIsTouch(false);
                    }

                    // The previous selection gets this event as a touch-up before the selection
                    // moves; with no previous selection, dispatchEventToView ignores the null.
                    dispatchEventToView(selectedView, event);
                    selectedView = collageView;
                    selectedView.setIsTouch(true);
                }

                touchMode = MODE_ZOOM;
                return;
            }
        }

        touchMode = MODE_IDLE;
    }

    /**
     * Forwards the event as a touch-up to one cell; a null target is ignored.
     */
    private void dispatchEventToView(CollageView target, MotionEvent motionEvent) {
        Log.d("Test", "change view style");
        if (target != null) {
            target.onTouchUp(motionEvent);
        }
    }
    /**
     * On a long press, marks the cell under the finger as being dragged, notifies the listener
     * with the raw position, and sets drag mode, so later onScroll calls take the MODE_CHANGE
     * path. onTouchDown is called with null, so the view's handler must accept that.
     */
    private void selectChangePointAt(float x, float y) {
        float xInLayout = x - allChildRect.left;
        float yInLayout = y - allChildRect.top;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof CollageView) {
                CollageView collageView = (CollageView) getChildAt(i);
                Region clipPath = collageView.getRegion();
                if (!clipPath.contains((int) xInLayout, (int) yInLayout)) {
                    continue;
                }

                // The view is selected.
                selectedView = collageView;
                selectedView.setIsInChange(true);
                selectedView.setIsTouch(true);

                // collageListener is dereferenced without a check, so setCollageListener must be
                // called before touches arrive.
                collageListener.onCollageDragged(collageView, x, y);
                collageView.onTouchDown(null);
                touchMode = MODE_CHANGE;
                return;
            }
        }

        touchMode = MODE_IDLE;
    }

    /**
     * Does nothing in swap mode. The mode is set to idle before the loop; the first hit, topmost
     * first, flips it to item mode. From then on the touchMode test clears the touch flag on every
     * lower cell. The loop does not return, so every cell is visited. On a miss, selectedView
     * keeps its previous value.
     */
    private void selectItemAt(float x, float y) {
        if (touchMode == MODE_SWAP) {
            return;
        }
        float xInLayout = x - allChildRect.left;
        float yInLayout = y - allChildRect.top;
        int count = getChildCount();
        touchMode = MODE_IDLE;
        for (int i = count - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof CollageView) {
                CollageView collageView = (CollageView) getChildAt(i);
                Region clipPath = collageView.getRegion();
                if (!clipPath.contains((int) xInLayout, (int) yInLayout) || touchMode != MODE_IDLE) {
                    collageView.setIsTouch(false);
                    continue;
                }

                // The view is selected.
                selectedView = collageView;
                selectedView.setIsTouch(true);
                touchMode = MODE_ITEM;

                showChangePoints();

            }
        }
    }

    /**
     * Needs an existing selection. The next ACTION_DOWN in onTouch then looks for the swap target.
     */
    public void enterSwapMode(){
        if (selectedView != null) {
            selectedView.setIsTouch(true);
            touchMode = MODE_SWAP;
            hideChangePoints();
        }
    }

    //显示选中view的拐点
    public void showChangePoints() {
        if (selectedView != null) {
            selectedView.setIsTouch(true);

            changePoints =
                    collageController.getChangeHelper().computeChangePoints(
                            selectedView.getCollage(),
                            allChildRect.width(),
                            allChildRect.height(),
                            collageController.getBorderSize());

            // A border size of 0 is used here, giving reference positions. ACTION_DOWN uses them to
            // correct the hit point from the inset position.
            originalChangePoints = collageController.getChangeHelper().computeChangePoints(
                    selectedView.getCollage(),
                    allChildRect.width(),
                    allChildRect.height(),
                    0);

            if (changePointView != null) {
                changePointView.setVisibility(View.VISIBLE);
                changePointView.setCollageChangePointList(changePoints);
            }
            invalidate();
        }
    }

    //隐藏拐点
    public void hideChangePoints() {
        isChangingPoint = false;

        changePointView.setVisibility(View.INVISIBLE);
    }


    /**
     * False makes onTouch return false before any other processing.
     */
    public void setTouchAble(boolean touchAble) {
        touchEnabled = touchAble;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = true;

        if(!touchEnabled) {
            return false;
        }

        if(!layoutReady || touchLocked) {
            return true;
        }

        int touchNum = event.getPointerCount();
        // Primary pointer in allChildRect space, truncated to int, the space in which regions and
        // change points are tested.
        int moveX = (int) (event.getX() - allChildRect.left);
        int moveY = (int) (event.getY() - allChildRect.top);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                // A down outside the fitted rectangle starts an edit through the listener. Inside
                // it, a tracker event is sent according to controller mode 1 or 2; other modes
                // send nothing.
                if (!allChildRect.contains(event.getX(), event.getY())) {
                    Log.d("Test", "Out Of Layout");
                    collageListener.onEditStart();
                }else{
                    if(collageController.getMode() == 1){
                        BaseEventTracker.event("collage_show_c").send();

                    }else if(collageController.getMode() == 2){
                        BaseEventTracker.event("template_show_c").send();

                    }
                }

                // In swap mode the down picks the target: each other cell containing the point is
                // highlighted and stored as swapTarget, the rest are cleared. The listener is
                // called once per other cell, so the last call sets its final state.
                if (touchMode == MODE_SWAP && selectedView != null) {
                    int count = getChildCount();       //控制点击逻辑看swap的target
                    for (int i = 0; i < count; i++) {
                        if (getChildAt(i) instanceof CollageView) {
                            CollageView collageView = (CollageView) getChildAt(i);
                            Region clipPath = collageView.getRegion();
                            if (selectedView != collageView) {
                                if (clipPath.contains(moveX, moveY)) {
                                    collageView.setIsTouch(true);
                                    swapTarget = collageView;
                                    if (operationListener != null) {
                                        Log.d("Test", "Item Selected");
                                        operationListener.onSelectionChanged(true);
                                    }
                                } else {
                                    collageView.setIsTouch(false);
                                    if (operationListener != null) {
                                        Log.d("Test", "Item Selected");
                                        operationListener.onSelectionChanged(false);
                                    }
                                }
                            }
                        }
                    }

                } else if (touchMode == MODE_ITEM && changePointView != null) {

                    Point targetPoint = new Point(moveX, moveY);

                    CollagePoint collagePoint = new CollagePoint();
                    Log.d("Test", "get Item");
                    // Returns the index of the nearest point, or -1 when none is close enough, and
                    // fills collagePoint.
                    int index = changePointView.findNearestPoint(targetPoint, collagePoint);
                    if (index != -1) {
                        if (operationListener != null) {
                            Log.d("Test", "change view selected");
                            operationListener.onSelectionChanged(true);
                        }
                        isChangingPoint = true;

                        CollageChangePoint originalChangePoint = originalChangePoints.get(index);
                        CollageChangePoint changePoint = changePoints.get(index);
                        // Shift the hit point by (original - shaped) so it refers to the
                        // border-0 point. Example: original x 100, inset x 104, offset -4.
                        collagePoint.offset(originalChangePoint.x - changePoint.x, originalChangePoint.y - changePoint.y);

                        // The helper gets the finger point, the corrected point and the
                        // orientation from the border-0 list, plus the layout size it needs to
                        // scale positions.
                        collageController.getChangeHelper()
                                .dragHandlers(
                                        targetPoint,
                                        collagePoint,
                                        originalChangePoint.orientation,
                                        allChildRect.width(),
                                        allChildRect.height());


                        BaseEventTracker.event("collage_show_adjust_o").send();
                    } else {
                        isChangingPoint = false;
                        if (operationListener != null) {
                            Log.d("Test", "cancle view selected");
                            operationListener.onSelectionChanged(false);
                        }
                    }

                } else {
                    // 确定触摸点是否在view上
                    if (touchNum == 1) {
                        if (operationListener != null) {
                            Log.d("Test", "change view selected");
                            operationListener.onSelectionChanged(true);
                        }
                        Log.d("Test", "change view style");
                        selectViewAt(event.getX(), event.getY());
                    } else {
                        touchMode = MODE_IDLE;
                        if (operationListener != null) {
                            Log.d("Test", "cancle view selected");
                            operationListener.onSelectionChanged(false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger is ignored in item and drag modes. Exactly two pointers start
                // zoom selection; three or more reset to idle.
                if (touchMode != MODE_ITEM && touchMode != MODE_CHANGE) {
                    if (touchNum == 2) {
                        handleMultiTouch(event);
                    } else {
                        touchMode = MODE_IDLE;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While a point is dragged, each move shifts the helper's handlers, then
                // recomputes both point lists for the selected cell. The marker view is refreshed,
                // and a non-animated, non-resetting layout pass rebuilds the cell paths.
                // selectedView was set when item mode began.
                if (isChangingPoint) {
                    Point targetPoint = new Point(moveX, moveY);
                    collageController.getChangeHelper().moveHandlers(
                            targetPoint,
                            allChildRect.width(),
                            allChildRect.height());

                    changePoints =
                            collageController.getChangeHelper()
                                    .computeChangePoints(
                                            selectedView.getCollage(),
                                            allChildRect.width(),
                                            allChildRect.height(),
                                            collageController.getBorderSize());

                    originalChangePoints = collageController.getChangeHelper().computeChangePoints(
                            selectedView.getCollage(),
                            allChildRect.width(),
                            allChildRect.height(),
                            0);
                    if (changePointView != null) {
                        changePointView.setCollageChangePointList(changePoints);
                    }

                    layoutCollage(false, false);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A point drag ends by resetting the helper. A release in item mode without a drag
                // clears the selection and hides the points; the mode is then idle, so this same
                // up event still goes to gestureHelper below.
                if (isChangingPoint) {
                    isChangingPoint = false;
                    collageController.getChangeHelper().reset();
                } else if (touchMode == MODE_ITEM) {

                    resetTouchState();
                }
                // Every up or cancel reports deselection, including one that ends a successful
                // drag.
                if (operationListener != null) {
                    operationListener.onSelectionChanged(false);
                }
                break;
        }
        // Item mode keeps raw events away from gesture detection, so no pan, zoom or tap callbacks
        // fire while points are edited.
        if(touchMode != MODE_ITEM){
            Log.d("Test", "Simple Gesture Touch");
            gestureHelper.handleTouch(event);

        }
        return consumed;
    }

    @Override
    public void onTouchDown(MotionEvent e) {

    }

    /**
     * Clears per-gesture logging flags and pan totals. Outside item mode, a swap happens if a drag
     * ends over a distinct, highlighted target, or if swap mode has a target; otherwise a drag
     * ends with onEditEnd. Then all highlights are cleared, the selected cell gets the up event,
     * the selection is dropped and the mode becomes idle.
     */
    @Override
    public void onTouchUp(MotionEvent e) {
        hasSlideLogged = false;
        hasZoomLogged = false;
        totalDx = 0;
        totalDy = 0;

        if (touchMode != MODE_ITEM) {
            collageListener.onSingleTap();

            if((touchMode == MODE_CHANGE && selectedView != null && swapTarget != null && selectedView != swapTarget && swapTarget.isTouch())
                    || (touchMode == MODE_SWAP && swapTarget != null)) {
                if(collageController.getMode() == 1){
                    BaseEventTracker.event("collage_show_swap_o").send();
                }else if(collageController.getMode() == 2){
                    BaseEventTracker.event("template_show_swap_o").send();
                }

                // The controller lists are swapped first, then the bitmaps and beans are exchanged
                // between the two views.
                MediaBean mediaBean1 = swapTarget.getMediaBean();
                swapMedia(mediaBean1, selectedView.getMediaBean());

                // Rotation and flip are read before the bitmaps move and are reapplied crosswise
                // afterwards, so each picture keeps its own orientation in its new cell.
                int rotation1 = swapTarget.getRotationDegree();
                boolean isFlippedHorizontal1 = swapTarget.isFlippedHorizontal();
                boolean isFlippedVertically1 = swapTarget.isFlippedVertically();
                int rotation2 = selectedView.getRotationDegree();
                boolean isFlippedHorizontal2 = selectedView.isFlippedHorizontal();
                boolean isFlippedVertically2 = selectedView.isFlippedVertically();

                Bitmap bitmap = swapTarget.getSourceBitmap();
                swapTarget.setSourceBitmap(selectedView.getSourceBitmap());
                swapTarget.setMediaBean(selectedView.getMediaBean());
                selectedView.setSourceBitmap(bitmap);
                selectedView.setMediaBean(mediaBean1);

                collageListener.onSwapFinished();
                selectedView.setIsInChange(false);
                swapTarget.setRotationAndFlip(rotation2, isFlippedHorizontal2, isFlippedVertically2);
                selectedView.setRotationAndFlip(rotation1, isFlippedHorizontal1, isFlippedVertically1);

                // Cleared so the next gesture must find a new target.
                swapTarget = null;
            } else if(touchMode == MODE_CHANGE) {
                collageListener.onEditEnd();
            }

            int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                if (getChildAt(i) instanceof CollageView) {
                    CollageView collageView = (CollageView) getChildAt(i);
                    collageView.setIsTouch(false);
                }
            }

            // selectedView may be null here; dispatchEventToView ignores that.
            dispatchEventToView(selectedView, e);
            selectedView = null;
            touchMode = MODE_IDLE;
        }

    }

    /**
     * replace media with specify bitmap
     *
     * @param bitmap
     * @return index of replaced cell
     */
    public int replaceMedia(Bitmap bitmap, MediaBean mediaBean) {
        if (touchMode == MODE_ITEM && selectedView != null && bitmap != null) {
            int selectedIndex = -1;
            int mediaBeanSize = collageController.getMediaBeans().size();

            if (mediaBeanSize == 1) {
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (!(getChildAt(i) instanceof CollageView)) {
                        continue;
                    }

                    CollageView childView = (CollageView) getChildAt(i);
                    childView.setSourceBitmap(bitmap);
                    childView.setMediaBean(mediaBean);

                    collageController.getBitmaps().set(0, bitmap);
                    collageController.getMediaBeans().set(0, mediaBean);
                }
                selectedIndex = 0;
            } else {
                MediaBean selectedMediaBean = selectedView.getMediaBean();
                selectedIndex = collageController.getMediaBeans().indexOf(selectedMediaBean);
                collageController.getBitmaps().set(selectedIndex, bitmap);
                collageController.getMediaBeans().set(selectedIndex, mediaBean);
                selectedView.setSourceBitmap(bitmap);
                selectedView.setMediaBean(mediaBean);
            }
            collageListener.onSingleTap();
            // Replacing ends item editing: highlights are cleared, points hidden, the mode set to
            // idle.
            resetTouchState();
            return selectedIndex;
        }
        return -1;
    }

    /**
     * Finds both beans by identity (==); a bean not found keeps position 0. Example: list [A,B,C],
     * mediaBean1 C, mediaBean2 A gives positions 2 and 0. The media list becomes [A,B,A], then
     * [C,B,A]. For bitmaps [a,b,c], bitmap1 is a and removing index 2 yields c. Then [a,b,a], then
     * [b,a], then [c,b,a]. Both lists end swapped in step, and the listener gets the two
     * positions.
     */
    private void swapMedia(MediaBean mediaBean1, MediaBean mediaBean2) {
        List<MediaBean> list = collageController.getMediaBeans();
        int position1 = 0, position2 = 0;
        MediaBean mediaBean;
        for (int i = 0; i < list.size(); i++){
            mediaBean = list.get(i);

            if(mediaBean == mediaBean1) {
                position1 = i;
            } else if(mediaBean == mediaBean2) {
                position2 = i;
            }
        }

        list.remove(position1);
        list.add(position1, mediaBean2);

        list.remove(position2);
        list.add(position2, mediaBean1);

        //同步交换bitmap
        List<Bitmap> bitmaps = collageController.getBitmaps();
        Bitmap bitmap1 = bitmaps.get(position2);
        Bitmap bitmap2 = bitmaps.remove(position1);

        bitmaps.add(position1, bitmap1);
        bitmaps.remove(position2);
        bitmaps.add(position2, bitmap2);

        collageListener.onMediaSwapped(position1, position2);
    }

    /**
     * Told true when a cell or change point is being acted on, and false on release, a miss or a
     * cancel.
     */
    public interface OperationListener {
        void onSelectionChanged(boolean selected);
    }

    /**
     * Ignored while zooming; otherwise a long press on a cell starts dragging it as a whole.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        Log.d("Test", "change view style");
        if (touchMode != MODE_ZOOM) {
            selectChangePointAt(event.getX(), event.getY());
        }
    }

    /**
     * Outside zoom and swap modes, a tap selects the cell under it into item mode and reports it;
     * a tap that hits nothing reports a plain tap. Always consumed.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        Log.d("Test", "change view selected");
        if (touchMode != MODE_ZOOM && touchMode != MODE_SWAP) {
            selectItemAt(event.getX(), event.getY());

            if (touchMode == MODE_ITEM && selectedView != null) {
                collageListener.onCollageSelected(selectedView);
            } else {
                collageListener.onSingleTap();
            }
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
        Log.d("Test", "change view selected");
        float rawX = e2.getX();
        float rawY = e2.getY();
        if (selectedView == null) {
            return true;
        }
            if (touchMode == MODE_SLIDE) {

                if(!hasSlideLogged) {
                    if(collageController.getMode() == 1){

                        BaseEventTracker.event("collage_show_slide_o").send();
                    }else if(collageController.getMode() == 2){
                        BaseEventTracker.event("template_show_slide_o").send();
                    }
                    hasSlideLogged = true;
                }
                int moveX = (int) (rawX - allChildRect.left);
                int moveY = (int) (rawY - allChildRect.top);

                // The running sums are reset in onTouchUp.
                totalDx += distanceX;
                totalDy += distanceY;
                selectedView.onScroll(e1, e2, distanceX, distanceY);

                // Check if the selected view is with in bounds.
                float prefer[] = new float[2];

                // Fills prefer with two values that are passed on to onCollageTransformed. A true
                // result triggers the finger-position check below; false only updates highlights.
                boolean calcBoundsOffset = selectedView.calcBoundsOffset(prefer);

                if (calcBoundsOffset) {

                    boolean insideSelected = false;//触摸点仍在选中view内的标识
                    boolean hasSwapTarget = false; //是否找到可交换的目标view
                    // Walks from the topmost cell down. Whichever comes first wins: the selected
                    // cell containing the finger, or another cell containing it, which becomes the
                    // swap target.
                    for (int i = getChildCount() - 1; i >= 0; i--) {
                        if (getChildAt(i) instanceof CollageView) {
                            CollageView collageView = (CollageView) getChildAt(i);
                            Region clipPath = collageView.getRegion();
                            if (selectedView != collageView) {
                                if (clipPath.contains(moveX, moveY) && !insideSelected && !hasSwapTarget) {
                                    collageView.setIsTouch(true);
                                    swapTarget = collageView;
                                    hasSwapTarget = true;
                                } else {
                                    collageView.setIsTouch(false);
                                }
                            } else {
                                if (!hasSwapTarget) {
                                    if (selectedView.getRegion().contains(moveX, moveY)) {
                                        selectedView.setIsTouch(true);
                                        insideSelected = true;
                                    }
                                }
                            }
                        }
                    }
                    // insideSelected means the finger is still inside the selected cell.
                    // If the finger is outside every cell, or over another cell, undo the whole
                    // pan with the accumulated distances and switch to drag mode (MODE_CHANGE).
                    // Otherwise keep panning.
                    if (!insideSelected && !hasSwapTarget) {
                        // Both this branch and the next put the image back, hand the cell over for
                        // dragging with the raw finger position, and mark it in change.
                        selectedView.onScroll(e1, e2, -totalDx, -totalDy);                            //回到初始状态
                        selectedView.setIsTouch(false);
                        touchMode = MODE_CHANGE;
                        collageListener.onCollageTransformed(selectedView, rawX, rawY, prefer[0], prefer[1]);
                        selectedView.setIsInChange(true);
                    } else if (hasSwapTarget) {
                        selectedView.onScroll(e1, e2, -totalDx, -totalDy);
                        selectedView.setIsTouch(false);
                        touchMode = MODE_CHANGE;
                        collageListener.onCollageTransformed(selectedView, rawX, rawY, prefer[0], prefer[1]);
                        selectedView.setIsInChange(true);
                    } else {
                        selectedView.setIsTouch(true);
                    }
                } else {
                    // Without the bounds result, only highlights change: the selected cell is lit
                    // while it holds the finger, and the others are cleared.
                    if (selectedView.getRegion().contains(moveX, moveY)) {
                        selectedView.setIsTouch(true);

                        int childCount = getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            if (getChildAt(i) instanceof CollageView) {
                                CollageView collageView = (CollageView) getChildAt(i);

                                if (collageView != selectedView) {
                                    collageView.setIsTouch(false);
                                }
                            }
                        }
                    } else {
                        selectedView.setIsTouch(false);
                    }
                }
            } else if (touchMode == MODE_CHANGE) {
                // The listener follows the raw finger. The loop re-picks the swap target the same
                // way as in slide mode, and the selected cell loses its highlight once another
                // cell claims the finger.
                collageListener.onTranslated(rawX, rawY);
                int moveX = (int) (rawX - allChildRect.left);
                int moveY = (int) (rawY - allChildRect.top);

                int count = getChildCount();
                boolean hasSwapTarget = false;
                boolean insideSelected = false;
                for (int i = count - 1; i >= 0; i--) {
                    if (getChildAt(i) instanceof CollageView) {
                        CollageView collageView = (CollageView) getChildAt(i);
                        Region clipPath = collageView.getRegion();
                        if (selectedView != collageView) {
                            if (clipPath.contains(moveX, moveY) && !hasSwapTarget && !insideSelected) {
                                collageView.setIsTouch(true);
                                swapTarget = collageView;
                                hasSwapTarget = true;
                            } else {
                                collageView.setIsTouch(false);
                            }
                        } else {
                            if (hasSwapTarget) {
                                selectedView.setIsTouch(false);

                            } else if (selectedView.getRegion().contains(moveX, moveY)) {
                                selectedView.setIsTouch(true);
                                insideSelected = true;
                            } else {
                                selectedView.setIsTouch(false);
                            }
                        }
                    }
                }

                // Redraws so dispatchDraw updates the outlines of the highlighted cells.
                invalidate();
            }


        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (touchMode == MODE_ZOOM && selectedView != null) {
            if(!hasZoomLogged) {
                if(collageController.getMode() == 1){
                    BaseEventTracker.event("collage_show_zoom_o").send();
                }else if(collageController.getMode() == 2){
                    BaseEventTracker.event("template_show_zoom_o").send();
                }
                hasZoomLogged = true;
            }
            selectedView.onScale(detector);
        }
        return true;
    }
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public boolean onRotateBegin(RotateGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        if (touchMode == MODE_ZOOM && selectedView != null) {
            selectedView.onRotate(detector);
        }
        return true;
    }
    @Override
    public void onRotateEnd(RotateGestureDetector detector) {

    }

    /**
     * Flings are consumed and have no effect.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * Clears every highlight, hides the change points, sets the mode to idle and drops the
     * selection; changePointView must exist.
     */
    public void resetTouchState() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) instanceof CollageView) {
                CollageView collageView = (CollageView)getChildAt(i);
                collageView.setIsTouch(false);
            }
        }
        hideChangePoints();

        touchMode = MODE_IDLE;
        selectedView = null;
    }

    /**
     * Applies only to the cell selected in item mode; a null bitmap is ignored.
     */
    public void setFilterBitmap(Bitmap bitmap) {
        if (touchMode == MODE_ITEM && selectedView != null) {
            if (bitmap != null) {
                selectedView.setFilterBitmap(bitmap);
            }
        }
    }
    public void setOnOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    public RectF getViewRect() {
        return viewRect;
    }

    public RectF getAllChildRect() {
        return allChildRect;
    }

    /**
     * Uses the controller's output size when it has one; otherwise the suggested width with the
     * height rounded from width / ratio. Example: width 1620 and ratio 0.75 give 1620 / 0.75 + 0.5
     * = 2160.5, truncated to 2160.
     */
    public Rect getOutputSize() {
        float ratio = collageController.getSettings().aspectRatio;
        int resultWidth, resultHeight;
        if(collageController.hasOutputSize()) {
            resultWidth = collageController.getOutputWidth();
            resultHeight = collageController.getOutputHeight();
        } else {
            resultWidth = getSuggestPictureWidth();
            resultHeight = (int) (resultWidth / ratio + 0.5f);
        }

        return new Rect(0, 0, resultWidth, resultHeight);
    }

    /**
     * Clears the in-change mark that drag and swap set on cells.
     */
    public void clearInChangeStates() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) instanceof CollageView) {
                CollageView collageView = (CollageView)getChildAt(i);
                if (collageView.isInChange()) {
                    collageView.setIsInChange(false);
                }
            }
        }
    }

    /**
     * Screen width times 1.5 on phones, or 1.0 on tablets, truncated, then raised to an even
     * number. Example: 1081 gives 1621.5, then 1621, odd, so 1622. A reported width of 0 falls
     * back to 1080.
     */
    private int getSuggestPictureWidth() {
        float displayWidth = DensityUtils.getScreenWidth(OneApplication.getInstance());
        float multiplier = 1.5f;
        if(DeviceUtils.isPad()) {
            multiplier = 1.0f;
        }

        if(displayWidth == 0) {
            return 1080;
        } else {
            int suggestPictureWidth = (int)(displayWidth * multiplier);
            if(suggestPictureWidth%2 != 0) {
                suggestPictureWidth++;
            }

            return suggestPictureWidth;
        }
    }

    /**
     * 将所有拼图按输出大小绘制到一个bitmap上
     */
    public Bitmap getCollageBitmap() {
        Rect rect = getOutputSize();
        int destWidth = rect.width();
        int destHeight = rect.height();
        //计算视图容器宽和高
        float viewWidth = allChildRect.width();
        float viewHeight = allChildRect.height();
        //创建bitmap，用来缓存拼图
        if (collageBitmap == null) {
            // Each later call repaints the same bitmap; the full-canvas drawColor below covers the
            // previous content.
            collageBitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        }
        //准备一个画笔
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(collageController.getBackgroundColor());
        //准备和控制一个画布
        Canvas canvas = new Canvas(collageBitmap);

        if (collageController.isColorBackground()) {
            //给上一步创建的bitmap上色，并绘上指定的颜色
            canvas.drawColor(collageController.getBackgroundColor());
        } else {
            canvas.drawColor(Color.WHITE);
            int layer = canvas.save();
            // The shader is drawn in view space and then scaled, so the tiles look the same in the
            // export as on screen.
            float sx = destWidth / viewWidth;
            float sy = destHeight / viewHeight;

            canvas.scale(sx, sy);                                       //设置画布伸缩
            RectF bounds = new RectF(allChildRect);
            canvas.translate(-bounds.left, -bounds.top);                //设置画布移动
            canvas.drawRect(bounds, shaderPaint);                       //绘制数据
            canvas.restoreToCount(layer);                               //恢复画布
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) instanceof CollageView) {
                CollageView collageView = (CollageView) getChildAt(i);
                //设置画布图层
                int layer = canvas.saveLayer(0, 0, destWidth, destHeight, null, Canvas.ALL_SAVE_FLAG);
                float sx = destWidth / viewWidth;
                float sy = destHeight / viewHeight;
                //用上一步设置图层，对传入的图片进行各种处理
                int layer2 = canvas.save();
                //缩放画布
                canvas.scale(sx, sy);
                //设置路径
                canvas.clipPath(collageView.getPath());             //将路径设置给canvas，展示图某个区域的图像
                // The path clips in scaled view space, and the view's own translation is undone
                // before its draw matrix positions the source bitmap.
                canvas.translate(-collageView.getTranslateX(), -collageView.getTranslateY());   //画布平移
                Bitmap bitmap = collageView.getSourceBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {    //如果有原图
                    canvas.drawBitmap(bitmap, collageView.getDrawMatrix(), paint);
                }
                canvas.restoreToCount(layer2);
                canvas.restoreToCount(layer);
            }
        }
        //生成覆盖层
        if (collageController != null && collageController.getOverlayBitmap() != null) {
            int layer = canvas.save();
            float sx = destWidth / viewWidth;
            float sy = destHeight / viewHeight;
            canvas.scale(sx, sy);
            RectF bitmapRect = new RectF(allChildRect);
            canvas.translate(-bitmapRect.left, -bitmapRect.top);
            canvas.drawBitmap(collageController.getOverlayBitmap(), null, bitmapRect, imagePaint);
            canvas.restoreToCount(layer);
        }

        return collageBitmap;
    }

}

/*
 * Shows a picture scaled with FIT_CENTER and a crop window over it. The window's edges are kept in
 * the Edge enum, which is static, so every CropImageView shares one window. initCropWindow maps
 * the drawable's bounds through the image matrix into imageRect and places the window there; it
 * runs for a new bitmap, a change of ratio mode or ratio, and a layout change. A touch goes to
 * pickEdges on down and to drag on each move; drag clamps the window to imageRect and minCrop and,
 * with a fixed ratio, reshapes it to that ratio. onDraw dims the outside and draws the guidelines
 * and border, and getCroppedImage scales the window back to bitmap pixels.
 */
package com.image.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.image.imagecrop.wincrop.edge.Edge;

/**
 * Shows a picture (fitted to the view) with a crop window over it. An edge or corner of the window
 * is dragged to resize it, its inside to move it; it stays on the picture and, with a fixed aspect
 * ratio, keeps that ratio. The window's position lives in {@link Edge}.
 */
public class CropImageView extends ImageView {

    /**
     * Smallest side the window may have, in dp; the constructor turns it into pixels using the
     * display density.
     */
    private static final float MIN_CROP_DP = 40;
    /**
     * How close a touch must be to an edge, in dp, to grab that edge.
     */
    private static final float TOUCH_RADIUS_DP = 24;

    protected Paint surroundingAreaPaint;
    private final Paint borderPaint;
    private final Paint guidelinePaint;
    private final float minCrop;
    private final float touchRadius;
    /** Where the picture is drawn, in view pixels. */
    private final RectF imageRect = new RectF();
    private Bitmap bitmap;
    /** 0 no guidelines, 1 while the window is touched, 2 always. */
    private int guidelines;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /** The edges a drag moves; all four move the whole window. */
    private boolean dragLeft, dragTop, dragRight, dragBottom;
    private boolean dragging;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // At density 3, for example, minCrop is 120 px and touchRadius is 72 px.
        final float density = getResources().getDisplayMetrics().density;
        minCrop = MIN_CROP_DP * density;
        touchRadius = TOUCH_RADIUS_DP * density;
        // initCropWindow reads the image matrix, and FIT_CENTER places the whole picture centred
        // in the view.
        setScaleType(ScaleType.FIT_CENTER);
        surroundingAreaPaint = new Paint();
        surroundingAreaPaint.setColor(0xB0000000);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(0xAAFFFFFF);
        guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidelinePaint.setStrokeWidth(density);
        guidelinePaint.setColor(0x88FFFFFF);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Kept for getCroppedImage, which cuts from this bitmap rather than from the drawable.
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        // If the view is not laid out yet, imageRect stays empty here and onLayout places the
        // window later.
        initCropWindow();
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /**
     * Each call starts the window anew: the largest one of the ratio, or (free) a tenth in from
     * each side of the picture.
     */
    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        initCropWindow();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        // In free mode the ratio is only stored; it takes effect when setFixedAspectRatio(true) is
        // called.
        if (fixedAspectRatio) {
            initCropWindow();
        }
    }

    /**
     * The part of the picture under the crop window, at the picture's own resolution.
     */
    public Bitmap getCroppedImage() {
        // Only a bitmap given through setImageBitmap can be cropped; an image set any other way
        // gives null here.
        if (bitmap == null) {
            return null;
        }
        // Factor from view pixels to bitmap pixels. A 2000 px wide bitmap drawn 500 px wide gives
        // 4, so a window edge 50 px right of imageRect.left becomes x = 200.
        final float scaleX = bitmap.getWidth() / imageRect.width();
        final float scaleY = bitmap.getHeight() / imageRect.height();
        // x and y are clamped at 0, and width and height at what remains of the bitmap, so
        // rounding cannot reach past its edges.
        final int x = Math.max(0, Math.round((Edge.LEFT.getCoordinate() - imageRect.left) * scaleX));
        final int y = Math.max(0, Math.round((Edge.TOP.getCoordinate() - imageRect.top) * scaleY));
        final int width = Math.min(bitmap.getWidth() - x,
                Math.round((Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate()) * scaleX));
        final int height = Math.min(bitmap.getHeight() - y,
                Math.round((Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate()) * scaleY));
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a change of size or position resets the window, so an ordinary relayout keeps the
        // user's crop.
        if (changed) {
            initCropWindow();
        }
    }

    private void initCropWindow() {
        Drawable drawable = getDrawable();
        // Before the first layout the width is 0. An empty imageRect makes onTouchEvent and onDraw
        // skip the window.
        if (drawable == null || getWidth() == 0) {
            imageRect.setEmpty();
            return;
        }
        imageRect.set(drawable.getBounds());
        // The image matrix maps the drawable's bounds to where FIT_CENTER draws them inside the
        // content area; the padding offset then converts that to view coordinates.
        getImageMatrix().mapRect(imageRect);
        imageRect.offset(getPaddingLeft(), getPaddingTop());
        if (fixedAspectRatio) {
            // This is the largest window of the ratio, centred on the picture. For a 1000x600
            // picture, 16:9 gives 1000x562.5, which fits; 1:1 first gives a height of 1000, which
            // is over 600, so the window becomes 600x600.
            final float ratio = (float) aspectRatioX / aspectRatioY;
            float width = imageRect.width();
            float height = width / ratio;
            if (height > imageRect.height()) {
                height = imageRect.height();
                width = height * ratio;
            }
            setWindow(imageRect.centerX() - width / 2, imageRect.centerY() - height / 2,
                    imageRect.centerX() + width / 2, imageRect.centerY() + height / 2);
        } else {
            // For a 1000x600 picture at (0,0), the window runs from (100,60) to (900,540).
            final float insetX = imageRect.width() / 10;
            final float insetY = imageRect.height() / 10;
            setWindow(imageRect.left + insetX, imageRect.top + insetY,
                    imageRect.right - insetX, imageRect.bottom - insetY);
        }
        invalidate();
    }

    private static void setWindow(float left, float top, float right, float bottom) {
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(right);
        Edge.BOTTOM.setCoordinate(bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || imageRect.isEmpty()) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that misses the window returns false, so the gesture is not taken by
                // this view.
                if (!pickEdges(x, y)) {
                    return false;
                }
                dragging = true;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // lastX and lastY advance even when drag clamps the move, so movement lost at
                    // a bound is not made up when the finger comes back.
                    drag(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The drag ends on up or cancel, and the redraw hides the guidelines in mode 1.
                dragging = false;
                invalidate();
                return true;
            default:
                // Any other action, such as a second pointer, is consumed only while a drag is
                // running.
                return dragging;
        }
    }

    /**
     * Chooses what a touch at (x, y) drags: the nearest edges within the touch radius, else the
     * whole window when inside it.
     */
    private boolean pickEdges(float x, float y) {
        final float l = Edge.LEFT.getCoordinate();
        final float t = Edge.TOP.getCoordinate();
        final float r = Edge.RIGHT.getCoordinate();
        final float b = Edge.BOTTOM.getCoordinate();
        // Touches farther than touchRadius outside the window are rejected.
        if (x < l - touchRadius || x > r + touchRadius || y < t - touchRadius || y > b + touchRadius) {
            return false;
        }
        // When the window is narrower than two touch radii, both side edges can be in range, and
        // the nearer one wins, with left winning a tie. With l=100, r=140, radius 24 and x=125:
        // |x-l| is 25, which is not below 24, so right is taken, with |x-r| = 15.
        dragLeft = Math.abs(x - l) < touchRadius && Math.abs(x - l) <= Math.abs(x - r);
        dragRight = !dragLeft && Math.abs(x - r) < touchRadius;
        // Top and bottom are chosen the same way as left and right, with top winning a tie.
        dragTop = Math.abs(y - t) < touchRadius && Math.abs(y - t) <= Math.abs(y - b);
        dragBottom = !dragTop && Math.abs(y - b) < touchRadius;
        if (!dragLeft && !dragRight && !dragTop && !dragBottom) {
            // Only a touch strictly inside the window moves it whole. A point exactly touchRadius
            // outside an edge passes the first test but fails here.
            if (x <= l || x >= r || y <= t || y >= b) {
                return false;
            }
            dragLeft = dragTop = dragRight = dragBottom = true;
        }
        return true;
    }

    private void drag(float dx, float dy) {
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();
        if (dragLeft && dragTop && dragRight && dragBottom) {
            // For a whole-window move, the delta is clamped so the window stays on the picture and
            // keeps its size. With 10 px between the window's right edge and the picture's right
            // edge, a dx of 30 becomes 10.
            dx = Math.max(imageRect.left - l, Math.min(imageRect.right - r, dx));
            dy = Math.max(imageRect.top - t, Math.min(imageRect.bottom - b, dy));
            setWindow(l + dx, t + dy, r + dx, b + dy);
            return;
        }
        if (dragLeft) {
            // A dragged edge stays between the picture's bound and minCrop from the opposite edge.
            l = Math.max(imageRect.left, Math.min(r - minCrop, l + dx));
        } else if (dragRight) {
            r = Math.min(imageRect.right, Math.max(l + minCrop, r + dx));
        }
        if (dragTop) {
            t = Math.max(imageRect.top, Math.min(b - minCrop, t + dy));
        } else if (dragBottom) {
            b = Math.min(imageRect.bottom, Math.max(t + minCrop, b + dy));
        }
        if (fixedAspectRatio) {
            // Resize to the ratio: the edges opposite the dragged ones stay, an axis without a
            // dragged edge keeps its centre; the size is held within the picture.
            final float ratio = (float) aspectRatioX / aspectRatioY;
            final boolean horizontal = dragLeft || dragRight;
            final boolean vertical = dragTop || dragBottom;
            float width = r - l;
            // A corner drag takes the larger of the dragged width and the width the dragged height
            // implies. A single vertical edge sets the width from the height, and a single
            // horizontal edge keeps its own width.
            if (horizontal && vertical) {
                width = Math.max(width, (b - t) * ratio);
            } else if (vertical) {
                width = (b - t) * ratio;
            }
            final float cx = (l + r) / 2;
            final float cy = (t + b) / 2;
            // roomX and roomY are the largest allowed sizes: from the fixed edge to the picture's
            // far side, or, on a centred axis, twice the distance from the centre to the nearer
            // side.
            final float roomX = dragLeft ? r - imageRect.left : dragRight ? imageRect.right - l
                    : 2 * Math.min(cx - imageRect.left, imageRect.right - cx);
            final float roomY = dragTop ? b - imageRect.top : dragBottom ? imageRect.bottom - t
                    : 2 * Math.min(cy - imageRect.top, imageRect.bottom - cy);
            // The width is first raised so that both sides reach minCrop, then capped so it fits
            // both rooms. With ratio 2, roomX 800 and roomY 300, the cap is min(800, 600) = 600,
            // giving a height of 300.
            width = Math.min(Math.max(width, Math.max(minCrop, minCrop * ratio)), Math.min(roomX, roomY * ratio));
            final float height = width / ratio;
            // The edge opposite the dragged one stays where it is.
            if (dragLeft) {
                l = r - width;
            } else if (dragRight) {
                r = l + width;
            } else {
                l = cx - width / 2;
                r = cx + width / 2;
            }
            if (dragTop) {
                t = b - height;
            } else if (dragBottom) {
                b = t + height;
            } else {
                t = cy - height / 2;
                b = cy + height / 2;
            }
        }
        setWindow(l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageRect.isEmpty()) {
            return;
        }
        drawSurroundingArea(canvas);
        final float l = Edge.LEFT.getCoordinate();
        final float t = Edge.TOP.getCoordinate();
        final float r = Edge.RIGHT.getCoordinate();
        final float b = Edge.BOTTOM.getCoordinate();
        // Guideline modes as on the guidelines field: mode 2 always, mode 1 only while dragging.
        if (guidelines == 2 || (guidelines == 1 && dragging)) {
            // The lines divide the window into thirds in each direction.
            final float w = (r - l) / 3;
            final float h = (b - t) / 3;
            canvas.drawLine(l + w, t, l + w, b, guidelinePaint);
            canvas.drawLine(r - w, t, r - w, b, guidelinePaint);
            canvas.drawLine(l, t + h, r, t + h, guidelinePaint);
            canvas.drawLine(l, b - h, r, b - h, guidelinePaint);
        }
        canvas.drawRect(l, t, r, b, borderPaint);
    }

    /**
     * Dims the picture outside the crop window.
     */
    protected void drawSurroundingArea(@NonNull Canvas canvas) {
        final float l = Edge.LEFT.getCoordinate();
        final float t = Edge.TOP.getCoordinate();
        final float r = Edge.RIGHT.getCoordinate();
        final float b = Edge.BOTTOM.getCoordinate();
        // The four bands do not overlap: top and bottom span the picture's full width, while left
        // and right cover only the rows between t and b.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, t, surroundingAreaPaint);
        canvas.drawRect(imageRect.left, b, imageRect.right, imageRect.bottom, surroundingAreaPaint);
        canvas.drawRect(imageRect.left, t, l, b, surroundingAreaPaint);
        canvas.drawRect(r, t, imageRect.right, b, surroundingAreaPaint);
    }
}

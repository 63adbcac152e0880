/*
 * Draws a list of movable, rotatable items over a zoomable photo and keeps them in place as the
 * photo is zoomed or panned. Each change of the displayed photo rectangle reaches onMatrixChanged,
 * which maps the items from the old rectangle to the new one through the item manager. Touches are
 * split between the item manager and the photo attacher, and onDraw draws items with their outline
 * and handles when selected. The item manager and viewRect exist only after the first layout, so
 * drawing and export rely on that order. renderToBitmap briefly maps items into bitmap
 * coordinates, draws them without handles, and then maps them back.
 */
package com.almevio.module.additive.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.almevio.camera.R;
import com.almevio.module.edit.view.SeekBarPopup;
import com.quaberio.photoview.OnMatrixChangedListener;
import com.quaberio.photoview.PhotoView;
import com.quaberio.utils.DensityUtils;

import java.util.LinkedList;

import unnamed.TransformableItem;
import unnamed.historyView;
import unnamed.StickerListener;
import unnamed.mosaicBar;
import unnamed.mosaicView;

public class AdditiveView extends PhotoView implements OnMatrixChangedListener, StickerListener {

    /**
     * Null until the first onLayout; drawItems assumes it is set, which onDraw and renderToBitmap
     * check before calling it.
     */
    protected historyView itemManager;
    protected SeekBarPopup seekPopup;
    protected Paint borderPaint;
    /**
     * Last photo rectangle seen by onMatrixChanged; it is the source side of the next mapping and
     * the clip when clipRect is null.
     */
    protected RectF baseRect;

    private Path outlinePath;
    private Rect viewRect;
    private Paint bitmapPaint;
    /**
     * Optional clip set through setClipRect; when null, baseRect clips the items instead.
     */
    private RectF clipRect;
    /**
     * Reused for each item: the item's base rect shifted by the origin of viewRect, which is 0,0
     * with the default getViewRect.
     */
    private RectF itemRect;
    private RectF anchorRect = new RectF();
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onDraw uses it to hide items during
     * a multi-select touch with nothing selected.
     */
    private boolean isTouching;
    /**
     * True only inside renderToBitmap, where it suppresses outlines, handles and the invalidate in
     * onStickerChanged.
     */
    private boolean exporting;
    private boolean showOriginOnly;
    /**
     * Set by getTouchTopDrawable and rotated by the left, right and bottom getters, so those must
     * run after it.
     */
    private Bitmap frameBitmap;

    private Drawable operationDrawable;
    protected Drawable deleteDrawable;
    private Drawable topDrawable;
    private Drawable rightDrawable;
    private Drawable leftDrawable;
    private Drawable bottomDrawable;
    private Drawable settingDrawable;
    private Drawable flipDrawable;

    public AdditiveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdditiveView(@NonNull Context context) {
        this(context, null);
    }

    public AdditiveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The top drawable is built before the left, right and bottom ones because it decodes
     * frameBitmap; if that order changes, they fall back to the launcher icon.
     */
    private void init() {
        operationDrawable = getOperationDrawable();
        deleteDrawable = getDeleteDrawable();
        topDrawable = getTouchTopDrawable();
        leftDrawable = getTouchLeftDrawable();
        rightDrawable = getTouchRightDrawable();
        bottomDrawable = getTouchBottomDrawable();
        settingDrawable = getSettingDrawable();
        flipDrawable = getFlipDrawable();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        borderPaint = getBorderPaint();
        outlinePath = new Path();
        itemRect = new RectF();
        // Registers this view so every zoom or pan of the photo arrives in onMatrixChanged.
        getAttacher().setOnMatrixChangeListener(this);
    }

    /**
     * Alpha 0xcc is 204 of 255, about 80% opaque white, with a stroke of 1.33 dp converted to
     * pixels.
     */
    protected Paint getBorderPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xccFFFFFF);
        paint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1.33f));
        return paint;
    }

    /**
     * Rotating by -90 around the centre lets Bitmap.createBitmap size the result to the rotated
     * bounds, so a W by H frame becomes H by W.
     */
    private Drawable getTouchLeftDrawable() {
        if(frameBitmap == null) {
            return this.getResources().getDrawable(R.mipmap.ic_launcher);
        }else{
            Matrix matrix = new Matrix();
            matrix.setRotate(-90, frameBitmap.getWidth() / 2, frameBitmap.getHeight() / 2);
            Bitmap map = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), matrix, false);
            return new BitmapDrawable(getResources(), map);
        }
    }

    /**
     * Besides returning the drawable, it stores the decoded bitmap in frameBitmap for the other
     * three handle drawables.
     */
    private Drawable getTouchTopDrawable() {
        frameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_frame_icon_label);
        return new BitmapDrawable(getResources(), frameBitmap);
    }

    private Drawable getTouchRightDrawable() {
        if (frameBitmap == null) {
            return getResources().getDrawable(R.mipmap.ic_launcher);
        } else {
            Matrix matrix = new Matrix();
            matrix.setRotate(90, frameBitmap.getWidth() / 2, frameBitmap.getHeight() / 2);
            Bitmap map = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), matrix, false);
            return new BitmapDrawable(getResources(), map);
        }
    }

    public Drawable getTouchBottomDrawable() {
        if (frameBitmap == null) {
            return getResources().getDrawable(R.mipmap.ic_launcher);
        } else {
            Matrix matrix = new Matrix();
            matrix.setRotate(180, frameBitmap.getWidth() / 2, frameBitmap.getHeight() / 2);
            Bitmap map = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), matrix, false);
            return new BitmapDrawable(getResources(), map);
        }
    }

    protected Drawable getOperationDrawable() {
        return getResources().getDrawable(R.drawable.icon_frame_drag);
    }

    public Drawable getDeleteDrawable() {
        return getResources().getDrawable(R.drawable.icon_frame_delete);
    }

    public Drawable getSettingDrawable() {
        return getResources().getDrawable(R.drawable.icon_frame_transparency);
    }

    public Drawable getFlipDrawable() {
        return getResources().getDrawable(R.drawable.icon_frame_symmetry);
    }

    /**
     * A move with a selected item goes only to the item manager, so dragging an item does not pan
     * the photo; other moves pan the photo.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            if (itemManager != null && itemManager.getSelected() != null) {
                Log.d("Test", "Sticker select");
                return itemManager.onTouch(event);
            }
            Log.d("Test", "outSide View select");
            return getAttacher().onTouch(this, event);
        } else if (action == MotionEvent.ACTION_DOWN) {
            // Down, up and cancel fall through to the shared path below, which redraws and offers
            // the event to both handlers.
            isTouching = true;
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            isTouching = false;
        }
        invalidate();
        Log.d("Test", "if view select");
        // The non-short-circuit | makes the attacher see the event even when the item manager has
        // consumed it.
        return (itemManager != null && itemManager.onTouch(event)) | getAttacher().onTouch(this, event);
    }

    /**
     * Null returns null; an immutable bitmap is first copied as a mutable ARGB_8888 bitmap, so
     * callers must use the return value rather than their argument.
     */
    public Bitmap renderToBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        if (seekPopup != null) {
            seekPopup.dismiss();
        }

        // Set before any mapping so onStickerChanged does not invalidate while items sit in bitmap
        // coordinates.
        exporting = true;
        if (itemManager != null && itemManager.getItems().size() > 0) {
            RectF shownRect = baseRect;
            RectF shownClip = clipRect;
            RectF bitmapRect = new RectF(0,0,bitmap.getWidth(), bitmap.getHeight());
            // For example, with shown rect (0,100,540,820) and a 1080x1440 bitmap the fit scales
            // by 2 and moves 100 up, so a clip (0,100,540,460) becomes (0,0,1080,720).
            if (shownRect != null && shownClip != null) {
                // The clip is on-screen too, so it is mapped into the bitmap like the items.
                Matrix toBitmap = new Matrix();
                toBitmap.setRectToRect(shownRect, bitmapRect, Matrix.ScaleToFit.CENTER);
                clipRect = new RectF();
                toBitmap.mapRect(clipRect, shownClip);
            }
            // This maps the items from on-screen coordinates into bitmap coordinates for the
            // drawing, and then back, so the view keeps showing them where they were.
            onMatrixChanged(bitmapRect);
            Canvas canvas = new Canvas(bitmap);
            drawItems(canvas);
            // The on-screen clip object is put back before mapping items back, so later screen
            // draws clip correctly.
            clipRect = shownClip;
            if (shownRect != null) {
                onMatrixChanged(shownRect);
            } else {
                // With no earlier rect, onMatrixChanged used bitmapRect as baseRect, so it is
                // cleared to let the next real rect start fresh.
                baseRect = null;
            }
        }
        exporting = false;
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Items are shown unless showOriginOnly is set; in multi-select mode they are hidden only
        // while a touch is active and no item is selected.
        if (itemManager != null && !showOriginOnly
                && (!itemManager.isMultiSelect() || !isTouching || itemManager.getSelected() != null)
                ) {
            drawItems(canvas);
        }
    }

    /**
     * mosaicView items are drawn here and mosaicBar items draw themselves; items of any other type
     * are skipped.
     */
    protected void drawItems(Canvas canvas) {
        LinkedList<TransformableItem> items = itemManager.getItems();
        final int count = items.size();
        for (int i = 0; i < count; i++) {
            TransformableItem item = items.get(i);
            if (item instanceof mosaicView) {
                // Outline and handles appear for the selected item, or for every item in
                // multi-select mode, but never in an export.
                boolean shouldDrawOutline = !exporting && (item == itemManager.getSelected() || itemManager.isMultiSelect());
                if (shouldDrawOutline) {
                    RectF baseRect = item.getBaseRect();
                    itemRect.left = baseRect.left - viewRect.left;
                    itemRect.top = baseRect.top - viewRect.top;
                    itemRect.right = baseRect.right - viewRect.left;
                    itemRect.bottom = baseRect.bottom - viewRect.top;

                    // Saving before the clip means the clip, rotation and scale are all undone by
                    // the restore below.
                    final int bitmapSaveCount = canvas.save();
                    if (clipRect != null) {
                        canvas.clipRect(clipRect);
                    } else if (this.baseRect != null) {
                        canvas.clipRect(this.baseRect);
                    }

                    {
                        // Rotating and scaling around the item centre keeps it in place, so a
                        // negative scaleX mirrors it where it stands.
                        canvas.rotate(item.getRotation(), itemRect.centerX(), itemRect.centerY());
                        canvas.scale(item.getScaleX(), item.getScaleY(), itemRect.centerX(), itemRect.centerY());
                        // Opacity is kept as a value from 0 to 1. For example, 0.5
                        // gives an alpha of 127.
                        bitmapPaint.setAlpha((int) (item.getOpacity() * 255.0F));

                        mosaicView stickerItem = (mosaicView) item;
                        Bitmap bitmap = stickerItem.getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // A null source rect stretches the whole bitmap into itemRect.
                            canvas.drawBitmap(stickerItem.getBitmap(), null, itemRect, bitmapPaint);
                        }
                    }
                    canvas.restoreToCount(bitmapSaveCount);


                    // draw the outside accouterments
                    RectF op = item.getDragHandle();
                    RectF tl = item.getDeleteHandle();
                    RectF tr = item.getOpacityHandle();
                    RectF l = item.getFlipHandle();
                    RectF r = item.getLeftHandle();
                    RectF bl = item.getRightHandle();
                    RectF br = item.getTopHandle();
                    RectF s = item.getBottomHandle();

                    // A second save rotates the handles with the item but does not scale them, so
                    // a flipped item keeps its handles at the same size and unmirrored.
                    final int saveCount = canvas.save();
                    if (clipRect != null) {
                        canvas.clipRect(clipRect);
                    } else if (this.baseRect != null) {
                        canvas.clipRect(this.baseRect);
                    }
                    canvas.rotate(item.getRotation(), itemRect.centerX(), itemRect.centerY());
                    // The outline is the rectangle spanned by the centres of the delete and drag
                    // handles.
                    anchorRect.set(tl.centerX(), tl.centerY(), op.centerX(), op.centerY());
                    drawOutline(canvas, anchorRect);
                    operationDrawable.setBounds((int) (op.left - viewRect.left), (int) (op.top - viewRect.top),
                            (int) (op.right - viewRect.left), (int) (op.bottom - viewRect.top));
                    operationDrawable.draw(canvas);
                    deleteDrawable.setBounds((int) (tl.left - viewRect.left), (int) (tl.top - viewRect.top),
                            (int) (tl.right - viewRect.left), (int) (tl.bottom - viewRect.top));
                    deleteDrawable.draw(canvas);
                    // Optional handles are drawn only when the item reports having them; the drag
                    // and delete handles are always drawn.
                    if (item.hasOpacityHandle()) {
                        settingDrawable.setBounds((int) (tr.left - viewRect.left), (int) (tr.top - viewRect.top),
                                (int) (tr.right - viewRect.left), (int) (tr.bottom - viewRect.top));
                        settingDrawable.draw(canvas);
                    }
                    if (item.hasFlipHandle()) {
                        flipDrawable.setBounds((int) (l.left - viewRect.left), (int) (l.top - viewRect.top),
                                (int) (l.right - viewRect.left), (int) (l.bottom - viewRect.top));
                        flipDrawable.draw(canvas);
                    }
                    if (item.hasLeftHandle()) {
                        leftDrawable.setBounds((int) (r.left - viewRect.left), (int) (r.top - viewRect.top),
                                (int) (r.right - viewRect.left), (int) (r.bottom - viewRect.top));
                        leftDrawable.draw(canvas);
                    }
                    if (item.hasRightHandle()) {
                        rightDrawable.setBounds((int) (bl.left - viewRect.left), (int) (bl.top - viewRect.top),
                                (int) (bl.right - viewRect.left), (int) (bl.bottom - viewRect.top));
                        rightDrawable.draw(canvas);
                    }
                    if (item.hasTopHandle()) {
                        topDrawable.setBounds((int) (br.left - viewRect.left), (int) (br.top - viewRect.top),
                                (int) (br.right - viewRect.left), (int) (br.bottom - viewRect.top));
                        topDrawable.draw(canvas);
                    }
                    if (item.hasBottomHandle()) {
                        bottomDrawable.setBounds((int) (s.left - viewRect.left), (int) (s.top - viewRect.top),
                                (int) (s.right - viewRect.left), (int) (s.bottom - viewRect.top));
                        bottomDrawable.draw(canvas);
                    }
                    canvas.restoreToCount(saveCount);
                } else {  // no border
                    // Items without outline take the same clip choice: clipRect first, then
                    // baseRect.
                    if (clipRect != null) {
                        canvas.clipRect(clipRect);
                    } else if (baseRect != null) {
                        canvas.clipRect(this.baseRect);
                    }
                    RectF baseRect = item.getBaseRect();
                    itemRect.left = baseRect.left - viewRect.left;
                    itemRect.top = baseRect.top - viewRect.top;
                    itemRect.right = baseRect.right - viewRect.left;
                    itemRect.bottom = baseRect.bottom - viewRect.top;

                    final int saveCount = canvas.save();
                    {
                        canvas.rotate(item.getRotation(), itemRect.centerX(), itemRect.centerY());
                        canvas.scale(item.getScaleX(), item.getScaleY(), itemRect.centerX(), itemRect.centerY());
                        // Same 0 to 1 opacity mapping as above, so 1.0 gives 255.
                        bitmapPaint.setAlpha((int) (item.getOpacity() * 255.0F));
                        mosaicView mosaicItem = (mosaicView) item;
                        Bitmap bitmap = mosaicItem.getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            canvas.drawBitmap(mosaicItem.getBitmap(), null, itemRect, bitmapPaint);
                        }
                    }
                    canvas.restoreToCount(saveCount);
                }
            } else if (item instanceof mosaicBar) {
                // A mosaicBar gets the same outline rule and is handed clipRect, or baseRect when
                // that is null.
                boolean shouldDrawOutline = !exporting && (item == itemManager.getSelected() || itemManager.isMultiSelect());
                ((mosaicBar) item).draw(canvas, viewRect, clipRect == null ? baseRect : clipRect, shouldDrawOutline);
            }
        }
    }

    /**
     * outlinePath is reset and reused on each call, tracing the four corners and closing back to
     * the start.
     */
    protected void drawOutline(Canvas canvas, RectF outlineRect) {
        outlinePath.reset();
        outlinePath.moveTo(outlineRect.left, outlineRect.top);
        outlinePath.lineTo(outlineRect.right, outlineRect.top);
        outlinePath.lineTo(outlineRect.right, outlineRect.bottom);
        outlinePath.lineTo(outlineRect.left, outlineRect.bottom);
        outlinePath.lineTo(outlineRect.left, outlineRect.top);
        outlinePath.close();
        canvas.drawPath(outlinePath, borderPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout sets viewRect and creates the item manager; later layouts, even
        // with a new size, keep both.
        if(viewRect == null) {
            viewRect = getViewRect();
            itemManager = createItemManager(viewRect);
            // Handles are 14 dp in size and offset, with a 9 dp radius, all converted to pixels
            // for the item manager.
            itemManager.setHandleSize(DensityUtils.dpToPx(getContext(), 14f));
            itemManager.setHandleOffset(DensityUtils.dpToPx(getContext(), 14f));
            itemManager.setHandleRadius(DensityUtils.dpToPx(getContext(), 9f));
            itemManager.setView(this);
            onViewReady();
        }
    }

    /**
     * Subclasses can supply another manager; it receives the view-sized rect from the first
     * layout.
     */
    protected historyView createItemManager(Rect rect) {
        return new historyView(rect);
    }

    /**
     * Called once, right after the item manager is created and configured.
     */
    protected void onViewReady() {

    }

    /**
     * A new rect on each call, at origin 0,0 and sized to the current width and height.
     */
    public Rect getViewRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void onStickerChanged() {
        // While exporting, items are moved into bitmap coordinates, so redrawing the screen would
        // show them misplaced.
        if(exporting) return;
        invalidate();
    }

    @Override
    public void onItemSelected(TransformableItem item) {
        if(seekPopup != null)
            seekPopup.dismiss();
    }

    @Override
    public void onInteractionEnd() {
        if(seekPopup != null)
            seekPopup.dismiss();
    }

    @Override
    public void onItemAdded(TransformableItem item) {

    }

    @Override
    public void onItemEdited(TransformableItem item) {
        if(seekPopup != null)
            seekPopup.dismiss();
    }

    @Override
    public void onItemDeleted(TransformableItem item) {
        if(seekPopup != null)
            seekPopup.dismiss();
    }

    @Override
    public void onItemRotated(TransformableItem item) {
        if(seekPopup != null)
            seekPopup.dismiss();
    }

    @Override
    public void showOpacityPopup(TransformableItem item) {
        if(item == null)
            return;
        if(this.seekPopup == null) {
            SeekBarPopup.ProgressListener listener = new SeekBarPopup.ProgressListener() {
                @Override
                public void onProgress(SeekBar seekBar, int progress, boolean fromUser) {
                    itemManager.setOpacity(progress* 1.0f / 100);
                }
            };
            this.seekPopup = new SeekBarPopup(getContext(), listener);
        }
        // Opacity 0.75 shows as progress 75; the cast drops any fraction.
        this.seekPopup.setProgress((int) (item.getOpacity() * 100));
        this.seekPopup.showWithDelay(this, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility != VISIBLE) {
            if(this.seekPopup != null) {
                seekPopup.dismiss();
            }
        }
    }

    @Override
    public void onItemFlipped(TransformableItem item) {
        if(item == null)
            return;
        if(this.seekPopup != null) {
            seekPopup.dismiss();
        }
        if(itemManager != null) {
            itemManager.flip(item.getScaleX() * -1.0f, item.getScaleY());
        }
    }

    @Override
    public void onMatrixChanged(RectF rect) {
        if(baseRect == null) {
            baseRect = new RectF(rect);
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(baseRect, rect, Matrix.ScaleToFit.CENTER);
        if(itemManager != null) itemManager.applyMatrix(matrix);
        // A copy is stored, so later changes to the caller's rect do not move the mapping source.
        baseRect = new RectF(rect);
    }

    /**
     * Passing null makes drawing fall back to baseRect as the clip.
     */
    public void setClipRect(RectF rect) {
        clipRect = rect;
        invalidate();
    }

    public void deselectItem() {
        // Only deselects when something is selected, so it is a no-op before the first layout.
        if(itemManager != null && itemManager.getSelected() != null) {
            itemManager.deselect();
        }
    }

    /**
     * Redraws at once so the items disappear or return as soon as the flag changes.
     */
    public void setShowOriginOnly(boolean showOriginOnly) {
        this.showOriginOnly = showOriginOnly;
        invalidate();
    }
}

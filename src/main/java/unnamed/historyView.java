/*
 * Keeps the items of an additive view in a list whose order is the drawing order, last on top, and
 * turns touch events into edits of the one selected item. A down picks a mode by testing the
 * selected item's handles, then its body, then every item from the top down. Moves then change the
 * selected item's base rect or rotation, and an up ends the mode and tells the listener what
 * happened. Hit tests use each item's unturned frame, and every change to a rect lays out the
 * handles again and calls onStickerChanged. The listener must be set before items are added or
 * touches arrive.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.LinkedList;

/**
 * Holds the items of an additive view, in drawing order, and moves them with the finger: the body
 * moves the selected item, the drag handle turns and resizes it, the side handles stretch it, and
 * the delete, opacity and flip handles act on it. It reports to its view through StickerListener.
 */
public class historyView {

    /**
     * The gesture chosen on a down and cleared on an up or cancel; while it is MODE_NONE, moves
     * return false.
     */
    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_TURN = 2, MODE_LEFT = 3, MODE_RIGHT = 4,
            MODE_TOP = 5, MODE_BOTTOM = 6;

    /**
     * The view's area in the items' coordinates. Positions are fractions of it and the scale
     * bounds compare widths with it; it is held by reference, so later changes to this Rect apply.
     */
    private final Rect viewRect;
    /**
     * The drawing order, last on top; a touched item is moved to the end.
     */
    private final LinkedList<TransformableItem> items = new LinkedList<>();
    private TransformableItem selected;
    private StickerListener listener;
    private float handleSize;
    private float handleOffset;
    private float handleRadius;
    private int mode = MODE_NONE;
    /**
     * Set once any move changes the point during this gesture; a tap without it on the selected
     * item's body reports an edit.
     */
    private boolean moved;
    /**
     * The previous touch point, used for the per-event deltas of moving and stretching.
     */
    private float lastX;
    private float lastY;
    /**
     * The distance and angle of the down point from the frame centre, plus the rotation and frame
     * at that time. A turn measures each move against these rather than against the previous
     * event, so the errors do not add up.
     */
    private float startDistance;
    private float startAngle;
    private float startRotation;
    private RectF startRect;

    public historyView(Rect viewRect) {
        this.viewRect = viewRect;
    }

    /** Half the side of a handle, in pixels. */
    public void setHandleSize(float handleSize) {
        this.handleSize = handleSize;
    }

    /** How far the frame stands off the item, in pixels. */
    public void setHandleOffset(float handleOffset) {
        this.handleOffset = handleOffset;
    }

    /** How far around a handle a touch still hits it, in pixels. */
    public void setHandleRadius(float handleRadius) {
        this.handleRadius = handleRadius;
    }

    public void setView(StickerListener listener) {
        this.listener = listener;
    }

    public LinkedList<TransformableItem> getItems() {
        return items;
    }

    public TransformableItem getSelected() {
        return selected;
    }

    public boolean isMultiSelect() {
        return false;
    }

    public void addItem(TextBean item, TextPosition position) {
        // A text item takes the shape of its text at the measuring size, so its height follows its
        // width in that ratio.
        add(item, position, item.getNaturalWidth(), item.getNaturalHeight());
    }

    public void addItem(mosaicView item, TextPosition position) {
        // A sticker keeps its bitmap's shape.
        add(item, position, item.getBitmap().getWidth(), item.getBitmap().getHeight());
    }

    /**
     * The new item goes on top and becomes the selection before the listener hears of it.
     */
    private void add(TransformableItem item, TextPosition position, float width, float height) {
        place(item, position, width, height);
        items.add(item);
        selected = item;
        listener.onItemAdded(item);
        listener.onStickerChanged();
    }

    /**
     * Places the text item anew, keeping the shape of its text.
     */
    public void updateItem(TextBean item, TextPosition position) {
        // Only the rect, rotation and handles change here; no redraw is asked for, and invalidate
        // asks for one.
        place(item, position, item.getNaturalWidth(), item.getNaturalHeight());
    }

    private void place(TransformableItem item, TextPosition position, float width, float height) {
        // For a view of 720x960 at the origin, scale 0.5 and a natural size of 200x100, w is 360
        // and h is 180. A centre of 0.5, 0.5 then gives the rect 180,390 to 540,570.
        float w = position.scale * viewRect.width();
        float h = w * height / width;
        float cx = viewRect.left + position.centerX * viewRect.width();
        float cy = viewRect.top + position.centerY * viewRect.height();
        item.setBaseRect(new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2));
        // The rotation is stored apart from the rect, which stays unturned.
        item.setRotation(position.rotation);
        updateHandles(item);
    }

    public void invalidate() {
        listener.onStickerChanged();
    }

    public void deselect() {
        selected = null;
        listener.onStickerChanged();
    }

    /**
     * Does nothing when nothing is selected.
     */
    public void setOpacity(float opacity) {
        if (selected != null) {
            selected.setOpacity(opacity);
            listener.onStickerChanged();
        }
    }

    /**
     * The factors are set, not multiplied; since TextBean applies them with canvas.scale, -1 on an
     * axis mirrors the item about its centre.
     */
    public void flip(float scaleX, float scaleY) {
        if (selected != null) {
            selected.setScaleX(scaleX);
            selected.setScaleY(scaleY);
            listener.onStickerChanged();
        }
    }

    /**
     * Moves every item with the picture under it, e.g. after a zoom or when drawing onto the
     * picture itself.
     */
    public void applyMatrix(Matrix matrix) {
        for (TransformableItem item : items) {
            RectF rect = new RectF(item.getBaseRect());
            // mapRect returns the bounding box of the mapped corners, which for a scale and
            // translation is the mapped rect itself; the rotation is left unchanged.
            matrix.mapRect(rect);
            item.setBaseRect(rect);
            updateHandles(item);
        }
        listener.onStickerChanged();
    }

    /**
     * The frame stands handleOffset / 2 off the item; the four corner handles and the four side
     * handles sit on it.
     */
    private void updateHandles(TransformableItem item) {
        RectF frame = new RectF(item.getBaseRect());
        // A negative inset grows the rect: with a handleOffset of 20, each side moves out by 10.
        frame.inset(-handleOffset / 2, -handleOffset / 2);
        setHandle(item.getDeleteHandle(), frame.left, frame.top);
        setHandle(item.getOpacityHandle(), frame.right, frame.top);
        setHandle(item.getFlipHandle(), frame.left, frame.bottom);
        setHandle(item.getDragHandle(), frame.right, frame.bottom);
        setHandle(item.getLeftHandle(), frame.left, frame.centerY());
        setHandle(item.getRightHandle(), frame.right, frame.centerY());
        setHandle(item.getTopHandle(), frame.centerX(), frame.top);
        setHandle(item.getBottomHandle(), frame.centerX(), frame.bottom);
    }

    private void setHandle(RectF handle, float x, float y) {
        // handleSize is half the side, so each handle is a square 2 * handleSize wide, centred on
        // the point.
        handle.set(x - handleSize, y - handleSize, x + handleSize, y + handleSize);
    }

    private boolean hits(RectF handle, float[] point) {
        // A touch within handleRadius outside the square on any side still hits, as measured in
        // the item's unturned frame.
        return point[0] >= handle.left - handleRadius && point[0] <= handle.right + handleRadius
                && point[1] >= handle.top - handleRadius && point[1] <= handle.bottom + handleRadius;
    }

    /**
     * The touch point in the unturned frame of the item.
     */
    private float[] toItem(TransformableItem item, float x, float y) {
        float[] point = {x, y};
        // Each item has its own rotation, so the body search below converts the point once for
        // each item.
        item.getRotationMatrix().mapPoints(point);
        return point;
    }

    public boolean onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Everything is decided on the down: it resets the mode and may select, delete or
                // open a popup.
                return onDown(x, y);
            case MotionEvent.ACTION_MOVE:
                // A move without a gesture is not consumed, for example after a down on empty
                // space or on the opacity or flip handle.
                if (selected == null || mode == MODE_NONE) {
                    return false;
                }
                onMove(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the mode like an up but never counts as a tap, so it reports no
                // edit.
                return onUp(event.getActionMasked() == MotionEvent.ACTION_UP);
            default:
                // Other actions, such as a second finger, are consumed only while a gesture is
                // under way.
                return mode != MODE_NONE;
        }
    }

    private boolean onDown(float x, float y) {
        mode = MODE_NONE;
        moved = false;
        lastX = x;
        lastY = y;
        if (selected != null) {
            TransformableItem item = selected;
            // The delete handle is tested first and the body last, so where handles overlap, the
            // earlier test wins.
            float[] p = toItem(item, x, y);
            if (hits(item.getDeleteHandle(), p)) {
                // The selection is cleared before the listener is told, and the gesture ends here
                // with the mode at MODE_NONE.
                items.remove(item);
                selected = null;
                listener.onItemDeleted(item);
                listener.onStickerChanged();
                return true;
            }
            // The opacity and flip handles only report; they start no gesture.
            if (item.hasOpacityHandle() && hits(item.getOpacityHandle(), p)) {
                listener.showOpacityPopup(item);
                return true;
            }
            if (item.hasFlipHandle() && hits(item.getFlipHandle(), p)) {
                listener.onItemFlipped(item);
                return true;
            }
            // Unlike the side handles, which an item may lack (text has none), the drag handle is
            // always tested.
            if (hits(item.getDragHandle(), p)) {
                mode = MODE_TURN;
                RectF rect = item.getBaseRect();
                // Measured from the frame's centre to the raw touch point.
                startDistance = distance(rect.centerX(), rect.centerY(), x, y);
                startAngle = angle(rect.centerX(), rect.centerY(), x, y);
                startRotation = item.getRotation();
                startRect = new RectF(rect);
                return true;
            }
            if (item.hasLeftHandle() && hits(item.getLeftHandle(), p)) {
                mode = MODE_LEFT;
                return true;
            }
            if (item.hasRightHandle() && hits(item.getRightHandle(), p)) {
                mode = MODE_RIGHT;
                return true;
            }
            if (item.hasTopHandle() && hits(item.getTopHandle(), p)) {
                mode = MODE_TOP;
                return true;
            }
            if (item.hasBottomHandle() && hits(item.getBottomHandle(), p)) {
                mode = MODE_BOTTOM;
                return true;
            }
            // A touch inside the selected item's body starts a move and reports an edit.
            if (item.getBaseRect().contains(p[0], p[1])) {
                mode = MODE_MOVE;
                listener.onItemEdited(item);
                return true;
            }
        }
        // Searches from the top of the drawing order down, so the item drawn last under the finger
        // wins.
        for (int i = items.size() - 1; i >= 0; i--) {
            TransformableItem item = items.get(i);
            float[] p = toItem(item, x, y);
            if (item.getBaseRect().contains(p[0], p[1])) {
                // The touched item comes to the top.
                items.remove(i);
                items.add(item);
                selected = item;
                mode = MODE_MOVE;
                listener.onItemSelected(item);
                listener.onStickerChanged();
                return true;
            }
        }
        // A down on empty space clears any selection, ends the interaction and returns false, so
        // the event is not consumed.
        if (selected != null) {
            selected = null;
            listener.onStickerChanged();
        }
        listener.onInteractionEnd();
        return false;
    }

    private void onMove(float x, float y) {
        TransformableItem item = selected;
        RectF rect = item.getBaseRect();
        // Any change at all, even a fraction of a pixel, counts as moved; there is no slop.
        if (Math.abs(x - lastX) > 0 || Math.abs(y - lastY) > 0) {
            moved = true;
        }
        if (mode == MODE_MOVE) {
            // The rect shifts by the raw screen delta, so the item follows the finger whatever its
            // rotation.
            rect.offset(x - lastX, y - lastY);
        } else if (mode == MODE_TURN) {
            // The size scales with the finger's distance from the centre compared with the
            // distance at the down. A start distance of zero keeps the size unchanged, so nothing
            // is divided by zero.
            float scale = startDistance == 0 ? 1 : distance(startRect.centerX(), startRect.centerY(), x, y) / startDistance;
            float width = startRect.width() * scale;
            float widthScale = width / viewRect.width();
            // With a view 720 wide, a start width of 360 and a minimum of 0.05, a scale of 0.05
            // would give 18 px, a fraction of 0.025. The scale becomes 0.05 * 720 / 360 = 0.1
            // instead, for a width of 36.
            if (widthScale < item.getMinScale()) {
                scale = item.getMinScale() * viewRect.width() / startRect.width();
            } else if (widthScale > item.getMaxScale()) {
                scale = item.getMaxScale() * viewRect.width() / startRect.width();
            }
            float halfW = startRect.width() * scale / 2;
            float halfH = startRect.height() * scale / 2;
            // The rect is rebuilt around the start centre, so turning never moves the item.
            rect.set(startRect.centerX() - halfW, startRect.centerY() - halfH,
                    startRect.centerX() + halfW, startRect.centerY() + halfH);
            // The rotation follows the finger's angle about the centre since the down: a down at 0
            // degrees and a finger now at 30 add 30 to the start rotation.
            item.setRotation(startRotation + angle(startRect.centerX(), startRect.centerY(), x, y) - startAngle);
        } else {
            // Side handles stretch along the item's own axes, so the move is turned into them.
            float[] last = toItem(item, lastX, lastY);
            float[] now = toItem(item, x, y);
            float dx = now[0] - last[0];
            float dy = now[1] - last[1];
            // A stretch stops before a side becomes narrower than one handle's side; a refused
            // event changes nothing.
            float min = 2 * handleSize;
            if (mode == MODE_LEFT && rect.width() - dx > min) {
                // The two sides move half the delta each, in opposite directions, so the centre
                // stays and the size changes by the whole delta. Dragging the left handle 10 px
                // left (dx -10) widens the rect by 10.
                rect.left += dx / 2;
                rect.right -= dx / 2;
            } else if (mode == MODE_RIGHT && rect.width() + dx > min) {
                rect.left -= dx / 2;
                rect.right += dx / 2;
            } else if (mode == MODE_TOP && rect.height() - dy > min) {
                rect.top += dy / 2;
                rect.bottom -= dy / 2;
            } else if (mode == MODE_BOTTOM && rect.height() + dy > min) {
                rect.top -= dy / 2;
                rect.bottom += dy / 2;
            }
        }
        // The last point is updated even when a stretch is refused, so the next event measures
        // from here.
        lastX = x;
        lastY = y;
        updateHandles(item);
        listener.onStickerChanged();
    }

    private boolean onUp(boolean up) {
        // The mode is cleared first, so a second up or cancel returns false.
        int endedMode = mode;
        mode = MODE_NONE;
        if (endedMode == MODE_NONE) {
            return false;
        }
        TransformableItem item = selected;
        // A tap on the selected body (a down and up with no move) reports an edit, and a turn
        // reports the rotation. Any other gesture that moved only ends the interaction, and a side
        // handle held without moving reports only the redraw.
        if (endedMode == MODE_MOVE && !moved && up && item != null) {
            listener.onItemEdited(item);
        } else if (endedMode == MODE_TURN && item != null) {
            listener.onItemRotated(item);
            listener.onInteractionEnd();
        } else if (moved) {
            listener.onInteractionEnd();
        }
        listener.onStickerChanged();
        return true;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Degrees from the positive x axis. Screen y grows downwards, so positive angles turn
     * clockwise on screen.
     */
    private static float angle(float cx, float cy, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }
}

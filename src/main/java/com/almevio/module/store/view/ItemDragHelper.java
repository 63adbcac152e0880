/*
 * Acts as both the touch listener and the item decoration of one RecyclerView, and the two roles
 * share the drag state: snapshot, draggedPosition and the finger's y. A down on a visible handle
 * starts a drag: the row is drawn into a bitmap and hidden, and later events are claimed until up
 * or cancel. Each move asks the listener to move the item under the finger, and onDrawOver paints
 * the bitmap there. The scroll listener from getScrollListener, once added to the list, also
 * checks the target again while the list scrolls under a still finger.
 */
package com.almevio.module.store.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reorders a vertical list by dragging a row at its handle view: the row's picture follows the
 * finger (drawn over the list), and each time the finger reaches another row the listener is told
 * to move the item there.
 */
public class ItemDragHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);
    }

    private int dragHandleId;
    private OnItemMoveListener listener;
    private RecyclerView recyclerView;
    /**
     * NO_POSITION when no drag is running; otherwise the position the dragged item holds now,
     * updated after each move.
     */
    private int draggedPosition = RecyclerView.NO_POSITION;
    /**
     * Non-null exactly while a drag is running, and the touch, scroll and draw code test it to
     * know that.
     */
    private Bitmap snapshot;
    private float touchY;
    /**
     * The gap between the row's top and the finger at grab time, so the picture keeps the same
     * spot under the finger instead of jumping its top to the finger.
     */
    private float grabOffsetY;
    private int snapshotLeft;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            if (snapshot != null) {
                moveTo(touchY);
            }
        }
    };

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        this.listener = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // Once a drag has started, every later event is claimed so onTouchEvent receives it;
            // otherwise the list handles it as usual.
            return snapshot != null;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) {
            return false;
        }
        View handle = row.findViewById(dragHandleId);
        if (handle == null || !handle.isShown()) {
            return false;
        }
        Rect bounds = new Rect();
        // The handle's rectangle is moved from its own coordinates into the row's, then by the
        // row's left and top into the list's, which is the space the event's x and y use.
        handle.getDrawingRect(bounds);
        ((ViewGroup) row).offsetDescendantRectToMyCoords(handle, bounds);
        bounds.offset(row.getLeft(), row.getTop());
        if (!bounds.contains((int) e.getX(), (int) e.getY())) {
            return false;
        }
        recyclerView = rv;
        draggedPosition = rv.getChildAdapterPosition(row);
        // Math.max(1, ...) keeps createBitmap from failing on a row with zero width or height.
        snapshot = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(snapshot));
        snapshotLeft = row.getLeft();
        touchY = e.getY();
        grabOffsetY = e.getY() - row.getTop();
        // The real row is hidden so only the floating picture shows; onDrawOver keeps hiding
        // whichever view holds this position.
        row.setVisibility(View.INVISIBLE);
        // Stops parent views from taking the gesture over while the drag runs.
        rv.getParent().requestDisallowInterceptTouchEvent(true);
        rv.invalidate();
        return true;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (snapshot == null) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                touchY = e.getY();
                moveTo(touchY);
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
    }

    /**
     * When the finger is over another row, the dragged item moves to that row's position.
     */
    private void moveTo(float y) {
        // Sampling at the list's horizontal middle means only the finger's height decides the row.
        View row = recyclerView.findChildViewUnder(recyclerView.getWidth() / 2f, y);
        if (row == null) {
            return;
        }
        int target = recyclerView.getChildAdapterPosition(row);
        if (target == RecyclerView.NO_POSITION || target == draggedPosition) {
            return;
        }
        if (listener != null) {
            // draggedPosition then follows the item, so dragging from row 2 down across rows 3 and
            // 4 calls onItemMove(2, 3) and then onItemMove(3, 4).
            listener.onItemMove(draggedPosition, target);
        }
        draggedPosition = target;
    }

    private void endDrag() {
        // All children are made visible again, because the hidden row may now be a different view
        // after rebinding.
        snapshot = null;
        draggedPosition = RecyclerView.NO_POSITION;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setVisibility(View.VISIBLE);
        }
        recyclerView.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (snapshot == null) {
            return;
        }
        // Rows are rebound while dragging, so the hidden one is found again by position.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            child.setVisibility(parent.getChildAdapterPosition(child) == draggedPosition ? View.INVISIBLE : View.VISIBLE);
        }
        // The picture keeps the row's x and follows only the finger's y, offset by where the row
        // was grabbed.
        c.drawBitmap(snapshot, snapshotLeft, touchY - grabOffsetY, null);
    }
}

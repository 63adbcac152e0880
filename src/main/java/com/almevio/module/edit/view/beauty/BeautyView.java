/*
 * FrameLayout that hosts one AdjustView at a time, chosen by BeautyType, and forwards seek bar
 * events, undo, redo and preview to it. setBeautyType builds the new adjust view, adds it on top,
 * hands it the stored bitmap, and removes the previous view on a later posted run. Undo and redo
 * availability come from the adjust view's showing history index and history count; with no adjust
 * view, neither is possible. It also serves as the HistoryView's listener once setHistoryView is
 * called.
 */
package com.almevio.module.edit.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.almevio.module.edit.view.HistoryView;

public class BeautyView extends FrameLayout implements SeekBar.OnSeekBarChangeListener, HistoryView.HistoryListener {

    public enum BeautyType {
        /** 丰胸 */
        BUSTY,
        /** 瘦身 */
        REFINE,
        /** 美臀 */
        BUTTOCKS,
        /** 增高 */
        LEGGY,
    }

    /**
     * Kept so every new adjust view receives the same source; calling setBeautyType alone reuses
     * the last bitmap given.
     */
    private Bitmap bitmap;

    private BeautyType beautyType;

    private AdjustView adjustView;

    /**
     * One params object is shared by every adjust view added.
     */
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    private HistoryView historyView;

    public BeautyView(@NonNull Context context) {
        this(context, null);
    }

    public BeautyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBeauty(Bitmap beautyBitmap, BeautyType type) {
        bitmap = beautyBitmap;
        setBeautyType(type);
    }

    public void setBeautyType(BeautyType type) {
        // Repeating the current type keeps the existing adjust view and its history.
        if (type == beautyType) {
            return;
        }
        final AdjustView oldView = adjustView;

        if (type == BeautyType.BUSTY) {
            BustyAdjustView bustyAdjustView = new BustyAdjustView(getContext());
            addView(bustyAdjustView, layoutParams);
            adjustView = bustyAdjustView;
        }
        if (type == BeautyType.REFINE) {
            RefineAdjustView refineAdjustView = new RefineAdjustView(getContext());
            addView(refineAdjustView, layoutParams);
            adjustView = refineAdjustView;
        }
        if (type == BeautyType.BUTTOCKS) {
            ButtockAdjustView buttockAdjustView = new ButtockAdjustView(getContext());
            addView(buttockAdjustView, layoutParams);
            adjustView = buttockAdjustView;
        }
        if (type == BeautyType.LEGGY) {
            LeggyAdjustView leggyAdjustView = new LeggyAdjustView(getContext());
            addView(leggyAdjustView, layoutParams);
            adjustView = leggyAdjustView;
        }
        beautyType = type;

        adjustView.setImage(bitmap);

        // Also false for null on the first call. Removal is posted so the new view is already in
        // place when the old one is taken out.
        if (oldView instanceof View) {
            post(new Runnable() {
                @Override
                public void run() {
                    removeView((View) oldView);
                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek events are dropped until a beauty type has created an adjust view.
        if (adjustView != null) {
            adjustView.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (adjustView != null) {
            adjustView.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (adjustView != null) {
            adjustView.onStopTrackingTouch(seekBar);
        }
    }

    public Bitmap getBeautyBitmap() {
        if (adjustView != null) {
            return adjustView.getResultBitmap();
        }
        return null;
    }

    /**
     * Registers this view as the history view's listener, so its undo and redo requests arrive
     * here.
     */
    public void setHistoryView(HistoryView view) {
        historyView = view;
        historyView.setOnHistoryViewListener(this);
    }

    @Override
    public void undo() {
        if (adjustView != null) {
            adjustView.undo();
        }
    }

    @Override
    public void redo() {
        if (adjustView != null) {
            adjustView.redo();
        }
    }

    @Override
    public boolean canUndo() {
        // No adjust view gives -1, so false; index 0 or higher means a history step is showing and
        // can be undone.
        int num = adjustView != null ? adjustView.getShowingHistoryIndex() : -1;
        return num > -1;
    }

    @Override
    public boolean canRedo() {
        if (adjustView == null) {
            return false;
        }
        int num = adjustView.getShowingHistoryIndex();
        int total = adjustView.getHistoryCount();
        // Needs at least one entry and an index before the last: total 3 with index 1 gives true,
        // index 2 gives false.
        return total >= 1 && num < total - 1;
    }

    public void setPreview(boolean preview) {
        if (adjustView != null) {
            adjustView.setPreviewOnly(preview);
        }
    }

    public String getCurrentPageName() {
        String pageName;
        if (beautyType == BeautyType.BUSTY) {
            pageName = "brest";
        } else if (beautyType == BeautyType.REFINE) {
            pageName = "slim";
        } else if (beautyType == BeautyType.BUTTOCKS) {
            pageName = "waist";
        } else if (beautyType == BeautyType.LEGGY) {
            pageName = "taller";
        } else {
            pageName = "brest";
        }
        return pageName;
    }
}

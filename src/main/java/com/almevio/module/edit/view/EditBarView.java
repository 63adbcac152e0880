/*
 * Shows a horizontal strip of tool entries for the editor and reports which entry the user taps.
 * setBarType picks one of three static item arrays, builds an ItemSelectAdapter over the
 * edit_bar_rv RecyclerView, registers this view as its click listener and adds a scroll listener
 * that sends a tracking event. A tap highlights the entry through refreshItems and passes the
 * entry's id to OnEditBarClickListener. Every other public method returns without effect until
 * setBarType has created the adapter. The "add" entry, found by its label resource, can be removed
 * and appended again at the end.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.almevio.camera.R;
import com.almevio.module.edit.adapter.ItemSelectAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.BaseEventTracker;

/**
 * 底部EditBar
 */
public class EditBarView extends RelativeLayout implements BaseItemAdapter.OnItemClickListener {

    /**
     * Entries for the EDIT bar (nine). Each ItemBean2 pairs the id reported on click with an icon
     * and a label. The EDIT branch wraps this array with Arrays.asList, which is a fixed-size list
     * backed by the array itself.
     */
    private static final ItemSelectAdapter.ItemBean2[] editItems = {
            new ItemSelectAdapter.ItemBean2(R.id.sticker_choose_bar, R.drawable.icon_edit_bar_sticker, R.string.edit_bar_sticker),
            new ItemSelectAdapter.ItemBean2(R.id.adjust_bar, R.drawable.icon_edit_bar_adjust, R.string.edit_bar_adjust),
            new ItemSelectAdapter.ItemBean2(R.id.crop_bar, R.drawable.icon_edit_bar_cutting, R.string.edit_bar_crop),
            new ItemSelectAdapter.ItemBean2(R.id.rotate_bar, R.drawable.icon_edit_bar_rotate, R.string.edit_bar_rotate),
            new ItemSelectAdapter.ItemBean2(R.id.filter_bar, R.drawable.icon_edit_bar_filter, R.string.edit_bar_filter),
            new ItemSelectAdapter.ItemBean2(R.id.view_beauty_bar, R.drawable.icon_edit_bar_body, R.string.edit_bar_beauty),
            new ItemSelectAdapter.ItemBean2(R.id.text_choose_bar, R.drawable.icon_edit_bar_text, R.string.edit_bar_text),
            new ItemSelectAdapter.ItemBean2(R.id.view_mosaic_bar, R.drawable.icon_edit_bar_mosaic, R.string.edit_bar_mosaic),
            new ItemSelectAdapter.ItemBean2(R.id.view_blur_bar, R.drawable.icon_edit_bar_vague, R.string.edit_bar_blur)
    };

    /**
     * Entries for the COLLAGE bar. Index 8 is the "add" entry that addAddItemIfMissing appends, so
     * moving it changes what gets appended.
     */
    private static final ItemSelectAdapter.ItemBean2[] collageItems = {
            new ItemSelectAdapter.ItemBean2(R.id.collage_choose_bar, R.drawable.icon_collage_template, R.string.edit_bar_collage),
            new ItemSelectAdapter.ItemBean2(R.id.collage_border_bar, R.drawable.icon_collage_frame, R.string.edit_bar_border),
            new ItemSelectAdapter.ItemBean2(R.id.collage_bg_bar, R.drawable.icon_collage_bg, R.string.edit_bar_background),
            new ItemSelectAdapter.ItemBean2(R.id.sticker_choose_bar, R.drawable.icon_edit_bar_sticker, R.string.edit_bar_sticker),
            new ItemSelectAdapter.ItemBean2(R.id.filter_bar, R.drawable.icon_edit_bar_filter, R.string.edit_bar_filter),
            new ItemSelectAdapter.ItemBean2(R.id.text_choose_bar, R.drawable.icon_edit_bar_text, R.string.edit_bar_text),
            new ItemSelectAdapter.ItemBean2(R.id.view_mosaic_bar, R.drawable.icon_edit_bar_mosaic, R.string.edit_bar_mosaic),
            new ItemSelectAdapter.ItemBean2(R.id.adjust_bar, R.drawable.icon_edit_bar_adjust, R.string.edit_bar_adjust),
            new ItemSelectAdapter.ItemBean2(R.id.collage_media_add, R.drawable.icon_collage_add, R.string.edit_bar_add)
    };

    /**
     * Entries for the TEMPLATE bar. It has no "add" entry.
     */
    private static final ItemSelectAdapter.ItemBean2[] templateItems = {
            new ItemSelectAdapter.ItemBean2(R.id.template_choose_bar, R.drawable.icon_poster_templet_b, R.string.edit_bar_template),
            new ItemSelectAdapter.ItemBean2(R.id.sticker_choose_bar, R.drawable.icon_edit_bar_sticker, R.string.edit_bar_sticker),
            new ItemSelectAdapter.ItemBean2(R.id.filter_bar, R.drawable.icon_edit_bar_filter, R.string.edit_bar_filter),
            new ItemSelectAdapter.ItemBean2(R.id.text_choose_bar, R.drawable.icon_edit_bar_text, R.string.edit_bar_text),
            new ItemSelectAdapter.ItemBean2(R.id.view_mosaic_bar, R.drawable.icon_edit_bar_mosaic, R.string.edit_bar_mosaic),
            new ItemSelectAdapter.ItemBean2(R.id.adjust_bar, R.drawable.icon_edit_bar_adjust, R.string.edit_bar_adjust)
    };

    /**
     * If this is null, onItemClick returns before highlighting anything, so taps have no visible
     * effect at all.
     */
    private OnEditBarClickListener listener;
    /**
     * Stays null until setBarType runs, and each call to setBarType replaces it.
     */
    private ItemSelectAdapter adapter;

    public void setOnEditBarClickListener(OnEditBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * The constructors only pass their arguments on. The RecyclerView is looked up later, in
     * setBarType, so a layout containing edit_bar_rv must already be inflated into this view by
     * then.
     */
    public EditBarView(Context context) {
        super(context);
    }

    public EditBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * Each call resets the layout manager, builds a new adapter and registers one more scroll
     * listener on the same RecyclerView. A null type falls through to the EDIT branch.
     */
    public void setBarType(BarType type) {
        // If the child view is missing, findViewById returns null and the next line throws.
        RecyclerView recyclerView = findViewById(R.id.edit_bar_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        if (type == BarType.COLLAGE) {
            // Copying into an ArrayList gives a growable list that is separate from the static
            // array.
            List<ItemSelectAdapter.ItemBean2> data = new ArrayList<>(Arrays.asList(collageItems));
            adapter = new ItemSelectAdapter<>(getContext(), R.layout.item_rv_collage_bar, data);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // The event fires once each time a scroll settles, not on every frame.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                    // The COLLAGE, TEMPLATE and EDIT bars each send their own event name.
                    BaseEventTracker.event("collage_slide_o")
                        .send();
                }
            });
            // Clearing first and then choosing position 0 opens the bar with the collage chooser
            // (collageItems[0]) highlighted.
            selectItem(-1);
            selectItem(0);
        } else if (type == BarType.TEMPLATE) {
            List<ItemSelectAdapter.ItemBean2> dataTemplate = new ArrayList<>(Arrays.asList(templateItems));
            adapter = new ItemSelectAdapter<>(getContext(), R.layout.item_rv_collage_bar, dataTemplate);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                    BaseEventTracker.event("template_slide_o")
                            .send();
                }
            });
            // Position 0 here is the template chooser.
            selectItem(-1);
            selectItem(0);
        } else {
            // The EDIT bar uses item_rv_edit_bar, while the other two types share
            // item_rv_collage_bar.
            adapter = new ItemSelectAdapter<>(getContext(), R.layout.item_rv_edit_bar, Arrays.asList(editItems)
            );
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                    BaseEventTracker.event("edit_slide_o")
                        .send();
                }
            });
            // The items are shared static objects, so a highlight left by an earlier editor is
            // cleared; the edit bar starts with nothing selected.
            selectItem(-1);
        }
    }

    /**
     * Searches linearly for the first entry whose id matches and highlights it, without calling
     * the listener. For example, on the COLLAGE bar, R.id.filter_bar is found at index 4 and
     * selectItem(4) runs. If no entry matches, the current highlight is left as it is.
     */
    public void selectBarById(int barId) {
        if (adapter == null) {
            return;
        }

        final int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            final ItemSelectAdapter.ItemBean2 item = adapter.getItemAt(i);
            if (item.id == barId) {
                selectItem(i);
                return;
            }
        }
    }

    /**
     * The position goes straight to refreshItems. Callers pass -1 to clear the highlight.
     */
    public void selectItem(int position) {
        if (adapter == null) {
            return;
        }
        adapter.refreshItems(position);
    }

    /**
     * Does the same as selectItem(-1).
     */
    public void clearSelection() {
        if (adapter == null) {
            return;
        }
        adapter.refreshItems(-1);
    }

    /**
     * Appends collageItems[8] at the end only when no entry carries the edit_bar_add label. For
     * example, a COLLAGE bar reduced to 8 entries by removeAddItem gets it back at position 8,
     * which restores the original order. The method does not check the bar type.
     */
    public void addAddItemIfMissing() {
        if (adapter == null) {
            return;
        }

        final int count = adapter.getItemCount();
        boolean needAdd = true;
        for (int i = 0; i < count; i++) {
            final ItemSelectAdapter.ItemBean2 item = adapter.getItemAt(i);
            // Entries are matched by their label resource, not by their id.
            if (item.textRes == R.string.edit_bar_add) {
                needAdd = false;
                break;
            }
        }
        if (needAdd) {
            adapter.addItem(count, collageItems[8]);
        }
    }

    // 移除“添加”项
    public void removeAddItem() {
        if (adapter == null) {
            return;
        }
        // Removes only the first entry with the edit_bar_add label. If there is none, nothing
        // changes.
        final int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            final ItemSelectAdapter.ItemBean2 item = adapter.getItemAt(i);
            if (item.textRes == R.string.edit_bar_add) {
                adapter.removeItem(i);
                return;
            }
        }
    }

    /**
     * Highlights the entry before reporting its id, so the bar already shows the new selection
     * when onBarSelected runs.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null || listener == null) {
            return;
        }
        selectItem(position);
        final ItemSelectAdapter.ItemBean2 item = adapter.getItemAt(position);
        listener.onBarSelected(item.id);
    }

    /**
     * Receives the resource id of the tapped entry, for example R.id.filter_bar.
     */
    public interface OnEditBarClickListener {
        void onBarSelected(int id);
    }

    /**
     * setBarType tests only for COLLAGE and TEMPLATE; every other value is built as EDIT.
     */
    public enum BarType {
        EDIT,
        COLLAGE,
        TEMPLATE
    }

}

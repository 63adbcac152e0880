/*
 * Flattens installed filter packs into one list: items holds the original filter followed by each
 * non-empty pack's filters, groups holds those packs, and groupStarts holds each pack's first
 * index in items. The single index selected drives everything. mark sets it, shows or hides and
 * fills the intensity slider, rebinds both rows and scrolls the filter row, while selectItem also
 * reports the item to Callback.onFilterSelected. Both rows use TextAdapter, which reads items,
 * groups and selected directly, so those must be updated before the adapters are notified.
 */
package com.almevio.module.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.db.FilterEntity;
import com.almevio.module.store.LocalResManager;
import com.library.gpuimage.GPUImageColorMatrixFilter;
import com.library.gpuimage.GPUImageFilter;

import java.util.ArrayList;
import java.util.List;

import unnamed.FilterGroup;
import unnamed.FilterItem;
import unnamed.FilterRepository;

/**
 * The filter picker of the camera panel and the filter bars: a row of pack names (rv_filter_title)
 * over a row of filters (rv_filter_content). The first filter is always the original one; a pack
 * name scrolls to the pack's first filter. The store button asks the callback to open the store.
 * Outside the camera, a filter with an intensity shows a slider (filter_intensity, 0-100) that sets
 * it and tells the OnFilterParamChangedListener.
 */
public class ControlPanelFilterView extends LinearLayout {

    /**
     * Only CAMERA changes behavior here: it keeps the intensity slider hidden.
     */
    public enum FilterPosition {
        CAMERA, EDIT, COLLAGE_BASE, COLLAGE_SINGLE_PICTURE
    }

    public interface Callback {
        void onFilterSelected(FilterItem item);

        void onStoreClicked();
    }

    /**
     * Filter parameter changes while a control is dragged: start, each change and the end.
     */
    public interface OnFilterParamChangedListener {
        default void onParamStart(int progress) {
        }

        default void onParamChanged(int progress) {
        }

        default void onParamFinished(int progress) {
        }
    }

    private final List<FilterItem> items = new ArrayList<>();
    private final List<FilterGroup> groups = new ArrayList<>();
    /** Index in items of each group's first filter. */
    private final List<Integer> groupStarts = new ArrayList<>();
    /**
     * Stays -1 until the first mark, so nothing is highlighted before setData.
     */
    private int selected = -1;
    private FilterPosition position = FilterPosition.CAMERA;
    private Callback callback;
    private OnFilterParamChangedListener paramListener;
    private RecyclerView titleList;
    private RecyclerView contentList;
    private SeekBar intensityBar;
    /**
     * One adapter class serves both rows, and the flag picks whether it lists groups or items.
     */
    private final TextAdapter titleAdapter = new TextAdapter(true);
    private final TextAdapter contentAdapter = new TextAdapter(false);

    public ControlPanelFilterView(Context context) {
        this(context, null);
    }

    public ControlPanelFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanelFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_control_panel_filter, this, true);
        titleList = findViewById(R.id.rv_filter_title);
        contentList = findViewById(R.id.rv_filter_content);
        titleList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        contentList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        titleList.setAdapter(titleAdapter);
        contentList.setAdapter(contentAdapter);
        intensityBar = findViewById(R.id.filter_intensity);
        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // mark sets the progress in code, which arrives here with fromUser false.
                // Returning keeps that value from being written back to the filter or reported as
                // a change.
                if (!fromUser) {
                    return;
                }
                ((GPUImageColorMatrixFilter) items.get(selected).filter).setIntensity(progress / 100f);
                if (paramListener != null) {
                    paramListener.onParamChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (paramListener != null) {
                    paramListener.onParamStart(seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (paramListener != null) {
                    paramListener.onParamFinished(seekBar.getProgress());
                }
            }
        });
        findViewById(R.id.filter_store).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onStoreClicked();
                }
            }
        });
    }

    public void setPosition(FilterPosition position) {
        this.position = position;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setOnFilterParamChangedListener(OnFilterParamChangedListener listener) {
        paramListener = listener;
    }

    /**
     * Shows the original filter and then every pack's filters. The selection is kept by filter,
     * or goes back to the original one when that filter is gone.
     */
    public void setData(List<FilterGroup> data) {
        // The current item is captured before the lists are cleared so the selection can follow
        // it. If it moved from index 5 to 8, 8 is marked; if it is gone, indexOf gives -1 and max
        // turns that into 0.
        FilterItem current = selected >= 0 && selected < items.size() ? items.get(selected) : null;
        items.clear();
        groups.clear();
        groupStarts.clear();
        items.add(FilterRepository.originalFilter);
        if (data != null) {
            for (FilterGroup group : data) {
                // Empty packs get no title chip and no start entry, which keeps groups and
                // groupStarts the same length and aligned by index.
                if (group.filterItems == null || group.filterItems.isEmpty()) {
                    continue;
                }
                groups.add(group);
                // The start is recorded before addAll. With the original at 0, a pack of 3 filters
                // starts at 1 and fills 1 to 3, and the next pack starts at 4.
                groupStarts.add(items.size());
                items.addAll(group.filterItems);
            }
        }
        mark(current == null ? 0 : Math.max(0, items.indexOf(current)));
    }

    /**
     * Selects the first filter of the installed pack with this id (a store pack being applied).
     */
    public void setEnterFuncData(String resId) {
        FilterEntity pack = resId == null ? null : LocalResManager.getInstance().findFilter(resId);
        for (int i = 0; pack != null && i < groups.size(); i++) {
            // Packs are matched by class name, not by resId, and the first match wins.
            // TextUtils.equals counts two nulls as equal. An unknown id or no match leaves the
            // selection as it was.
            if (TextUtils.equals(groups.get(i).className, pack.getClassName())) {
                selectItem(groupStarts.get(i));
                return;
            }
        }
    }

    /**
     * Marks the item holding this filter object, without telling the callback.
     */
    public void setFilter(GPUImageFilter filter) {
        for (int i = 0; i < items.size(); i++) {
            // This compares references, so only the very filter object held by an item matches.
            if (items.get(i).filter == filter) {
                mark(i);
                return;
            }
        }
    }

    public void resetSelection() {
        mark(0);
    }

    public void onHide() {
        contentList.stopScroll();
    }

    public void selectNext() {
        if (!items.isEmpty()) {
            // Wraps at the end: with 5 items, 4 moves to 0.
            selectItem((selected + 1) % items.size());
        }
    }

    public void selectPrevious() {
        if (!items.isEmpty()) {
            // Wraps at the start: with 5 items, 0 moves to (0 - 1 + 5) % 5 = 4.
            selectItem((selected - 1 + items.size()) % items.size());
        }
    }

    /**
     * Marks the item and hands it to the callback; an index outside the list does nothing.
     */
    public void selectItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        mark(index);
        if (callback != null) {
            callback.onFilterSelected(items.get(index));
        }
    }

    private void mark(int index) {
        // selected is set first because the slider value and both adapters read it.
        selected = index;
        GPUImageFilter filter = index >= 0 && index < items.size() ? items.get(index).filter : null;
        boolean hasIntensity = position != FilterPosition.CAMERA && filter instanceof GPUImageColorMatrixFilter;
        intensityBar.setVisibility(hasIntensity ? VISIBLE : GONE);
        if (hasIntensity) {
            // Intensity is shown as a rounded percentage, so 0.456 becomes 46. Setting it here
            // reaches the listener with fromUser false.
            intensityBar.setProgress(Math.round(((GPUImageColorMatrixFilter) filter).getIntensity() * 100));
        }
        // Both rows are rebound because the lit title depends on which pack holds the selected
        // filter.
        contentAdapter.notifyDataSetChanged();
        titleAdapter.notifyDataSetChanged();
        if (index >= 0 && index < items.size()) {
            contentList.scrollToPosition(index);
        }
    }

    /**
     * Returns the last pack whose start is at or below itemIndex, relying on starts rising. With
     * starts [1, 4], index 5 gives 1, and index 0 (the original filter) gives -1, so no title is
     * lit.
     */
    private int groupOf(int itemIndex) {
        int group = -1;
        for (int i = 0; i < groupStarts.size(); i++) {
            if (groupStarts.get(i) <= itemIndex) {
                group = i;
            }
        }
        return group;
    }

    /**
     * One text chip per pack name (titles) or per filter (content); the selected one is filled.
     */
    private class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final boolean titles;

        TextAdapter(boolean titles) {
            this.titles = titles;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_filter, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to
            // wrap the chip.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            TextView text = (TextView) holder.itemView;
            boolean on;
            if (titles) {
                text.setText(groups.get(position).name);
                on = groupOf(selected) == position;
            } else {
                text.setText(items.get(position).name);
                on = selected == position;
            }
            text.setSelected(on);
            // The selected chip's text is white and the others are dark grey.
            text.setTextColor(on ? Color.WHITE : Color.parseColor("#333333"));
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the bound position can be stale
                    // after later notifications. NO_POSITION means the item has no current place
                    // in the adapter.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (titles) {
                        // A title click only scrolls the filter row to the pack's first filter. It
                        // neither selects that filter nor calls the callback.
                        contentList.scrollToPosition(groupStarts.get(pos));
                    } else {
                        selectItem(pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return titles ? groups.size() : items.size();
        }
    }
}

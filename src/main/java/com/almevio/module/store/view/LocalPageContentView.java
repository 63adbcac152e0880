/*
 * Scrolling list for one section's entries, with an optional drag-to-reorder mode. The constructor
 * builds a full-size list with a thin top shadow laid over it, attaches a drag helper, then loads
 * the section. Each drag move is applied to the adapter's data and reported to the event tracker
 * with the entry's resource id and new position. setSection can later swap in another section by
 * replacing the adapter.
 */
package com.almevio.module.store.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.almevio.camera.R;
import com.almevio.db.FilterEntity;
import com.almevio.db.StickerEntity;
import com.almevio.module.camera.view.BaseRecyclerView;
import com.almevio.module.store.bean.SectionBean;
import com.quaberio.utils.DensityUtils;

import unnamed.BaseEventTracker;
import unnamed.SortableListAdapter;

@SuppressLint("ViewConstructor")
public class LocalPageContentView extends FrameLayout {
    private BaseRecyclerView recyclerView;
    private SectionBean section;
    /**
     * Passed to each adapter that setSection creates.
     */
    private boolean sortable;
    private SortableListAdapter adapter;

    public LocalPageContentView(Context context, SectionBean section, boolean sortable) {
        super(context);
        this.sortable = sortable;
        // The list must exist before setSection, which sets the adapter on it.
        initViews();

        setSection(section);
    }

    private void initViews() {
        recyclerView = new BaseRecyclerView(getContext());
        addView(recyclerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        View topShadowView = new View(getContext());
        topShadowView.setBackgroundResource(R.drawable.shadow_top);
        // Added after the list, so it is drawn on top of the list's upper edge.
        addView(topShadowView, FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 3f));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ItemDragHelper itemDragHelper = new ItemDragHelper();
        itemDragHelper.setDragHandleId(R.id.drag_icon);
        itemDragHelper.setOnItemMoveListener(new ItemDragHelper.OnItemMoveListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                // Remove then insert moves one entry: with A,B,C,D, moving 0 to 2 gives B,C,A,D.
                Object moved = adapter.getItem(fromPosition);
                adapter.removeItem(fromPosition);
                adapter.addItem(toPosition, moved);
                adapter.notifyDataSetChanged();
                // Entries that are neither stickers nor filters are logged as "unknown".
                String key = "unknown";
                if (moved instanceof StickerEntity) key = ((StickerEntity) moved).getResId();
                else if (moved instanceof FilterEntity) key = ((FilterEntity) moved).getResId();
                // The value is the id, an underscore and the new index; the next event logs the
                // lower-cased section title, which must be non-null here or the handler throws.
                BaseEventTracker.event("shop_manage_sort_s").param("eb_key1", key + "_" + toPosition).send();
                BaseEventTracker.event("shop_manage_sort_c")
                        .param("eb_key1", section.title.toLowerCase())
                        .param("eb_key2", key)
                        .send();
            }
        });
        // One helper instance serves as decoration, touch listener and scroll listener.
        recyclerView.addItemDecoration(itemDragHelper);
        recyclerView.addOnItemTouchListener(itemDragHelper);
        recyclerView.addOnScrollListener(itemDragHelper.getScrollListener());
    }

    public void setSection(SectionBean section) {
        this.section = section;
        // A new adapter is built on each call, and the move handler reads the field, so moves
        // always act on the current section.
        adapter = new SortableListAdapter(getContext(), section.entries, sortable);
        recyclerView.setAdapter(adapter);
    }
}

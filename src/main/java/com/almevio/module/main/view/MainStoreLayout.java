/*
 * Lists one store group's categories vertically and refreshes the adapter's ad items both when
 * data is set and whenever "event_main_ad" is posted on LiveEventBus. The list is found in
 * onFinishInflate, so setStoreData needs the layout inflated first.
 */
package com.almevio.module.main.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.almevio.camera.R;
import com.almevio.module.store.bean.CategoryGroupBean;
import com.jeremyliao.liveeventbus.LiveEventBus;

import unnamed.StoreCategoryAdapter;

public class MainStoreLayout extends FrameLayout {

    private RecyclerView recyclerView;
    private CategoryGroupBean storeData;
    private StoreCategoryAdapter adapter;

    public MainStoreLayout(Context context) {
        this(context, null);
    }

    public MainStoreLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainStoreLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStoreData(CategoryGroupBean storeData) {
        this.storeData = storeData;
        // Non-null data replaces the adapter with one built from its categories and name; null
        // data keeps the current adapter, which is still refreshed.
        if (this.storeData != null) {
            adapter = new StoreCategoryAdapter(getContext(), this.storeData.categories, this.storeData.name);
            adapter.enableMore();
            recyclerView.setAdapter(adapter);
        }
        if (adapter != null) {
            adapter.refreshAdItems();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setClipChildren(false);
        recyclerView = findViewById(R.id.main_store_list_rv);
        // setTransitionGroup exists from Lollipop on; it makes activity transitions move the list
        // as one unit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setTransitionGroup(true);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setClipChildren(false);
        recyclerView.setAdapter(adapter);

        // The context must be a LifecycleOwner or the cast throws; the observer follows that
        // owner's lifecycle and is dropped when the owner is destroyed.
        LifecycleOwner owner = (LifecycleOwner) getContext();
        if (owner != null) {
            LiveEventBus.get().with("event_main_ad").observe(owner, new Observer<Object>() {
                @Override
                public void onChanged(@Nullable Object o) {
                    if (adapter != null) {
                        adapter.refreshAdItems();
                    }
                }
            });
        }
    }

}

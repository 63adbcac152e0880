/*
 * A filter bar for one picture of a collage, built around a ControlPanelFilterView set to the
 * collage-single-picture position. Each selected filter is recorded and passed to the
 * OnFilterChangedListener along with a tracking event. Each parameter-slider change passes the
 * current filter to the listener again. onReset and initController clear the selection and reload
 * the filter groups, and initController also reports the original filter. Store clicks are passed
 * on to the store listener.
 */
package com.almevio.module.collage.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.almevio.camera.R;
import com.almevio.module.camera.view.ControlPanelFilterView;
import com.almevio.module.edit.view.base.BaseBarView;
import com.almevio.module.store.activity.ShangDianActivity;
import com.library.gpuimage.GPUImageFilter;

import unnamed.BaseEventTracker;
import unnamed.FilterItem;
import unnamed.FilterRepository;

/**
 * 拼图单张图片滤镜
 */

public class CollageSinglePictureFilterBarView extends BaseBarView implements ControlPanelFilterView.Callback {

    private ControlPanelFilterView filterView;

    /**
     * This holds "Original" until a filter is selected. Reset and initController do not change it
     * back.
     */
    private String currentFilterName = "Original";
    /**
     * Null until the first selection, so slider changes made before any filter is chosen are not
     * forwarded.
     */
    private GPUImageFilter currentFilter;// 当前正在使用的滤镜效果
    private OnFilterChangedListener filterChangedListener;
    private ShangDianActivity.OnTabSelectedListener storeListener;

    public void setOnFilterChangedListener(OnFilterChangedListener filterChangedListener) {
        this.filterChangedListener = filterChangedListener;
    }

    @Override
    protected int getEditFun() {
        return R.id.filter_bar;
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.filter_label);
    }

    @Override
    protected int getGuideFrom() {
        return 4;
    }

    public CollageSinglePictureFilterBarView(Context context) {
        this(context, null);
    }

    public CollageSinglePictureFilterBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageSinglePictureFilterBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        filterView = findViewById(R.id.filter_view);

        filterView.setPosition(ControlPanelFilterView.FilterPosition.COLLAGE_SINGLE_PICTURE);
        // Inflation uses getFilterGroups, while reset and initController call
        // loadFilterGroups(true).
        filterView.setData(FilterRepository.getInstance().getFilterGroups());
        filterView.setCallback(this);

        filterView.setOnFilterParamChangedListener(new ControlPanelFilterView.OnFilterParamChangedListener() {
            @Override
            public void onParamStart(int progress) {
            }

            @Override
            public void onParamChanged(int progress) {
                // The same filter object is sent again on each slider step.
                if (filterChangedListener != null && currentFilter != null) {
                    filterChangedListener.onFilterChanged(currentFilter);
                }
            }
        });
    }

    @Override
    public void setEnterFuncData(String funcData) {
        // Calls made before inflation are dropped.
        if (filterView != null) {
            filterView.setEnterFuncData(funcData);
        }
    }

    @SuppressWarnings("unused")
    public void applyFilter(GPUImageFilter filter) {
        // A null filter, or a call before inflation, is ignored.
        if (filter == null || filterView == null) return;

        filterView.setFilter(filter);
    }

    @Override
    protected void onHide() {
        super.onHide();

        // filterView is used without a null check, so this relies on inflation having run.
        filterView.onHide();
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{
                R.id.rv_filter_title,
                R.id.rv_filter_content
        };
    }

    public void setStoreEnterClickListenter(ShangDianActivity.OnTabSelectedListener listenter) {
        storeListener = listenter;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Visibility changes can arrive before onFinishInflate has found filterView.
        if (filterView == null) return;

        if (visibility != VISIBLE) {
            // Becoming invisible or gone clears the selection in the filter view.
            filterView.resetSelection();
        }
    }


    public void initController() {
        // There is no null check here, so this must be called after inflation.
        filterView.resetSelection();
        filterView.setData(FilterRepository.getInstance().loadFilterGroups(true));
        if (filterChangedListener != null) {
            // The listener gets the original filter, but currentFilter and currentFilterName keep
            // their earlier values.
            filterChangedListener.onFilterChanged(FilterRepository.originalFilter.filter);
        }

    }

    @Override
    public void onReset() {
        // Unlike initController, this does not notify the listener, and it does not call the base
        // onReset.
        filterView.resetSelection();
        filterView.setData(FilterRepository.getInstance().loadFilterGroups(true));
    }

    @Override
    public void onFilterSelected(FilterItem filterItem) {
        if (filterItem == null) return;

        BaseEventTracker.event("collage_single_filter_c")
                .param("eb_key1", filterItem.name)
                .send();
        // These are stored only after the tracking event is sent, and only for a non-null item.
        currentFilterName = filterItem.name;
        currentFilter = filterItem.filter;
        if (filterChangedListener != null) {
            filterChangedListener.onFilterChanged(filterItem.filter);
        }
    }

    @Override
    public void onStoreClicked() {
        if (storeListener != null) {
            // The store listener is called with tab index 2, and does nothing if no listener is
            // set.
            storeListener.onTabSelected(2);
        }
    }

    @SuppressWarnings("unused")
    public String getCurrentFilterName() {
        return currentFilterName;
    }

    public interface OnFilterChangedListener {
        void onFilterChanged(GPUImageFilter filter);
    }

}

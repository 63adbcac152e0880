/*
 * Shows a filter picker bar that wraps a ControlPanelFilterView filled from FilterRepository. When
 * the panel reports a selection, the bar sends a tracking event chosen by bar type and passes the
 * GPUImageView's size to any size-aware filters. It then either sets the filter on the
 * GPUImageView or, when there is no view or no filter, hands it to FilterChangeListener. Slider
 * drags only redraw the view; the listener hears about the current filter when a drag ends. The
 * panel selection is reset when the bar is hidden, reset or initialised.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.almevio.camera.R;
import com.almevio.module.camera.view.ControlPanelFilterView;
import com.almevio.module.edit.view.base.BaseBarView;
import com.almevio.module.store.activity.ShangDianActivity;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.library.gpuimage.GPUImageView;
import com.library.gpuimage.OnFilterActualSizeChangeListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseEventTracker;
import unnamed.FilterItem;
import unnamed.FilterRepository;

/**
 * 滤镜Bar
 */
public class FilterBarView extends BaseBarView implements ControlPanelFilterView.Callback {

    private ControlPanelFilterView filterPanel;
    private GPUImageView gpuImageView;
    /**
     * Stays "Original" until onFilterSelected runs; initController and onReset leave it unchanged.
     */
    private String currentFilterName = "Original";
    /**
     * Null until the first selection. onParamFinished reports nothing while it is null.
     */
    private GPUImageFilter currentFilter;
    private FilterChangeListener filterChangedListener;
    private ShangDianActivity.OnTabSelectedListener storeEnterListener;

    public FilterBarView(Context context) {
        this(context, null);
    }

    public FilterBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Children are stacked vertically.
     */
    public FilterBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setBarType, onHide, initController and onReset use filterPanel without a null check, so
        // they must run after inflation.
        filterPanel = findViewById(R.id.filter_view);
        filterPanel.setData(FilterRepository.getInstance().getFilterGroups());
        filterPanel.setCallback(this);
        filterPanel.setOnFilterParamChangedListener(new ControlPanelFilterView.OnFilterParamChangedListener() {
            @Override
            public void onParamChanged(int progress) {
                if (gpuImageView != null) {
                    gpuImageView.requestRender();
                }
            }

            @Override
            public void onParamFinished(int progress) {
                // Fires only when both the listener and a current filter are set.
                if (!(filterChangedListener == null || currentFilter == null)) {
                    filterChangedListener.onFilterChanged(currentFilter);
                }
            }
        });
    }

    /**
     * The bar type is set after inflation, so the panel position follows it here. Every type except
     * EDIT maps to the COLLAGE_BASE panel position.
     */
    @Override
    public void setBarType(BarType barType) {
        super.setBarType(barType);
        filterPanel.setPosition(barType == BarType.EDIT ? ControlPanelFilterView.FilterPosition.EDIT : ControlPanelFilterView.FilterPosition.COLLAGE_BASE);
    }

    /**
     * 设定进入时的功能参数
     */
    @Override
    public void setEnterFuncData(String data) {
        // Guarded because this may be called before inflation has assigned filterPanel.
        if (filterPanel != null) {
            filterPanel.setEnterFuncData(data);
        }
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.filter_label);
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    @Override
    protected void onHide() {
        super.onHide();
        filterPanel.onHide();
    }

    @Override
    public int[] getTransitionExcludeId() {
        // Returns the two filter panel view ids that are excluded from the transition.
        return new int[]{R.id.rv_filter_title, R.id.rv_filter_content};
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Both INVISIBLE and GONE reset the panel selection.
        if (filterPanel != null && visibility != View.VISIBLE) {
            filterPanel.resetSelection();
        }
    }


    /**
     * Resets the panel, reloads the groups and applies the repository's original filter, either
     * directly to the GPUImageView or, when there is no view, through the listener. currentFilter
     * and currentFilterName are not changed.
     */
    public void initController() {
        filterPanel.resetSelection();
        filterPanel.setData(FilterRepository.getInstance().loadFilterGroups(true));
        if (gpuImageView != null) {
            gpuImageView.setFilter(FilterRepository.originalFilter.filter);
            gpuImageView.requestRender();
        } else {
            if (filterChangedListener != null) {
                filterChangedListener.onFilterChanged(FilterRepository.originalFilter.filter);
            }
        }
    }

    @Override
    public void onReset() {
        // Unlike initController, this leaves the filter that is currently rendered in place.
        filterPanel.resetSelection();
        filterPanel.setData(FilterRepository.getInstance().loadFilterGroups(true));
    }

    @Override
    protected int getGuideFrom() {
        // Returns 4 for the EDIT bar and -1 for every other type.
        if (barType == BarType.EDIT) {
            return 4;
        }
        return -1;
    }

    @Override
    public void onFilterSelected(FilterItem data) {
        // A null selection is ignored completely, including the tracking event.
        if (data == null) {
            return;
        }
        // Only EDIT sends filter_c; both COLLAGE and TEMPLATE send collage_filter_c.
        if (barType == BarType.EDIT) {
            BaseEventTracker.event("filter_c")
                .param("eb_key1", data.name)
                .send();
        } else {
            BaseEventTracker.event("collage_filter_c")
                .param("eb_key1", data.name)
                .send();
        }
        currentFilterName = data.name;
        // 先把显示尺寸通知给滤镜
        List<OnFilterActualSizeChangeListener> filterActualSizeChangeListeners = new ArrayList<>();
        // Collects the size-aware filters inside a group and then the group itself if it is
        // size-aware too. For example, a group with three merged filters, one of them size-aware,
        // yields a list of one.
        if (data.filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter filter : ((GPUImageFilterGroup) data.filter).getMergedFilters()) {
                if (filter instanceof OnFilterActualSizeChangeListener) {
                    filterActualSizeChangeListeners.add((OnFilterActualSizeChangeListener) filter);
                }
            }
        }
        if (data.filter instanceof OnFilterActualSizeChangeListener) {
            filterActualSizeChangeListeners.add((OnFilterActualSizeChangeListener) data.filter);
        }

        for (OnFilterActualSizeChangeListener actualSizeChangeListener : filterActualSizeChangeListeners) {
            // With no GPUImageView, no filter is told its size. Otherwise each gets the view's
            // width and height and a rectangle covering the whole view from the origin.
            if (gpuImageView != null) {
                RectF displayRect = new RectF(0, 0, gpuImageView.getWidth(), gpuImageView.getHeight());
                actualSizeChangeListener
                        .onFilterActualSizeChanged(gpuImageView.getWidth()
                                , gpuImageView.getHeight()
                                , displayRect);
            }
        }

        // 再设置当前滤镜
        currentFilter = data.filter;
        // The listener is called only when there is no view or the filter is null, and it may then
        // receive null. When the filter is set on the view, the listener is not called.
        if (gpuImageView == null || data.filter == null) {
            if (filterChangedListener != null) {
                filterChangedListener.onFilterChanged(data.filter);
            }
        } else {
            gpuImageView.setFilter(data.filter);
        }
    }

    @Override
    public void onStoreClicked() {
        // Reports tab index 2 to the store listener.
        if (null != storeEnterListener) {
            storeEnterListener.onTabSelected(2);
        }
    }

    /**
     * Gives the name of the last item chosen in the panel.
     */
    public String getCurrentFilterName() {
        return currentFilterName;
    }

    public void setOnFilterChangedListener(FilterChangeListener listener) {
        this.filterChangedListener = listener;
    }

    public void setStoreEnterClickListenter(ShangDianActivity.OnTabSelectedListener listenter) {
        storeEnterListener = listenter;
    }

    @Override
    protected int getEditFun() {
        return R.id.filter_bar;
    }


    public interface FilterChangeListener {
        void onFilterChanged(GPUImageFilter filter);
    }
}

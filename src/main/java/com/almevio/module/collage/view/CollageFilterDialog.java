/*
 * Shows one collage picture in a dialog, lets the user pick a filter from a bar, and renders the
 * picture with GPUImage off the main thread. On confirm, it hands the chosen filter and the
 * rendered bitmap to a listener. setFilterData needs the views found in onCreate, and it stores
 * the base group, the selected filter and the source bitmap that onFilterChanged reads. Each
 * filter change builds a new group from the base filters plus the chosen one and renders it in the
 * background. The main-thread callback stores filteredBitmap, which onEditFinish later passes on.
 */
package com.almevio.module.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.almevio.camera.R;
import com.almevio.module.camera.view.LongTimeLoadingView;
import com.almevio.module.edit.view.EditFinishListener;
import com.almevio.module.edit.view.base.BaseBarView;
import com.almevio.module.store.activity.ShangDianActivity;
import com.quaberio.photoview.PhotoView;
import com.quaberio.utils.ThreadUtils;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.library.gpuimage.GPUImageFilterGroupOptimize;

import java.util.ArrayList;

import unnamed.BaseEventTracker;

public class CollageFilterDialog extends BaseDialog implements CollageSinglePictureFilterBarView.OnFilterChangedListener, EditFinishListener {

    private PhotoView photoView;

    private Bitmap sourceBitmap;
    private Bitmap filteredBitmap;
    private GPUImageFilter currentFilter;
    // Counts the renders started; only the latest one is shown and kept.
    private int renderCount;
    private OnFilterConfirmListener filterListener;
    private GPUImage gpuImage;
    private CollageSinglePictureFilterBarView filterBarView;
    private GPUImageFilterGroup filterGroup;
    private LongTimeLoadingView loadingView;
    /**
     * Kept so onCreate can give it to the bar when it is set before the views exist.
     */
    private ShangDianActivity.OnTabSelectedListener storeClickListener;     // 商店图标监听

    public CollageFilterDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One GPUImage per dialog, reused by every render.
        gpuImage = new GPUImage(getContext());

        photoView = findViewById(R.id.collage_filter_view);
        photoView.getAttacher().setZoomable(false);

        filterBarView = findViewById(R.id.filter_bar);
        filterBarView.setBarType(BaseBarView.BarType.EDIT);
        filterBarView.setOnFilterChangedListener(this);
        filterBarView.setOnEditFinishListener(this);
        filterBarView.setStoreEnterClickListenter(storeClickListener);

        loadingView = findViewById(R.id.loading_view);

    }

    public void setFilterData(GPUImageFilterGroup filterGroup, GPUImageFilter selectedFilter, Bitmap sourceBitmap) {
        this.filterGroup = filterGroup;
        this.currentFilter = selectedFilter;
        this.sourceBitmap = sourceBitmap;
        this.filteredBitmap = null;
        // A render still running is for the earlier data: it is dropped, and so is its spinner.
        renderCount++;
        loadingView.setVisibility(View.INVISIBLE);

        // 初始化
        filterBarView.onReset();

        // The unfiltered source is shown at once, so the photo is visible while a render runs;
        // resetMatrix clears any transform left from an earlier picture.
        photoView.setImageBitmap(sourceBitmap);
        photoView.getAttacher().resetMatrix();

        if (selectedFilter != null) {
            // Marking the filter in the bar renders nothing, so the photo is rendered here.
            filterBarView.applyFilter(selectedFilter);
            onFilterChanged(selectedFilter);
        } else {  // no filter selected: render the group's filters alone
            if (filterGroup != null && filterGroup.getFilters().size() > 0) {
                // Skipped for a null or empty group, so the source stays on screen and
                // filteredBitmap stays null.
                onFilterChanged(selectedFilter);
            }
        }

    }

    /**
     * The save event fires on any confirm, even when nothing reaches the listener. The listener is
     * skipped when currentFilter or filteredBitmap is null, as when confirming before the first
     * render lands or in the group-only case with no filter. The dialog is dismissed before the
     * listener runs.
     */
    @Override
    public void onEditFinish(boolean cancel, int subIndex) {
        if (!cancel) {
            BaseEventTracker.event("collage_single_filter_save_c")
                    .param("eb_key1", filterBarView.getCurrentFilterName())
                    .send();
        }

        dismiss();
        if (!cancel && filterListener != null && currentFilter != null && filteredBitmap != null) {
            filterListener.onFilterConfirmed(currentFilter, filteredBitmap);
        }

    }

    public void setFilterListener(OnFilterConfirmListener listener) {
        this.filterListener = listener;
    }

    /**
     * The null check lets this be called before onCreate, where it does nothing.
     */
    public void resetFilterBar() {
        if (filterBarView != null) {
            filterBarView.initController();
        }
    }

    public void setEnterFuncData(String funcName) {
        if (filterBarView != null) {
            filterBarView.setEnterFuncData(funcName);
        }
    }


    /**
     * The base group's filter list is copied into a new group, so adding the chosen filter leaves
     * filterGroup as it was; with a base of B and C and a chosen A, the render uses B, C and A. A
     * null filter renders the base group alone.
     */
    @Override
    public void onFilterChanged(GPUImageFilter filter) {
        currentFilter = filter;
        GPUImageFilterGroupOptimize group;
        if (filterGroup != null) {
            ArrayList<GPUImageFilter> filters = new ArrayList<>(filterGroup.getFilters());
            group = new GPUImageFilterGroupOptimize(filters);
        } else {
            group = new GPUImageFilterGroupOptimize();
        }
        if (filter != null) {
            group.addFilter(filter);
        }
        // The spinner is hidden only by the callback of the latest render or by setFilterData.
        loadingView.setVisibility(View.VISIBLE);
        final GPUImageFilterGroupOptimize optimizeCopy = group;
        // Pre-increment gives this render its own number; after two quick changes numbered 3 and
        // 4, only render 4 passes the check in the callback.
        final int render = ++renderCount;
        // render in the background, then show the result on the main thread
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread; the result goes to the main thread through a final
                // local, since views must be touched there.
                final Bitmap rendered = gpuImage.getBitmapWithFilterApplied(sourceBitmap, optimizeCopy);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A render overtaken by a later one, or by new filter data, is dropped,
                        // so the shown and confirmed bitmap always belongs to currentFilter.
                        if (render != renderCount) {
                            return;
                        }
                        filteredBitmap = rendered;
                        photoView.setImageBitmap(filteredBitmap);
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Stored for onCreate and, when the bar already exists, forwarded to it at once.
     */
    public void setStoreClickListener(ShangDianActivity.OnTabSelectedListener listener) {
        storeClickListener = listener;
        if (filterBarView != null) {
            filterBarView.setStoreEnterClickListenter(listener);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_collage_picture_filter;
    }

    /**
     * Called only on a confirm that has a non-null filter and a rendered bitmap.
     */
    public interface OnFilterConfirmListener {

        void onFilterConfirmed(GPUImageFilter filter, Bitmap bitmap);
    }
}

/*
 * A bar that offers seven crop aspect ratios in one row and applies the chosen one to a
 * CropImageView. onFinishInflate builds the list and adapter, and setCropImageView supplies the
 * target; clicks do nothing until both exist. A click moves the selection, sets a fixed aspect
 * ratio (or free cropping for the first item) and stores the ratio label. getStatisticsValue
 * returns that label, or "free" when no ratio is fixed.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.almevio.camera.R;
import com.almevio.module.edit.adapter.ItemSelectAdapter;
import com.almevio.module.edit.view.base.BaseBarView;
import com.image.imagecrop.CropImageView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseItemAdapter;
import unnamed.EventTracker;

public class CropBarView extends BaseBarView implements BaseItemAdapter.OnItemClickListener {
    private ItemSelectAdapter adapter;
    /**
     * Each item's id equals its list position and is the value onItemClick switches on; the order
     * here is the order on screen.
     */
    private ItemSelectAdapter.ItemBean2[] ratioItems = new ItemSelectAdapter.ItemBean2[]{
            new ItemSelectAdapter.ItemBean2(0, R.drawable.icon_cutting_free, R.string.crop_ratio_free),
            new ItemSelectAdapter.ItemBean2(1, R.drawable.icon_cutting_1to1, R.string.crop_ratio_1to1),
            new ItemSelectAdapter.ItemBean2(2, R.drawable.icon_cutting_4to3, R.string.crop_ratio_4to3),
            new ItemSelectAdapter.ItemBean2(3, R.drawable.icon_cutting_3to4, R.string.crop_ratio_3to4),
            new ItemSelectAdapter.ItemBean2(4, R.drawable.icon_cutting_4to5, R.string.crop_ratio_4to5),
            new ItemSelectAdapter.ItemBean2(5, R.drawable.icon_cutting_16to9, R.string.crop_ratio_16to9),
            new ItemSelectAdapter.ItemBean2(6, R.drawable.icon_cutting_9to16, R.string.crop_ratio_9to16),
    };
    private CropImageView cropImageView;

    public CropBarView(Context context) {
        this(context, null);
    }

    public CropBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.crop_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.crop_rv};
    }

    @Override
    public void onReset() {
        if (adapter != null) {
            // Moves the selection highlight back to item 0, the free ratio.
            adapter.refreshItems(0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView rv = findViewById(R.id.crop_rv);
        // The span count equals the item count, so all seven ratios sit in one row of equal-width
        // cells.
        rv.setLayoutManager(new GridLayoutManager(getContext(), ratioItems.length));
        adapter = new ItemSelectAdapter(getContext(), R.layout.item_rv_crop_bar, new ArrayList<>(Arrays.asList(ratioItems)), 0);
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);
    }

    public void setCropImageView(CropImageView cropImageView) {
        this.cropImageView = cropImageView;
        this.cropImageView.setGuidelines(1);
    }

    @Override
    public void onItemClick(View v, int pos) {
        // Ignores clicks that arrive before inflation or before setCropImageView.
        if (adapter == null || cropImageView == null) {
            return;
        }
        adapter.refreshItems(pos);
        int id = adapter.getItemAt(pos).id;
        int aX = 1, aY = 1;
        switch (id) {
            case 0:
                // Free mode returns early, turning the fixed flag off and leaving the view's last
                // aspect ratio as it was.
                ratio = null;
                cropImageView.setFixedAspectRatio(false);
                EventTracker.trackCrop("free");
                return;
            case 1:
                ratio = "1:1";
                EventTracker.trackCrop("1:1");
            // Case 1 has no break and falls into default, which sets 1:1; an unknown id would also
            // lock to 1:1 but would leave ratio unchanged and track nothing.
            default:
                aX = 1;
                aY = 1;
                break;
            case 2:
                aX = 4;
                aY = 3;
                ratio = "4:3";
                EventTracker.trackCrop("4:3");
                break;
            case 3:
                aX = 3;
                aY = 4;
                ratio = "3:4";
                EventTracker.trackCrop("3:4");
                break;
            case 4:
                aX = 4;
                aY = 5;
                ratio = "4:5";
                EventTracker.trackCrop("4:5");
                break;
            case 5:
                aX = 16;
                aY = 9;
                ratio = "16:9";
                EventTracker.trackCrop("16:9");
                break;
            case 6:
                aX = 9;
                aY = 16;
                ratio = "9:16";
                EventTracker.trackCrop("9:16");
                break;
        }
        // For example, id 5 arrives here with aX=16 and aY=9, so the crop window locks to 16:9.
        cropImageView.setAspectRatio(aX, aY);
        cropImageView.setFixedAspectRatio(true);
    }

    /**
     * Label of the last fixed ratio; null before any click and after free is chosen.
     */
    private String ratio;

    public String getStatisticsValue() {
        return ratio == null ? "free" : ratio;
    }

    @Override
    protected int getEditFun() {
        return R.id.crop_bar;
    }
}

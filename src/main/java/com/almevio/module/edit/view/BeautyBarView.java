/*
 * Body-reshaping bar whose four grid items (breast, slim, waist, taller) each switch the attached
 * BeautyView to a matching BeautyType and drive it with one shared slider. Tapping an item selects
 * it, sets the slider's starting value, calls controller.show with the item's id and logs the
 * choice. Slider start, move and stop events are then forwarded to the BeautyView. setBeautyView
 * must be called first, since item taps are ignored while no BeautyView is set.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.almevio.camera.R;
import com.almevio.module.edit.adapter.ItemSelectAdapter;
import com.almevio.module.edit.view.base.BaseSeekBarView;
import com.almevio.module.edit.view.beauty.BeautyView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseItemAdapter;
import unnamed.EventTracker;

public class BeautyBarView extends BaseSeekBarView implements BaseItemAdapter.OnItemClickListener, SeekBarPopup.TrackingListener {
    private BeautyView beautyView;
    private ItemSelectAdapter adapter;
    /**
     * Ids 0 to 3 are what onItemClick switches on; the grid shows them in one row, one column
     * each.
     */
    private ItemSelectAdapter.ItemBean2[] items = {
            new ItemSelectAdapter.ItemBean2(0, R.drawable.icon_body_breast, R.string.body_breast),
            new ItemSelectAdapter.ItemBean2(1, R.drawable.icon_body_slim, R.string.body_slim),
            new ItemSelectAdapter.ItemBean2(2, R.drawable.icon_body_waist, R.string.body_waist),
            new ItemSelectAdapter.ItemBean2(3, R.drawable.icon_body_taller, R.string.body_taller),
    };

    public BeautyBarView(Context context) {
        super(context);
    }

    public BeautyBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeautyBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView rv = findViewById(R.id.body_bar_rv);
        rv.setLayoutManager(new GridLayoutManager(getContext(), items.length));
        adapter = new ItemSelectAdapter(getContext(), R.layout.item_rv_crop_bar,
                new ArrayList<>(Arrays.asList(items)), 0);
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.body_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.body_bar_rv};
    }

    @Override
    public void onReset() {
        // Resets the slider to 0 and selects the first item; the BeautyView is not told of a type
        // change here.
        seekPopup.setProgress(0);
        if (adapter != null) {
            adapter.refreshItems(0);
        }
    }

    public void setBeautyView(BeautyView beautyView) {
        this.beautyView = beautyView;
    }

    @Override
    public void setEnterFuncData(String data) {
        // The entry data is taken as an item position: null or empty means 0, and "2" selects the
        // waist item. Text that is not a number throws NumberFormatException, which is caught and
        // printed, leaving the selection as it was.
        String id = TextUtils.isEmpty(data) ? String.valueOf(0) : data;
        try {
            this.onItemClick(null, Integer.parseInt(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Without an adapter or a BeautyView the tap does nothing, not even the selection change.
        if (adapter != null && this.beautyView != null) {
            adapter.refreshItems(position);
            switch (adapter.getItemAt(position).id) {
                case 0: {
                    // Breast and waist start the slider at 0, slim and taller at 50.
                    seekPopup.setProgress(0);
                    beautyView.setBeautyType(BeautyView.BeautyType.BUSTY);
                    controller.show(0, this);
                    EventTracker.trackBeauty("breast");
                    break;
                }
                case 1: {
                    seekPopup.setProgress(50);
                    beautyView.setBeautyType(BeautyView.BeautyType.REFINE);
                    controller.show(1, this);
                    EventTracker.trackBeauty("slim");
                    break;
                }
                case 2: {
                    seekPopup.setProgress(0);
                    beautyView.setBeautyType(BeautyView.BeautyType.BUTTOCKS);
                    controller.show(2, this);
                    EventTracker.trackBeauty("waist");
                    break;
                }
                case 3: {
                    seekPopup.setProgress(50);
                    beautyView.setBeautyType(BeautyView.BeautyType.LEGGY);
                    controller.show(3, this);
                    EventTracker.trackBeauty("taller");
                    break;
                }
            }
        }
    }

    @Override
    public void onProgress(SeekBar seekBar, int progress, boolean fromUser) {
        // Slider events are passed on under the SeekBar listener method names; with no BeautyView
        // set they are dropped.
        if (beautyView != null) {
            beautyView.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onSeekStart(SeekBar seekBar) {
        if (beautyView != null) {
            beautyView.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onSeekStop(SeekBar seekBar) {
        if (beautyView != null) {
            beautyView.onStopTrackingTouch(seekBar);
        }
    }

    @Override
    protected int getEditFun() {
        return R.id.view_beauty_bar;
    }
}

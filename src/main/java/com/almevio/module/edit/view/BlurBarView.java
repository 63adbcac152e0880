/*
 * Blur bar offering two blur shapes, circular and linear, with a slider that sets the strength on
 * the attached BlurView. Each shape tap switches the BlurView's mode, logs it, resets the slider
 * to 50 and calls restoreWhiteMaskDelayed. blurMode keeps the chosen shape's name for
 * getStatisticsValue. setBlurView must be called before taps or slider moves have any effect.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.almevio.camera.R;
import com.almevio.module.edit.adapter.ItemSelectAdapter;
import com.almevio.module.edit.view.base.BaseSeekBarView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseItemAdapter;
import unnamed.EventTracker;

public class BlurBarView extends BaseSeekBarView implements BaseItemAdapter.OnItemClickListener {

    private ItemSelectAdapter adapter;
    private BlurView blurView;
    /**
     * Holds "circular" or "linear"; it changes only in onItemClick and onReset, never from the
     * slider.
     */
    private String blurMode = "circular";
    private ItemSelectAdapter.ItemBean2[] items = {
            new ItemSelectAdapter.ItemBean2(0, R.drawable.icon_blur_radial, R.string.blur_circular),
            new ItemSelectAdapter.ItemBean2(1, R.drawable.icon_blur_linear, R.string.blur_linear),
    };

    public BlurBarView(Context context) {
        this(context, null);
    }

    public BlurBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initController();
    }

    private void initController() {
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView rv = findViewById(R.id.blur_bar_rv);
        rv.setLayoutManager(new GridLayoutManager(getContext(), items.length));
        adapter = new ItemSelectAdapter(getContext(), R.layout.item_rv_crop_bar,
                new ArrayList<>(Arrays.asList(items)), 0);
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);
        // The slider starts at 50, the same value onReset and each shape change return it to.
        seekPopup.setProgress(50);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.blur_label);
    }

    @Override
    protected int getEditFun() {
        return R.id.view_blur_bar;
    }

    public void setBlurView(BlurView blurView) {
        this.blurView = blurView;
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.blur_bar_rv};
    }

    @Override
    public void onProgress(SeekBar seekBar, int progress, boolean fromUser) {
        // Each slider step goes straight to setStrength, unchanged; no copy of the strength is
        // kept here.
        if (blurView != null) {
            blurView.setStrength(progress);
        }
    }

    @Override
    public void onReset() {
        if (adapter != null) {
            adapter.refreshItems(0);
        }
        // Item 0 is circular, the mode a new BlurView starts in.
        blurMode = "circular";
        if (seekPopup != null) {
            seekPopup.setProgress(50);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Without an adapter or BlurView the tap is ignored entirely, so blurMode and the
        // selection stay put.
        if (adapter != null && this.blurView != null) {
            adapter.refreshItems(position);
            switch (adapter.getItemAt(position).id) {
                case 0:
                    this.blurMode = "circular";
                    blurView.setBlurMode(BlurView.BlurMode.CIRCULAR);
                    EventTracker.trackBlur("circular");
                    break;
                case 1:
                    this.blurMode = "linear";
                    blurView.setBlurMode(BlurView.BlurMode.LINEAR);
                    EventTracker.trackBlur("linear");
                    break;
            }
            // Runs after the mode change for either shape, so switching shape restarts the
            // strength at 50.
            seekPopup.setProgress(50);
            blurView.restoreWhiteMaskDelayed();
        }
    }

    /**
     * Returns the last chosen shape name, e.g. linear after tapping item 1, or circular after a
     * reset.
     */
    public String getStatisticsValue() {
        return blurMode;
    }
}

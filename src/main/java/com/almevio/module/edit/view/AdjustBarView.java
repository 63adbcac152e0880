/*
 * Edit-screen bar that tunes five image adjustments (brightness, contrast, saturation, sharpness,
 * faint) with one shared slider. A grid item picks which setting the slider drives. onItemClick
 * moves the slider to that setting's cached value. onProgress writes each slider step into both
 * the cached int field and the bound AdjustFilter, then redraws the grid and the GPUImageView.
 * bindFilter or setAdjustFilter must run before the slider is used, since onProgress writes to the
 * filter without a null check.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.edit.adapter.ItemSelectAdapter;
import com.almevio.module.edit.view.base.BaseBarView;
import com.almevio.module.edit.view.base.BaseSeekBarView;
import com.library.gpuimage.GPUImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AdjustFilter;
import unnamed.BaseItemAdapter;
import unnamed.EventTracker;
import unnamed.BaseEventTracker;
import unnamed.ViewHolder;

public class AdjustBarView extends BaseSeekBarView implements BaseItemAdapter.OnItemClickListener {

    public interface AdjustListener {
        void onAdjustChanged(AdjustFilter filter);
    }

    /**
     * The filter under edit; onProgress changes it in place on every slider step. Null until
     * bindFilter or setAdjustFilter runs.
     */
    private AdjustFilter filter;
    /**
     * Cached copies of the filter's five values, one per item id 0 to 4; bindItem reads them to
     * label the grid and getStatisticsValue reports them.
     */
    private int brightness;
    private int contrast;
    private int saturation;
    private int sharpness;
    private int faint;
    /**
     * Set only by bindFilter; setAdjustFilter swaps the filter but keeps this view, and onProgress
     * skips the redraw while it is null.
     */
    private GPUImageView imageView;
    private AdjustListener listener;
    private ItemSelectAdapter adapter;

    /**
     * Each item's id, not its position, selects the setting in every switch below, so a new item
     * needs a matching case in each of them. The adapter's list holds these same objects, so
     * subIndex writes made through it land here too.
     */
    private ItemSelectAdapter.ItemBean2[] items = {
            new ItemSelectAdapter.ItemBean2(0, R.drawable.icon_adjust_brightness, R.string.adjust_brightness),
            new ItemSelectAdapter.ItemBean2(1, R.drawable.icon_adjust_contrast, R.string.adjust_contrast),
            new ItemSelectAdapter.ItemBean2(2, R.drawable.icon_adjust_saturation, R.string.adjust_saturation),
            new ItemSelectAdapter.ItemBean2(3, R.drawable.icon_adjust_sharpness, R.string.adjust_sharpness),
            new ItemSelectAdapter.ItemBean2(4, R.drawable.icon_adjust_faint, R.string.adjust_faint),
    };

    public AdjustBarView(Context context) {
        this(context, null);
    }

    public AdjustBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview no adapter is built, so adapter stays null and the click
        // and progress handlers return early.
        if (isInEditMode()) {
            return;
        }

        RecyclerView rv = findViewById(R.id.adjust_bar_rv);
        rv.setLayoutManager(new GridLayoutManager(getContext(), items.length));
        // Index 0 starts selected, matching the slider being set to brightness by bindFilter.
        adapter = new AdjustBarAdapter(getContext(), R.layout.item_rv_adjust_bar,
                new ArrayList<>(Arrays.asList(items)), 0);
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.adjust_label);
    }

    @Override
    protected int getEditFun() {
        return R.id.adjust_bar;
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.adjust_bar_rv};
    }

    /**
     * Copies the filter's values into the fields and puts the slider at brightness; unlike
     * setAdjustFilter it does not refresh the grid's selection.
     */
    public void bindFilter(@NonNull GPUImageView imageView, @NonNull AdjustFilter filter) {
        this.imageView = imageView;
        this.filter = filter;
        this.brightness = this.filter.getBrightness();
        this.contrast = this.filter.getContrast();
        this.saturation = this.filter.getSaturation();
        this.sharpness = this.filter.getSharpness();
        this.faint = this.filter.getFaint();
        this.seekPopup.setProgress(brightness);
    }

    public void setAdjustFilter(@NonNull AdjustFilter filter) {
        // Passing the filter already bound is a no-op, so slider position and selection are left
        // as they are.
        if (this.filter != filter) {
            this.filter = filter;
            this.brightness = this.filter.getBrightness();
            this.contrast = this.filter.getContrast();
            this.saturation = this.filter.getSaturation();
            this.sharpness = this.filter.getSharpness();
            this.faint = this.filter.getFaint();
            this.seekPopup.setProgress(brightness);
            // The slider shows brightness, so brightness is selected and the grid shows the new
            // values.
            if (adapter != null) {
                adapter.refreshItems(0);
            }
        }
    }

    @Override
    public void onProgress(SeekBar seekBar, int progress, boolean fromUser) {
        if (null == adapter) {
            return;
        }

        // The selected item decides where the value goes: with contrast (id 1) selected, progress
        // 30 sets contrast to 30 in the field and the filter.
        switch (adapter.getSelectedItem().id) {
            case 0:
                brightness = progress;
                filter.setBrightness(brightness);
                break;
            case 1:
                contrast = progress;
                filter.setContrast(contrast);
                break;
            case 2:
                saturation = progress;
                filter.setSaturation(saturation);
                break;
            case 3:
                sharpness = progress;
                filter.setSharpness(sharpness);
                break;
            case 4:
                faint = progress;
                filter.setFaint(faint);
                break;
        }
        // Rebinding runs bindItem, which reads the fields just written, so the grid label follows
        // the slider; the field must be updated first.
        adapter.notifyDataSetChanged();
        if (imageView != null) {
            imageView.requestRender();
        }
    }

    @Override
    public void onSeekStop(SeekBar seekBar) {
        // Fires once per drag, on release, rather than for every progress step.
        if (listener != null) {
            listener.onAdjustChanged(filter);
        }
    }

    @Override
    public void onReset() {
        // Only reselects the brightness item; the cached values and the filter are left unchanged.
        if (adapter != null) {
            adapter.refreshItems(0);
        }
    }

    @Override
    protected int getGuideFrom() {
        // Returns 5 only for the EDIT bar type and -1 for every other type.
        return barType == BaseBarView.BarType.EDIT ? 5 : -1;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (null == adapter) {
            return;
        }

        if (!seekPopup.isShowing()) {
            seekPopup.show(this);
        }
        // The selection moves before the slider is set, so onProgress, which writes to whichever
        // item is selected, would route a value from setProgress to the newly chosen setting.
        updateItemValue(position);
        switch (adapter.getItemAt(position).id) {
            case 0:
                seekPopup.setProgress(brightness);
                // The EDIT bar logs through trackAdjust; any other bar type sends a
                // collage_adjust_c event carrying the setting name under eb_key1.
                if (barType == BaseBarView.BarType.EDIT) {
                    EventTracker.trackAdjust("brightness");
                } else {
                    BaseEventTracker.event("collage_adjust_c").param("eb_key1", "brightness").send();
                }
                break;
            case 1:
                seekPopup.setProgress(contrast);
                if (barType == BaseBarView.BarType.EDIT) {
                    EventTracker.trackAdjust("contrast");
                } else {
                    BaseEventTracker.event("collage_adjust_c").param("eb_key1", "contrast").send();
                }
                break;
            case 2:
                seekPopup.setProgress(saturation);
                if (barType == BaseBarView.BarType.EDIT) {
                    EventTracker.trackAdjust("saturation");
                } else {
                    BaseEventTracker.event("collage_adjust_c").param("eb_key1", "saturation").send();
                }
                break;
            case 3:
                seekPopup.setProgress(sharpness);
                if (barType == BaseBarView.BarType.EDIT) {
                    EventTracker.trackAdjust("sharpness");
                } else {
                    BaseEventTracker.event("collage_adjust_c").param("eb_key1", "sharpness").send();
                }
                break;
            case 4:
                seekPopup.setProgress(faint);
                if (barType == BaseBarView.BarType.EDIT) {
                    EventTracker.trackAdjust("faint");
                } else {
                    BaseEventTracker.event("collage_adjust_c").param("eb_key1", "faint").send();
                }
                break;
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any visibility other than VISIBLE, whether INVISIBLE or GONE, closes the slider popup so
        // it does not stay over a hidden bar.
        if (seekPopup != null && visibility != VISIBLE) {
            seekPopup.cancelAndDismiss(this);
        }
    }

    // Stores the current value in the previously selected item, then selects the given position.
    private void updateItemValue(int position) {
        // Read before refreshItems changes the selection; bindItem also overwrites subIndex from
        // the fields on the next bind.
        ItemSelectAdapter.ItemBean2 itemBean = adapter.getSelectedItem();
        switch (itemBean.id) {
            case 0:
                itemBean.subIndex = brightness;
                break;
            case 1:
                itemBean.subIndex = contrast;
                break;
            case 2:
                itemBean.subIndex = saturation;
                break;
            case 3:
                itemBean.subIndex = sharpness;
                break;
            case 4:
                itemBean.subIndex = faint;
                break;
        }
        adapter.refreshItems(position);
    }

    /**
     * Builds name#value pairs joined by commas, e.g. brightness 10, contrast 0, saturation 5,
     * sharpness 0, faint 3 gives brightness#10,contrast#0,saturation#5,sharpness#0,faint#3.
     */
    public String getStatisticsValue() {
        return "brightness#" + brightness + ",contrast#" + contrast +
                ",saturation#" + saturation + ",sharpness#" + sharpness +
                ",faint#" + faint;
    }

    public void setOnAdjustChangedListener(AdjustListener l) {
        this.listener = l;
    }

    /**
     * Inner (non-static) class so bindItem and updateValueVisibility can read the outer view's
     * cached values and filter.
     */
    class AdjustBarAdapter extends ItemSelectAdapter {

        public AdjustBarAdapter(Context context, int itemLayoutId, List<ItemBean2> items, int selectIndex) {
            super(context, itemLayoutId, items, selectIndex);
        }

        @Override
        public void bindItem(ViewHolder holder, int position, ItemBean2 itemBean) {
            super.bindItem(holder, position, itemBean);
            // For ids 0 to 4, subIndex is refreshed from the outer fields on every bind, so the
            // label shows the current value rather than one stored earlier.
            switch (itemBean.id) {
                case 0:
                    itemBean.subIndex = brightness;
                    break;
                case 1:
                    itemBean.subIndex = contrast;
                    break;
                case 2:
                    itemBean.subIndex = saturation;
                    break;
                case 3:
                    itemBean.subIndex = sharpness;
                    break;
                case 4:
                    itemBean.subIndex = faint;
                    break;
            }

            TextView valueView = holder.getView(R.id.item_value);
            valueView.setText(String.valueOf(itemBean.subIndex));
            updateValueVisibility(valueView, itemBean);
        }

        // Hides the value when it is the neutral one or the item is unknown.
        private void updateValueVisibility(TextView valueView, ItemBean2 itemBean) {
            // With no filter bound yet the label's visibility is left untouched.
            if (valueView == null || itemBean == null || filter == null) {
                return;
            }

            if (itemBean.subIndex == -1) {
                valueView.setVisibility(View.INVISIBLE);
                return;
            }

            // Starts true, so an id outside 0 to 4 counts as default and is hidden; brightness
            // shows only while it differs from AdjustFilter.DEFAULT_BRIGHTNESS.
            boolean isDefault = true;
            switch (itemBean.id) {
                case 0:
                    isDefault = itemBean.subIndex == AdjustFilter.DEFAULT_BRIGHTNESS;
                    break;
                case 1:
                    isDefault = itemBean.subIndex == AdjustFilter.DEFAULT_CONTRAST;
                    break;
                case 2:
                    isDefault = itemBean.subIndex == AdjustFilter.DEFAULT_SATURATION;
                    break;
                case 3:
                    isDefault = itemBean.subIndex == AdjustFilter.DEFAULT_SHARPNESS;
                    break;
                case 4:
                    isDefault = itemBean.subIndex == AdjustFilter.DEFAULT_FAINT;
                    break;
            }
            valueView.setVisibility(isDefault ? View.INVISIBLE : View.VISIBLE);
        }
    }
}

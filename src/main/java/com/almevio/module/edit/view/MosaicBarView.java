/*
 * Toolbar for the mosaic tool: a one-row grid of style items picks the brush a MosaicView paints
 * with. The inherited seek popup sets the brush width and switches between the eraser and
 * painting. setBarType builds the grid from one of three style arrays and creates the brushes, so
 * it must run before clicks or resets can hand a brush to the view. currentBrush remembers the
 * last clicked style, so leaving eraser mode restores it. The MosaicView comes from setMosaicView;
 * while it is null, progress, selections and clicks change no brush or width.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.almevio.camera.R;
import com.almevio.module.edit.adapter.ItemSelectAdapter;
import com.almevio.module.edit.view.base.BaseSeekBarView;
import com.almevio.module.edit.view.mosaic.MosaicView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseItemAdapter;
import unnamed.BaseEventTracker;

public class MosaicBarView extends BaseSeekBarView implements BaseItemAdapter.OnItemClickListener,
        SeekBarPopup.SelectionListener {
    private ItemSelectAdapter adapter;
    // 马赛克
    private MosaicView mosaicView;
    /**
     * Last style chosen from the grid. onReset sets it to null, which makes onSelected fall back
     * to the bar type's default brush.
     */
    private MosaicView.MosaicBrush currentBrush;
    // 橡皮擦
    private MosaicView.MosaicBrush eraserBrush;
    // 像素化
    private MosaicView.MosaicBrush normalBrush;
    // 贴图
    private MosaicView.MosaicBrush bitmapBrush2;
    private MosaicView.MosaicBrush bitmapBrush3;
    private MosaicView.MosaicBrush bitmapBrush4;
    private MosaicView.MosaicBrush bitmapBrush5;
    /**
     * Item ids select the brush in onItemClick: 0 is pixelation, and 1 to 4 are bitmapBrush2 to
     * bitmapBrush5.
     */
    private ItemSelectAdapter.ItemBean2[] styles = {
            new ItemSelectAdapter.ItemBean2(0, R.drawable.icon_mosaic_style1, 0),
            new ItemSelectAdapter.ItemBean2(1, R.drawable.icon_mosaic_style2, 0),
            new ItemSelectAdapter.ItemBean2(2, R.drawable.icon_mosaic_style3, 0),
            new ItemSelectAdapter.ItemBean2(3, R.drawable.icon_mosaic_style4, 0),
            new ItemSelectAdapter.ItemBean2(4, R.drawable.icon_mosaic_style5, 0),
    };
    /**
     * Collage and template grids leave out id 0, so pixelation is not offered there and each
     * item's position is one less than its id.
     */
    private ItemSelectAdapter.ItemBean2[] collageStyles = {
            new ItemSelectAdapter.ItemBean2(1, R.drawable.icon_mosaic_style2, 0),
            new ItemSelectAdapter.ItemBean2(2, R.drawable.icon_mosaic_style3, 0),
            new ItemSelectAdapter.ItemBean2(3, R.drawable.icon_mosaic_style4, 0),
            new ItemSelectAdapter.ItemBean2(4, R.drawable.icon_mosaic_style5, 0),
    };

    private ItemSelectAdapter.ItemBean2[] templateStyles = {
            new ItemSelectAdapter.ItemBean2(1, R.drawable.icon_mosaic_style2, 0),
            new ItemSelectAdapter.ItemBean2(2, R.drawable.icon_mosaic_style3, 0),
            new ItemSelectAdapter.ItemBean2(3, R.drawable.icon_mosaic_style4, 0),
            new ItemSelectAdapter.ItemBean2(4, R.drawable.icon_mosaic_style5, 0),
    };

    public MosaicBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public MosaicBarView(Context context) {
        this(context, null);
    }

    public MosaicBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.mosaic_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.mosaic_bar_rv};
    }

    @Override
    protected int getEditFun() {
        return R.id.view_mosaic_bar;
    }

    @Override
    public void setBarType(BarType type) {
        super.setBarType(type);
        RecyclerView rv = findViewById(R.id.mosaic_bar_rv);
        // The span count equals the item count, so every style sits in one row. Any type other
        // than COLLAGE and TEMPLATE uses the full five-style list.
        if (barType == BarType.COLLAGE) {
            rv.setLayoutManager(new GridLayoutManager(getContext(), collageStyles.length));
            adapter = new ItemSelectAdapter<>(getContext(), R.layout.item_rv_mosaic_bar, new ArrayList<ItemSelectAdapter.ItemBean2>(Arrays.asList(collageStyles)), 0);
        } else if (barType == BarType.TEMPLATE) {
            rv.setLayoutManager(new GridLayoutManager(getContext(), templateStyles.length));
            adapter = new ItemSelectAdapter<>(getContext(), R.layout.item_rv_mosaic_bar, new ArrayList<ItemSelectAdapter.ItemBean2>(Arrays.asList(templateStyles)), 0);
        } else { // 预设效果里面的样式和编辑模式是一样的
            rv.setLayoutManager(new GridLayoutManager(getContext(), styles.length));
            adapter = new ItemSelectAdapter<>(getContext(), R.layout.item_rv_mosaic_bar, new ArrayList<ItemSelectAdapter.ItemBean2>(Arrays.asList(styles)), 0);
        }
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);
        // Brushes are rebuilt on every call, and the four bitmap textures are decoded again each
        // time.
        initController();
    }

    private void initController() {
        eraserBrush = new MosaicView.MosaicBrush(MosaicView.BrushType.ERASER);
        normalBrush = new MosaicView.MosaicBrush(MosaicView.BrushType.NORMAL_MOSAIC);
        bitmapBrush2 = new MosaicView.MosaicBrush(MosaicView.BrushType.BITMAP_MOSAIC, BitmapFactory.decodeResource(getResources(), R.drawable.bg_mosaic_style2));
        bitmapBrush3 = new MosaicView.MosaicBrush(MosaicView.BrushType.BITMAP_MOSAIC, BitmapFactory.decodeResource(getResources(), R.drawable.bg_mosaic_style3));
        bitmapBrush4 = new MosaicView.MosaicBrush(MosaicView.BrushType.BITMAP_MOSAIC, BitmapFactory.decodeResource(getResources(), R.drawable.bg_mosaic_style4));
        bitmapBrush5 = new MosaicView.MosaicBrush(MosaicView.BrushType.BITMAP_MOSAIC, BitmapFactory.decodeResource(getResources(), R.drawable.bg_mosaic_style5));
    }

    public void setMosaicView(MosaicView mosaicView) {
        this.mosaicView = mosaicView;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // seekPopup comes from the base class; its buttons are shown each time the bar becomes
            // visible.
            seekPopup.showButtons();
        }
    }

    @Override
    public void onReset() {
        // 默认点击第一个
        currentBrush = null;
        // The default brush matches the first grid item of each layout: pixelation in EDIT, where
        // styles starts at id 0, and bitmapBrush2 elsewhere, where the list starts at id 1.
        if (mosaicView != null) {
            mosaicView.reset();
            if (barType == BarType.EDIT) {
                mosaicView.setBrush(normalBrush);
            } else {
                mosaicView.setBrush(bitmapBrush2);
            }
            // This is the width that progress 50 gives through onProgress: 50 * 0.6 = 30.
            mosaicView.setBrushWidth(30.000002F);
        }
        if (seekPopup != null) {
            seekPopup.setProgress(50);
            // Button 2 is the painting button; onSelected treats button 1 as the eraser.
            seekPopup.selectButton(2, false);
        }
        if (adapter != null) adapter.refreshItems(0);
    }

    @Override
    public void onProgress(SeekBar seekBar, int progress, boolean userTouch) {
        if (mosaicView != null) {
            // Width scales linearly with progress; for example, progress 50 gives 30 and progress
            // 10 gives 6.
            mosaicView.setBrushWidth(progress * 0.6F);
        }
    }

    @Override
    public void onSelected(int selected) {
        if (mosaicView == null) {
            return;
        }
        // Button 1 is the eraser. Any other value restores the last clicked style, or the brush
        // onReset gives the bar type if none was clicked.
        if (selected == 1) {
            // Collage bars report eraser use under a separate event name.
            if (barType == BarType.COLLAGE) {
                BaseEventTracker.event("collage_mosaic_eraser_c").send();
            } else {
                BaseEventTracker.event("mosaic_eraser_c").send();
            }
            mosaicView.setBrush(eraserBrush);
        } else {
            if (currentBrush != null) {
                mosaicView.setBrush(currentBrush);
            } else {
                mosaicView.setBrush(barType == BarType.EDIT ? normalBrush : bitmapBrush2);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null || mosaicView == null) {
            return;
        }
        adapter.setSelectedPosition(position);
        // Choosing a style marks painting as selected in the popup, so the chosen brush, not the
        // eraser, is shown as active.
        seekPopup.selectButton(2, false);
        // The switch goes by item id, not position: in a collage grid, position 0 holds id 1 and
        // sets bitmapBrush2. An id outside 0 to 4 changes no brush.
        switch (adapter.getItemAt(position).id) {
            case 0:
                mosaicView.setBrush(normalBrush);
                currentBrush = normalBrush;
                break;
            case 1:
                mosaicView.setBrush(bitmapBrush2);
                currentBrush = bitmapBrush2;
                break;
            case 2:
                mosaicView.setBrush(bitmapBrush3);
                currentBrush = bitmapBrush3;
                break;
            case 3:
                mosaicView.setBrush(bitmapBrush4);
                currentBrush = bitmapBrush4;
                break;
            case 4:
                mosaicView.setBrush(bitmapBrush5);
                currentBrush = bitmapBrush5;
                break;
        }
        // Position, not id, is stored and reported. In collage and template grids the two differ
        // by one, so position 0 means bitmapBrush2 there but pixelation in EDIT.
        statisticsValue = position;
        // Any bar type other than EDIT, including TEMPLATE, reports the collage event name.
        if (barType == BarType.EDIT) {
            BaseEventTracker.event("mosaic_c").param("eb_key1", String.valueOf(position)).send();
        } else {
            BaseEventTracker.event("collage_mosaic_c").param("eb_key1", String.valueOf(position)).send();
        }
    }

    /**
     * Last clicked grid position, read by getStatisticsValue. It stays 0 until a style is clicked,
     * and onReset does not clear it.
     */
    private int statisticsValue;

    public int getStatisticsValue() {
        return statisticsValue;
    }
}

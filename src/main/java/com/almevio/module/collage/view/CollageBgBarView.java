/*
 * Shows a bar with two tabs, background pictures and background colors, that share one
 * RecyclerView. The constructor loads the color list. onFinishInflate then builds both adapters
 * and opens the picture tab, so the colors must exist before inflation finishes. Switching tabs
 * swaps the layout manager and the adapter. A tap on an item moves the highlight to that list,
 * clears the other list, and reports either a drawable id or a color int through
 * OnCollageBgChangeListener. Item taps and each scroll that comes to rest also send tracking
 * events tagged with the open tab.
 */
package com.almevio.module.collage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.edit.adapter.ItemSelectAdapter;
import com.almevio.module.edit.view.CircleColorView;
import com.almevio.module.edit.view.base.BaseBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.BaseEventTracker;
import unnamed.ViewHolder;

public class CollageBgBarView extends BaseBarView implements 
        BaseItemAdapter.OnItemClickListener , View
        .OnClickListener {

    /**
     * Receives the chosen background: onBgPictureChanged gets a drawable id from bgResIds, and
     * onBgColorChanged gets a color int from the color list, each with the tapped position.
     */
    public interface OnCollageBgChangeListener{
        void onBgPictureChanged(int resId,int position);
        void onBgColorChanged(int color,int position);
    }

    private AppCompatImageView pictureButton;
    private AppCompatImageView colorButton;
    private TextView pictureIndicator;
    private TextView colorIndicator;
    private RecyclerView recyclerView;

    /**
     * Icons shown in the picture tab. Entry i pairs with bgResIds[i] because onItemClick looks up
     * the background by the tapped position, so both arrays must keep the same length and order.
     * The grid also uses this length as its column count, which puts all four icons in one row.
     */
    private ItemSelectAdapter.ItemBean2[] pictureStyles = new ItemSelectAdapter.ItemBean2[]{
            new ItemSelectAdapter.ItemBean2(1, R.drawable.icon_mosaic_style2, 0),
            new ItemSelectAdapter.ItemBean2(2, R.drawable.icon_mosaic_style3, 0),
            new ItemSelectAdapter.ItemBean2(3, R.drawable.icon_mosaic_style4, 0),
            new ItemSelectAdapter.ItemBean2(4, R.drawable.icon_mosaic_style5, 0),
    };

    private int[] bgResIds = new int[]{
            R.drawable.bg_mosaic_style2,
            R.drawable.bg_mosaic_style3,
            R.drawable.bg_mosaic_style4,
            R.drawable.bg_mosaic_style5,
    };
    private ItemSelectAdapter pictureAdapter;
    private CollageBgColorAdapter colorAdapter;
    /**
     * Last tapped position in each list; onReset sets both back to 0.
     */
    private int selectedPictureIndex = 0;
    private int selectedColorIndex = 0;

    private OnCollageBgChangeListener bgChangeListener;

    /**
     * Colors for the color tab, with each ItemBean2 holding the color int in its id field.
     */
    private List<ItemSelectAdapter.ItemBean2> colors;

    /**
     * Reads every entry of text_color_array as a color, giving 0 when an entry is not one. The
     * TypedArray is recycled only after the loop, because it can't be read once recycled.
     */
    private List<ItemSelectAdapter.ItemBean2> loadColors() {
        TypedArray ar = getResources().obtainTypedArray(R.array.text_color_array);
        int len = ar.length();
        List<ItemSelectAdapter.ItemBean2> list = new ArrayList<>(
                len);
        for (int i = 0; i < len; i++) {
            ItemSelectAdapter.ItemBean2 it = new ItemSelectAdapter.ItemBean2();
            it.id = ar.getColor(i, 0);
            list.add(it);
        }
        ar.recycle();
        return list;
    }

    public CollageBgBarView(Context context) {
        this(context, null);
    }

    public CollageBgBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageBgBarView(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Loaded here rather than in onFinishInflate so that createAdapters finds the list ready.
        colors = loadColors();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pictureButton = findViewById(R.id.bg_picture);
        colorButton = findViewById(R.id.bg_color);
        pictureIndicator = findViewById(R.id.bg_picture_indicator);
        colorIndicator = findViewById(R.id.bg_color_indicator);
        recyclerView = findViewById(R.id.bg_bar_rv);
        // 构建item数据
        createAdapters();
        // The tab buttons get their listeners only after createAdapters has run, because the
        // initial onClick below reaches selectTab, which attaches pictureAdapter.
        pictureButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        // 初始状态选中背景图
        onClick(pictureButton);

        // The key comes from whichever adapter is attached at that moment, so a scroll is credited
        // to the tab that was open when it stopped.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // One event is reported each time a scroll comes to rest, not one per frame.
                if(newState != RecyclerView.SCROLL_STATE_IDLE) return;

                /*
                模式 | 颜色 | 图片 |
                想要的key（此处的key并不是赋给事件的key 事件的key按照key的组装顺序赋）
                eb_key1:颜色|图片
                 */
                String key = "";
                if (recyclerView.getAdapter() instanceof CollageBgColorAdapter){
                    key = "color";
                }else {
                    key = "picture";
                }
                BaseEventTracker.event("collage_bg_slide_o")
                        .param("eb_key1",key)
                        .send();
            }
        });
    }

    /**
     * The color list starts with position 0 highlighted and the picture list with -1, the same
     * value onItemClick uses to clear the inactive list. The picture icons are copied into a new
     * ArrayList for the adapter.
     */
    private void createAdapters() {
        colorAdapter = new CollageBgColorAdapter(getContext(),
                R.layout.item_rv_collage_bg_color, colors,0);
        colorAdapter.setOnItemClickListener(this);
        pictureAdapter = new ItemSelectAdapter(getContext(), R.layout
                .item_rv_collage_pic_bg_bar, new ArrayList<>(Arrays.asList
                (pictureStyles)), -1);
        pictureAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        selectTab(v);
    }

    /**
     * Acts only when the view is a tab button that is not yet selected, so a second tap on the
     * open tab keeps the current layout manager and adapter; any other view is ignored. The button
     * and indicator of one tab are always toggled together. Pictures use a grid with one column
     * per icon, and colors use a horizontal scrolling list.
     */
    private void selectTab(View v) {
        if (v == pictureButton && !pictureButton.isSelected()) {
            pictureButton.setSelected(true);
            pictureIndicator.setSelected(true);
            colorButton.setSelected(false);
            colorIndicator.setSelected(false);
            recyclerView.setLayoutManager(new GridLayoutManager(
                    getContext(), pictureStyles.length));
            recyclerView.setAdapter(pictureAdapter);
        } else if (v == colorButton && !colorButton.isSelected()) {
            pictureButton.setSelected(false);
            pictureIndicator.setSelected(false);
            colorButton.setSelected(true);
            colorIndicator.setSelected(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(
                    getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(colorAdapter);
        }
    }

    /**
     * The open tab decides which list takes the tapped position. The other list is set to -1, so
     * only one kind of background is highlighted at a time. Nothing happens before onFinishInflate
     * has built the adapters.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (pictureAdapter != null && colorAdapter != null) {
            if (pictureButton.isSelected()) {
                pictureAdapter.setSelectedPosition(position);
                colorAdapter.setSelectedPosition(-1);
            } else {
                pictureAdapter.setSelectedPosition(-1);
                colorAdapter.setSelectedPosition(position);
            }
            /*
            模式 | 颜色 | 图片 |
            支持的key（此处的key并不是赋给事件的key 事件的key按照key的组装顺序赋）
            eb_key1:颜色|图片
            eb_key2:所选的子类
             */
            if (pictureButton.isSelected() && position < pictureAdapter
                    .getItemCount()) {
                // The bound check above keeps position inside bgResIds, whose four entries match
                // the four picture items. For example, a tap on the third icon, position 2,
                // reports bg_mosaic_style4 with index 2.
                selectedPictureIndex = position;
                BaseEventTracker.event("collage_bg_c")
                        .param("eb_key1","picture")
                        .param("eb_key2",position)
                        .send();
                if (bgChangeListener != null) {
                    bgChangeListener.onBgPictureChanged(bgResIds[position],
                            position);
                }
            } else if (colorButton.isSelected()) {
                // The reported value is colors.get(position).id, the color int read by loadColors,
                // not a list index.
                selectedColorIndex = position;
                BaseEventTracker.event("collage_bg_c")
                        .param("eb_key1","color")
                        .param("eb_key2",position)
                        .send();
                if (bgChangeListener != null) {
                    bgChangeListener.onBgColorChanged(colors.get(position).id,
                            position);
                }
            }
        }
    }

    @Override
    public void onReset() {
        if (colorAdapter != null) {
            // The lists go back to their first state: the first color selected, no picture.
            // selectTab then switches to the picture tab if the color tab was open, and does
            // nothing otherwise.
            colorAdapter.refreshItems(0);
        }
        if (pictureAdapter != null) {
            pictureAdapter.setSelectedPosition(-1);
        }
        // onReset changes only the bar's own state and calls no listener, so no background change
        // is reported from here.
        selectedPictureIndex = 0;
        selectedColorIndex = 0;
        selectTab(pictureButton);
    }

    public void setOnCollageBgChangeListener(OnCollageBgChangeListener
                                                     changeListener) {
        this.bgChangeListener = changeListener;
    }

    @Override
    protected int getEditFun() {
        return R.id.collage_bg_bar;
    }

    /**
     * Adds the color swatch to the shared item binding: after the base bindItem runs, the
     * CircleColorView is painted with the item's id, which holds the color int.
     */
    static class CollageBgColorAdapter extends ItemSelectAdapter{

        CollageBgColorAdapter(Context context, int
                layoutId, List datas, int selectedPosition) {
            super(context, layoutId, datas, selectedPosition);
        }

        @Override
        public void bindItem(ViewHolder holder, int position,
                             ItemBean2 itemData) {
            super.bindItem(holder, position, itemData);
            CircleColorView view = holder.getView(R.id.item_color_view);
            view.setColor(itemData.id);
        }
    }
}

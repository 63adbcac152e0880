/*
 * A bottom bar with a font tab and a colour tab that share one horizontal RecyclerView by swapping
 * its adapter. Tapping an entry changes the current TextBean of the linked TextAdditiveView. A
 * font change also rescales the item by the ratio of its max scale after and before, and a colour
 * change only recolours it; then the view is redrawn. barType chooses between edit and collage
 * names for the statistics events and for the names handed to TextAdditiveView. After an item is
 * deleted, TextAdditiveView calls back to reset both selections to the first entry and show the
 * font tab.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.edit.adapter.ItemSelectAdapter;
import com.almevio.module.edit.view.base.BaseBarView;
import com.app.OneApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.BaseEventTracker;
import unnamed.TextBean;
import unnamed.ViewHolder;

public class TextChooseBarView extends BaseBarView
        implements BaseItemAdapter.OnItemClickListener, View.OnClickListener {


    private AppCompatImageView fontButton;
    private AppCompatImageView colorButton;
    private TextView fontIndicator;
    private TextView colorIndicator;

    private RecyclerView recyclerView;

    private ColorAdapter colorAdapter;
    private FontAdapter fontAdapter;

    private ItemSelectAdapter currentAdapter;

    /**
     * Each id equals its array position. Entry 0 is the system sans-serif face, and the others are
     * loaded from the app assets when this view is constructed.
     */
    private FontItem[] fonts = {
            new FontItem(0, "sans-serif"),
            new FontItem(1, "mmgs/g.ttf"),
            new FontItem(2, "mmgs/q.ttf"),
            new FontItem(3, "mmgs/kf.ttf"),
            new FontItem(4, "mmgs/l.ttf"),
            new FontItem(5, "mmgs/p.ttf")
    };

    /**
     * Each item's id holds a colour value read from the resource array, not an index.
     */
    private List<ItemSelectAdapter.ItemBean2> colorItems;

    private TextAdditiveView textAdditiveView;

    /**
     * The last chosen positions, exposed through the getters and set back to 0 by onReset.
     */
    private int fontPos = 0;
    private int colorPos = 0;

    public TextChooseBarView(Context context) {
        this(context, null);
    }

    public TextChooseBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextChooseBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // Built here because addEditBar, called from onFinishInflate, creates the colour adapter
        // from this list.
        colorItems = initController();
    }

    private List<ItemSelectAdapter.ItemBean2> initController() {
        TypedArray typedArray = getResources().obtainTypedArray(R.array.text_color_array);
        int len = typedArray.length();
        List<ItemSelectAdapter.ItemBean2> itemBeans = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            ItemSelectAdapter.ItemBean2 itemBase = new ItemSelectAdapter.ItemBean2();
            // Entries that are not colours come back as 0.
            itemBase.id = typedArray.getColor(i, 0);
            itemBeans.add(itemBase);
        }
        typedArray.recycle();
        return itemBeans;
    }

    /**
     * Reads entry 0 of the array, the same colour that onReset selects through position 0.
     */
    public static int getDefaultColor(Context context) {
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.text_color_array);
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        fontButton = findViewById(R.id.text_font);
        colorButton = findViewById(R.id.text_color);
        fontIndicator = findViewById(R.id.text_font_indicator);
        colorIndicator = findViewById(R.id.text_color_indicator);

        recyclerView = findViewById(R.id.text_bar_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        addEditBar();

        fontButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);

        // onClick shows the font tab only if fontButton is not already selected. The next two
        // lines set the adapter anyway, so the font list also appears when the layout starts with
        // fontButton selected.
        onClick(fontButton);
        currentAdapter = fontAdapter;
        recyclerView.setAdapter(currentAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Sends one event per settled scroll. The tab is read from which adapter is
                // attached.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // Any bar type other than COLLAGE uses the plain name.
                String event = barType == BarType.COLLAGE ? "collage_text_slide_o" : "text_slide_o";
                BaseEventTracker.event(event).param("eb_key1", recyclerView.getAdapter() instanceof FontAdapter ?
                        "style" : "color").send();
            }
        });
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.text_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{
                R.id.text_bar_rv
        };
    }

    private void addEditBar() {
        colorAdapter = new ColorAdapter(getContext(), R.layout.item_rv_text_color, colorItems, 0);
        colorAdapter.setOnItemClickListener(this);

        fontAdapter = new FontAdapter(getContext(), R.layout.item_rv_text_text, Arrays.asList(fonts), 0);
        fontAdapter.setOnItemClickListener(this);
    }

    public void setTextAdditiveView(TextAdditiveView textAdditiveView) {
        this.textAdditiveView = textAdditiveView;
        // The names follow barType as it is when this is called, and any type other than EDIT gets
        // the collage names. Each call registers one more reset listener.
        textAdditiveView.setStatisticsEventName(barType == BarType.EDIT ? "textbox_c" : "collage_textbox_c");
        textAdditiveView.setShowEditDialogEventName(barType == BarType.EDIT ? "textbox_edit_s" : "collage_textbox_edit_s");
        textAdditiveView.setEditDialogEventName(barType == BarType.EDIT ? "textbox_edit_c" : "collage_textbox_edit_c");
        this.textAdditiveView.addListener(new TextAdditiveView.Listener() {
            @Override
            public void onReset() {
                TextChooseBarView.this.onReset();
            }
        });
    }

    @Override
    public void onClick(View view) {
        selectTab(view);
    }

    private void selectTab(View view) {
        // Selecting a tab that is already selected does nothing, so the adapter is not reattached.
        if (view == fontButton && !fontButton.isSelected()) {
            fontButton.setSelected(true);
            fontIndicator.setSelected(true);

            colorButton.setSelected(false);
            colorIndicator.setSelected(false);
            currentAdapter = fontAdapter;
            recyclerView.setAdapter(currentAdapter);
        } else if (view == colorButton && !colorButton.isSelected()) {
            fontButton.setSelected(false);
            fontIndicator.setSelected(false);

            colorButton.setSelected(true);
            colorIndicator.setSelected(true);
            currentAdapter = colorAdapter;
            recyclerView.setAdapter(currentAdapter);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (currentAdapter == null) {
            return;
        }
        // The highlight moves even when there is no text item to change.
        currentAdapter.refreshItems(position);
        TextBean textAdditiveBean;
        if (textAdditiveView == null || (textAdditiveBean = textAdditiveView.getTextAdditiveBean()) == null) {
            return;
        }
        // The branch follows the selected button, not currentAdapter.
        if (fontButton.isSelected()) {
            fontPos = position;
            // The same max-scale ratio as on confirming new text: a font that lowers the max scale
            // from 1.5 to 1.2 resizes the item by 0.8.
            float lastMaxScale = textAdditiveBean.getMaxScale();
            FontItem fontItem = fontAdapter.getItemAt(position);
            textAdditiveBean.setTypeface(fontItem.typeface);

            float scale = 1f;
            try {
                scale = textAdditiveBean.getMaxScale() / lastMaxScale;
            } catch (Exception ignored) {
            }

            textAdditiveView.applyTextScale(scale);
            if (barType == BarType.EDIT) {
                BaseEventTracker.event("text_style_c").param("eb_key1", String.valueOf(position)).send();
            } else {
                BaseEventTracker.event("collage_text_style_c").param("eb_key1", String.valueOf(position)).send();
            }
        } else if (colorButton.isSelected()) {
            colorPos = position;
            ItemSelectAdapter.ItemBean2 itemBean = colorAdapter.getItemAt(position);
            // id is the colour value itself.
            textAdditiveBean.setTextColor(itemBean.id);
            if (barType == BarType.EDIT) {
                BaseEventTracker.event("text_color_c").param("eb_key1", String.valueOf(position)).send();
            } else {
                BaseEventTracker.event("collage_text_color_c").param("eb_key1", String.valueOf(position)).send();
            }
        }

        // Redraws for both branches; font changes have already updated the item's position in
        // applyTextScale.
        textAdditiveView.invalidate();
    }

    @Override
    public void onReset() {
        if (colorAdapter != null) {
            colorAdapter.setSelectedPosition(0);
        }
        if (fontAdapter != null) {
            fontAdapter.setSelectedPosition(0);
        }
        fontPos = 0;
        colorPos = 0;

        // Switches back to the font tab unless it is already shown.
        selectTab(fontButton);
    }

    public int getColorPos() {
        return colorPos;
    }

    public int getFontPos() {
        return fontPos;
    }

    @Override
    protected int getEditFun() {
        return R.id.text_choose_bar;
    }

    /**
     * Draws each entry as a circular swatch in the entry's colour.
     */
    static class ColorAdapter extends ItemSelectAdapter {

        ColorAdapter(Context context, int layoutRes, List<ItemSelectAdapter.ItemBean2> items, int selectPosition) {
            super(context, layoutRes, items, selectPosition);
        }

        @Override
        public void bindItem(ViewHolder holder, int position, ItemBean2 item) {
            super.bindItem(holder, position, item);

            CircleColorView colorView = holder.getView(R.id.item_color_view);
            colorView.setColor(item.id);
        }
    }

    /**
     * The typeface is created once per item, and the adapter reuses it when binding rows.
     */
    static class FontItem extends ItemSelectAdapter.ItemBean2 {

        public Typeface typeface;

        FontItem(int id, String path) {
            super.id = id;
            if (id == 0) {
                typeface = Typeface.SANS_SERIF;
            } else {
                typeface = Typeface.createFromAsset(OneApplication.getInstance().getAssets(), path);
            }
        }
    }

    static class FontAdapter extends ItemSelectAdapter<FontItem> {
        public FontAdapter(Context context, int layoutRes, List<FontItem> items, int selectedPosition) {
            super(context, layoutRes, items, selectedPosition);
        }

        @Override
        public void bindItem(ViewHolder holder, int position, FontItem item) {
            super.bindItem(holder, position, item);

            TextView textView = holder.getTextView(R.id.item_text_view);
            // Id 0 gets the system face directly, matching the face that FontItem gives it.
            if (item.id == 0) {
                textView.setTypeface(Typeface.SANS_SERIF);
            } else {
                textView.setTypeface(item.typeface);
            }
        }
    }
}

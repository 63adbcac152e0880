/*
 * RecyclerView adapter for items with an optional icon and text that keeps one selected position
 * and mirrors it in each item's selected flag. Binding copies that flag to the row, image and text
 * views, and hides the image or text when its resource id is 0. The selection can move one item at
 * a time, redrawing only the rows that change, or be reset for the whole list.
 */
package com.almevio.module.edit.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevio.camera.R;

import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.ViewHolder;

public class ItemSelectAdapter<T extends ItemSelectAdapter.ItemBean2> extends BaseItemAdapter<T> {

    @LayoutRes
    private int layoutRes;

    /**
     * The three-argument constructor sets -1, as nothing is flagged there; the four-argument one
     * sets the given position.
     */
    private int selectedPosition = 0;

    public ItemSelectAdapter(Context context, @LayoutRes int layoutRes, List<T> itemList) {
        super(context, itemList);
        this.layoutRes = layoutRes;
        this.selectedPosition = -1;
    }

    /**
     * selectedPos must be -1 or a valid index, since initSelection indexes items directly. For -1,
     * initSelection does nothing, and setSelectedPosition(-1) then compares against the field's
     * starting 0, so it runs, clears any selected flags already set in the items and stores -1.
     */
    public ItemSelectAdapter(Context context, @LayoutRes int layoutRes, List<T> itemList, int selectedPos) {
        super(context, itemList);
        this.layoutRes = layoutRes;
        initSelection(selectedPos);
        if (selectedPos == -1) {
            setSelectedPosition(-1);
        }
    }

    @Override
    public int getItemLayout(int viewType) {
        return layoutRes;
    }

    /**
     * A layout may lack the image or the text view, so each block is skipped when its view is
     * missing.
     */
    @Override
    public void bindItem(ViewHolder viewHolder, int position, T item) {
        viewHolder.getItemView().setSelected(item.selected);
        {
            View imageView = viewHolder.getView(R.id.item_img);
            if (imageView != null) {
                imageView.setVisibility(item.iconRes == 0 ? View.GONE : View.VISIBLE);
                if (item.iconRes != 0) {
                    ((ImageView) imageView).setImageResource(item.iconRes);
                }
                imageView.setSelected(item.selected);

            }
        }
        {
            View textView = viewHolder.getView(R.id.item_txt);
            if (textView != null) {
                textView.setVisibility(item.textRes == 0 ? View.GONE : View.VISIBLE);
                if (item.textRes != 0) {
                    ((TextView) textView).setText(item.textRes);
                }
                textView.setSelected(item.selected);
            }
        }
    }

    /**
     * Returns null for a null or empty list or an index at or past the end; a negative index is
     * not checked.
     */
    public T getItemAt(int pos) {
        if (items != null && items.size() > 0 && pos < items.size()) {
            return items.get(pos);
        }
        return null;
    }

    @Override
    public T getItem(int pos) {
        return getItemAt(pos);
    }

    /**
     * -1 changes nothing; any other value flags that item without clearing the others.
     */
    private void initSelection(int selectedPos) {
        if (selectedPos == -1) {
            return;
        }
        selectedPosition = selectedPos;
        items.get(selectedPosition).selected = true;
    }

    /**
     * Does nothing when pos equals the stored position. Otherwise it clears every flagged item and
     * notifies only those rows, then for pos >= 0 flags and notifies pos. Moving from 2 to 5 with
     * only item 2 flagged redraws rows 2 and 5; any negative pos leaves nothing selected.
     */
    public void setSelectedPosition(int pos) {
        if (selectedPosition == pos) {
            return;
        }
        if (pos >= 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).selected) {
                    items.get(i).selected = false;
                    notifyItemChanged(i);
                }
            }
            items.get(pos).selected = true;
            notifyItemChanged(pos);
        } else {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).selected) {
                    items.get(i).selected = false;
                    notifyItemChanged(i);
                }
            }
        }
        selectedPosition = pos;
    }

    /**
     * Clears the selection and subIndex on every item, then selects selectedPos; -1 leaves nothing
     * selected.
     */
    public void refreshItems(int selectedPos) {
        for (T t : items) {
            t.reset();
        }
        // Both paths redraw the whole list because reset() changed every item's flags; unlike
        // setSelectedPosition there is no equality check.
        if (selectedPos == -1) {
            selectedPosition = -1;
            notifyDataSetChanged();
            return;
        }
        initSelection(selectedPos);
        notifyDataSetChanged();
    }

    /**
     * Null for a negative position; otherwise the stored index is used directly.
     */
    public T getSelectedItem() {
        if (selectedPosition < 0) {
            return null;
        }
        return items.get(selectedPosition);
    }

    public static class ItemBean2 {

        public int id;

        @DrawableRes
        public int iconRes;

        @StringRes
        public int textRes;

        public boolean selected;

        public int subIndex = -1;

        public ItemBean2() {
        }

        public ItemBean2(int id, int iconRes, int textRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.textRes = textRes;
        }

        /**
         * Used by refreshItems; id and resources are left alone, and -1 is the subIndex value
         * restored.
         */
        public void reset() {
            this.selected = false;
            this.subIndex = -1;
        }
    }

}

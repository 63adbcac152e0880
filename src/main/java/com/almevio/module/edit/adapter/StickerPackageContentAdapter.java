/*
 * Lists the stickers inside one package and loads each sticker's image through BitmapLoader from
 * the item's resources and resId into a square of fixed dp size.
 */
package com.almevio.module.edit.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.almevio.camera.R;
import com.almevio.module.edit.bean.StickerItem;
import com.quaberio.utils.DensityUtils;

import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.BitmapLoader;
import unnamed.ViewHolder;

public class StickerPackageContentAdapter<T extends StickerItem> extends BaseItemAdapter<T> {


    public StickerPackageContentAdapter(Context context, List<T> items) {
        super(context, items);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_vp_sticker_package_content;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, T item) {
        ImageView imageView = holder.getView(R.id.image_view);
        T data = getItemAt(position);

        // Converted from dp on each bind so the size follows screen density; at a density of 2, 48
        // dp gives 96 px.
        int iconSize = DensityUtils.dpToPx(context, 48);
        BitmapLoader.load(imageView, data.resources, data.resId, iconSize, iconSize);
    }

    /**
     * Returns null for an empty list or an index at or past the end.
     */
    public T getItemAt(int position) {
        if (items.size() > 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public T getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }


}

/*
 * Lists sticker package icons, each with a download marker when not yet ready and a selection
 * marker. While attached to a RecyclerView it listens to the shared ResourceDownloader. A finished
 * download whose tag equals an item's resourceName marks that item READY and redraws the list.
 * Position 0 uses its own layout.
 */
package com.almevio.module.edit.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.almevio.camera.R;
import com.almevio.module.store.ResourceDownloader;
import com.space.dlmodule.DownloadListener;

import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.DownloadTask;
import unnamed.ViewHolder;

public class StickerIconAdapter<T extends StickerIconAdapter.IconBean> extends BaseItemAdapter<T> {

    /**
     * One instance is held, so the same object is added on attach and removed on detach; every
     * item whose name matches is updated, not only the first.
     */
    private DownloadListener.Callback downloadListener = new DownloadListener.Callback() {
        @Override
        public void onDownloaded(DownloadTask task) {
            for (IconBean item : items) {
                if (TextUtils.equals(item.resourceName, task.getTag())) {
                    item.state = IconBean.TYPE.READY;
                }
            }
            notifyDataSetChanged();
        }
    };

    public StickerIconAdapter(@NonNull Context context, List<T> datas) {
        super(context, datas);
    }

    @Override
    public void bindItem(ViewHolder viewHolder, int position, T itemData) {
        IconBean item = getItem(position);

        // 设置图标
        ImageView iconIv = viewHolder.getView(R.id.icon);
        if (item.iconRes != 0) {
            iconIv.setImageResource(item.iconRes);
        }
        // When both iconRes and iconDrawable are set, the drawable wins because it is applied
        // last.
        if (item.iconDrawable != null) {
            iconIv.setImageDrawable(item.iconDrawable);
        }
        ImageView downloadIv = viewHolder.getView(R.id.download_indicator);
        View selectedIv = viewHolder.getView(R.id.position_indicator);

        // Only NO_READY shows the marker; READY and a null state hide it.
        if (item.state == IconBean.TYPE.NO_READY) {
            downloadIv.setVisibility(View.VISIBLE);

        } else {
            downloadIv.setVisibility(View.INVISIBLE);
        }
        if (item.selected) {
            selectedIv.setVisibility(View.VISIBLE);
        } else {
            selectedIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Flags only the item at position; a position outside the list leaves none flagged. The whole
     * list is redrawn.
     */
    public void setSelectedPosition(int position) {
        for (int i = 0; i < items.size(); i++) {
            IconBean iconBean = items.get(i);
            if (i == position) {
                iconBean.selected = true;
            } else {
                iconBean.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        ResourceDownloader.getInstance().addListener(downloadListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        ResourceDownloader.getInstance().removeListener(downloadListener);
    }

    @Override
    protected int getItemLayout(int viewType) {
        // Type 2 gets the normal layout; any other type, which is 1 for position 0 in
        // getItemViewType, gets the first-item layout.
        if (viewType == 2) {
            return R.layout.item_rv_sticker_icon;
        } else {
            return R.layout.item_rv_sticker_icon_first;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    public static class IconBean {

        public String resourceName;

        public int iconRes;

        public Drawable iconDrawable;

        public TYPE state;

        public boolean selected;

        public enum TYPE {
            NO_READY, READY
        }

    }
}

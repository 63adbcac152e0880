/*
 * Binds each ShareItem to one grid cell, using the same item_rv_share layout for every view type.
 * The item's icon drawable goes into the icon view and its label text into the label view.
 */
package unnamed;

import android.content.Context;

import com.almevio.camera.R;

import java.util.List;

/**
 * The share page's grid: each target's icon over its name.
 */
public class ShareAdapter extends BaseItemAdapter<ShareItem> {

    public ShareAdapter(Context context, List<ShareItem> items) {
        super(context, items);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_rv_share;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, ShareItem item) {
        holder.getImageView(R.id.share_item_icon).setImageDrawable(item.icon);
        holder.getTextView(R.id.share_item_label).setText(item.label);
    }
}

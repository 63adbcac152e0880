/*
 * Shows selected media items as thumbnails, loading each item's uri with Glide, and can refuse
 * click listeners while disabled.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.almevio.camera.R;
import com.almevio.module.edit.bean.MediaBean;
import com.bumptech.glide.Glide;

import java.util.List;

public class GallerySelectedAdapter extends BaseItemAdapter<MediaBean> {
    private boolean enabled = true;

    public GallerySelectedAdapter(Context context, List<MediaBean> items) {
        super(context, items);
    }

    @Override
    public void bindItem(ViewHolder holder, int position, MediaBean item) {
        // Loaded as a bitmap with no animation, showing the default photo icon until the image
        // arrives.
        Glide.with(context).load(item.uri).asBitmap()
                .placeholder(R.drawable.icon_photo_default).dontAnimate()
                .into((ImageView) holder.getView(R.id.iv_image));
    }

    /**
     * Disabling only blocks later registration: a listener set earlier stays attached, and
     * re-enabling does not restore one that was refused.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        if (enabled) {
            super.setOnItemClickListener(listener);
        }
    }

    @Override
    protected int getItemLayout(int itemType) {
        return R.layout.item_rv_gallery_selected_content;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

/*
 * Supplies preview pages for a ViewPager. Each page is a freshly inflated view_picture_preview
 * layout showing either a zoomable image or a video that starts once prepared. setItems copies the
 * list and notifies. The overridden notify stores the item count, so getItemPosition answers
 * POSITION_NONE that many times and the pager rebuilds its pages instead of keeping stale ones.
 * The page view itself is the key object, which isViewFromObject and destroyItem rely on.
 */
package com.almevio.module.edit.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.almevio.camera.R;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.utils.MediaTypes;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.quaberio.frameviedoview.FrameVideoView;
import com.quaberio.frameviedoview.FrameVideoViewListener;
import com.quaberio.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览界面图片/视频展示适配器.
 */

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Stays null until setItems; getCount treats that as zero pages.
     */
    private List<MediaBean> items;

    /**
     * 数据刷新时记录的条目个数，用于让 ViewPager 重新创建这些 View
     */
    private int cachedCount;

    public PhotoPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the list, so later removals by the caller are not seen until setItems is called
     * again.
     */
    public void setItems(List<MediaBean> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view,
                                    @NonNull Object object) {
        // instantiateItem returns the page view as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,
                            @NonNull Object object) {
        // The object is the page view added in instantiateItem.
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Picks the widget by the bean type. GIFs go straight to the PhotoView with GIF decoding
        // on. Other images load through Glide as a bitmap with a placeholder, and the custom
        // target sets the bitmap on the PhotoView directly.
        final MediaBean bean = items.get(position);
        int type = bean.type;
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.view_picture_preview, container, false);
        if (MediaTypes.isImage(type)) {
            final PhotoView photoView = itemView.findViewById(R.id.image_view);
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photoView.setVisibility(View.VISIBLE);
            if (MediaTypes.isGif(type)) {
                photoView.setImageURI(bean.uri);
                photoView.setDecodeGif(true);
            } else {
                BitmapImageViewTarget target = new BitmapImageViewTarget(photoView) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        photoView.setImageBitmap(bitmap);
                    }
                };
                Glide.with(context).load(bean.uri)
                        .asBitmap().placeholder(R.drawable.icon_photo_default)
                        .into(target);
            }
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            // For video, playback starts as soon as the player is prepared, and a failed
            // preparation shows its message in a short toast.
            FrameVideoView videoView = itemView.findViewById(R.id.video_view);
            videoView.setVisibility(View.VISIBLE);
            videoView.setup(bean.uri);
            videoView.setFrameVideoViewListener(new FrameVideoViewListener() {
                @Override
                public void mediaPlayerPrepared(MediaPlayer player) {
                    player.start();
                }

                @Override
                public void mediaPlayerPrepareFailed(MediaPlayer player, String message) {
                    Toast.makeText(context, message,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
        // PagerAdapter requires instantiateItem to add the page to the container itself.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // The count must be stored before the super call, because that call makes the pager query
        // getItemPosition.
        cachedCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // For example, after setItems with 5 items the first 5 queries each return POSITION_NONE,
        // so those pages are destroyed and recreated. When fewer pages are live, the remaining
        // count carries into later queries. After that, the default position is returned.
        if (cachedCount > 0) {
            cachedCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

}

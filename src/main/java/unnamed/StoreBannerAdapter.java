/*
 * Pager adapter for store banners. Each page is a new ImageView for one bean in the list, with the
 * image URL picked by bean type and loaded by Glide over a default placeholder. Sticker, filter
 * and template pages open their info screen when tapped and send a shop_banner_c event. UrlBean
 * pages have no click handler. fromEditor and source are read at click time, so setting them after
 * pages exist still affects those pages.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.almevio.camera.R;
import com.almevio.module.store.activity.FilterInfoActivity;
import com.almevio.module.store.activity.StickerInfoActivity;
import com.almevio.module.store.activity.TemplateInfoActivity;
import com.almevio.module.store.bean.BaseBean;
import com.almevio.module.store.bean.FilterItemBean;
import com.almevio.module.store.bean.ItemBean;
import com.almevio.module.store.bean.StickerItemBean;
import com.almevio.module.store.bean.TemplateItemBean;
import com.almevio.module.store.bean.UrlBean;

import java.util.List;

public class StoreBannerAdapter extends PagerAdapter {

    /**
     * The list is held by reference, not copied. A null list gives getCount 0.
     */
    private List<BaseBean> items;

    private boolean fromEditor;

    private String source;

    public StoreBannerAdapter(List<BaseBean> list) {
        this.items = list;
    }

    public void setFromEditor(boolean fromEditor) {
        this.fromEditor = fromEditor;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        // 通过instantiateItem()实例化一个View，并添加入指定ViewGroup容器，最后返回一个Object以做标识。
        final BaseBean bean = items.get(position);
        String imgUrl = null;
        if(bean instanceof StickerItemBean) {
            try {
                // Uses the first preview URL. A null or empty list throws here; the exception is
                // swallowed and imgUrl stays null. Bean types not matched below also leave it
                // null.
                imgUrl = ((StickerItemBean) bean).previewUrlList.get(0);
            } catch (Exception e) {
            }
        } else if(bean instanceof FilterItemBean){
            imgUrl = ((FilterItemBean) bean).storeImageUrl;
        } else if(bean instanceof UrlBean) {
            imgUrl = ((UrlBean) bean).url;
        } else if(bean instanceof TemplateItemBean){
            imgUrl = ((TemplateItemBean) bean).storeBannerUrl;
        }
        final ImageView imageView = new ImageView(container.getContext());
        // CENTER keeps the small placeholder unscaled. onResourceReady switches to CENTER_CROP
        // once the real bitmap arrives.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // 加载默认占位图标
        imageView.setImageResource(R.drawable.icon_photo_default);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        com.bumptech.glide.Glide.with(container.getContext())
                .load(imgUrl).asBitmap()
                .placeholder(R.drawable.icon_photo_default)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageBitmap(resource);
                    }
                });
        // Only these three types get a click listener. The tap handler's final else therefore
        // always receives a TemplateItemBean.
        if(bean instanceof StickerItemBean || bean instanceof FilterItemBean ||
                bean instanceof TemplateItemBean){
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean instanceof StickerItemBean) {
                        StickerInfoActivity.startWithBean(container.getContext(),
                                (StickerItemBean) bean, fromEditor, source);
                    } else if (bean instanceof FilterItemBean) {
                        FilterInfoActivity.startWithItem(container.getContext(),
                                (FilterItemBean) bean, fromEditor, source);
                    } else {
                        TemplateInfoActivity.startWithBean(container.getContext(),
                                (TemplateItemBean) bean, fromEditor, source);
                    }
                    // The cast to ItemBean requires all three clickable bean types to be
                    // ItemBeans. The event carries source and the bean's packageName.
                    EventTracker.event("shop_banner_c")
                            .param("eb_key1", source)
                            .param("eb_key2", ((ItemBean) bean).packageName)
                            .send();
                }
            });
        }
        // Full width, content height. The returned ImageView is the key that destroyItem removes
        // and isViewFromObject compares.
        container.addView(imageView, lp);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // 使用removeView()方法移除该view
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key is the view itself, so identity comparison is enough.
        return view == object;
    }
}

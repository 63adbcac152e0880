/*
 * Maps each CategoryBean to one of three row types and binds it. Banner rows get a fresh
 * StoreBannerAdapter in a ViewPager, and ad rows are inflated but left unbound. Every other row
 * gets a title, a "more" link, and a nested vertical list: StickerAdapter for sticker categories,
 * the inner PackAdapter for the rest. The fromHome flag is read at bind time by rows, nested
 * adapters and pack buttons. groupName travels into the nested adapters, download buttons and
 * click events as the page name.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.activity.FilterInfoActivity;
import com.almevio.module.store.activity.ShangDianActivity;
import com.almevio.module.store.activity.TemplateInfoActivity;
import com.almevio.module.store.bean.BaseBean;
import com.almevio.module.store.bean.CategoryBean;
import com.almevio.module.store.bean.FilterItemBean;
import com.almevio.module.store.bean.ItemBean;
import com.almevio.module.store.bean.TemplateItemBean;
import com.almevio.module.store.view.StoreDownloadButton;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One store page: a row per category. A banner category is a pager of banners, an ad category a
 * slot for an ad, and the others a titled list of their packs. With enableMore() (the home
 * screen) each titled list also links to its store page, and detail pages open as from home.
 */
public class StoreCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_LIST = 0;
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_AD = 2;

    private final Context context;
    private final List<CategoryBean> categories;
    private final String groupName;
    /**
     * Read on every bind, so changing it needs a full rebind, which enableMore triggers with
     * notifyDataSetChanged.
     */
    private boolean fromHome;

    public StoreCategoryAdapter(Context context, List<CategoryBean> categories, String groupName) {
        this.context = context;
        this.categories = categories;
        this.groupName = groupName;
    }

    public void enableMore() {
        fromHome = true;
        notifyDataSetChanged();
    }

    /**
     * Redraws the ad slots.
     */
    public void refreshAdItems() {
        // Only positions whose category is AD are notified; all other rows keep their bound views.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) == TYPE_AD) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        CategoryBean.CategoryType type = categories.get(position).type;
        if (type == CategoryBean.CategoryType.BANNER) {
            return TYPE_BANNER;
        }
        // Every type other than BANNER and AD, such as FILTER, TEMPLATE or STICKER, falls to the
        // titled list layout.
        return type == CategoryBean.CategoryType.AD ? TYPE_AD : TYPE_LIST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_BANNER ? R.layout.item_store_banner
                : viewType == TYPE_AD ? R.layout.item_store_ad : R.layout.item_store_category;
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract. Views are
        // looked up by id on each bind rather than kept in the holder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategoryBean category = categories.get(position);
        int viewType = getItemViewType(position);
        if (viewType == TYPE_AD) {
            // Ad rows keep their inflated layout unchanged; this adapter puts nothing into them.
            return;
        }
        if (viewType == TYPE_BANNER) {
            // A new banner adapter is built on every bind and replaces the pager's adapter each
            // time.
            StoreBannerAdapter banners = new StoreBannerAdapter(category.items);
            banners.setFromEditor(fromHome);
            banners.setSource(groupName);
            ((ViewPager) holder.itemView.findViewById(R.id.store_banner_pager)).setAdapter(banners);
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.store_category_title)).setText(category.title);
        View more = holder.itemView.findViewById(R.id.store_category_more);
        // The click listener is set either way; only the visibility keeps the link out of non-home
        // pages.
        more.setVisibility(fromHome ? View.VISIBLE : View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FILTER opens store tab 2 and TEMPLATE opens tab 3; every other type, such as
                // STICKER, opens tab 1. The store is always entered as HOME.
                int tab = category.type == CategoryBean.CategoryType.FILTER ? 2
                        : category.type == CategoryBean.CategoryType.TEMPLATE ? 3 : 1;
                ShangDianActivity.launch(context, ShangDianActivity.EnterStoreType.HOME, tab);
            }
        });
        RecyclerView list = holder.itemView.findViewById(R.id.store_category_items);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is turned off so the inner list moves with the outer list instead of
        // scrolling on its own.
        list.setNestedScrollingEnabled(false);
        // Sticker packs get their own adapter, whose alternate style follows home mode; filter and
        // template packs share PackAdapter.
        if (category.type == CategoryBean.CategoryType.STICKER) {
            StickerAdapter stickers = new StickerAdapter(context, category.items, groupName);
            stickers.setAltStyle(fromHome);
            list.setAdapter(stickers);
        } else {
            list.setAdapter(new PackAdapter(context, category.items));
        }
    }

    /**
     * Filter and template packs: picture, corner tag, title and download button; the picture
     * opens the pack's detail page.
     */
    private class PackAdapter extends BaseItemAdapter<BaseBean> {

        PackAdapter(Context context, List<BaseBean> items) {
            super(context, items);
        }

        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.item_view_sticker;
        }

        @Override
        public void bindItem(ViewHolder holder, int position, BaseBean data) {
            // Precondition: every item in a non-sticker category must be an ItemBean, because the
            // cast here is unchecked.
            final ItemBean item = (ItemBean) data;
            ImageView image = holder.getImageView(R.id.sticker_banner);
            Glide.with(context).load(item.storeImageUrl).placeholder(R.drawable.icon_photo_default)
                    .dontAnimate().into(image);
            ImageView tag = holder.getImageView(R.id.tag_img);
            // The constant is compared first, so a null cornerTag falls to the hidden case.
            // INVISIBLE keeps the tag's space in the layout.
            if (ItemBean.CORNER_TAG_HOT.equals(item.cornerTag)) {
                tag.setVisibility(View.VISIBLE);
                tag.setImageResource(R.drawable.img_shop_hot);
            } else if (ItemBean.CORNER_TAG_NEW.equals(item.cornerTag)) {
                tag.setVisibility(View.VISIBLE);
                tag.setImageResource(R.drawable.img_shop_new);
            } else {
                tag.setVisibility(View.INVISIBLE);
            }
            holder.getTextView(R.id.sticker_title).setText(item.title);
            // Anything that is not a FilterItemBean is bound to the download button as a TEMPLATE
            // resource.
            boolean filter = item instanceof FilterItemBean;
            StoreDownloadButton button = holder.getView(R.id.download_btn);
            button.setButtonStyle(fromHome ? StoreDownloadButton.STYLE_TRANS_CYAN : StoreDownloadButton.STYLE_TRANS_GRAY);
            button.bindRes(filter ? LocalResManager.ResType.FILTER : LocalResManager.ResType.TEMPLATE,
                    item.downloadUrl, item.packageName, item.pluginVersion);
            button.setStaticsPageName(groupName);
            button.setVideoHint(item.needReward, item.storeImageUrl);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is logged before navigation, and a null or empty group name is
                    // sent as "unknown".
                    EventTracker.event("shop_res_c")
                            .param("eb_key1", TextUtils.isEmpty(groupName) ? "unknown" : groupName)
                            .param("eb_key2", item.packageName)
                            .send();
                    // An item that is neither a filter nor a template still logs the click but
                    // opens no detail page.
                    if (item instanceof FilterItemBean) {
                        FilterInfoActivity.startWithItem(context, (FilterItemBean) item, fromHome, groupName);
                    } else if (item instanceof TemplateItemBean) {
                        TemplateInfoActivity.startWithBean(context, (TemplateItemBean) item, fromHome, groupName);
                    }
                }
            });
        }
    }
}

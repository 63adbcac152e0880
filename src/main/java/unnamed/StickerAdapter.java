/*
 * Binds store sticker entries to item_view_sticker rows. Each row shows the banner image, a hot or
 * new corner tag, the title and a download button. Tapping the image logs a shop_res_c event and
 * opens the sticker detail screen. pageName tags both the download button's statistics and the
 * click event. altStyle picks the cyan or gray button style and is passed on to the detail screen.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.activity.StickerInfoActivity;
import com.almevio.module.store.bean.BaseBean;
import com.almevio.module.store.bean.StickerItemBean;
import com.almevio.module.store.view.StoreDownloadButton;
import com.bumptech.glide.Glide;

import java.util.List;

public class StickerAdapter extends BaseItemAdapter<BaseBean> {
    private String pageName;

    /**
     * Read at bind time, so set it before rows are bound; rows already shown keep their old style
     * until they are rebound.
     */
    private boolean altStyle;

    public StickerAdapter(Context context, List<BaseBean> dataList, String pageName) {
        super(context, dataList);
        this.pageName = pageName;
    }

    public void setAltStyle(boolean altStyle) {
        this.altStyle = altStyle;
    }
    @Override
    protected int getItemLayout(int itemType) {
        return R.layout.item_view_sticker;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, BaseBean itemData) {
        ImageView stickerImg = holder.getView(R.id.sticker_banner);
        stickerImg.setScaleType(ImageView.ScaleType.CENTER);
        ImageView tagImg = holder.getView(R.id.tag_img);
        TextView stickerTitle = holder.getView(R.id.sticker_title);
        // The cast is unchecked, so every item in the list must be a StickerItemBean or binding
        // throws ClassCastException.
        final StickerItemBean stickerItemBean = (StickerItemBean) itemData;
        Glide.with(context)
                .load(stickerItemBean.storeImageUrl)
                .placeholder(R.drawable.icon_photo_default)
                .dontAnimate().into(stickerImg);

        // cornerTag "1" shows the hot badge and "2" the new badge; any other value, null included,
        // hides the tag with INVISIBLE, which keeps its layout space.
        if(TextUtils.equals(stickerItemBean.cornerTag, "1")){ //hot
            tagImg.setVisibility(View.VISIBLE);
            tagImg.setImageResource(R.drawable.img_shop_hot);
        }else if(TextUtils.equals(stickerItemBean.cornerTag, "2")){ //new
            tagImg.setVisibility(View.VISIBLE);
            tagImg.setImageResource(R.drawable.img_shop_new);
        }else{
            tagImg.setVisibility(View.INVISIBLE);
        }

        stickerTitle.setText(stickerItemBean.title);
        StoreDownloadButton downloadButton = holder.getView(R.id.download_btn);
        if(altStyle){
            downloadButton.setButtonStyle(StoreDownloadButton.STYLE_TRANS_CYAN);
        }else{
            downloadButton.setButtonStyle(StoreDownloadButton.STYLE_TRANS_GRAY);
        }
        downloadButton.bindRes(LocalResManager.ResType.STICKER, stickerItemBean.downloadUrl, stickerItemBean.packageName, stickerItemBean.pluginVersion);
        downloadButton.setStaticsPageName(pageName);
        downloadButton.setVideoHint(stickerItemBean.needReward, stickerItemBean.storeImageUrl);

        stickerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null pageName is logged as "unknown".
                EventTracker.event("shop_res_c")
                        .param("eb_key1",TextUtils.isEmpty(pageName) ? "unknown" : pageName)
                        .param("eb_key2", stickerItemBean.packageName)
                        .send();
                StickerInfoActivity.startWithBean(context, stickerItemBean, altStyle, pageName);
            }
        });

    }
}

package com.almevio.module.store.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.store.bean.FilterItemBean;
import com.almevio.module.store.bean.ItemBean;
import com.almevio.module.store.bean.StickerItemBean;
import com.almevio.module.store.bean.TemplateItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailActivitiesTest {
    private static final String URL = "http://127.0.0.1:9/";

    private static <T extends ItemBean> T fill(T bean) {
        bean.title = "Pack";
        bean.packageName = "com.example.pack";
        bean.downloadUrl = URL + "pack";
        bean.storeImageUrl = URL + "shop.png";
        bean.pluginVersion = 1;
        return bean;
    }

    private static Intent intent(Class<?> activity, ItemBean bean) {
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("INTENT_KEY_BEAN", bean);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void filterDetailShowsPackAndFirstFilterName() {
        FilterItemBean bean = fill(new FilterItemBean());
        bean.detailNameList = Arrays.asList("Soft", "Warm");
        bean.detailPreviewImgList = Arrays.asList(URL + "1a", URL + "1b", URL + "2a", URL + "2b");
        FilterInfoActivity activity = Robolectric.buildActivity(FilterInfoActivity.class,
                intent(FilterInfoActivity.class, bean)).setup().get();
        assertEquals("Pack", text(activity, R.id.filter_name));
        assertEquals("Soft", text(activity, R.id.filter_set_name));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void stickerDetailShowsPackAndItsStickers() {
        StickerItemBean bean = fill(new StickerItemBean());
        bean.previewUrlList = Arrays.asList(URL + "banner");
        bean.stickerUrlList = Arrays.asList(URL + "s1", URL + "s2", URL + "s3");
        StickerInfoActivity activity = Robolectric.buildActivity(StickerInfoActivity.class,
                intent(StickerInfoActivity.class, bean)).setup().get();
        assertEquals("Pack", text(activity, R.id.sticker_title));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.popup_view_pager)).getAdapter().getCount());
    }

    @Test
    public void templateDetailShowsPackAndPhotoCount() {
        TemplateItemBean bean = fill(new TemplateItemBean());
        bean.detailPreviewImgList = Arrays.asList(URL + "preview");
        bean.templatePicCount = 3;
        TemplateInfoActivity activity = Robolectric.buildActivity(TemplateInfoActivity.class,
                intent(TemplateInfoActivity.class, bean)).setup().get();
        assertEquals("Pack", text(activity, R.id.template_name));
        assertEquals(activity.getString(R.string.template_detail_msg_picture_count, 3),
                text(activity, R.id.template_tv_picture_count));
    }

    @Test
    public void manageShowsStickerFilterAndTemplateTabs() {
        ResLocalManageActivity activity = Robolectric.buildActivity(ResLocalManageActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.manage_tab_title_sticker), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.manage_tab_title_template), pager.getAdapter().getPageTitle(2));
    }
}

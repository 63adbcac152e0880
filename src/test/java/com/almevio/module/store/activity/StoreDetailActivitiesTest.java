/*
 * Tests the store's detail pages, local management and store widgets under Robolectric. Online
 * detail pages get an ItemBean filled by fill() under "INTENT_KEY_BEAN". Installed packs instead
 * get a pack file path under "INTENT_KEY_ZIPPLUGINCONTEXT_PATH" through local(), after the
 * built-in packs are ready. Applied and Changed record the CloseEvent and ResChangeEvent posts on
 * EventBus; tests register them around their actions and unregister them in finally. The
 * management tests select a pager page with page(), drag rows with synthetic touches from touch(),
 * and compare LocalResManager's order from stickerIds() before and after.
 */
package com.almevio.module.store.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.db.FilterEntity;
import com.almevio.db.StickerEntity;
import com.almevio.db.TemplateEntity;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.bean.FilterItemBean;
import com.almevio.module.store.bean.ItemBean;
import com.almevio.module.store.bean.StickerItemBean;
import com.almevio.module.store.bean.TemplateItemBean;
import com.almevio.module.store.view.FilterContrastView;
import com.almevio.module.store.view.LocalPageContentView;
import com.almevio.module.store.view.RatioImageView;
import com.almevio.module.store.view.RatioRelativeLayout;
import com.almevio.module.store.view.StoreDownloadButton;
import com.library.gpuimage.IPluginFilter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.List;

import unnamed.BuiltInPacksTest;
import unnamed.CloseEvent;
import unnamed.ResChangeEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailActivitiesTest {
    /**
     * Base for every URL in the test beans; the online detail tests check only text and counts
     * taken from the bean.
     */
    private static final String URL = "http://127.0.0.1:9/";

    /**
     * Sets the fields shared by all bean types and returns the same bean with its own type, so a
     * test can go on to set that type's lists.
     */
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
        // The pager's page count is half the preview count, two images per filter, so 4 images
        // give 2 pages.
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
        // The popup pager has one page per sticker URL, 3 here; the single banner preview isn't
        // counted.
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
        // The photo count fills the string's format argument, so 3 must appear in the formatted
        // template_detail_msg_picture_count text.
        assertEquals(activity.getString(R.string.template_detail_msg_picture_count, 3),
                text(activity, R.id.template_tv_picture_count));
    }

    @Test
    public void manageShowsStickerFilterAndTemplateTabs() {
        ResLocalManageActivity activity = Robolectric.buildActivity(ResLocalManageActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Three tabs: titles 0 and 2 are sticker and template, and the middle one is the filter
        // page that the delete test reads.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.manage_tab_title_sticker), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.manage_tab_title_template), pager.getAdapter().getPageTitle(2));
    }

    public static class Applied {
        final List<String> ids = new ArrayList<>();

        @Subscribe
        public void onEvent(CloseEvent event) {
            ids.add(event.resType + " " + event.resId);
        }
    }

    /**
     * Opens a detail page for an installed pack by its file path instead of by a bean.
     */
    private static <T extends Activity> T local(Class<T> activity, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity)
                .putExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH", path);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Detail pages of installed packs read the pack file and apply at once. */
    @Test
    public void localPacksShowTheirContentAndApplyPostsCloseEvent() throws Exception {
        // The test takes the first sticker, filter and template records, so the built-in packs
        // must be installed first.
        BuiltInPacksTest.waitForFirstRun();
        LocalResManager manager = LocalResManager.getInstance();
        Applied applied = new Applied();
        EventBus.getDefault().register(applied);
        try {
            StickerEntity sticker = manager.getStickers().get(0);
            StickerInfoActivity stickers = local(StickerInfoActivity.class, sticker.getPath());
            assertEquals(sticker.getRes().getTitle(), text(stickers, R.id.sticker_title));
            RecyclerView grid = stickers.findViewById(R.id.sticker_recycler_view);
            assertEquals(sticker.getRes().getDrawables().size(), grid.getAdapter().getItemCount());
            // Tapping the second grid cell opens the popup pager at the same position, index 1.
            grid.getChildAt(1).performClick();
            assertEquals(View.VISIBLE, stickers.findViewById(R.id.popup_container).getVisibility());
            assertEquals(1, ((ViewPager) stickers.findViewById(R.id.popup_view_pager)).getCurrentItem());
            stickers.findViewById(R.id.popup_close).performClick();
            assertEquals(View.INVISIBLE, stickers.findViewById(R.id.popup_container).getVisibility());
            apply(stickers);

            FilterEntity filter = manager.getFilters().get(0);
            FilterInfoActivity filters = local(FilterInfoActivity.class, filter.getPath());
            assertEquals(filter.getRes().getTitle(), text(filters, R.id.filter_name));
            assertEquals(((IPluginFilter) filter.getRes().getFilters().get(0)).getFilterName(), text(filters, R.id.filter_set_name));
            // Half the picture ids, the same two pictures per page as in the bean case.
            assertEquals(filter.getRes().getPictureIds().size() / 2,
                    ((ViewPager) filters.findViewById(R.id.view_pager)).getAdapter().getCount());
            apply(filters);

            TemplateEntity template = manager.getTemplates().get(0);
            TemplateInfoActivity templates = local(TemplateInfoActivity.class, template.getPath());
            assertEquals(template.getRes().getTitle(), text(templates, R.id.template_name));
            assertEquals(templates.getString(R.string.template_detail_msg_picture_count, template.getRes().getPhotoCount()),
                    text(templates, R.id.template_tv_picture_count));
            apply(templates);

            // Each apply posts exactly one CloseEvent, in the order the pages were applied.
            assertEquals(Arrays.asList("STICKER " + sticker.getResId(), "FILTER " + filter.getResId(),
                    "TEMPLATE " + template.getResId()), applied.ids);
        } finally {
            EventBus.getDefault().unregister(applied);
        }
    }

    /**
     * An installed pack's button is at state 2, and clicking it in that state posts a CloseEvent
     * rather than downloading.
     */
    private static void apply(Activity activity) {
        StoreDownloadButton button = activity.findViewById(R.id.download_btn);
        assertEquals(2, button.getState());
        button.performClick();
    }

    public static class Changed {
        /**
         * Synchronized because the reorder test polls this list from the test thread while the
         * event may be posted from another thread.
         */
        final List<String> events = java.util.Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void onEvent(ResChangeEvent event) {
            events.add(event.resType + " " + event.resId);
        }
    }

    /**
     * Switches pages without animation and idles so the pager lays out. It then returns the child
     * whose left edge equals the scroll offset, the page on screen, because child order need not
     * match page order.
     */
    private static RecyclerView page(ResLocalManageActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            LocalPageContentView page = (LocalPageContentView) pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return (RecyclerView) page.getChildAt(0);
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static void touch(RecyclerView list, int action, float y) {
        // Touches 20 px in from the right edge at the given y, which the test relies on as the
        // row's drag handle; the event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, list.getWidth() - 20, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private static List<String> stickerIds() {
        List<String> ids = new ArrayList<>();
        for (StickerEntity entity : LocalResManager.getInstance().getStickers()) {
            ids.add(entity.getResId());
        }
        return ids;
    }

    /** A row opens its pack's detail page; dragging it by its handle reorders the list, saved on pause and reported. */
    @Test
    public void manageSavesADraggedOrderOnPauseAndOpensARow() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        List<String> before = stickerIds();
        ActivityController<ResLocalManageActivity> controller = Robolectric.buildActivity(ResLocalManageActivity.class).setup();
        RecyclerView list = page(controller.get(), 0);
        assertEquals(before.size(), list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        first.performClick();
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(StickerInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(LocalResManager.getInstance().getStickers().get(0).getPath(),
                detail.getStringExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH"));

        // The target is the middle of the second row: its top plus half the first row's height, so
        // 100 px rows give 150.
        float to = list.getChildAt(1).getTop() + first.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, first.getTop() + first.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_MOVE, to);
        touch(list, MotionEvent.ACTION_MOVE, to);
        touch(list, MotionEvent.ACTION_UP, to);

        Changed changed = new Changed();
        EventBus.getDefault().register(changed);
        try {
            // Pausing saves the new order and reports it as a ResChangeEvent with sticker type and
            // a null id. The test waits up to 5 seconds for it without idling the looper.
            controller.pause();
            long end = System.currentTimeMillis() + 5000;
            while (!changed.events.contains("STICKER null") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(changed.events.contains("STICKER null"));
        } finally {
            EventBus.getDefault().unregister(changed);
        }
        // The expected order is the earlier one with the first two ids swapped.
        Collections.swap(before, 0, 1);
        assertEquals(before, stickerIds());
    }

    /** Built-in stickers and filters can't be deleted; a template is deleted after the confirm. */
    @Test
    public void manageDeletesOnlyDeletablePacksAfterConfirm() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        ResLocalManageActivity activity = Robolectric.buildActivity(ResLocalManageActivity.class).setup().get();
        // Built-in rows on the sticker and filter pages have their delete control disabled.
        assertFalse(page(activity, 0).getChildAt(0).findViewById(R.id.delete_img).isEnabled());
        assertFalse(page(activity, 1).getChildAt(0).findViewById(R.id.delete_img).isEnabled());

        TemplateEntity template = LocalResManager.getInstance().getTemplates().get(0);
        int count = LocalResManager.getInstance().getTemplates().size();
        RecyclerView templates = page(activity, 2);
        Changed changed = new Changed();
        EventBus.getDefault().register(changed);
        try {
            templates.getChildAt(0).findViewById(R.id.delete_img).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // Only the positive button of the confirm dialog deletes, and it posts one
            // ResChangeEvent for that template.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("TEMPLATE " + template.getResId()), changed.events);
        } finally {
            EventBus.getDefault().unregister(changed);
        }
        // Both the manager and the open list lose the row, and the pack file is removed from disk.
        assertEquals(count - 1, LocalResManager.getInstance().getTemplates().size());
        assertEquals(count - 1, templates.getAdapter().getItemCount());
        assertFalse(new File(template.getPath()).exists());
    }

    /** A recycled button bound to a pack that is not on the device offers it, not the pack it showed before. */
    @Test
    public void aReboundButtonForgetsItsEarlierPack() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        StickerEntity sticker = LocalResManager.getInstance().getStickers().get(0);
        StoreDownloadButton button = new StoreDownloadButton(Robolectric.setupActivity(Activity.class));
        // Bound to an installed pack, the button is at state 2. Rebinding to an unknown id must
        // bring it back to 0 rather than keep the earlier state.
        button.bindRes(LocalResManager.ResType.STICKER, URL + "s", sticker.getResId(), 1);
        assertEquals(2, button.getState());
        button.bindRes(LocalResManager.ResType.FILTER, URL + "f", "com.example.none", 1);
        assertEquals(0, button.getState());
    }

    @Test
    public void aButtonReboundFromAnInstalledPackDoesNotApplyIt() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        StickerEntity sticker = LocalResManager.getInstance().getStickers().get(0);
        StoreDownloadButton button = new StoreDownloadButton(Robolectric.setupActivity(Activity.class));
        // bindResInfo first gives the button an installed pack's data. The later bindRes to an
        // absent id must drop that data, so the click posts no CloseEvent.
        button.bindResInfo(LocalResManager.ResType.STICKER, sticker.getRes());
        button.bindRes(LocalResManager.ResType.STICKER, URL + "s", "com.example.none", 1);
        Applied applied = new Applied();
        EventBus.getDefault().register(applied);
        try {
            button.performClick();
            assertTrue(applied.ids.isEmpty());
        } finally {
            EventBus.getDefault().unregister(applied);
        }
    }

    /** A wrapped ratio image takes its own width; the ratio layout follows a new width. */
    @Test
    public void ratioViewsFollowTheirWidth() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RatioImageView image = new RatioImageView(activity);
        // With AT_MOST 500 and a minimum width of 100, the image measures 100 wide and, with
        // height following width, 100 tall.
        image.setMinimumWidth(100);
        image.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(100, image.getMeasuredWidth());
        assertEquals(100, image.getMeasuredHeight());

        RatioRelativeLayout layout = new RatioRelativeLayout(activity, null);
        // Measured twice: the second pass at width 400 must replace the first, giving height 400
        // rather than the 200 from the earlier width.
        layout.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(400, layout.getMeasuredHeight());
    }

    /** Taken off the window and put back, the before/after picture still ends on the filtered one after a tap. */
    @Test
    public void filterContrastRevealsAfterItIsAttachedAgain() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FilterContrastView view = new FilterContrastView(activity);
        // Kept so the final check can compare the drawable's bitmap by identity.
        Bitmap dst = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        view.setSrcBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        view.setDstBitmap(dst);
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(view);
        // Detached and attached again before the tap, so the reveal must still work after
        // re-attachment.
        root.removeView(view);
        root.addView(view);
        view.performClick();
        // Advances the looper 1100 ms, after which the view must show the destination bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertSame(dst, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}

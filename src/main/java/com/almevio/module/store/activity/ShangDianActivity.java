/*
 * Shows the store's category tabs in a ViewPager and reacts to resource picks posted on the
 * EventBus according to where the store was opened from. onCreate reads the entry type, start tab
 * and preselected media from the Intent, fills storeItems from ShopDataManager's current data,
 * builds the views, then asks the manager to refresh and listens for the result. onSuccess and
 * onError later rebuild the tabs or show the empty state. A CloseEvent is routed by
 * enterStoreType: it opens an album route, finishes the store, or checks a chosen template's photo
 * count against mediaBeans. A PageTimer and shop_show_s events follow the visible tab and are
 * stopped and restarted with the activity lifecycle.
 */
package com.almevio.module.store.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.almevio.camera.R;
import com.almevio.db.TemplateEntity;
import com.almevio.module.camera.view.LongTimeLoadingView;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.controller.EditPictureActivity;
import com.almevio.module.gallery.controller.AlbumActivity;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.ShopDataManager;
import com.almevio.module.store.bean.CategoryGroupBean;
import com.almevio.module.store.view.StoreEmptyContentView;
import com.almevio.module.store.view.TabPageIndicator;
import com.almevio.module.template.activity.EditTemplateActivity;
import com.quaberio.base.OneActivity;
import com.quaberio.utils.SpanUtils;
import com.quaberio.utils.DensityUtils;
import com.space.dlmodule.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityStack;
import unnamed.AppBootstrap;
import unnamed.CachedHttpTask;
import unnamed.CloseEvent;
import unnamed.ConfirmDialog;
import unnamed.ElementData;
import unnamed.EventTracker;
import unnamed.BaseEventTracker;
import unnamed.Mapper;
import unnamed.NewLineSpan;
import unnamed.PageTimer;
import unnamed.PermissionTask;
import unnamed.RefreshEvent;
import unnamed.ScreenUtils;
import unnamed.StorePagerAdapter;

/**
 * <p>
 * * @ClassName: ShangDianActivity
 * * @Description: 商店主界面
 */
public class ShangDianActivity extends OneActivity implements CachedHttpTask.Listener<ElementData>,
        StoreEmptyContentView.RetryListener {

    private static final String TAG = ShangDianActivity.class.getCanonicalName();

    /**
     * 页面来源
     */
    public enum EnterStoreType {
        /**
         * The ordinal of each constant is what travels in the EnterStoreType extra and is compared
         * in onEvent, so reordering the constants changes how values already passed by callers are
         * read.
         */
        HOME,
        EDIT,
        EDIT_FROM_NORMAL,
        EDIT_FROM_COLLAGE,
        EDIT_FROM_TEMPLATE
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int pos);
    }

    /**
     * 当前存活的实例数；存在多个实例时，已暂停的实例不处理事件
     */
    private static int openInstanceCount = 0;

    private TabPageIndicator tabIndicator;

    private LongTimeLoadingView loadingView;

    private View topBar;

    private ViewPager viewPager;

    /**
     * Shared with the pager adapter through setData; StoreDataParser.parseTabs fills it in place,
     * and an empty list means tabs are still loading or failed, which initViews, onSuccess and
     * onError all check.
     */
    private List<CategoryGroupBean> storeItems = new ArrayList<CategoryGroupBean>();

    /**
     * Holds an EnterStoreType ordinal, HOME.ordinal() when the extra is absent.
     */
    private int enterStoreType;

    /**
     * Raw tab code from the Intent, turned into a page index by setCurrentPage.
     */
    private int enterTabType;

    private ConfirmDialog noticeDialog;

    private ConfirmDialog templateDialog;

    /**
     * Returned by getPageName; starts as "shop" and becomes "shop_" plus the visible tab's title,
     * or "shop_unknown" when the title is null.
     */
    private String currentPageKey = "shop";

    private StoreEmptyContentView emptyContentView;

    /**
     * Media picked before entering the store; handleTemplateSelection compares its size with a
     * template's photo count, and a picture saved from the edit screen is inserted at index 0.
     */
    private ArrayList<MediaBean> mediaBeans = new ArrayList<MediaBean>();

    /**
     * Measures time on the current tab under currentPageKey; replaced whenever the key changes.
     */
    private PageTimer pageTimer;

    /**
     * Set in onPause and cleared in onResume so onEvent can tell whether this instance is in the
     * foreground.
     */
    private boolean isPaused;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counted before any early return, so the decrement in onDestroy stays balanced even when
        // the activity finishes at once for a missing Intent.
        openInstanceCount++;
        setContentView(R.layout.activity_store);
        EventBus.getDefault().register(this);
        if (getIntent() == null) {
            finish();
            return;
        }
        // Defaults give a HOME store on the first tab when a caller omits the extras.
        this.enterStoreType = getIntent().getIntExtra("EnterStoreType", EnterStoreType.HOME.ordinal());
        this.enterTabType = getIntent().getIntExtra("EnterTabType", 0);

        ArrayList<MediaBean> mediaBeanArray = getIntent().getParcelableArrayListExtra("select_path_list");
        if (mediaBeanArray != null) {
            mediaBeans = mediaBeanArray;
        }

        // Parses whatever data the manager already holds so cached tabs can appear at once; with
        // none, initViews shows the loading state.
        StoreDataParser.parseTabs(storeItems, ShopDataManager.getInstance().getShopData());
        initViews();
        // Results of this refresh arrive through onSuccess or onError once the listener is added.
        ShopDataManager.getInstance().refresh();
        ShopDataManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        openInstanceCount--;
        // Keeps the shared counter from going negative, so the count-based check in onEvent never
        // sees a value below zero.
        if (openInstanceCount < 0) {
            openInstanceCount = 0;
        }
        // Dialog dismissal is wrapped so a failure there is only printed and the listener and
        // EventBus cleanup below still runs.
        try {
            if (noticeDialog != null && noticeDialog.isShowing()) {
                noticeDialog.dismiss();
            }
            noticeDialog = null;
            if (templateDialog != null && templateDialog.isShowing()) {
                templateDialog.dismiss();
            }
            templateDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Undoes the addListener and EventBus registration made in onCreate.
        ShopDataManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CloseEvent event) {
        // Events with source 2 are ignored by every entry type.
        if (event.source == 2) {
            return;
        }
        if (this.enterStoreType == EnterStoreType.HOME.ordinal()) {
            // With several stores open, a paused one leaves the event to the resumed instance; a
            // lone paused store still acts on it.
            if (isPaused && openInstanceCount > 1) {
                return;
            }
            String uri = null;
            // Stickers and filters become an AlbumActivity router URL naming the bar id and
            // resource id; a template starts the album's template flow directly and returns.
            if (event.resType == LocalResManager.ResType.STICKER) {
                uri = AlbumActivity.buildRouterUrl(R.id.sticker_choose_bar, event.resId);
            } else if (event.resType == LocalResManager.ResType.FILTER) {
                uri = AlbumActivity.buildRouterUrl(R.id.filter_bar, event.resId);
            } else if (event.resType == LocalResManager.ResType.TEMPLATE) {
                AlbumActivity.startForTemplate(this, event.resId, null);
                return;
            }
            try {
                // When showAd returns true for slot 1089, opening the URL is deferred into a
                // PermissionTask callback handed to show; otherwise the VIEW intent starts at
                // once. uriCopy gives the anonymous class a final reference.
                if (AppBootstrap.getInstance().showAd(1089, this)) {
                    final String uriCopy = uri;
                    AppBootstrap.getInstance().show(1089, new PermissionTask(new PermissionTask.PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriCopy));
                            startActivity(intent);
                        }
                    }, 1089));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.enterStoreType == EnterStoreType.EDIT.ordinal()) {
            finish();
        } else if (this.enterStoreType == EnterStoreType.EDIT_FROM_NORMAL.ordinal()) {
            // For a template, a pending bitmap in EditPictureActivity must be saved first, so the
            // user is asked; without one the selection proceeds at once. Other resource types
            // simply close the store.
            if (event.resType == LocalResManager.ResType.TEMPLATE) {
                if (EditPictureActivity.hasPendingBitmap()) {
                    // Any dialog still showing from an earlier event is dismissed so only one is
                    // on screen.
                    if (templateDialog != null && templateDialog.isShowing()) {
                        templateDialog.dismiss();
                        templateDialog = null;
                    }
                    Activity top = ActivityStack.getTopActivity();
                    // For source 1 the dialog is attached to the stack's top activity, when it is
                    // still alive, so it appears over that screen; otherwise it uses this
                    // activity.
                    if (top != null && !top.isFinishing() && event.source == 1) {
                        templateDialog = new ConfirmDialog(top);
                    } else {
                        templateDialog = new ConfirmDialog(this);
                    }
                    templateDialog.setNegativeButton(R.string.dialog_btn_no, new Mapper() {
                        @Override
                        public Object invoke(Object o) {
                            return onNoClick((View) o);
                        }

                        public Unit onNoClick(View v) {
                            BaseEventTracker.event("template_photo_cancel_c").send();
                            templateDialog.dismiss();
                            return null;
                        }
                    });
                    templateDialog.setPositiveButton(R.string.dialog_btn_yes, new Mapper() {
                        @Override
                        public Object invoke(Object o) {
                            return onYesClick((View) o);
                        }

                        public Unit onYesClick(View v) {
                            BaseEventTracker.event("template_photo_ok_c").send();
                            // Saving shows the blocking loading view; on success it posts
                            // RefreshEvent, puts the saved picture first in mediaBeans and
                            // continues with the template check, so that picture counts toward the
                            // template's photo total; on failure it hides the loading view and
                            // shows a toast.
                            EditPictureActivity.saveAndNotify(new EditPictureActivity.SaveCallback() {
                                @Override
                                public void onSaveStart() {
                                    loadingView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onSaveSuccess(MediaBean mediaBean) {
                                    EventBus.getDefault().post(new RefreshEvent());
                                    loadingView.setVisibility(View.INVISIBLE);
                                    if (mediaBeans == null) {
                                        mediaBeans = new ArrayList<MediaBean>();
                                    }
                                    mediaBeans.add(0, mediaBean);
                                    handleTemplateSelection(event, false);
                                }

                                @Override
                                public void onSaveFailure() {
                                    loadingView.setVisibility(View.INVISIBLE);
                                    Toast.makeText(ShangDianActivity.this, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                            return null;
                        }
                    });
                    templateDialog.setMessage(R.string.template_dialog_msg_3);
                    // The show event is tracked only when the dialog actually goes from hidden to
                    // shown.
                    if (!templateDialog.isShowing()) {
                        templateDialog.show();
                        BaseEventTracker.event("template_photo_s").send();
                    }
                } else {
                    handleTemplateSelection(event, false);
                }
            } else {
                finish();
            }

        } else if (this.enterStoreType == EnterStoreType.EDIT_FROM_COLLAGE.ordinal()) {
            // From a collage the template check runs without closing a template screen; other
            // types close the store.
            if (event.resType == LocalResManager.ResType.TEMPLATE) {
                handleTemplateSelection(event, false);
            } else {
                finish();
            }
        } else if (this.enterStoreType == EnterStoreType.EDIT_FROM_TEMPLATE.ordinal()) {
            if (event.resType == LocalResManager.ResType.TEMPLATE) {
                // From a template screen, finishTemplate is true, so a matching photo count closes
                // the template info screen instead of opening the editor.
                handleTemplateSelection(event, true);
            } else {
                finish();
            }
        }
    }

    /**
     * With preselected media, looks up the template and compares its photo count with mediaBeans;
     * with no media, goes straight to the album's template flow. A missing or invalid template
     * does nothing at all.
     */
    private void handleTemplateSelection(final CloseEvent event, final boolean finishTemplate) {
        if (mediaBeans != null && mediaBeans.size() > 0) {
            TemplateEntity entity = LocalResManager.getInstance().findTemplate(event.resId);
            if (entity != null && entity.getRes().isValid()) {
                int size = entity.getRes().getPhotoCount();
                // For example, a 3-photo template with 3 selected items proceeds; with 2 selected,
                // the notice dialog asks for 3.
                if (size == mediaBeans.size()) {
                    if (finishTemplate) {
                        // Only a TemplateInfoActivity at the top of the stack is finished, then
                        // this store too.
                        Activity activity = ActivityStack.getTopActivity();
                        if (activity != null && (activity instanceof TemplateInfoActivity)) {
                            activity.finish();
                        }
                        finish();
                    } else {
                        EditTemplateActivity.start(this, mediaBeans, event.resId);
                        finish();
                    }
                } else {
                    // A finishing activity cannot host a new dialog, so the reference is cleared
                    // and nothing is shown.
                    if (isFinishing()) {
                        noticeDialog = null;
                        return;
                    }
                    if (noticeDialog != null && noticeDialog.isShowing()) {
                        noticeDialog.dismiss();
                        noticeDialog = null;
                    }

                    Activity top = ActivityStack.getTopActivity();
                    if (top != null && !top.isFinishing() && event.source == 1) {
                        noticeDialog = new ConfirmDialog(top);
                    } else {
                        noticeDialog = new ConfirmDialog(this);
                    }
                    noticeDialog.setNegativeButton(R.string.template_dialog_btn_title_1, new
                            Mapper() {

                                @Override
                                public Object invoke(Object o) {
                                    return onNoClick((View) o);
                                }

                                public Unit onNoClick(View v) {
                                    BaseEventTracker.event("template_notice_cancel_c").send();
                                    noticeDialog.dismiss();
                                    return null;
                                }
                            });
                    noticeDialog.setPositiveButton(R.string.template_dialog_btn_title_2, new
                            Mapper() {

                                @Override
                                public Object invoke(Object o) {
                                    return onYesClick((View) o);
                                }

                                public Unit onYesClick(View v) {
                                    BaseEventTracker.event("template_notice_ok_c").send();
                                    // Opens the album's template flow carrying the current
                                    // mediaBeans.
                                    AlbumActivity.startForTemplate(ShangDianActivity.this, event.resId, mediaBeans, true);
                                    noticeDialog.dismiss();
                                    return null;
                                }
                            });

                    // Builds a three-part message: the first string in dark grey, the count padded
                    // with spaces in the accent color at 16dp and followed by a NewLineSpan, then
                    // the second string; for size 4 the highlighted part is " 4 ".
                    CharSequence msg = new SpanUtils().append(getString(R.string.template_dialog_msg_1)).setForegroundColor(Color.parseColor("#333333"))
                            .append(" " + size + " ").setForegroundColor(Color.parseColor("#ff6671")).setFontSize(ScreenUtils.dpToPx(16.0F)).setSpans(NewLineSpan.create())
                            .append(getString(R.string.template_dialog_msg_2)).setForegroundColor(Color.parseColor("#333333")).create();
                    noticeDialog.setMessage(msg);

                    if (!noticeDialog.isShowing()) {
                        noticeDialog.show();
                        BaseEventTracker.event("template_notice_s").send();
                    }
                }
            }
        } else {
            // Without preselected media there is nothing to compare, so the album flow starts with
            // a null list.
            AlbumActivity.startForTemplate(ShangDianActivity.this, event.resId, null, true);
        }
    }

    /**
     * Runs from onCreate and again from every onSuccess that reparses data, so each step must
     * tolerate repetition: a new adapter is built and the page listener is reset.
     */
    private void initViews() {
        loadingView = findViewById(R.id.loading_animation);
        // Clickable and focusable, the loading view takes touches while visible, blocking the page
        // during a save.
        loadingView.setClickable(true);
        loadingView.setFocusable(true);
        loadingView.setVisibility(View.INVISIBLE);

        tabIndicator = findViewById(R.id.page_indicator);
        viewPager = findViewById(R.id.view_pager);
        topBar = findViewById(R.id.top_bar);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.local_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseEventTracker.event("shop_manage_c").param("eb_key1", currentPageKey).send();
                ResLocalManageActivity.start(ShangDianActivity.this, null, enterStoreType == EnterStoreType.HOME.ordinal());
            }
        });
        // The local-resource manage button exists only for a HOME store; edit entries hide it.
        findViewById(R.id.local_img).setVisibility(enterStoreType == EnterStoreType.HOME.ordinal() ? View.VISIBLE : View.GONE);

        emptyContentView = findViewById(R.id.empty_content_view);
        emptyContentView.setOnTryAgainClickListener(this);
        final StorePagerAdapter adapter = new StorePagerAdapter();
        adapter.setData(storeItems);

        // An empty list shows the loading state and pins the top bar; loaded tabs hide the empty
        // view and let the bar scroll.
        if (storeItems.size() == 0) {
            emptyContentView.showLoading();
            setAppBarScrollable(false);
        } else {
            emptyContentView.hide();
            setAppBarScrollable(true);
        }
        viewPager.setAdapter(adapter);
        // The first tab's title sets the page key and sends the opening shop_show_s event here,
        // since the listener below handles only later selections.
        if (adapter.getCount() > 0) {
            CharSequence pageTitle = adapter.getPageTitle(0);
            this.currentPageKey = "shop_" + (pageTitle == null ? "unknown" : pageTitle.toString());
            EventTracker.event("shop_show_s").param("eb_key1", (pageTitle == null ? "unknown" : pageTitle.toString())).send();
            // initViews runs again after each load: the old page's timer stops before the new one.
            if (pageTimer != null) {
                pageTimer.stop();
            }
            pageTimer = new PageTimer(this.currentPageKey);
            pageTimer.start();
        }
        // Removing before adding keeps a single copy of the listener across repeated initViews
        // calls.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabIndicator.setViewPager(viewPager);
        styleTabIndicator();
        // Runs after the indicator is bound so the chosen start tab is reflected in both pager and
        // indicator.
        setCurrentPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Restarts the current page's timer stopped in onPause; isPaused is read by onEvent.
        if (pageTimer != null) {
            pageTimer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        if (pageTimer != null) {
            pageTimer.stop();
        }
    }

    private void setAppBarScrollable(boolean scrollable) {
        // 顶栏是否随内容滚动
        AppBarLayout.LayoutParams abLayoutParams = (AppBarLayout.LayoutParams) topBar
                .getLayoutParams();
        // Scroll plus enter-always lets the bar slide away on scroll and return on any scroll
        // back; 0 pins it. Setting the params back applies the change.
        abLayoutParams.setScrollFlags(scrollable ? (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS) : 0);
        topBar.setLayoutParams(abLayoutParams);
    }

    private void styleTabIndicator() {
        tabIndicator.setDividerColor(Color.parseColor("#ffffff"));
        tabIndicator.setDividerPadding(10);
        tabIndicator.setIndicatorColor(Color.parseColor("#ff6671"));
        tabIndicator.setTextColorSelected(Color.parseColor("#ff6671"));
        tabIndicator.setTextColor(Color.parseColor("#666666"));
        // The 15sp text size is converted to pixels, as the indicator takes a pixel value.
        tabIndicator.setTextSize(DensityUtils.spToPx(this, 15.0F));
    }

    /**
     * Maps enterTabType to a page: 0 or 1 gives page 0, 2 gives page 1, 3 gives page 2, anything
     * else page 0. An index past the loaded tabs falls back to 0, e.g. type 3 with only 2 tabs
     * opens page 0.
     */
    private void setCurrentPage() {
        if (viewPager == null || storeItems == null) {
            return;
        }
        int index = 0;
        if (enterTabType == 0 || enterTabType == 1) {
            index = 0;
        } else if (enterTabType == 2) {
            index = 1;
        } else if (enterTabType == 3) {
            index = 2;
        }
        if (index >= storeItems.size()) {
            index = 0;
        }
        viewPager.setCurrentItem(index, true);
    }

    @Override
    public void onSuccess(ElementData response, boolean isLocalData) {
        // A local-data response is ignored when tabs are already shown, as onCreate parsed that
        // data already; otherwise tabs are reparsed from the manager's data, not from response,
        // and the views rebuilt.
        if (storeItems != null && storeItems.size() > 0 && isLocalData) {
            emptyContentView.hide();
            return;
        }
        StoreDataParser.parseTabs(storeItems, ShopDataManager.getInstance().getShopData());
        initViews();
        emptyContentView.hide();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // An error changes the screen only when no tabs are shown; existing tabs stay visible.
        if (storeItems == null || storeItems.size() == 0) {
            emptyContentView.showEmptyTips();
            setAppBarScrollable(false);
        }
    }

    @Override
    public void onTryAgain() {
        // Refreshes only with network available, returning to the loading state; otherwise a toast
        // is shown and no request is made.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ShopDataManager.getInstance().refresh();
            emptyContentView.showLoading();
            setAppBarScrollable(false);
        } else {
            Toast.makeText(this, R.string.store_loading_msg_2, Toast.LENGTH_SHORT).show();
        }
    }

    public static void launch(Context context, EnterStoreType type, int enterTabType) {
        // Opens the store without preselected media.
        launchWithMedia(context, type, enterTabType, null);
    }

    public static void launchWithMedia(final Context context, final EnterStoreType type, final int enterTabType, final ArrayList<MediaBean> mediaBeans) {
        boolean adShown = false;
        // The slot 1089 check runs only for an Activity context; other contexts start the store at
        // once.
        if (context instanceof Activity) {
            adShown = AppBootstrap.getInstance().showAd(1089, (Activity) context);
        }
        if (adShown) {
            AppBootstrap.getInstance().show(1089, new PermissionTask(new PermissionTask.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    Intent intent = new Intent(context, ShangDianActivity.class);
                    // A null type leaves the extra out, so onCreate falls back to HOME.
                    if (type != null) {
                        intent.putExtra("EnterStoreType", type.ordinal());
                    }
                    intent.putExtra("EnterTabType", enterTabType);
                    if (mediaBeans != null) {
                        intent.putParcelableArrayListExtra("select_path_list", mediaBeans);
                    }
                    context.startActivity(intent);
                }
            }, 1089));
        } else {
            Intent intent = new Intent(context, ShangDianActivity.class);
            if (type != null) {
                intent.putExtra("EnterStoreType", type.ordinal());
            }
            intent.putExtra("EnterTabType", enterTabType);
            if (mediaBeans != null) {
                intent.putParcelableArrayListExtra("select_path_list", mediaBeans);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public String getPageName() {
        return this.currentPageKey;
    }

    /**
     * Time of the last handled page selection, used to drop selections that follow within 200 ms.
     */
    private long lastPageChangeTime;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Debounce: with selections at 1000 ms and 1150 ms only the first is handled, so the
            // key, event and timer keep the first page.
            if (System.currentTimeMillis() - lastPageChangeTime > 200) {
                if (viewPager.getAdapter() != null) {
                    CharSequence pageTitle = viewPager.getAdapter().getPageTitle(pos);
                    currentPageKey = "shop_" + (pageTitle == null ? "unknown" : pageTitle.toString());
                    EventTracker.event("shop_show_s").param("eb_key1", (pageTitle == null ? "unknown" : pageTitle.toString())).send();
                    lastPageChangeTime = System.currentTimeMillis();

                    // The timer is replaced only when one exists, giving each page key its own
                    // PageTimer.
                    if (pageTimer != null) {
                        pageTimer.stop();
                        pageTimer = new PageTimer(currentPageKey);
                        pageTimer.start();
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}

/*
 * Home screen that shows a grid made of a header and the first shop category group, and sends taps
 * on its function buttons, bottom bar and settings button to the camera, album, store and settings
 * screens. Shop data comes in through onSuccess. loadShopData then fills categoryGroups, and
 * updateItems rebuilds the items list that the adapter holds. While categoryGroups is empty, the
 * data is refreshed on resume and on connectivity broadcasts. A CloseEvent opens the resource it
 * names unless a store screen is above a paused home. When redirectToCamera is set, creation skips
 * all of this and hands over to CameraActivity.
 */
package com.almevio.module.main.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.almevio.camera.R;
import com.almevio.module.camera.controller.CameraActivity;
import com.almevio.module.gallery.controller.AlbumActivity;
import com.almevio.module.main.view.MainBottomBar;
import com.almevio.module.main.view.MainFuncLayout;
import com.almevio.module.setting.AppSettingActivity;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.ResourceDownloader;
import com.almevio.module.store.ShopDataManager;
import com.almevio.module.store.activity.OneStoreResDetailActivity;
import com.almevio.module.store.activity.ShangDianActivity;
import com.almevio.module.store.bean.CategoryBean;
import com.almevio.module.store.bean.CategoryGroupBean;
import com.app.OneApplication;
import com.quaberio.base.OneActivity;
import com.quaberio.utils.DensityUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.space.dlmodule.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityStack;
import unnamed.CachedHttpTask;
import unnamed.CategoryUtils;
import unnamed.CloseEvent;
import unnamed.ElementData;
import unnamed.EventTracker;
import unnamed.BaseEventTracker;
import unnamed.FuncEvent;
import unnamed.HomeAdapter;
import unnamed.PermissionTask;
import unnamed.AppBootstrap;
import unnamed.HomeSpanSizeLookup;

public class HomeActivity extends OneActivity implements CachedHttpTask.Listener<ElementData>, View.OnClickListener, MainBottomBar.OnCenterClickListener, MainFuncLayout.OnFuncClickListener {
    private static final int spacingPx = DensityUtils.dpToPx(OneApplication.getInstance(), 5.0F);
    private RecyclerView recyclerView;
    private HomeAdapter adapter;
    /**
     * Created on the first updateItems call and reused on every later rebuild, so the header row
     * is always the same object.
     */
    private HomeAdapter.Item headerItem;
    /**
     * Set in onPause and cleared in onResume; onEvent reads it to decide whether a store screen
     * above this one should handle the CloseEvent instead.
     */
    private boolean isPaused;
    private boolean enabled = true;
    private boolean redirectToCamera = true;
    private CategoryBean featuredCategory;
    /**
     * Filled by CategoryUtils.showCategories in loadShopData; while it is empty, onResume and
     * networkReceiver keep asking ShopDataManager to refresh.
     */
    private List<CategoryGroupBean> categoryGroups = new ArrayList<>();
    /**
     * The same list object is handed to HomeAdapter, so updateItems changes it in place and then
     * notifies the adapter.
     */
    private List<HomeAdapter.Item> items = new ArrayList<>();

    @SuppressWarnings("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (blocked) {
            return;
        }
        // initViews must run before updateItems, because updateItems calls
        // adapter.notifyDataSetChanged and adapter is created in initViews.
        if (!redirectToCamera) {
            setContentView(R.layout.activity_main);
            ShopDataManager.getInstance().addListener(HomeActivity.this);
            initViews();
            loadShopData();
            updateItems(true);
            ResourceDownloader.getInstance().downloadNext();
            AppBootstrap.getIntegral().start(HomeActivity.this);
            requestResources();
            EventBus.getDefault().register(this);
            // 监听网络
            IntentFilter intentFilter = new IntentFilter();
            // 添加要监听的动作
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // 将广播注册到系统中
            registerReceiver(networkReceiver, intentFilter);
        } else {
            CameraActivity.start(this);
            finish();
        }
    }

    /**
     * Opens the resource a CloseEvent names. Stickers and filters become an AlbumActivity router
     * URL opened with ACTION_VIEW, templates start AlbumActivity directly, and source 2 is
     * ignored. While paused, home yields if any ShangDianActivity is on the stack or more than one
     * OneStoreResDetailActivity is: one detail screen still lets home handle the event, two do
     * not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseEvent event) {
        if (blocked) {
            return;
        }
        if (isPaused) {
            List<Activity> activities = ActivityStack.getActivities();
            // With no stack information, a paused home screen handles nothing.
            if (activities == null || activities.size() <= 0) {
                return;
            }
            int shopActivityCount = 0, detailActivityCount = 0;
            for (Activity activity : activities) {
                if (activity != null) {
                    if (activity instanceof ShangDianActivity) {
                        shopActivityCount++;
                    }
                    if (activity instanceof OneStoreResDetailActivity) {// 素材单独详情
                        detailActivityCount++;
                    }
                }
            }
            // 1. 商店中
            // 2. 详情中
            if (shopActivityCount > 0 || detailActivityCount > 1) {
                return;
            }
        }
        if (event.source == 2) {
            return;
        }
        // For any other resType url stays null; the ACTION_VIEW attempt below still runs inside
        // the try, whose catch only prints the exception.
        String url = null;
        if (event.resType == LocalResManager.ResType.STICKER) {
            url = AlbumActivity.buildRouterUrl(R.id.sticker_choose_bar, event.resId);
        } else if (event.resType == LocalResManager.ResType.FILTER) {
            url = AlbumActivity.buildRouterUrl(R.id.filter_bar, event.resId);
        } else if (event.resType == LocalResManager.ResType.TEMPLATE) {
            AlbumActivity.startForTemplate(this, event.resId, null);
            return;
        }
        try {
            // When showAd(1089) reports true, the view intent waits for the permission
            // callback's onPermissionGranted. Otherwise it starts at once.
            if (AppBootstrap.getInstance().showAd(1089, this)) {
                // url is reassigned above, so it is copied into a local the anonymous callback can
                // capture.
                String urlCopy = url;
                AppBootstrap.getInstance().show(1089, new PermissionTask(new PermissionTask.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlCopy));
                        startActivity(intent);
                    }
                }, 1089));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds items as the header at index 0 plus, when groups exist, one row for the first
     * category group at index 1; later groups get no row. The featured flag only decides whether
     * home_shop_s is sent, and onSuccess passes true for network data and false for cached data.
     */
    private void updateItems(boolean featured) {
        items.clear();
        if (headerItem == null) { // only add once
            headerItem = HomeAdapter.Item.createHeader();
            items.add(0, headerItem);
            // Only the first call notifies here; later calls notify only when a category row is
            // added below.
            adapter.notifyDataSetChanged();
        } else {
            items.add(0, headerItem);
        }
        if (categoryGroups != null && categoryGroups.size() > 0) {
            HomeAdapter.Item item = HomeAdapter.Item.createItem(categoryGroups.get(0));
            items.add(1, item);
            adapter.notifyDataSetChanged();
            if (featured) {
                EventTracker.event("home_shop_s").send();
            }
        }
    }

    /**
     * Lets CategoryUtils fill categoryGroups from the current shop data and keeps the banner taken
     * from the first group. If that group has at least two categories, an AD placeholder is
     * inserted at position 1: [A, B, C] becomes [A, AD, B, C], while a lone [A] is left as is.
     */
    private void loadShopData() {
        ElementData item = ShopDataManager.getInstance().getShopData();
        CategoryUtils.showCategories(categoryGroups, item);
        if (categoryGroups.size() > 0) {
            CategoryGroupBean first = categoryGroups.get(0);
            featuredCategory = CategoryUtils.extractBanner(first);
            List<CategoryBean> nestedBeans = first.categories;
            // 在精选后面插入广告
            if (nestedBeans.size() >= 2) {
                CategoryBean bean = new CategoryBean();
                bean.type = CategoryBean.CategoryType.AD;
                nestedBeans.add(1, bean);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        findViewById(R.id.main_btn_setting).setOnClickListener(this);
        ((MainBottomBar) findViewById(R.id.main_bottom_bar)).setCallback(this);
        recyclerView = findViewById(R.id.main_list_rv);
        // setTransitionGroup exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setTransitionGroup(true);
        }
        adapter = new HomeAdapter(this, items);
        adapter.setFuncClickListener(this);
        // Six spans per row; HomeSpanSizeLookup decides how many of them each adapter item takes.
        GridLayoutManager manager = new GridLayoutManager(this, 6);
        manager.setSpanSizeLookup(new HomeSpanSizeLookup(adapter, manager));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks AppBootstrap to load placements 1003 and 1002; nothing in this class shows them.
     */
    private void requestResources() {
        AppBootstrap.getInstance().loadAd(1003);
        AppBootstrap.getInstance().loadAd(1002);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_btn_setting) {
            AppSettingActivity.start(this);
            EventTracker.trackHomeSetting();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (blocked) {
            return;
        }
        AppBootstrap.getInstance().release();
        EventBus.getDefault().unregister(this);
        ShopDataManager.getInstance().removeListener(this);
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            // the receiver may not have been registered
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (blocked) {
            return;
        }
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (blocked) {
            return;
        }
        isPaused = false;
        if (adapter != null) {
            // After the views exist, every resume posts a null value on the event_main_ad key to
            // its LiveEventBus observers.
            LiveEventBus.get().with("event_main_ad").postValue(null);
        }
		// Refreshes only when online and while no groups have loaded yet.
		if (NetworkUtils.isNetworkAvailable(HomeActivity.this) && (categoryGroups == null || categoryGroups.size() == 0)) {
            ShopDataManager.getInstance().refresh();
		}
        // Loads placement 1089, which onEvent later checks with showAd.
        AppBootstrap.getInstance().loadAd(1089);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing HomeActivity in the task,
     * instead of stacking a second copy.
     */
    public static void startClearTop(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Uses the same empty-list guard as onResume, so connectivity changes trigger refreshes only
     * until shop data has loaded once.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (categoryGroups == null || categoryGroups.size() == 0) {
					ShopDataManager.getInstance().refresh();
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (blocked) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onSuccess(ElementData element, boolean isFromCache) {
        loadShopData();
        updateItems(!isFromCache);
    }

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onCenterClick() {
        CameraActivity.start(this);
        EventTracker.trackHomeCamera();
    }

    @Override
    public String getPageName() {
        return "home";
    }

    @Override
    public void onFuncClick(@NonNull FuncEvent.FuncItem item) {
        switch (item.type) {
            case 0:
                AlbumActivity.startWithEditFunc(this, 0);
                EventTracker.trackHomeEdit();
                break;
            case 1:
                AlbumActivity.startWithEditFunc(this, R.id.filter_bar);
                EventTracker.trackHomeFilter();
                break;
            case 4:
                AlbumActivity.startWithEditFunc(this, R.id.view_beauty_bar);
                EventTracker.trackHomeBeauty();
                break;
            case 2:
                AlbumActivity.startForCollage(this, null);
                BaseEventTracker.event("home_collage_c").send();
                break;
            case 3:
                AlbumActivity.startAlbum(this, true);
                EventTracker.trackHomeGallery();
                break;
            case 7:
                ShangDianActivity.launch(this, ShangDianActivity.EnterStoreType.HOME, 3);
                EventTracker.trackHomeTemplate();
                break;
            case 6:
                ShangDianActivity.launch(this, ShangDianActivity.EnterStoreType.HOME, 0);
                BaseEventTracker.event("home_shop_c").send();
                break;
            default:
                break;
        }
    }
}

/*
 * Lets the user pick a sticker package through a horizontal icon strip and a ViewPager of package
 * pages that stay in step, and requests a download for any package that is not READY. The view
 * children are looked up in onFinishInflate, and initController must then run to load the package
 * list and build both adapters from it. Because both adapters are built from that one list in the
 * same order, icon position, pager position and list index all name the same package. While the
 * bar is attached, a downloader listener marks matching packages as DOWNLOADING. setEnterFuncData
 * pages to a package by its description, but only once initController has run.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.almevio.camera.R;
import com.almevio.module.camera.view.BaseRecyclerView;
import com.almevio.module.edit.adapter.StickerIconAdapter;
import com.almevio.module.edit.adapter.StickerPagerAdapter;
import com.almevio.module.edit.bean.StickerPackageDataBean;
import com.almevio.module.edit.controller.TransitionHelper;
import com.almevio.module.edit.view.base.BaseBarView;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.ResourceDownloader;
import com.almevio.module.store.activity.ShangDianActivity;
import com.app.OneApplication;
import com.bumptech.glide.Glide;
import com.quaberio.utils.DensityUtils;
import com.space.dlmodule.DownloadListener;
import com.ully.android.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.DownloadTask;
import unnamed.EventTracker;
import unnamed.StickerPackManager;

/**
 * Sticker choose bar view
 */
public class StickerChooseBarView extends BaseBarView implements View.OnClickListener {
    private StickerIconAdapter iconAdapter;
    private ViewPager viewPager;
    private BaseRecyclerView iconList;
    private StickerPagerAdapter packageAdapter;
    private StickerAdditiveView additiveView;

    private ConstraintSnapshot constraintSnapshot;
    private List<StickerPackageDataBean> stickerPackages;
    private long lastClickTime;
    private ImageView expandButton;
    private ShangDianActivity.OnTabSelectedListener storeEnterListener;

    /**
     * Finds packages by comparing packageId with the task URL, so a package's state changes only
     * when its id equals the URL it is downloaded from. The loop does not stop at a match, and it
     * refreshes the pager once for each matching package.
     */
    private DownloadListener.Callback downloadListener = new DownloadListener.Callback() {
        @Override
        public void onStart(DownloadTask task) {
            super.onStart(task);
            for (StickerPackageDataBean bean : stickerPackages) {
                if (TextUtils.equals(bean.packageId, task.getUrl())) {
                    bean.type = StickerPackageDataBean.TYPE.DOWNLOADING;
                    packageAdapter.notifyDataSetChanged();
                }
            }
        }

        // A resumed download is marked exactly like a newly started one.
        @Override
        public void onResume(DownloadTask task) {
            onStart(task);
        }
    };

    public StickerChooseBarView(@NonNull Context context) {
        super(context);
    }

    public StickerChooseBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerChooseBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getEditFun() {
        return R.id.sticker_choose_bar;
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.stickers_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.icon_list};
    }

    /**
     * Returns the pager to the first package, which requires onFinishInflate to have found
     * viewPager.
     */
    @Override public void onReset() {
        viewPager.setCurrentItem(0);
    }

    /**
     * Pages to the package whose description equals data, and on Wi-Fi also starts a
     * user-triggered download if that package is not READY. It returns quietly if initController
     * has not yet built the adapter or if no description matches.
     */
    @Override
    public void setEnterFuncData(String data) {
        super.setEnterFuncData(data);
        if (packageAdapter == null) {
            return;
        }

        if (stickerPackages == null) {
            return;
        }

        StickerPackageDataBean targetBean = null;
        // Starting at -1 and incrementing before the test leaves index as the zero-based position
        // of targetBean after the break. For example, a match on the third package gives index 2.
        int index = -1;
        for (StickerPackageDataBean bean : stickerPackages) {
            index++;
            if (TextUtils.equals(bean.description, data)) {
                targetBean = bean;
                break;
            }
        }
        if (targetBean == null) {
            return;
        }

        // When the page changes, the listener's onPageSelected also runs and already requests a
        // download on any network, so the Wi-Fi check below decides alone only when the pager is
        // already on that package.
        if (index >= 0 && index < packageAdapter.getCount()) {
            viewPager.setCurrentItem(index);
        }

        boolean isReady = targetBean.type == StickerPackageDataBean.TYPE.READY;
        if (!isReady && NetworkUtils.isWifiConnected(getContext())) {
            targetBean.userTriggerDownload = true;
            ResourceDownloader.getInstance().download(LocalResManager.ResType.STICKER, targetBean.packageId, targetBean.description, null);
        }
    }

    /**
     * Builds constraintSnapshot here, so saveLayoutConstraints can be used only after inflation
     * has finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = findViewById(R.id.view_pager);
        iconList = findViewById(R.id.icon_list);
        expandButton = findViewById(R.id.expand_btn);
        expandButton.setOnClickListener(this);
        constraintSnapshot = new ConstraintSnapshot();
    }

    /**
     * Ties the downloader registration to window attachment, so that a detached bar stops
     * receiving download events.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ResourceDownloader.getInstance().addListener(downloadListener);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResourceDownloader.getInstance().removeListener(downloadListener);
    }

    /**
     * A null argument is ignored, so a view that was set earlier stays in place. If the pager
     * adapter does not exist yet, initController passes the stored view to it later. The
     * statistics event name depends on barType.
     */
    public void setStickerAdditiveView(StickerAdditiveView additiveView) {
        if (additiveView == null) {
            return;
        }
        this.additiveView = additiveView;
        this.additiveView.setStatisticsEventName(barType == BarType.EDIT ? "stcikerbox_c" : "collage_stcikerbox_c");
        if (packageAdapter != null) {
            packageAdapter.setAdditiveView(this.additiveView);
        }
    }

    /**
     * Only the first call records constraints, because ConstraintSnapshot ignores later captures.
     * Every call clears Glide's memory cache.
     */
    public void saveLayoutConstraints(ConstraintLayout constraintLayout) {
        constraintSnapshot.capture(constraintLayout);
        Glide.get(getContext()).clearMemory();
    }

    /**
     * Loads the sticker packages and sets up the icon list and the pager.
     */
    public void initController() {
        // The list loaded here is the one read by both adapters, setEnterFuncData and
        // downloadListener.
        StickerPackManager packManager = new StickerPackManager();
        stickerPackages = packManager.loadStickerPackages();

        packageAdapter = new StickerPagerAdapter();
        packageAdapter.setEventTag(barType == BarType.EDIT ? "sticker_c" : "collage_sticker_c");
        packageAdapter.setStickerPackages(stickerPackages);

        // Builds one icon bean per package, in list order, so that each icon's position matches
        // its pager page.
        List<StickerIconAdapter.IconBean> iconBeans = new ArrayList<>();
        for (StickerPackageDataBean bean : stickerPackages) {
            StickerIconAdapter.IconBean iconBean = new StickerIconAdapter.IconBean();
            iconBean.iconRes = bean.coverResId;

            if (bean.stickerPackage != null) {
                // Takes the icon from the package's own resources. If that fails, iconDrawable is
                // left unset and only coverResId is kept.
                try {
                    iconBean.iconDrawable = bean.stickerPackage.getResources().getDrawable(bean.stickerPackage.getIconRes());
                } catch (Exception ignore) {
                }
            }

            // A package that is not READY also gets, as its icon resourceName, the local path that
            // ResourceDownloader gives for its package id.
            if (bean.type == StickerPackageDataBean.TYPE.READY) {
                iconBean.state = StickerIconAdapter.IconBean.TYPE.READY;
            } else {
                iconBean.state = StickerIconAdapter.IconBean.TYPE.NO_READY;
                iconBean.resourceName = ResourceDownloader.getLocalPath(LocalResManager.ResType.STICKER, bean.packageId);
            }
            iconBeans.add(iconBean);
        }
        iconAdapter = new StickerIconAdapter(getContext(), iconBeans);

        iconList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        iconList.setAdapter(iconAdapter);
        // Leaves a 2dp gap to the right of every icon.
        iconList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = DensityUtils.dpToPx(getContext(), 2);
            }
        });

        // Selects the first icon to match the pager, which starts on page 0.
        if (iconBeans.size() > 0) {
            iconAdapter.setSelectedPosition(0);
        }
        // A tap selects the icon and pages to it. Without a network it stops there; with one, a
        // package that is not READY is downloaded with userTriggerDownload set.
        iconAdapter.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                iconAdapter.setSelectedPosition(position);

                // scroll to target sticker pages
                viewPager.setCurrentItem(position);

                if (!NetworkUtils.isNetworkAvailable(OneApplication.getInstance())) {
                    return;
                }

                StickerPackageDataBean bean = packageAdapter.getStickerPackage(position);
                if (bean != null && bean.type != StickerPackageDataBean.TYPE.READY) {
                    bean.userTriggerDownload = true;
                    ResourceDownloader.getInstance().download(LocalResManager.ResType.STICKER, bean.packageId, bean.description, null);
                }
            }
        });

        // Passes on any additive view that setStickerAdditiveView stored before the adapter
        // existed.
        packageAdapter.setAdditiveView(additiveView);
        viewPager.setAdapter(packageAdapter);
        // The page listener is attached after the adapter and does not report the initial page, so
        // the first package's title is tracked here.
        if (stickerPackages != null && stickerPackages.size() > 0) {
            //添加第一个贴纸的名称的埋点
            EventTracker.trackStickerName(packageAdapter.getStickerPackage(0).title);
        }
        // On every page change this tracks the title, scrolls the icon strip to the same position
        // and selects that icon. When a network is available, it refreshes the pages so the
        // user-triggered flag shows, then downloads the package if it is not READY.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                EventTracker.trackStickerName(packageAdapter.getStickerPackage(position).title);
                iconList.scrollToPosition(position);
                iconAdapter.setSelectedPosition(position);
                if (!NetworkUtils.isNetworkAvailable(OneApplication.getInstance())) {
                    return;
                }

                StickerPackageDataBean bean = packageAdapter.getStickerPackage(position);
                if (bean != null && bean.type != StickerPackageDataBean.TYPE.READY) {
                    bean.userTriggerDownload = true;
                    packageAdapter.notifyDataSetChanged();
                    ResourceDownloader.getInstance().download(LocalResManager.ResType.STICKER, bean.packageId, bean.description, null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Taps within 300 ms of the last accepted tap are dropped, and only accepted taps update
     * lastClickTime. For example, with taps at 0, 200 and 350 ms, the tap at 200 is dropped (200 <
     * 300) and the tap at 350 passes (350 - 0 = 350).
     */
    @Override public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime < 300) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (barType == BarType.EDIT) {
            EventTracker.event("sticker_shop_c").send();
        } else if (barType == BarType.COLLAGE) {
            EventTracker.event("collage_sticker_shop_c").send();
        }

        // Asks the store listener for tab 1, if one is set.
        if (storeEnterListener != null)
            storeEnterListener.onTabSelected(1);
    }

    public void setStoreEnterClickListenter(ShangDianActivity.OnTabSelectedListener listener) {
        storeEnterListener = listener;
    }

    /**
     * Holds a copy of a ConstraintLayout's constraints. The captured flag turns every capture
     * after the first into a no-op, so the first layout state is the one kept.
     */
    static class ConstraintSnapshot {
        private ConstraintLayout layout;
        private ConstraintSet constraints = new ConstraintSet();
        private boolean captured;
        private TransitionHelper.BoundsFadeTransition transitionHelper = new TransitionHelper.BoundsFadeTransition();

        void capture(ConstraintLayout layout) {
            if (captured) {
                return;
            }
            this.layout = layout;
            constraints.clone(layout);
            captured = true;
        }
    }
}

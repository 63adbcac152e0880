/*
 * Shows the detail page of one sticker pack, built either from a serialized StickerItemBean
 * holding image URLs or from a plugin path wrapped in an EditResourceConfig holding drawable
 * resource ids. onCreate reads the intent extras and picks the source. initViews then wires a
 * four-column thumbnail grid to a clipped view-pager popup that opens on the tapped sticker, and
 * binds the download button. EventBus delivers close and package-change events. An install of this
 * page's own package sets installed, which, together with isStarted from onStart and onStop, lets
 * intercept and exitPage run task 1090 before applying or leaving.
 */
package com.almevio.module.store.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.gallery.view.SquareImageView;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.bean.StickerItemBean;
import com.almevio.module.store.view.BannerImageView;
import com.almevio.module.store.view.ClipViewPager;
import com.almevio.module.store.view.StoreDownloadButton;
import com.app.OneApplication;
import com.bumptech.glide.Glide;
import com.quaberio.utils.DensityUtils;
import com.zhy.magicviewpager.transformer.ScaleInTransformer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BaseItemAdapter;
import unnamed.EventTracker;
import unnamed.EditResourceConfig;
import unnamed.NewLineSpan;
import unnamed.PackageChangeEvent;
import unnamed.BaseEventTracker;
import unnamed.AppBootstrap;
import unnamed.CloseEvent;
import unnamed.BitmapLoader;
import unnamed.PermissionTask;
import unnamed.ViewHolder;

public class StickerInfoActivity extends OneStoreResDetailActivity implements StoreDownloadButton.ApplyInterceptor {

    private ImageView backImage;
    private ImageView localManageImage;

    /**
     * Pager shown inside popupContainer; a tap on a grid item jumps it to the same index, because
     * grid and pager share one list.
     */
    private ClipViewPager popupViewPager;
    private View popupContainer;

    /**
     * Also reached from the task 1090 callback in intercept, which calls apply on it later.
     */
    private StoreDownloadButton downloadButton;

    /**
     * Set only by startWithBean; pages opened by plugin path leave it null, so analytics report
     * "unknown".
     */
    private String categoryName;

    /**
     * Non-null only when a non-empty plugin path was passed; onDestroy clears it, which is why the
     * adapters recheck it before loading bitmaps.
     */
    private EditResourceConfig editConfig;
    /**
     * When non-null, it takes precedence over editConfig for both the views and packageName.
     */
    private StickerItemBean bean;

    /**
     * When true, CloseEvent does not finish the page; the flag is also forwarded to
     * ResLocalManageActivity.
     */
    private boolean enterFromHome;
    /**
     * Set only by a matching PackageChangeEvent and never reset for the life of the page.
     */
    private boolean installed;
    private String packageName;
    /**
     * True only between onStart and onStop; it gates intercept so applying while stopped never
     * runs task 1090.
     */
    private boolean isStarted;
    /**
     * Set after task 1090 is shown from either intercept or exitPage, and stops exitPage from
     * showing it again.
     */
    private boolean rewardRequested;
    /**
     * Wall-clock milliseconds of the last show from intercept; it starts at 0, so the first check
     * always passes the five-second window.
     */
    private long lastShowTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited invalid flag makes every lifecycle and event method in this class return
        // early.
        if (invalid) {
            return;
        }
        enterFromHome = getIntent().getBooleanExtra("intent_key_enter_from_home", false);
        bean = (StickerItemBean) getIntent().getSerializableExtra("INTENT_KEY_BEAN");
        String zipPluginPath = getIntent().getStringExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH");
        categoryName = getIntent().getStringExtra("INTENT_KEY_CATEGORY_NAME");
        // A null or empty path yields no config; startWithBean never sets this extra, so on that
        // path editConfig stays null.
        editConfig = TextUtils.isEmpty(zipPluginPath) ? null : new EditResourceConfig(zipPluginPath);
        // At least one source is needed; with neither a bean nor a config there is nothing to
        // display.
        if (bean == null && editConfig == null) {
            finish();
            return;
        }
        if (editConfig != null && !editConfig.isValid()) {
            finish();
            return;
        }
        // The layout must be inflated before initViews looks up its views.
        setContentView(R.layout.activity_sticker_detail);

        initViews();
        // Registration is what delivers CloseEvent and PackageChangeEvent to the onEvent methods,
        // and it pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Because of the check above, editConfig is non-null here whenever bean is null.
        packageName = bean == null ? editConfig.getResId() : bean.packageName;
        EventTracker.event("shop_detail_show_s")
                .param("eb_key1", TextUtils.isEmpty(categoryName) ? "unknown" : categoryName)
                .param("eb_key2", packageName)
                .send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (invalid) {
            return;
        }
        EventBus.getDefault().unregister(this);
        // Clearing the config makes any later adapter bind skip BitmapLoader, since both adapters
        // test editConfig for null first.
        editConfig = null;
    }

    @Subscribe
    public void onEvent(CloseEvent event) {
        if (invalid) {
            return;
        }
        // Pages opened from home ignore the broadcast close and stay open.
        if (enterFromHome) {
            return;
        }
        finish();
    }

    @Subscribe
    public void onEvent(PackageChangeEvent event) {
        if (invalid) {
            return;
        }
        if (event != null) {
            if (!TextUtils.isEmpty(event.getPackageName())) {
                // Only an install event for this page's own package enables the task 1090 paths in
                // intercept and exitPage.
                if (event.getPackageName().equals(packageName)) {
                    installed = true;
                }
            }
        }
    }

    // Runs task 1090 before applying, at most once every five seconds while the page is started.
    @Override
    public boolean intercept() {
        if (installed && isStarted) {
            // Example: a show at time t sets lastShowTime; an apply at t+3000 ms gives a delta of
            // 3000, which fails the check, so false is returned and the button applies normally.
            long deltaMs = (System.currentTimeMillis() - lastShowTime);
            if (deltaMs > (5 * 1000L)) {
                boolean adShown = AppBootstrap.getInstance().showAd(1090, this);
                if (adShown) {
                    lastShowTime = System.currentTimeMillis();
                }
                if (adShown) {
                    rewardRequested = true;
                    // Returns true only after the task is shown; the real apply is redone from
                    // onPermissionGranted, and the null check covers a button that is no longer
                    // there.
                    AppBootstrap.getInstance().show(1090, new PermissionTask(new PermissionTask.PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            if (downloadButton != null) {
                                downloadButton.apply();
                            }
                        }
                    }, 1090));
                    return true;
                }
            }
        }
        return false;
    }

    public void exitPage() {
        // Task 1090 is offered at most once per page. This happens only after this package was
        // installed while the page was open, and only if intercept has not already shown
        // it. In every other case the page closes at once.
        if (installed && !rewardRequested) {
            boolean adShown = AppBootstrap.getInstance().showAd(1090, this);
            if (adShown) {
                rewardRequested = true;
                // Leaving is deferred until the task callback grants.
                AppBootstrap.getInstance().show(1090, new PermissionTask(new PermissionTask.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        finish();
                    }
                }, 1090));
            } else {
                // If task 1090 could not be shown, the page leaves immediately.
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (invalid) {
            return;
        }
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (invalid) {
            return;
        }
        isStarted = false;
    }

    @Override
    public void onBackPressed() {
        if (invalid) {
            return;
        }
        // Back is passed to the superclass handler rather than to exitPage.
        super.onBackPressed();
    }

    /**
     * Looks up the views and sets the geometry of the grid and the pager, then binds the adapters
     * and the download button from whichever source onCreate accepted.
     */
    private void initViews() {
        backImage = findViewById(R.id.back_img);
        localManageImage = findViewById(R.id.local_img);
        backImage.setImageResource(R.drawable.ico_back_white);
        localManageImage.setImageResource(R.drawable.icon_manage_white);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        localManageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean == null) {
                    finish();
                }
                BaseEventTracker.event("shop_manage_c")
                        .param("eb_key1", "sticker_detail")
                        .send();
                ResLocalManageActivity.start(StickerInfoActivity.this, LocalResManager.ResType.STICKER, enterFromHome);
            }
        });
        // The manage icon starts hidden, so its click listener runs only if the icon is made
        // visible again.
        localManageImage.setVisibility(View.GONE);

        BannerImageView bannerView = findViewById(R.id.banner);
        TextView titleView = findViewById(R.id.sticker_title);

        RecyclerView recyclerView = findViewById(R.id.sticker_recycler_view);
        // The decoration splits 35 dp of spacing across the four columns that the
        // GridLayoutManager below uses; both counts must stay equal.
        recyclerView.addItemDecoration(new GridSpacingDecoration(4, DensityUtils.dpToPx(this, 35.0F)));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        popupContainer = findViewById(R.id.popup_container);
        popupViewPager = findViewById(R.id.popup_view_pager);
        popupViewPager.setPageMargin(DensityUtils.dpToPx(this, 28.0F));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) popupViewPager.getLayoutParams();
        // Centres a 158 dp page. For example, on a 1080 px screen at density 3, 158 dp is 474 px,
        // so each side margin is (1080 - 474) / 2 = 303 px.
        layoutParams.leftMargin = (DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(OneApplication.getInstance(), 158.0F)) / 2;
        layoutParams.rightMargin = layoutParams.leftMargin;
        popupViewPager.setLayoutParams(layoutParams);
        popupViewPager.setPageTransformer(false, new ScaleInTransformer(0.72F));
        downloadButton = findViewById(R.id.download_btn);
        // This activity passes itself as the button's StoreDownloadButton.ApplyInterceptor, so
        // intercept is consulted on apply.
        downloadButton.setSourceType(1, this);
        downloadButton.setStaticsPageName(categoryName);
        // Touches anywhere on the overlay are forwarded to the pager, so swipes in the wide
        // margins outside the narrowed pager still turn pages.
        popupContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("GH", "Viewpage handle the outside view touch");
                return popupViewPager.dispatchTouchEvent(event);
            }
        });
        ImageView popupClose = findViewById(R.id.popup_close);
        popupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE hides the popup but keeps its layout; a grid tap makes it VISIBLE
                // again.
                popupContainer.setVisibility(View.INVISIBLE);
            }
        });
        if (bean != null) {
            // The banner uses the first entry of previewUrlList, so the bean is expected to carry
            // at least one preview URL.
            Glide.with(this).load(bean.previewUrlList.get(0)).into(bannerView);
            titleView.setText(bean.title);

            recyclerView.setAdapter(new StickerUrlGridAdapter(this, bean.stickerUrlList));
            popupViewPager.setAdapter(new StickerUrlPagerAdapter(bean.stickerUrlList));
            downloadButton.bindRes(LocalResManager.ResType.STICKER, bean.downloadUrl, bean.packageName, bean.pluginVersion);
            downloadButton.setVideoHint(bean.needReward, bean.storeImageUrl);
        } else {
            // On the plugin path, the banner comes from the config's icon resource, and both the
            // grid and the pager come from the same drawable id list.
            bannerView.setImageDrawable(editConfig.getResources().getDrawable(editConfig.getIconRes()));
            titleView.setText(editConfig.getTitle());
            recyclerView.setAdapter(new StickerResGridAdapter(this, editConfig.getDrawables()));
            popupViewPager.setAdapter(new StickerResPagerAdapter(editConfig.getDrawables()));
            downloadButton.bindResInfo(LocalResManager.ResType.STICKER, editConfig);
        }
        // Sends one event each time scrolling settles to idle, not one per scroll step.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        BaseEventTracker.event("detail_stickers_slide_o").send();
                        break;
                }
            }
        });
        NewLineSpan.applyTypeface(titleView);
    }

    /**
     * Opening from a bean is the only path that sets the category extra.
     */
    public static void startWithBean(Context context, StickerItemBean bean, boolean enterFromHome, String category) {
        Intent intent = new Intent(context, StickerInfoActivity.class);
        intent.putExtra("INTENT_KEY_BEAN", bean);
        intent.putExtra("intent_key_enter_from_home", enterFromHome);
        intent.putExtra("INTENT_KEY_CATEGORY_NAME", category);
        context.startActivity(intent);
    }

    /**
     * onCreate finishes at once if the config built from this path reports that it is not valid.
     */
    public static void startWithPluginPath(Context context, String pluginPath, boolean enterFromHome) {
        Intent intent = new Intent(context, StickerInfoActivity.class);
        intent.putExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH", pluginPath);
        intent.putExtra("intent_key_enter_from_home", enterFromHome);
        context.startActivity(intent);
    }

    /**
     * Binds sticker URLs into square thumbnails; tapping one opens the popup at the same index.
     */
    class StickerUrlGridAdapter extends BaseItemAdapter<String> {

        public StickerUrlGridAdapter(Context context, List<String> data) {
            super(context, data);
        }

        @Override
        protected View createItemView(int viewType) {
            SquareImageView iconView = new SquareImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return iconView;
        }

        @Override
        public void bindItem(ViewHolder holder, final int position, String data) {
            ImageView iconView = (ImageView) holder.getItemView();
            // The recycled view is reset to the default icon before Glide loads, so a previous
            // sticker does not show while the new one loads.
            iconView.setImageResource(R.drawable.icon_photo_default);
            Glide.with(context)
                    .load(data)
                    .placeholder(R.drawable.icon_photo_default)
                    .into(iconView);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupContainer.setVisibility(View.VISIBLE);
                    // position is captured per bind, so each listener scrolls the pager smoothly
                    // to its own page.
                    popupViewPager.setCurrentItem(position, true);
                    BaseEventTracker.event("detail_stickers_picture_c").send();
                }
            });
        }
    }

    class StickerResGridAdapter extends BaseItemAdapter<Integer> {

        /**
         * 90 dp is passed to BitmapLoader as both the target width and the target height.
         */
        private int thumbSize = DensityUtils.dpToPx(context, 90.0F);

        public StickerResGridAdapter(Context context, List<Integer> data) {
            super(context, data);
        }

        @Override
        protected View createItemView(int viewType) {
            SquareImageView iconView = new SquareImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return iconView;
        }

        @Override
        public void bindItem(ViewHolder holder, final int position, Integer data) {
            ImageView iconView = (ImageView) holder.getItemView();
            // Skipped once onDestroy has cleared the config; this adapter sets no default image,
            // unlike the URL adapter.
            if (editConfig != null && editConfig.isValid()) {
                BitmapLoader.load(iconView, editConfig.getResources(), data, thumbSize, thumbSize);
            }
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupContainer.setVisibility(View.VISIBLE);
                    popupViewPager.setCurrentItem(position, true);
                    BaseEventTracker.event("detail_stickers_picture_c").send();
                }
            });
        }
    }

    class StickerUrlPagerAdapter extends PagerAdapter {

        private List<String> urls;
        private int thumbSize = DensityUtils.dpToPx(OneApplication.getInstance(), 110.0F);

        /**
         * The list is copied. A null list leaves urls null, so getCount returns 0 and
         * instantiateItem is never called.
         */
        StickerUrlPagerAdapter(List<String> urls) {
            if (urls != null) {
                this.urls = new ArrayList<>();
                this.urls.addAll(urls);
            }
        }

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // Each page is a fixed 110 dp square added directly to the pager.
            container.addView(imageView, thumbSize, thumbSize);
            Glide.with(container.getContext())
                    .load(urls.get(position))
                    .placeholder(R.drawable.icon_photo_default)
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view itself as the page key, so an identity check is
            // enough.
            return view == object;
        }
    }

    class StickerResPagerAdapter extends PagerAdapter {

        private List<Integer> resIds;
        private int thumbSize = DensityUtils.dpToPx(OneApplication.getInstance(), 110.0F);

        StickerResPagerAdapter(List<Integer> resIds) {
            if (resIds != null) {
                this.resIds = new ArrayList<>();
                this.resIds.addAll(resIds);
            }
        }

        @Override
        public int getCount() {
            return resIds == null ? 0 : resIds.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // The default icon shows first and is replaced by BitmapLoader only while the config
            // is still set and valid.
            imageView.setImageResource(R.drawable.icon_photo_default);
            container.addView(imageView, thumbSize, thumbSize);
            if (editConfig != null && editConfig.isValid()) {
                BitmapLoader.load(imageView, editConfig.getResources(), resIds.get(position), thumbSize, thumbSize);
            }
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    // Spreads the spacing evenly over the columns; the first row gets a fixed top offset.
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private int spanCount;

        public GridSpacingDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            // Example with 105 px spacing and 4 columns: the left and right offsets are 0/79,
            // 26/53, 52/27 and 78/0, so every inner gap sums to 105 px, for instance 79 + 26.
            outRect.left = spacing * column / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Rows after the first are separated by the full spacing, while first-row items use a
            // fixed 28 dp top offset instead.
            if (position >= spanCount) {
                outRect.top = spacing;
            } else {
                outRect.top = DensityUtils.dpToPx(OneApplication.getInstance(), 28.0F);
            }
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

}

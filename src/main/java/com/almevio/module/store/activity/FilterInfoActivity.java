/*
 * Shows a store detail screen for one filter pack, built either from a serialized FilterItemBean
 * with remote preview images or from a local plugin zip path whose pictures live in the plugin's
 * own resources. onCreate reads the intent extras and closes the screen when neither source is
 * usable. Otherwise initViews wires the pager, the names and the download button, and EventBus
 * delivers package-change and close events between the register in onCreate and the unregister in
 * onDestroy. Once the package is reported installed, the back button and the apply interceptor may
 * show an ad, deferring finish or apply to the ad's callback. Each pager page pairs two
 * consecutive images as a before/after view in a FilterContrastView.
 */
package com.almevio.module.store.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.bean.FilterItemBean;
import com.almevio.module.store.view.ClipUltraViewPager;
import com.almevio.module.store.view.FilterContrastView;
import com.almevio.module.store.view.StoreDownloadButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quaberio.ultraviewpager.UltraViewPager;
import com.quaberio.utils.DensityUtils;
import com.library.gpuimage.IPluginFilter;
import com.zhy.magicviewpager.transformer.ScaleInTransformer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BitmapLoader;
import unnamed.CloseEvent;
import unnamed.EventTracker;
import unnamed.BaseEventTracker;
import unnamed.FilterPluginInfo;
import unnamed.NewLineSpan;
import unnamed.PackageChangeEvent;
import unnamed.PermissionTask;
import com.bumptech.glide.request.animation.GlideAnimation;
import unnamed.AppBootstrap;

/**
 * Implements ApplyInterceptor so the download button can ask intercept() before applying, which
 * lets an ad run first.
 */
public class FilterInfoActivity extends OneStoreResDetailActivity implements StoreDownloadButton.ApplyInterceptor {

    private ImageView backImage;
    private ImageView localImage;
    private ClipUltraViewPager viewPager;
    private TextView filterSetNameView;

    /**
     * Only one source drives the screen; when both extras are present, filterItem wins in
     * initViews, in the page listener and in packageName.
     */
    private FilterItemBean filterItem;
    private FilterPluginInfo zipPluginContext;
    private StoreDownloadButton downloadButton;
    private String categoryName;

    /**
     * Set in onCreate after initViews and compared with each PackageChangeEvent; also sent as a
     * tracking parameter.
     */
    private String packageName;
    /**
     * Set when either path shows an ad; exitWithAd skips its ad once this is true, while intercept
     * ignores it and relies on lastAdTime instead.
     */
    private boolean adShown;
    /**
     * True only between onStart and onStop, so intercept never shows an ad while the screen is not
     * visible.
     */
    private boolean isStarted;
    /**
     * Set only by a matching PackageChangeEvent and never cleared, so both ad paths stay inactive
     * until that event arrives.
     */
    private boolean packageInstalled;
    /**
     * Time of the last ad shown by intercept; starting at 0 makes the first five-second gap check
     * always pass.
     */
    private long lastAdTime = 0L;
    private boolean enterFromHome;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterFromHome = getIntent().getBooleanExtra("intent_key_enter_from_home", false);
        filterItem = (FilterItemBean) getIntent().getSerializableExtra("INTENT_KEY_BEAN");
        String zipPluginContextPath = getIntent().getStringExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH");
        categoryName = getIntent().getStringExtra("INTENT_KEY_CATEGORY_NAME");
        // A null or empty path gives no plugin info, so the bean alone decides whether the screen
        // can open.
        zipPluginContext = TextUtils.isEmpty(zipPluginContextPath) ? null : new FilterPluginInfo(zipPluginContextPath);
        // Returning before setContentView means no views are built and nothing is registered on
        // EventBus.
        if (filterItem == null && zipPluginContext == null) {
            finish();
            return;
        }
        // A zip path that does not yield valid plugin info also closes the screen at once.
        if(zipPluginContext != null && !zipPluginContext.isValid()){
            finish();
            return;
        }
        setContentView(R.layout.activity_filter_detail);

        initViews();

        EventBus.getDefault().register(this);

        // The bean's packageName or the plugin's resource id becomes the key matched against
        // install events.
        packageName = filterItem == null ? zipPluginContext.getResId() : filterItem.packageName;
        EventTracker.event("shop_detail_show_s").param("eb_key1", TextUtils.isEmpty(categoryName) ? "unknown" : categoryName).param("eb_key2", packageName).send();
    }


    @Subscribe
    public void onEvent(PackageChangeEvent event) {
        // Events with no package name are ignored rather than matched against packageName.
        if (event == null || TextUtils.isEmpty(event.getPackageName())) {
            return;
        }
        if (event.getPackageName().equals(packageName)) {
            packageInstalled = true;
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public boolean intercept() {
        // Example: an ad shown at time t sets lastAdTime to t; a second tap at t plus 3000 ms
        // fails the 5000 ms gap and returns false, so the button applies normally.
        if (packageInstalled && isStarted && (System.currentTimeMillis() - lastAdTime > 5 * 1000L)) {
            boolean shown = AppBootstrap.getInstance().showAd(1090, this);
            // lastAdTime moves forward only when an ad was actually shown, so a failed attempt
            // does not block the next tap.
            lastAdTime = shown ? System.currentTimeMillis() : lastAdTime;
            if (shown) {
                adShown = true;
                AppBootstrap.getInstance().show(1090, new PermissionTask(new PermissionTask.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        if (downloadButton != null) {
                            downloadButton.apply();
                        }
                    }
                }, 1090));
                // Returning true tells the button the apply is deferred; the PermissionTask
                // callback calls downloadButton.apply() later.
                return true;
            }
        }
        return false;
    }

    /**
     * Back-button exit: finish runs immediately unless an ad is shown, in which case finish waits
     * for the ad's callback.
     */
    public void exitWithAd() {
        if (packageInstalled && !adShown) {
            boolean shown = AppBootstrap.getInstance().showAd(1090, this);
            if (shown){
                adShown = true;
                AppBootstrap.getInstance().show(1090, new PermissionTask(new PermissionTask.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        finish();
                    }
                }, 1090));
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
    }

    private void initViews() {
        backImage = findViewById(R.id.back_img);
        localImage = findViewById(R.id.local_img);
        // The back image goes through exitWithAd rather than calling finish directly, so the exit
        // ad can run.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAd();
            }
        });
        localImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterItem == null) {
                    finish();
                }
                BaseEventTracker.event("shop_manage_c").param("eb_key1", "filter_detail").send();
                ResLocalManageActivity.start(FilterInfoActivity.this, LocalResManager.ResType.FILTER, enterFromHome);
            }
        });
        //先不显示localImage
        localImage.setVisibility(View.GONE);
        viewPager = findViewById(R.id.view_pager);

        // The 21 dp page margin matches the 21 dp negative bottom margin given to the indicator
        // below.
        viewPager.setPageMargin(DensityUtils.dpToPx(this, 21));
        // Neighbouring pages are drawn scaled down by the given factor, so the focused page stands
        // out.
        viewPager.setPageTransformer(false, new ScaleInTransformer(0.853f));

        // 外层容器的触摸事件也交给viewPager处理
        findViewById(R.id.view_pager_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("Test", "Viewpage handle the outside view touch");
                // Returning the pager's dispatch result lets swipes that start on the container
                // around the pager still move pages.
                return viewPager.dispatchTouchEvent(event);
            }
        });

        TextView nameView = findViewById(R.id.filter_name);
        downloadButton = findViewById(R.id.download_btn);
        // Passes this activity, which is the ApplyInterceptor consulted by intercept().
        downloadButton.setSourceType(1, this);
        downloadButton.setStaticsPageName(categoryName);
        filterSetNameView = findViewById(R.id.filter_set_name);
        // Bean branch: the preview list holds image pairs, and detailNameList must hold at least
        // one name, since get(0) is read here.
        if (filterItem != null) {
            viewPager.setAdapter(new FilterPreviewPagerAdapter(this, filterItem.detailPreviewImgList));
            nameView.setText(filterItem.title);
            filterSetNameView.setText(filterItem.detailNameList.get(0));
            downloadButton.bindRes(LocalResManager.ResType.FILTER, filterItem.downloadUrl, filterItem.packageName, filterItem.pluginVersion);
            downloadButton.setVideoHint(filterItem.needReward, filterItem.squareBannerUrl);
            if (filterItem.detailPreviewImgList.size() > 1) {
                viewPager.initIndicator();
                viewPager.getIndicator()
                        .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                        .setFocusResId(R.drawable.icon_shop_indicator_02)
                        .setNormalResId(R.drawable.icon_shop_indicator_01)
                        .setIndicatorPadding(DensityUtils.dpToPx(this, 6))
                        .setMargin(0, 0, 0, -DensityUtils.dpToPx(this, 21))
                        .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                        .build();
            }
        } else {
            // Plugin branch: picture ids also come in pairs, and the name comes from the first
            // entry of getFilters(), cast to IPluginFilter.
            viewPager.setAdapter(new FilterPicturePagerAdapter(this, zipPluginContext.getPictureIds()));
            nameView.setText(zipPluginContext.getTitle());
            filterSetNameView.setText(((IPluginFilter) zipPluginContext.getFilters().get(0)).getFilterName());
            downloadButton.bindResInfo(LocalResManager.ResType.FILTER, zipPluginContext);
            if (zipPluginContext.getPictureIds().size() > 1) {
                viewPager.initIndicator();
                viewPager.getIndicator()
                        .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                        .setFocusResId(R.drawable.icon_shop_indicator_02)
                        .setNormalResId(R.drawable.icon_shop_indicator_01)
                        .setIndicatorPadding(DensityUtils.dpToPx(this, 6))
                        .setMargin(0, 0, 0, -DensityUtils.dpToPx(this, 21))
                        .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                        .build();
            }
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(filterItem != null){
                    filterSetNameView.setText(filterItem.detailNameList.get(position));
                }else{
                    filterSetNameView.setText(((IPluginFilter) zipPluginContext.getFilters().get(position)).getFilterName());
                }
                BaseEventTracker.event("detail_filters_slide_o").send();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        NewLineSpan.applyTypeface(nameView);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so that no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(CloseEvent event) {
        // When opened from home, a CloseEvent is ignored and the screen stays open.
        if (enterFromHome){
            return;
        }
        finish();
    }

    /**
     * Bean entry point; categoryName is sent as the tracking key and passed to the download
     * button.
     */
    public static void startWithItem(Context context, FilterItemBean filterItem, boolean enterFromHome, String categoryName) {
        Intent intent = new Intent(context, FilterInfoActivity.class);
        intent.putExtra("INTENT_KEY_BEAN", filterItem);
        intent.putExtra("intent_key_enter_from_home", enterFromHome);
        intent.putExtra("INTENT_KEY_CATEGORY_NAME", categoryName);
        context.startActivity(intent);
    }

    /**
     * Zip entry point with no category, so the show event in onCreate reports "unknown".
     */
    public static void startWithZipPath(Context context, String path, boolean enterFromHome) {
        Intent intent = new Intent(context, FilterInfoActivity.class);
        intent.putExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH", path);
        intent.putExtra("intent_key_enter_from_home", enterFromHome);
        context.startActivity(intent);
    }


    /**
     * Each page shows two remote images: page i loads URLs 2i and 2i+1 into one contrast view.
     */
    class FilterPreviewPagerAdapter extends PagerAdapter {
        private List<String> imageUrls;
        private LayoutInflater inflater;
        private Context context;

        public FilterPreviewPagerAdapter(Context context, List<String> urls) {
            inflater = LayoutInflater.from(context);
            this.imageUrls = urls;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Integer division: with 5 URLs there are 2 pages and the fifth URL is never loaded.
            return imageUrls == null ? 0 : imageUrls.size() / 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Inflated without attaching, then added by hand; the returned view is also the key
            // that isViewFromObject compares against.
            View itemView = inflater.inflate(R.layout.item_view_filter_detail_item, container, false);
            final FilterContrastView contrastView = itemView.findViewById(R.id.filter_contrast_view);
            // CENTER_INSIDE keeps the placeholder whole, and each loaded bitmap switches the view
            // to CENTER_CROP.
            contrastView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Example: page 1 loads index 2 as the source bitmap and index 3 as the destination
            // bitmap.
            Glide.with(context).load(imageUrls.get(position * 2)).asBitmap()
                    .placeholder(R.drawable.icon_photo_default)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            contrastView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            contrastView.setSrcBitmap(resource);
                        }
                    });
            Glide.with(context).load(imageUrls.get(position * 2 + 1)).asBitmap()
                    .placeholder(R.drawable.icon_photo_default)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            contrastView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            contrastView.setDstBitmap(resource);
                        }
                    });
            container.addView(itemView);
            return itemView;
        }
    }


    /**
     * Same pairing as the preview adapter, but ids are resource ids resolved against the plugin's
     * Resources instead of URLs.
     */
    class FilterPicturePagerAdapter extends PagerAdapter {
        private List<Integer> pictureIds;
        private LayoutInflater inflater;
        private Context context;

        public FilterPicturePagerAdapter(Context context, List<Integer> ids) {
            inflater = LayoutInflater.from(context);
            this.pictureIds = ids;
            this.context = context;
        }

        @Override
        public int getCount() {
            return pictureIds == null ? 0 : pictureIds.size() / 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            View itemView = inflater.inflate(R.layout.item_view_filter_detail_item, container, false);
            final FilterContrastView contrastView = itemView.findViewById(R.id.filter_contrast_view);
            contrastView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            contrastView.setImageResource(R.drawable.icon_photo_default);
            // The plugin's own Resources are needed because the ids belong to the zip plugin, not
            // to this app.
            Resources r = zipPluginContext.getResources();

            BitmapLoader.load(new BitmapLoader.Callback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    contrastView.setSrcBitmap(bitmap);
                }

                @Override
                public void onLoadFailed() {

                }
            }, r, pictureIds.get(position * 2));
            BitmapLoader.load(new BitmapLoader.Callback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    contrastView.setDstBitmap(bitmap);
                }

                @Override
                public void onLoadFailed() {

                }
            }, r, pictureIds.get(position * 2 + 1));
            container.addView(itemView);
            return itemView;
        }
    }
}

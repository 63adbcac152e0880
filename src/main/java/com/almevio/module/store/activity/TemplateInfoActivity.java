/*
 * Shows the detail page for one template, taken either from a store TemplateItemBean or from a
 * local template package path, with a preview image fitted into a fixed-ratio box, the title, the
 * photo count and a StoreDownloadButton. onCreate picks the source and exits when neither is
 * usable, then initViews fills the screen from that source. EventBus events can close the page or
 * unlock a reward ad once a package matching packageName changes. That unlock flag, the started
 * flag and the reward bookkeeping are shared by intercept, which the download button calls, and
 * finishOrShowAd, which handles the back image.
 */
package com.almevio.module.store.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.bean.TemplateItemBean;
import com.almevio.module.store.view.StoreDownloadButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.AppBootstrap;
import unnamed.CloseEvent;
import unnamed.EventTracker;
import unnamed.BaseEventTracker;
import unnamed.IntValue;
import unnamed.LocalTemplate;
import unnamed.NewLineSpan;
import unnamed.PackageChangeEvent;
import unnamed.PermissionTask;
import com.bumptech.glide.request.animation.GlideAnimation;
import unnamed.ScreenUtils;

public class TemplateInfoActivity extends OneStoreResDetailActivity implements StoreDownloadButton.ApplyInterceptor {

    /**
     * Opens the page for a store bean; category becomes the button's statistics page name and the
     * label of the show event.
     */
    public static void startWithBean(Context context, TemplateItemBean bean, boolean enterFromHome, String category) {
        Intent intent = new Intent(context, TemplateInfoActivity.class);
        intent.putExtra("INTENT_KEY_BEAN", bean);
        intent.putExtra("intent_key_enter_from_home", enterFromHome);
        intent.putExtra("INTENT_KEY_CATEGORY_NAME", category);
        context.startActivity(intent);
    }

    /**
     * Opens the page for a template on disk; no category is passed, so the show event reports
     * "unknown".
     */
    public static void startWithPath(Context context, String pluginPath, boolean enterFromHome) {
        Intent intent = new Intent(context, TemplateInfoActivity.class);
        intent.putExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH", pluginPath);
        intent.putExtra("intent_key_enter_from_home", enterFromHome);
        context.startActivity(intent);
    }

    /**
     * Static, so every instance's onCreate reassigns it, to null when no path was passed.
     */
    private static LocalTemplate localTemplate;
    private TemplateItemBean templateBean;

    /**
     * 控件
     **/
    private ImageView backImage;
    private ImageView localImage;
    private TextView nameText;
    private TextView pictureCountText;
    private ImageView previewImage;
    private StoreDownloadButton downloadButton;
    private String categoryName;
    private boolean enterFromHome;

    // 标记是否可以广告奖励点击
    private boolean rewardUnlocked;
    // 是否已经显示过广告奖励
    private boolean rewardShown;
    // 用于限速，最频繁允许1次/5s
    private long lastRewardTime;
    // 模板包名
    private String packageName;
    private boolean isStarted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intentData = getIntent();
        enterFromHome = intentData.getBooleanExtra("intent_key_enter_from_home", false);
        templateBean = (TemplateItemBean) intentData.getSerializableExtra("INTENT_KEY_BEAN");
        String localTemplatePath = intentData.getStringExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH");
        categoryName = intentData.getStringExtra("INTENT_KEY_CATEGORY_NAME");
        // An empty or missing path means no local template. When both a bean and a path arrive,
        // the bean wins for packageName and for what initViews shows.
        localTemplate = TextUtils.isEmpty(localTemplatePath) ? null : new LocalTemplate(localTemplatePath);
        // Finishes before setContentView when there is no source or the local package fails
        // isValid, so initViews can rely on one usable source.
        if (templateBean == null && localTemplate == null) {
            finish();
            return;
        } else if (localTemplate != null && !localTemplate.isValid()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_template_detail);
        initViews();
        // Registration comes after the early exits, so the event handlers only run on a page whose
        // views are built.
        EventBus.getDefault().register(this);
        // packageName is what PackageChangeEvent is matched against to unlock the reward.
        packageName = templateBean == null ?
                localTemplate.getResId() : templateBean.packageName;
        EventTracker.event("shop_detail_show_s")
                .param("eb_key1", TextUtils.isEmpty(categoryName) ? "unknown" : categoryName)
                .param("eb_key2", packageName)
                .send();
    }

    private void initViews() {
        backImage = findViewById(R.id.back_img);
        localImage = findViewById(R.id.local_img);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOrShowAd();
            }
        });
        localImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (templateBean == null) {
                    finish();
                }

                BaseEventTracker.event("shop_manage_c")
                        .param("eb_key1", "template_detail")
                        .send();

                //  跳转到管理列表
                ResLocalManageActivity.start(TemplateInfoActivity.this, LocalResManager.ResType.TEMPLATE, enterFromHome);
            }
        });

        localImage.setVisibility(View.GONE);
        nameText = findViewById(R.id.template_name);
        NewLineSpan.applyTypeface(nameText);
        pictureCountText = findViewById(R.id.template_tv_picture_count);
        previewImage = findViewById(R.id.image_view);
        downloadButton = findViewById(R.id.download_btn);
        downloadButton.setSourceType(1, this);
        downloadButton.setStaticsPageName(categoryName);
        //计算PreviewImg的宽高
        int screenWidth = ScreenUtils.screenWidth;
        int screenHeight = ScreenUtils.screenHeight;
        // The box is the screen width less 40dp on each side by 58% of the screen height, then one
        // side is cut to a 280:373 shape. Example: 1080x1920 with 40dp = 120px gives 840x1113;
        // 840*373/280 = 1119 exceeds 1113, so the width becomes 1113*280/373 = 835, giving a box
        // of 835x1113.
        int boxWidth = (int) (screenWidth - ScreenUtils.dpToPx(40.0f) * 2);
        int boxHeight = (int) (screenHeight * 0.58);
        int ratioWidth = 280;
        int ratioHeight = 373;
        if (boxWidth * ratioHeight / ratioWidth > boxHeight) {
            boxWidth = boxHeight * ratioWidth / ratioHeight;
        } else {
            boxHeight = boxWidth * ratioHeight / ratioWidth;
        }
        previewImage.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewImage.getLayoutParams();
        // Without layout params the box is not applied to the view, but targetWidth and
        // targetHeight below still use it.
        if (params != null) {
            params.height = boxHeight;
            params.width = boxWidth;
        }

        if (templateBean != null) {
            previewImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_photo_default));
            final int targetHeight = boxHeight;
            final int targetWidth = boxWidth;
            // Expects detailPreviewImgList to hold at least one URL; only the first is loaded.
            // Integer.MIN_VALUE is Glide's original-size marker, so the bitmap arrives unscaled
            // and is fitted by hand in onResourceReady.
            Glide.with(this).load(templateBean.detailPreviewImgList.get(0))
                    .asBitmap()
                    .placeholder(R.drawable.icon_photo_default)
                    .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            // 按原图比例缩放到预览框以内
                            if (height > targetHeight) {
                                height = targetHeight;
                                width = height * width / resource.getHeight();
                                if (width > targetWidth) {
                                    width = targetWidth;
                                    height = resource.getHeight() * width / resource.getWidth();
                                }
                            } else {
                                width = targetWidth;
                                height = width * resource.getHeight() / resource.getWidth();
                                if (height > targetHeight) {
                                    height = targetHeight;
                                    width = resource.getWidth() * height / resource.getHeight();
                                }
                            }
                            FrameLayout.LayoutParams params =
                                    (FrameLayout.LayoutParams) previewImage.getLayoutParams();
                            params.height = height;
                            params.width = width;
                            // The view now has the image's own ratio, so FIT_XY does not distort
                            // it; until this point CENTER showed the placeholder unscaled.
                            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            previewImage.setImageBitmap(resource);
                        }
                    });
            nameText.setText(templateBean.title);
            downloadButton.bindRes(LocalResManager.ResType.TEMPLATE, templateBean.downloadUrl, templateBean.packageName, templateBean.pluginVersion);
            downloadButton.setVideoHint(templateBean.needReward, templateBean.storeImageUrl);
            pictureCountText.setText(String.format(getString(R.string.template_detail_msg_picture_count), templateBean.templatePicCount));
        } else {
            // The local branch decodes the package icon at once and fits it into the same box.
            // Example with box 835x1113: a 1200x1600 icon is taller than the box, so width becomes
            // 1113*1200/1600 = 834, which fits, and height is set to 1113.
            Bitmap icon = BitmapFactory.decodeResource(localTemplate.getResources(), localTemplate.getIconRes());
            //计算出等比详情图片宽高
            int imgWidth = icon.getWidth();
            int imgHeight = icon.getHeight();
            if (imgHeight > boxHeight) {
                imgWidth = boxHeight * imgWidth / imgHeight;
                if (imgWidth > boxWidth) {
                    imgWidth = boxWidth;
                    imgHeight = imgHeight * imgWidth / icon.getWidth();
                } else {
                    imgHeight = boxHeight;
                }
            } else {
                imgWidth = boxWidth;
                imgHeight = imgWidth * imgHeight / icon.getWidth();
                if (imgHeight > boxHeight) {
                    imgHeight = boxHeight;
                    imgWidth = icon.getWidth() * imgHeight / icon.getHeight();
                }

            }
            FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) previewImage.getLayoutParams();
            parms.height = imgHeight;
            parms.width = imgWidth;
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            previewImage.setImageBitmap(icon);
            nameText.setText(localTemplate.getTitle());
            //下载按钮的设置
            downloadButton.bindResInfo(LocalResManager.ResType.TEMPLATE, localTemplate);
            pictureCountText.setText(String.format(getString(R.string.template_detail_msg_picture_count), localTemplate.getPhotoCount()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // intercept only runs an ad while the screen is between onStart and onStop.
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
    }

    /**
     * Closes on any CloseEvent whose source is not 1; a page entered from home ignores this event
     * and the IntValue one below.
     */
    @Subscribe
    public void onEvent(CloseEvent event) {
        if (enterFromHome) return;
        if (event.source != 1) {
            finish();
        }
    }

    @Subscribe
    public void onEvent(IntValue value) {
        if (enterFromHome) return;
        // An IntValue of 2 is the one value that closes the page.
        if (value.value == 2) {
            finish();
        }
    }

    /**
     * Unlocks the reward once an event names this page's package; other packages and empty names
     * are ignored, and the flag is never reset in this instance.
     */
    @Subscribe
    public void onEvent(PackageChangeEvent event) {
        if (event == null || TextUtils.isEmpty(event.getPackageName())) return;
        if (event.getPackageName().equals(packageName)) {
            rewardUnlocked = true;
        }
    }

    /**
     * Returns true when it has shown a reward ad; apply then runs from the PermissionTask callback
     * once onPermissionGranted fires. It needs the reward unlocked, the page started and more than
     * 5000 ms since the last shown ad; lastRewardTime starts at 0, so the first call passes the
     * time check.
     */
    @Override
    public boolean intercept() {
        if (rewardUnlocked && isStarted && System.currentTimeMillis() - lastRewardTime > 5000) {
            boolean adShown = AppBootstrap.getInstance().showAd(1090, this);
            if (adShown) {
                lastRewardTime = System.currentTimeMillis();
            }
            if (adShown) {
                // Setting rewardShown here stops finishOrShowAd from showing a second ad on back.
                rewardShown = true;
                PermissionTask.PermissionCallback callback = new PermissionTask.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        if (downloadButton != null) {
                            downloadButton.apply();
                        }
                    }
                };
                AppBootstrap.getInstance().show(1090, new PermissionTask(callback, 1090));
                return true;
            }
        }
        return false;
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Back path: after an unlock and before any reward ad has appeared, it tries an ad and leaves
     * finish to the callback, finishing at once if no ad is shown. In every other case it finishes
     * directly.
     */
    public void finishOrShowAd() {
        if (rewardUnlocked && !rewardShown) {
            boolean adShown = AppBootstrap.getInstance().showAd(1090, this);
            if (adShown) {
                rewardShown = true;
                PermissionTask permissionTask = new PermissionTask(new PermissionTask.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        finish();
                    }
                }, 1090);
                AppBootstrap.getInstance().show(1090, permissionTask);
            } else {
                finish();
            }
            return;
        }

        finish();
    }
}

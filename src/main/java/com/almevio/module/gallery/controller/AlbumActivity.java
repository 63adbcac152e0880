/*
 * Hosts a two-tab media gallery and routes a tapped item by the mode the screen was started in. It
 * can return the item to the caller as a result, add it to a selection strip for a collage or
 * template, or open an editor or preview. Static start helpers put mode flags, a template package
 * name and a preselected list into the Intent. Several of them first call showLaunchAd and, when
 * it returns true, pass the start to a PermissionTask callback given to AppBootstrap.show instead.
 * handleIntent turns those extras into mode flags on each create and new intent. The selectedMedia
 * list feeds the strip adapter, the count text and the OK button, and tapping a folder opens a
 * sub-album over the tabs that back closes first.
 */
package com.almevio.module.gallery.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almevio.camera.R;
import com.almevio.db.TemplateEntity;
import com.almevio.module.camera.controller.CameraActivity;
import com.almevio.module.collage.activity.EditCollageActivity;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.bean.MediaItem;
import com.almevio.module.edit.controller.EditPictureActivity;
import com.almevio.module.edit.controller.PreviewPhotoActivity;
import com.almevio.module.gallery.view.GalleryFragment;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.activity.ShangDianActivity;
import com.almevio.module.template.activity.EditTemplateActivity;
import com.quaberio.base.OnePermissionActivity;
import com.quaberio.utils.SpanUtils;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import unnamed.AppBootstrap;
import unnamed.BaseItemAdapter;
import unnamed.ConfirmDialog;
import unnamed.EventTracker;
import unnamed.BaseEventTracker;
import unnamed.GallerySelectedAdapter;
import unnamed.Mapper;
import unnamed.PermissionTask;
import unnamed.TabPagerAdapter;

public class AlbumActivity extends OnePermissionActivity
        implements View.OnClickListener, GalleryFragment.GalleryFragmentListener {
    /**
     * Each entry becomes one GalleryFragment tab in initTopViews, in this order, so the array's
     * length sets the tab count.
     */
    public static final int[] tabTypes = {0, 1};
    private ImageView cameraButton;
    private Group topGroup;
    private Group subGroup;
    private SlidingTabLayout tabLayout;
    private GalleryFragment subAlbumFragment;
    private TextView subTitle;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ImageView backButton;
    private String editFuncData;
    private int editFunc;
    //为照片拼图添加的标志
    private boolean isCollage;

    /**
     * Result mode: a tapped item goes back to the caller under "change_media_bean" and the screen
     * finishes, with no selection strip.
     */
    private boolean isForCollage;

    /**
     * Result mode handled exactly like isForCollage in onMediaItemClick; it also counts toward
     * isCollageMode.
     */
    private boolean isForAdd;
    //为模板添加照片的标志
    private boolean isTemplate;

    /**
     * Result mode for swapping one photo of a template; it counts toward isTemplateMode but does
     * not show the selection strip.
     */
    private boolean isForTemplateChange;

    /**
     * Set when the Intent action is GET_CONTENT or PICK; it takes priority over every other mode
     * when an item is tapped.
     */
    private boolean isPickMode;

    //已选择的图片
    private ArrayList<MediaBean> selectedMedia = new ArrayList<>();
    /**
     * Created once, lazily, in initSelectedList and rebuilt in onActivityResult; it stays null
     * outside collage and template modes, so strip code must only run in those modes.
     */
    private GallerySelectedAdapter selectedAdapter;
    private View mediaSelectContent;
    private RecyclerView selectedRecyclerView;
    private View selectOkButton;
    private TextView selectCountTipsLeft;
    private TextView selectCountTips;
    /**
     * Only set in template mode, from the template's photo count; it stays 0 in every other mode.
     */
    private int maxSelectCount;
    private String templatePkgName;
    /**
     * Built once on the first failed template check in onClick and reused on later taps; onDestroy
     * clears it.
     */
    private ConfirmDialog dialog;
    /**
     * Shows ad 1089. When it shows (true), the start below is deferred until the ad closes. It
     * happens inside PermissionTask.onPermissionGranted, shown through AppBootstrap with the same id.
     */
    private static boolean showLaunchAd(Activity activity) {
        return AppBootstrap.getInstance().showAd(1089, activity);
    }

    /**
     * 启动相册页面
     */
    public static void startAlbum(final Activity activity, boolean withAd) {
        // With withAd false the ad check is skipped entirely; otherwise the start runs either now
        // or from the callback, never both, because of the if/else.
        if (withAd && showLaunchAd(activity)) {
            AppBootstrap.getInstance().show(1089, new PermissionTask(new PermissionTask.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    Intent intent = new Intent(activity, AlbumActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            }, 1089));
        } else {
            Intent intent = new Intent(activity, AlbumActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * 启动带编辑功能的相册
     */
    public static void startWithEditFunc(final Activity activity, final int editFunction) {
        // Unlike the other starters, no CLEAR_TOP flag is added here, so the new gallery is
        // stacked even if one already exists.
        if (showLaunchAd(activity)) {
            AppBootstrap.getInstance().show(1089, new PermissionTask(new PermissionTask.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    Intent intent = new Intent(activity, AlbumActivity.class);
                    intent.putExtra("edit_func", editFunction);
                    activity.startActivity(intent);
                }
            }, 1089));
        } else {
            Intent intent = new Intent(activity, AlbumActivity.class);
            intent.putExtra("edit_func", editFunction);
            activity.startActivity(intent);
        }
    }

    /**
     * Starts the multi-select collage mode; selectedMedia becomes the strip's initial contents
     * through the "select_path_list" extra read in handleIntent.
     */
    public static void startForCollage(final Activity activity, final ArrayList<MediaBean> selectedMedia) {

        if (showLaunchAd(activity)) {
            AppBootstrap.getInstance().show(1089, new PermissionTask(new PermissionTask.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    Intent intent = new Intent(activity, AlbumActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("is_collage", true);
                    intent.putParcelableArrayListExtra("select_path_list", selectedMedia);
                    activity.startActivity(intent);
                }
            }, 1089));
        } else {
            Intent intent = new Intent(activity, AlbumActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_collage", true);
            intent.putParcelableArrayListExtra("select_path_list", selectedMedia);
            activity.startActivity(intent);

        }
    }

    /**
     * Keeps the caller open by passing false for finishActivity.
     */
    public static void startForTemplate(final Activity activity, @NonNull final String templatePkgName, final ArrayList<MediaBean> selectedMedia) {
        startForTemplate(activity, templatePkgName, selectedMedia, false);
    }

    /**
     * finishActivity closes the caller right after the start. On the deferred path this only
     * happens once onPermissionGranted runs.
     */
    public static void startForTemplate(final Activity activity, @NonNull final String templatePkgName, final ArrayList<MediaBean> selectedMedia, final boolean finishActivity) {
        if (showLaunchAd(activity)) {
            AppBootstrap.getInstance().show(1089, new PermissionTask(new PermissionTask.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    Intent intent = new Intent(activity, AlbumActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("is_template", true);
                    intent.putExtra("data_template_pkg_name", templatePkgName);
                    intent.putParcelableArrayListExtra("select_path_list", selectedMedia);
                    activity.startActivity(intent);
                    if (finishActivity) {
                        activity.finish();
                    }
                }
            }, 1089));
        } else {
            Intent intent = new Intent(activity, AlbumActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_template", true);
            intent.putExtra("data_template_pkg_name", templatePkgName);
            intent.putParcelableArrayListExtra("select_path_list", selectedMedia);
            activity.startActivity(intent);
            if (finishActivity) {
                activity.finish();
            }
        }
    }

    /**
     * No ad check here; the caller gets the chosen MediaBean back in onActivityResult under
     * "change_media_bean".
     */
    public static void startForCollageResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra("is_for_collage", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForTemplateChangeResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra("is_for_template_change", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForAddResult(Activity activity, int requestCode){
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra("is_for_add", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String buildRouterUrl(int function, String editFuncData) {
        return String.format(Locale.US,
                "router://camera-awesome/Gallery?edit_func=%d&edit_func_data=%s&", function, editFuncData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // blocked comes from the base activity. When it is set, the layout is never inflated, so
        // every later step that touches views is skipped.
        if (blocked) {
            return;
        }
        setContentView(R.layout.activity_gallery);
        // initViews must come before handleIntent, because handleIntent shows or hides
        // mediaSelectContent and writes the count texts.
        initViews();
        handleIntent(getIntent());
        // Runs after handleIntent, so pagerAdapter is still null during the first handleIntent;
        // that method does not touch the pager.
        initTopViews();
        initSubViews();
        loadAd();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The select panel is made clickable and focusable so taps on its empty areas stop there
     * instead of reaching the gallery grid beneath.
     */
    private void initViews() {
        mediaSelectContent = findViewById(R.id.media_select_content);
        mediaSelectContent.setClickable(true);
        mediaSelectContent.setFocusable(true);
        selectedRecyclerView = findViewById(R.id.selected_content_recycler_view);
        selectOkButton = findViewById(R.id.select_ok);
        selectCountTipsLeft = findViewById(R.id.select_count_tips_left);
        selectCountTips = findViewById(R.id.select_count_tips);
        selectOkButton.setOnClickListener(this);
    }

    @Override
    @NonNull
    protected List<String> getRequiredPermissions() {
        List<String> list = new ArrayList<String>();
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return list;
    }

    @Override
    protected void onPermissionResult(boolean granted) {
        // The pager is refreshed whether or not permission was granted; the null check covers a
        // result arriving before initTopViews has built the adapter.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every flag is rewritten from the given Intent, so a new intent through onNewIntent fully
     * replaces the previous mode.
     */
    private void handleIntent(Intent it) {
        if (it == null) {
            return;
        }
        if (TextUtils.equals(it.getAction(), Intent.ACTION_GET_CONTENT)
                || TextUtils.equals(it.getAction(), Intent.ACTION_PICK)) {
            isPickMode = true;
        } else {
            isPickMode = false;
        }
        // A non-negative "edit_func" extra wins; only when it is missing is the data URI
        // consulted, so a link cannot override an explicit extra.
        editFunc = it.getIntExtra("edit_func", -1);
        if (editFunc == -1) {
            parseUriParams(it);
        }

        isCollage = it.getBooleanExtra("is_collage", false);
        isForCollage = it.getBooleanExtra("is_for_collage", false);
        isForAdd = it.getBooleanExtra("is_for_add", false);
        isTemplate = it.getBooleanExtra("is_template", false);
        isForTemplateChange = it.getBooleanExtra("is_for_template_change", false);

        // The template must exist and need at least one photo, otherwise finish() is called;
        // finish() does not return, so the rest of this method still runs.
        if (isTemplate) {
            templatePkgName = it.getStringExtra("data_template_pkg_name");
            if (!TextUtils.isEmpty(templatePkgName)) {
                TemplateEntity templateEntity = LocalResManager.getInstance().findTemplate(templatePkgName);
                if (templateEntity != null) {
                    maxSelectCount = templateEntity.getRes().getPhotoCount();
                    if (maxSelectCount <= 0) {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }

        }
        //如果intent中携带了选中图片的库，则覆盖空白集合。
        ArrayList<MediaBean> extraSelectList = it.getParcelableArrayListExtra("select_path_list");
        // Replaces the contents only when the extra is present. Without the extra, the current
        // selection is kept. The same list object stays, since the strip's adapter holds it.
        if (extraSelectList != null) {
            selectedMedia.clear();
            selectedMedia.addAll(extraSelectList);
            if (selectedAdapter != null) {
                selectedAdapter.notifyDataSetChanged();
            }
        }

        // Only collage and template modes show the strip; the result modes and plain browsing hide
        // it.
        if (isCollage || isTemplate) {
            mediaSelectContent.setVisibility(View.VISIBLE);
            if (isCollage) {
                selectCountTipsLeft.setText(getString(R.string.gallery_select_tips_1));
            } else if (isTemplate) {
                // Builds "tips_2 N tips_3" with the count N in red between spaces and the two
                // texts in dark grey, e.g. N = 4 is shown in red.
                selectCountTipsLeft.setText(new SpanUtils().append(getString(R.string.gallery_select_tips_2)).setForegroundColor(Color.parseColor("#333333")).append(" " + maxSelectCount + " ").setForegroundColor(Color.parseColor("#ff6671")).append(getString(R.string.gallery_select_tips_3)).setForegroundColor(Color.parseColor("#333333")).create());
            }
            initSelectedList();
            updateSelectionUi();
        } else {
            mediaSelectContent.setVisibility(View.GONE);
        }
        // Both checks can set a name; if a future mode made both true, the template name would win
        // because it is set last.
        if (isCollageMode()) {
            pageTracker.setPageName("gallery_collage");
        }
        if (isTemplateMode()) {
            pageTracker.setPageName("gallery_template");
        }
    }

    /**
     * Groups the three collage-related flags; it is used for the page name and the strip's delete
     * event.
     */
    public boolean isCollageMode() {
        return isCollage || isForCollage || isForAdd;
    }

    public boolean isTemplateMode() {
        return isTemplate || isForTemplateChange;
    }

    /**
     * 根据两个计数更新界面
     */
    private void updateSelectionUi() {
        selectCountTips.setText(String.format(getString(R.string.gallery_select_tips_4), String.valueOf(selectedMedia.size())));
        if (selectedMedia.size() > 0) {
            if (isTemplateMode()) {
                if (selectedMedia.size() == maxSelectCount) {
                    selectOkButton.setBackgroundResource(R.drawable.btn_collage_ok);
                } else {
                    selectOkButton.setBackgroundResource(R.drawable.btn_collage_choice_grey);
                }
            } else {
                selectOkButton.setBackgroundResource(R.drawable.btn_collage_ok);
            }
        } else {
            selectOkButton.setBackgroundResource(R.drawable.btn_collage_choice_grey);
        }
    }

    /**
     * Guarded by the null check, so repeated handleIntent calls reuse the first adapter and
     * animator instead of stacking new ones.
     */
    private void initSelectedList() {
        if (isCollage || isTemplate) {
            if (selectedAdapter == null) {
                selectedAdapter = new GallerySelectedAdapter(AlbumActivity.this, selectedMedia);
                selectedAdapter.setOnItemClickListener(itemClickListener);
                LinearLayoutManager layoutManager = new LinearLayoutManager(AlbumActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                selectedRecyclerView.setLayoutManager(layoutManager);
                selectedRecyclerView.setAdapter(selectedAdapter);
                DefaultItemAnimator animator = new DefaultItemAnimator();
                // These 200 ms durations also set the 400 ms lockout after a strip removal in
                // itemClickListener.
                animator.setAddDuration(200);
                animator.setRemoveDuration(200);
                selectedRecyclerView.setItemAnimator(animator);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers see and affect the same selection the strip
     * shows.
     */
    public List<MediaBean> getSelectedMedia() {
        return selectedMedia;
    }

    /**
     * Leaves editFunc at -1 when there is no data URI. A missing or non-numeric edit_func makes
     * Integer.parseInt throw (null input throws NumberFormatException), which resets editFunc to
     * -1, so a bad link falls back to preview.
     */
    private void parseUriParams(Intent it) {
        Uri uri = it.getData();
        if (uri == null) {
            return;
        }
        try {
            editFunc = Integer.parseInt(uri.getQueryParameter("edit_func"));
            editFuncData = uri.getQueryParameter("edit_func_data");
        } catch (Exception e) {
            editFunc = -1;
        }
    }

    private void initTopViews() {
        topGroup = findViewById(R.id.gallery_top_group);
        topGroup.setReferencedIds(new int[]{R.id.gallery_tab_layout, R.id.gallery_camera,
                R.id.gallery_view_pager});
        tabLayout = findViewById(R.id.gallery_tab_layout);
        backButton = findViewById(R.id.gallery_back);
        backButton.setOnClickListener(this);
        cameraButton = findViewById(R.id.gallery_camera);
        cameraButton.setOnClickListener(this);
        viewPager = findViewById(R.id.gallery_view_pager);

        // Each tab gets this activity as listener, so folder and item taps from either tab arrive
        // in onFolderSelected and onMediaItemClick.
        List<GalleryFragment> tabs = new ArrayList<>(2);
        for (int type : tabTypes) {
            GalleryFragment fragment = GalleryFragment.newInstance(type, null);
            fragment.setListener(this);
            tabs.add(fragment);
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this, tabs);
        viewPager.setAdapter(pagerAdapter);
        // The tab strip is bound after the pager has its adapter, since it reads the pages from
        // it.
        tabLayout.setViewPager(viewPager);
    }

    private void initSubViews() {
        subGroup = findViewById(R.id.gallery_sub_group);
        subGroup.setReferencedIds(new int[]{R.id.gallery_sub_title, R.id.gallery_sub_container});
        subGroup.setVisibility(View.GONE);
        subTitle = findViewById(R.id.gallery_sub_title);
    }

    private void loadAd() {
        ViewGroup adContainer = findViewById(R.id.ad_container);
        // Fills the ad_container view with a banner using the ad_translate animation; the id 1003
        // differs from the 1089 used by the start helpers.
        AppBootstrap.getInstance().load(1003, adContainer, R.anim.ad_translate);
    }

    /**
     * Shows one folder's contents as tab type 0, scoped to info's path, over the tabs. The top
     * group becomes INVISIBLE, which makes onBackPressed close this view instead of leaving.
     */
    private void showSubAlbum(MediaItem info) {
        if (info == null) {
            return;
        }
        subGroup.setVisibility(View.VISIBLE);
        topGroup.setVisibility(View.INVISIBLE);
        subTitle.setText(info.getTitle());
        subAlbumFragment = GalleryFragment.newInstance(0, info.getPath());
        subAlbumFragment.setListener(AlbumActivity.this);
        // The tag is how hideSubAlbum finds this fragment again, so both methods must keep the
        // same string.
        getSupportFragmentManager().beginTransaction().add(R.id.gallery_sub_container,
                subAlbumFragment, "tag_sub_albums").commit();
    }

    private void hideSubAlbum() {
        subGroup.setVisibility(View.GONE);
        topGroup.setVisibility(View.VISIBLE);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_sub_albums");
        // Groups are switched back first, so even without a tagged fragment the tabs become
        // visible again.
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (blocked) {
            return;
        }
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if (blocked) {
            return;
        }
        // isShown is false while the sub-album is open, because showSubAlbum made the top group
        // INVISIBLE.
        if (topGroup.isShown()) {
            super.onBackPressed();
        } else {
            hideSubAlbum();
        }
    }

    @Override
    public void onFolderSelected(MediaItem info) {
        showSubAlbum(info);
    }

    /**
     * The branches run in priority order: pick mode, the three result modes, the selection-strip
     * modes, then plain browsing. Only the first matching mode acts.
     */
    @Override
    public void onMediaItemClick(MediaBean media, boolean loadOrigin, int currentID) {
        if (isPickMode) {
            // Reuses the launching Intent as the result, setting the tapped item's URI as its
            // data, as pick callers expect.
            Intent it = getIntent();
            it.setData(media.uri);
            setResult(Activity.RESULT_OK, it);
            finish();
        } else if (isForCollage || isForAdd) {
            Intent it = getIntent();
            it.putExtra("change_media_bean", media);
            setResult(Activity.RESULT_OK, it);
            finish();
        } else if (isForTemplateChange) {
            Intent it = getIntent();
            it.putExtra("change_media_bean", media);
            setResult(Activity.RESULT_OK, it);
            finish();
        } else if (isCollage || isTemplate) {
            //不管在哪都立即刷新选择列表
            if (isCollage && selectedMedia.size() >= 12) {
                Toast.makeText(this, String.format(getString(R.string.gallery_select_tips_5), "12"), Toast.LENGTH_SHORT).show();
                return;
            }
            if (isTemplate) {
                // With maxSelectCount 3, a fourth tap at size 3 shows the "limit reached" toast,
                // while a size above 3 (from a preloaded list) shows the other message and also
                // blocks the add.
                if (selectedMedia.size() == maxSelectCount) {
                    Toast.makeText(this, String.format(getString(R.string.gallery_select_tips_5), String.valueOf(maxSelectCount)), Toast.LENGTH_SHORT).show();
                    return;
                } else if (selectedMedia.size() > maxSelectCount) {
                    Toast.makeText(this, String.format(getString(R.string.gallery_select_tips_6), String.valueOf(maxSelectCount)), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Items without a file path are silently ignored so they never enter the strip.
            if (media.path == null) {
                return;
            }
            // Appends at the current end index; the scroll target and count text are read after
            // the add, so they see the new size.
            selectedAdapter.addItem(selectedMedia.size(), media);
            selectedRecyclerView.smoothScrollToPosition(selectedMedia.size() - 1);
            // Tells every open grid about the item so it can update its display of that media.
            refreshMedia(media);
            updateSelectionUi();
        } else {
            if (editFunc != -1) {
                //跳转到编辑页面
                EditPictureActivity.startWithEditFunc(this, media, editFunc, editFuncData);
            } else {
                PreviewPhotoActivity.start(this, media, loadOrigin);
            }

        }
    }

    /**
     * Pushes one media change to both tabs and, when it exists, the sub-album; onActivityResult
     * passes null after rebuilding the whole list.
     */
    private void refreshMedia(MediaBean media) {

        pagerAdapter.updateMedia(media);
        if (subAlbumFragment != null) {
            subAlbumFragment.updateMedia(media);
        }

    }
    /**
     * Removes a tapped strip item, locking the adapter while the remove animation runs so rapid
     * taps cannot remove by stale positions. The grids are told about the item before it is
     * removed.
     */
    private BaseItemAdapter.OnItemClickListener itemClickListener = new BaseItemAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, final int position) {
            if (!selectedAdapter.isEnabled()) {
                return;
            }
            if (selectedMedia == null) {
                return;
            }
            selectedAdapter.setEnabled(false);
            synchronized (selectedMedia) {
                MediaBean model = null;
                try {
                    // Any exception from getItem, such as a stale position, is treated like a
                    // missing item and only re-enables the adapter.
                    model = selectedAdapter.getItem(position);
                } catch (Exception e) {

                }
                if (model == null) {
                    selectedAdapter.setEnabled(true);
                    return;
                }
                refreshMedia(model);

                if (selectedRecyclerView.getItemAnimator() != null) {
                    selectedAdapter.removeItem(position);
                    // The lock is lifted after twice the remove duration, 400 ms with the 200 ms
                    // set in initSelectedList, so the animation finishes first.
                    selectedRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectedAdapter.setEnabled(true);
                        }
                    }, selectedRecyclerView.getItemAnimator().getRemoveDuration() * 2);
                } else {
                    selectedAdapter.removeItem(position);
                    selectedAdapter.setEnabled(true);
                }
                updateSelectionUi();
            }
            // Only collage and template modes show the strip, so one of these two events is always
            // sent here.
            if (isCollageMode()) {
                BaseEventTracker.event("gallery_collage_delete_c").send();
            } else if (isTemplateMode()) {
                BaseEventTracker.event("gallery_template_delete_c").send();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 1 is the one passed to EditCollageActivity.start in onClick. resultCode is
        // not checked, so any returned data with a list resets the selection.
        if (requestCode == 1) {
            if (data != null) {
                //更新选中列表
                ArrayList<MediaBean> extraSelectList = data.getParcelableArrayListExtra("select_path_list");
                if (extraSelectList != null) {
                    selectedMedia.clear();
                    selectedMedia.addAll(extraSelectList);
                }
                // A fresh adapter is built over the same list and attached, which redraws the
                // strip from scratch instead of notifying changes item by item.
                selectedAdapter = new GallerySelectedAdapter(AlbumActivity.this, selectedMedia);
                selectedAdapter.setOnItemClickListener(itemClickListener);
                selectedRecyclerView.setAdapter(selectedAdapter);
                // Scrolls to the last item only when there are at least two, so a single-item
                // strip stays at its start.
                if (selectedMedia.size() > 1) {
                    selectedRecyclerView.scrollToPosition(selectedMedia.size() - 1);
                }
                // Clears any lock left by a removal that was pending when the editor opened.
                selectedAdapter.setEnabled(true);
                refreshMedia(null);
                updateSelectionUi();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == cameraButton) {
            CameraActivity.start(this);
            EventTracker.trackGalleryCamera();
        } else if (v == selectOkButton) {
            //跳转到编辑页面
            if (selectedMedia.size() == 0) {
                return;
            }
            if (isCollage) {
                BaseEventTracker.event("gallery_collage_ok_c").param("eb_key1", selectedMedia.size()).send();
                // Request code 1 brings the edited list back through onActivityResult.
                EditCollageActivity.start(this, selectedMedia, 1);
            } else if (isTemplate) {
                // The count must match exactly, as the button colour in updateSelectionUi shows.
                if (selectedMedia.size() != maxSelectCount) {
                    Toast.makeText(this, String.format(getString(R.string.gallery_select_tips_6), String.valueOf(maxSelectCount)), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The template is looked up again here, so a template removed or made invalid
                // since handleIntent leads to the dialog instead of the editor.
                TemplateEntity templateEntity = LocalResManager.getInstance().findTemplate(templatePkgName);
                if (templateEntity == null || !templateEntity.getRes().isValid()) {
                    if (dialog == null) {
                        dialog = new ConfirmDialog(this);
                        dialog.setTitle(R.string.dialog_title);
                        dialog.setMessage(R.string.gallery_select_tips_7);
                        // Both buttons close the dialog and this screen; the positive one first
                        // opens ShangDianActivity with the current selection.
                        dialog.setNegativeButton(R.string.dialog_btn_no, new Mapper<View, Unit>() {
                            @Override
                            public Unit invoke(View view) {
                                dialog.dismiss();
                                finish();
                                return null;
                            }
                        });
                        dialog.setPositiveButton(R.string.dialog_btn_yes, new Mapper<View, Unit>() {
                            @Override
                            public Unit invoke(View view) {
                                ShangDianActivity.launchWithMedia(AlbumActivity.this,ShangDianActivity.EnterStoreType.HOME,3,selectedMedia  );
                                dialog.dismiss();
                                finish();
                                return null;
                            }
                        });
                    }
                    // Guards against showing twice or on a closing activity, since the dialog is
                    // reused across taps.
                    if (!dialog.isShowing() && !isFinishing()) {
                        dialog.show();
                    }
                } else {
                    BaseEventTracker.event("gallery_template_ok_c").param("eb_key1", templatePkgName).send();
                    EditTemplateActivity.start(this, selectedMedia, templatePkgName);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (blocked) {
            return;
        }
        // Dismissing a dialog that is still showing before the window goes away avoids leaking its
        // window; the field is then cleared so nothing holds this activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    protected int getPermissionTipRes() {
        return R.string.tips_of_gallery_permission;
    }

    @Override
    public String getPageName() {
        return "gallery";
    }
}

/*
 * Full-screen preview of the photos and videos in an album. start passes the selected media and a
 * root-album flag through the intent. onCreate binds the views, and loadMedia queries the list on
 * a background thread, locates the selected item and posts setupAdapter to the main handler. Page
 * changes keep currentIndex, currentMedia and the "n/total" title in step. The toolbar opens the
 * camera, shares or edits currentMedia, or confirms and deletes it. loadMedia runs again when the
 * permission result arrives, which builds a new adapter.
 */
package com.almevio.module.edit.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.camera.controller.CameraActivity;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.view.ViewPagerFixed;
import com.quaberio.base.OnePermissionActivity;
import com.quaberio.utils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import unnamed.ConfirmDialog;
import unnamed.EventTracker;
import unnamed.Mapper;
import unnamed.MediaRepository;
import unnamed.ShareHelper;

/**
 * 照片预览界面
 */
public class PreviewPhotoActivity extends OnePermissionActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * 启动预览页面
     *
     * @param context
     * @param selectedMedia 选中的媒体文件
     * @param isRootAlbum   是否从根目录进入
     */
    public static void start(Context context, MediaBean selectedMedia,
                             boolean isRootAlbum) {
        Intent intent = new Intent(context, PreviewPhotoActivity.class);
        // These extra keys are read back in loadMedia, where the bean is taken out as a
        // Parcelable.
        intent.putExtra("key_media_bean", selectedMedia);
        intent.putExtra("key_is_root_albums", isRootAlbum);
        context.startActivity(intent);
    }

    private ViewPagerFixed viewPager;
    private PhotoPagerAdapter adapter;
    private TextView titleView;                //标题显示数量
    private ImageView cameraButton;            //拍照
    private ImageView backButton;              //返回
    private ImageView deleteButton;            //删除
    private ImageView shareButton;             //分享
    private ImageView editButton;              //编辑

    private MediaBean currentMedia;            //当前的媒体文件
    private List<MediaBean> mediaList;         //媒体列表
    /**
     * Index of currentMedia in mediaList; it reaches -1 only after the last remaining item is
     * deleted.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        initViews();
        loadMedia(getIntent());
    }

    @Override
    @NonNull
    protected List<String> getRequiredPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        return permissions;
    }

    @Override
    protected int getPermissionTipRes() {
        return R.string.tips_of_preview_permission;
    }

    /**
     * Reloads whatever the value of allPassed, so the media query runs again even if the
     * permission is denied.
     */
    @Override
    protected void onPermissionResult(boolean allPassed) {
        loadMedia(getIntent());
    }

    private void initViews() {
        viewPager = findViewById(R.id.photo_preview_vp);
        titleView = findViewById(R.id.photo_preview_title);
        cameraButton = findViewById(R.id.photo_preview_camera);
        backButton = findViewById(R.id.photo_preview_back);
        deleteButton = findViewById(R.id.photo_preview_delete);
        shareButton = findViewById(R.id.photo_preview_share);
        editButton = findViewById(R.id.photo_preview_edit);

        // The activity is both the page listener and the click listener; onClick tells buttons
        // apart by identity.
        viewPager.addOnPageChangeListener(this);
        cameraButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    /**
     * Nothing happens for a null intent. Otherwise the query directory is the selected file's
     * parent unless the album is the root album, e.g. "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM". A
     * root album or missing path passes null to queryMedia.
     */
    private void loadMedia(final Intent data) {
        if (data == null) {
            return;
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                //读取选中的媒体文件
                MediaBean selectedMedia =
                        data.getParcelableExtra("key_media_bean");
                boolean isRootAlbum = data.getBooleanExtra(
                        "key_is_root_albums", false);
                String path = null;
                if (!isRootAlbum && selectedMedia != null
                        && !TextUtils.isEmpty(selectedMedia.path)) {
                    path = new File(selectedMedia.path).getParent();
                }
                mediaList = MediaRepository.queryMedia(
                        getApplicationContext(), path);
                // An empty result leaves the adapter unset, so the pager and the title stay blank.
                if (mediaList == null || mediaList.size() == 0) {
                    return;
                }
                // The match uses equals. If nothing matches, currentIndex keeps its previous
                // value, while currentMedia is still the selected bean.
                if (selectedMedia != null) {
                    //定位选中的媒体文件在列表中的位置
                    for (int i = 0; i < mediaList.size(); i++) {
                        if (mediaList.get(i).equals(selectedMedia)) {
                            currentIndex = i;
                            break;
                        }
                    }
                    currentMedia = selectedMedia;
                } else {
                    currentMedia = mediaList.get(currentIndex);
                }
                // The adapter and views are touched only on the main thread, through this handler
                // post.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupAdapter();
                    }
                });
            }
        });
    }

    /**
     * Creates a new adapter on every call. The title is set here directly for the starting index.
     */
    private void setupAdapter() {
        adapter = new PhotoPagerAdapter(this);
        adapter.setItems(mediaList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        updateTitle(currentIndex);
    }

    private void updateTitle(int position) {
        if (mediaList == null) {
            return;
        }
        // Positions are zero-based, so position 2 of 10 items reads "3/10".
        titleView.setText(String.format(Locale.getDefault(), "%d/%d",
                position + 1, mediaList.size()));
    }

    /**
     * Share and edit need currentMedia, which stays null until loadMedia finds at least one item.
     */
    @Override
    public void onClick(View v) {
        if (v == cameraButton) {
            //拍照
            CameraActivity.start(this);
            EventTracker.trackPhotoCamera();
        } else if (v == backButton) {
            //返回
            onBackPressed();
        } else if (v == deleteButton) {
            //删除
            showDeleteDialog();
        } else if (v == shareButton) {
            //分享
            if (currentMedia != null) {
                ShareHelper.INSTANCE.share(this, currentMedia.uri,
                        getString(R.string.share_desc));
                EventTracker.trackPhotoShare();
            }
        } else if (v == editButton) {
            //编辑
            if (currentMedia != null) {
                EditPictureActivity.start(this, currentMedia);
                EventTracker.trackPhotoEdit();
            }
        }
    }

    private void showDeleteDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.preview_delete_dialog_content);
        dialog.setNegativeButton(R.string.dialog_btn_no, null);
        // The positive callback receives the clicked view and returns a null Unit. The negative
        // button has no listener.
        dialog.setPositiveButton(R.string.dialog_btn_yes,
                new Mapper() {
                    @Override
                    public Object invoke(Object input) {
                        return onConfirm((View) input);
                    }

                    public Unit onConfirm(View view) {
                        deleteCurrent();
                        EventTracker.trackPhotoDelete();
                        return null;
                    }
                });
        dialog.show();
    }

    /**
     * Examples: with 3 items at index 2, the item is removed, the index becomes 1 and the title
     * shows "2/2". At index 0 the index drops to -1 and is set back to 0. When the only item is
     * deleted, the index stays -1 and the screen closes.
     */
    private void deleteCurrent() {
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }
        // remove returns the removed bean, which is then deleted from storage.
        MediaRepository.deleteMedia(this, mediaList.remove(currentIndex));
        currentIndex--;
        if (currentIndex < 0 && mediaList.size() > 0) {
            currentIndex = 0;
        }
        // The adapter holds its own copy, so it must be refreshed after every removal. This comes
        // after the step back: when the last page goes, the pager itself selects the new last page
        // (onPageSelected), which must not be stepped back again.
        adapter.setItems(mediaList);
        // This branch is skipped only when the list has become empty.
        if (currentIndex >= 0) {
            currentMedia = mediaList.get(currentIndex);
            viewPager.setCurrentItem(currentIndex);
            updateTitle(currentIndex);
        }
        if (mediaList.size() == 0) {
            //全部删完了，结束当前页面
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateTitle(position);
        currentIndex = position;
        if (mediaList != null) {
            currentMedia = mediaList.get(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public String getPageName() {
        return "photo";
    }

}

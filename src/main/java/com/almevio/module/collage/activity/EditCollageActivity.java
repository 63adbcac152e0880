/*
 * Runs a collage editor: photos from the launch intent are laid out by a CollageLayout and its
 * controller, and the user changes layout, ratio, border, background, per-photo filter, rotation
 * and order, and adds sticker, text and mosaic overlays. Unfiltered bitmaps load in the background
 * in mediaBeans order, and applyFilters hands the controller filtered copies. Bars are ViewStubs
 * inflated on first use, and overlay views are built by setupFunc over a bitmap that exists only
 * after the first layout pass. Saving flattens collage, overlays and mosaic into one EXIF-tagged
 * file, and resource events received while paused are replayed on resume.
 */
package com.almevio.module.collage.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almevio.camera.R;
import com.almevio.module.additive.view.AdditiveView;
import com.almevio.module.camera.view.LongTimeLoadingView;
import com.almevio.module.collage.bean.CollageTemplate;
import com.almevio.module.collage.bean.CollageType;
import com.almevio.module.collage.view.CollageBgBarView;
import com.almevio.module.collage.view.CollageBorderBarView;
import com.almevio.module.collage.view.CollageChooseBarView;
import com.almevio.module.collage.view.CollageFilterDialog;
import com.almevio.module.collage.view.CollageLayout;
import com.almevio.module.collage.view.CollageRotateDialog;
import com.almevio.module.collage.view.CollageScaleDragView;
import com.almevio.module.collage.view.CollageView;
import com.almevio.module.collage.view.CollageViewListener;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.view.AdjustBarView;
import com.almevio.module.edit.view.ContrastView;
import com.almevio.module.edit.view.EditBarView;
import com.almevio.module.edit.view.EditFinishListener;
import com.almevio.module.edit.view.EditTopBarView;
import com.almevio.module.edit.view.FilterBarView;
import com.almevio.module.edit.view.HistoryView;
import com.almevio.module.edit.view.MosaicBarView;
import com.almevio.module.edit.view.StickerAdditiveView;
import com.almevio.module.edit.view.StickerChooseBarView;
import com.almevio.module.edit.view.TextAdditiveView;
import com.almevio.module.edit.view.TextChooseBarView;
import com.almevio.module.edit.view.base.BaseBarView;
import com.almevio.module.edit.view.mosaic.MosaicView;
import com.almevio.module.gallery.controller.AlbumActivity;
import com.almevio.module.share.controller.IntentFrom;
import com.almevio.module.share.controller.PhotoShareActivity;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.activity.ShangDianActivity;
import com.bumptech.glide.Glide;
import com.quaberio.base.OneActivity;
import com.quaberio.exif.ExifTag;
import com.quaberio.exif.ExifWriter;
import com.quaberio.utils.BitmapUtils;
import com.quaberio.utils.ThreadUtils;
import com.quaberio.utils.ViewUtils;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.library.gpuimage.GPUImageFilterGroupOptimize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.nTbBmpqX;

import unnamed.AdData;
import unnamed.AdjustFilter;
import unnamed.AdPlacementListener;
import unnamed.AdListenerAdapter;
import unnamed.AppBootstrap;
import unnamed.CameraInfo;
import unnamed.CloseEvent;
import unnamed.CollageController;
import unnamed.CollageTemplates;
import unnamed.ConfirmDialog;
import unnamed.BaseEventTracker;
import unnamed.FilterRepository;
import unnamed.IntValue;
import unnamed.Mapper;
import unnamed.ResChangeEvent;
import unnamed.ScreenUtils;
import unnamed.ShareDialog;

/**
 * Implements the listener interfaces of the bars it inflates, so each bar reports straight back to
 * this activity; the bar listeners are wired in getBarView.
 */
public class EditCollageActivity extends OneActivity implements CollageBgBarView.OnCollageBgChangeListener,
        CollageBorderBarView.OnBorderSizeChangeListener,
        CollageBorderBarView.OnRoundSizeChangeListener, CollageChooseBarView.OnTemplateSelectedListener,
        CollageChooseBarView.OnRatioChangeListener, AdjustBarView.AdjustListener, EditBarView.OnEditBarClickListener, EditTopBarView.TopBarClickListener, FilterBarView.FilterChangeListener, EditFinishListener, ShangDianActivity.OnTabSelectedListener {
    //==============================================================================================
    //部件
    //==============================================================================================
    private ViewGroup editRoot;
    private LongTimeLoadingView loadingView;
    private View contentZone;
    private EditTopBarView topBar;//顶部的视图TopBar
    private EditBarView editBarView;//底部编辑栏的菜单视图
    private CollageLayout collageLayout;
    /**
     * Holds the sticker, text and mosaic overlay views, stacked in the order setupFunc inserts
     * them.
     */
    private FrameLayout contentPlaceholder;//内容容器
    private HistoryView historyView;
    private ContrastView contrastView;//对比视图
    private int contentPaddingLeft;
    private View controlZone;
    private View editMenu;
    private View menuContent;
    private View swapPhotoHint;
    private View editMenuBack, menuSwap, menuDelete;

    private StickerAdditiveView stickerAdditiveView;//贴纸贴图视图
    private TextAdditiveView textAdditiveView;//文字贴图视图
    private MosaicView mosaicView;//马赛克视图

    private CollageBgBarView collageBgBar;
    private CollageBorderBarView borderBar;//边框的调整工具条
    private StickerChooseBarView stickerChooseBar;//贴纸选择工具条
    private CollageChooseBarView collageChooseBar;//模板选择工具条
    private TextChooseBarView textChooseBar;//文字编辑工具条
    private AdjustBarView adjustBar;//调整工具条
    private FilterBarView filterBar;
    private MosaicBarView mosaicBar;//马赛克工具条

    /**
     * Photos in collage order. Replaced by the intent's list in readIntent, and kept index-aligned
     * with bitmaps by the swap, replace and delete paths.
     */
    private ArrayList<MediaBean> mediaBeans = new ArrayList<>();
    private CollageController collageController;
    /**
     * Unfiltered source bitmaps, one per entry of mediaBeans at the same index. Filtered results
     * never go here, only to the controller, so each filter pass starts from the originals.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Bitmap sized to collageLayout, created on the first layout pass. The sticker, text and
     * mosaic views draw on it and saveCollage copies it. It is null until then, so setupFunc must
     * not run earlier.
     */
    private Bitmap sourceBitmap;

    /**
     * Starts at 25 to match the controller border set in initViews; read only for the save event.
     */
    private int borderSize = 25;//边框大小
    private int roundSize;//圆角大小

    //==============================================================================================
    //数据
    //==============================================================================================
    private int intentType = IntentFrom.NORMAL.ordinal();
    /**
     * Resource id handed over by store events or the launch intent, forwarded to the sticker or
     * filter bar as entry data.
     */
    private String intentTypeExtra;

    /**
     * Null until the adjust bar is first set up; while null it is left out of every filter group.
     */
    private AdjustFilter adjustFilter;//调节滤镜
    /**
     * Filter chosen on the filter bar, applied to every photo before the adjust filter and the
     * photo's own filter.
     */
    private GPUImageFilter filterEffect;//滤镜
    /**
     * Per-photo filters from the filter dialog, keyed by MediaBean. Cleared when filter resources
     * change; an entry is dropped when its photo is deleted.
     */
    private Map<MediaBean, GPUImageFilter> mediaFilters = new HashMap<>();

    /**
     * Guards the one-time setup in the global layout listener, which fires on every layout.
     */
    private boolean firstLayout = true;

    /**
     * Touch position, relative to collageLayout, at which the current drag or transform began;
     * onTranslated measures the floating copy's offset from it.
     */
    private float touchX;
    private float touchY;
    /**
     * Cell the edit menu acts on; set on selection and cleared by a single tap. Dialog listeners
     * read it when confirmed, so they act on whichever cell is selected then.
     */
    private CollageView selectedCollageView;
    /**
     * Floating copy of the touched cell, shown while a cell is dragged or swapped.
     */
    private CollageScaleDragView scaleDragView;

    private Handler handler = new Handler();
    /**
     * Built once; its yes-button reads selectedCollageView at the moment it is pressed.
     */
    private ConfirmDialog deleteDialog;
    /**
     * Created in readIntent and used on background threads to render filtered bitmaps.
     */
    private GPUImage gpuImage;

    private String statName = "collage";

    //==============================================================================================
    //Activity
    //==============================================================================================
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frees the image cache and requests a collection before the photos are decoded, leaving
        // room for full-size bitmaps.
        Glide.get(this).clearMemory();
        System.gc();
        setContentView(R.layout.activity_collage_edit);
        initViews();
        // Registered before readIntent, so a failed read that finishes the activity still reaches
        // the unregister in onDestroy.
        EventBus.getDefault().register(this);
        if (!readIntent()) {
            finish();
            return;
        }
        // The ad listener is added only after a successful read; onDestroy removes it in either
        // case.
        AppBootstrap.getInstance().addAdListener(1004, adListener);
        AppBootstrap.getInstance().loadAd(1004);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppBootstrap.getInstance().removeAdListener(1004, adListener);
    }

    @Subscribe
    public void onEvent(IntValue intValue) {
        if (intValue.value != 1) {
            finish();
        }
    }

    private AdPlacementListener adListener = new AdListenerAdapter() {
        @Override
        public void onAdClose(nTbBmpqX type, AdData data) {
            super.onAdClose(type, data);
            // 刷新
            AppBootstrap.getInstance().loadAd(1088);
        }
    };

    @Subscribe
    public void onEvent(CloseEvent event) {
        // Template resources are ignored here. While paused only the latest event is kept, and
        // onResume replays it.
        if (event.resType == (LocalResManager.ResType.TEMPLATE)) {
            return;
        }
        if (paused) {
            pendingResourceEvent = event;
            return;
        }
        // Stickers open the sticker bar and filters the filter bar; any other type leaves barId 0,
        // so switchBar only stores the resource id and returns.
        int barId = 0;
        if (event.resType == LocalResManager.ResType.STICKER) {
            barId = R.id.sticker_choose_bar;
        } else if (event.resType == LocalResManager.ResType.FILTER) {
            barId = R.id.filter_bar;
        }
        switchBar(barId, event.resId);
    }

    @Subscribe
    public void onEvent(ResChangeEvent event) {
        // While paused the newest event overwrites any earlier one, so only the last change is
        // replayed.
        if (paused) {
            pendingFilterEvent = event;
            return;
        }
        if (event.resType == LocalResManager.ResType.STICKER) {
            if (stickerChooseBar != null) {
                stickerChooseBar.initController();
            }
        }
        if (event.resType == LocalResManager.ResType.FILTER) {
            // A filter resource change drops all chosen filters, because the bar and the dialog
            // are rebuilt from the new resource list.
            mediaFilters.clear();
            filterEffect = null;
            if (filterBar != null) {
                filterBar.initController();
            }
            if (filterDialog != null) {
                filterDialog.resetFilterBar();
            }
            // Skipped when a filter CloseEvent is also pending: onResume replays it next, and its
            // switchBar call to the filter bar runs applyFilters itself, so the pass does not run
            // twice.
            if (pendingResourceEvent == null || pendingResourceEvent.resType != LocalResManager.ResType.FILTER) {
                applyFilters();
            }
        }
    }

    /**
     * Set in onPause and cleared in onResume; both resource event handlers hold their event while
     * it is true.
     */
    private boolean paused;
    private ResChangeEvent pendingFilterEvent;
    private CloseEvent pendingResourceEvent;

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The filter change is replayed before the close event, and both fields are cleared only
        // afterwards, because the filter handler checks pendingResourceEvent to decide whether to
        // run applyFilters.
        if (pendingFilterEvent != null) {
            onEvent(pendingFilterEvent);
        }
        if (pendingResourceEvent != null) {
            onEvent(pendingResourceEvent);
        }
        pendingFilterEvent = null;
        pendingResourceEvent = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Looks up the fixed views and sets the controller defaults: white background, border 25, page
     * mode 1. Bars are not looked up here; getBarView inflates them on demand.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.edit_top_bar_title)).setText(R.string.collage_top_bar_title);

        editRoot = findViewById(R.id.edit_root);
        contentZone = findViewById(R.id.content_zone);
        contentPaddingLeft = contentZone.getPaddingLeft();
        contentPlaceholder = findViewById(R.id.edit_content_placeholder);
        contrastView = findViewById(R.id.contrast_view);
        historyView = findViewById(R.id.history_layout);
        collageLayout = findViewById(R.id.collage_view);
        collageLayout.setCollageListener(collageListener);
        collageController = collageLayout.getCollageController();
        collageController.setBgColor(Color.WHITE);
        collageController.setBorderSize(25);
        collageController.setPageMode(1);

        scaleDragView = findViewById(R.id.collage_cover);
        scaleDragView.setListener(scaleDragListener);
        editBarView = findViewById(R.id.edit_bar_view);
        editBarView.setBarType(EditBarView.BarType.COLLAGE);
        editBarView.setOnEditBarClickListener(this);
        topBar = findViewById(R.id.edit_top_bar);
        topBar.setOnEditTopBarClickListener(this);
        loadingView = findViewById(R.id.loading_animation);
        // Clickable and focusable so the loading view takes the touches meant for the views
        // beneath it while work runs.
        loadingView.setClickable(true);
        loadingView.setFocusable(true);

        controlZone = findViewById(R.id.control_zone);
        editMenu = findViewById(R.id.edit_menu);
        menuContent = findViewById(R.id.menu_content);
        swapPhotoHint = findViewById(R.id.swap_photo_hint);
        editMenuBack = findViewById(R.id.edit_menu_back);
        menuSwap = findViewById(R.id.menu_swap);
        menuDelete = findViewById(R.id.menu_delete);
        editMenuBack.setOnClickListener(menuClickListener);
        findViewById(R.id.menu_swap).setOnClickListener(menuClickListener);
        findViewById(R.id.menu_change).setOnClickListener(menuClickListener);
        findViewById(R.id.menu_rotate).setOnClickListener(menuClickListener);
        findViewById(R.id.menu_filter).setOnClickListener(menuClickListener);
        findViewById(R.id.menu_delete).setOnClickListener(menuClickListener);
    }

    /**
     * Request code 1 comes from the change-photo menu item and 2 from the add item in the bottom
     * bar. Both read the picked photo from the change_media_bean extra and ignore it when it has
     * no uri or path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        if (requestCode == 1 && data != null) {//更换照片
            final MediaBean changedBean = data.getParcelableExtra("change_media_bean");
            if (changedBean == null || changedBean.uri == null || changedBean.path == null) {
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Decoded off the main thread; the photo count is passed as the last argument,
                    // as in refreshCollage.
                    final Bitmap bitmap = BitmapUtils.loadBitmap(EditCollageActivity.this, changedBean.uri, changedBean.degree, mediaBeans.size());
                    GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                    // The repository's original filter is left out, so choosing no filter adds
                    // nothing to the group.
                    if (filterEffect != null && filterEffect != FilterRepository.originalFilter.filter) {
                        filterGroup.addFilter(filterEffect);
                    }
                    if (adjustFilter != null) {
                        filterGroup.addFilter(adjustFilter);
                    }
                    // Looked up with the new bean, so a filter is added only if mediaFilters
                    // already holds an entry equal to it.
                    if (mediaFilters.get(changedBean) != null) {
                        filterGroup.addFilter(mediaFilters.get(changedBean));
                    }

                    final Bitmap filtered;
                    // With an empty group the raw bitmap is shown and no GPU pass runs.
                    if (filterGroup.getFilters() != null && filterGroup.getFilters().size() > 0) {
                        filtered = gpuImage.getBitmapWithFilterApplied(bitmap, filterGroup);
                    } else {
                        filtered = null;
                    }

                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            int changedIndex;
                            if (filtered != null) {
                                // replaceMedia returns the index of the replaced cell; a value
                                // below 0 leaves both lists untouched.
                                changedIndex = collageLayout.replaceMedia(filtered, changedBean);
                            } else {
                                changedIndex = collageLayout.replaceMedia(bitmap, changedBean);
                            }
                            if (changedIndex >= 0) {
                                mediaBeans.set(changedIndex, changedBean);
                                // The unfiltered bitmap is stored so later filter passes start
                                // from the original.
                                bitmaps.set(changedIndex, bitmap);
                            }
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } else if (requestCode == 2 && data != null) {//添加照片
            // The 12-photo limit is checked here as well as in onBarSelected.
            if (!(mediaBeans.size() < 12)) {
                return;
            }
            MediaBean mediaBean = data.getParcelableExtra("change_media_bean");
            if (mediaBean == null || mediaBean.uri == null || mediaBean.path == null) {
                return;
            }
            mediaBeans.add(mediaBean);
            // Adding changes the photo count, so refreshCollage reloads every bitmap and picks the
            // first template for the new count.
            refreshCollage();
        }
    }

    /**
     * Handles the menu shown for a selected cell. Every action except back sends a
     * collage_single_c event before acting.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_menu_back://返回
                    collageLayout.resetTouchState();
                    hideEditMenu();
                    break;
                case R.id.menu_swap://交换照片
                    BaseEventTracker.event("collage_single_c").param("eb_key1", "swap").send();
                    showSwapHint();
                    // Swap mode shows the hint in place of the menu; the swap itself ends in
                    // collageListener.onMediaSwapped.
                    collageLayout.enterSwapMode();
                    break;
                case R.id.menu_change://更换照片
                    BaseEventTracker.event("collage_single_c").param("eb_key1", "replace").send();
                    // The picked photo comes back in onActivityResult under request code 1.
                    AlbumActivity.startForCollageResult(EditCollageActivity.this, 1);
                    break;
                case R.id.menu_rotate://旋转照片
                    BaseEventTracker.event("collage_single_c").param("eb_key1", "rotate").send();
                    if (selectedCollageView == null) {
                        return;
                    }
                    // The dialog and its listener are built once and reused.
                    if (rotateDialog == null) {
                        rotateDialog = new CollageRotateDialog(EditCollageActivity.this);
                        rotateDialog.setRotateListener(new CollageRotateDialog.OnRotateConfirmListener() {
                            @Override
                            public void onRotateConfirmed(float angle, boolean mirrorH, boolean mirrorV) {
                                if (selectedCollageView == null) {
                                    return;
                                }
                                // Mirroring is applied before rotation.
                                if (mirrorH) {
                                    selectedCollageView.flip(true);
                                }
                                if (mirrorV) {
                                    selectedCollageView.flip(false);
                                }
                                selectedCollageView.rotate((int) angle);
                            }
                        });
                    }
                    if (!rotateDialog.isShowing()) {
                        rotateDialog.show();
                        // The snapshot is taken each time the dialog opens, so it shows the cell
                        // as it currently looks.
                        rotateDialog.setRotateBitmap(selectedCollageView.getSnapshot(255));
                    }
                    break;
                case R.id.menu_filter://滤镜效果
                    BaseEventTracker.event("collage_single_c").param("eb_key1", "filter").send();
                    if (selectedCollageView == null) {
                        return;
                    }
                    if (filterDialog == null) {
                        filterDialog = new CollageFilterDialog(EditCollageActivity.this);
                        filterDialog.setStoreClickListener(EditCollageActivity.this);
                        filterDialog.setFilterListener(new CollageFilterDialog.OnFilterConfirmListener() {
                            @Override
                            public void onFilterConfirmed(GPUImageFilter filter, Bitmap showBitmap) {
                                if (selectedCollageView == null) {
                                    return;
                                }
                                MediaBean mediaBean = selectedCollageView.getMediaBean();
                                if (mediaBean == null) {
                                    return;
                                }
                                // The dialog returns both the chosen filter and a ready bitmap:
                                // the filter is kept for later passes in applyFilters, and the
                                // bitmap updates the cell at once without a full pass.
                                mediaFilters.put(mediaBean, filter);
                                collageController.updateMediaBitmap(showBitmap, mediaBean);
                            }
                        });
                    }
                    if (!filterDialog.isShowing()) {
                        MediaBean mediaBean = selectedCollageView.getMediaBean();
                        // The dialog previews on the unfiltered source at the photo's index in
                        // bitmaps, with the global and adjust filters as the base group and the
                        // photo's own filter passed separately.
                        int rawIndex = mediaBeans.indexOf(mediaBean);
                        if (rawIndex < 0) {
                            return;
                        }
                        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                        if (filterEffect != null) {
                            filterGroup.addFilter(filterEffect);
                        }
                        if (adjustFilter != null) {
                            filterGroup.addFilter(adjustFilter);
                        }
                        GPUImageFilter sampleFilter = mediaFilters.get(mediaBean);
                        filterDialog.show();
                        filterDialog.setFilterData(filterGroup, sampleFilter, bitmaps.get(rawIndex));
                    }
                    break;
                case R.id.menu_delete://删除照片
                    BaseEventTracker.event("collage_single_c").param("eb_key1", "delete").send();
                    if (deleteDialog == null) {
                        deleteDialog = new ConfirmDialog(EditCollageActivity.this);
                        deleteDialog.setTitle(R.string.dialog_title);
                        deleteDialog.setMessage(R.string.collage_delete_dialog_content);
                        deleteDialog.setNegativeButton(R.string.dialog_btn_no, null);
                        deleteDialog.setPositiveButton(R.string.dialog_btn_yes, new Mapper<View, Unit>() {
                            @Override
                            public Unit invoke(View view) {
                                if (selectedCollageView == null) {
                                    return null;
                                }
                                // At least one photo must remain, so with one left the delete does
                                // nothing; refreshCollage also hides the delete item in that case.
                                if (mediaBeans.size() <= 1) {
                                    return null;
                                }
                                MediaBean mediaBean = selectedCollageView.getMediaBean();
                                int rawIndex = mediaBeans.indexOf(mediaBean);
                                if (rawIndex < 0) {
                                    return null;
                                }
                                // Both lists drop the same index so they stay aligned, and the
                                // filter entry goes with its photo.
                                mediaBeans.remove(rawIndex);
                                bitmaps.remove(rawIndex);
                                mediaFilters.remove(mediaBean);
                                // refreshCollage reloads the remaining photos into the first
                                // template for the new count.
                                refreshCollage();
                                collageLayout.resetTouchState();
                                hideEditMenu();
                                return null;
                            }
                        });
                    }
                    if (!deleteDialog.isShowing()) {
                        deleteDialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * Swaps the bottom bar and tool zone for the cell menu; INVISIBLE keeps their space, so the
     * layout does not shift.
     */
    private void showEditMenu() {
        hideSwapHint();
        controlZone.setVisibility(View.INVISIBLE);
        editBarView.setVisibility(View.INVISIBLE);
        editMenu.setVisibility(View.VISIBLE);
    }

    private void hideEditMenu() {
        editBarView.setVisibility(View.VISIBLE);
        controlZone.setVisibility(View.VISIBLE);
        editMenu.setVisibility(View.INVISIBLE);
    }

    private void showSwapHint() {
        swapPhotoHint.setVisibility(View.VISIBLE);
        menuContent.setVisibility(View.INVISIBLE);
    }

    private void hideSwapHint() {
        swapPhotoHint.setVisibility(View.INVISIBLE);
        menuContent.setVisibility(View.VISIBLE);
    }

    /**
     * Receives cell gestures from collageLayout and drives the floating copy, the edit menu and
     * the parallel photo lists.
     */
    private CollageViewListener collageListener = new CollageViewListener() {

        @Override
        public void onCollageTransformed(CollageView collageView, float tx, float ty, float offsetX, float offsetY) {
            touchX = tx;
            touchY = ty;
            RectF srcRect = ScreenUtils.getViewRect(collageView);
            Matrix scaleMatrix = new Matrix();
            RectF collageRect = collageLayout.getViewRect();
            // Scales the cell rect by 1.1 around the touch point moved into the same frame by
            // collageLayout's rect. Example: cell 100,200 to 300,400, collage left 0 and top 100,
            // touch 150,150: pivot 150,250, target rect 95,195 to 315,415.
            scaleMatrix.postScale(1.1f, 1.1f, tx + collageRect.left, ty + collageRect.top);
            RectF dstRect = new RectF();
            scaleMatrix.mapRect(dstRect, srcRect);
            Bitmap bitmap = collageView.getSnapshot(175);
            scaleDragView.setImageBitmap(bitmap);
            scaleDragView.animateIn(srcRect, dstRect, srcRect);
        }

        // Same floating-copy setup as onCollageTransformed, used when a drag begins.
        @Override
        public void onCollageDragged(CollageView collageView, float tx, float ty) {
            touchX = tx;
            touchY = ty;
            Matrix scaleMatrix = new Matrix();
            RectF srcRect = ScreenUtils.getViewRect(collageView);
            RectF collageRect = collageLayout.getViewRect();
            scaleMatrix.postScale(1.1f, 1.1f, tx + collageRect.left, ty + collageRect.top);
            RectF dstRect = new RectF();
            scaleMatrix.mapRect(dstRect, srcRect);
            Bitmap bitmap = collageView.getSnapshot(175);
            scaleDragView.setImageBitmap(bitmap);
            scaleDragView.animateIn(srcRect, dstRect, srcRect);
        }

        @Override
        public void onTranslated(float tx, float ty) {
            // Offset is measured from where the gesture began; for example a start of 150,150 and
            // a current point of 180,140 give 30,-10.
            float dtx = tx - touchX;
            float dty = ty - touchY;
            scaleDragView.setOffset(dtx, dty);
        }

        @Override
        public void onCollageSelected(CollageView collageView) {
            selectedCollageView = collageView;
            showEditMenu();
        }

        @Override
        public void onSingleTap() {
            // A tap outside a cell clears the selection, so the menu's dialogs have no cell to act
            // on.
            selectedCollageView = null;
            hideEditMenu();
        }

        @Override
        public void onSwapFinished() {
            if (scaleDragView != null) {
                scaleDragView.setShow(false);
            }
        }

        @Override
        public void onEditEnd() {
            if (scaleDragView != null) {
                scaleDragView.animateOut();
            }
        }

        @Override
        public void onEditStart() {
            // Starting to edit a cell closes any open tool bar and deselects overlay items.
            exitTextMode();
        }

        @Override
        public void onMediaSwapped(int rawIndex, int goalIndex) {
            if (bitmaps == null) {
                return;
            }
            if (rawIndex < 0 || goalIndex < 0 || rawIndex > bitmaps.size() - 1 || goalIndex > bitmaps.size() - 1) {
                return;
            }
            //交换两个位置上的图片和照片信息
            Bitmap goalBitmap = bitmaps.get(goalIndex);
            // Swaps by remove and insert, in the same way for both lists. Example: [A,B,C], raw 0,
            // goal 2: removing A gives [B,C], inserting C at 0 gives [C,B,C], removing index 2
            // gives [C,B], inserting A at 2 gives [C,B,A].
            Bitmap rawBitmap = bitmaps.remove(rawIndex);
            bitmaps.add(rawIndex, goalBitmap);
            bitmaps.remove(goalIndex);
            bitmaps.add(goalIndex, rawBitmap);

            // mediaBeans gets the same swap so it stays aligned with bitmaps.
            MediaBean goalMediaBean = mediaBeans.get(goalIndex);
            MediaBean rawMediaBean = mediaBeans.remove(rawIndex);
            mediaBeans.add(rawIndex, goalMediaBean);
            mediaBeans.remove(goalIndex);
            mediaBeans.add(goalIndex, rawMediaBean);
        }
    };

    private CollageScaleDragView.OnHideListener scaleDragListener = new CollageScaleDragView.OnHideListener() {
        @Override
        public void onHide(boolean hide) {
            if (!hide) {
                //显示状态
                collageLayout.clearInChangeStates();
            }
        }
    };

    /**
     * Returns false, and onCreate finishes, when there is no intent or no media_bean list.
     * Everything that needs the layout's size waits for the first global layout.
     */
    private boolean readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        intentType = intent.getIntExtra("intent_type", IntentFrom.NORMAL.ordinal());
        intentTypeExtra = intent.getStringExtra("intent_type_extra");
        mediaBeans = intent.getParcelableArrayListExtra("media_bean");
        if (mediaBeans == null) {
            return false;
        }
        collageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    firstLayout = false;
                    // Sized from collageLayout's measured size, which is only known once layout
                    // has run.
                    sourceBitmap = Bitmap.createBitmap(collageLayout.getWidth(), collageLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    refreshCollage();
                    // Runs after sourceBitmap exists, because the overlay views it may set up draw
                    // on it.
                    applyEditFunc(intent);
                }
                // Runs on every layout so the overlay clip rects follow the cells whenever the
                // collage is laid out again.
                refreshAdditiveRects();
            }
        });
        gpuImage = new GPUImage(this);
        return true;
    }

    private void refreshCollage() {
        // Uses the first template listed for the current photo count, so the map must hold a list
        // for each count from 1 to 12.
        collageController.setLayout(CollageTemplates.templatesByCount.get(mediaBeans.size()).get(0));
        loadingView.setVisibility(View.VISIBLE);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // A new list is filled in mediaBeans order and replaces bitmaps on the main thread,
                // where bitmaps is read. The controller receives it only after every photo has
                // loaded.
                final List<Bitmap> loaded = new ArrayList<>();
                System.gc();
                for (MediaBean mediaBean : mediaBeans) {
                    loaded.add(BitmapUtils.loadBitmap(EditCollageActivity.this, mediaBean.uri, mediaBean.degree, mediaBeans.size()));
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        bitmaps = loaded;
                        // Swap needs two photos and delete keeps at least one, so both items are
                        // hidden when a single photo is left.
                        if (mediaBeans.size() == 1) {
                            menuDelete.setVisibility(View.GONE);
                            menuSwap.setVisibility(View.GONE);
                        } else {
                            menuDelete.setVisibility(View.VISIBLE);
                            menuSwap.setVisibility(View.VISIBLE);
                        }
                        // Sources go to the controller first; applyFilters then replaces what the
                        // cells show with filtered copies.
                        collageController.setMediaBeans(mediaBeans);
                        collageController.setBitmaps(bitmaps);
                        collageLayout.requestLayout();
                        applyFilters();
                        // The layout bar is inflated only once opened, and then takes the templates
                        // for the photo count itself.
                        if (collageChooseBar != null) {
                            collageChooseBar.setCollageTemplates(CollageTemplates.templatesByCount.get(mediaBeans.size()));
                        }
                        // Below 12 photos the add item is offered. At the limit it is removed.
                        if (mediaBeans.size() < 12) {
                            editBarView.addAddItemIfMissing();
                        } else {
                            editBarView.removeAddItem();
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the bar named by the edit_func extra, with the layout bar as default; 0 opens none.
     * The order matches switchBar: show, set up the function, pass data, then mark the item in the
     * bottom bar.
     */
    private void applyEditFunc(Intent intent) {
        int defaultFunc = intent.getIntExtra("edit_func", R.id.collage_choose_bar);
        if (defaultFunc == 0) {
            return;
        }
        onBarShown(showBar(defaultFunc));
        setupFunc(defaultFunc, intentTypeExtra);
        setBarData(defaultFunc, intentTypeExtra);
        editBarView.selectBarById(defaultFunc);
    }

    /**
     * Opens the sticker or filter bar for a resource id from a store event. The id is kept in
     * intentTypeExtra even when no bar opens.
     */
    private void switchBar(int barId, String extra) {
        intentTypeExtra = extra;
        if (barId == 0) {
            return;
        }
        if (barId == R.id.sticker_choose_bar) {
            // The sticker path first closes the cell menu and any filter dialog, so the sticker
            // bar is the only active tool.
            collageLayout.resetTouchState();
            hideEditMenu();
            if (filterDialog != null && filterDialog.isShowing()){
                filterDialog.dismiss();
            }
            editBarView.selectBarById(barId);
            //隐藏所有工具条
            hideAllBars();
            // Overlays are reset and the function set up only when a different bar was open last;
            // reopening the same bar keeps its state.
            if (barId != lastBarId) {
                resetOverlays();
                setupFunc(barId, intentTypeExtra);
            }
            onBarShown(showBar(barId));
            setBarData(barId, intentTypeExtra);
        } else if (barId == R.id.filter_bar) {
            // If the per-photo filter dialog is open, the id goes to it instead of the bar.
            if (filterDialog != null && filterDialog.isShowing()) {
                filterDialog.setEnterFuncData(extra);
            } else {
                editBarView.selectBarById(barId);
                //隐藏所有工具条
                hideAllBars();
                if (barId != lastBarId) {
                    resetOverlays();
                    setupFunc(barId, intentTypeExtra);
                }
                onBarShown(showBar(barId));
                setBarData(barId, intentTypeExtra);
            }
            // Runs on both filter paths, so new filter resources take effect at once.
            applyFilters();
        }
        if (rotateDialog != null && rotateDialog.isShowing()) {
            rotateDialog.dismiss();
        }
    }

    /**
     * 开启拼图编辑页面
     *
     * @param context         上下文
     * @param mediaBeans      照片信息
     * @param requestCode     返回提示码
     */
    public static void start(Activity context, ArrayList<MediaBean> mediaBeans, int requestCode) {
        Intent intent = new Intent(context, EditCollageActivity.class);
        intent.putParcelableArrayListExtra("media_bean", mediaBeans);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public String getPageName() {
        return "collage";
    }

    /**
     * Runs the same hide, show, setup and data steps as switchBar, but always resets overlays and
     * passes no entry data.
     */
    @Override
    public void onBarSelected(int funcId) {
        //关闭历史和对比视图
        historyView.setVisibility(View.INVISIBLE);
        contrastView.setVisibility(View.INVISIBLE);

        //关闭所有编辑中的贴图
        hideAllBars();//隐藏所有工具条
        resetOverlays();
        onBarShown(showBar(funcId));
        setupFunc(funcId, null);
        setBarData(funcId, null);
        // The add item has no bar: it opens the album with request code 2 while under 12 photos,
        // then clears the selection so the item does not stay highlighted.
        if (funcId == R.id.collage_media_add) {
            if (mediaBeans.size() < 12) {
                AlbumActivity.startForAddResult(EditCollageActivity.this, 2);
            }
            editBarView.clearSelection();
        }
        trackBarEvent(funcId);
    }

    /**
     * Hands each bar the object it edits. getBarView and setupFunc must already have run for
     * barId, because this dereferences the bar and uses the overlay view they create.
     */
    private void setBarData(int barId, String extra) {
        if (barId == R.id.sticker_choose_bar) {
            stickerChooseBar.setStickerAdditiveView(stickerAdditiveView);
            stickerChooseBar.setEnterFuncData(extra);
        } else if (barId == R.id.text_choose_bar) {
            textChooseBar.setTextAdditiveView(textAdditiveView);
        } else if (barId == R.id.adjust_bar) {
            adjustBar.setAdjustFilter(adjustFilter);
        } else if (barId == R.id.view_mosaic_bar) {
            mosaicBar.setMosaicView(mosaicView);
        } else if (barId == R.id.filter_bar) {
            filterBar.setEnterFuncData(extra);
        }
    }

    /**
     * Bars not yet inflated are null and skipped by setViewsVisibility.
     */
    private void hideAllBars() {
        setViewsVisibility(View.GONE,
                collageChooseBar,
                stickerChooseBar,
                textChooseBar, adjustBar, mosaicBar,
                filterBar, borderBar, collageBgBar);
    }

    /**
     * Last id passed to showBar, including ids with no bar such as the add item; switchBar
     * compares against it.
     */
    private int lastBarId;

    /**
     * Records the id, inflates the bar if needed and shows it; returns null for ids that have no
     * bar.
     */
    private BaseBarView showBar(int barId) {
        lastBarId = barId;
        BaseBarView baseBarView = getBarView(barId);
        setViewsVisibility(View.VISIBLE, baseBarView);
        return baseBarView;
    }

    private void setViewsVisibility(int v, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(v);
            }
        }
    }

    /**
     * 设置某功能
     *
     * @param barId 功能Id
     */
    public void setupFunc(int barId, String extra) {
        // Creates each overlay view once, detected by whether it is still in contentPlaceholder,
        // and reuses it afterwards. Each draws on sourceBitmap, and refreshAdditiveRects at the
        // end gives a new view the current clip rect at once.
        switch (barId) {
            case R.id.sticker_choose_bar:
                if (!ViewUtils.containsView(contentPlaceholder, stickerAdditiveView)) {
                    stickerAdditiveView = new StickerAdditiveView(this);
                    stickerAdditiveView.getAttacher().setZoomable(false);
                    stickerAdditiveView.setImageBitmap(sourceBitmap);
                    contrastView.setVisibility(View.VISIBLE);
                    contrastView.setOnContrastViewTouchListener(stickerAdditiveView);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    // The sticker view goes at index 0, under any other overlay.
                    contentPlaceholder.addView(stickerAdditiveView, 0, layoutParams);
                    statName = "sticker";
                }
                break;
            case R.id.text_choose_bar:
                if (!ViewUtils.containsView(contentPlaceholder, textAdditiveView)) {
                    textAdditiveView = new TextAdditiveView(this);
                    textAdditiveView.setManualMode(true);
                    textAdditiveView.getAttacher().setZoomable(false);
                    textAdditiveView.setImageBitmap(sourceBitmap);
                    textAdditiveView.setVisibility(View.VISIBLE);
                    textAdditiveView.init();
                    textAdditiveView.addListener(new TextAdditiveView.Listener() {
                        @Override
                        public void onReset() {
                            exitTextMode();
                        }
                    });
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    // The text view goes at index 1, above the sticker view, when the placeholder
                    // already has more than one child; with zero or one child it is appended.
                    int index = contentPlaceholder.getChildCount() <= 1 ? -1 : 1;
                    contentPlaceholder.addView(textAdditiveView, index, layoutParams);
                    statName = "text";
                } else {
                    textAdditiveView.init();
                }
                break;
            case R.id.adjust_bar: {
                // Created once and kept across bar switches, so adjustments persist.
                if (adjustFilter == null) {
                    adjustFilter = new AdjustFilter();
                }
                statName = "adjust";
                break;
            }
            case R.id.view_mosaic_bar:
                if (!ViewUtils.containsView(contentPlaceholder, mosaicView)) {
                    mosaicView = new MosaicView(this);
                    mosaicView.setScalable(false);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    // The mosaic view goes at index 2 when more than two children exist, otherwise
                    // at the end.
                    int index = contentPlaceholder.getChildCount() > 2 ? 2 : -1;
                    contentPlaceholder.addView(mosaicView, index, layoutParams);
                    mosaicView.setSrcBitmap(sourceBitmap);
                    mosaicView.setHistoryView(historyView);
                    //打开历史视图
                    historyView.setVisibility(View.VISIBLE);
                    // mosaicBar is already inflated here, because every caller runs showBar before
                    // setupFunc.
                    mosaicBar.setMosaicView(mosaicView);
                    mosaicBar.onReset();
                    contrastView.setVisibility(View.VISIBLE);
                    // Holding the contrast view shows the mosaic view's original image until
                    // released.
                    contrastView.setOnContrastViewTouchListener(new ContrastView.OnContrastTouchListener() {
                        @Override
                        public void onContrastStart() {
                            mosaicView.setShowOrigin(true);
                        }

                        @Override
                        public void onContrastEnd() {
                            mosaicView.setShowOrigin(false);
                        }

                        @Override
                        public String getStatisticsName() {
                            return "mosaic";
                        }
                    });
                    statName = "mosaic";
                } else {
                    // An existing mosaic view is enabled again, undoing the disable from
                    // resetOverlays.
                    mosaicView.setEnabled(true);
                }
                break;
            case R.id.filter_bar:
                statName = "filter";
                break;
        }
        refreshAdditiveRects();
    }

    @Override
    public void onEditFinish(boolean isOk, int id) {

    }

    /**
     * Closes history, contrast, every bar and overlay selection, and clears the bottom-bar
     * selection; used when a cell edit starts and when the text view resets.
     */
    private void exitTextMode() {
        //关闭历史和对比视图
        historyView.setVisibility(View.INVISIBLE);
        contrastView.setVisibility(View.INVISIBLE);

        //关闭所有编辑中的贴图
        hideAllBars();//隐藏所有工具条
        resetOverlays();

        editBarView.clearSelection();
    }

    /**
     * Clips each existing overlay to the rect collageLayout reports for all its cells, so drawing
     * stays over the collage.
     */
    private void refreshAdditiveRects() {
        if (collageLayout == null) {
            return;
        }
        if (stickerAdditiveView != null) {
            stickerAdditiveView.setClipRect(collageLayout.getAllChildRect());
        }
        if (textAdditiveView != null) {
            textAdditiveView.setClipRect(collageLayout.getAllChildRect());
        }
        if (mosaicView != null) {
            mosaicView.setClipRect(collageLayout.getAllChildRect());
        }
    }

    /**
     * 关闭编辑中的图层
     */
    public void resetOverlays() {
        //关闭历史和对比视图
        historyView.setVisibility(View.INVISIBLE);
        // Listeners are detached too, so hidden history and contrast views stop driving the last
        // overlay.
        historyView.setOnHistoryViewListener(null);
        contrastView.setVisibility(View.INVISIBLE);
        contrastView.setOnContrastViewTouchListener(null);
        //关闭所有编辑中的贴图
        int childCount = contentPlaceholder.getChildCount();
        // Overlays stay in the placeholder: the mosaic view is disabled and additive views lose
        // their selection, so their content remains for saving.
        for (int i = 0; i < childCount; i++) {
            View childAt = contentPlaceholder.getChildAt(i);
            if (childAt instanceof MosaicView) {
                childAt.setEnabled(false);
            }
            if (childAt instanceof AdditiveView) {
                ((AdditiveView) childAt).deselectItem();
            }
        }
    }

    /**
     * Each bar is a ViewStub inflated on the first request and wired to this activity; later calls
     * return the kept instance, and the stub is used only while the field is null. Ids with no
     * case, such as the add item, give null.
     */
    public BaseBarView getBarView(int barId) {
        BaseBarView baseBarView = null;
        ViewStub stub = findViewById(barId);
        switch (barId) {
            case R.id.collage_choose_bar:
                if (collageChooseBar == null) {
                    collageChooseBar = (CollageChooseBarView) stub.inflate();
                    collageChooseBar.setBarType(BaseBarView.BarType.COLLAGE);
                    // The layout bar starts with the templates for the current photo count;
                    // refreshCollage updates them when the count changes.
                    collageChooseBar.setCollageTemplates(CollageTemplates.templatesByCount.get(mediaBeans.size()));
                    collageChooseBar.setOnCollageTemplateSelectedListener(this);
                    collageChooseBar.setOnRatioChangeListener(this);
                    collageChooseBar.setStoreEnterClickListenter(this);
                }
                baseBarView = collageChooseBar;
                break;
            case R.id.collage_border_bar:
                if (borderBar == null) {
                    borderBar = (CollageBorderBarView) stub.inflate();
                    borderBar.setBarType(BaseBarView.BarType.COLLAGE);
                    borderBar.setOnBorderSizeChangeListener(this);
                    borderBar.setOnRoundSizeChangeListener(this);
                }
                baseBarView = borderBar;
                break;
            case R.id.collage_bg_bar:
                if (collageBgBar == null) {
                    collageBgBar = (CollageBgBarView) stub.inflate();
                    collageBgBar.setBarType(BaseBarView.BarType.COLLAGE);
                    collageBgBar.setOnCollageBgChangeListener(this);
                }
                baseBarView = collageBgBar;
                break;
            case R.id.sticker_choose_bar:
                if (stickerChooseBar == null) {
                    stickerChooseBar = (StickerChooseBarView) stub.inflate();
                    stickerChooseBar.setBarType(BaseBarView.BarType.COLLAGE);
                    stickerChooseBar.setOnEditFinishListener(this);
                    stickerChooseBar.setStoreEnterClickListenter(this);
                    stickerChooseBar.initController();
                }
                baseBarView = stickerChooseBar;
                break;
            case R.id.text_choose_bar:
                if (textChooseBar == null) {
                    textChooseBar = (TextChooseBarView) stub.inflate();
                    textChooseBar.setBarType(BaseBarView.BarType.COLLAGE);
                    textChooseBar.setOnEditFinishListener(this);
                }
                baseBarView = textChooseBar;
                break;
            case R.id.adjust_bar:
                if (adjustBar == null) {
                    adjustBar = (AdjustBarView) stub.inflate();
                    adjustBar.setBarType(BaseBarView.BarType.COLLAGE);
                    adjustBar.setOnEditFinishListener(this);
                    adjustBar.setOnAdjustChangedListener(this);
                }
                baseBarView = adjustBar;
                break;
            case R.id.filter_bar:
                if (filterBar == null) {
                    filterBar = (FilterBarView) stub.inflate();
                    filterBar.setBarType(BaseBarView.BarType.COLLAGE);
                    filterBar.setOnEditFinishListener(this);
                    filterBar.setOnFilterChangedListener(this);
                    filterBar.setStoreEnterClickListenter(this);
                }
                baseBarView = filterBar;
                break;
            case R.id.view_mosaic_bar:
                if (mosaicBar == null) {
                    mosaicBar = (MosaicBarView) stub.inflate();
                    mosaicBar.setBarType(BaseBarView.BarType.COLLAGE);
                    mosaicBar.setOnEditFinishListener(this);
                }
                baseBarView = mosaicBar;
                break;
        }
        return baseBarView;
    }

    /**
     * Sends collage_c with a name for the selected item, or unknown for any other id.
     */
    private void trackBarEvent(int barId) {
        String funcName = "unknown";
        switch (barId) {
            case R.id.collage_media_add:
                funcName = "add";
                break;
            case R.id.collage_choose_bar:
                funcName = "layout";
                break;
            case R.id.collage_bg_bar:
                funcName = "background";
                break;
            case R.id.collage_border_bar:
                funcName = "border";
                break;
            case R.id.sticker_choose_bar:
                funcName = "stickers";
                break;
            case R.id.filter_bar:
                funcName = "filters";
                break;
            case R.id.text_choose_bar:
                funcName = "text";
                break;
            case R.id.adjust_bar:
                funcName = "adjust";
                break;
            case R.id.view_mosaic_bar:
                funcName = "mosaic";
                break;
        }
        BaseEventTracker.event("collage_c").param("eb_key1", funcName).send();
    }

    //==============================================================================================
    //TopBar
    //==============================================================================================
    @Override
    public void onTopBarClick(View v, int buttonId) {
        // Button 0 asks before leaving; button 1 saves.
        switch (buttonId) {
            case 0:
                confirmExit();
                break;
            case 1:
                saveCollage();
                break;
        }
    }

    /**
     * Sticker and text are rendered in turn onto a copy of sourceBitmap, which the overlay views
     * keep showing, and the result is fitted over the collage. The mosaic bitmap is then drawn on
     * the same rect. Any exception leaves result empty, which shows the failure toast. The finally
     * block always hides the loading view.
     */
    private void saveCollage() {
        loadingView.setVisibility(View.VISIBLE);
        final MediaBean[] result = new MediaBean[1];
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The collage is drawn into a bitmap, and the overlays are then drawn onto it
                    // through a Canvas.
                    Bitmap collageBitmap = collageLayout.getCollageBitmap();
                    Canvas canvas = new Canvas(collageBitmap);
                    Bitmap overlayBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (stickerAdditiveView != null) {
                        overlayBitmap = stickerAdditiveView.renderToBitmap(overlayBitmap);
                    }
                    if (textAdditiveView != null) {
                        overlayBitmap = textAdditiveView.renderToBitmap(overlayBitmap);
                    }
                    RectF dst = new RectF(0, 0, collageBitmap.getWidth(), collageBitmap.getHeight());
                    RectF src = new RectF();
                    // fitBitmapInRect fills src with where the overlay lands inside the collage
                    // bitmap's bounds; the null source rect draws the whole overlay into it.
                    BitmapUtils.fitBitmapInRect(overlayBitmap, dst, src);
                    canvas.drawBitmap(overlayBitmap, null, src, null);
                    if (mosaicView != null) {
                        // The mosaic is drawn last into the same rect, so it sits above stickers
                        // and text.
                        canvas.drawBitmap(mosaicView.getMosaicEffectBitmap(), null, src, null);
                    }
                    // saveBitmap returns null on failure, which the finally block turns into the
                    // failure message.
                    result[0] = saveBitmap(collageBitmap, null);
                } catch (Exception ignored) {
                } finally {
                    // Posted from finally so the loading view hides and a message shows even when
                    // rendering throws.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.INVISIBLE);
                            if (result[0] == null) {
                                Toast.makeText(EditCollageActivity.this, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                            } else {
                                showShareDialog(result[0]);
                            }
                        }
                    });
                }
            }
        });
        // Sent right away on the main thread while the save still runs, with photo count, template
        // index and id, stickers, border, corner size and filter name.
        BaseEventTracker.event("collage_save_c")
                .param("eb_key1", mediaBeans.size())
                .param("eb_key2", layoutIndex)
                .param("eb_key3", collageController.getLayout().id)
                .param("eb_key4", stickerAdditiveView == null ? "null" : stickerAdditiveView.getAllAddedStickerString())
                .param("eb_key5", borderSize)
                .param("eb_key6", roundSize)
                .param("eb_key7", filterBar == null ? "null" : filterBar.getCurrentFilterName())
                .send();
    }

    /**
     * Shows the share dialog and, once it is dismissed in any way, launches the share page with
     * the saved photo; the stored ordinal is turned back into an IntentFrom value.
     */
    private void showShareDialog(final MediaBean media) {
        if (media == null) {
            return;
        }
        final ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.initViews();
        shareDialog.show();
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PhotoShareActivity.Launcher.launchWithFinish(EditCollageActivity.this, media, 1, IntentFrom.values()[intentType], true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken both here and in onBackPressed, so either route asks before leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a new dialog each time; on yes the current photo list goes back to the caller under
     * select_path_list with RESULT_OK before finishing.
     */
    private void confirmExit() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.camera_done_dialog_content);
        dialog.setNegativeButton(R.string.dialog_btn_no, null);
        dialog.setPositiveButton(R.string.dialog_btn_yes, new Mapper<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Intent intent = new Intent();
                intent.putExtra("select_path_list", mediaBeans);
                setResult(RESULT_OK, intent);
                finish();
                return null;
            }
        });
        dialog.show();
    }

    /**
     * Writes the bitmap to a new media file, or to outputStream when one is given, and returns a
     * MediaBean for it; null means nothing was registered. Only the file path registers the image
     * through insertImage.
     */
    private MediaBean saveBitmap(@NonNull Bitmap bitmap, @Nullable OutputStream outputStream) {
        File photoFile = CameraInfo.getOutputMediaFile(CameraInfo.MEDIA_TYPE_IMAGE);
        if (outputStream == null && photoFile != null) {
            try {
                outputStream = new FileOutputStream(photoFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        boolean saved = false;
        if (outputStream != null) {
            try {
                // EXIF and image data are built in memory and written in one call, so the stream
                // receives bytes only after encoding succeeded.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ExifWriter exifWriter = new ExifWriter();
                ExifTag widthTag = exifWriter.createTag(ExifWriter.TAG_IMAGE_WIDTH, bitmap.getWidth());
                ExifTag heightTag = exifWriter.createTag(ExifWriter.TAG_IMAGE_LENGTH, bitmap.getHeight());
                // EXIF date-time uses colons in the date part; the US locale keeps the digits
                // ASCII.
                String dateStr = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));
                ExifTag dateTag = exifWriter.createTag(ExifWriter.TAG_DATE_TIME, dateStr);
                // The software tag holds the app's label.
                ExifTag softTag = exifWriter.createTag(ExifWriter.TAG_SOFTWARE, getApplicationInfo().loadLabel(getPackageManager()).toString());
                exifWriter.addTag(widthTag);
                exifWriter.addTag(heightTag);
                exifWriter.addTag(dateTag);
                exifWriter.addTag(softTag);
                exifWriter.writeExif(bitmap, baos);
                outputStream.write(baos.toByteArray());
                outputStream.flush();
                // The stream is closed here on success and in the catch block on failure.
                outputStream.close();
                saved = true;
            } catch (Exception writeFailed) {
                writeFailed.printStackTrace();
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Only a written file gets a MediaBean; type 3 and the time are set here, width and height
        // come from the bitmap.
        if (saved && photoFile != null) {
            Uri uri = CameraInfo.insertImage(this, photoFile,
                    "image/jpeg", System.currentTimeMillis(), null, 0, bitmap.getWidth(), bitmap.getHeight());
            MediaBean mediaBean = new MediaBean();
            mediaBean.uri = uri;
            mediaBean.path = photoFile.getAbsolutePath();
            mediaBean.date = System.currentTimeMillis();
            mediaBean.width = bitmap.getWidth();
            mediaBean.height = bitmap.getHeight();
            mediaBean.type = 3;
            return mediaBean;
        } else {
            // Without a file a message is posted instead: success when a caller stream was
            // written, failure otherwise.
            final boolean finalSaved = saved;
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (finalSaved) {
                        Toast.makeText(EditCollageActivity.this, R.string.global_tips_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EditCollageActivity.this, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return null;
        }
    }

    @Override
    public void onAdjustChanged(AdjustFilter adjustFilter) {
        this.adjustFilter = adjustFilter;
        applyFilters();
    }

    /**
     * Renders every photo on a background thread and hands the result to the controller,
     * index-aligned with the copies of bitmaps and mediaBeans taken here.
     */
    public void applyFilters() {
        loadingView.setVisibility(View.VISIBLE);
        // Copies, because the main thread may change the lists while the pass runs.
        final List<Bitmap> sources = new ArrayList<>(bitmaps);
        final List<MediaBean> beans = new ArrayList<>(mediaBeans);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // One group holds the global and adjust filters; each photo's own filter is added
                // before rendering and removed after, so the group is reused. Example: three
                // photos, no global or adjust filter, only the second with its own filter: the
                // first and third pass through as their sources and only the second is rendered.
                GPUImageFilterGroupOptimize gpuImageFilterGroup = new GPUImageFilterGroupOptimize();
                // filterEffect and adjustFilter are read when the background task runs, not when
                // it was posted.
                if (filterEffect != null) {
                    gpuImageFilterGroup.addFilter(filterEffect);
                }
                if (adjustFilter != null) {
                    gpuImageFilterGroup.addFilter(adjustFilter);
                }
                final List<Bitmap> filteredBitmaps = new ArrayList<>();
                int index = 0;
                for (Bitmap bitmap : sources) {
                    GPUImageFilter sampleFilter = mediaFilters.get(beans.get(index));
                    if (sampleFilter != null) {
                        gpuImageFilterGroup.addFilter(sampleFilter);
                    }
                    if (gpuImageFilterGroup.getFilters().size() > 0) {
                        filteredBitmaps.add(gpuImage.getBitmapWithFilterApplied(bitmap, gpuImageFilterGroup));
                    } else {
                        filteredBitmaps.add(sources.get(index));
                    }
                    if (sampleFilter != null) {
                        gpuImageFilterGroup.removeFilter(sampleFilter);
                    }
                    index++;
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        collageController.setFilteredBitmaps(filteredBitmaps);
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public void onTabSelected(int position) {
        // Store entries from the layout, sticker and filter bars and from the filter dialog all
        // lead here with the tab position; the current photo list is passed along.
        ShangDianActivity.launchWithMedia(this, ShangDianActivity.EnterStoreType.EDIT_FROM_COLLAGE, position, mediaBeans);
    }

    /**
     * Index of the last picked template, reported only in the save event; stays 0 until a template
     * is picked.
     */
    private int layoutIndex;
    /**
     * Both dialogs are created on first use from the cell menu.
     */
    private CollageRotateDialog rotateDialog;
    private CollageFilterDialog filterDialog;

    @Override
    public void onBorderSizeChanged(int size) {
        // Kept for the save event; the controller applies the new size.
        borderSize = size;
        collageController.setBorderSize(size);
    }

    @Override
    public void onRoundSizeChanged(int size) {
        roundSize = size;
        collageController.setRoundSize(size);
    }


    @Override
    public void onBgPictureChanged(int res, int index) {
        BaseEventTracker.event("background_style_c").param("eb_key1", index).send();
        // Decoded on the main thread each time a picture is picked.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
        collageController.setBgBitmap(bitmap);
    }

    @Override
    public void onBgColorChanged(int color, int index) {
        BaseEventTracker.event("background_color_c").param("eb_key1", index).send();
        collageController.setBgColor(color);
    }

    @Override
    public void onTemplateSelected(CollageTemplate template, int index) {
        layoutIndex = index;
        // Reported as count#index, for example 4#2 for index 2 with four photos.
        BaseEventTracker.event("collage_layout_c").param("eb_key1", mediaBeans.size() + "#" + index).send();
        if (collageController != null) {
            collageController.setLayout(template);
        }
    }

    @Override
    public void onRatioChanged(CollageType type) {
        // A null ratio is ignored and nothing is tracked.
        if (type == null) {
            return;
        }
        BaseEventTracker.event("collage_ratio_c").param("eb_key1", type.name).send();
        if (collageController != null) {
            collageController.setRatio(type);
        }
    }

    @Override
    public void onFilterChanged(GPUImageFilter filter) {
        // Like an adjust change, a new global filter renders every photo again.
        this.filterEffect = filter;
        applyFilters();
    }

    private void onBarShown(BaseBarView barView) {

    }
}

/*
 * Runs the screen for editing a template-based photo collage. The launch intent is checked against
 * the installed template's photo count, and on the first layout pass the screen sizes a blank
 * overlay bitmap, decodes the photos on a background thread and hands them to the collage
 * controller. One global filter, one adjust filter and per-photo filters held in filterMap are
 * recombined by applyFilters whenever any of them changes. Bottom bars are inflated lazily from
 * view stubs, and opening a bar may attach a sticker, text or mosaic overlay to the content
 * placeholder. Saving draws the collage, the overlays and the mosaic onto one bitmap and writes it
 * with EXIF tags. Event-bus events that arrive while paused are held and replayed in onResume.
 */
package com.almevio.module.template.activity;

import static com.almevio.camera.R.id.adjust_bar;
import static com.almevio.camera.R.id.filter_bar;
import static com.almevio.camera.R.id.sticker_choose_bar;
import static com.almevio.camera.R.id.template_choose_bar;
import static com.almevio.camera.R.id.text_choose_bar;
import static com.almevio.camera.R.id.view_mosaic_bar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almevio.camera.R;
import com.almevio.db.TemplateEntity;
import com.almevio.module.additive.view.AdditiveView;
import com.almevio.module.camera.view.LongTimeLoadingView;
import com.almevio.module.collage.bean.CollageTemplate;
import com.almevio.module.collage.bean.CollageType;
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
import com.almevio.module.edit.view.EditFinishListener;
import com.almevio.module.gallery.controller.AlbumActivity;
import com.almevio.module.share.controller.IntentFrom;
import com.almevio.module.share.controller.PhotoShareActivity;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.activity.ShangDianActivity;
import com.almevio.module.template.bean.TemplatePackageDataBean;
import com.almevio.module.template.view.TemplateChooseBarView;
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
import unnamed.CollageLayoutConverter;
import unnamed.ConfirmDialog;
import unnamed.BaseEventTracker;
import unnamed.FilterRepository;
import unnamed.IntValue;
import unnamed.Mapper;
import unnamed.ResChangeEvent;
import unnamed.CloseEvent;
import unnamed.ScreenUtils;
import unnamed.ShareDialog;
import unnamed.CollageController;

/**
 * @desc 拼图编辑activity
 */
public class EditTemplateActivity extends OneActivity implements AdjustBarView.AdjustListener,
        EditBarView.OnEditBarClickListener, EditTopBarView.TopBarClickListener, FilterBarView.FilterChangeListener,
        EditFinishListener, ShangDianActivity.OnTabSelectedListener, TemplateChooseBarView.OnTemplateSelectedListener {

    /**
     * Frees Glide's memory cache and hints a garbage collection before the layout and the photo
     * decoding allocate large bitmaps. The ad listener is added and ad 1004 is loaded only when
     * parseIntent accepts the intent; otherwise the activity finishes at once.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Glide.get(this).clearMemory();
        System.gc();
        setContentView(R.layout.activity_template_edit);
        initViews();
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new IntValue(2));
        if (parseIntent()) {
            AppBootstrap.getInstance().addAdListener(1004, adListener);
            AppBootstrap.getInstance().loadAd(1004);
        } else {
            finish();
        }
    }

    /**
     * Undoes the event-bus registration and the ad listener from onCreate. Both calls run even
     * when parseIntent failed and finish() was called.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppBootstrap.getInstance().removeAdListener(1004, adListener);
    }

    /**
     * Opens the bar matching a store resource (sticker, filter or template), passing the resource
     * id as entry data. While paused, only the latest event is kept in pendingSelectEvent and
     * replayed by onResume.
     */
    @Subscribe
    public void onEvent(CloseEvent event) {
        if (paused) {
            pendingSelectEvent = event;
            return;
        }
        // For any other resource type barId stays 0, so handleBarSelected only records resId as
        // intentTypeExtra and opens nothing.
        int barId = 0;
        if (event.resType == LocalResManager.ResType.STICKER) {
            barId = sticker_choose_bar;
        } else if (event.resType == LocalResManager.ResType.FILTER) {
            barId = filter_bar;
        } else if (event.resType == LocalResManager.ResType.TEMPLATE) {
            barId = template_choose_bar;
        }
        handleBarSelected(barId, event.resId);
    }

    /**
     * Refreshes state after the local resource store changes. A filter change drops every
     * per-photo filter and the global filter, re-initialises the filter bar and the filter dialog,
     * and re-renders. A template change checks whether the package in use is the one affected.
     */
    @Subscribe
    public void onEvent(ResChangeEvent event) {
        if (paused) {
            pendingResEvent = event;
            return;
        }
        if (event.resType == LocalResManager.ResType.STICKER && stickerChooseBar != null) {
            stickerChooseBar.initController();
        }
        if (event.resType == LocalResManager.ResType.FILTER) {
            filterMap.clear();
            currentFilter = null;
            if (filterBar != null) {
                filterBar.initController();
            }
            if (collageFilterDialog != null) {
                collageFilterDialog.resetFilterBar();
            }
            // Rendering is skipped when a pending filter-select event exists, because onResume
            // replays that event right after this one and the filter branch of handleBarSelected
            // calls applyFilters itself.
            if (pendingSelectEvent == null || pendingSelectEvent.resType != LocalResManager.ResType.FILTER) {
                applyFilters();
            }
        }
        if (event.resType == LocalResManager.ResType.TEMPLATE && templateChooseBar != null) {
            // The affected package is the one in use, so the background bitmap and the template
            // fields are cleared and the chooser is refreshed with no current package.
            if (event.resId != null && event.resId.equals(templatePkgName)) {
                if (collageController != null) {
                    collageController.setBackgroundBitmap(null);
                }
                templatePackage = null;
                templatePkgName = null;
                templateChooseBar.setTemplateCount(mediaBeans.size(), null);
            } else {
                templateChooseBar.setTemplateCount(mediaBeans.size(), templatePkgName);
            }
        }
    }

    /**
     * paused is cleared before the replays so that onEvent handles them instead of storing them
     * again. The resource change is replayed first, so bars and filters are reset before a queued
     * selection is applied. Both slots are then emptied.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (pendingResEvent != null) {
            onEvent(pendingResEvent);
        }
        if (pendingSelectEvent != null) {
            onEvent(pendingSelectEvent);
        }
        pendingResEvent = null;
        pendingSelectEvent = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * True from onPause until onResume; both onEvent handlers check it to decide between acting
     * now and queuing.
     */
    private boolean paused;
    /**
     * Holds one event only: a second CloseEvent while paused replaces the first.
     */
    private CloseEvent pendingSelectEvent;
    private ResChangeEvent pendingResEvent;


    private ViewGroup editRoot;
    private FrameLayout contentPlaceholder;
    private CollageLayout collageLayout;
    private CollageController collageController;
    private CollageScaleDragView collageCover;
    private CollageView collageView;
    /**
     * Photos in collage order. parseIntent replaces this list with the intent's list, and it stays
     * index-aligned with bitmaps through swaps and replacements.
     */
    private ArrayList<MediaBean> mediaBeans = new ArrayList<>();
    /**
     * Decoded, unfiltered photos, one per entry of mediaBeans at the same index. applyFilters
     * always starts from these, so filters never stack on already-filtered pixels.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Per-photo filters keyed by the MediaBean, set from the per-cell filter dialog and combined
     * with the global and adjust filters during rendering.
     */
    private Map<MediaBean, GPUImageFilter> filterMap = new HashMap<>();
    private View controlZone;
    private View contentZone;
    private EditBarView editBarView;
    private EditTopBarView editTopBar;

    private StickerAdditiveView stickerView;
    private ContrastView contrastView;
    private TextAdditiveView textAdditiveView;
    private HistoryView historyView;
    private MosaicView mosaicView;
    /**
     * Created the first time the adjust bar opens, or replaced through onAdjustChanged; while
     * null, no adjustment is added to any filter group.
     */
    private AdjustFilter adjustFilter;

    private StickerChooseBarView stickerChooseBar;
    private FilterBarView filterBar;
    private TextChooseBarView textChooseBar;
    private AdjustBarView adjustBar;
    private MosaicBarView mosaicBar;
    private TemplateChooseBarView templateChooseBar;
    private LongTimeLoadingView loadingView;
    /**
     * Blank ARGB_8888 bitmap the size of collageLayout, made on the first layout pass. Sticker,
     * text and mosaic views draw on it, and saveCollage renders them into a copy.
     */
    private Bitmap collageBitmap;
    private int contentPaddingLeft;
    private View editMenu;
    private View editMenuBack;
    private View menuContent;
    private View swapPhotoHint;
    private View swapButton;
    private TemplatePackageDataBean templatePackage;
    /**
     * Set by selectBar to the last opened bar id; handleBarSelected compares against it before
     * calling selectBar, to skip rebuilding overlays when the same bar is reopened.
     */
    private int lastBarId;
    /**
     * Ordinal of IntentFrom read from the intent; showShareDialog turns it back into the enum with
     * values()[intentType].
     */
    private int intentType = IntentFrom.NORMAL.ordinal();
    /**
     * Entry data for the bar that opens next, taken from the intent or from a CloseEvent's resId.
     */
    private String intentTypeExtra;
    private String templatePkgName;
    private Handler handler = new Handler();
    /**
     * Name of the overlay or filter mode opened last, written by updateBarState.
     */
    private String currentMode = "template";
    private CollageFilterDialog collageFilterDialog;
    /**
     * Created in parseIntent only when the intent is accepted; the filter renders on background
     * threads use it.
     */
    private GPUImage gpuImage;
    /**
     * 滤镜效果.
     */
    private GPUImageFilter currentFilter;
    private int actionCount = 0;
    private CollageRotateDialog rotateDialog;

    /**
     * After an ad closes, starts loading ad 1088.
     */
    private AdPlacementListener adListener = new AdListenerAdapter() {
        @Override
        public void onAdClose(nTbBmpqX type, AdData info) {
            super.onAdClose(type, info);
            AppBootstrap.getInstance().loadAd(1088);
        }
    };

    /**
     * Handles the per-cell menu shown after a collage cell is selected. Swap shows the hint and
     * puts the layout in swap mode. Change opens the album with request code 1, whose result
     * onActivityResult handles. Rotate and filter open dialogs that act on collageView.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.edit_menu_back) {
                collageLayout.resetTouchState();
                showEditBar();
            } else if (id == R.id.menu_swap) {
                BaseEventTracker.event("template_single_c").param("eb_key1", "swap").send();
                showSwapHint();
                collageLayout.enterSwapMode();
            } else if (id == R.id.menu_change) {
                BaseEventTracker.event("template_single_c").param("eb_key1", "replace").send();
                AlbumActivity.startForTemplateChangeResult(EditTemplateActivity.this, 1);
            } else if (id == R.id.menu_rotate) {
                BaseEventTracker.event("template_single_c").param("eb_key1", "rotate").send();
                if (collageView != null) {
                    // The rotate dialog is built once and reused. Its callback reads collageView
                    // at confirm time, so it acts on whichever cell is selected when the user
                    // confirms.
                    if (rotateDialog == null) {
                        rotateDialog = new CollageRotateDialog(EditTemplateActivity.this);
                        rotateDialog.setRotateListener(new CollageRotateDialog.OnRotateConfirmListener() {
                            @Override
                            public void onRotateConfirmed(float angle, boolean flipH, boolean flipV) {
                                if (collageView != null) {
                                    // Flips are applied before the rotation, first flip(true) for
                                    // a horizontal flip and then flip(false) for a vertical one.
                                    if (flipH) {
                                        collageView.flip(true);
                                    }
                                    if (flipV) {
                                        collageView.flip(false);
                                    }
                                    collageView.rotate((int) angle);
                                }
                            }
                        });
                    }
                    // The dialog is shown first and then given a snapshot of the selected cell,
                    // taken with argument 255.
                    if (!rotateDialog.isShowing()) {
                        rotateDialog.show();
                        rotateDialog.setRotateBitmap(collageView.getSnapshot(255));
                    }
                }
            } else if (id == R.id.menu_filter) {
                BaseEventTracker.event("template_single_c").param("eb_key1", "filter").send();
                if (collageView != null) {
                    // Built once. On confirm, the chosen filter is stored for the selected bean,
                    // and the dialog's rendered bitmap is handed to the controller for that bean
                    // only.
                    if (collageFilterDialog == null) {
                        collageFilterDialog = new CollageFilterDialog(EditTemplateActivity.this);
                        collageFilterDialog.setStoreClickListener(EditTemplateActivity.this);
                        collageFilterDialog.setFilterListener(new CollageFilterDialog.OnFilterConfirmListener() {
                            @Override
                            public void onFilterConfirmed(GPUImageFilter newFilter, Bitmap filterBitmap) {
                                if (collageView == null) {
                                    return;
                                }
                                MediaBean mediaBean = collageView.getMediaBean();
                                if (mediaBean == null) {
                                    return;
                                }
                                filterMap.put(mediaBean, newFilter);
                                collageController.updateMediaBitmap(filterBitmap, mediaBean);
                            }
                        });
                    }
                    // The preview gets the global and adjust filters as a group, the cell's
                    // current per-photo filter, and the unfiltered source bitmap at the bean's
                    // index. If the bean is not in mediaBeans (index -1), the dialog stays closed.
                    if (!collageFilterDialog.isShowing()) {
                        MediaBean mb = collageView.getMediaBean();
                        int index = mediaBeans.indexOf(mb);
                        if (index >= 0) {
                            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                            if (currentFilter != null) {
                                filterGroup.addFilter(currentFilter);
                            }
                            if (adjustFilter != null) {
                                filterGroup.addFilter(adjustFilter);
                            }
                            GPUImageFilter selected = filterMap.get(mb);
                            collageFilterDialog.show();
                            collageFilterDialog.setFilterData(filterGroup, selected, bitmaps.get(index));
                        }
                    }
                }
            }
        }
    };

    /**
     * When the cover view becomes visible again (hide is false), the layout's in-change states are
     * cleared.
     */
    private CollageScaleDragView.OnHideListener hideListener = new CollageScaleDragView.OnHideListener() {
        @Override
        public void onHide(boolean hide) {
            if (!hide) {
                collageLayout.clearInChangeStates();
            }
        }
    };

    /**
     * Gives drag feedback: a snapshot of the touched cell is shown in collageCover and animated
     * from the cell's rect to a copy scaled by 10% around the touch point. The down point is kept
     * so later moves can be turned into offsets.
     */
    private CollageViewListener collageListener = new CollageViewListener() {
        private float lastTouchX;
        private float lastTouchY;

        @Override
        public void onCollageTransformed(CollageView view, float downX, float downY, float x, float y) {
            lastTouchX = downX;
            lastTouchY = downY;
            RectF startRect = ScreenUtils.getViewRect(view);
            Matrix matrix = new Matrix();
            RectF layoutRect = collageLayout.getViewRect();
            // downX and downY are relative to the layout, so the layout's left and top are added
            // to put the pivot in the same screen coordinates as startRect. With a cell spanning x
            // 100..300 and the pivot at 200, the end rect spans 90..310.
            matrix.postScale(1.1f, 1.1f, downX + layoutRect.left, downY + layoutRect.top);
            RectF endRect = new RectF();
            matrix.mapRect(endRect, startRect);
            Bitmap bitmap = view.getSnapshot(175);
            collageCover.setImageBitmap(bitmap);
            collageCover.animateIn(startRect, endRect, startRect);
        }

        // Same cover animation as onCollageTransformed, started when a drag begins.
        @Override
        public void onCollageDragged(CollageView view, float downX, float downY) {
            lastTouchX = downX;
            lastTouchY = downY;
            Matrix matrix = new Matrix();
            RectF startRect = ScreenUtils.getViewRect(view);
            RectF layoutRect = collageLayout.getViewRect();
            matrix.postScale(1.1f, 1.1f, downX + layoutRect.left, downY + layoutRect.top);
            RectF endRect = new RectF();
            matrix.mapRect(endRect, startRect);
            Bitmap bitmap = view.getSnapshot(175);
            collageCover.setImageBitmap(bitmap);
            collageCover.animateIn(startRect, endRect, startRect);
        }

        // Moves the cover by the distance from the stored down point; for example, down at x 40
        // and now at x 70 gives dx 30.
        @Override
        public void onTranslated(float offsetX, float offsetY) {
            float dx = offsetX - lastTouchX;
            float dy = offsetY - lastTouchY;
            collageCover.setOffset(dx, dy);
        }

        // Remembers the tapped cell so the menu actions and dialogs know which cell to act on.
        @Override
        public void onCollageSelected(CollageView view) {
            collageView = view;
            showCollageMenu();
        }

        // A tap outside any cell clears the selection and brings back the normal edit bar.
        @Override
        public void onSingleTap() {
            collageView = null;
            showEditBar();
        }

        @Override
        public void onSwapFinished() {
            if (collageCover != null) {
                collageCover.setShow(false);
            }
        }

        @Override
        public void onEditEnd() {
            if (collageCover != null) {
                collageCover.animateOut();
            }
        }

        // Any cell edit hides open bars and overlay controls so they don't cover the collage while
        // it changes.
        @Override
        public void onEditStart() {
            hideTextAndMosaic();
        }

        // Swaps the entries at from and to in both bitmaps and mediaBeans, keeping them aligned
        // with the collage. Negative or out-of-range indices are ignored. With [A,B,C], from 0 and
        // to 2: [C,B,C] after the first remove and add, then [C,B,A]. When from equals to, the
        // list ends up unchanged.
        @Override
        public void onMediaSwapped(int from, int to) {
            if (bitmaps == null) {
                return;
            }
            if (from < 0 || to < 0) {
                return;
            }
            if (from > bitmaps.size() - 1 || to > bitmaps.size() - 1) {
                return;
            }
            Bitmap bitmap1 = bitmaps.get(to);
            Bitmap bitmap2 = bitmaps.remove(from);
            bitmaps.add(from, bitmap1);
            bitmaps.remove(to);
            bitmaps.add(to, bitmap2);
            MediaBean mb1 = mediaBeans.get(to);
            MediaBean mb2 = mediaBeans.remove(from);
            mediaBeans.add(from, mb1);
            mediaBeans.remove(to);
            mediaBeans.add(to, mb2);
        }
    };
    /**
     * Makes the one-time setup in parseIntent's layout listener run only on the first layout pass,
     * which also sizes collageBitmap.
     */
    private boolean firstLayout = true;

    /**
     * Finds and wires the fixed views and sets up the collage controller with ratio index -1,
     * default index 0 and border size 2. The bottom bars are not looked up here; they stay view
     * stubs until inflateBar.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.edit_top_bar_title)).setText(R.string.template_top_bar_title);
        editRoot = findViewById(R.id.edit_root);
        contentZone = findViewById(R.id.content_zone);
        contentPaddingLeft = contentZone.getPaddingLeft();
        contentPlaceholder = findViewById(R.id.edit_content_placeholder);
        contrastView = findViewById(R.id.contrast_view);
        historyView = findViewById(R.id.history_layout);

        collageLayout = findViewById(R.id.collage_view);
        collageLayout.setCollageListener(collageListener);
        collageController = collageLayout.getCollageController();
        collageController.setRatioIndex(-1);
        collageController.setDefaultIndex(0);
        collageController.setBorderSize(2);
        collageCover = findViewById(R.id.collage_cover);
        collageCover.setListener(hideListener);

        editBarView = findViewById(R.id.edit_bar_view);
        editBarView.setBarType(EditBarView.BarType.TEMPLATE);
        editBarView.setOnEditBarClickListener(this);
        editTopBar = findViewById(R.id.edit_top_bar);
        editTopBar.setOnEditTopBarClickListener(this);

        loadingView = findViewById(R.id.loading_animation);
        loadingView.setClickable(true);
        loadingView.setFocusable(true);

        controlZone = findViewById(R.id.control_zone);
        editMenu = findViewById(R.id.edit_menu);
        menuContent = findViewById(R.id.menu_content);
        swapPhotoHint = findViewById(R.id.swap_photo_hint);
        editMenuBack = findViewById(R.id.edit_menu_back);
        swapButton = findViewById(R.id.menu_swap);

        editMenuBack.setOnClickListener(menuClickListener);
        findViewById(R.id.menu_swap).setOnClickListener(menuClickListener);
        findViewById(R.id.menu_change).setOnClickListener(menuClickListener);
        findViewById(R.id.menu_rotate).setOnClickListener(menuClickListener);
        findViewById(R.id.menu_filter).setOnClickListener(menuClickListener);
    }

    /**
     * Handles the photo chosen by the menu's change action (request code 1). The replacement is
     * decoded and filtered off the main thread, then swapped into the layout on the main thread.
     * The unfiltered bitmap is stored in bitmaps, so later renders start from the source.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 1 && data != null) {
            final MediaBean changeBean = data.getParcelableExtra("change_media_bean");
            if (changeBean == null || changeBean.uri == null || changeBean.path == null) {
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapUtils.loadBitmap(EditTemplateActivity.this, changeBean.uri,
                            changeBean.degree, mediaBeans.size());
                    GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                    // The original filter is left out of the group; when nothing else is added the
                    // group is empty, result stays null and the plain decoded bitmap goes into the
                    // layout.
                    if (currentFilter != null && currentFilter != FilterRepository.originalFilter.filter) {
                        filterGroup.addFilter(currentFilter);
                    }
                    if (adjustFilter != null) {
                        filterGroup.addFilter(adjustFilter);
                    }
                    if (filterMap.get(changeBean) != null) {
                        filterGroup.addFilter(filterMap.get(changeBean));
                    }
                    final Bitmap result;
                    if (filterGroup.getFilters() != null && filterGroup.getFilters().size() > 0) {
                        result = gpuImage.getBitmapWithFilterApplied(bitmap, filterGroup);
                    } else {
                        result = null;
                    }
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            int replaceIndex;
                            if (result != null) {
                                replaceIndex = collageLayout.replaceMedia(result, changeBean);
                            } else {
                                replaceIndex = collageLayout.replaceMedia(bitmap, changeBean);
                            }
                            // A negative index means the layout did not take the media, so both
                            // lists are left as they were.
                            if (replaceIndex >= 0) {
                                mediaBeans.set(replaceIndex, changeBean);
                                bitmaps.set(replaceIndex, bitmap);
                            }
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Switches from the edit bar to the per-cell menu and resets it from swap hint back to the
     * menu buttons.
     */
    private void showCollageMenu() {
        hideSwapHint();
        controlZone.setVisibility(View.INVISIBLE);
        editBarView.setVisibility(View.INVISIBLE);
        editMenu.setVisibility(View.VISIBLE);
    }

    private void showEditBar() {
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
     * Returns false, so onCreate finishes, unless the template package is installed and valid, its
     * photo count is positive, and the media list has exactly that many entries. For example, a
     * 3-photo template with 2 beans is rejected. On success it registers a layout listener that
     * runs the deferred setup once and refreshes overlay clip rects on every layout pass.
     */
    private boolean parseIntent() {
        final Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        intentType = intent.getIntExtra("intent_type", IntentFrom.NORMAL.ordinal());
        intentTypeExtra = intent.getStringExtra("intent_type_extra");
        mediaBeans = intent.getParcelableArrayListExtra("media_bean");
        templatePkgName = intent.getStringExtra("template_pkg_name");
        // 底线判断
        int pictureCount = 0;
        // An empty or missing package name leaves pictureCount at 0, which rejects the intent
        // below.
        if (!TextUtils.isEmpty(templatePkgName)) {
            final TemplateEntity entity = LocalResManager.getInstance().findTemplate(templatePkgName);
            if (entity != null && entity.getRes().isValid()) {
                pictureCount = entity.getRes().getPhotoCount();
            }
        }
        if (pictureCount <= 0) {
            return false;
        }
        if (mediaBeans == null) {
            return false;
        }
        if (mediaBeans.size() != pictureCount) {
            return false;
        }

        collageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    firstLayout = false;
                    // The overlay bitmap can only be sized after layout, because collageLayout has
                    // no width or height before its first pass.
                    collageBitmap = Bitmap.createBitmap(collageLayout.getWidth(), collageLayout.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    loadCollageBitmaps();
                    // The initial bar opens after photo loading has started, and it needs
                    // collageBitmap, made just above, for any overlay it creates.
                    handleIntent(intent);
                }
                updateAdditiveRects();
            }
        });
        // Created here, before the first layout pass triggers loadCollageBitmaps and applyFilters,
        // which both use it.
        gpuImage = new GPUImage(this);
        return true;
    }

    /**
     * Decodes every photo with its rotation on a background thread, passing the photo count to
     * loadBitmap. Then, on the main thread, it hides the swap button for a single photo, feeds
     * beans and bitmaps to the controller, requests a layout and renders the filters. applyFilters
     * hides the loading view again when it finishes.
     */
    private void loadCollageBitmaps() {
        loadingView.setVisibility(View.VISIBLE);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                bitmaps.clear();
                System.gc();
                for (MediaBean bean : mediaBeans) {
                    bitmaps.add(BitmapUtils.loadBitmap(EditTemplateActivity.this, bean.uri, bean.degree,
                            mediaBeans.size()));
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaBeans.size() == 1) {
                            swapButton.setVisibility(View.GONE);
                        } else {
                            swapButton.setVisibility(View.VISIBLE);
                        }
                        collageController.setMediaBeans(mediaBeans);
                        collageController.setBitmaps(bitmaps);
                        collageLayout.requestLayout();
                        applyFilters();
                    }
                });
            }
        });
    }

    /**
     * The default is the template bar, and start never sets edit_func, so a normal launch opens
     * the template bar. A value of 0 opens no bar.
     */
    private void handleIntent(Intent intent) {
        int editFunc = intent.getIntExtra("edit_func", template_choose_bar);
        // selectBar must run before updateBarState and setupBarContent, because it inflates the
        // bar and fills the field those methods use, such as mosaicBar.
        if (editFunc != 0) {
            BaseBarView barView = selectBar(editFunc);
            showBar(barView);
            updateBarState(editFunc, intentTypeExtra);
            setupBarContent(editFunc, intentTypeExtra);
            editBarView.selectBarById(editFunc);
        }
    }

    /**
     * Opens a bar in answer to a store close event. The sticker and template branches leave the
     * cell menu and close the filter dialog. The filter branch instead sends the entry data to the
     * filter dialog when it is showing. Any non-zero bar closes the rotate dialog. The lastBarId
     * check comes before selectBar, which overwrites it.
     */
    private void handleBarSelected(int barId, String enterFuncData) {
        intentTypeExtra = enterFuncData;
        if (barId != 0) {
            if (barId == sticker_choose_bar) {
                collageLayout.resetTouchState();
                showEditBar();
                if (collageFilterDialog != null && collageFilterDialog.isShowing()) {
                    collageFilterDialog.dismiss();
                }
                editBarView.selectBarById(barId);
                hideAllBars();
                if (barId != lastBarId) {
                    hideAdditiveViews();
                    updateBarState(barId, intentTypeExtra);
                }
                showBar(selectBar(barId));
                setupBarContent(barId, intentTypeExtra);
            } else if (barId == filter_bar) {
                if (collageFilterDialog != null && collageFilterDialog.isShowing()) {
                    collageFilterDialog.setEnterFuncData(enterFuncData);
                } else {
                    editBarView.selectBarById(barId);
                    hideAllBars();
                    if (barId != lastBarId) {
                        hideAdditiveViews();
                        updateBarState(barId, intentTypeExtra);
                    }
                    showBar(selectBar(barId));
                    setupBarContent(barId, intentTypeExtra);
                }
                applyFilters();
            } else if (barId == template_choose_bar) {
                collageLayout.resetTouchState();
                showEditBar();
                if (collageFilterDialog != null && collageFilterDialog.isShowing()) {
                    collageFilterDialog.dismiss();
                }
                editBarView.selectBarById(barId);
                hideAllBars();
                if (barId != lastBarId) {
                    hideAdditiveViews();
                    updateBarState(barId, intentTypeExtra);
                }
                showBar(selectBar(barId));
                setupBarContent(barId, intentTypeExtra);
                applyFilters();
            }
            if (rotateDialog != null && rotateDialog.isShowing()) {
                rotateDialog.dismiss();
            }
        }
    }

    /**
     * Launches the editor with the photos and template package. No edit_func extra is set, so
     * handleIntent opens the template bar. CLEAR_TOP reuses an existing instance in the task
     * stack.
     */
    public static void start(Activity activity, ArrayList<MediaBean> mediaBeans, @NonNull String templatePkgName) {
        Intent intent = new Intent(activity, EditTemplateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putParcelableArrayListExtra("media_bean", mediaBeans);
        intent.putExtra("template_pkg_name", templatePkgName);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The user tapped a bar in the edit bar: every other bar and overlay control is hidden, the
     * chosen bar opens with no entry data, and the choice is sent as a tracking event.
     */
    @Override
    public void onBarSelected(int barId) {
        historyView.setVisibility(View.INVISIBLE);
        contrastView.setVisibility(View.INVISIBLE);
        hideAllBars();
        hideAdditiveViews();
        showBar(selectBar(barId));
        updateBarState(barId, null);
        setupBarContent(barId, null);
        reportBarEvent(barId);
    }

    /**
     * Gives the opened bar the overlay view or filter it edits, created by updateBarState, along
     * with any entry data. It expects the bar field to be inflated already.
     */
    private void setupBarContent(int barId, String enterFuncData) {
        if (barId == sticker_choose_bar) {
            stickerChooseBar.setStickerAdditiveView(stickerView);
            stickerChooseBar.setEnterFuncData(enterFuncData);
        } else if (barId == text_choose_bar) {
            textChooseBar.setTextAdditiveView(textAdditiveView);
        } else if (barId == adjust_bar) {
            adjustBar.setAdjustFilter(adjustFilter);
        } else if (barId == view_mosaic_bar) {
            mosaicBar.setMosaicView(mosaicView);
        } else if (barId == filter_bar) {
            filterBar.setEnterFuncData(enterFuncData);
        } else if (barId == template_choose_bar) {
            templateChooseBar.setEnterFuncData(enterFuncData);
        }
    }

    // 先隐藏所有的bars
    private void hideAllBars() {
        setViewsVisibility(View.GONE, templateChooseBar, stickerChooseBar, textChooseBar, adjustBar, mosaicBar,
                filterBar);
    }

    /**
     * Records the bar as lastBarId, inflates it if needed and makes it visible. An id with no bar
     * gives null, which setViewsVisibility ignores.
     */
    private BaseBarView selectBar(int barId) {
        lastBarId = barId;
        BaseBarView barView = inflateBar(barId);
        setViewsVisibility(View.VISIBLE, barView);
        return barView;
    }

    private void setViewsVisibility(int visibility, View... views) {
        for (View barView : views) {
            if (barView != null) {
                barView.setVisibility(visibility);
            }
        }
    }

    /**
     * Sure that views has been created.
     */
    public void updateBarState(int barId, String entryName) {
        switch (barId) {
            case adjust_bar: {
                if (adjustFilter == null) {
                    adjustFilter = new AdjustFilter();
                }
                currentMode = "adjust";
            }
            break;
            case filter_bar: {
                currentMode = "filter";
            }
            break;
            case sticker_choose_bar: {
                // The sticker view is already attached, so nothing is rebuilt and its stickers are
                // kept.
                if (ViewUtils.containsView(contentPlaceholder, stickerView)) {
                    break;
                }
                stickerView = new StickerAdditiveView(this);
                stickerView.getAttacher().setZoomable(false);
                stickerView.setImageBitmap(collageBitmap);
                contrastView.setVisibility(View.VISIBLE);
                contrastView.setOnContrastViewTouchListener(stickerView);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Index 0 puts the sticker view below every other child of the placeholder.
                contentPlaceholder.addView(stickerView, 0, params);
                currentMode = "sticker";
            }
            break;
            case text_choose_bar: {
                // Reopening the text bar re-runs init on the existing view instead of creating a
                // new one.
                if (ViewUtils.containsView(contentPlaceholder, textAdditiveView)) {
                    textAdditiveView.init();
                    break;
                }
                textAdditiveView = new TextAdditiveView(this);
                textAdditiveView.setManualMode(true);
                textAdditiveView.getAttacher().setZoomable(false);
                textAdditiveView.setImageBitmap(collageBitmap);
                textAdditiveView.setVisibility(View.VISIBLE);
                textAdditiveView.init();
                textAdditiveView.addListener(new TextAdditiveView.Listener() {
                    @Override
                    public void onReset() {
                        hideTextAndMosaic();
                    }
                });
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Appended when the placeholder has at most one child, otherwise inserted at index
                // 1, directly above the bottom child.
                int index = contentPlaceholder.getChildCount() <= 1 ? -1 : 1;
                contentPlaceholder.addView(textAdditiveView, index, params);
                currentMode = "text";
            }
            break;
            case view_mosaic_bar: {
                // Reopening the mosaic bar only re-enables the view that hideAdditiveViews
                // disabled.
                if (ViewUtils.containsView(contentPlaceholder, mosaicView)) {
                    mosaicView.setEnabled(true);
                    break;
                }
                mosaicView = new MosaicView(this);
                mosaicView.setScalable(false);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Inserted at index 2 when there are more than two children, otherwise appended.
                // For example, with three children it goes in front of the third.
                int index = contentPlaceholder.getChildCount() > 2 ? 2 : -1;
                contentPlaceholder.addView(mosaicView, index, params);
                mosaicView.setSrcBitmap(collageBitmap);
                mosaicView.setHistoryView(historyView);
                historyView.setVisibility(View.VISIBLE);
                mosaicBar.setMosaicView(mosaicView);
                mosaicBar.onReset();
                contrastView.setVisibility(View.VISIBLE);
                // Holding the contrast button shows the mosaic's source image, and releasing it
                // restores the mosaic.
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
                currentMode = "mosaic";
            }
            break;
        }
        updateAdditiveRects();
    }

    /**
     * Called when a cell edit starts or the text view resets: closes every bar and overlay control
     * and clears the edit bar selection.
     */
    private void hideTextAndMosaic() {
        historyView.setVisibility(View.INVISIBLE);
        contrastView.setVisibility(View.INVISIBLE);
        hideAllBars();
        hideAdditiveViews();
        editBarView.clearSelection();
    }

    /**
     * Clips each existing overlay to the collage's cell rects. It runs on every layout pass and
     * after each bar change, so overlays follow layout and template changes.
     */
    private void updateAdditiveRects() {
        if (collageLayout == null) {
            return;
        }
        if (stickerView != null) {
            stickerView.setClipRect(collageLayout.getAllChildRect());
        }
        if (textAdditiveView != null) {
            textAdditiveView.setClipRect(collageLayout.getAllChildRect());
        }
        if (mosaicView != null) {
            mosaicView.setClipRect(collageLayout.getAllChildRect());
        }
    }

    /**
     * Overlays stay attached and keep their content. The mosaic view is disabled so it ignores
     * touches, additive views lose their selected item, and the history and contrast controls are
     * hidden and lose their listeners.
     */
    public void hideAdditiveViews() {
        historyView.setVisibility(View.INVISIBLE);
        historyView.setOnHistoryViewListener(null);
        contrastView.setVisibility(View.INVISIBLE);
        contrastView.setOnContrastViewTouchListener(null);
        int childCount = contentPlaceholder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = contentPlaceholder.getChildAt(i);
            if (view instanceof MosaicView) {
                view.setEnabled(false);
            }
            if (view instanceof AdditiveView) {
                ((AdditiveView) view).deselectItem();
            }
        }
    }

    /**
     * Inflates each bar's view stub on first use, sets it to template mode, registers this
     * activity for its callbacks and caches it in a field. The template bar also gets the photo
     * count and current package. An id with no case returns null.
     */
    public BaseBarView inflateBar(int barId) {
        ViewStub stub = findViewById(barId);
        BaseBarView view = null;
        switch (barId) {
            case adjust_bar: {
                if (adjustBar == null) {
                    adjustBar = (AdjustBarView) stub.inflate();
                    adjustBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    adjustBar.setOnEditFinishListener(this);
                    adjustBar.setOnAdjustChangedListener(this);
                }
                view = adjustBar;
            }
            break;
            case filter_bar: {
                if (filterBar == null) {
                    filterBar = (FilterBarView) stub.inflate();
                    filterBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    filterBar.setOnEditFinishListener(this);
                    filterBar.setOnFilterChangedListener(this);
                    filterBar.setStoreEnterClickListenter(this);
                }
                view = filterBar;
            }
            break;
            case sticker_choose_bar: {
                if (stickerChooseBar == null) {
                    stickerChooseBar = (StickerChooseBarView) stub.inflate();
                    stickerChooseBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    stickerChooseBar.setOnEditFinishListener(this);
                    stickerChooseBar.setStoreEnterClickListenter(this);
                    stickerChooseBar.initController();
                }
                view = stickerChooseBar;
            }
            break;
            case template_choose_bar: {
                if (templateChooseBar == null) {
                    templateChooseBar = (TemplateChooseBarView) stub.inflate();
                    templateChooseBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    templateChooseBar.setOnTemplateSelectedListener(this);
                    templateChooseBar.setTemplateCount(mediaBeans.size(), templatePkgName);
                }
                view = templateChooseBar;
            }
            break;
            case text_choose_bar: {
                if (textChooseBar == null) {
                    textChooseBar = (TextChooseBarView) stub.inflate();
                    textChooseBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    textChooseBar.setOnEditFinishListener(this);
                }
                view = textChooseBar;
            }
            break;
            case view_mosaic_bar: {
                if (mosaicBar == null) {
                    mosaicBar = (MosaicBarView) stub.inflate();
                    mosaicBar.setBarType(BaseBarView.BarType.TEMPLATE);
                    mosaicBar.setOnEditFinishListener(this);
                }
                view = mosaicBar;
            }
            break;
        }
        return view;
    }

    @Override
    public void onEditFinish(boolean cancel, int barId) {
    }

    /**
     * Maps the bar id to a tracking label; an unmatched id is reported as "unknown".
     */
    private void reportBarEvent(int barId) {
        String value = "unknown";
        switch (barId) {
            case adjust_bar: {
                value = "adjust";
            }
            break;
            case filter_bar: {
                value = "filters";
            }
            break;
            case sticker_choose_bar: {
                value = "stickers";
            }
            break;
            case template_choose_bar: {
                value = "template";
            }
            break;
            case text_choose_bar: {
                value = "text";
            }
            break;
            case view_mosaic_bar: {
                value = "mosaic";
            }
            break;
        }
        BaseEventTracker.event("template_c").param("eb_key1", value).send();
    }

    /**
     * Id 0 asks to leave the editor and id 1 saves; other ids are ignored.
     */
    @Override
    public void onTopBarClick(View v, int id) {
        switch (id) {
            case 0:
                showExitDialog();
                break;
            case 1:
                saveCollage();
                break;
        }
    }

    /**
     * Composes and saves the final image on a background thread. The one-element arrays carry the
     * results to the runnable posted in finally. Any exception leaves savedBean null, which shows
     * the failure toast; otherwise the share dialog opens.
     */
    private void saveCollage() {
        loadingView.setVisibility(View.VISIBLE);
        final MediaBean[] savedBean = new MediaBean[1];
        final String[] editedTypes = {""};
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    editedTypes[0] = buildEditedTypes();
                    Bitmap bitmap = collageLayout.getCollageBitmap();
                    // Drawing order onto the collage bitmap: first the stickers and text, rendered
                    // into a copy of the overlay so the views keep theirs, fitted into it, then the
                    // mosaic result on top, using the same fit rect.
                    Canvas canvas = new Canvas(bitmap);
                    // draw sticker and text
                    Bitmap overlayBitmap = collageBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (stickerView != null) {
                        overlayBitmap = stickerView.renderToBitmap(overlayBitmap);
                    }
                    if (textAdditiveView != null) {
                        overlayBitmap = textAdditiveView.renderToBitmap(overlayBitmap);
                    }

                    RectF srcF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RectF dst = new RectF();
                    BitmapUtils.fitBitmapInRect(overlayBitmap, srcF, dst);
                    canvas.drawBitmap(overlayBitmap, null, dst, null);
                    if (mosaicView != null) {
                        canvas.drawBitmap(mosaicView.getMosaicEffectBitmap(), null, dst, null);
                    }
                    savedBean[0] = saveBitmap(bitmap, null);
                } catch (Exception e) {
                    // the result, failed or not, is reported in finally
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends the package name of the applied template, or "unknown",
                            // together with the comma-joined list of edits made.
                            BaseEventTracker.event("template_save_c").param("eb_key1", templatePackage != null ? String
                                    .valueOf(templatePackage.packageName) : "unknown").param("eb_key2", editedTypes != null &&
                                    editedTypes[0] != null ? editedTypes[0] : "unknown")
                                    .send();
                            loadingView.setVisibility(View.INVISIBLE);
                            if (savedBean[0] == null) {
                                Toast.makeText(EditTemplateActivity.this, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                            } else {
                                showShareDialog(savedBean[0]);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Joins a label for each kind of edit, in the fixed order stickers, filters, text, mosaic,
     * adjust. Sticker and mosaic changes alone give "stickers,mosaic"; no edits give an empty
     * string.
     */
    private String buildEditedTypes() {
        List<String> editResourceList = new ArrayList<>();

        if (stickerView != null && stickerView.hasChanges()) {
            editResourceList.add("stickers");
        }
        // The global filter counts only when gpuImage reports a filter other than the original
        // filter.
        boolean filterUsed = gpuImage != null
                && gpuImage.getFilter() != null
                && gpuImage.getFilter() != FilterRepository.originalFilter.filter;
        if (filterUsed) {
            editResourceList.add("filters");
        }
        if (textAdditiveView != null && textAdditiveView.hasItems()) {
            editResourceList.add("text");
        }
        if (mosaicView != null && mosaicView.hasChanges()) {
            editResourceList.add("mosaic");
        }
        if (adjustFilter != null && adjustFilter.hasChanges()) {
            editResourceList.add("adjust");
        }
        StringBuffer editStringBuffer = new StringBuffer();
        if (editResourceList.size() > 0) {
            for (int i = 0; i < editResourceList.size(); i++) {
                if (i == editResourceList.size() - 1) {
                    editStringBuffer.append(editResourceList.get(i));
                } else {
                    editStringBuffer.append(editResourceList.get(i) + ",");
                }
            }
        }
        return editStringBuffer.toString();
    }

    /**
     * The share activity starts only when the dialog is dismissed, with request code 1 and the
     * origin read from intentType. A null bean shows nothing.
     */
    private void showShareDialog(final MediaBean saveBean) {
        if (saveBean == null) {
            return;
        }
        final ShareDialog dialog = new ShareDialog(this);
        dialog.initViews();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PhotoShareActivity.Launcher
                        .launchWithFinish(EditTemplateActivity.this, saveBean, 1, IntentFrom.values()[intentType], true);
            }
        });
    }

    /**
     * Back is consumed here and shows the exit dialog, the same path onBackPressed takes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirming returns the current media list under select_path_list with RESULT_OK and
     * finishes. Declining only closes the dialog.
     */
    private void showExitDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.camera_done_dialog_content);
        dialog.setNegativeButton(R.string.dialog_btn_no, null);
        dialog.setPositiveButton(R.string.dialog_btn_yes, new Mapper() {
            @Override
            public Object invoke(Object o) {
                return confirmResult((View) o);
            }

            public Unit confirmResult(View view) {
                Intent intent = new Intent();
                intent.putExtra("select_path_list", mediaBeans);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return null;
            }
        });
        dialog.show();
    }

    /**
     * With no stream given, opens a new camera output file. Width, length, date and software-name
     * EXIF tags are written through ExifWriter, then the bytes are copied to the stream. On
     * success with a file, the image is registered as image/jpeg and a MediaBean of type 3 is
     * returned. Otherwise a toast is posted and null is returned.
     */
    private MediaBean saveBitmap(@NonNull Bitmap bitmap, @Nullable OutputStream os) {
        final File file = CameraInfo.getOutputMediaFile(CameraInfo.MEDIA_TYPE_IMAGE);
        if (os == null && file != null) {
            try {
                os = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        boolean success = false;
        if (os != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ExifWriter exifWriter = new ExifWriter();
                ExifTag tag = exifWriter.createTag(ExifWriter.TAG_IMAGE_WIDTH, bitmap.getWidth());
                exifWriter.addTag(tag);

                tag = exifWriter.createTag(ExifWriter.TAG_IMAGE_LENGTH, bitmap.getHeight());
                exifWriter.addTag(tag);

                // EXIF dates use the colon-separated "yyyy:MM:dd HH:mm:ss" form; the US locale
                // keeps the digits ASCII.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                Date date = new Date(System.currentTimeMillis());
                String dateTime = formatter.format(date);
                tag = exifWriter.createTag(ExifWriter.TAG_DATE_TIME, dateTime);
                exifWriter.addTag(tag);

                tag = exifWriter.createTag(ExifWriter.TAG_SOFTWARE, getApplicationInfo().loadLabel(getPackageManager()).toString());
                exifWriter.addTag(tag);

                exifWriter.writeExif(bitmap, out);
                os.write(out.toByteArray());
                os.flush();
                os.close();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                // After a write error the stream is still closed, so the file handle is not left
                // open; a second failure is only logged.
                try {
                    os.close();
                } catch (Exception closeFailed) {
                    closeFailed.printStackTrace();
                }
            }
        }
        if (success && file != null) {
            Uri uri = CameraInfo.insertImage(this, file, "image/jpeg", System.currentTimeMillis(), null, 0,
                    bitmap.getWidth(), bitmap.getHeight());

            MediaBean mediaBean = new MediaBean();
            mediaBean.uri = uri;
            mediaBean.path = file.getAbsolutePath();
            mediaBean.date = System.currentTimeMillis();
            mediaBean.width = bitmap.getWidth();
            mediaBean.height = bitmap.getHeight();
            mediaBean.type = 3;
            return mediaBean;
        } else {
            // The success toast shows only when writing worked but no file exists, which happens
            // when a caller passes its own stream.
            final boolean finalSuccess = success;
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (finalSuccess) {
                        Toast.makeText(EditTemplateActivity.this, R.string.global_tips_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EditTemplateActivity.this, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return null;
    }

    @Override
    public String getPageName() {
        return "template";
    }

    /**
     * The global filter from the filter bar applies to every photo, so all of them are rendered
     * again.
     */
    @Override
    public void onFilterChanged(GPUImageFilter curFilter) {
        currentFilter = curFilter;
        applyFilters();
    }

    @Override
    public void onAdjustChanged(AdjustFilter filter) {
        adjustFilter = filter;
        applyFilters();
    }

    /**
     * Renders every photo from its unfiltered source using the global filter, then the adjust
     * filter, then that photo's own filter, and hands the list to the controller on the main
     * thread. For three photos with global F where only the second has P, the groups are [F],
     * [F,P], [F]. A photo with an empty group goes in as its source bitmap.
     */
    public void applyFilters() {
        loadingView.setVisibility(View.VISIBLE);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                GPUImageFilterGroupOptimize filterGroup = new GPUImageFilterGroupOptimize();
                if (currentFilter != null) {
                    filterGroup.addFilter(currentFilter);
                }
                if (adjustFilter != null) {
                    filterGroup.addFilter(adjustFilter);
                }
                final List<Bitmap> filtered = new ArrayList<>();
                int index = 0;
                for (Bitmap bitmap : bitmaps) {
                    // index ties each bitmap to the bean at the same position, which is why both
                    // lists must stay aligned.
                    GPUImageFilter localFilter = filterMap.get(mediaBeans.get(index));
                    if (localFilter != null) {
                        filterGroup.addFilter(localFilter);
                    }
                    if (filterGroup.getFilters().size() > 0) {
                        filtered.add(gpuImage.getBitmapWithFilterApplied(bitmap, filterGroup));
                    } else {
                        filtered.add(bitmaps.get(index));
                    }
                    // The per-photo filter is removed again so it does not carry into the next
                    // photo's group.
                    if (localFilter != null) {
                        filterGroup.removeFilter(localFilter);
                    }
                    index++;
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        collageController.setFilteredBitmaps(filtered);
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Opens the store at the chosen tab, passing the current photos.
     */
    @Override
    public void onTabSelected(int position) {
        ShangDianActivity.launchWithMedia(this, ShangDianActivity.EnterStoreType.EDIT_FROM_TEMPLATE, position, mediaBeans);
    }

    /**
     * Selecting the package already applied does nothing, so the layout and background are not
     * rebuilt.
     */
    @Override
    public void onTemplateSelected(TemplatePackageDataBean templatePackageBean) {
        if (templatePackage != null && templatePackage.equals(templatePackageBean)) {
            return;
        }
        applyTemplate(templatePackageBean);
    }

    /**
     * Turns the package into a collage layout. If conversion gives null nothing changes, including
     * templatePkgName. The template's size sets the canvas and adds a collage type with its aspect
     * ratio; for example, 1080 by 1920 gives ratio 0.5625 labelled "1080:1920". The background is
     * built from the package's path and config at that size.
     */
    private void applyTemplate(TemplatePackageDataBean templatePkg) {
        CollageTemplate layout = CollageLayoutConverter.convert(templatePkg);
        if (collageController != null && layout != null) {
            templatePkgName = templatePkg.packageName;
            collageController.setLayout(layout);
            templatePackage = templatePkg;
            int templateWidth = templatePkg.sizeInfo.getWidth();
            int templateHeight = templatePkg.sizeInfo.getHeight();
            CollageType ctype = new CollageType((float) templateWidth / templateHeight,
                    String.valueOf(templateWidth) + ":" + String.valueOf(templateHeight), R.drawable.icon_cutting_free);
            collageController.addCollageType(ctype);
            collageController.setCanvasSize(templateWidth, templateHeight);
            collageController.setBackgroundBitmap(BitmapUtils.createBackground(
                    templatePkg.sizeInfo.getPath(), templatePkg.sizeInfo.getTemplateConfig(),
                    templateWidth, templateHeight));
        }
    }

    private void showBar(BaseBarView barView) {}
}

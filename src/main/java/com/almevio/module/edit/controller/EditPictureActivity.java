/*
 * Runs the picture editor: it loads one bitmap, shows it in a non-zoomable PhotoView and lets the
 * user open one tool bar at a time (filter, adjust, crop, rotate, blur, mosaic, body, sticker,
 * text). Opening a tool calls resetEditState, then showBar, then hideBarAndPrepareTransition, then
 * switchFunction and showBarContent. switchFunction builds a fresh working view seeded with the
 * static currentBitmap and puts it in contentContainer, and showBarContent binds the bar to that
 * view. On confirm, onEditFinish replaces currentBitmap with the tool's rendered result and folds
 * the tool's change flag into hasEdits, which gates the save button and the exit prompt; on cancel
 * the working view is discarded. Resource and close events from the store arrive over EventBus and
 * are held while paused, then replayed in onResume. Saving encodes currentBitmap with EXIF tags to
 * a new media file, registers it through CameraInfo and then shares it or reports it to a
 * callback.
 */
package com.almevio.module.edit.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.almevio.camera.R;
import com.almevio.module.camera.view.LongTimeLoadingView;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.utils.MediaTypes;
import com.almevio.module.edit.view.AdjustBarView;
import com.almevio.module.edit.view.BeautyBarView;
import com.almevio.module.edit.view.BlurBarView;
import com.almevio.module.edit.view.BlurView;
import com.almevio.module.edit.view.ContrastView;
import com.almevio.module.edit.view.CropBarView;
import com.almevio.module.edit.view.CropView;
import com.almevio.module.edit.view.EditBarView;
import com.almevio.module.edit.view.EditFinishListener;
import com.almevio.module.edit.view.EditTopBarView;
import com.almevio.module.edit.view.FilterBarView;
import com.almevio.module.edit.view.HistoryView;
import com.almevio.module.edit.view.MosaicBarView;
import com.almevio.module.edit.view.RotateBarView;
import com.almevio.module.edit.view.RotationView;
import com.almevio.module.edit.view.StickerAdditiveView;
import com.almevio.module.edit.view.StickerChooseBarView;
import com.almevio.module.edit.view.TextAdditiveView;
import com.almevio.module.edit.view.TextChooseBarView;
import com.almevio.module.edit.view.base.BaseBarView;
import com.almevio.module.edit.view.beauty.BeautyView;
import com.almevio.module.edit.view.mosaic.MosaicView;
import com.almevio.module.rate.RateHelper;
import com.almevio.module.share.controller.IntentFrom;
import com.almevio.module.share.controller.PhotoShareActivity;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.activity.ShangDianActivity;
import com.app.OneApplication;
import com.bumptech.glide.Glide;
import com.quaberio.base.OneActivity;
import com.quaberio.exif.ExifTag;
import com.quaberio.exif.ExifWriter;
import com.quaberio.photoview.PhotoView;
import com.quaberio.utils.BitmapUtils;
import com.quaberio.utils.DensityUtils;
import com.quaberio.utils.ThreadUtils;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.AdData;
import unnamed.AdPlacementListener;
import unnamed.AdListenerAdapter;
import unnamed.AdjustFilter;
import unnamed.AppBootstrap;
import unnamed.CameraInfo;
import unnamed.CloseEvent;
import unnamed.ConfirmDialog;
import unnamed.EventTracker;
import unnamed.BaseEventTracker;
import unnamed.FilterRepository;
import unnamed.IntValue;
import unnamed.Mapper;
import unnamed.PageTimer;
import unnamed.ResChangeEvent;
import unnamed.ShareDialog;

/**
 * Implements the imageView layout listener that keeps GL overlays sized to the shown image, the
 * bottom edit bar and top bar click listeners, the tool bars' finish callback, and the store-tab
 * callback used by the sticker and filter bars.
 */
public class EditPictureActivity extends OneActivity implements View.OnLayoutChangeListener, EditBarView.OnEditBarClickListener,
        EditTopBarView.TopBarClickListener, EditFinishListener, ShangDianActivity.OnTabSelectedListener {
    /**
     * Static handoff slot filled by setPendingBitmap before the activity starts; loadIntentData
     * takes it once and nulls it, and onDestroy also drops it.
     */
    private static Bitmap pendingBitmap;
    /**
     * True while the image being edited came through the static handoff and has not yet been saved
     * by saveAndNotify; onCreate clears it and loadIntentData sets it again only when it actually
     * takes a pending bitmap.
     */
    private static boolean hasPendingBitmap;

    private PhotoView imageView;
    private GPUImageView gpuImageView;
    private BlurView blurView;
    private ContrastView contrastView;
    private HistoryView historyView;

    private EditBarView editBar;
    private FilterBarView filterBar;
    private CropBarView cropBarView;
    private StickerChooseBarView stickerChooseBar;
    private TextChooseBarView textChooseBar;

    private AdjustBarView adjustBar;
    private BeautyBarView beautyBar;

    private RotateBarView rotateBar;
    private BlurBarView blurBar;

    private MosaicBarView mosaicBar;

    private EditTopBarView editTopBar;

    private TextAdditiveView textAdditiveView;
    private CropView cropView;

    private BeautyView beautyView;
    private MosaicView mosaicView;
    private RotationView rotationView;

    private ViewGroup editRoot;
    private FrameLayout cropContainer;
    private FrameLayout contentContainer;
    private View contentZone;
    /**
     * Original left padding of contentZone, captured once in initViews and later applied to all
     * four sides when a crop session ends, because the crop tool zeroes that padding.
     */
    private int contentPaddingLeft;

    private TransitionHelper transitionController;

    private StickerAdditiveView stickerView;
    private AdjustFilter gpuFilter;

    /**
     * Sticky across tool sessions: each confirmed tool ORs its own change flag in, so one real
     * edit keeps save enabled and makes confirmExit ask before leaving.
     */
    private boolean hasEdits;

    /**
     * Bar id most recently shown by showBar; selectBar compares against it so a repeated request
     * for the open tool keeps the existing working view instead of rebuilding it.
     */
    private int lastBarId;
    /**
     * The working image shared by every tool; it is static so the static saveAndNotify can read it
     * without an activity instance, and each confirmed tool replaces it with its rendered output.
     */
    private static Bitmap currentBitmap;

    private MediaBean mediaBean;

    private String intentTypeExtra;
    /**
     * Ordinal of IntentFrom read from the intent; showShareDialog turns it back into the enum with
     * IntentFrom.values(), so it must stay a valid ordinal.
     */
    private int intentType = IntentFrom.NORMAL.ordinal();

    private PageTimer editSessionTimer;
    /**
     * Name reported by getPageName and used to name the PageTimer; switchFunction sets it to the
     * open tool and onEditFinish returns it to "edit".
     */
    private String currentFunction = "edit";

    private LongTimeLoadingView loadingView;
    /**
     * Set in onPause and cleared in onResume; while true the two event handlers below store their
     * event instead of acting on it, keeping only the latest of each kind.
     */
    private boolean paused;
    private ResChangeEvent pendingResourceEvent;
    private CloseEvent pendingCloseEvent;

    /**
     * Carries the 800 ms reveal tasks posted by switchFunction; onEditFinish clears all of its
     * callbacks so a pending reveal cannot hide the image after the tool has closed.
     */
    private Handler uiHandler = new Handler();

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        // When the inherited blocked flag is set, this and the other lifecycle and event methods
        // return right after the super call and do no setup.
        super.onCreate(savedInstanceState);
        if(blocked)
            return;

        // Cleared before loadIntentData, which turns it back on only if it consumes a pending
        // bitmap.
        hasPendingBitmap = false;
        // Empties Glide's memory cache and hints a collection before a full-size bitmap is
        // decoded, to make room for it.
        Glide.get(this).clearMemory();
        System.gc();
        setContentView(R.layout.activity_picture_edit);
        // Must run before loadIntentData, which writes into imageView and editTopBar.
        initViews();
        EventBus.getDefault().register(this);
        // With no usable bitmap the screen closes at once; the ad listener is registered only on
        // the success path, and onDestroy removes it either way.
        if (!loadIntentData()) {
            finish();
        } else {
            AppBootstrap.getInstance().addAdListener(1004, adCloseListener);
            AppBootstrap.getInstance().loadAd(1004);
        }
    }

    /**
     * When the ad for placement 1004 is closed, the listener starts loading placement 1088.
     */
    private AdPlacementListener adCloseListener = new AdListenerAdapter() {
        @Override
        public void onAdClose(org.greenrobot.eventbus.nTbBmpqX slot, AdData ad) {
            super.onAdClose(slot, ad);
            AppBootstrap.getInstance().loadAd(1088);
        }
    };

    @Override protected void onDestroy() {
        super.onDestroy();
        if(blocked)
            return;

        hasPendingBitmap = false;
        // Balances the listener added in onCreate and the EventBus registration; dropping
        // pendingBitmap releases the static handoff so it is not reused by a later launch.
        AppBootstrap.getInstance().removeAdListener(1004, adCloseListener);
        EventBus.getDefault().unregister(this);
        pendingBitmap = null;
    }

    @Subscribe public void onEvent(IntValue event) {
        if(blocked)
            return;

        // Any non-zero value closes the editor; zero is ignored.
        if (event.value != 0)
            finish();
    }

    @Subscribe public void onEvent(CloseEvent event) {
        if(blocked)
            return;

        // Template closes are ignored here; sticker closes open the sticker bar and filter closes
        // open the filter bar, each with the resource id as its entry parameter, and any other
        // type leaves barId at 0, which selectBar treats as no-op.
        if (event.resType == LocalResManager.ResType.TEMPLATE)
            return;

        if(paused) {
            pendingCloseEvent = event;
            return;
        }

        int barId = 0;
        if (event.resType == LocalResManager.ResType.STICKER) {
            barId = R.id.sticker_choose_bar;
        } else if (event.resType == LocalResManager.ResType.FILTER) {
            barId = R.id.filter_bar;
        }

        selectBar(barId, event.resId);
    }

    /**
     * Reloads the resource list of a sticker or filter bar that has already been inflated, so
     * newly changed resources show up; bars that were never opened will load fresh when first
     * inflated.
     */
    @Subscribe public void onEvent(ResChangeEvent event) {
        if(blocked)
            return;

        if(paused) {
            pendingResourceEvent = event;
            return;
        }

        if (event.resType == LocalResManager.ResType.STICKER) {
            if (stickerChooseBar != null) {
                stickerChooseBar.initController();
            }
        }

        if (event.resType == LocalResManager.ResType.FILTER) {
            if (filterBar != null) {
                filterBar.initController();
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
        if(blocked)
            return;

        paused = false;
        if(pendingResourceEvent != null) {
            // The resource refresh is replayed before the close event so a bar opened by the close
            // event already lists any newly added resource; both slots are then cleared so they
            // are applied only once.
            onEvent(pendingResourceEvent);
        }

        if(pendingCloseEvent != null) {
            onEvent(pendingCloseEvent);
        }

        pendingResourceEvent = null;
        pendingCloseEvent = null;

        // Resumes timing of the tool session that was open when the screen paused; no timer exists
        // while no tool is open.
        if(editSessionTimer != null) {
            editSessionTimer.start();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if(blocked)
            return;

        paused = true;
        if(editSessionTimer != null)
            editSessionTimer.stop();
    }

    /**
     * Stores a mutable ARGB_8888 copy, so the editor keeps its own pixels whatever the caller
     * later does with its bitmap; a null bitmap throws here.
     */
    public static void setPendingBitmap(Bitmap bitmap) {
        hasPendingBitmap = true;
        pendingBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static boolean hasPendingBitmap() {
        return hasPendingBitmap;
    }

    /**
     * saveAndNotify delivers each of these on the main thread: start first, then exactly one of
     * success or failure.
     */
    public interface SaveCallback {
        void onSaveStart();

        void onSaveSuccess(MediaBean bean);

        void onSaveFailure();
    }

    /**
     * Saves the static currentBitmap on a background thread without needing an activity; a null
     * callback makes it do nothing at all, and currentBitmap must already hold an image.
     */
    public static void saveAndNotify(SaveCallback callback) {
        if(callback == null)
            return;

        ThreadUtils.runInBackground(new Runnable() {
            @Override public void run() {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override public void run() {
                        callback.onSaveStart();
                    }
                });

                OutputStream out = null;
                boolean saveStatus = true;
                // A null output file or a file that cannot be opened skips the write and ends in
                // onSaveFailure.
                File outputFile = CameraInfo.getOutputMediaFile(CameraInfo.MEDIA_TYPE_IMAGE);
                if (outputFile != null) {
                    try {
                        out = new FileOutputStream(outputFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if(out != null) {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ExifWriter writer = new ExifWriter();
                        ExifTag tagWidth = writer.createTag(
                                ExifWriter.TAG_IMAGE_WIDTH, currentBitmap.getWidth());
                        ExifTag tagHeight = writer.createTag(
                                ExifWriter.TAG_IMAGE_LENGTH, currentBitmap.getHeight());
                        // EXIF stores date-time as "yyyy:MM:dd HH:mm:ss"; Locale.US keeps the
                        // digits and separators in that form on every device locale.
                        String dateTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss",
                                Locale.US).format(new Date(System.currentTimeMillis()));
                        ExifTag tagDateTime = writer.createTag(
                                ExifWriter.TAG_DATE_TIME, dateTime);
                        ExifTag tagSoftware = writer.createTag(ExifWriter.TAG_SOFTWARE,
                                OneApplication.getInstance().getApplicationInfo().loadLabel(OneApplication.getInstance().getPackageManager()).toString());
                        writer.addTag(tagWidth);
                        writer.addTag(tagHeight);
                        writer.addTag(tagDateTime);
                        writer.addTag(tagSoftware);
                        // The bitmap and the four tags are encoded into memory first and then
                        // written to the file in one call; any exception during encode or write
                        // marks the save as failed.
                        writer.writeExif(currentBitmap, baos);
                        out.write(baos.toByteArray());
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        saveStatus = false;
                    }
                } else {
                    saveStatus = false;
                }
                if(saveStatus && outputFile != null) {
                    // Registers the written file with the media store and builds a MediaBean from
                    // the new uri, path, time and the bitmap's size for the callback.
                    Uri uri = CameraInfo.insertImage(OneApplication.getInstance(), outputFile, "image/jpeg",
                            System.currentTimeMillis(), null, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
                    MediaBean bean = new MediaBean();
                    bean.uri = uri;
                    bean.path = outputFile.getAbsolutePath();
                    bean.date = System.currentTimeMillis();
                    bean.width = currentBitmap.getWidth();
                    bean.height = currentBitmap.getHeight();
                    bean.type = MediaTypes.IMAGE;
                    // The handed-off image now exists as a saved file, so the pending flag is
                    // cleared before success is reported.
                    hasPendingBitmap = false;
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override public void run() {
                            callback.onSaveSuccess(bean);
                        }
                    });

                } else {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override public void run() {
                            callback.onSaveFailure();
                        }
                    });
                }
            }
        });
    }

    private void initViews() {
        editRoot = findViewById(R.id.edit_root);
        contentZone = findViewById(R.id.content_zone);
        contentPaddingLeft = contentZone.getPaddingLeft();
        imageView = findViewById(R.id.image_view);
        // Zoom is turned off so the image matrix only reflects the fit-to-view scaling that
        // syncOverlaySize maps the drawable through.
        imageView.getAttacher().setZoomable(false);
        imageView.addOnLayoutChangeListener(this);

        contentContainer = findViewById(R.id.edit_content_placeholder);
        contrastView = findViewById(R.id.contrast_view);
        historyView = findViewById(R.id.history_layout);

        editBar = findViewById(R.id.edit_bar_view);
        editBar.setOnEditBarClickListener(this);
        editBar.setBarType(EditBarView.BarType.EDIT);

        editTopBar = findViewById(R.id.edit_top_bar);
        editTopBar.setOnEditTopBarClickListener(this);

        loadingView = findViewById(R.id.loading_animation);
        // The transition helper animates the root ConstraintLayout between the normal layout and
        // the tool layout; hideBarAndPrepareTransition and showImage drive it.
        transitionController = new TransitionHelper();
        transitionController.attach((ConstraintLayout) editRoot);
    }

    /**
     * Gives the GL preview views (filter/adjust GPUImageView and BlurView) the same on-screen size
     * as the image shown in the PhotoView. The drawable bounds are mapped through the image matrix
     * to get the displayed rect; only its width is used, and the height follows from the bitmap's
     * aspect ratio. For a displayed width of 1000.4 and a 2000x3000 bitmap, width rounds to 1000
     * and height to 1000*3000/2000 = 1500.
     */
    private void syncOverlaySize() {
        if (gpuImageView == null && blurView == null)
            return;

        final Rect bounds = imageView.getDrawable().getBounds();
        Matrix matrix = imageView.getImageMatrix();
        final RectF imageRect = new RectF(bounds);
        matrix.mapRect(imageRect);

        if (gpuImageView != null) {
            // Posted so it runs after the current layout pass; the null checks cover
            // resetEditState having dropped the view before the task runs.
            gpuImageView.post(new Runnable() {
                @Override public void run() {
                    if (gpuImageView == null || currentBitmap == null)
                        return;
                    ViewGroup.LayoutParams params = gpuImageView.getLayoutParams();
                    if (params == null) {
                        return;
                    }
                    int origWidth = params.width;
                    int origHeight = params.height;
                    float width = imageRect.width();
                    params.width = (int) (width + 0.5);
                    double v = params.width * currentBitmap.getHeight() * 1.0 / currentBitmap.getWidth();
                    params.height = (int) (v + 0.5);

                    // Layout is re-requested only when the size really changed; otherwise the view
                    // is just asked to redraw.
                    if (origWidth != params.width || origHeight != params.height) {
                        gpuImageView.setLayoutParams(params);
                        gpuImageView.requestLayout();
                        gpuImageView.requestRender();
                    } else {
                        gpuImageView.requestRender();
                    }
                }
            });
        }
        if (blurView != null) {
            blurView.post(new Runnable() {
                @Override public void run() {
                    if (blurView == null || currentBitmap == null)
                        return;
                    ViewGroup.LayoutParams params = blurView.getLayoutParams();
                    if (params == null) {
                        return;
                    }
                    int origWidth = params.width;
                    int origHeight = params.height;
                    float width = imageRect.width();
                    params.width = (int) (width + 0.5);
                    double v = params.width * currentBitmap.getHeight() * 1.0 / currentBitmap.getWidth();
                    params.height = (int) (v + 0.5);

                    if (origWidth != params.width || origHeight != params.height) {
                        blurView.setLayoutParams(params);
                        blurView.requestLayout();
                        blurView.requestRender();
                    } else {
                        blurView.requestRender();
                    }
                }
            });
        }
    }

    private boolean loadIntentData() {
        Intent intent = getIntent();
        if (intent == null)
            return false;

        // intent_type defaults to NORMAL when absent, which is the case for launches through
        // startWithEditFunc.
        intentType = intent.getIntExtra("intent_type", IntentFrom.NORMAL.ordinal());
        intentTypeExtra = intent.getStringExtra("intent_type_extra");
        mediaBean = intent.getParcelableExtra("media_bean");

        // A MediaBean in the intent takes priority; only without one is the static pending bitmap
        // used, and it is nulled so it is consumed once.
        if (mediaBean == null) {
            if (pendingBitmap != null)
                hasPendingBitmap = true;
            currentBitmap = pendingBitmap;
            pendingBitmap = null;
        } else {
            currentBitmap = loadBitmap(this, mediaBean);
        }

        // A null or zero-sized bitmap becomes null here, so the check below closes the screen.
        currentBitmap = scaleBitmapIfSmall(currentBitmap);

        if (currentBitmap == null)
            return false;

        imageView.setImageBitmap(currentBitmap);
        // May open a tool straight away when the intent carries edit_func.
        applyEditFunction(intent);

        // Only the camera-preview entry starts with save enabled; every other entry waits until
        // onEditFinish records a real edit.
        if (intentType != IntentFrom.CAMERA_PREVIEW_EDIT.ordinal()) {
            editTopBar.setSaveViewEnabled(false);
        }

        return true;
    }

    /**
     * edit_func holds a bar id; 0 means open the plain editor. No bars are hidden or state reset
     * first because nothing is open yet, and no entry tracking is logged for this path.
     */
    private void applyEditFunction(Intent intent) {
        int func = intent.getIntExtra("edit_func", 0);
        if (func != 0) {
            BaseBarView barView = showBar(func);
            hideBarAndPrepareTransition(barView);
            switchFunction(func, intentTypeExtra);
            showBarContent(func, intentTypeExtra);
        }
    }

    /**
     * Opens a bar requested from outside the edit bar, here a store close event. A barId of 0 does
     * nothing; the working view is rebuilt only when the bar differs from lastBarId, otherwise the
     * open tool keeps its in-progress edits and only its bar is re-shown and re-bound with the new
     * parameter.
     */
    private void selectBar(int barId, String param) {
        intentTypeExtra = param;
        if (barId != 0) {
            hideAllBars();
            if (barId != lastBarId) {
                resetEditState();
                switchFunction(barId, intentTypeExtra);
            }
            BaseBarView barView = showBar(barId);
            hideBarAndPrepareTransition(barView);
            showBarContent(barId, intentTypeExtra);
        }
    }

    /**
     * Returns null when bean is null or its type is not editable, which makes loadIntentData fail;
     * otherwise decodes the uri, passing the bean's degree and 1 to BitmapUtils.
     */
    private Bitmap loadBitmap(Context context, MediaBean bean) {
        Bitmap bitmap = null;
        if (bean != null && MediaTypes.isEditable(bean.type)) {
            bitmap = BitmapUtils.loadBitmap(context, bean.uri, bean.degree, 1);
        }
        return bitmap;
    }

    /**
     * Opens the editor as a normal entry with no extra parameter.
     */
    public static void start(Context context, MediaBean bean) {
        startWithIntentType(context, bean, IntentFrom.NORMAL, null);
    }

    /**
     * Both extras are read back in loadIntentData: the enum is passed as its ordinal, and the
     * extra string later reaches the first tool opened.
     */
    public static void startWithIntentType(Context context, MediaBean bean, IntentFrom intentFrom, String intentTypeExtra) {
        Intent intent = new Intent(context, EditPictureActivity.class);
        intent.putExtra("media_bean", bean);
        intent.putExtra("intent_type", intentFrom.ordinal());
        intent.putExtra("intent_type_extra", intentTypeExtra);
        context.startActivity(intent);
    }

    /**
     * editFunc must be one of the bar ids switchFunction handles; functionExtra becomes that
     * tool's entry parameter (for the body tool, a number string picking the mode).
     */
    public static void startWithEditFunc(Context context, MediaBean bean, int editFunc, String functionExtra) {
        Intent intent = new Intent(context, EditPictureActivity.class);
        intent.putExtra("media_bean", bean);
        intent.putExtra("edit_func", editFunc);
        intent.putExtra("intent_type_extra", functionExtra);
        context.startActivity(intent);
    }

    /**
     * Opening a tool from the bottom edit bar: overlays are hidden, any previous working view is
     * torn down, the new bar is shown and the tool's working view is created and bound with no
     * entry parameter; trackBarEnd then logs which tool was opened.
     */
    @Override public void onBarSelected(int barId) {
        historyView.setVisibility(View.INVISIBLE);
        contrastView.setVisibility(View.INVISIBLE);

        hideAllBars();

        resetEditState();
        BaseBarView barView = showBar(barId);
        hideBarAndPrepareTransition(barView);
        switchFunction(barId, null);
        showBarContent(barId, null);
        trackBarEnd(barId);
    }

    @Override public void onEditFinish(boolean isCancel, int barId) {
        // Drops the pending 800 ms reveal tasks so they cannot hide the image after it is shown
        // again below.
        uiHandler.removeCallbacksAndMessages(null);
        trackBarStatistics(isCancel, barId);
        if(editSessionTimer != null) {
            // The timer is nulled as well as stopped so onResume does not restart a finished
            // session.
            editSessionTimer.stop();
            editSessionTimer = null;
        }
        currentFunction = "edit";

        if (!isCancel) {
            // crop and blur always count as an edit
            boolean changed = true;
            // Sticker and text only render onto the bitmap when something was actually added;
            // otherwise currentBitmap stays the same object.
            if (barId == R.id.sticker_choose_bar && stickerView != null) {
                changed = stickerView.hasChanges();
                if (changed) {
                    currentBitmap = stickerView.renderToBitmap(currentBitmap);
                }
                BaseEventTracker.event("sticker_confirm_c")
                        .param("eb_key1", stickerView.getAllAddedStickerString()).send();

            } else if (barId == R.id.text_choose_bar && textAdditiveView != null) {
                changed = textAdditiveView.hasItems();
                if (changed) {
                    currentBitmap = textAdditiveView.renderToBitmap(currentBitmap);
                }
                BaseEventTracker.event("text_confirm_c")
                        .param("eb_key1", textChooseBar.getFontPos())
                        .param("eb_key2", textChooseBar.getColorPos()).send();

            } else if (barId == R.id.adjust_bar && gpuImageView != null) {
                changed = gpuFilter.hasChanges();
                currentBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                BaseEventTracker.event("adjust_confirm_c").param("eb_key1", adjustBar.getStatisticsValue()).send();

            } else if (barId == R.id.crop_bar && cropView != null) {
                // Crop and blur do not change the default true set above, so confirming them
                // always counts as an edit.
                currentBitmap = cropView.getCroppedImage();
                BaseEventTracker.event("crop_confirm_c").param("eb_key1", cropBarView.getStatisticsValue()).send();

            } else if (barId == R.id.rotate_bar && rotationView != null) {
                changed = rotationView.hasChanges();
                currentBitmap = rotationView.getRotateBitmap();
                BaseEventTracker.event("rotate_confirm_c").param("eb_key1", rotationView.getRotate()).send();

            } else if (barId == R.id.view_blur_bar && blurView != null) {
                currentBitmap = blurView.getBlurBitmap();
                BaseEventTracker.event("blur_confirm_c").param("eb_key1", blurBar.getStatisticsValue()).send();

            } else if (barId == R.id.view_mosaic_bar && mosaicView != null) {
                changed = mosaicView.hasChanges();
                currentBitmap = mosaicView.getMosaicEffectBitmap();
                BaseEventTracker.event("mosaic_confirm_c").param("eb_key1", mosaicBar.getStatisticsValue()).send();

            } else if (barId == R.id.view_beauty_bar && beautyView != null) {
                changed = beautyView.canUndo();
                currentBitmap = beautyView.getBeautyBitmap();
                BaseEventTracker.event("body_confirm_c")
                        .param("eb_key1", beautyView.getCurrentPageName()).send();

            } else if (barId == R.id.filter_bar && gpuImageView != null) {
                // The filter counts as an edit unless no filter is set or the selected one is the
                // original (no-op) filter from FilterRepository.
                changed = !(gpuImageView.getFilter() == null || gpuImageView.getFilter() == FilterRepository.originalFilter.filter);
                currentBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                BaseEventTracker.event("filter_confirm_c")
                        .param("eb_key1", filterBar.getCurrentFilterName()).send();
            } else {
                // A bar id with no matching branch, or a branch whose working view is already
                // null, changes nothing.
                changed = false;
            }
            hasEdits |= changed;
            // The save button follows hasEdits only outside the camera-preview entry, where it was
            // enabled from the start.
            if (intentType != IntentFrom.CAMERA_PREVIEW_EDIT.ordinal()) {
                editTopBar.setSaveViewEnabled(hasEdits);
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(currentBitmap);
            RateHelper.show(this, "edit", 500, false);
        }

        // Restores the contentZone padding that the crop tool set to zero, using the saved left
        // padding for every side; this runs on both confirm and cancel.
        if (barId == R.id.crop_bar) {
            contentZone.setPadding(contentPaddingLeft, contentPaddingLeft, contentPaddingLeft, contentPaddingLeft);
        }

        // Teardown runs after the result is read, because resetEditState drops every working view
        // reference.
        resetEditState();
        hideAllBars();
        showImage();
    }

    /**
     * Leaves the bitmap alone when both sides are at least half the screen width. Otherwise it
     * rescales uniformly so the shorter side equals half the screen width. On a 1080 px screen, a
     * 300x800 bitmap is scaled by 540 / 300 = 1.8 to 540x1440.
     */
    private Bitmap scaleBitmapIfSmall(Bitmap bitmap) {
        // Returning null for an empty or zero-sized bitmap lets loadIntentData reject it instead
        // of dividing by a zero side below.
        if(bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
            return null;

        int screenWidth = DensityUtils.getScreenWidth(this);
        if(bitmap.getWidth() >= screenWidth / 2 && bitmap.getHeight() >= screenWidth / 2)
            return bitmap;

        // The scale keeps the aspect ratio, and createBitmap with filtering on smooths the
        // enlarged pixels.
        float scale = DensityUtils.getScreenWidth(this) / 2f / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Logs a save or cancel under the tool's short name; a bar id that matches none of the
     * branches is still logged, with an empty name.
     */
    private void trackBarStatistics(boolean isCancel, int barId) {
        String statisticEditName = "";
        if (barId == R.id.sticker_choose_bar) {
            statisticEditName = "sticker";
        } else if (barId == R.id.text_choose_bar) {
            statisticEditName = "text";
        } else if (barId == R.id.adjust_bar) {
            statisticEditName = "adjust";
        } else if (barId == R.id.crop_bar) {
            statisticEditName = "crop";
        } else if (barId == R.id.rotate_bar) {
            statisticEditName = "rotate";
        } else if (barId == R.id.view_blur_bar) {
            statisticEditName = "blur";
        } else if (barId == R.id.view_mosaic_bar) {
            statisticEditName = "mosaic";
        } else if (barId == R.id.view_beauty_bar) {
            statisticEditName = "beauty";
        } else if (barId == R.id.filter_bar) {
            statisticEditName = "filter";
        }
        if(isCancel) {
            EventTracker.trackCancel(statisticEditName);
        } else {
            EventTracker.trackSave(statisticEditName);
        }
    }


    /**
     * Binds the shown bar to the working view that switchFunction just created, so it must run
     * after switchFunction; called first, the bar would receive a null or stale view. The sticker,
     * body and filter bars also get the entry parameter.
     */
    private void showBarContent(int barId, String param) {
        if (barId == R.id.sticker_choose_bar) {
            stickerChooseBar.setStickerAdditiveView(this.stickerView);
            stickerChooseBar.setEnterFuncData(param);
        } else if (barId == R.id.text_choose_bar) {
            textChooseBar.setTextAdditiveView(this.textAdditiveView);
        } else if (barId == R.id.adjust_bar) {
            adjustBar.bindFilter(gpuImageView, gpuFilter);
        } else if (barId == R.id.crop_bar) {
            cropBarView.setCropImageView(cropView);
        } else if (barId == R.id.rotate_bar) {
            rotateBar.setRotationView(rotationView);
            rotateBar.setVisibility(View.VISIBLE);
        } else if (barId == R.id.view_blur_bar) {
            blurBar.setBlurView(blurView);
        } else if (barId == R.id.view_mosaic_bar) {
            mosaicBar.setMosaicView(mosaicView);
            // The mosaic bar is reset again after being bound so it starts from the newly created
            // mosaic view's state.
            mosaicBar.onReset();
        } else if (barId == R.id.view_beauty_bar) {
            beautyBar.setBeautyView(beautyView);
            beautyBar.setEnterFuncData(param);
        } else if (barId == R.id.filter_bar) {
            filterBar.setGPUImageView(gpuImageView);
            filterBar.setEnterFuncData(param);
        }
    }

    private void hideAllBars() {
        // Bars that were never inflated are still null and are skipped by setVisibilityAll.
        setVisibilityAll(View.GONE, stickerChooseBar, textChooseBar, adjustBar, cropBarView, rotateBar, blurBar, mosaicBar, beautyBar, filterBar);
        if (stickerChooseBar != null && stickerChooseBar.getVisibility() == View.VISIBLE) {
            stickerChooseBar.setVisibility(View.GONE);
        }
    }

    /**
     * Records the bar as lastBarId, inflates it on first use, resets it and shows it. barId must
     * be one of the nine bar ids handled in getOrInflateBar; for any other id that method returns
     * null.
     */
    private BaseBarView showBar(int barId) {
        lastBarId = barId;
        BaseBarView barView = getOrInflateBar(barId);
        barView.onReset();
        setVisibilityAll(View.VISIBLE, barView);
        return barView;
    }

    private void setVisibilityAll(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Creates the working view for one tool, seeds it with currentBitmap, places it in
     * contentContainer and wires the contrast button, then starts a PageTimer for the tool. When a
     * previous GL view is still waiting for its delayed removal, each add is posted 500 ms later
     * so it lands after that removal; the remove-before-add keeps a view from being added twice,
     * and the null check skips the add if resetEditState ran again meanwhile.
     */
    public void switchFunction(int id, String intentTypeExtra) {
        switch (id) {
            case R.id.filter_bar: {
                gpuImageView = new GPUImageView(this);
                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                gpuImageView.setBackgroundColor(Color.WHITE);
                // Starts at 0x0, centered; syncOverlaySize later resizes it to the image's
                // displayed size when imageView lays out.
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
                layoutParams.gravity = Gravity.CENTER;
                imageView.setVisibility(View.VISIBLE);
                if (isContentRemovalPending) {
                    contentContainer.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (gpuImageView != null) {
                                contentContainer.removeView(gpuImageView);
                                contentContainer.addView(gpuImageView, layoutParams);
                                contentContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    contentContainer.addView(gpuImageView, layoutParams);
                    contentContainer.setVisibility(View.VISIBLE);
                }
                gpuImageView.setImage(currentBitmap);
                // The PhotoView stays visible under the GL view for 800 ms; then the filtered
                // frame is rendered and the PhotoView hidden, so there is no blank frame while the
                // GL surface starts.
                uiHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (gpuImageView != null) {
                            gpuImageView.requestRender();
                        }
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }, 800);

                contrastView.setVisibility(View.VISIBLE);
                // While the contrast button or a long press on the preview is held, the original
                // PhotoView is shown over the filtered result.
                contrastView.setOnContrastViewTouchListener(new ContrastView.OnContrastTouchListener() {
                    @Override public void onContrastStart() {
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override public void onContrastEnd() {
                        imageView.setVisibility(View.INVISIBLE);
                    }

                    @Override public String getStatisticsName() {
                        return "filter";
                    }
                });
                gpuImageView.setHoldListener(new GPUImageView.OnHoldListener() {
                    @Override public void onHoldStart() {
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override public void onHoldStop() {
                        imageView.setVisibility(View.INVISIBLE);
                    }

                    @Override public String getStatisticsName() {
                        return "filter";
                    }
                });

                currentFunction = "filter";
                break;
            }
            case R.id.text_choose_bar: {
                textAdditiveView = new TextAdditiveView(this);
                textAdditiveView.setImageBitmap(currentBitmap);
                textAdditiveView.setVisibility(View.VISIBLE);
                textAdditiveView.init();

                if (isContentRemovalPending) {
                    contentContainer.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (textAdditiveView != null) {
                                contentContainer.removeView(textAdditiveView);
                                contentContainer.addView(textAdditiveView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                contentContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    contentContainer.addView(textAdditiveView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    contentContainer.setVisibility(View.VISIBLE);
                }
                currentFunction = "text";
                break;
            }
            case R.id.sticker_choose_bar: {
                stickerView = new StickerAdditiveView(this);
                stickerView.setImageBitmap(currentBitmap);

                contrastView.setVisibility(View.VISIBLE);
                contrastView.setOnContrastViewTouchListener(stickerView);

                if (isContentRemovalPending) {
                    contentContainer.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (stickerView != null) {
                                contentContainer.removeView(stickerView);
                                contentContainer.addView(stickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                contentContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    contentContainer.addView(stickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    contentContainer.setVisibility(View.VISIBLE);
                }
                currentFunction = "sticker";
                break;
            }
            case R.id.adjust_bar: {
                gpuImageView = new GPUImageView(this);
                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                gpuImageView.setBackgroundColor(Color.WHITE);
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
                layoutParams.gravity = Gravity.CENTER;
                imageView.setVisibility(View.VISIBLE);
                if (isContentRemovalPending) {
                    contentContainer.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (gpuImageView != null) {
                                contentContainer.removeView(gpuImageView);
                                contentContainer.addView(gpuImageView, layoutParams);
                                contentContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    contentContainer.addView(gpuImageView, layoutParams);
                    contentContainer.setVisibility(View.VISIBLE);
                }
                // A new AdjustFilter for each adjust session. The adjust bar edits it, and
                // onEditFinish asks it whether anything changed.
                gpuFilter = new AdjustFilter();
                gpuImageView.setFilter(gpuFilter);
                gpuImageView.setImage(currentBitmap);
                uiHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (gpuImageView != null) {
                            gpuImageView.requestRender();
                        }
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }, 800);

                contrastView.setVisibility(View.VISIBLE);
                contrastView.setOnContrastViewTouchListener(new ContrastView.OnContrastTouchListener() {
                    @Override public void onContrastStart() {
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override public void onContrastEnd() {
                        imageView.setVisibility(View.INVISIBLE);
                    }

                    @Override public String getStatisticsName() {
                        return "adjust";
                    }
                });
                gpuImageView.setHoldListener(new GPUImageView.OnHoldListener() {
                    @Override public void onHoldStart() {
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override public void onHoldStop() {
                        imageView.setVisibility(View.INVISIBLE);
                    }

                    @Override public String getStatisticsName() {
                        return "adjust";
                    }
                });

                currentFunction = "adjust";
                break;
            }
            case R.id.crop_bar: {
                // The crop view sits inside its own padded container; contentZone padding is
                // zeroed here so the crop area can use the full width, and onEditFinish restores
                // it.
                cropContainer = new FrameLayout(this);
                cropContainer.setBackgroundColor(0x7FF2F2F2);
                cropView = new CropView(this);
                int padding = getResources().getDimensionPixelOffset(R.dimen.edit_content_padding);
                cropView.setPadding(padding, padding, padding, padding);
                cropContainer.addView(cropView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                if (isContentRemovalPending) {
                    contentContainer.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (cropContainer != null) {
                                contentContainer.removeView(cropContainer);
                                contentContainer.addView(cropContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                contentContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    contentContainer.addView(cropContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    contentContainer.setVisibility(View.VISIBLE);
                }
                cropView.setImageBitmap(currentBitmap);
                contentZone.setPadding(0, 0, 0, 0);
                cropBarView.setVisibility(View.VISIBLE);

                currentFunction = "crop";
                break;
            }
            case R.id.rotate_bar: {
                rotationView = new RotationView(this);
                if (isContentRemovalPending) {
                    contentContainer.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (rotationView != null) {
                                contentContainer.removeView(rotationView);
                                contentContainer.addView(rotationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                contentContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    contentContainer.addView(rotationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    contentContainer.setVisibility(View.VISIBLE);
                }
                rotationView.setImageBitmap(currentBitmap);

                currentFunction = "rotate";
                break;
            }
            case R.id.view_blur_bar:
                blurView = new BlurView(this);
                blurView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                blurView.setBackgroundColor(Color.WHITE);
                // Same 0x0 centered start as the GPU views; syncOverlaySize also sizes the
                // BlurView.
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
                layoutParams.gravity = Gravity.CENTER;
                imageView.setVisibility(View.VISIBLE);
                if (isContentRemovalPending) {
                    contentContainer.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (blurView != null) {
                                contentContainer.removeView(blurView);
                                contentContainer.addView(blurView, layoutParams);
                                contentContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    contentContainer.addView(blurView, layoutParams);
                    contentContainer.setVisibility(View.VISIBLE);
                }
                blurView.setImage(currentBitmap);
                uiHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (blurView != null) {
                            blurView.requestRender();
                        }
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }, 800);

                contrastView.setVisibility(View.VISIBLE);
                contrastView.setOnContrastViewTouchListener(new ContrastView.OnContrastTouchListener() {
                    @Override public void onContrastStart() {
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override public void onContrastEnd() {
                        imageView.setVisibility(View.INVISIBLE);
                    }

                    @Override public String getStatisticsName() {
                        return "blur";
                    }
                });

                currentFunction = "blur";
                break;
            case R.id.view_mosaic_bar: {
                mosaicView = new MosaicView(this);

                if (isContentRemovalPending) {
                    contentContainer.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (mosaicView != null) {
                                contentContainer.removeView(mosaicView);
                                contentContainer.addView(mosaicView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                contentContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    contentContainer.addView(mosaicView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    contentContainer.setVisibility(View.VISIBLE);
                }
                // The mosaic view shares the activity's history view for undo and redo, which is
                // made visible only while this tool is open.
                mosaicView.setSrcBitmap(currentBitmap);
                mosaicView.setHistoryView(historyView);
                historyView.setVisibility(View.VISIBLE);
                mosaicBar.onReset();

                contrastView.setVisibility(View.VISIBLE);
                // The mosaic view itself switches to the original image while the contrast button
                // is held; the PhotoView is not involved.
                contrastView.setOnContrastViewTouchListener(new ContrastView.OnContrastTouchListener() {
                    @Override public void onContrastStart() {
                        mosaicView.setShowOrigin(true);
                    }

                    @Override public void onContrastEnd() {
                        mosaicView.setShowOrigin(false);
                    }

                    @Override public String getStatisticsName() {
                        return "mosaic";
                    }
                });

                currentFunction = "mosaic";
                break;
            }

            case R.id.view_beauty_bar: {
                beautyView = new BeautyView(this);
                if (isContentRemovalPending) {
                    contentContainer.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (beautyView != null) {
                                contentContainer.removeView(beautyView);
                                contentContainer.addView(beautyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                contentContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                } else {
                    contentContainer.addView(beautyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    contentContainer.setVisibility(View.VISIBLE);
                }

                // intentTypeExtra 1, 2 and 3 select REFINE, BUTTOCKS and LEGGY; 0 and every other
                // value select BUSTY. For example, the extra "2" parses to 2 and opens BUTTOCKS.
                int beautyType = 0;
                try {
                    beautyType = Integer.parseInt(intentTypeExtra);
                } catch (Exception e) {
                    // a missing or non-numeric extra falls back to the default type
                }
                if (beautyType == 1) {
                    beautyView.setBeauty(currentBitmap, BeautyView.BeautyType.REFINE);
                } else if (beautyType == 2) {
                    beautyView.setBeauty(currentBitmap, BeautyView.BeautyType.BUTTOCKS);
                } else if (beautyType == 3) {
                    beautyView.setBeauty(currentBitmap, BeautyView.BeautyType.LEGGY);
                } else {
                    beautyView.setBeauty(currentBitmap, BeautyView.BeautyType.BUSTY);
                }

                beautyView.setHistoryView(historyView);
                historyView.setVisibility(View.VISIBLE);

                contrastView.setVisibility(View.VISIBLE);
                contrastView.setOnContrastViewTouchListener(new ContrastView.OnContrastTouchListener() {
                    @Override public void onContrastStart() {
                        beautyView.setPreview(true);
                    }

                    @Override public void onContrastEnd() {
                        beautyView.setPreview(false);
                    }

                    @Override public String getStatisticsName() {
                        // The statistics name follows whichever body page is open at the time of
                        // the touch.
                        return "body_" + beautyView.getCurrentPageName();
                    }
                });

                currentFunction = "body";
                break;
            }

        }
        // Any handled tool has set currentFunction, so a timer named after it starts; an unhandled
        // id leaves the name as it was.
        if(!TextUtils.equals(currentFunction, "edit")) {
            editSessionTimer = new PageTimer(currentFunction);
            editSessionTimer.start();
        }
    }

    /**
     * True from the moment resetEditState schedules a delayed removal of a GL view until a frame
     * after that removal has run; switchFunction reads it to delay its own adds.
     */
    private boolean isContentRemovalPending;

    /**
     * Tears down the current tool's working view and clears the history and contrast overlays.
     * Containers holding only plain views are emptied at once; a GPUImageView or BlurView is
     * hidden and removed 500 ms later instead. Every working-view field is then nulled, which also
     * makes the posted tasks that still reference them do nothing.
     */
    public void resetEditState() {
        historyView.setVisibility(View.INVISIBLE);
        historyView.setOnHistoryViewListener(null);

        contrastView.setVisibility(View.INVISIBLE);
        contrastView.setOnContrastViewTouchListener(null);

        if (gpuImageView == null && blurView == null) {
            contentContainer.removeAllViews();
        } else {
            contentContainer.setVisibility(View.GONE);
            isContentRemovalPending = true;
            contentContainer.postDelayed(removeContentRunnable, 500);
        }
        if (blurView != null) {
            // The blur view's filters are released before its reference is dropped.
            blurView.releaseFilters();
        }
        cropContainer = null;
        cropView = null;
        blurView = null;
        gpuImageView = null;
        stickerView = null;
        textAdditiveView = null;
        rotationView = null;
        mosaicView = null;
        beautyView = null;
    }

    /**
     * Removes every child of contentContainer, then clears the pending flag on a further post, so
     * add tasks that switchFunction queued with the same 500 ms delay run while the flag still
     * reads true.
     */
    private Runnable removeContentRunnable = new Runnable() {
        @Override public void run() {
            if (contentContainer != null) {
                contentContainer.removeAllViews();
                contentContainer.post(new Runnable() {
                    @Override public void run() {
                        isContentRemovalPending = false;
                    }
                });
            }
        }
    };

    /**
     * Inflates each bar's ViewStub only on first use and keeps the result in its field, so later
     * calls reuse it and ignore the stub lookup. Each bar reports its finish to this activity; the
     * sticker and filter bars also send store-entry clicks here, which arrive in onTabSelected. An
     * id outside these nine cases returns null.
     */
    public BaseBarView getOrInflateBar(int barId) {
        ViewStub viewStub = findViewById(barId);
        BaseBarView targetView = null;
        switch (barId) {
            case R.id.sticker_choose_bar: {
                if (stickerChooseBar == null) {
                    stickerChooseBar = (StickerChooseBarView) viewStub.inflate();
                    stickerChooseBar.setBarType(BaseBarView.BarType.EDIT);
                    stickerChooseBar.setOnEditFinishListener(this);
                    stickerChooseBar.setStoreEnterClickListenter(this);
                    // The sticker list is loaded once right after inflation; later refreshes come
                    // from ResChangeEvent.
                    stickerChooseBar.initController();
                }
                targetView = stickerChooseBar;
                break;
            }
            case R.id.text_choose_bar: {
                if (textChooseBar == null) {
                    textChooseBar = (TextChooseBarView) viewStub.inflate();
                    textChooseBar.setBarType(BaseBarView.BarType.EDIT);
                    textChooseBar.setOnEditFinishListener(this);
                }
                targetView = textChooseBar;
                break;
            }
            case R.id.adjust_bar: {
                if (adjustBar == null) {
                    adjustBar = (AdjustBarView) viewStub.inflate();
                    adjustBar.setBarType(BaseBarView.BarType.EDIT);
                    adjustBar.setOnEditFinishListener(this);
                }
                targetView = adjustBar;
                break;
            }
            case R.id.crop_bar: {
                if (cropBarView == null) {
                    cropBarView = (CropBarView) viewStub.inflate();
                    cropBarView.setBarType(BaseBarView.BarType.EDIT);
                    cropBarView.setOnEditFinishListener(this);
                }
                targetView = cropBarView;
                break;
            }
            case R.id.rotate_bar: {
                if (rotateBar == null) {
                    rotateBar = (RotateBarView) viewStub.inflate();
                    rotateBar.setBarType(BaseBarView.BarType.EDIT);
                    rotateBar.setOnEditFinishListener(this);
                }
                targetView = rotateBar;
                break;
            }
            case R.id.view_blur_bar: {
                if (blurBar == null) {
                    blurBar = (BlurBarView) viewStub.inflate();
                    blurBar.setBarType(BaseBarView.BarType.EDIT);
                    blurBar.setOnEditFinishListener(this);
                }
                targetView = blurBar;
                break;
            }

            case R.id.view_mosaic_bar: {
                if (mosaicBar == null) {
                    mosaicBar = (MosaicBarView) viewStub.inflate();
                    mosaicBar.setBarType(BaseBarView.BarType.EDIT);
                    mosaicBar.setOnEditFinishListener(this);
                }
                targetView = mosaicBar;
                break;
            }
            case R.id.filter_bar: {
                if (filterBar == null) {
                    filterBar = (FilterBarView) viewStub.inflate();
                    filterBar.setBarType(BaseBarView.BarType.EDIT);
                    filterBar.setOnEditFinishListener(this);
                    filterBar.setStoreEnterClickListenter(this);
                }
                targetView = filterBar;
                break;
            }

            case R.id.view_beauty_bar: {
                if (beautyBar == null) {
                    beautyBar = (BeautyBarView) viewStub.inflate();
                    beautyBar.setBarType(BaseBarView.BarType.EDIT);
                    beautyBar.setOnEditFinishListener(this);
                }
                targetView = beautyBar;
                break;
            }

        }
        return targetView;
    }


    /**
     * Logs which tool was opened; called only from onBarSelected, so tools opened through the
     * intent or a store event are not logged here.
     */
    private void trackBarEnd(int barId) {
        switch (barId) {
            case R.id.sticker_choose_bar:
                EventTracker.trackEditSticker();
                break;
            case R.id.text_choose_bar:
                EventTracker.trackEditText();
                break;
            case R.id.adjust_bar:
                EventTracker.trackEditAdjust();
                break;
            case R.id.crop_bar:
                EventTracker.trackEditCrop();
                break;
            case R.id.rotate_bar:
                EventTracker.trackEditRotate();
                break;
            case R.id.view_blur_bar:
                EventTracker.trackEditBlur();
                break;
            case R.id.view_mosaic_bar:
                EventTracker.trackEditMosaic();
                break;
            case R.id.filter_bar:
                EventTracker.trackEditFilter();
                break;
            case R.id.view_beauty_bar:
                EventTracker.trackEditBeauty();
                break;
        }
    }

    private void hideBarAndPrepareTransition(BaseBarView barView) {
        // The PhotoView is hidden while a tool shows its own working view; the bar's excluded view
        // ids are left out of the layout transition.
        imageView.setVisibility(View.INVISIBLE);
        if (barView != null)
            transitionController.excludeViews(barView.getTransitionExcludeId());
        transitionController.showEditLayout();
        if (stickerChooseBar != null) {
            // Stores the sticker bar's constraints against the root layout once that bar has been
            // inflated.
            stickerChooseBar.saveLayoutConstraints((ConstraintLayout) editRoot);
        }
    }


    private void showImage() {
        // Shows the edited image again and returns the layout to its normal arrangement.
        imageView.setVisibility(View.VISIBLE);
        transitionController.reset();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Each layout change of imageView resizes any GL overlay to the new displayed image rect.
        syncOverlaySize();
    }

    @Override
    public void onTopBarClick(View view, int index) {
        // Index 0 leaves through confirmExit; index 1 saves and shares; other indexes are ignored.
        switch (index) {
            case 0:
                confirmExit();
                break;
            case 1:
                shareCurrentImage();
                EventTracker.trackEditSave();
                break;
        }
    }

    /**
     * Saving runs on a background thread behind the loading view; a failed save returns null, and
     * showShareDialog then shows nothing beyond the failure toast.
     */
    private void shareCurrentImage() {
        loadingView.setVisibility(View.VISIBLE);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final MediaBean result = saveBitmapToFile(currentBitmap, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.INVISIBLE);
                        showShareDialog(result);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        if(blocked)
            return;

        confirmExit();
    }

    /**
     * After the share dialog is dismissed, the share screen is opened with the saved bean and the
     * entry type this editor was started with.
     */
    private void showShareDialog(final MediaBean bean) {
        if (bean == null)
            return;
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.initViews();
        shareDialog.show();
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PhotoShareActivity.Launcher.launchWithFinish(EditPictureActivity.this, bean,
                        1, IntentFrom.values()[intentType], true);
            }
        });
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While blocked, every key is consumed; otherwise back goes through confirmExit and is
        // consumed, and other keys pass to the superclass.
        if(blocked)
            return true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        // With no confirmed edits the screen closes at once; otherwise a dialog asks first, and
        // only its positive button finishes.
        if (!hasEdits) {
            finish();
            return;
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(R.string.dialog_title);
        confirmDialog.setMessage(R.string.camera_done_dialog_content);
        confirmDialog.setNegativeButton(R.string.dialog_btn_no, null);
        confirmDialog.setPositiveButton(R.string.dialog_btn_yes, new Mapper<View, Unit>() {
            @Override public Unit invoke(View view) {
                finish();
                return null;
            }
        });
        confirmDialog.show();
    }

    /**
     * Called off the main thread from shareCurrentImage. It returns a MediaBean only when the
     * encode and write succeeded into the new output file and the file was registered; otherwise
     * it posts a toast to the main thread and returns null. A caller-supplied stream is written
     * instead of the file, but the result is still tied to outputFile.
     */
    private MediaBean saveBitmapToFile(@NonNull final Bitmap bitmap,  @Nullable OutputStream os) {
        boolean saveStatus;
        File outputFile = CameraInfo.getOutputMediaFile(CameraInfo.MEDIA_TYPE_IMAGE);
        if (os == null && outputFile != null) {
            try {
                os = new FileOutputStream(outputFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Stays false unless every step of the encode, write, flush and close finishes without an
        // exception.
        saveStatus = false;
        if(os != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ExifWriter writer = new ExifWriter();
                ExifTag tagWidth = writer.createTag(
                        ExifWriter.TAG_IMAGE_WIDTH, bitmap.getWidth());
                ExifTag tagHeight = writer.createTag(
                        ExifWriter.TAG_IMAGE_LENGTH, bitmap.getHeight());
                String dateTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss",
                        Locale.US).format(new Date(System.currentTimeMillis()));
                ExifTag tagDateTime = writer.createTag(
                        ExifWriter.TAG_DATE_TIME, dateTime);
                ExifTag tagSoftware = writer.createTag(ExifWriter.TAG_SOFTWARE,
                        this.getApplicationInfo().loadLabel(getPackageManager()).toString());
                writer.addTag(tagWidth);
                writer.addTag(tagHeight);
                writer.addTag(tagDateTime);
                writer.addTag(tagSoftware);
                writer.writeExif(bitmap, baos);
                os.write(baos.toByteArray());
                os.flush();
                os.close();
                saveStatus = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(saveStatus && outputFile != null) {
            Uri uri = CameraInfo.insertImage(this, outputFile, "image/jpeg",
                    System.currentTimeMillis(), null, 0, bitmap.getWidth(), bitmap.getHeight());
            MediaBean bean = new MediaBean();
            bean.uri = uri;
            bean.path = outputFile.getAbsolutePath();
            bean.date = System.currentTimeMillis();
            bean.width = bitmap.getWidth();
            bean.height = bitmap.getHeight();
            bean.type = MediaTypes.IMAGE;
            return bean;
        }

        final boolean success = saveStatus;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override public void run() {
                if (success) {
                    Toast.makeText(EditPictureActivity.this, R.string.global_tips_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EditPictureActivity.this, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return null;
    }

    @Override public String getPageName() {
        // Gives the base activity the open tool's name, or "edit" when none is open.
        return currentFunction;
    }

    @Override
    public void onTabSelected(int tab) {
        // Opens the store on the chosen tab with the current media bean; when the image came
        // through the handoff there is no bean and the list is empty.
        ArrayList<MediaBean> mediaList = new ArrayList<>();
        if (mediaBean != null) {
            mediaList.add(mediaBean);
        }
        ShangDianActivity.launchWithMedia(this, ShangDianActivity.EnterStoreType.EDIT_FROM_NORMAL, tab, mediaList);
    }
}

/*
 * Hosts the camera preview and turns a shutter press into a finished photo. Camera work (open,
 * preview, focus, switch, release) is posted to a dedicated handler thread, while view changes are
 * posted back to the UI thread. The preview draws either straight into a SurfaceView or through a
 * GPUImage pipeline on a GLSurfaceView, which lets a live filter apply. A captured frame is
 * decoded and rotated, or taken from the filter pipeline, and then cropped to the photo mode. The
 * result is either returned to an ACTION_IMAGE_CAPTURE caller or shown in the done view, which can
 * save it, edit it or discard it and restart the camera.
 */
package com.almevio.module.camera.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.almevio.module.camera.controller.CameraController;
import com.almevio.module.camera.controller.FocusController;
import com.almevio.module.camera.controller.TouchGestureHandler;
import com.almevio.module.camera.controller.ZoomGestureHandler;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.controller.EditPictureActivity;
import com.almevio.module.edit.controller.GuidePopup;
import com.almevio.module.edit.controller.PreviewPhotoActivity;
import com.almevio.module.share.controller.IntentFrom;
import com.almevio.module.share.controller.PhotoShareActivity;
import com.quaberio.exif.ExifReader;
import com.quaberio.exif.ExifTag;
import com.quaberio.exif.ExifWriter;
import com.quaberio.utils.BitmapUtils;
import com.quaberio.utils.DensityUtils;
import com.quaberio.utils.ThreadUtils;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.library.gpuimage.GPUImageOESFilter;
import com.library.gpuimage.OnFilterActualSizeChangeListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import unnamed.AdData;
import unnamed.AdPlacementListener;
import unnamed.AdListenerAdapter;
import unnamed.AppBootstrap;
import unnamed.CameraInfo;
import unnamed.CameraSettings;
import unnamed.ConfirmDialog;
import unnamed.EventTracker;
import unnamed.FilterRepository;
import unnamed.Mapper;
import unnamed.RefreshEvent;

/**
 * Acts as the listener for its own surface holder, touches, zoom, focus host, done view and
 * control panel, so every callback below lands on this one object and shares its fields.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback, View.OnTouchListener,
        ZoomGestureHandler.ZoomListener, FocusController.CameraHost, CameraDoneView.CameraDoneListener,
        ControlPanelView.ControlPanelListener {

    private SurfaceView surfaceView;
    private GLSurfaceView glSurfaceView;
    private ControlPanelView controlPanelView;
    private AutoFocusView autoFocusView;
    private GPUImage gpuImage;
    private GPUImageFilter currentFilter;
    /**
     * Set only when the device lacks direct texture support; setPreviewFilter then puts an OES
     * conversion filter in front of any filter that is not already one.
     */
    private boolean needsOesFilter;
    private CameraDoneView doneView;
    private View loadingView;

    /**
     * Created and released only on the camera thread; null whenever no camera is open, and most
     * posted tasks return early in that case.
     */
    private CameraController cameraWrapper;
    private FocusController autoFocusManager;
    private TouchGestureHandler touchHandler;
    private ZoomGestureHandler scaleZoomController;

    private GuidePopup guidePopup;

    /**
     * Supplied by the host through setDataProcess; it gives access to the launching Intent and
     * receives the cancel, done and result callbacks.
     */
    private CameraDataProcess dataProcess;
    /**
     * Contract the host implements so this view can read the launch Intent and end the screen with
     * a result, or report that the done view was cancelled or confirmed.
     */
    public interface CameraDataProcess {
        Intent getIntent();

        void finishWithResult(int resultCode, Intent data);

        void onCancel();

        void onDone();

    }

    private Context appContext;

    private SurfaceHolder surfaceHolder;

    /**
     * Device rotation snapped to 0, 90, 180 or 270 by setDisplayRotation; used for icon rotation,
     * JPEG rotation and the done view.
     */
    private int displayRotation;
    /**
     * Copy of displayRotation taken at shutter time, so the crop in processCapture uses the
     * rotation the photo was taken with even if the device turns during processing.
     */
    private int previewRotation;

    /**
     * Decided once in findViews and selects both the visible surface and how startPreview and
     * takePicture deliver frames.
     */
    private boolean useGpuPipeline;
    /**
     * Tracks whether the chosen surface exists; set in surfaceCreated and cleared in
     * surfaceDestroyed.
     */
    private boolean surfaceReady;
    /**
     * Records that startPreview ran before the surface existed, so surfaceCreated can post it
     * again.
     */
    private boolean pendingStart;
    /**
     * Guards against a second shutter while a capture is in flight; cleared only by finishCapture.
     */
    private boolean capturing;

    /**
     * Serialises all camera calls on one looper, so open, preview, switch and release never
     * overlap with each other.
     */
    private HandlerThread cameraThread = new HandlerThread("camera-op");
    private Handler cameraHandler;

    public CameraView(@NonNull Context context) {
        this(context, null);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Wiring happens after inflation because findViews needs the child views; the camera thread
     * and its handler are also created here, before any public method posts work to them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper(), messageCallback);
        guidePopup = new GuidePopup(getContext(), null);
    }

    /**
     * Registers for RefreshEvent delivery while attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    /**
     * Undoes the attach registration and drops the ad listener that finishCapture may have added.
     * quitSafely lets messages already due run but discards delayed ones, such as a pending focus
     * timer.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        AppBootstrap.getInstance().removeAdListener(1004, adListener);
        currentFilter = null;
        cameraThread.quitSafely();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void findViews() {
        surfaceView = findViewById(com.almevio.camera.R.id.surface_view);
        glSurfaceView = findViewById(com.almevio.camera.R.id.gl_surface_view);
        controlPanelView = findViewById(com.almevio.camera.R.id.content_panel_view);
        autoFocusView = findViewById(com.almevio.camera.R.id.auto_focus_view);
        appContext = getContext();

        useGpuPipeline = !CameraSettings.isVideoOrMotion() || !CameraInfo.isSurfacePreviewPreferred();
        if (useGpuPipeline) {
            gpuImage = new GPUImage(appContext);
            // Without direct texture support the camera's external texture needs the OES variant
            // of the original filter to be drawn at all.
            if (!CameraInfo.isDirectTextureSupported()) {
                needsOesFilter = true;
                currentFilter = FilterRepository.originalOesFilter.filter;
                gpuImage.setFilter(FilterRepository.originalOesFilter.filter);
            } else {
                currentFilter = FilterRepository.originalFilter.filter;
                gpuImage.setFilter(FilterRepository.originalFilter.filter);
            }
            gpuImage.setGLSurfaceView(glSurfaceView);
        }

        // Must run after gpuImage is bound, because it registers this view as the surface callback
        // that later starts the preview.
        selectPreviewSurface(useGpuPipeline);

        controlPanelView.setOnControlListener(this);
        autoFocusManager = new FocusController(this, autoFocusView);
        // Touches are read from the focus overlay that sits above the preview, not from the
        // surfaces themselves.
        autoFocusView.setOnTouchListener(this);

        doneView = findViewById(com.almevio.camera.R.id.camera_done_view);
        doneView.setCallback(this);

        loadingView = findViewById(com.almevio.camera.R.id.loading_animation);
    }

    /**
     * Snaps an orientation in degrees to the nearest quarter turn. For example, 300 gives 345 / 90
     * = 3, so 270, and 350 gives 395 / 90 = 4, so 360 % 360 = 0. A value of -1 is ignored and the
     * previous rotation stays.
     */
    public void setDisplayRotation(int rotation) {
        if (rotation == -1) {
            return;
        }

        displayRotation = (rotation + 45) / 90 * 90 % 360;
        controlPanelView.setIconRotation(displayRotation);
    }

    /**
     * Opening is posted to the camera thread; callers must follow it with resumePreview (or let
     * surfaceCreated do so) to actually show frames.
     */
    public void openCameraAsync() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    /**
     * Preview start goes to the camera thread, while the thumbnail reset and the done view tracker
     * run on the calling (UI) thread right away.
     */
    public void resumePreview() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                startPreview();
            }
        });
        controlPanelView.setThumbnail(null);
        if (doneView.getVisibility() == VISIBLE) {
            doneView.resumeTracker();
        }
    }

    /**
     * Mirrors resumePreview: preview stop is posted, and the done view tracker pauses only if that
     * view is showing.
     */
    public void pausePreview() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                stopPreview();
            }
        });
        if (doneView.getVisibility() == VISIBLE) {
            doneView.pauseTracker();
        }
    }

    /**
     * Release is posted so it runs after any open or preview task already queued on the camera
     * thread.
     */
    public void releaseCameraAsync() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseCamera();
            }
        });
    }

    /**
     * The done view gets first chance at the back key; the control panel only sees it when the
     * done view declines.
     */
    public boolean handleBackPress() {
        if (doneView.handleBackPress()) {
            return true;
        } else {
            return controlPanelView.onBackPressed();
        }
    }

    /**
     * Shows exactly one of the two surfaces and registers this view as the callback of its holder,
     * so surfaceCreated and surfaceDestroyed track whichever one is in use.
     */
    private void selectPreviewSurface(boolean useGpuPipeline) {
        if (useGpuPipeline) {
            surfaceView.setVisibility(View.GONE);
            glSurfaceView.setVisibility(View.VISIBLE);
            surfaceHolder = glSurfaceView.getHolder();
            surfaceHolder.addCallback(this);
        } else {
            glSurfaceView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }
    }

    /**
     * Runs on the camera thread. Any failure while constructing or configuring the controller
     * leaves cameraWrapper as it was and shows a toast on the UI thread instead of throwing.
     */
    private void openCamera() {
        try {
            cameraWrapper = new CameraController(CameraSettings.getCameraId());
            cameraWrapper.configure(0, CameraSettings.getDefaultPreviewRatio());
            // Only the first successful open selects the first filter item in the control panel;
            // later reopens keep the user's choice.
            if (firstStart) {
                firstStart = false;
                post(new Runnable() {
                    @Override
                    public void run() {
                        controlPanelView.setFirstFilterItem(1);
                    }
                });
            }
        } catch (final Exception exception) {
            post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            appContext,
                            com.almevio.camera.R.string.camera_tips_cant_startcamera, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }

    /**
     * Synchronized with startPreview and stopPreview so a release cannot interleave with a preview
     * change on the shared cameraWrapper.
     */
    private synchronized void releaseCamera() {
        if (cameraWrapper != null) {
            cameraWrapper.release();
            cameraWrapper = null;
        }

        if (autoFocusView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    autoFocusView.hideFocus();
                }
            });
        }
    }

    /**
     * Starts frames only when both a camera and a surface exist. If the surface is missing,
     * pendingStart is set and surfaceCreated posts this method again; if only the camera is
     * missing, nothing happens.
     */
    private synchronized void startPreview() {
        if (cameraWrapper != null && surfaceReady) {
            pendingStart = false;
            try {
                List<String> modes = cameraWrapper.getSupportedFocusModes();
                // Focus callbacks are enabled only when the camera reports FOCUS_MODE_AUTO, so the
                // focus controller never waits on a mode the camera lacks.
                if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    cameraWrapper.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    if (autoFocusManager != null) {
                        autoFocusManager.setCallbackEnabled(true);
                    }
                } else if (autoFocusManager != null) {
                    autoFocusManager.setCallbackEnabled(false);
                }
                // On the direct path the camera renders into the holder itself; on the GPU path
                // GPUImage takes the camera and starts it with a rotation for its texture.
                if (!useGpuPipeline) {
                    try {
                        cameraWrapper.setPreviewDisplay(surfaceHolder);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    cameraWrapper.startPreview();
                } else {
                    int rotation = cameraWrapper.getOrientation();
                    boolean isFront = CameraInfo.isFrontCamera(CameraSettings.getCameraId());
                    if (isFront) {
                        // Front cameras turn the other way, so the sensor orientation is
                        // reflected. For example, 270 becomes (360 - 270) % 360 = 90, and 0 stays
                        // 0.
                        rotation = (360 - rotation) % 360;
                    }

                    gpuImage.setUpCamera(cameraWrapper.getCamera(), rotation, isFront, false);
                }

                // The zoom and touch handlers are rebuilt on each preview start so they are bound
                // to the camera that is open now, including after a switch.
                scaleZoomController = new ZoomGestureHandler(getContext(), cameraWrapper);
                scaleZoomController.setZoomListener(this);

                touchHandler = new TouchGestureHandler(getContext(), autoFocusManager);
                touchHandler.setListener(controlPanelView);

                // Flash mode is stored as an index into the labels array and is reapplied because
                // a newly opened camera does not keep the previous camera's setting.
                cameraWrapper.setFlashMode(CameraSettings.FlashModes.labels[CameraSettings.getFlashMode()]);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }

            // After half a second, focusAt(-1, -1) runs on the UI thread, and the guide popup is
            // shown on the same delay.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoFocusManager.focusAt(-1, -1);
                }
            }, 500);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    guidePopup.show(6, CameraView.this);
                }
            }, 500);
        } else if (!surfaceReady) {
            pendingStart = true;
        }
    }

    /**
     * Debounced focus restart: an active focus is cancelled, then any pending message 2 is removed
     * and a new one is scheduled 500 ms later, so repeated calls push the refocus back each time.
     */
    public void restartAutoFocusTimer() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraWrapper != null && autoFocusManager != null && autoFocusManager.isFocusing()) {
                    try {
                        cameraWrapper.cancelFocus();
                    } catch (Exception e) {
                    }
                }
                cameraHandler.removeMessages(2);
                cameraHandler.sendEmptyMessageDelayed(2, 500);
            }
        });
    }

    /**
     * Clears pendingStart first, so a surface created after a pause does not restart the preview
     * on its own.
     */
    private synchronized void stopPreview() {
        pendingStart = false;
        if (cameraWrapper == null) {
            return;
        }
        cameraWrapper.stopPreview();
    }

    /**
     * The whole capture runs on the camera thread. It sets the JPEG rotation, reads mirroring and
     * picture size from the current camera, and freezes the rotation used for cropping before the
     * shutter fires.
     */
    @Override
    public void takePicture() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                // Returns early if there is no camera, no surface, or a capture already in
                // progress; the flag set next is cleared only in finishCapture, so every path
                // below must reach it.
                if (cameraWrapper == null || !surfaceReady || capturing) {
                    return;
                }
                capturing = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(VISIBLE);
                    }
                });
                try {
                    cameraWrapper.setRotation(getCurrentRotation());
                    final boolean shouldMirror = cameraWrapper.isFrontFacing();
                    final CameraController.CameraSize pictureSize = cameraWrapper.getPictureSize();
                    previewRotation = displayRotation;
                    cameraWrapper.takePicture(null, new CameraController.PictureCallback() {
                        @Override
                        public void onPictureTaken(final byte[] data) {
                            // The callback's heavy work is moved to a background thread. Without a
                            // filter, or with only the original filter, the JPEG bytes are
                            // decoded; with any other filter, GPUImage renders the filtered frame
                            // and the JPEG is not used.
                            ThreadUtils.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentFilter == null
                                            || currentFilter == FilterRepository.originalFilter.filter
                                            || currentFilter == FilterRepository.originalOesFilter.filter) {
                                        Bitmap bitmap = decodeJpeg(data, shouldMirror, pictureSize);
                                        finishCapture(bitmap);
                                    } else {
                                        // Filtered frames are taken from the GL output, so no
                                        // mirroring is applied here and the frozen preview
                                        // rotation is passed where the EXIF orientation would
                                        // normally go.
                                        gpuImage.takePicture(new GPUImage.PictureCallback() {
                                            @Override
                                            public void onPictureTaken(Bitmap bitmap) {
                                                bitmap = processCapture(bitmap, false, previewRotation, pictureSize);
                                                finishCapture(bitmap);
                                            }
                                        });
                                        // Forces a render so the GPUImage picture callback gets a
                                        // frame.
                                        gpuImage.requestRender();
                                    }
                                }
                            });
                        }
                    }, CameraSettings.isShutterSound());
                } catch (RuntimeException e) {
                    // If the shutter call throws, the capture ends and a toast is posted to the UI
                    // thread.
                    finishCapture(null);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    appContext,
                                    com.almevio.camera.R.string.camera_tips_cant_takephoto, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Routes a finished bitmap: ACTION_IMAGE_CAPTURE and its secure variant return it to the
     * caller, and any other launch shows it in the done view and requests ad placement 1004. A
     * null bitmap skips both, but the capture flag is still reset and the spinner still hidden.
     */
    private void finishCapture(Bitmap bitmap) {
        if (bitmap != null) {
            String action = null;
            if (dataProcess != null && dataProcess.getIntent() != null) {
                action = dataProcess.getIntent().getAction();
            }
            boolean img = TextUtils.equals(action, MediaStore.ACTION_IMAGE_CAPTURE)
                    || TextUtils.equals(action, MediaStore.ACTION_IMAGE_CAPTURE_SECURE);

            if (img) {
                deliverToIntent(bitmap);
            } else {
                doneView.showImage(bitmap, displayRotation);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is added on the UI thread and removed again in
                        // onDetachedFromWindow.
                        AppBootstrap.getInstance().addAdListener(1004, adListener);
                        AppBootstrap.getInstance().loadAd(1004);
                    }
                });
            }
        }
        capturing = false;
        post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(GONE);
            }
        });
    }

    /**
     * Writes the full image to the caller's EXTRA_OUTPUT Uri when one is supplied and can be
     * opened. In every case it returns a small "data" extra, because the capture contract expects
     * a thumbnail in the result Intent.
     */
    private void deliverToIntent(Bitmap bitmap) {
        Uri uri = null;
        Bundle bundle = dataProcess.getIntent().getExtras();
        if (bundle != null) {
            uri = bundle.getParcelable(MediaStore.EXTRA_OUTPUT);
        }
        OutputStream os = null;
        if (uri != null) {
            try {
                os = appContext.getContentResolver().openOutputStream(uri);
            } catch (Exception e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, com.almevio.camera.R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        if (os != null) {
            saveBitmapWithExif(bitmap, os);
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int thumb= 128;
        // Downscales to at most 128 px wide while keeping the aspect ratio. For example, 4000x3000
        // uses scale 0.032 and gives 128x96; images 128 px wide or less are passed through
        // unchanged.
        if (w > thumb) {
            float s = thumb / (float) w;
            Matrix mat = new Matrix();
            mat.postScale(s, s);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mat, true);
        }

        final Bitmap thumbnail = bitmap;
        post(new Runnable() {
            @Override
            public void run() {
                // finishWithResult is called on the UI thread, since it ends the host screen.
                dataProcess.finishWithResult(Activity.RESULT_OK, new Intent("inline-data").putExtra("data", thumbnail));
            }
        });
    }

    /**
     * Gives the JPEG rotation the camera must apply for the current device rotation. Front camera:
     * orientation 270 and display 90 give (270 - 90 + 360) % 360 = 180. Back camera: orientation
     * 90 and display 90 give 180. With no camera open it returns 0.
     */
    public int getCurrentRotation() {
        if (cameraWrapper == null) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraWrapper.getCameraId(), info);
        int rotation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation - displayRotation + 360) % 360;
        } else {
            rotation = (info.orientation + displayRotation) % 360;
        }
        return rotation;
    }

    // 可能处于后台线程中
    private Bitmap decodeJpeg(byte[] data, boolean shouldMirror, CameraController.CameraSize pictureSize) {
        // Orientation is read from the JPEG's EXIF data before decoding, because the decoded
        // bitmap has no orientation. Mirroring applies only to a front camera when the mirror
        // setting is on.
        int exifOrientation = ExifReader.getOrientation(data);
        Bitmap bmp = BitmapUtils.decode(appContext, data);
        return processCapture(bmp, shouldMirror && CameraSettings.isMirrorEnabled(), exifOrientation, pictureSize);
    }

    /**
     * Turns a raw capture into the saved image. It applies the rotation and mirror, maps the
     * view's visible area into bitmap coordinates, and then crops to the chosen photo mode. A null
     * bitmap, or a failed transform, yields null.
     */
    private Bitmap processCapture(Bitmap bmp, boolean shouldMirror, int exifOrientation, CameraController.CameraSize pictureSize) {
        if (bmp == null) {
            return null;
        }

        if (shouldMirror || exifOrientation != 0) {
            bmp = BitmapUtils.transform(bmp, exifOrientation, shouldMirror, false);
            if (bmp == null) {
                return null;
            }
        }

        RectF bmpRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
        RectF viewRect;
        // A quarter-turned capture swaps the view's width and height so the rectangle matches the
        // bitmap's orientation; Math.abs keeps negative rotations in the test.
        if (Math.abs((previewRotation) % 360) == 90 || Math.abs((previewRotation) % 360) == 270) {
            viewRect = new RectF(0, 0, getHeight(), getWidth());
        } else {
            viewRect = new RectF(0, 0, getWidth(), getHeight());
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(previewRotation);
        // viewRect becomes the view area scaled to fit centred inside the bitmap. For example, a
        // 1080x1920 view at 90 degrees becomes 1920x1080, which fits a 4000x3000 bitmap at a scale
        // of 2.083, giving (0, 375, 4000, 2625).
        matrix.setRectToRect(viewRect, bmpRect, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(viewRect);

        // photo mode: 0 = 4:3, 1 = square, 2 = full view
        int photoMode = CameraSettings.getPhotoMode();
        float destRatio = 4.0F / 3.0F;
        if (photoMode == 1) {
            destRatio = 1;
        } else if (photoMode == 2) {
            // In full view mode the image is returned unchanged when the mapped view matches the
            // whole bitmap to within one pixel; otherwise it is cut to exactly the visible area.
            if (Math.abs(bmpRect.left - viewRect.left) < 1
                    && Math.abs(bmpRect.top - viewRect.top) < 1
                    && Math.abs(bmpRect.right - viewRect.right) < 1
                    && Math.abs(bmpRect.bottom - viewRect.bottom) < 1) {
                return bmp;
            }
            return Bitmap.createBitmap(bmp, (int) viewRect.left, (int) viewRect.top, (int) viewRect.width(), (int) viewRect.height());
        }
        // Cropping is skipped when the target ratio is the default preview ratio, or when the
        // picture already has that aspect within 0.01. For example, a 4000x3000 picture (1.333) in
        // 4:3 mode is kept as is.
        if (destRatio != CameraSettings.getDefaultPreviewRatio()
                && Math.abs(destRatio - pictureSize.width * 1.0F / pictureSize.height) > 0.01F) {
            bmp = cropBitmap(bmp, viewRect, destRatio, previewRotation);
        }

        return bmp;
    }

    /**
     * Cuts a strip of length cover size times destRatio from the mapped view rectangle, anchored
     * to the edge that matches the rotation: top at 0, right at 90, left at 270, bottom otherwise.
     * For square mode the strip moves by a 56 dp offset scaled to bitmap pixels, so it lines up
     * with the square in updateFilterSize.
     */
    public Bitmap cropBitmap(Bitmap source, RectF dest, float destRatio, float rotation) {
        if (source == null) {
            return null;
        }
        float angle = rotation % 360;
        int coverWidth = (int) dest.width();
        int coverHeight = (int) dest.height();
        Rect srcRect;
        int offset = DensityUtils.dpToPx(getContext(), 56.0F);
        if (coverWidth > coverHeight) {
            // The compound assignment truncates back to int. For example, 147 px times 2250 / 1920
            // gives 172.
            offset *= coverWidth * 1.0F / getHeight();
        } else {
            offset *= coverHeight * 1.0F / getHeight();
        }
        if (angle == 0) {
            // Example: a 1080-wide rectangle in 4:3 mode gives a strip 1440 px tall starting at
            // dest.top; in square mode it gives 1080 px, shifted down by the offset.
            srcRect = new Rect((int) dest.left, (int) dest.top, (int) (dest.right), (int) dest.top + (int) (coverWidth * destRatio));

            if (destRatio == 1) {
                srcRect.offset(0, offset);
            }
        } else if (angle == 90) {
            srcRect = new Rect((int) (dest.right - (int) (coverHeight * destRatio)), (int) dest.top, (int) (dest.right), (int) (dest.bottom));

            if (destRatio == 1) {
                srcRect.offset(-offset, 0);
            }
        } else if (angle == 270) {
            srcRect = new Rect((int) (dest.left), (int) dest.top, (int) (dest.left + (int) (coverHeight * destRatio)), (int) (dest.bottom));

            if (destRatio == 1) {
                srcRect.offset(offset, 0);
            }
        } else {
            srcRect = new Rect((int) dest.left, (int) (dest.bottom - (int) (coverWidth * destRatio)), (int) (dest.right), (int) (dest.bottom));

            if (destRatio == 1) {
                srcRect.offset(0, -offset);
            }
        }

        Bitmap ret = Bitmap.createBitmap(source,
                srcRect.left,
                srcRect.top,
                srcRect.width(),
                srcRect.height()
        );
        // The cropped copy replaces the source only if creation returned something; otherwise the
        // uncropped source is returned.
        if (ret != null) {
            System.gc();
            source = ret;
        }
        return source;
    }

    /**
     * With a caller stream it writes there and returns null. With no stream it creates a new media
     * file, writes to it, registers it in the media store and returns its details. A toast is
     * shown on the main thread only when nothing was written.
     */
    private MediaBean saveBitmapWithExif(@NonNull Bitmap bitmap, @Nullable OutputStream os) {
        File targetFile = os == null ? CameraInfo.getOutputMediaFile(CameraInfo.MEDIA_TYPE_IMAGE) : null;
        if (os == null && targetFile != null) {
            try {
                os = new FileOutputStream(targetFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        boolean done = false;
        if (os != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ExifWriter writer = new ExifWriter();
                ExifTag tag1 = writer.createTag(ExifWriter.TAG_IMAGE_WIDTH, bitmap.getWidth());
                ExifTag tag2 = writer.createTag(ExifWriter.TAG_IMAGE_LENGTH, bitmap.getHeight());
                // EXIF dates use the colon-separated form, and Locale.US keeps the digits ASCII
                // whatever the device language.
                String now = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));
                ExifTag tag3 = writer.createTag(ExifWriter.TAG_DATE_TIME, now);
                ExifTag tag4 = writer.createTag(ExifWriter.TAG_SOFTWARE, getContext().getApplicationInfo().name);
                writer.addTag(tag1);
                writer.addTag(tag2);
                writer.addTag(tag3);
                writer.addTag(tag4);
                // The EXIF-tagged image is encoded into memory first, then copied to the target
                // stream in one write.
                writer.writeExif(bitmap, bos);
                os.write(bos.toByteArray());
                os.flush();
                os.close();
                done = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Media store registration applies only to files this method created; a caller's Uri is
        // left to the caller.
        if (done && targetFile != null) {
            Uri result = CameraInfo.insertImage(appContext, targetFile, "image/jpeg", System.currentTimeMillis(), null, 0, bitmap.getWidth(), bitmap.getHeight());
            MediaBean bean = new MediaBean();
            bean.uri = result;
            bean.path = targetFile.getAbsolutePath();
            bean.date = System.currentTimeMillis();
            bean.width = bitmap.getWidth();
            bean.height = bitmap.getHeight();
            bean.type = 3;
            return bean;
        }
        final boolean status = done;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!status) {
                    Toast.makeText(appContext, com.almevio.camera.R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return null;
    }

    @Override
    public void setPreviewFilter(final GPUImageFilter previewFilter) {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraWrapper == null || gpuImage == null) {
                    return;
                }
                GPUImageFilter filter = previewFilter;
                if (needsOesFilter && !(filter instanceof GPUImageOESFilter)) {
                    filter = new GPUImageFilterGroup();
                    GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
                    group.addFilter(new GPUImageOESFilter());
                    group.addFilter(previewFilter);
                }
                // currentFilter must be set before updateFilterSize, which reads it, and before
                // takePicture compares it with the original filters.
                currentFilter = filter;
                updateFilterSize(CameraSettings.getPhotoMode());
                gpuImage.setFilter(filter);
            }
        });
    }

    @Override
    public void openPreviewActivity(MediaBean bean) {
        PreviewPhotoActivity.start(appContext, bean, false);
    }

    /**
     * Handles messages on the camera thread: 1 switches camera and 2 refocuses unless the stored
     * flash mode index is 1. Returning false lets the Handler's own handleMessage run afterwards,
     * and the plain Handler created in onFinishInflate adds nothing there.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    switchCamera();
                    break;
                case 2:
                    if (cameraWrapper == null || autoFocusManager == null || CameraSettings.getFlashMode() == 1) {
                        break;
                    }
                    autoFocusManager.focusAt(-1, -1);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    @Override
    public void requestSwitchCamera() {
        cameraHandler.removeMessages(1);
        cameraHandler.sendEmptyMessage(1);
    }

    @Override
    public void setFlashMode(final String mode) {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraWrapper == null) {
                    return;
                }
                try {
                    cameraWrapper.setFlashMode(mode);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onCancelClicked() {
        if (dataProcess != null) {
            dataProcess.onCancel();
        }
    }

    @Override
    public void onDoneClicked() {
        if (dataProcess != null) {
            dataProcess.onDone();
        }
    }

    @Override
    public boolean isFrontCamera() {
        if (cameraWrapper != null) {
            return cameraWrapper.isFrontFacing();
        }
        return false;
    }

    /**
     * Read and cleared by openCamera, so only the first open after construction selects the first
     * filter item.
     */
    private boolean firstStart = true;

    /**
     * Runs on the camera thread. It stops and releases the current camera, advances the stored id
     * cyclically, then opens and starts the next one. For example, with 2 cameras, id 1 becomes (1
     * + 1) % 2 = 0; with no cameras it does nothing.
     */
    private void switchCamera() {
        int cameraCount = CameraInfo.getCameraCount();
        if (cameraCount < 1) {
            return;
        }
        stopPreview();
        releaseCamera();
        CameraSettings.setCameraId((CameraSettings.getCameraId() + 1) % cameraCount);
        openCamera();
        startPreview();
    }

    /**
     * Same stop, release, open and start sequence as a switch, but it keeps the current camera id;
     * used to return from the done view.
     */
    public void restartCamera() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                stopPreview();
                releaseCamera();
                openCamera();
                startPreview();
            }
        });
    }

    /**
     * When an ad closes, placement 1088 is loaded.
     */
    private AdPlacementListener adListener = new AdListenerAdapter() {

        @Override
        public void onAdClose(org.greenrobot.eventbus.nTbBmpqX placement, AdData data) {
            super.onAdClose(placement, data);
            AppBootstrap.getInstance().loadAd(1088);
        }

    };

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (glSurfaceView != null) {
            glSurfaceView.setWillNotDraw(true);
        }
        if (surfaceView != null) {
            surfaceView.setWillNotDraw(true);
        }
        surfaceReady = true;
        if (pendingStart) {
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPreview();
                }
            });
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseCamera();
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.d("Test", "do auto-focus");
        if (touchHandler != null) {
            if (touchHandler.handleTouch(motionEvent)) {
                return true;
            }
        }

        Log.d("Test", "Scale Zoom");
        return scaleZoomController != null && scaleZoomController.handleTouch(motionEvent);
    }

    @Override
    public void onZoomChanged(int maxZoom, int zoom) {

    }

    @Override
    public CameraController getCameraController() {
        return cameraWrapper;
    }

    @Override
    public int getPreviewWidth() {
        return getWidth();
    }

    @Override
    public int getPreviewHeight() {
        return getHeight();
    }

    public void setDataProcess(CameraDataProcess dataProcess) {
        this.dataProcess = dataProcess;
    }

    /**
     * Saves to a new media file and opens the share screen only when the save produced media
     * details; the control panel thumbnail is updated either way.
     */
    @Override
    public void onSave(Bitmap bitmap) {
        MediaBean bean = saveBitmapWithExif(bitmap, null);
        if (bean != null) {
            PhotoShareActivity.Launcher.launch((Activity) getContext(), bean, 0, null);
        }
        controlPanelView.setThumbnail(bitmap);
        EventTracker.trackFinishSave();
    }

    @Override
    public void onEdit(Bitmap bitmap) {
        // The bitmap is handed to the editor through a static setter before the editor screen is
        // started.
        EditPictureActivity.setPendingBitmap(bitmap);
        EditPictureActivity.startWithIntentType(getContext(), null, IntentFrom.CAMERA_PREVIEW_EDIT, null);
        EventTracker.trackFinishEdit();
    }

    @Override
    public void onClose(final CameraDoneView done) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle(com.almevio.camera.R.string.dialog_title);
        dialog.setMessage(com.almevio.camera.R.string.camera_done_dialog_content);
        dialog.setNegativeButton(com.almevio.camera.R.string.dialog_btn_no, null);
        dialog.setPositiveButton(com.almevio.camera.R.string.dialog_btn_yes, new Mapper() {
            @Override
            public Object invoke(Object o) {
                return onConfirm((View) o);
            }

            public Unit onConfirm(View view) {
                if (gpuImage != null) {
                    gpuImage.deleteImage();
                }
                restartCamera();
                done.hide();
                EventTracker.trackFinishCancel();
                return null;
            }
        });
        dialog.show();
    }

    @Override
    public void updateFilterSize(int photoMode) {
        if (currentFilter == null) {
            return;
        }
        if (!(currentFilter instanceof OnFilterActualSizeChangeListener)
                && !(currentFilter instanceof GPUImageFilterGroup)) {
            return;
        }

        List<OnFilterActualSizeChangeListener> changeListeners = new ArrayList<>();
        if (currentFilter instanceof GPUImageFilterGroup) {
            // Merged filters are scanned so that listeners nested inside a group, such as one
            // added after the OES filter, are found too.
            for (GPUImageFilter filter : ((GPUImageFilterGroup) currentFilter).getMergedFilters()) {
                if (filter instanceof OnFilterActualSizeChangeListener) {
                    changeListeners.add((OnFilterActualSizeChangeListener) filter);
                }
            }
        }

        if (currentFilter instanceof OnFilterActualSizeChangeListener) {
            changeListeners.add((OnFilterActualSizeChangeListener) currentFilter);
        }

        if (changeListeners.size() <= 0) {
            return;
        }
        int width = getPreviewWidth();
        int height = getPreviewHeight();

        RectF actualRect = new RectF();
        if (photoMode == 1) {
            int offset = DensityUtils.dpToPx(getContext(), 56);
            actualRect.set(0, offset, width, offset + width);
        } else if (photoMode == 0) {
            actualRect.set(0, 0, width, width * 4F / 3F);
        } else {
            actualRect.set(0, 0, width, height);
        }
        for (OnFilterActualSizeChangeListener listener : changeListeners) {
            listener.onFilterActualSizeChanged(width, height, actualRect);
        }
    }

    public boolean isDoneVisible() {
        return doneView != null && doneView.getVisibility() == VISIBLE;
    }

    @Subscribe
    public void onEvent(RefreshEvent event) {
        try {
            if (gpuImage != null) {
                gpuImage.deleteImage();
            }
            restartCamera();
            doneView.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

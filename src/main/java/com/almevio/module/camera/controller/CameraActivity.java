/*
 * Runs a full-screen camera screen that opens, previews and releases the camera in step with the
 * activity lifecycle, but only after the camera and storage permissions are granted. Before
 * anything else, onCreate picks a usable camera index and a preview ratio in CameraSettings.
 * Screen rotation and accelerometer readings feed the CameraView: rotation updates the display
 * angle, and a strong enough shake triggers a capture. When launched with a secure capture action,
 * the window can show over the lock screen and the activity finishes as soon as the screen turns
 * off.
 */
package com.almevio.module.camera.controller;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.almevio.camera.R;
import com.almevio.module.camera.view.CameraView;
import com.almevio.module.setting.AppSettingActivity;
import com.quaberio.base.OnePermissionActivity;
import com.quaberio.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraInfo;
import unnamed.CameraSettings;
import unnamed.BaseEventTracker;

/**
 * 用来拍照
 */

public class CameraActivity extends OnePermissionActivity implements SensorEventListener, CameraView.CameraDataProcess {

    /**
     * Set only by onPermissionResult; every camera call in the lifecycle and shake handlers is
     * skipped while it is false.
     */
    private boolean permitted;
    /**
     * True only for the two secure actions checked in setupScreenOff; it also decides whether
     * onDestroy unregisters the screen-off receiver.
     */
    private boolean secureCapture;
    private CameraView cameraView;
    private OrientationEventListener orientationListener;
    /**
     * Cleared at the end of the first onResume, so onPermissionResult can tell a grant that
     * arrives before the first resume from one that arrives later.
     */
    private boolean firstResume = true;
    private SensorManager sensorManager;

    public static void start(Context context) {
        Intent intent = new Intent(context, CameraActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_preview);
        // Width divided by height, so a 1080x1920 screen gives 0.5625; the 1.0f factor forces
        // float division.
        CameraSettings.setDefaultPreviewRatio(1.0f * DensityUtils.getScreenWidth(this) / DensityUtils.getScreenHeight(this));
        int cameraIndex = CameraSettings.getCameraId();
        // Falls back to the lowest-numbered available camera; if none reports available, the
        // stored id is written back unchanged.
        if (!CameraInfo.isCameraAvailable(cameraIndex)) {
            int totalCamera = CameraInfo.getCameraCount();
            for (int i = 0; i < totalCamera; i++) {
                if (CameraInfo.isCameraAvailable(i)) {
                    cameraIndex = i;
                    break;
                }
            }
            CameraSettings.setCameraId(cameraIndex);
        }
        cameraView = findViewById(R.id.camera_view);
        cameraView.setDataProcess(this);
        setupScreenOff();
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                //屏幕旋转
                cameraView.setDisplayRotation(orientation);
            }
        };
        // The listener itself is registered in onResume and removed in onPause, so readings only
        // arrive while the activity is in the foreground.
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
    }

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only in secure mode, so turning the screen off there ends the capture
            // session.
            finish();
        }
    };

    private void setupScreenOff() {
        if (getIntent() == null) return;
        String action = getIntent().getAction();
        if ("android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(action) || "android.media.action.IMAGE_CAPTURE_SECURE".equals(action)) {
            secureCapture = true;
            // HDR is set on every creation: on for the secure actions, off for all others.
            CameraSettings.setHdrEnabled(true);
        } else {
            CameraSettings.setHdrEnabled(false);
        }
        if (!secureCapture) return;
        if (getWindow() == null) return;
        // Setting the flag here lets the window appear above the keyguard; the receiver below is
        // registered only when the window exists.
        getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (permitted) {
            // Paired with releaseCameraAsync in onStop, so each visible period opens the camera
            // once.
            cameraView.openCameraAsync();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permitted) {
            cameraView.resumePreview();
            orientationListener.enable();
        }
        firstResume = false;
        // Fastest delay gives checkShake frequent samples to compare against its threshold.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
    }

    @NonNull
    @Override
    protected List<String> getRequiredPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissions;
    }

    @Override
    protected int getPermissionTipRes() {
        return R.string.tips_of_camera_permission;
    }

    @Override
    protected void onPermissionResult(boolean isAllPermitted) {
        permitted = isAllPermitted;
        // A later grant finds onStart and onResume already past with the camera untouched, so the
        // camera is restarted here instead.
        if (permitted && !firstResume) {
            cameraView.restartCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        orientationListener.disable();
        if (permitted) {
            cameraView.pausePreview();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (permitted) {
            cameraView.releaseCameraAsync();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (secureCapture) {
            try {
                // unregisterReceiver throws if the receiver was never registered, for example when
                // the window was null in setupScreenOff; that exception is ignored.
                unregisterReceiver(screenOffReceiver);
            } catch (Exception ignore) {
            }
        }
    }


    @Override
    public void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onCancel() {
        // Routing cancel through onBackPressed gives the CameraView the same first chance to
        // consume it.
        onBackPressed();
    }

    @Override
    public void onDone() {
        BaseEventTracker.event("camera_setting_c").send();
        AppSettingActivity.start(this);
    }


    @Override
    public void onBackPressed() {
        // The CameraView consumes the press when it returns true, and the activity then stays
        // open.
        if (cameraView.handleBackPress()) return;
        super.onBackPressed();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            checkShake(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void checkShake(SensorEvent event) {
        float[] values = event.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];
        // Squared acceleration in units of g squared, about 1 at rest; 1.08 therefore means
        // roughly 1.04 g, so a light jolt counts as a shake.
        float G2 = (x * x + y * y + z * z) / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
        // Every sample above the threshold calls takePicture, with no gap enforced between calls.
        if (G2 >= 1.08 && permitted) {
            cameraView.takePicture();
        }
    }

    @Override
    public String getExitAction() {
        // Reports "finish" while the done control is visible and "camera" otherwise, including
        // before cameraView is set.
        if (cameraView != null && cameraView.isDoneVisible()) {
            return "finish";
        }
        return "camera";
    }
}

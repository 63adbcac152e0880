package com.almevio.module.camera.controller;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.almevio.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import unnamed.CameraSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void opensTheCameraWithItsControls() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);

        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_done_view).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * A stored camera that is not there is replaced by the first one that is; the flash mode
     * stays as it was.
     */
    @Test
    public void unavailableStoredCameraFallsBackToFirstAvailable() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraSettings.setCameraId(3);
        CameraSettings.setFlashMode(2);

        Robolectric.buildActivity(CameraActivity.class).setup();

        assertEquals(0, CameraSettings.getCameraId());
        assertEquals(2, CameraSettings.getFlashMode());
    }
}

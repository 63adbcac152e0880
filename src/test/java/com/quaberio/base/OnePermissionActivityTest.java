/*
 * Tests OnePermissionActivity through a subclass that needs the camera and storage permissions and
 * records every onPermissionResult value and whether onStart had finished by then. With both
 * granted, true is reported during setup before onStart and nothing is requested. With some
 * missing, only those are requested and nothing is reported until the answer: a denial reports
 * false and toasts the tip, a grant reports true with no toast.
 */
package com.quaberio.base;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnePermissionActivityTest {

    /**
     * Records each callback so the tests can check its value, how often it came and its timing
     * against onStart.
     */
    public static class CameraLikeActivity extends OnePermissionActivity {
        final List<Boolean> results = new ArrayList<>();
        final List<Boolean> startedAtResult = new ArrayList<>();
        boolean started;

        @NonNull
        @Override
        protected List<String> getRequiredPermissions() {
            return Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        @Override
        protected int getPermissionTipRes() {
            // Any platform string will do as the tip; the denial test compares the toast text with
            // it.
            return android.R.string.httpErrorBadUrl;
        }

        @Override
        protected void onPermissionResult(boolean allGranted) {
            results.add(allGranted);
            // Pairs each result with whether onStart had finished at that moment.
            startedAtResult.add(started);
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Set after super.onStart, so a result reported inside the base onStart still records
            // false.
            started = true;
        }
    }

    @Test
    public void grantedPermissionsAreReportedBeforeStartWithoutAsking() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        CameraLikeActivity activity = Robolectric.buildActivity(CameraLikeActivity.class).setup().get();

        assertEquals(Arrays.asList(true), activity.results);
        assertEquals(Arrays.asList(false), activity.startedAtResult);
        // No permission request was made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void missingPermissionsAreRequestedAndADenialShowsTheTip() {
        Application app = RuntimeEnvironment.getApplication();
        // Only storage is granted, so only the camera is requested.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<CameraLikeActivity> controller = Robolectric.buildActivity(CameraLikeActivity.class).setup();
        CameraLikeActivity activity = controller.get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertEquals(0, activity.results.size());

        // The answer goes straight to the callback with the request's own code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(Arrays.asList(false), activity.results);
        assertEquals(app.getString(android.R.string.httpErrorBadUrl), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantingTheRequestReportsSuccessWithoutTip() {
        // Nothing is granted in this test, so both permissions come in one request.
        CameraLikeActivity activity = Robolectric.buildActivity(CameraLikeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(Arrays.asList(true), activity.results);
        assertNull(ShadowToast.getLatestToast());
    }
}

/*
 * Robolectric tests of the settings screen. The shutter-sound row flips both its switch and the
 * stored setting. The default-camera row asks for the camera permission, then hands off to a
 * trampoline activity that opens the system's default-camera chooser. The contact and back rows
 * act on a tap, and the support row shows only as the config allows. The default-camera tests
 * steer the permission path through the shadow package manager's rationale flag.
 */
package com.almevio.module.setting;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import com.almevio.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.CameraSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

    @Test
    public void shutterSoundRowTogglesTheSetting() {
        AppSettingActivity activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        // Comparing with the stored value keeps the test independent of the default setting.
        boolean before = CameraSettings.isShutterSound();
        Switch shutterSwitch = activity.findViewById(R.id.shutter_sound_switch);
        assertEquals(before, shutterSwitch.isChecked());

        activity.findViewById(R.id.shutter_sound).performClick();

        assertEquals(!before, shutterSwitch.isChecked());
        assertEquals(!before, CameraSettings.isShutterSound());
    }

    /**
     * The row asks for the camera first; once granted it runs the default-camera chooser, and
     * since the platform's hidden calls fail here the row still shows "not default".
     */
    @Test
    public void defaultCameraRowAsksForTheCameraThenRunsTheChooser() {
        // A true rationale flag makes the first tap request the permission rather than open the
        // app's settings page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityController<AppSettingActivity> controller = Robolectric.buildActivity(AppSettingActivity.class).setup();
        AppSettingActivity activity = controller.get();
        activity.findViewById(R.id.default_camera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result is delivered by hand; with the permission granted, the activity starts the
        // trampoline.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent setDefault = shadowOf(activity).getNextStartedActivity();
        assertEquals(DefaultSetCameraActivity.class.getName(), setDefault.getComponent().getClassName());
        // Building the trampoline from the captured intent runs its own start: it fires the secure
        // still-image camera action, flagged to choose a default camera.
        ActivityController<DefaultSetCameraActivity> setting = Robolectric.buildActivity(DefaultSetCameraActivity.class, setDefault).setup();
        DefaultSetCameraActivity trampoline = setting.get();
        Intent camera = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, camera.getAction());
        assertTrue(camera.getBooleanExtra("intent_extra_choose_default_camera", false));
        // The chooser can offer the camera alias until the trampoline closes.
        ComponentName alias = new ComponentName(trampoline, DefaultCameraActivity.class);
        PackageManager pm = trampoline.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
        // Destroying the trampoline returns the alias to its manifest default, so the alias is
        // offered only during the choice.
        setting.destroy();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(alias));

        // The resume re-reads the default-camera state: switch off, group still shown.
        controller.pause().resume();
        assertFalse(((Switch) activity.findViewById(R.id.default_camera_switch)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.default_camera_group).getVisibility());
    }

    /** On a fresh install the row asks for the camera; asked before and refused for good, it opens the app's settings. */
    @Test
    public void defaultCameraRowAsksFirstThenOpensSettingsOnceRefused() {
        AppSettingActivity activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        activity.findViewById(R.id.default_camera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric also records the request as a started REQUEST_PERMISSIONS intent, which this
        // line takes off the queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        // The request was never answered and no rationale is set, so the second tap treats the
        // permission as refused for good.
        activity.findViewById(R.id.default_camera).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Back closes; contact us writes a mail to the named address; support us is hidden without config. */
    @Test
    public void backContactAndSupportRows() {
        AppSettingActivity activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        // No ReportManager shadow is configured in this class, and the support row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.support_us).getVisibility());

        activity.findViewById(R.id.contact_us).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address sits in the mailto URI's scheme-specific part.
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contact@support.example", mail.getData().getSchemeSpecificPart());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}

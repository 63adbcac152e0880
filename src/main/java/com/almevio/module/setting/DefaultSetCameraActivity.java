/*
 * Short-lived activity that lets the user confirm the default camera. It enables the
 * DefaultCameraActivity component and fires the secure camera intent so the system can offer that
 * component. It finishes as soon as it stops or gets a result, recording an event if this app is
 * now the default. onDestroy returns the component to its manifest state.
 */
package com.almevio.module.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import unnamed.EventTracker;

public class DefaultSetCameraActivity extends Activity {
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PackageManager pm = getPackageManager();

        ComponentName component =
                new ComponentName(this, DefaultCameraActivity.class);

        // Temporarily enable the alias so the system chooser can offer it
        pm.setComponentEnabledSetting(
                component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        intent.putExtra("intent_extra_choose_default_camera",
                true);
        intent.putExtra("intent_extra_camera_activity_from_internal",
                true);

        try {
            // The request code is 0, and the result callback does not check it; only the
            // callback's arrival matters.
            startActivityForResult(intent, 0);
        } catch (SecurityException e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whether the launch succeeded or threw. The alias is therefore enabled while the
        // chooser offers it, then it returns to its manifest state.
        getPackageManager().setComponentEnabledSetting(
                new ComponentName(this, DefaultCameraActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because this activity finishes on stop, a camera activity that fully covers the screen
        // ends the flow too. The default check then runs at that moment rather than on return.
        finishAndApply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finishAndApply();
    }

    private void finishAndApply() {
        // The event is recorded only when this app is now the default; otherwise the activity just
        // finishes.
        if (DefaultCameraHelper.isDefaultCamera(this)) {
            EventTracker.trackSettingDefault(true);
        }
        finish();
    }

}

/*
 * Settings screen that connects row taps and a switch to the shutter sound setting, a support
 * email, a rate prompt, the privacy policy and the default-camera flow. onCreate binds the views
 * and listeners. onResume refreshes the default-camera state and whether the support row shows,
 * because both can change while the screen is away. Tapping the default-camera row runs
 * handleCameraPermission, which may request the camera permission. The dialog result re-enters the
 * same method with fromTap false, so a grant goes on to set this app as the default camera.
 */
package com.almevio.module.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.rate.RateConfig;
import com.almevio.module.rate.RateHelper;
import com.quaberio.base.OneActivity;
import com.quaberio.utils.PrefUtil;
import com.ully.android.AdDebugLog;

import unnamed.AppBootstrap;
import unnamed.CameraSettings;
import unnamed.EmailUtils;
import unnamed.EventTracker;
import unnamed.BaseEventTracker;
import unnamed.ReportManager;

public class AppSettingActivity extends OneActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private boolean hasCameraPermission;
    private ImageView backButton;
    private TextView defaultCameraView;
    private TextView shutterSoundView;
    private TextView contactUsView;
    private TextView supportUsView;
    private TextView privacyPolicyView;
    private Switch shutterSoundSwitch;
    private Switch defaultCameraSwitch;
    private Group defaultCameraGroup;

    public static void start(Context context) {
        Intent intent = new Intent(context, AppSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        defaultCameraView = findViewById(R.id.default_camera);
        // The default-camera switch gets no change listener. It only shows state, refreshed in
        // onResume; the row's text view starts the flow.
        defaultCameraSwitch = findViewById(R.id.default_camera_switch);
        shutterSoundView = findViewById(R.id.shutter_sound);
        shutterSoundSwitch = findViewById(R.id.shutter_sound_switch);

        contactUsView = findViewById(R.id.contact_us);
        supportUsView = findViewById(R.id.support_us);
        defaultCameraGroup = findViewById(R.id.default_camera_group);

        privacyPolicyView = findViewById(R.id.privacy_policy);
        defaultCameraView.setOnClickListener(this);
        shutterSoundView.setOnClickListener(this);
        contactUsView.setOnClickListener(this);
        supportUsView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);

        // The saved state is applied before the listener is attached, so this initial setChecked
        // neither writes the setting back nor fires a sound event.
        shutterSoundSwitch.setChecked(CameraSettings.isShutterSound());
        shutterSoundSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        } else if (defaultCameraView == view) {
            handleCameraPermission(true);
        } else if (shutterSoundView == view) {
            // Flipping the switch triggers onCheckedChanged, which saves and reports the new
            // state, so a tap on the text and a tap on the switch behave the same.
            toggleSwitch(shutterSoundSwitch);
        } else if (contactUsView == view) {
            // Sends an email to the support address, then records the contact tap.
            EmailUtils.sendEmail(this, "contact@support.example");
            EventTracker.trackSettingContact();
        } else if(supportUsView == view){
            BaseEventTracker.event("setting_support_c").send();
            RateHelper.show(this,"setting",100L,true);
        }else if(privacyPolicyView == view){
            AppBootstrap.getInstance().openPrivacyPolicy(this);
        }
    }

    private void toggleSwitch(Switch s) {
        s.setChecked(!s.isChecked());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecked on every resume, because the user can change the default camera in the system
        // chooser or in settings while away. When this app is already the default, the
        // default-camera group is hidden.
        if (isDefaultCamera()) {
            defaultCameraSwitch.setChecked(true);
            defaultCameraGroup.setVisibility(View.GONE);
        } else {
            defaultCameraSwitch.setChecked(false);
            defaultCameraGroup.setVisibility(View.VISIBLE);
        }

        updateSupportVisibility();
    }

    /**
     * The support row shows only when config 1093 is cached and its ad switch equals 1. Any other
     * value hides it, including the parsed fallback 0.
     */
    private void updateSupportVisibility(){
        RateConfig bean = ReportManager.getInstance().getConfig(1093,
                RateConfig.class);
        // With no cached config, a fetch is started and the row stays hidden for now. Only a later
        // call to this method, on the next resume, can show it.
        if (bean == null) {
            AdDebugLog.log("GpReview", "bean == null");
            ReportManager.getInstance().fetchConfig(1093);
            supportUsView.setVisibility(View.GONE);
            return;
        }

        if (bean.getAdSwitch() != 1) {
            AdDebugLog.log("GpReview", "funSwitch != 1");
            supportUsView.setVisibility(View.GONE);
            return;
        }

        supportUsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == shutterSoundSwitch) {
            CameraSettings.setShutterSound(isChecked);
            EventTracker.trackSettingSound(isChecked);
        }
    }

    private boolean isDefaultCamera() {
        return DefaultCameraHelper.isDefaultCamera(this);
    }

    /**
     * fromTap is true for a user tap and false after the permission dialog. Only a tap can
     * prompt or open app settings, so a denial in the dialog ends the flow instead of asking
     * again.
     */
    private void handleCameraPermission(boolean fromTap) {
        hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;

        // The array holds just the missing permission: length 0 when granted, or length 1 holding
        // CAMERA when not. Its length therefore doubles as the "needs a request" test.
        String[] needPermissions = new String[hasCameraPermission ? 0 : 1];

        if (!hasCameraPermission) {
            needPermissions[0] = Manifest.permission.CAMERA;
        }

        // Only a tap made while the permission is missing asks for it. Every other case, including
        // a call after the dialog without a grant, falls to the else branch, which acts only when
        // the permission is granted.
        if (needPermissions.length > 0 && fromTap) {
            // Permission permanently denied (asked before and no rationale to show): send the user
            // to the app's settings page. The first ask also has no rationale, so it prompts.
            if (PrefUtil.getBoolean(this, "camera_permission_asked")
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, needPermissions[0])) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                // startActivity throws if no activity handles the settings action. The exception
                // is swallowed, so the tap then does nothing.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // Do nothing
                }
            } else {
                // The ask is marked before requesting, so the next tap can tell a first-time
                // prompt apart from a permanent denial.
                PrefUtil.putBoolean(this, "camera_permission_asked", true);
                ActivityCompat.requestPermissions(this, needPermissions, 0);
            }
        } else {
            if (hasCameraPermission) {
                // Reached either from a tap while the permission is already held, or after the
                // dialog granted it.
                DefaultCameraHelper.setAsDefaultCamera(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Re-reads the actual permission state instead of grantResults, and passes false so that a
        // denial does not prompt again.
        handleCameraPermission(false);
    }

    @Override
    public String getPageName() {
        return "setting";
    }
}

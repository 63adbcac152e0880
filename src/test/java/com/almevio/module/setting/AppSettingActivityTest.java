package com.almevio.module.setting;

import android.widget.Switch;

import com.almevio.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CameraSettings;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

    @Test
    public void shutterSoundRowTogglesTheSetting() {
        AppSettingActivity activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        boolean before = CameraSettings.isShutterSound();
        Switch shutterSwitch = activity.findViewById(R.id.shutter_sound_switch);
        assertEquals(before, shutterSwitch.isChecked());

        activity.findViewById(R.id.shutter_sound).performClick();

        assertEquals(!before, shutterSwitch.isChecked());
        assertEquals(!before, CameraSettings.isShutterSound());
    }
}

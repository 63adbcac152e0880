package com.almevio.module.setting;

import com.almevio.module.camera.controller.CameraActivity;

/**
 * The camera under the name the system offers as the default camera. The manifest declares this
 * name as a disabled alias of CameraActivity; DefaultSetCameraActivity enables it while the user
 * picks the default.
 */
public class DefaultCameraActivity extends CameraActivity {
}

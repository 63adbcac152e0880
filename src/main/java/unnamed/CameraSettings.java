/*
 * Holds camera options shared by all callers through static members. Flash, scene, timer, focus,
 * HDR, camera id and photo mode live in static fields in memory. Mirror, shutter sound, default
 * preview ratio and the video/motion switches are read from and written to preferences through
 * PrefUtil on every call, so they outlive the process.
 */
package unnamed;

import android.content.Context;

import com.app.OneApplication;
import com.quaberio.utils.PrefUtil;

public class CameraSettings {
    /**
     * Fetched once when the class is first loaded, so the application context must already exist
     * by then; every PrefUtil-backed setting uses it.
     */
    private static Context context = OneApplication.getAppContext();

    public static boolean isVideoOrMotion() {
        // True when either the video or the motion preference is set.
        return PrefUtil.getBoolean(context, "camera_setting_is_video") || PrefUtil.getBoolean(context, "camera_setting_is_motion");
    }

    public interface FlashModes {
        /**
         * values[i] pairs with labels[i], e.g. value 2 pairs with "auto"; interface fields are
         * implicitly public static final, labels included.
         */
        public static final int[] values = {0, 1, 2, 3};
        String[] labels = {"off", "on", "auto", "torch"};
    }

    /**
     * These fields are kept only in memory and are not persisted, so each new process starts from
     * these defaults.
     */
    private static int flashMode = 0;
    private static int sceneMode = 0;
    private static int timerMode = 0;
    private static int focusMode = 0;
    private static boolean hdrEnabled = false;
    private static int cameraId = 0;
    /**
     * 0 = 4:3, 1 = square, 2 = full view; starts as the first of bgBar.MODES.
     */
    private static int photoMode = bgBar.MODES[0];

    public static int getCameraId() {
        return cameraId;
    }

    public static void setCameraId(int cameraId) {
        CameraSettings.cameraId = cameraId;
    }

    public static int getPhotoMode() {
        return photoMode;
    }

    public static void setPhotoMode(int photoMode) {
        CameraSettings.photoMode = photoMode;
    }

    /**
     * Whether front-camera photos are saved mirrored, as the preview shows them.
     */
    public static boolean isMirrorEnabled() {
        return PrefUtil.getBoolean(context, "camera_setting_is_mirror");
    }

    public static int getFlashMode() {
        return flashMode;
    }

    public static void setFlashMode(int flashMode) {
        CameraSettings.flashMode = flashMode;
    }

    public static float getDefaultPreviewRatio() {
        return PrefUtil.getFloat(context, "default_preview_ratio");
    }

    public static void setDefaultPreviewRatio(float defaultPreviewRatio) {
        PrefUtil.putFloat(context, "default_preview_ratio", defaultPreviewRatio);
    }

    public static int getSceneMode() {
        return sceneMode;
    }

    public static void setSceneMode(int sceneMode) {
        CameraSettings.sceneMode = sceneMode;
    }

    public static int getTimerMode() {
        return timerMode;
    }

    public static void setTimerMode(int timerMode) {
        CameraSettings.timerMode = timerMode;
    }

    public static int getFocusMode() {
        return focusMode;
    }

    public static void setFocusMode(int focusMode) {
        CameraSettings.focusMode = focusMode;
    }

    public static void setShutterSound(boolean openSound) {
        PrefUtil.putBoolean(context, "shutter_sound", openSound);
    }

    public static boolean isShutterSound() {
        return PrefUtil.getBoolean(context, "shutter_sound");
    }

    public static boolean isHdrEnabled() {
        return hdrEnabled;
    }

    public static void setHdrEnabled(boolean enabled) {
        hdrEnabled = enabled;
    }

    /**
     * Reports true without checking anything.
     */
    public static boolean isAvailable() {
        return true;
    }
}

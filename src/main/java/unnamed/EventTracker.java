/*
 * Static helpers that each report one fixed-name analytics event. Each one calls the inherited
 * event(), adds any parameters with param() and ends with send(). Callers choose only the method
 * and, for some methods, the values; the names and keys are fixed inside each method. Most values
 * go under the generic key eb_key1, and booleans are turned into the strings on or off before
 * sending.
 */
package unnamed;

public class EventTracker extends BaseEventTracker {
    /**
     * Home-screen actions send an event with its name alone and no parameters.
     */
    public static void trackHomeSetting() {
        event("home_setting_c").send();
    }

    public static void trackHomeEdit() {
        event("home_edit_c").send();
    }

    public static void trackHomeFilter() {
        event("home_filter_c")
                .send();
    }

    public static void trackHomeGallery() {
        event("home_gallery_c")
                .send();
    }

    public static void trackHomeBeauty() {
        event("home_beauty_c")
                .send();
    }

    public static void trackHomeCamera() {
        event("home_camera_c")
                .send();
    }

    public static void trackHomeTemplate() {
        event("home_template_c")
                .send();
    }

    /**
     * Edit-menu actions also send a bare event, one per tool, with edit_save_c used for the save
     * action.
     */
    public static void trackEditSticker() {
        event("edit_sticker_c").send();
    }

    public static void trackEditAdjust() {
        event("edit_adjust_c").send();
    }

    public static void trackEditCrop() {
        event("edit_crop_c").send();
    }

    public static void trackEditRotate() {
        event("edit_rotate_c").send();
    }

    public static void trackEditFilter() {
        event("edit_filter_c").send();
    }

    public static void trackEditBeauty() {
        event("edit_beauty_c").send();
    }

    public static void trackEditText() {
        event("edit_text_c").send();
    }

    public static void trackEditMosaic() {
        event("edit_mosaic_c").send();
    }

    public static void trackEditBlur() {
        event("edit_blur_c").send();
    }

    public static void trackEditSave() {
        event("edit_save_c").send();
    }

    /**
     * adjustType is passed through unchanged as eb_key1. The same single-value pattern repeats for
     * crop, rotate, beauty, blur, save and cancel.
     */
    public static void trackAdjust(String adjustType) {
        event("adjust_c")
                .param("eb_key1", adjustType).send();
    }

    public static void trackCrop(String cropType) {
        event("crop_c")
                .param("eb_key1", cropType).send();
    }

    public static void trackRotate(String rotateType) {
        event("rotate_c")
                .param("eb_key1", rotateType).send();
    }

    /**
     * Uses the rotate_s name with no parameters. It is separate from the rotate_c event, which
     * carries the rotate type.
     */
    public static void trackRotateStart() {
        event("rotate_s")
                .send();
    }

    public static void trackBeauty(String beautyType) {
        event("beauty_c")
                .param("eb_key1", beautyType).send();
    }

    public static void trackBlur(String blurType) {
        event("blur_c")
                .param("eb_key1", blurType).send();
    }

    public static void trackSave(String entryPos) {
        event("save_c")
                .param("eb_key1", entryPos).send();
    }

    public static void trackCancel(String entryPos) {
        event("cancel_c")
                .param("eb_key1", entryPos).send();
    }

    /**
     * Both guide events pass the caller's guideType as eb_key1, while trackGuideFilter sends no
     * parameter.
     */
    public static void trackGuideCompare(String guideType) {
        event("guide_compare_f")
                .param("eb_key1", guideType).send();
    }

    public static void trackGuideBeauty(String guideType) {
        event("guide_beauty_f")
                .param("eb_key1", guideType).send();
    }

    public static void trackGuideFilter() {
        event("guide_filter_f")
                .send();
    }

    /**
     * Gallery and photo-view actions send bare events named after the screen and the action.
     */
    public static void trackGalleryCamera() {
        event("gallery_camera_c")
                .send();
    }

    public static void trackPhotoDelete() {
        event("photo_delete_c")
                .send();
    }

    public static void trackPhotoEdit() {
        event("photo_edit_c")
                .send();
    }

    public static void trackPhotoShare() {
        event("photo_share_c")
                .send();
    }

    public static void trackPhotoCamera() {
        event("photo_camera_c")
                .send();
    }

    /**
     * Sends five camera settings in one event: ratio as eb_key1, cam as eb_key2, and resolution,
     * flash and timer under the keys size, flash and time.
     */
    public static void trackCameraTake(String ratio, String cam, String resolution, String flash, String timer) {
        event("camera_take_c")
                .param("eb_key1", ratio)
                .param("eb_key2", cam)
                .param("size", resolution)
                .param("flash", flash)
                .param("time", timer)
                .send();
    }

    public static void trackCameraPhoto() {
        event("camera_photo_c")
                .send();
    }

    public static void trackCameraSize(String sizeType) {
        event("camera_size_c")
                .param("eb_key1", sizeType).send();
    }

    public static void trackCameraCam(String camType) {
        event("camera_cam_c")
                .param("eb_key1", camType).send();
    }

    public static void trackCameraFlash(String flashType) {
        event("camera_flash_c")
                .param("eb_key1", flashType).send();
    }

    /**
     * Finish-screen actions send bare events for edit, save and cancel.
     */
    public static void trackFinishEdit() {
        event("finish_edit_c")
                .send();
    }

    public static void trackFinishSave() {
        event("finish_save_c")
                .send();
    }

    public static void trackFinishCancel() {
        event("finish_cancel_c")
                .send();
    }

    /**
     * The boolean becomes the string on or off, so true sends eb_key1=on. trackSettingSound
     * converts its flag the same way.
     */
    public static void trackSettingDefault(boolean requestOriginQuality) {
        event("setting_default_c")
                .param("eb_key1", requestOriginQuality ? "on" : "off").send();
    }

    public static void trackSettingSound(boolean isSound) {
        event("setting_sound_c")
                .param("eb_key1", isSound ? "on" : "off").send();
    }

    public static void trackSettingContact() {
        event("setting_contact_c")
                .send();
    }

    public static void trackStickerName(String name) {
        event("sticker_name_c").param("eb_key1", name).send();
    }

    /**
     * Button and picture comparisons are reported as separate events, both with nameWithId under
     * eb_key1.
     */
    public static void trackCompareButton(String nameWithId) {
        event("campare_botton_c").param("eb_key1", nameWithId).send();
    }

    public static void trackComparePicture(String nameWithId) {
        event("campare_picture_c").param("eb_key1", nameWithId).send();
    }
}

package unnamed;

public class EventTracker extends BaseEventTracker {
    public static void trackHomeSetting() {
        newEvent("home_setting_c").send();
    }

    public static void trackHomeEdit() {
        newEvent("home_edit_c").send();
    }

    public static void trackHomeFilter() {
        newEvent("home_filter_c")
                .send();
    }

    public static void trackHomeGallery() {
        newEvent("home_gallery_c")
                .send();
    }

    public static void trackHomeBeauty() {
        newEvent("home_beauty_c")
                .send();
    }

    public static void trackHomeCamera() {
        newEvent("home_camera_c")
                .send();
    }

    public static void trackHomeTemplate() {
        newEvent("home_template_c")
                .send();
    }

    public static void trackEditSticker() {
        newEvent("edit_sticker_c").send();
    }

    public static void trackEditAdjust() {
        newEvent("edit_adjust_c").send();
    }

    public static void trackEditCrop() {
        newEvent("edit_crop_c").send();
    }

    public static void trackEditRotate() {
        newEvent("edit_rotate_c").send();
    }

    public static void trackEditFilter() {
        newEvent("edit_filter_c").send();
    }

    public static void trackEditBeauty() {
        newEvent("edit_beauty_c").send();
    }

    public static void trackEditText() {
        newEvent("edit_text_c").send();
    }

    public static void trackEditMosaic() {
        newEvent("edit_mosaic_c").send();
    }

    public static void trackEditBlur() {
        newEvent("edit_blur_c").send();
    }

    public static void trackEditSave() {
        newEvent("edit_save_c").send();
    }

    public static void trackAdjust(String adjustType) {
        newEvent("adjust_c")
                .addParam("eb_key1", adjustType).send();
    }

    public static void trackCrop(String cropType) {
        newEvent("crop_c")
                .addParam("eb_key1", cropType).send();
    }

    public static void trackRotate(String rotateType) {
        newEvent("rotate_c")
                .addParam("eb_key1", rotateType).send();
    }

    public static void trackRotateStart() {
        newEvent("rotate_s")
                .send();
    }

    public static void trackBeauty(String beautyType) {
        newEvent("beauty_c")
                .addParam("eb_key1", beautyType).send();
    }

    public static void trackBlur(String blurType) {
        newEvent("blur_c")
                .addParam("eb_key1", blurType).send();
    }

    public static void trackSave(String entryPos) {
        newEvent("save_c")
                .addParam("eb_key1", entryPos).send();
    }

    public static void trackCancel(String entryPos) {
        newEvent("cancel_c")
                .addParam("eb_key1", entryPos).send();
    }

    public static void trackGuideCompare(String guideType) {
        newEvent("guide_compare_f")
                .addParam("eb_key1", guideType).send();
    }

    public static void trackGuideBeauty(String guideType) {
        newEvent("guide_beauty_f")
                .addParam("eb_key1", guideType).send();
    }

    public static void trackGuideFilter() {
        newEvent("guide_filter_f")
                .send();
    }

    public static void trackGalleryCamera() {
        newEvent("gallery_camera_c")
                .send();
    }

    public static void trackPhotoDelete() {
        newEvent("photo_delete_c")
                .send();
    }

    public static void trackPhotoEdit() {
        newEvent("photo_edit_c")
                .send();
    }

    public static void trackPhotoShare() {
        newEvent("photo_share_c")
                .send();
    }

    public static void trackPhotoCamera() {
        newEvent("photo_camera_c")
                .send();
    }

    public static void trackCameraTake(String ratio, String cam, String resolution, String flash, String timer) {
        newEvent("camera_take_c")
                .addParam("eb_key1", ratio)
                .addParam("eb_key2", cam)
                .addParam("size", resolution)
                .addParam("flash", flash)
                .addParam("time", timer)
                .send();
    }

    public static void trackCameraPhoto() {
        newEvent("camera_photo_c")
                .send();
    }

    public static void trackCameraSize(String sizeType) {
        newEvent("camera_size_c")
                .addParam("eb_key1", sizeType).send();
    }

    public static void trackCameraCam(String camType) {
        newEvent("camera_cam_c")
                .addParam("eb_key1", camType).send();
    }

    public static void trackCameraFlash(String flush_type) {
        newEvent("camera_flash_c")
                .addParam("eb_key1", flush_type).send();
    }

    public static void trackFinishEdit() {
        newEvent("finish_edit_c")
                .send();
    }

    public static void trackFinishSave() {
        newEvent("finish_save_c")
                .send();
    }

    public static void trackFinishCancel() {
        newEvent("finish_cancel_c")
                .send();
    }

    public static void trackSettingDefault(boolean requestOriginQuality) {
        newEvent("setting_default_c")
                .addParam("eb_key1", requestOriginQuality ? "on" : "off").send();
    }

    public static void trackSettingSound(boolean isSound) {
        newEvent("setting_sound_c")
                .addParam("eb_key1", isSound ? "on" : "off").send();
    }

    public static void trackSettingContact() {
        newEvent("setting_contact_c")
                .send();
    }

    public static void trackStickerName(String name) {
        newEvent("sticker_name_c").addParam("eb_key1", name).send();
    }

    public static void trackCompareButton(String nameWithId) {
        newEvent("campare_botton_c").addParam("eb_key1", nameWithId).send();
    }

    public static void trackComparePicture(String nameWithId) {
        newEvent("campare_picture_c").addParam("eb_key1", nameWithId).send();
    }
}

package com.almevio.module.camera.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.camera.view.AutoFocusView;
import com.almevio.module.camera.view.CameraView;
import com.almevio.module.edit.controller.EditPictureActivity;
import com.almevio.module.edit.controller.PreviewPhotoActivity;
import com.almevio.module.setting.AppSettingActivity;
import com.almevio.module.share.controller.PhotoShareActivity;
import com.library.gpuimage.GPUImageOESFilter;
import com.library.gpuimage.OnFilterActualSizeChangeListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import testhost.CameraStandIn;
import testhost.MediaStoreProvider;
import unnamed.CameraSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen's jobs, run as a user would from the screen started with the permissions
 * granted on a 360x640 dp (720x1280 px) phone with the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    /**
     * Its rows show what saving inserted into the media store.
     */
    private MediaStoreProvider media;
    /**
     * Kept so that later lifecycle steps can be driven, as the return from the share page is.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    private CameraView cameraView;

    @Before
    public void setUp() {
        CameraStandIn.install();
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Each test starts from camera 0 and flash mode 0; the fallback test changes both before
        // opening.
        CameraSettings.setCameraId(0);
        CameraSettings.setFlashMode(0);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's sensor manager offers no sensors until they are added, and shake looks
        // this one up.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    private void open(Intent intent) throws Exception {
        // Both permissions are granted before the build, so the activity finds them held; the
        // denial test builds without this call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup runs the activity up to resumed and visible.
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        activity = controller.get();
        cameraView = activity.findViewById(R.id.camera_view);
        // The display's part: the preview surface is created once the window shows.
        SurfaceView surface = activity.findViewById(R.id.gl_surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        settle();
    }

    /** Lets the camera thread, the background work and 1.5 s of the clock run. */
    private static void settle() throws InterruptedException {
        // 15 rounds of a 30 ms sleep and 100 ms of clock give 1.5 s of app time in about 0.45 s of
        // real time.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Clicks the shutter and waits (up to 10 s) until the photo is shown or handed back. */
    private void shoot(int id) throws Exception {
        activity.findViewById(id).performClick();
        waitForPhoto();
    }

    private void waitForPhoto() throws Exception {
        // Stops early when the done view shows, as after a normal shot, or when the activity
        // finishes, as after an image capture.
        for (int i = 0; i < 100 && !cameraView.isDoneVisible() && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // A settle afterwards lets the work that follows showing the photo finish.
        settle();
    }

    private Camera camera() {
        // Fetched afresh each time, because reopening the camera gives a new camera object.
        return cameraView.getCameraController().getCamera();
    }

    private Bitmap shownPhoto() {
        ImageView photo = activity.findViewById(R.id.photo_view);
        // Assumes that the photo view holds a BitmapDrawable, as it does once a photo is shown.
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    private Class<?> nextStarted() throws Exception {
        // Takes the oldest started intent off the shadow's queue, so repeated calls see the starts
        // in order. If nothing was started, the null intent fails the test with an exception.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void opensTheCameraWithItsControls() throws Exception {
        open(null);

        // Camera 0 from setUp opens and previews, flash mode 0 reads as "off", and no toast, such
        // as the permission tip, was shown.
        assertEquals(0, cameraView.getCameraController().getCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals("off", camera().getParameters().getFlashMode());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_done_view).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void deniedPermissionsShowTheTipAndOpenNoCamera() throws Exception {
        // Built without granted permissions, so the activity asks for them; the answer is then
        // given by hand as one denial for each of the two permissions asked.
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settle();

        assertEquals(activity.getString(R.string.tips_of_camera_permission), ShadowToast.getTextOfLatestToast());
        // No controller means no camera was opened.
        assertNull(((CameraView) activity.findViewById(R.id.camera_view)).getCameraController());
    }

    /** Unfiltered, 4:3 mode: the 360x640 picture, cropped from the top to 3:4. */
    @Test
    public void shutterShowsTheDoneViewWithThePhoto() throws Exception {
        open(null);
        shoot(R.id.ibtn_take_photo);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_done_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_animation).getVisibility());
        // 360 wide at 3:4 gives 360 * 4 / 3 = 480 high.
        assertEquals(360, shownPhoto().getWidth());
        assertEquals(480, shownPhoto().getHeight());
    }

    /**
     * Each mode lays the panel's background out anew on screen (1:1: the top bar and a square
     * window; full: both bars off the screen; 3:4: a 3:4 window from the top) and crops the next
     * photo so.
     */
    @Test
    public void photoModesChangeThePanelAndTheCrop() throws Exception {
        open(null);
        View bar = activity.findViewById(R.id.camera_bg_top_bar);
        View window = activity.findViewById(R.id.camera_bg_window);
        View panel = activity.findViewById(R.id.camera_bg_panel);
        // Each row holds the mode a click leads to and the photo width and height it gives. Since
        // the mode button steps 0, 1, 2 and back to 0, three clicks from mode 0 visit 1:1, full
        // and 3:4.
        int[][] expected = {{1, 360, 360}, {2, 360, 640}, {0, 360, 480}};
        for (int[] mode : expected) {
            click(R.id.ibtn_mode);
            assertEquals(mode[0], CameraSettings.getPhotoMode());
            // ConstraintLayout 1.1.3 leaves a bar hung above the parent 1 dp on screen.
            assertEquals(mode[0] == 1 ? bar.getHeight() : 2, bar.getBottom());
            // Window heights in pixels: 3:4 on a width of 720 is 960, and the other two modes give
            // 720.
            assertEquals(mode[0] == 0 ? 960 : 720, window.getHeight());
            // In full mode the panel sits at the bottom of the 1280 px screen; otherwise it starts
            // right under the window.
            assertEquals(mode[0] == 2 ? 1280 : window.getBottom(), panel.getTop());
            shoot(R.id.ibtn_take_photo);
            assertEquals(mode[1], shownPhoto().getWidth());
            assertEquals(mode[2], shownPhoto().getHeight());
            // Close asks first, and the positive button drops the photo and opens the camera again
            // for the next mode.
            click(R.id.ibtn_close);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
        }
    }

    /** The panel opens, a filter is chosen, swipes step to the next and previous one, and the small shutter gives a photo through the renderer. */
    @Test
    public void filterPanelChoosesAndSwipesFilters() throws Exception {
        open(null);
        click(R.id.ibtn_filter);
        // With the filter panel open, the main shutter group is hidden and the small shutter takes
        // its place.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.group_photo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtn_small_take_photo).getVisibility());

        RecyclerView filters = activity.findViewById(R.id.rv_filter_content);
        // The names at adapter positions 2 and 3 are read before the click so that the swipes can
        // be checked by name; each item view is itself a TextView.
        TextView second = (TextView) filters.findViewHolderForAdapterPosition(2).itemView;
        String secondName = second.getText().toString();
        String thirdName = ((TextView) filters.findViewHolderForAdapterPosition(3).itemView).getText().toString();
        second.performClick();
        TextView toast = activity.findViewById(R.id.txt_filter_toast);
        assertEquals(secondName, toast.getText().toString());

        // A swipe from right to left steps to the next filter and left to right to the previous
        // one, each named in the filter toast.
        swipe(600, 100);
        assertEquals(thirdName, toast.getText().toString());
        swipe(100, 600);
        assertEquals(secondName, toast.getText().toString());
        // The small shutter also ends with the done view and a photo.
        shoot(R.id.ibtn_small_take_photo);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_done_view).getVisibility());
        assertNotNull(shownPhoto());
    }

    /** On a 560 dp phone the open panel is pinned above the bottom in 3:4; 1:1 hangs it from the 1:1 guide. */
    @Test
    @Config(qualifiers = "w360dp-h560dp-xhdpi")
    public void openFilterPanelFollowsTheModesGuide() throws Exception {
        open(null);
        click(R.id.ibtn_filter);
        click(R.id.ibtn_mode);
        // The panel is opened before the mode changes, so its position must follow the change.
        assertEquals(activity.findViewById(R.id.guide_1to1).getBottom(), activity.findViewById(R.id.panel_filter_view).getTop());
    }

    /** A size-aware filter of its own (not in a group) is given the visible area. */
    @Test
    public void sizeAwareFilterGetsTheVisibleArea() throws Exception {
        open(null);
        // The one-element array lets the local class hand its result out, since captured locals
        // must be effectively final.
        final RectF[] area = new RectF[1];
        class SizedFilter extends GPUImageOESFilter implements OnFilterActualSizeChangeListener {
            @Override
            public void onFilterActualSizeChanged(int width, int height, RectF actualRect) {
                area[0] = new RectF(actualRect);
            }
        }
        cameraView.setPreviewFilter(new SizedFilter());
        settle();
        // 720 is the full screen width in pixels, compared with no tolerance.
        assertEquals(720, area[0].width(), 0);
    }

    /** A quick one-finger swipe across the preview. */
    private void swipe(float fromX, float toX) throws Exception {
        View preview = activity.findViewById(R.id.auto_focus_view);
        long t = SystemClock.uptimeMillis();
        // A down, one move halfway and an up, 10 ms apart, all at y 640, the vertical middle of
        // the 1280 px screen.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 640, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 640, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 640, 0));
        settle();
    }

    /**
     * A tap focuses on a square of the long side's eighth (160 px) around it, mapped into the
     * camera's -1000..1000 space turned by the 90 degree display orientation; metering 1.5 times
     * as large.
     */
    @Test
    public void tapFocusesThere() throws Exception {
        open(null);
        View preview = activity.findViewById(R.id.auto_focus_view);
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        // 350 ms of clock before the settle, so that work the tap schedules with a delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(350, TimeUnit.MILLISECONDS);
        settle();

        Camera.Parameters params = camera().getParameters();
        // The 160 px square around (100, 200) spans x 20..180 and y 120..280. Mapped to
        // -1000..1000 on the 720x1280 view, these are -944..-500 and -812..-562. The turn sends
        // (x, y) to (y, -x), giving left -812, top 500, right -562 and bottom 944.
        assertEquals(new Rect(-812, 500, -562, 944), params.getFocusAreas().get(0).rect);
        // The 240 px square would start at x -20; the expected values match it shifted to x 0..240
        // inside the view, which maps to -1000..-333. y 80..320 maps to -875..-500, and the turn
        // gives the rect below.
        assertEquals(new Rect(-875, 333, -500, 1000), params.getMeteringAreas().get(0).rect);
    }

    /** A focus that ends, well or not, takes its ring off the screen. */
    @Test
    public void focusRingGoesWhenFocusEnds() throws Exception {
        open(null);
        AutoFocusView ring = activity.findViewById(R.id.auto_focus_view);
        // The same ring is checked for both outcomes; the invalidation flag is cleared after the
        // start so that only the end's redraw counts.
        for (boolean success : new boolean[]{true, false}) {
            ring.onFocusStart(100, 200);
            settle();
            shadowOf(ring).clearWasInvalidated();
            if (success) {
                ring.onFocusSuccess();
            } else {
                ring.onFocusFailed();
            }
            // idle runs what the end posted to the main looper without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(ring).wasInvalidated());
        }
    }

    /** Pinching the span from 700 to 1200 px (x1.71) zooms to the first ratio that reaches 1.71x: level 2 (2x). */
    @Test
    public void pinchZooms() throws Exception {
        open(null);
        // Fingers go down 600 px apart, then spread to 700 and then 1200.
        pinch(activity.findViewById(R.id.auto_focus_view), 600, 700, 1200);
        assertEquals(2, camera().getParameters().getZoom());
    }

    /** Two fingers apart by spans[0], then moved apart by each later span (vertical, centred). */
    private static void pinch(View view, float... spans) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
        }
        // Step 0 puts the first finger down, step 1 the second, steps 2 up to spans.length move,
        // and the last step lifts the second finger. With three spans that is five events.
        for (int step = 0; step < spans.length + 2; step++) {
            int action;
            int count = 2;
            // The span index is step - 1, held within the array: steps 0 and 1 use 600, step 2
            // uses 700, and steps 3 and 4 use 1200.
            float span = spans[Math.max(0, Math.min(step - 1, spans.length - 1))];
            if (step == 0) {
                action = MotionEvent.ACTION_DOWN;
                count = 1;
            } else if (step == 1) {
                // Pointer index 1 is packed into the action's high bits, naming the second finger
                // as the one going down or up.
                action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else if (step < spans.length + 1) {
                action = MotionEvent.ACTION_MOVE;
            } else {
                action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            }
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int i = 0; i < count; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = 360;
                // Both fingers are at x 360, half the span above and below y 640, so the span is
                // their vertical distance and the focus stays at the centre.
                coords[i].y = 640 + (i == 0 ? -span / 2 : span / 2);
            }
            // The last event still lists both pointers, since a POINTER_UP includes the finger
            // being lifted.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, count, props, coords,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /**
     * A stored camera that is not there is replaced by the first one that is; the flash mode
     * stays as it was.
     */
    @Test
    public void unavailableStoredCameraFallsBackToFirstAvailable() throws Exception {
        // Both stored values are changed before opening, so the test can tell which one the
        // activity replaces.
        CameraSettings.setCameraId(3);
        CameraSettings.setFlashMode(2);
        open(null);

        assertEquals(0, CameraSettings.getCameraId());
        assertEquals(2, CameraSettings.getFlashMode());
    }

    @Test
    public void flashCyclesOnAutoTorchOff() throws Exception {
        open(null);
        // Starting from off, each click steps to the next mode and the fourth comes back to off.
        for (String mode : new String[]{"on", "auto", "torch", "off"}) {
            click(R.id.ibtn_flash);
            assertEquals(mode, camera().getParameters().getFlashMode());
        }
    }

    @Test
    public void switchCameraOpensTheFrontCamera() throws Exception {
        open(null);
        click(R.id.ibtn_switch_camera);

        assertEquals(1, CameraSettings.getCameraId());
        // The switch stores id 1, the new controller faces front, and the new camera previews.
        assertTrue(cameraView.getCameraController().isFrontFacing());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void saveWritesTheJpegAndOpensTheSharePage() throws Exception {
        open(null);
        shoot(R.id.ibtn_take_photo);
        click(R.id.ibtn_save);

        assertEquals(View.GONE, activity.findViewById(R.id.camera_done_view).getVisibility());
        // One row means one insert, and its DATA column holds the path of the written file.
        assertEquals(1, media.rows.size());
        File file = new File(media.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The file keeps the 3:4 crop of mode 0, 360x480, and an EXIF date in the form yyyy:MM:dd
        // HH:mm:ss.
        assertEquals(360, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
        assertEquals(480, exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
        assertTrue(exif.getAttribute(ExifInterface.TAG_DATETIME).matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(PhotoShareActivity.class, nextStarted());
        // The album button now shows a picture.
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_album)).getDrawable());
        // Back from the share page, the camera previews again.
        controller.pause().stop().restart().start().resume();
        settle();
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void editOpensTheEditorWithThePhoto() throws Exception {
        open(null);
        shoot(R.id.ibtn_take_photo);
        click(R.id.ibtn_edit);

        // The photo is held by EditPictureActivity before the start, not carried in the intent.
        assertTrue(EditPictureActivity.hasPendingBitmap());
        assertEquals(EditPictureActivity.class, nextStarted());
    }

    /** Close and back both ask first; yes hides the photo and opens the camera again. */
    @Test
    public void closeAsksAndRestartsTheCamera() throws Exception {
        open(null);
        shoot(R.id.ibtn_take_photo);
        Camera before = camera();
        // Back is used here to bring up the question; the modes test uses the close button.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.camera_done_dialog_content), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(View.GONE, activity.findViewById(R.id.camera_done_view).getVisibility());
        // A different camera object shows that the camera was closed and opened again, not just
        // resumed.
        assertNotSame(before, camera());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thumbnailSettingsAndBackLeaveTheCamera() throws Exception {
        open(null);
        click(R.id.iv_album);
        // Started intents come off the queue in order, so the album start is read before settings
        // is clicked.
        assertEquals(PreviewPhotoActivity.class, nextStarted());
        click(R.id.ibtn_setting);
        assertEquals(AppSettingActivity.class, nextStarted());
        activity.onBackPressed();
        // Back with no photo showing asks nothing and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** Another app's IMAGE_CAPTURE gets the photo in its EXTRA_OUTPUT and a thumbnail back. */
    @Test
    public void imageCaptureReturnsThePicture() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
        // EXTRA_OUTPUT names a file in the cache folder for the photo.
        open(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)));
        shoot(R.id.ibtn_take_photo);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap thumb = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        // The result carries a thumbnail 128 px wide, the full 360 px photo goes to the named
        // file, and the media store stays empty.
        assertEquals(128, thumb.getWidth());
        assertEquals(360, new ExifInterface(out.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
        assertEquals(0, media.rows.size());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_done_view).getVisibility());
    }

    /** A shake takes a picture; another while it shows takes none (the preview has stopped), until it is closed. */
    @Test
    public void shakeTakesAPicture() throws Exception {
        open(null);
        shake();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_done_view).getVisibility());
        Bitmap photo = shownPhoto();
        shake();
        // The same bitmap shows that the second shake took no new photo.
        assertSame(photo, shownPhoto());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_animation).getVisibility());
        click(R.id.ibtn_close);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        shake();
        // Once the photo is closed, a shake takes a new one.
        assertNotSame(photo, shownPhoto());
    }

    private void shake() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A single reading of 1.1 times gravity on the z axis is enough for the first shake to
        // take the photo.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[]{0, 0, SensorManager.GRAVITY_EARTH * 1.1f}).build());
        waitForPhoto();
    }
}

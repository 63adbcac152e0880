/*
 * Drives the picture editor activity end to end under Robolectric, using a generated two-colour
 * PNG as the picture. Each test opens tools by their bar ids, taps list items, sends touches and
 * slider moves, then confirms or backs out. It then checks the shown bitmap, whether save is
 * enabled, dialogs, started intents, or a tool's own state. The shared helpers form one path:
 * start or open builds and settles the activity, tool opens a bar and can tap an item, and ok
 * confirms. Between steps, idle advances the main looper so that posted and delayed work finishes
 * before any assertion runs.
 */
package com.almevio.module.edit.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.EditText;
import com.almevio.module.edit.adapter.ItemSelectAdapter;
import com.almevio.module.edit.view.AdjustBarView;
import com.almevio.module.edit.view.BlurBarView;
import com.almevio.module.edit.view.DeletableEditText;
import android.widget.FrameLayout;
import unnamed.AdjustFilter;
import unnamed.historyView;
import com.almevio.module.edit.adapter.StickerPagerAdapter;
import com.almevio.module.edit.bean.StickerPackageDataBean;
import com.almevio.module.edit.view.BeautyBarView;
import com.almevio.module.edit.view.FilterBarView;
import com.almevio.module.edit.view.SeekBarPopup;
import com.library.gpuimage.GPUImageColorMatrixFilter;
import com.library.gpuimage.GPUImageView;
import com.sun.net.httpserver.HttpServer;
import com.almevio.module.edit.view.StickerChooseBarView;
import com.almevio.module.edit.view.TextAdditiveView;
import com.almevio.module.edit.view.base.BaseSeekBarView;
import com.almevio.module.edit.view.beauty.BeautyView;
import com.almevio.module.edit.view.mosaic.MosaicView;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.activity.ShangDianActivity;
import org.greenrobot.eventbus.EventBus;
import unnamed.CloseEvent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.almevio.camera.R;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.utils.MediaTypes;
import com.almevio.module.edit.view.StickerAdditiveView;
import com.almevio.module.share.controller.IntentFrom;
import com.almevio.module.share.controller.PhotoShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.time.Duration;

import javax.imageio.ImageIO;

import testhost.MediaStoreProvider;
import unnamed.BuiltInPacksTest;
import unnamed.BuiltInResIds;
import unnamed.FilterRepository;
import unnamed.ResChangeEvent;
import unnamed.ShareDialog;

/**
 * Runs on the JVM with Robolectric's shadows standing in for the Android framework. The tests
 * advance the main looper themselves, so whatever a view posts has not happened until an idle call
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPictureActivityTest {

    /**
     * Writes a width-by-height PNG into the app cache directory and wraps it in an image MediaBean
     * holding both its uri and its absolute path. The two halves differ in colour, so a later
     * pixel read shows which side ended up where: for a width of 600, columns 0 to 299 get the
     * first colour and 300 to 599 the second. Calling it twice with the same name overwrites the
     * earlier file.
     */
    public static MediaBean picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // orange left half, blue right half
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // The colours are written without alpha; read back from an Android bitmap they
                // carry full alpha, which is why the sticker test compares against 0xFFC86432.
                image.setRGB(x, y, x < width / 2 ? 0xC86432 : 0x3264C8);
            }
        }
        ImageIO.write(image, "png", file);
        MediaBean bean = new MediaBean();
        bean.uri = Uri.fromFile(file);
        bean.path = file.getAbsolutePath();
        bean.type = MediaTypes.IMAGE;
        return bean;
    }

    /**
     * Puts the 600 x 400 picture into the intent under "media_bean", runs the activity through
     * create, start and resume with setup(), then idles the main looper so loading work the
     * activity posted has run. It returns the controller rather than the activity so a test can
     * pause and resume it later.
     */
    private static ActivityController<EditPictureActivity> start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPictureActivity.class);
        intent.putExtra("media_bean", picture("edit.png", 600, 400));
        ActivityController<EditPictureActivity> controller = Robolectric.buildActivity(EditPictureActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static EditPictureActivity open() throws Exception {
        return start().get();
    }

    /** The bar open in the control zone. */
    private static View openBar(EditPictureActivity activity) {
        // The control zone's children are the tool bars, and at most the first visible one is
        // returned. If the bar's showing has not been processed yet, none is visible and the test
        // fails here.
        ViewGroup controlZone = activity.findViewById(R.id.control_zone);
        for (int i = 0; i < controlZone.getChildCount(); i++) {
            if (controlZone.getChildAt(i).getVisibility() == View.VISIBLE) {
                return controlZone.getChildAt(i);
            }
        }
        throw new AssertionError("no bar open");
    }


    /**
     * Moves the fake clock one second ahead and runs everything that falls due, so delayed posts
     * and short animations complete. A plain idle() would only run what is due at the current
     * instant.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens a tool from the strip and taps the item at position in its list (-1: none). */
    private static View tool(EditPictureActivity activity, int barId, int list, int position) {
        // list is only read when position is 0 or more, so callers pass 0 with -1. The idle before
        // the lookup matters: findViewHolderForAdapterPosition finds nothing until the list has
        // been laid out with that item attached.
        activity.onBarSelected(barId);
        idle();
        View bar = openBar(activity);
        if (position >= 0) {
            ((RecyclerView) bar.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
            idle();
        }
        return bar;
    }

    private static void ok(EditPictureActivity activity) {
        // Finds the confirm button inside whichever bar is visible, so it confirms the tool
        // currently open. The idle lets the bar close and the result reach the shown picture.
        openBar(activity).findViewById(R.id.edit_bottom_bar_ok).performClick();
        idle();
    }

    private static Bitmap shown(EditPictureActivity activity) {
        // Assumes the image view holds a BitmapDrawable; any other drawable makes the cast fail.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view)).getDrawable()).getBitmap();
    }

    /** Saves from the top bar and hands back the picture the share page opens with. */
    public static MediaBean saved(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.edit_top_bar_save).performClick();
        Intent next = null;
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next.getParcelableExtra("extra_media_bean");
    }

    private static boolean saveEnabled(EditPictureActivity activity) {
        return activity.findViewById(R.id.edit_top_bar_save).isEnabled();
    }

    private static View content(EditPictureActivity activity) {
        // Each tool puts its editing surface into the placeholder as the first child; tests cast
        // it to that tool's view type.
        return ((ViewGroup) activity.findViewById(R.id.edit_content_placeholder)).getChildAt(0);
    }

    /** Opens the sticker tool, taps the first sticker of the first pack and returns the sticker view. */
    private static StickerAdditiveView addSticker(EditPictureActivity activity) {
        View bar = tool(activity, R.id.sticker_choose_bar, 0, -1);
        ((RecyclerView) ((ViewPager) bar.findViewById(R.id.view_pager)).getChildAt(0)).findViewHolderForAdapterPosition(0).itemView.performClick();
        return (StickerAdditiveView) content(activity);
    }

    private static void touch(View view, int action, float x, float y) {
        // Uses one timestamp for both down time and event time, with a meta state of 0. The event
        // goes straight to the view, bypassing window and parents, so x and y are in the view's
        // own coordinates.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Calls the bar's seek callbacks directly, in the order a real drag would: start, a progress
     * marked as from the user, then stop. A throwaway SeekBar serves as the source. progress is in
     * whatever range the bar's own handler expects, and the idle lets the result applied on stop
     * settle.
     */
    private static void slide(BaseSeekBarView bar, int progress) {
        SeekBar seekBar = new SeekBar(bar.getContext());
        bar.onSeekStart(seekBar);
        bar.onProgress(seekBar, progress, true);
        bar.onSeekStop(seekBar);
        idle();
    }

    /**
     * Builds a rectangle in screen coordinates from the top-left corner and the size. This lets a
     * pop-up window and views of the activity window be compared in one coordinate space.
     */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Once the bar's slider pop-up shows, its window covers none of undo, redo and compare. */
    public static void clearOfSlider(Activity activity, View bar) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SeekBarPopup popup = ReflectionHelpers.getField(bar, "seekPopup");
        assertTrue(popup.isShowing());
        Rect window = onScreen(popup.getContentView().getRootView());
        for (int id : new int[]{R.id.edit_top_bar_revoke_l, R.id.edit_top_bar_revoke_r, R.id.contrast_view}) {
            assertFalse(Rect.intersects(window, onScreen(activity.findViewById(id))));
        }
    }

    /** A touch at the view's centre, sent through the activity's window. */
    public static void press(Activity activity, int id, int action) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(t, t, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
    }

    /**
     * A down then an up at the same centre make a click; the idle runs the click that the view
     * posts when it sees the up.
     */
    public static void tap(Activity activity, int id) {
        press(activity, id, MotionEvent.ACTION_DOWN);
        press(activity, id, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A mosaic stroke across the middle, undone and redone by taps; compare held shows the original. */
    public static void mosaicUndoRedoAndCompare(Activity activity, MosaicView mosaic) {
        touch(mosaic, MotionEvent.ACTION_DOWN, mosaic.getWidth() * 0.3f, mosaic.getHeight() / 2f);
        touch(mosaic, MotionEvent.ACTION_UP, mosaic.getWidth() * 0.7f, mosaic.getHeight() / 2f);
        idle();
        tap(activity, R.id.edit_top_bar_revoke_l);
        assertFalse(mosaic.hasChanges());
        tap(activity, R.id.edit_top_bar_revoke_r);
        assertTrue(mosaic.hasChanges());
        press(activity, R.id.contrast_view, MotionEvent.ACTION_DOWN);
        assertTrue((boolean) ReflectionHelpers.getField(mosaic, "showOrigin"));
        press(activity, R.id.contrast_view, MotionEvent.ACTION_UP);
        assertFalse((boolean) ReflectionHelpers.getField(mosaic, "showOrigin"));
    }

    /**
     * The qualifiers fix the screen at 360 x 640 dp, xhdpi (720 x 1280 px), so pop-up and button
     * positions come out the same on every run. For adjust and blur, the bar opens without a tap;
     * holding compare makes the image view visible and releasing it hides it again. Mosaic and the
     * beauty body list, at items 2 and 3, then get the same pop-up check plus undo, redo and
     * compare.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void undoRedoAndCompareLieClearOfEachSlidersPopupAndAnswerTaps() throws Exception {
        EditPictureActivity activity = open();
        View image = activity.findViewById(R.id.image_view);
        for (int bar : new int[]{R.id.adjust_bar, R.id.view_blur_bar}) {
            clearOfSlider(activity, tool(activity, bar, 0, -1));
            press(activity, R.id.contrast_view, MotionEvent.ACTION_DOWN);
            assertEquals(View.VISIBLE, image.getVisibility());
            press(activity, R.id.contrast_view, MotionEvent.ACTION_UP);
            assertEquals(View.INVISIBLE, image.getVisibility());
            ok(activity);
        }

        clearOfSlider(activity, tool(activity, R.id.view_mosaic_bar, R.id.mosaic_bar_rv, 2));
        mosaicUndoRedoAndCompare(activity, (MosaicView) content(activity));
        ok(activity);

        // The picture's height before any stretch; an undo after the slide must bring the beauty
        // bitmap back to it.
        int height = shown(activity).getHeight();
        BaseSeekBarView body = (BaseSeekBarView) tool(activity, R.id.view_beauty_bar, R.id.body_bar_rv, 3);
        clearOfSlider(activity, body);
        BeautyView beauty = (BeautyView) content(activity);
        slide(body, 100);
        int taller = beauty.getBeautyBitmap().getHeight();
        tap(activity, R.id.edit_top_bar_revoke_l);
        assertEquals(height, beauty.getBeautyBitmap().getHeight());
        tap(activity, R.id.edit_top_bar_revoke_r);
        assertEquals(taller, beauty.getBeautyBitmap().getHeight());
        press(activity, R.id.contrast_view, MotionEvent.ACTION_DOWN);
        // While compare is held, the beauty view's last child must have its private previewOnly
        // field set.
        assertTrue((boolean) ReflectionHelpers.getField(beauty.getChildAt(beauty.getChildCount() - 1), "previewOnly"));
    }

    @Test
    public void everyToolOpensItsBarAndItsBackButtonLeavesThePictureAsItWas() throws Exception {
        EditPictureActivity activity = open();
        assertFalse(activity.isFinishing());
        // With no edits yet, save starts disabled.
        assertFalse(activity.findViewById(R.id.edit_top_bar_save).isEnabled());
        int[] tools = {R.id.sticker_choose_bar, R.id.adjust_bar, R.id.crop_bar, R.id.rotate_bar, R.id.filter_bar,
                R.id.view_beauty_bar, R.id.text_choose_bar, R.id.view_mosaic_bar, R.id.view_blur_bar};
        for (int tool : tools) {
            activity.onBarSelected(tool);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            openBar(activity).findViewById(R.id.edit_bottom_bar_back).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(activity.findViewById(R.id.edit_top_bar_save).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_view).getVisibility());
    }

    @Test
    public void aTappedStickerIsAddedToThePictureAndConfirmingCountsAsAnEdit() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        EditPictureActivity activity = open();

        activity.onBarSelected(R.id.sticker_choose_bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View bar = openBar(activity);
        ViewPager pager = bar.findViewById(R.id.view_pager);
        RecyclerView stickers = (RecyclerView) pager.getChildAt(0);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();

        ViewGroup content = activity.findViewById(R.id.edit_content_placeholder);
        StickerAdditiveView stickerView = (StickerAdditiveView) content.getChildAt(0);
        assertTrue(stickerView.hasChanges());
        bar.findViewById(R.id.edit_bottom_bar_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.findViewById(R.id.edit_top_bar_save).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStickerDraggedAcrossThePictureIsDrawnWhereItWasLeft() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        EditPictureActivity activity = open();
        View view = addSticker(activity);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // a quarter of the width to the left: from the middle of the picture (loaded at 300 x 200)
        // to x 75
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x - view.getWidth() / 4f, y);
        touch(view, MotionEvent.ACTION_UP, x - view.getWidth() / 4f, y);
        ok(activity);
        // The sticker now sits at x 75, so that pixel is no longer the plain left colour. Column
        // 175 lies in the right half, where the sticker moved away from, and keeps the plain right
        // colour.
        assertFalse(shown(activity).getPixel(75, 100) == 0xFFC86432);
        assertEquals(0xFF3264C8, shown(activity).getPixel(175, 100));
    }

    @Test
    public void savingWritesThePictureShowsTheNoticeAndThenOpensTheSharePage() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        EditPictureActivity activity = open();

        activity.findViewById(R.id.edit_top_bar_save).setEnabled(true);
        activity.findViewById(R.id.edit_top_bar_save).performClick();
        Dialog notice = null;
        for (int i = 0; i < 250 && notice == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            notice = ShadowDialog.getLatestDialog();
        }
        assertTrue(notice instanceof ShareDialog);
        assertTrue(notice.isShowing());

        // Two seconds of fake time are enough for the notice to close and the share page to start;
        // the picture it gets must have an EXIF Software tag equal to the app name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(notice.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), next.getComponent().getClassName());
        MediaBean saved = next.getParcelableExtra("extra_media_bean");
        assertEquals(activity.getString(R.string.app_name),
                new ExifInterface(saved.path).getAttribute(ExifInterface.TAG_SOFTWARE));
    }

    @Test
    public void turningRightAndConfirmingTurnsThePictureAndAllowsSaving() throws Exception {
        EditPictureActivity activity = open();
        ImageView image = activity.findViewById(R.id.image_view);
        Bitmap before = ((BitmapDrawable) image.getDrawable()).getBitmap();

        activity.onBarSelected(R.id.rotate_bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View bar = openBar(activity);
        RecyclerView items = bar.findViewById(R.id.rotate_rv);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        bar.findViewById(R.id.edit_bottom_bar_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(activity.findViewById(R.id.edit_top_bar_save).isEnabled());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(before.getHeight(), shown.getWidth());
        assertEquals(before.getWidth(), shown.getHeight());
    }

    @Test
    public void filterAdjustAndBlurGoThroughTheRendererAndCountAsEdits() throws Exception {
        EditPictureActivity activity = open();
        Bitmap before = shown(activity);
        // Item 0 of the filter list is the original filter; confirming it leaves save disabled.
        tool(activity, R.id.filter_bar, R.id.rv_filter_content, 0);
        ok(activity);
        assertFalse("the original filter is no edit", saveEnabled(activity));

        // With a real filter chosen, the image view is invisible while the tool is open.
        tool(activity, R.id.filter_bar, R.id.rv_filter_content, 1);
        // holding the compare button shows the original picture
        View image = activity.findViewById(R.id.image_view);
        assertEquals(View.INVISIBLE, image.getVisibility());
        // The touches go straight to the compare button at (5, 5) in its own coordinates, not
        // through the window.
        touch(activity.findViewById(R.id.contrast_view), MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(View.VISIBLE, image.getVisibility());
        touch(activity.findViewById(R.id.contrast_view), MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.INVISIBLE, image.getVisibility());
        ok(activity);
        assertTrue(saveEnabled(activity));

        // Item 1 of the adjust list with the slider at 80, then item 1 of the blur list. These
        // edits must keep the picture's size as it was before any tool.
        BaseSeekBarView adjust = (BaseSeekBarView) tool(activity, R.id.adjust_bar, R.id.adjust_bar_rv, 1);
        slide(adjust, 80);
        ok(activity);
        tool(activity, R.id.view_blur_bar, R.id.blur_bar_rv, 1);
        ok(activity);
        assertEquals(before.getWidth(), shown(activity).getWidth());
        assertEquals(before.getHeight(), shown(activity).getHeight());
    }

    @Test
    public void cropAtOneToOneSavesASquarePicture() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        EditPictureActivity activity = open();
        int height = shown(activity).getHeight();
        tool(activity, R.id.crop_bar, R.id.crop_rv, 1);
        ok(activity);
        assertEquals(height, shown(activity).getWidth());
        assertEquals(height, shown(activity).getHeight());

        MediaBean saved = saved(activity);
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(saved.path, options);
        assertEquals(height, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    @Test
    public void mosaicStrokesUndoAndRedoThroughTheHistoryButtons() throws Exception {
        EditPictureActivity activity = open();
        tool(activity, R.id.view_mosaic_bar, R.id.mosaic_bar_rv, 2);
        MosaicView mosaic = (MosaicView) content(activity);
        touch(mosaic, MotionEvent.ACTION_DOWN, 30, 100);
        touch(mosaic, MotionEvent.ACTION_MOVE, 120, 100);
        touch(mosaic, MotionEvent.ACTION_UP, 200, 100);
        assertTrue(mosaic.hasChanges());
        activity.findViewById(R.id.edit_top_bar_revoke_l).performClick();
        assertFalse(mosaic.hasChanges());
        activity.findViewById(R.id.edit_top_bar_revoke_r).performClick();
        ok(activity);
        assertTrue(saveEnabled(activity));
    }

    @Test
    public void tallerStretchesTheBandWithinItsLimitsAndUndoGoesBack() throws Exception {
        EditPictureActivity activity = open();
        int height = shown(activity).getHeight();
        BaseSeekBarView bar = (BaseSeekBarView) tool(activity, R.id.view_beauty_bar, R.id.body_bar_rv, 3);
        BeautyView beauty = (BeautyView) content(activity);
        slide(bar, 100);
        int taller = beauty.getBeautyBitmap().getHeight();
        // the middle third stretched 1.3 times, the whole kept within 0.7..1.3
        assertEquals(height * 1.1f, taller, 2f);
        activity.findViewById(R.id.edit_top_bar_revoke_l).performClick();
        assertEquals(height, beauty.getBeautyBitmap().getHeight());
        activity.findViewById(R.id.edit_top_bar_revoke_r).performClick();

        // compare shows the original, release shows the result again
        touch(activity.findViewById(R.id.contrast_view), MotionEvent.ACTION_DOWN, 5, 5);
        touch(activity.findViewById(R.id.contrast_view), MotionEvent.ACTION_UP, 5, 5);
        ok(activity);
        assertTrue(saveEnabled(activity));
        // The confirmed picture takes the stretched height.
        assertEquals(taller, shown(activity).getHeight());
    }

    @Test
    public void textStartsWithADefaultItemAndItsScaleIsCapped() throws Exception {
        // Opening the text tool, with no list tapped, already places a default item. The test then
        // taps text_color and item 2 of the text list. A scale of 100 is far beyond the cap, yet
        // the item's width must stay positive and at most 0.8 of the view's width, plus 0.5 px for
        // rounding.
        EditPictureActivity activity = open();
        View bar = tool(activity, R.id.text_choose_bar, 0, -1);
        TextAdditiveView text = (TextAdditiveView) content(activity);
        assertTrue(text.hasItems());
        bar.findViewById(R.id.text_color).performClick();
        idle();
        ((RecyclerView) bar.findViewById(R.id.text_bar_rv)).findViewHolderForAdapterPosition(2).itemView.performClick();

        text.applyTextScale(100f);
        float width = text.getTextAdditiveBean().getBaseRect().width();
        assertTrue(width > 0 && width <= 0.8f * text.getWidth() + 0.5f);
        ok(activity);
        assertTrue(saveEnabled(activity));
    }

    @Test
    public void leavingAfterAnEditAsksFirst() throws Exception {
        EditPictureActivity activity = open();
        activity.onBackPressed();
        assertTrue("no edits: leaves at once", activity.isFinishing());

        activity = open();
        tool(activity, R.id.rotate_bar, R.id.rotate_rv, 1);
        ok(activity);
        activity.findViewById(R.id.edit_top_bar_back).performClick();
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStoreIsOpenedFromTheFilterBarAndItsChoiceOpensTheTool() throws Exception {
        // Keeps the controller so the test can pause and resume it. The store button must start
        // ShangDianActivity, and the filter tool stays open behind it with item 1 chosen.
        ActivityController<EditPictureActivity> controller = start();
        EditPictureActivity activity = controller.get();
        View bar = tool(activity, R.id.filter_bar, R.id.rv_filter_content, 1);
        bar.findViewById(R.id.filter_store).performClick();
        assertEquals(ShangDianActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // a pack changed while the store is in front reloads the filter list once the editor is
        // back, at the original filter
        controller.pause();
        EventBus.getDefault().post(new ResChangeEvent(LocalResManager.ResType.FILTER));
        GPUImageView preview = (GPUImageView) content(activity);
        // Filters are compared by reference. While paused, the preview still holds the filter
        // chosen before; only after resume does it hold the original filter object again.
        assertFalse(FilterRepository.originalFilter.filter == preview.getFilter());
        controller.resume();
        assertTrue(FilterRepository.originalFilter.filter == preview.getFilter());

        // A CloseEvent of sticker type opens the sticker bar with a sticker view as content.
        EventBus.getDefault().post(new CloseEvent(1, LocalResManager.ResType.STICKER, null));
        idle();
        assertTrue(openBar(activity) instanceof StickerChooseBarView);
        assertTrue(content(activity) instanceof StickerAdditiveView);
        // a filter pack applied in the store opens the filter tool at the pack's first filter
        EventBus.getDefault().post(new CloseEvent(1, LocalResManager.ResType.FILTER, "editor.beauty.photo.res.filter.portrait"));
        idle();
        // Opening at the pack named in the CloseEvent means the filter bar reports "Soft" as its
        // current filter.
        assertEquals("Soft", ((FilterBarView) openBar(activity)).getCurrentFilterName());
    }

    @Test
    public void fromTheCameraSaveIsOnAtOnceAndFromTheGalleryTheChosenToolOpens() throws Exception {
        // The first activity serves only as a context whose started intents can be read back. A
        // 400 x 300 bitmap is handed over statically, and the intent built from the camera path
        // starts a second activity. That activity has save enabled at once and shows the bitmap at
        // its 400 px width.
        EditPictureActivity context = open();
        EditPictureActivity.setPendingBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        EditPictureActivity.startWithIntentType(context, null, IntentFrom.CAMERA_PREVIEW_EDIT, null);
        Intent intent = shadowOf(context).getNextStartedActivity();
        EditPictureActivity activity = Robolectric.buildActivity(EditPictureActivity.class, intent).setup().get();
        assertTrue(saveEnabled(activity));
        assertEquals(400, shown(activity).getWidth());

        // Asking for the beauty bar with "3" from the gallery path opens the beauty bar with its
        // "taller" page current.
        EditPictureActivity.startWithEditFunc(context, picture("g.png", 600, 400), R.id.view_beauty_bar, "3");
        intent = shadowOf(context).getNextStartedActivity();
        activity = Robolectric.buildActivity(EditPictureActivity.class, intent).setup().get();
        idle();
        assertTrue(openBar(activity) instanceof BeautyBarView);
        assertEquals("taller", ((BeautyView) content(activity)).getCurrentPageName());
    }

    @Test
    public void theFilterGuideShowsTheFirstTimeOnlyAndATapClosesIt() throws Exception {
        EditPictureActivity activity = open();
        tool(activity, R.id.filter_bar, 0, -1);
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        guide.getContentView().performClick();
        assertFalse(guide.isShowing());

        openBar(activity).findViewById(R.id.edit_bottom_bar_back).performClick();
        idle();
        tool(activity, R.id.filter_bar, 0, -1);
        assertFalse(guide.isShowing());
    }

    @Test
    public void theIntensitySliderSetsTheChosenFiltersIntensity() throws Exception {
        EditPictureActivity activity = open();
        View bar = tool(activity, R.id.filter_bar, R.id.rv_filter_content, 1);
        GPUImageColorMatrixFilter filter = (GPUImageColorMatrixFilter) ((GPUImageView) content(activity)).getFilter();

        SeekBar intensity = bar.findViewById(R.id.filter_intensity);
        assertEquals(View.VISIBLE, intensity.getVisibility());
        assertEquals(100, intensity.getProgress());
        float y = intensity.getHeight() / 2f;
        touch(intensity, MotionEvent.ACTION_DOWN, intensity.getWidth() * 0.9f, y);
        touch(intensity, MotionEvent.ACTION_MOVE, intensity.getWidth() / 2f, y);
        touch(intensity, MotionEvent.ACTION_UP, intensity.getWidth() / 2f, y);
        int progress = intensity.getProgress();
        assertTrue(progress > 30 && progress < 70);
        assertEquals(progress / 100f, filter.getIntensity(), 0.001f);
        ok(activity);
        assertTrue(saveEnabled(activity));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mirroringAndTheRulerTurnThePicture() throws Exception {
        EditPictureActivity activity = open();
        // Item 3 of the rotate list mirrors the picture; a drag on the ruler from x 200 to 120
        // then turns it.
        View bar = tool(activity, R.id.rotate_bar, R.id.rotate_rv, 3);
        // dragging the ruler 80 px to the left turns the picture 10 degrees clockwise
        View rule = bar.findViewById(R.id.rule_view);
        touch(rule, MotionEvent.ACTION_DOWN, 200, 5);
        touch(rule, MotionEvent.ACTION_MOVE, 120, 5);
        touch(rule, MotionEvent.ACTION_UP, 120, 5);
        ok(activity);
        // the picture is loaded at 300 x 200; blue (right) is now left, and the border between the
        // halves leans right at the top
        Bitmap turned = shown(activity);
        assertEquals(300, turned.getWidth());
        assertEquals(200, turned.getHeight());
        // Column 5 of the middle row is bluer than red, so the two halves have swapped sides.
        assertTrue(Color.blue(turned.getPixel(5, 100)) > Color.red(turned.getPixel(5, 100)));
        // Checks points 8 px either side of the centre column 150: at the top row x 158 is still
        // blue, and at the bottom x 142 is already red. The border therefore lies right of centre
        // at the top and left of it at the bottom.
        assertTrue(Color.blue(turned.getPixel(158, 1)) > Color.red(turned.getPixel(158, 1)));
        assertTrue(Color.red(turned.getPixel(142, 198)) > Color.blue(turned.getPixel(142, 198)));
    }

    @Test
    public void aSecondTallerBandStretchesOnlyWhileTheWholePictureStaysWithinItsLimits() throws Exception {
        // Item 3 of the body list with the slider at 100 stretches the middle band. The handles
        // are dragged on the last child of the beauty view, and a second slide must stop at the
        // limit.
        EditPictureActivity activity = open();
        BaseSeekBarView bar = (BaseSeekBarView) tool(activity, R.id.view_beauty_bar, R.id.body_bar_rv, 3);
        BeautyView beauty = (BeautyView) content(activity);
        slide(bar, 100);
        // 200 px high (loaded at 300 x 200) in a 260 px (1.3x) work picture: the picture now spans
        // rows 20..240, the band rows 86..173
        ImageView leggy = (ImageView) beauty.getChildAt(beauty.getChildCount() - 1);
        // Maps the 300 x 260 work picture through the view's image matrix. k then turns
        // work-picture rows into view pixels, and x is 14 px inside the shown picture's right
        // edge.
        RectF shown = new RectF(0, 0, 300, 260);
        leggy.getImageMatrix().mapRect(shown);
        float k = shown.height() / 260;
        float x = shown.right - 14;
        // the top handle moves up to row 25: a band of 148 rows
        touch(leggy, MotionEvent.ACTION_DOWN, x, shown.top + 86 * k);
        touch(leggy, MotionEvent.ACTION_MOVE, x, shown.top + 25 * k);
        touch(leggy, MotionEvent.ACTION_UP, x, shown.top + 25 * k);
        // The band is now rows 25 to 173, 148 rows. A stretch of 1.3 adds 44.4 rows, giving 264.4,
        // which passes 1.3 x 200 = 260, so the height stays at 220.
        slide(bar, 100);
        assertEquals("1.3 times the band would pass 1.3 times the picture", 220, beauty.getBeautyBitmap().getHeight(), 1f);
        slide(bar, 80);
        // At 80 the band grows by 0.18 of itself: 220 + 148 x 0.18 = 246.64, within 3 px.
        assertEquals(220 + 148 * 0.18f, beauty.getBeautyBitmap().getHeight(), 3f);
        // The first undo goes back to 220, and the second back to the unstretched 200.
        activity.findViewById(R.id.edit_top_bar_revoke_l).performClick();
        assertEquals(220, beauty.getBeautyBitmap().getHeight(), 1f);
        activity.findViewById(R.id.edit_top_bar_revoke_l).performClick();
        assertEquals(200, beauty.getBeautyBitmap().getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnTheTextOpensTheEditWindowWhoseConfirmSetsTheText() throws Exception {
        EditPictureActivity activity = open();
        tool(activity, R.id.text_choose_bar, 0, -1);
        TextAdditiveView text = (TextAdditiveView) content(activity);
        RectF item = new RectF(text.getTextAdditiveBean().getBaseRect());
        touch(text, MotionEvent.ACTION_DOWN, item.centerX(), item.centerY());
        touch(text, MotionEvent.ACTION_UP, item.centerX(), item.centerY());
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View window = windows.get(windows.size() - 1);
        EditText edit = window.findViewById(R.id.edit_text);
        assertEquals(activity.getString(R.string.edit_tips_enter_text), edit.getText().toString());

        // Confirming with empty text shows a toast and keeps the window. Confirming "Hi" sets the
        // item's text and removes the window from the window manager.
        edit.setText("");
        window.findViewById(R.id.confirm).performClick();
        assertEquals("Text is empty", ShadowToast.getTextOfLatestToast());
        edit.setText("Hi");
        window.findViewById(R.id.confirm).performClick();
        assertEquals("Hi", text.getTextAdditiveBean().getText());
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().contains(window));

        // the text is drawn white into the picture
        ok(activity);
        Bitmap picture = shown(activity);
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        // With native graphics, the confirmed picture must contain at least one pure white pixel
        // from the drawn text.
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> p == Color.WHITE));
    }

    @Test
    public void aStickerPackThatIsNotInstalledDownloadsFromTheBarAndTheListsReload() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        String dots = "editor.beauty.photo.res.sticker.dots";
        LocalResManager.getInstance().deleteSticker(LocalResManager.getInstance().findSticker(dots));
        byte[] pack = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.sticker_dots).readAllBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, pack.length);
            exchange.getResponseBody().write(pack);
            exchange.close();
        });
        server.start();
        BuiltInResIds.PACKAGE_IDS = new String[]{"http://127.0.0.1:" + server.getAddress().getPort() + "/dots.apk"};
        BuiltInResIds.STICKER_KEYS = new String[]{dots};
        BuiltInResIds.TITLES = new String[]{"Dots"};
        BuiltInResIds.COVER_RES_IDS = new int[]{R.drawable.icon_photo_default};
        try {
            EditPictureActivity activity = open();
            View bar = tool(activity, R.id.sticker_choose_bar, 0, -1);
            ViewPager pager = bar.findViewById(R.id.view_pager);
            StickerPagerAdapter pages = (StickerPagerAdapter) pager.getAdapter();
            int last = pages.getCount() - 1;
            // The not-installed pack is the pager's last page.
            assertEquals(StickerPackageDataBean.TYPE.NO_READY, pages.getStickerPackage(last).type);

            ((RecyclerView) bar.findViewById(R.id.icon_list)).findViewHolderForAdapterPosition(last).itemView.performClick();
            for (int i = 0; i < 500 && pager.getAdapter() == pages; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the download's ResChangeEvent reloaded the lists, with every pack ready
            pages = (StickerPagerAdapter) pager.getAdapter();
            assertEquals(last + 1, pages.getCount());
            for (int i = 0; i <= last; i++) {
                assertEquals(StickerPackageDataBean.TYPE.READY, pages.getStickerPackage(i).type);
            }
            assertTrue(LocalResManager.getInstance().findSticker(dots) != null);
        } finally {
            BuiltInResIds.PACKAGE_IDS = new String[0];
            BuiltInResIds.STICKER_KEYS = new String[0];
            BuiltInResIds.TITLES = new String[0];
            BuiltInResIds.COVER_RES_IDS = new int[0];
            server.stop(0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exportingStickersLeavesThemOnScreenAndClipsThemWhereTheScreenDoes() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        EditPictureActivity activity = open();
        StickerAdditiveView view = addSticker(activity);
        RectF item = ((historyView) ReflectionHelpers.getField(view, "itemManager")).getItems().get(0).getBaseRect();
        RectF before = new RectF(item);
        RectF shown = new RectF((RectF) ReflectionHelpers.getField(view, "baseRect"));
        // clipped to the picture as shown; exported at four times that size
        view.setClipRect(new RectF(shown));
        // The bitmap is four times the shown size; the render must leave the item's rectangle
        // unchanged.
        int w = (int) shown.width() * 4;
        int h = (int) shown.height() * 4;
        Bitmap out = view.renderToBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        assertEquals(before, ((historyView) ReflectionHelpers.getField(view, "itemManager")).getItems().get(0).getBaseRect());
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        int outsideShownClip = 0;
        for (int i = 0; i < pixels.length; i++) {
            // i % w is the column and i / w the row. Counts drawn pixels that fall outside the
            // shown rectangle taken as-is in the larger bitmap; at least one must exist, so
            // drawing reaches past the unscaled clip.
            if (pixels[i] != 0 && !shown.contains(i % w, i / w)) {
                outsideShownClip++;
            }
        }
        assertTrue(outsideShownClip > 0);
    }

    @Test
    public void theToolListsShowTheSelectionTheyReport() throws Exception {
        EditPictureActivity activity = open();
        RecyclerView rotate = tool(activity, R.id.rotate_bar, 0, -1).findViewById(R.id.rotate_rv);
        ItemSelectAdapter adapter = (ItemSelectAdapter) rotate.getAdapter();
        adapter.setSelectedPosition(0);
        idle();
        assertTrue(rotate.findViewHolderForAdapterPosition(0).itemView.isSelected());
        adapter.refreshItems(2);
        adapter.refreshItems(-1);
        idle();
        assertFalse(rotate.findViewHolderForAdapterPosition(2).itemView.isSelected());
        assertEquals(null, adapter.getSelectedItem());
    }

    @Test
    public void aNewAdjustFilterSelectsBrightnessWhichTheSliderShowsAndMoves() throws Exception {
        EditPictureActivity activity = open();
        AdjustBarView bar = (AdjustBarView) tool(activity, R.id.adjust_bar, R.id.adjust_bar_rv, 1);
        AdjustFilter filter = new AdjustFilter();
        bar.setAdjustFilter(filter);
        slide(bar, 70);
        assertEquals(70, filter.getBrightness());
        assertEquals(AdjustFilter.DEFAULT_CONTRAST, filter.getContrast());
    }

    @Test
    public void theBlurToolReopensInCircularModeAndReportsIt() throws Exception {
        EditPictureActivity activity = open();
        BlurBarView bar = (BlurBarView) tool(activity, R.id.view_blur_bar, R.id.blur_bar_rv, 1);
        assertEquals("linear", bar.getStatisticsValue());
        ok(activity);
        tool(activity, R.id.view_blur_bar, 0, -1);
        assertEquals("circular", bar.getStatisticsValue());
    }

    @Test
    public void aTapBesideTheTallerHandlesThenASlideStretchesFromTheResult() throws Exception {
        EditPictureActivity activity = open();
        BaseSeekBarView bar = (BaseSeekBarView) tool(activity, R.id.view_beauty_bar, R.id.body_bar_rv, 3);
        BeautyView beauty = (BeautyView) content(activity);
        slide(bar, 100);
        int taller = beauty.getBeautyBitmap().getHeight();
        View leggy = beauty.getChildAt(beauty.getChildCount() - 1);
        touch(leggy, MotionEvent.ACTION_DOWN, 5, leggy.getHeight() / 2f);
        slide(bar, 60);
        assertTrue(beauty.getBeautyBitmap().getHeight() > taller);
    }

    @Test
    public void theTextFieldsClearIconTakesPressesOnItAloneInAnOffsetRow() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout row = new FrameLayout(activity);
        DeletableEditText field = new DeletableEditText(activity);
        field.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_text_clear, 0);
        row.addView(field, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout root = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 100;
        root.addView(row, params);
        activity.setContentView(root);
        idle();
        int[] deletes = new int[1];
        field.setOnDeleteListener(() -> deletes[0]++);
        int[] at = new int[2];
        field.getLocationInWindow(at);
        for (int x : new int[]{100, 195}) {
            long t = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                activity.getWindow().getDecorView().dispatchTouchEvent(
                        MotionEvent.obtain(t, t, action, at[0] + x, at[1] + field.getHeight() / 2f, 0));
            }
            // The count carries over between both taps: 0 after the middle one, 1 after the icon.
            assertEquals(x == 100 ? 0 : 1, deletes[0]);
        }
    }
}

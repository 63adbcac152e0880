/*
 * Robolectric tests that drive the template editor end to end through its views. open starts
 * EditTemplateActivity with one single-colour photo per colour and a template package name, then
 * lets the collage settle. The helpers below tap cells, open menus and edit-bar tabs, sample
 * pixels and save, moving the main looper's clock by hand so posted and delayed work runs; work
 * from other threads is reached with await, which sleeps real time between idles. Most tests open
 * DUO with red then blue, so cell 0 is red and cell 1 blue, and then check cells, dialogs, result
 * intents or the saved JPEG. State passes between steps through the main looper, ShadowDialog's
 * latest dialog and the default EventBus.
 */
package com.almevio.module.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.almevio.camera.R;
import com.almevio.module.collage.activity.EditCollageActivityTest;
import com.almevio.module.collage.view.CollageLayout;
import com.almevio.module.collage.view.CollageView;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.share.controller.PhotoShareActivity;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.collage.bean.CollageTemplate;
import com.almevio.module.template.bean.TemplatePackageDataBean;
import com.almevio.module.edit.view.StickerChooseBarView;
import com.almevio.module.edit.view.base.BaseSeekBarView;
import com.almevio.module.edit.view.mosaic.MosaicView;
import com.library.gpuimage.GPUImageFilter;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import testhost.MediaStoreProvider;
import unnamed.BuiltInPacksTest;
import unnamed.CloseEvent;
import unnamed.CollageLayoutConverter;
import unnamed.LocalTemplate;
import unnamed.ShareDialog;

@RunWith(RobolectricTestRunner.class)
public class EditTemplateActivityTest {
    /**
     * Template package names looked up through LocalResManager; the tests rely on DUO and PAIR
     * holding two cells and TRIO three.
     */
    static final String DUO = "editor.beauty.photo.res.template.duo";
    static final String TRIO = "editor.beauty.photo.res.template.trio";
    static final String PAIR = "editor.beauty.photo.res.template.pair";

    /**
     * Photos are named t0.png, t1.png and so on in colour order, so colours[i] lands in cell i;
     * pkg may be null or unknown, which the closing test uses.
     */
    private static Intent intent(String pkg, int... colours) throws Exception {
        ArrayList<MediaBean> beans = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            beans.add(EditCollageActivityTest.photo("t" + i + ".png", colours[i]));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTemplateActivity.class);
        intent.putParcelableArrayListExtra("media_bean", beans);
        intent.putExtra("template_pkg_name", pkg);
        return intent;
    }

    /** Opens the editor as the gallery's template mode does, with one photo per colour. */
    static EditTemplateActivity open(String pkg, int... colours) throws Exception {
        // Wait for the built-in packs before the activity looks up its template, as the converter
        // test does before calling findTemplate.
        BuiltInPacksTest.waitForFirstRun();
        EditTemplateActivity activity = Robolectric.buildActivity(EditTemplateActivity.class, intent(pkg, colours))
                .setup().get();
        // Settle the collage until it holds colours.length cells, then give posted work 500 ms of
        // looper time.
        EditCollageActivityTest.settle((CollageLayout) activity.findViewById(R.id.collage_view), colours.length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /**
     * Moves the main looper's clock forward by ms and runs whatever falls due; unlike await it
     * never sleeps real time, so work on other threads is not waited for.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets background work reach the main thread until done holds (at most 5 s). */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 250 rounds of a 20 ms real sleep and then a looper idle, about 5 s in all; on
        // timeout it returns quietly, so callers assert the condition again afterwards, as save
        // does.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The shared downTime ties a DOWN, its MOVEs and its UP into one gesture; the event time is
     * now and the meta state 0.
     */
    private static void touch(View view, int action, long downTime, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Cells come in the order EditCollageActivityTest.cells returns them, which the tests treat as
     * photo order.
     */
    private static List<CollageView> cells(EditTemplateActivity activity) {
        return EditCollageActivityTest.cells((ViewGroup) activity.findViewById(R.id.collage_view));
    }

    /** Taps cell i, which opens the cell menu, then the menu's item (0: none). */
    private static void menu(EditTemplateActivity activity, int i, int item) {
        CollageView cell = cells(activity).get(i);
        // The cell's centre from its position in its parent, e.g. left 0 and width 1080 give x =
        // 540.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP with no looper time between make a tap rather than the long press the drag
        // test holds for 1000 ms.
        touch(activity.findViewById(R.id.collage_view), MotionEvent.ACTION_DOWN, t, x, y);
        touch(activity.findViewById(R.id.collage_view), MotionEvent.ACTION_UP, t, x, y);
        // Half a second for the menu to show before a menu item is looked up by id.
        idle(500);
        if (item != 0) {
            activity.findViewById(item).performClick();
            idle(500);
        }
    }

    /** Opens a tab of the edit bar and taps the item at position in its list (-1: none). */
    private static View tab(EditTemplateActivity activity, int barId, int list, int position) {
        // Switch the bar, then keep the last visible child of the control zone as the open bar;
        // bar stays null if none is visible.
        activity.onBarSelected(barId);
        idle(500);
        View bar = null;
        ViewGroup controlZone = activity.findViewById(R.id.control_zone);
        for (int i = 0; i < controlZone.getChildCount(); i++) {
            if (controlZone.getChildAt(i).getVisibility() == View.VISIBLE) {
                bar = controlZone.getChildAt(i);
            }
        }
        // With position -1 the tab is only opened and the list id is not used; otherwise the item
        // must already be laid out, since findViewHolderForAdapterPosition returns null for one
        // that is not.
        if (position >= 0) {
            ((RecyclerView) bar.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
            idle(500);
        }
        return bar;
    }

    /** Each channel of actual within tolerance of the rgb colour expected. */
    private static void assertColour(int expected, int actual, int tolerance) {
        // Shifts 0, 8 and 16 compare blue, green and red and skip alpha; e.g. expected 0xFF0000
        // against 0xF50A03 differs by 10, 10 and 3, which passes at tolerance 10. A failure shows
        // actual in hex.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= tolerance);
        }
    }

    /**
     * The photos are single colours, so one point of the source bitmap stands for the whole photo;
     * (5, 5) needs a bitmap at least 6 px each way.
     */
    private static int pixel(CollageView cell) {
        return cell.getSourceBitmap().getPixel(5, 5);
    }

    /** The bounds of what the view draws, once its animation has run. */
    private static Rect drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Three rounds of 300 ms looper time and a fresh draw give animations 900 ms; each round
        // erases first, so only the last frame is measured.
        for (int i = 0; i < 3; i++) {
            idle(300);
            bitmap.eraseColor(0);
            view.draw(new Canvas(bitmap));
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect bounds = null;
        // Each pixel with any alpha is unioned in, the first one seeding the rect; index i maps to
        // x = i % width and y = i / width, and visible pixels at (2, 3) and (5, 7) give Rect(2, 3,
        // 6, 8).
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) > 0) {
                int x = i % bitmap.getWidth();
                int y = i / bitmap.getWidth();
                if (bounds == null) {
                    bounds = new Rect(x, y, x + 1, y + 1);
                }
                bounds.union(x, y, x + 1, y + 1);
            }
        }
        // Nothing drawn gives an empty Rect rather than null, which the drop check relies on.
        return bounds == null ? new Rect() : bounds;
    }

    /** Saves and returns the picture handed to the share page. */
    private static MediaBean save(EditTemplateActivity activity) throws Exception {
        activity.findViewById(R.id.edit_top_bar_save).performClick();
        // The ShareDialog can appear only after background work, so await it, then give it 2 s of
        // looper time to start the share page.
        await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        idle(2000);
        // getNextStartedActivity takes the intent off the shadow's queue, so each save is followed
        // by exactly one read.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra("extra_media_bean");
    }

    /**
     * TRIO with three photos: the activity stays open with three cells in an enabled layout, the
     * template's aspect ratio, an overlay bitmap and a photo in every cell.
     */
    @Test
    public void theTemplateGivenOnStartIsAppliedWithItsArtAndRatio() throws Exception {
        EditTemplateActivity activity = open(TRIO, Color.RED, Color.GREEN, Color.BLUE);
        LocalTemplate template = LocalResManager.getInstance().findTemplate(TRIO).getRes();
        CollageLayout collage = activity.findViewById(R.id.collage_view);

        assertFalse(activity.isFinishing());
        assertEquals(3, collage.getCollageController().getLayout().getCellCount());
        assertTrue(collage.getCollageController().getLayout().isEnabled());
        // The ratio is the template's width over its height as floats, e.g. a 1080 by 1350
        // template gives 0.8.
        assertEquals((float) template.getWidth() / template.getHeight(),
                collage.getCollageController().getSettings().aspectRatio, 0.0001f);
        assertNotNull(collage.getCollageController().getOverlayBitmap());
        for (CollageView cell : EditCollageActivityTest.cells(collage)) {
            assertNotNull(cell.getSourceBitmap());
        }
    }

    /**
     * Runs the shared popup check from the collage tests on a fixed 360 by 640 dp xhdpi screen,
     * which is 720 by 1280 px.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void undoRedoAndCompareLieClearOfThePopups() throws Exception {
        EditCollageActivityTest.popupsLeaveUndoRedoAndCompareFree(open(DUO, Color.RED, Color.BLUE));
    }

    /**
     * Two photos with a three-photo template, with an unknown package, or with no package at all
     * each leave the activity finishing straight after setup.
     */
    @Test
    public void theEditorClosesWithoutATemplateForThatNumberOfPhotos() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        String[] templates = {TRIO, "no.such.template", null};
        for (String pkg : templates) {
            EditTemplateActivity activity = Robolectric.buildActivity(EditTemplateActivity.class,
                    intent(pkg, Color.RED, Color.BLUE)).setup().get();
            assertTrue(pkg, activity.isFinishing());
        }
    }

    /**
     * Native graphics so the saved JPEG can be decoded and its pixels read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSavedPictureShowsThePhotosInTheTemplateThenTheSharePage() throws Exception {
        // Registers MediaStoreProvider under the MediaStore authority so the save can insert its
        // picture and the query below finds it at saved.uri.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        EditTemplateActivity activity = open(DUO, Color.RED, Color.BLUE);

        MediaBean saved = save(activity);

        // The template's 4:5 canvas, a JPEG with EXIF, listed in the MediaStore.
        byte[] jpeg = java.nio.file.Files.readAllBytes(new java.io.File(saved.path).toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int w = picture.getWidth();
        int h = picture.getHeight();
        assertEquals(0.8f, (float) w / h, 0.01f);
        assertEquals(activity.getString(R.string.app_name),
                new ExifInterface(saved.path).getAttribute(ExifInterface.TAG_SOFTWARE));
        android.database.Cursor listed = activity.getContentResolver().query(saved.uri, null, null, null, null);
        assertEquals(1, listed.getCount());
        listed.close();
        // The photos show through the art's holes, the art's colour around them.
        int top = picture.getPixel(w / 2, h * 27 / 100);
        // The points 27% and 73% down the centre line fall in the top and bottom holes; the loose
        // thresholds absorb JPEG loss.
        int bottom = picture.getPixel(w / 2, h * 73 / 100);
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
        // Near the top edge, at the middle between the holes and near the bottom edge only the art
        // shows; the tolerance of 12 absorbs JPEG loss.
        for (int y : new int[]{h / 50, h / 2, h - h / 50}) {
            int art = picture.getPixel(w / 2, y);
            assertEquals(0xE0, Color.red(art), 12);
            assertEquals(0xF2, Color.green(art), 12);
        }
    }

    /**
     * A store CloseEvent opens the bar for its type: a sticker event opens the sticker choose bar,
     * and a template event also applies the named template.
     */
    @Test
    public void aStickerOrTemplateChosenInTheStoreOpensItsBar() throws Exception {
        EditTemplateActivity activity = open(DUO, Color.RED, Color.BLUE);

        // A null package is enough for a sticker event; the idle runs any handling posted to the
        // main thread.
        EventBus.getDefault().post(new CloseEvent(0, LocalResManager.ResType.STICKER, null));
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup controlZone = activity.findViewById(R.id.control_zone);
        View open = null;
        // As in tab, the last visible child of the control zone is taken as the open bar.
        for (int i = 0; i < controlZone.getChildCount(); i++) {
            if (controlZone.getChildAt(i).getVisibility() == View.VISIBLE) {
                open = controlZone.getChildAt(i);
            }
        }
        assertTrue(open instanceof StickerChooseBarView);

        EventBus.getDefault().post(new CloseEvent(0, LocalResManager.ResType.TEMPLATE, PAIR));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.template_bar_rv).getVisibility());
        // PAIR is square, so applying it sets the ratio to exactly 1.
        assertEquals(1f, ((CollageLayout) activity.findViewById(R.id.collage_view)).getCollageController()
                .getSettings().aspectRatio, 0f);
    }

    /**
     * Back asks first through an AlertDialog; only its positive button finishes, handing both
     * photos back under select_path_list.
     */
    @Test
    public void leavingAsksFirstAndHandsBackThePhotos() throws Exception {
        EditTemplateActivity activity = open(DUO, Color.RED, Color.BLUE);

        activity.findViewById(R.id.edit_top_bar_back).performClick();
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultIntent().getParcelableArrayListExtra("select_path_list").size());
    }

    /**
     * Converts DUO's package data straight into a collage layout, without the activity.
     */
    @Test
    public void aTemplatesCellsBecomeALockedLayoutAndNoCellsNone() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        TemplatePackageDataBean duo = new TemplatePackageDataBean(LocalResManager.getInstance().findTemplate(DUO).getRes());

        CollageTemplate layout = CollageLayoutConverter.convert(duo);
        assertEquals(2, layout.getCellCount());
        assertTrue(layout.isEnabled());
        // Area rects read here as fractions of the canvas: the second cell starts 51% down and
        // reaches 95% across.
        assertEquals(0.51f, layout.getArea(1).getRect().top, 0.001f);
        assertEquals(0.95f, layout.getArea(1).getRect().right, 0.001f);

        // No areas give null rather than an empty layout.
        duo.areas = new ArrayList<>();
        assertNull(CollageLayoutConverter.convert(duo));
    }

    /**
     * Tapping a cell with no item opens its menu; the menu's back hides it as INVISIBLE and brings
     * back the edit bar.
     */
    @Test
    public void theCellMenusBackClosesItAndItsSwapExchangesThePhotos() throws Exception {
        EditTemplateActivity activity = open(DUO, Color.RED, Color.BLUE);
        MediaBean red = cells(activity).get(0).getMediaBean();
        menu(activity, 0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_menu).getVisibility());
        activity.findViewById(R.id.edit_menu_back).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_bar_view).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.edit_menu).getVisibility());

        // Swap shows a hint and waits for a second cell; tapping cell 1 exchanges the photos, so
        // cell 0 turns blue and cell 1 holds the red bean.
        menu(activity, 0, R.id.menu_swap);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swap_photo_hint).getVisibility());
        menu(activity, 1, 0);
        assertEquals(Color.BLUE, pixel(cells(activity).get(0)));
        assertEquals(red, cells(activity).get(1).getMediaBean());
        // The photos handed back on leaving are in their new order.
        activity.findViewById(R.id.edit_top_bar_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(red, shadowOf(activity).getResultIntent().getParcelableArrayListExtra("select_path_list").get(1));
    }

    /**
     * The template bar lists the two-photo templates; tapping position 1 switches to PAIR and
     * keeps the photos.
     */
    @Test
    public void theTemplateBarSwitchesToAnotherTemplateWithTheSamePhotos() throws Exception {
        EditTemplateActivity activity = open(DUO, Color.RED, Color.BLUE);
        RecyclerView templates = activity.findViewById(R.id.template_bar_rv);
        // The two-photo templates: duo, then pair.
        assertEquals(2, templates.getAdapter().getItemCount());
        templates.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(500);

        CollageLayout collage = activity.findViewById(R.id.collage_view);
        // PAIR's output is square at 1080 px.
        assertEquals(new Rect(0, 0, 1080, 1080), collage.getOutputSize());
        List<CollageView> cells = cells(activity);
        assertEquals(2, cells.size());
        // The cells sit side by side, allowing one pixel of overlap, with red left and blue right.
        assertTrue(cells.get(0).getRight() <= cells.get(1).getLeft() + 1);
        assertEquals(Color.RED, pixel(cells.get(0)));
        assertEquals(Color.BLUE, pixel(cells.get(1)));
    }

    /**
     * Change starts the gallery for a result flagged is_for_template_change; the returned
     * change_media_bean replaces only cell 1's photo.
     */
    @Test
    public void replacingACellsPhotoPutsTheGalleryPickInIt() throws Exception {
        EditTemplateActivity activity = open(DUO, Color.RED, Color.BLUE);
        menu(activity, 1, R.id.menu_change);

        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra("is_for_template_change", false));
        final MediaBean green = EditCollageActivityTest.photo("t-green.png", Color.GREEN);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("change_media_bean", green));
        // The new photo loads in the background, so await the cell holding the green bean before
        // sampling it.
        await(() -> green.equals(cells(activity).get(1).getMediaBean()));

        assertEquals(Color.GREEN, pixel(cells(activity).get(1)));
        assertEquals(Color.RED, pixel(cells(activity).get(0)));
    }

    /**
     * Position 1 of the rotate list is 90 degrees; OK closes the dialog and turns only cell 0.
     */
    @Test
    public void aCellTurnsByTheAngleConfirmedInTheRotateDialog() throws Exception {
        EditTemplateActivity activity = open(DUO, Color.RED, Color.BLUE);
        menu(activity, 0, R.id.menu_rotate);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RecyclerView) dialog.findViewById(R.id.rotate_rv)).findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.findViewById(R.id.edit_bottom_bar_ok).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(90, cells(activity).get(0).getRotationDegree());
        assertEquals(0, cells(activity).get(1).getRotationDegree());
    }

    /**
     * A filter chosen from cell 0's menu is stored in the private filterMap, read by reflection,
     * under cell 0's bean alone.
     */
    @Test
    public void aCellsOwnFilterGoesToOnlyItsPhoto() throws Exception {
        EditTemplateActivity activity = open(DUO, Color.RED, Color.BLUE);
        menu(activity, 0, R.id.menu_filter);

        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((RecyclerView) dialog.findViewById(R.id.rv_filter_content)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The loading view shows while the filter is prepared; OK is pressed only after it hides.
        await(() -> dialog.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        dialog.findViewById(R.id.edit_bottom_bar_ok).performClick();
        idle(500);

        assertFalse(dialog.isShowing());
        Map<MediaBean, GPUImageFilter> filters = ReflectionHelpers.getField(activity, "filterMap");
        assertEquals(1, filters.size());
        assertNotNull(filters.get(cells(activity).get(0).getMediaBean()));
    }

    /**
     * Native graphics so drawn can read the cover's pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongPressedCellLiftsLargerFollowsTheFingerAndDropsBack() throws Exception {
        EditTemplateActivity activity = open(DUO, Color.RED, Color.BLUE);
        View collage = activity.findViewById(R.id.collage_view);
        View cover = activity.findViewById(R.id.collage_cover);
        CollageView cell = cells(activity).get(0);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;

        long t = SystemClock.uptimeMillis();
        touch(collage, MotionEvent.ACTION_DOWN, t, x, y);
        // Holding the finger down for 1000 ms of looper time makes a long press; the cover then
        // draws a lifted copy 1.1 times the cell's size, within 3 px.
        idle(1000);
        Rect lifted = drawn(cover);
        assertEquals(cell.getWidth() * 1.1f, lifted.width(), 3f);
        assertEquals(cell.getHeight() * 1.1f, lifted.height(), 3f);

        // Five moves of 4 px each take the finger 20 px right at the same height, so the copy's
        // left moves by 20 and its top stays, within 2 px.
        for (int i = 1; i <= 5; i++) {
            touch(collage, MotionEvent.ACTION_MOVE, t, x + 4 * i, y);
        }
        Rect moved = drawn(cover);
        assertEquals(lifted.left + 20, moved.left, 2);
        assertEquals(lifted.top, moved.top, 2);

        // Lifting the finger clears the cover and ends the cell's change state.
        touch(collage, MotionEvent.ACTION_UP, t, x + 20, y);
        assertTrue(drawn(cover).isEmpty());
        assertFalse(cell.isInChange());
    }

    /**
     * Each tool tab is used once, then the saved picture and the logged save event are checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theToolTabsWorkShowsInTheSavedPicture() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        final EditTemplateActivity activity = open(DUO, Color.RED, Color.BLUE);
        // The cells' bounds in the collage's coordinates, used to place the mosaic stroke.
        RectF box = new RectF(((CollageLayout) activity.findViewById(R.id.collage_view)).getAllChildRect());

        tab(activity, R.id.filter_bar, R.id.rv_filter_content, 1);
        // The filter is prepared in the background; wait until the private currentFilter field is
        // set.
        await(() -> ReflectionHelpers.getField(activity, "currentFilter") != null);
        BaseSeekBarView adjust = (BaseSeekBarView) tab(activity, R.id.adjust_bar, R.id.adjust_bar_rv, 1);
        // The adjust bar's callbacks are driven directly with a fresh SeekBar: start, progress 80
        // from the user, stop.
        SeekBar seekBar = new SeekBar(activity);
        adjust.onSeekStart(seekBar);
        adjust.onProgress(seekBar, 80, true);
        adjust.onSeekStop(seekBar);
        // The sticker tab opens without a list id; the first page of its pager holds the list
        // whose item 0 is added.
        View stickers = tab(activity, R.id.sticker_choose_bar, 0, -1);
        RecyclerView page = (RecyclerView) ((ViewPager) stickers.findViewById(R.id.view_pager)).getChildAt(0);
        page.findViewHolderForAdapterPosition(0).itemView.performClick();
        tab(activity, R.id.text_choose_bar, 0, -1);
        // Opening the mosaic tab adds a MosaicView as the last child of the placeholder, which
        // then takes the stroke.
        tab(activity, R.id.view_mosaic_bar, 0, -1);
        ViewGroup overlays = activity.findViewById(R.id.edit_content_placeholder);
        View mosaic = overlays.getChildAt(overlays.getChildCount() - 1);
        assertTrue(mosaic instanceof MosaicView);
        // A stroke over the left half of the top photo.
        float y = box.top + box.height() * 0.27f;
        // The stroke runs from 10% to 40% across at 27% of the height, the same height the save
        // test samples for the top hole.
        long t = SystemClock.uptimeMillis();
        touch(mosaic, MotionEvent.ACTION_DOWN, t, box.left + box.width() * 0.1f, y);
        touch(mosaic, MotionEvent.ACTION_MOVE, t, box.left + box.width() * 0.25f, y);
        touch(mosaic, MotionEvent.ACTION_UP, t, box.left + box.width() * 0.4f, y);

        MediaBean saved = save(activity);
        byte[] jpeg = java.nio.file.Files.readAllBytes(new java.io.File(saved.path).toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int w = picture.getWidth();
        int h = picture.getHeight();
        // The photos, the sticker over the middle, the mosaic's pattern over the top left.
        assertColour(0xFF0000, picture.getPixel(w * 3 / 4, h / 10), 10);
        // Top right stays red and bottom centre blue, 35% down the middle shows the sticker's
        // colour, and at a fifth across and a quarter down the mosaic has raised green on the red
        // photo.
        assertColour(0x0000FF, picture.getPixel(w / 2, h * 9 / 10), 10);
        assertColour(0xE53935, picture.getPixel(w / 2, h * 35 / 100), 10);
        assertTrue(Color.green(picture.getPixel(w / 5, h / 4)) > 80);
        // The save event is logged under the EventTracker tag with the template package and the
        // tools used, in this order.
        String event = "template_save_c {eb_key1=" + DUO + ", eb_key2=stickers,filters,text,mosaic,adjust}";
        boolean logged = false;
        // Any one matching log item is enough; |= keeps a match once found.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            logged |= item.msg.equals(event);
        }
        assertTrue(logged);
    }
}

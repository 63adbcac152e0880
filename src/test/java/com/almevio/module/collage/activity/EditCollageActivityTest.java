/*
 * Robolectric tests drive the collage editor activity through its intent, touches, menus, dialogs,
 * tool bars and EventBus events. They then check cell layout, which photo sits in which cell,
 * filter state and the saved JPEG. Helpers write solid-colour PNGs to the app cache, start the
 * activity with them under the "media_bean" extra, and poll the main looper until background photo
 * loading has reached the cells. The static controller holds the lifecycle of the activity opened
 * last, so a test can pause and resume it. Touch helpers build one- and two-pointer MotionEvents
 * at positions computed from view bounds.
 */
package com.almevio.module.collage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.app.AlertDialog;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.almevio.module.gallery.controller.AlbumActivity;
import com.almevio.module.share.controller.PhotoShareActivity;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.activity.ShangDianActivity;
import com.almevio.module.edit.view.AdjustBarView;
import com.almevio.module.edit.view.EditBarView;
import com.almevio.module.edit.view.StickerChooseBarView;
import com.almevio.module.edit.view.mosaic.MosaicView;
import com.library.gpuimage.GPUImageFilter;

import org.greenrobot.eventbus.EventBus;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import testhost.MediaStoreProvider;
import unnamed.CloseEvent;
import unnamed.IntValue;
import com.almevio.module.edit.utils.MediaTypes;
import unnamed.ShareDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almevio.camera.R;
import com.almevio.module.collage.view.CollageLayout;
import com.almevio.module.collage.view.CollageView;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.controller.EditPictureActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import unnamed.BuiltInPacksTest;
import unnamed.CollageTemplates;
import unnamed.FilterRepository;
import unnamed.ResChangeEvent;

/**
 * Robolectric runs each test in the JVM with shadowed Android classes, so the main looper stays
 * paused until a test idles it, and dialogs and started activities can be read back from shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class EditCollageActivityTest {

    /**
     * Only CollageView children are kept, in child order, so index n of the result is the nth
     * cell, not the nth child of the layout.
     */
    public static List<CollageView> cells(ViewGroup layout) {
        List<CollageView> cells = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof CollageView) {
                cells.add((CollageView) layout.getChildAt(i));
            }
        }
        return cells;
    }

    /** Lets the photo loading threads finish and their results reach the main thread. */
    public static void settle(ViewGroup layout, int cellCount) throws InterruptedException {
        // The loop runs at most 250 rounds of 20 ms looper time plus a 20 ms real sleep, about 5 s
        // of real time, and returns early once the cell count matches and the last cell has a
        // bitmap. On timeout it returns without failing and leaves the caller's assertions to
        // fail. cellCount must be at least 1, because with zero cells the check would read index
        // -1 and throw.
        for (int i = 0; i < 250; i++) {
            // idleFor moves the paused main looper's clock forward and runs the tasks that fall
            // due, such as results that the loading threads posted back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            List<CollageView> cells = cells(layout);
            if (cells.size() == cellCount && cells.get(cellCount - 1).getSourceBitmap() != null) {
                return;
            }
            // The real sleep gives worker threads time to finish, since looper time alone does not
            // advance them.
            Thread.sleep(20);
        }
    }


    /** A photo of one colour. */
    public static MediaBean photo(String name, int rgb) throws Exception {
        // The file lives in the app cache dir under the caller's name, so a later call with the
        // same name, such as p0.png from open(), overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Every photo is 300 x 200, landscape, filled with a single rgb value. TYPE_INT_RGB
        // ignores alpha, so open(1, 2, 3) gives three near-black photos with distinct pixel
        // values.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        // The desktop ImageIO encoder writes the PNG, which runs in the plain JVM under
        // Robolectric. PNG is lossless, so a loaded bitmap later reads back the exact colour.
        ImageIO.write(image, "png", file);
        MediaBean bean = new MediaBean();
        // The bean carries the file both as a file Uri and as an absolute path, and it is marked
        // as an image.
        bean.uri = android.net.Uri.fromFile(file);
        bean.path = file.getAbsolutePath();
        bean.type = MediaTypes.IMAGE;
        return bean;
    }

    /** Opens the editor as the gallery's collage mode does, with one photo per colour. */
    /** The lifecycle of the editor open() opened last. */
    private static ActivityController<EditCollageActivity> controller;

    /**
     * Files are named p0.png, p1.png and so on in argument order, so colours[i] is the photo the
     * editor gets at index i.
     */
    private static EditCollageActivity open(int... colours) throws Exception {
        ArrayList<MediaBean> beans = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            beans.add(photo("p" + i + ".png", colours[i]));
        }
        return open(beans);
    }

    /**
     * This path starts the editor the way the gallery does, with the photo list as a parcelable
     * ArrayList extra, then waits for one loaded cell per photo.
     */
    private static EditCollageActivity open(ArrayList<MediaBean> beans) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCollageActivity.class);
        intent.putParcelableArrayListExtra("media_bean", beans);
        // setup() runs create, start and resume before returning. The controller is kept in the
        // static field for tests that pause and resume later.
        controller = Robolectric.buildActivity(EditCollageActivity.class, intent).setup();
        EditCollageActivity activity = controller.get();
        // The wait uses the collage_view container, the same view the tests read cells from.
        settle((ViewGroup) activity.findViewById(R.id.collage_view), beans.size());
        return activity;
    }

    /**
     * The event time is taken now, while the caller supplies the down time. Giving every event of
     * one gesture the same down time ties DOWN, MOVE and UP into a single gesture. The coordinates
     * are in the receiving view's own space.
     */
    private static void touch(View view, int action, long downTime, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * getLeft and getWidth are relative to the parent, so the centre is in the collage layout's
     * coordinates, which is where the tests dispatch their touches.
     */
    private static float centerX(CollageView cell) {
        return cell.getLeft() + cell.getWidth() / 2f;
    }

    private static float centerY(CollageView cell) {
        return cell.getTop() + cell.getHeight() / 2f;
    }

    /** Taps a cell, which selects it and opens the cell menu. */
    private static void tap(CollageLayout collage, CollageView cell) {
        // DOWN and UP come back to back at the same point with the same down time, so the gesture
        // reads as a short tap rather than a long press or a drag.
        long t = SystemClock.uptimeMillis();
        touch(collage, MotionEvent.ACTION_DOWN, t, centerX(cell), centerY(cell));
        touch(collage, MotionEvent.ACTION_UP, t, centerX(cell), centerY(cell));
        // The 500 ms of looper time runs the work the tap posts, such as the selection and the
        // cell menu showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs what the confirm handler posted before the test goes on to check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The result lists the media beans in cell order, which the swap, delete and replace tests
     * compare before and after.
     */
    private static List<MediaBean> shown(CollageLayout collage) {
        List<MediaBean> beans = new ArrayList<>();
        for (CollageView cell : cells(collage)) {
            beans.add(cell.getMediaBean());
        }
        return beans;
    }

    /** The sticker's opacity pop-up and the adjust and mosaic sliders leave undo, redo and compare free. */
    public static void popupsLeaveUndoRedoAndCompareFree(Activity activity) {
        ((EditBarView.OnEditBarClickListener) activity).onBarSelected(R.id.sticker_choose_bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ViewGroup overlays = activity.findViewById(R.id.edit_content_placeholder);
        // The sticker overlay is the first child of the overlay container. The mosaic overlay is
        // read later as the last child.
        View stickers = overlays.getChildAt(0);
        // the new sticker's opacity handle
        float handle = stickers.getWidth() / 6f + 7 * activity.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        touch(stickers, MotionEvent.ACTION_DOWN, t, stickers.getWidth() / 2f + handle, stickers.getHeight() / 2f - handle);
        // The check runs between DOWN and UP, so it happens while the pop-up opened by the handle
        // press is still up.
        EditPictureActivityTest.clearOfSlider(activity, stickers);
        touch(stickers, MotionEvent.ACTION_UP, t, stickers.getWidth() / 2f + handle, stickers.getHeight() / 2f - handle);

        ViewGroup controlZone = activity.findViewById(R.id.control_zone);
        // After each tool is selected, every visible bar in the control zone is checked against
        // the sliders.
        for (int tool : new int[]{R.id.adjust_bar, R.id.view_mosaic_bar}) {
            ((EditBarView.OnEditBarClickListener) activity).onBarSelected(tool);
            for (int i = 0; i < controlZone.getChildCount(); i++) {
                if (controlZone.getChildAt(i).getVisibility() == View.VISIBLE) {
                    EditPictureActivityTest.clearOfSlider(activity, controlZone.getChildAt(i));
                }
            }
        }
        // The mosaic overlay is taken as the overlay container's last child once the mosaic bar
        // has been selected.
        EditPictureActivityTest.mosaicUndoRedoAndCompare(activity, (MosaicView) overlays.getChildAt(overlays.getChildCount() - 1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void undoRedoAndCompareLieClearOfThePopups() throws Exception {
        // The test waits for BuiltInPacksTest's first-run work before the editor opens, so the
        // sticker pager has items to click.
        BuiltInPacksTest.waitForFirstRun();
        // Two photos at 360 x 640 dp, xhdpi, give the layout size the pop-up positions depend on.
        popupsLeaveUndoRedoAndCompareFree(open(Color.RED, Color.BLUE));
    }

    @Test
    public void theCollageOpensOnTheFirstLayoutAndKeepsThePhotosWhenAnotherIsChosen() throws Exception {
        ArrayList<MediaBean> beans = new ArrayList<>();
        // The two pictures have opposite orientations, one landscape and one portrait, which the
        // cells must both load.
        beans.add(EditPictureActivityTest.picture("a.png", 300, 200));
        beans.add(EditPictureActivityTest.picture("b.png", 200, 300));
        EditCollageActivity activity = open(beans);
        CollageLayout collage = activity.findViewById(R.id.collage_view);

        assertFalse(activity.isFinishing());
        // templatesByCount is keyed by photo count. Entry 0 of the list for two photos is the
        // layout the editor opens on.
        assertEquals(CollageTemplates.templatesByCount.get(2).get(0).id, collage.getCollageController().getLayout().id);
        assertEquals(beans.get(1), cells(collage).get(1).getMediaBean());
        assertNotNull(cells(collage).get(1).getSourceBitmap());

        // The layout bar is open; its second template stacks the two photos.
        RecyclerView templates = activity.findViewById(R.id.collage_template_recycler_view);
        // Template 1 is the second two-photo layout. The extra second of looper time lets the
        // cells rebuild and reload.
        templates.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(CollageTemplates.templatesByCount.get(2).get(1).id, collage.getCollageController().getLayout().id);
        List<CollageView> cells = cells(collage);
        assertEquals(2, cells.size());
        // The first bean is still in the first cell, so changing the layout keeps the photo order,
        // and both cells have bitmaps again.
        assertEquals(beans.get(0), cells.get(0).getMediaBean());
        assertNotNull(cells.get(0).getSourceBitmap());
        assertNotNull(cells.get(1).getSourceBitmap());
    }

    @Test
    public void aTappedCellTurnsByTheAngleConfirmedInTheRotateDialog() throws Exception {
        ArrayList<MediaBean> beans = new ArrayList<>();
        beans.add(EditPictureActivityTest.picture("d.png", 300, 200));
        beans.add(EditPictureActivityTest.picture("e.png", 300, 200));
        EditCollageActivity activity = open(beans);
        CollageLayout collage = activity.findViewById(R.id.collage_view);

        // A tap on the left cell selects it and shows the cell menu.
        CollageView left = cells(collage).get(0);
        float x = left.getLeft() + left.getWidth() / 2f;
        float y = left.getTop() + left.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // UP comes 50 ms after DOWN, so this is a quick tap at the left cell's centre in the
        // collage's coordinates.
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The cell menu only shows once a cell is selected, so its visibility confirms the tap
        // selected the left cell.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_menu).getVisibility());

        activity.findViewById(R.id.menu_rotate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The options list gets its view holders only after the looper has run the dialog's
        // layout, so the lookup waits for the 500 ms idle.
        RecyclerView options = dialog.findViewById(R.id.rotate_rv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Option 1 is the one the test checks as a 90 degree turn. The dialog's OK button then
        // applies it to the selected cell.
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.findViewById(R.id.edit_bottom_bar_ok).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(90, left.getRotationDegree());
        // The right cell keeps its angle of 0, so only the selected cell turns.
        assertEquals(0, cells(collage).get(1).getRotationDegree());
    }

    @Test
    public void aCollageOpenedWithNoToolStillShowsItsPhotos() throws Exception {
        ArrayList<MediaBean> beans = new ArrayList<>();
        beans.add(photo("p0.png", Color.RED));
        beans.add(photo("p1.png", Color.BLUE));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCollageActivity.class);
        intent.putParcelableArrayListExtra("media_bean", beans);
        // An edit_func of 0 asks for no tool. The test then only checks that the photos still load
        // and that the activity stays open.
        intent.putExtra("edit_func", 0);
        // open() is not used here, so the static controller still holds whatever an earlier test
        // opened.
        EditCollageActivity activity = Robolectric.buildActivity(EditCollageActivity.class, intent).setup().get();
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        settle(collage, 2);

        assertNotNull(cells(collage).get(1).getSourceBitmap());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aResizedCollageViewLaysTheCollageOutAgain() throws Exception {
        EditCollageActivity activity = open(Color.RED, Color.BLUE);
        CollageLayout collage = activity.findViewById(R.id.collage_view);

        // layout() is called with half the height and no new measure pass. The collage must
        // recompute its box from the new bounds, so the box height has to match within 1 px.
        collage.layout(collage.getLeft(), collage.getTop(), collage.getRight(), collage.getTop() + collage.getHeight() / 2);

        assertEquals(collage.getHeight(), collage.getAllChildRect().height(), 1f);
    }

    @Test
    public void everyCollageToolOpensItsBar() throws Exception {
        ArrayList<MediaBean> beans = new ArrayList<>();
        beans.add(EditPictureActivityTest.picture("c.png", 300, 200));
        EditCollageActivity activity = open(beans);

        // There are eight tools, including the layout bar, which is the one open at start.
        int[] tools = {R.id.collage_border_bar, R.id.collage_bg_bar, R.id.sticker_choose_bar, R.id.filter_bar,
                R.id.text_choose_bar, R.id.view_mosaic_bar, R.id.adjust_bar, R.id.collage_choose_bar};
        ViewGroup controlZone = activity.findViewById(R.id.control_zone);
        for (int tool : tools) {
            activity.onBarSelected(tool);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The visible children of the control zone are counted, and exactly one must be
            // visible, so opening any bar hides whichever one was open before.
            int open = 0;
            for (int i = 0; i < controlZone.getChildCount(); i++) {
                open += controlZone.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            assertEquals(1, open);
        }
        assertFalse(activity.isFinishing());
    }
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSavedCollageShowsThePhotosInTheChosenLayoutThenTheSharePage() throws Exception {
        // A content provider is registered under the MediaStore authority so the save can insert
        // its row and the test can query it afterwards.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        EditCollageActivity activity = open(Color.RED, Color.BLUE);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        // The second two-photo layout stacks the photos.
        RecyclerView templates = activity.findViewById(R.id.collage_template_recycler_view);
        templates.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        activity.findViewById(R.id.edit_top_bar_save).performClick();
        Dialog notice = null;
        // The save finishes off the main thread. The loop polls up to 250 times, about 5 s, until
        // the latest dialog is the ShareDialog.
        for (int i = 0; i < 250 && !(notice instanceof ShareDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            notice = ShadowDialog.getLatestDialog();
        }
        assertTrue(notice instanceof ShareDialog);
        // Two seconds of looper time run the delayed work that moves on from the dialog to the
        // share page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), next.getComponent().getClassName());
        // The saved file's bean comes back through the share page intent under extra_media_bean.
        MediaBean saved = next.getParcelableExtra("extra_media_bean");

        // Screen width x 1.5, square at the default ratio; a JPEG with EXIF, listed in the MediaStore.
        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(saved.path).toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The output width is 1.5 times the screen width, rounded up to an even number. For
        // example, 321 px gives 481, and 481 + 481 % 2 = 482.
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels * 3 / 2;
        assertEquals(width + width % 2, picture.getWidth());
        assertEquals(picture.getWidth(), picture.getHeight());
        assertEquals(activity.getString(R.string.app_name),
                new ExifInterface(saved.path).getAttribute(ExifInterface.TAG_SOFTWARE));
        assertNotNull(saved.uri);
        assertEquals(1, activity.getContentResolver().query(saved.uri, null, null, null, null).getCount());
        // In the stacked layout the top photo is red and the bottom one blue. The thresholds of
        // 200 and 60 leave room for JPEG loss at the quarter and three-quarter heights.
        assertTrue(Color.red(picture.getPixel(width / 2, width / 4)) > 200);
        assertTrue(Color.blue(picture.getPixel(width / 2, width / 4)) < 60);
        assertTrue(Color.blue(picture.getPixel(width / 2, width * 3 / 4)) > 200);
        assertTrue(Color.red(picture.getPixel(width / 2, width * 3 / 4)) < 60);
        // The gap between cells shows the white background.
        assertEquals(Color.WHITE, picture.getPixel(width / 2, 2) | 0xFF0F0F0F);
    }

    @Test
    public void theRatioButtonCyclesTheCollageRatioAndTheOutputSize() throws Exception {
        EditCollageActivity activity = open(Color.RED, Color.BLUE);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        // The editor opens at the square ratio, and its output size is kept for comparison.
        Rect square = collage.getOutputSize();

        // A single click moves the ratio from square to 4:5.
        activity.findViewById(R.id.ratio).performClick();

        assertEquals("4:5", ((android.widget.TextView) activity.findViewById(R.id.radio_text)).getText().toString());
        assertEquals(0.8f, collage.getCollageController().getSettings().aspectRatio, 0f);
        assertEquals(square.width(), collage.getOutputSize().width());
        // The width stays and the height becomes width / 0.8, rounded. For example, 1080 wide
        // gives 1350 high.
        assertEquals(Math.round(square.width() / 0.8f), collage.getOutputSize().height());
        // The on-screen box takes the same ratio within 0.01, and both cells keep their loaded
        // photos.
        assertEquals(0.8f, collage.getAllChildRect().width() / collage.getAllChildRect().height(), 0.01f);
        assertEquals(2, cells(collage).size());
        assertNotNull(cells(collage).get(1).getSourceBitmap());
    }

    @Test
    public void theLayoutBarsMoreEntryOpensTheStoreOnItsFourthTab() throws Exception {
        EditCollageActivity activity = open(Color.RED, Color.BLUE);
        RecyclerView templates = activity.findViewById(R.id.collage_template_recycler_view);
        // The last adapter position is the more entry. RecyclerView only binds items near the
        // visible range, so the test scrolls there and idles before looking up the holder.
        int more = templates.getAdapter().getItemCount() - 1;
        templates.scrollToPosition(more);
        shadowOf(Looper.getMainLooper()).idle();
        templates.findViewHolderForAdapterPosition(more).itemView.performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShangDianActivity.class.getName(), store.getComponent().getClassName());
        // Tab index 3 counts from zero, so it is the fourth tab.
        assertEquals(3, store.getIntExtra("EnterTabType", -1));
        // The store gets the two current photos under select_path_list.
        assertEquals(2, store.getParcelableArrayListExtra("select_path_list").size());
    }

    @Test
    public void theBorderSlidersSetTheGapAndTheCorners() throws Exception {
        EditCollageActivity activity = open(Color.RED, Color.BLUE);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        activity.onBarSelected(R.id.collage_border_bar);
        // The left cell's width at the default gap is kept so it can be compared after the gap is
        // removed.
        float wide = cells(collage).get(0).getWidth();

        ((SeekBar) activity.findViewById(R.id.border_seek_bar)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.round_seek_bar)).setProgress(60);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, collage.getCollageController().getBorderSize());
        assertEquals(60, collage.getCollageController().getRoundSize());
        // Without a gap the left cell reaches the middle of the box.
        assertTrue(cells(collage).get(0).getWidth() > wide);
        // With no gap, each of the two side-by-side cells is half the box wide, within 1.5 px.
        assertEquals(collage.getAllChildRect().width() / 2, cells(collage).get(0).getWidth(), 1.5f);
    }

    @Test
    public void aBackgroundPatternOrColourFillsTheBox() throws Exception {
        EditCollageActivity activity = open(Color.RED, Color.BLUE);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        activity.onBarSelected(R.id.collage_bg_bar);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = activity.findViewById(R.id.bg_bar_rv);
        // Item 1 of the background list is a pattern, which leaves the controller with a bitmap
        // background instead of a colour.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertFalse(collage.getCollageController().isColorBackground());
        assertNotNull(collage.getCollageController().getBackgroundBitmap());

        // The colour button swaps the list's content. Item position 2 then maps to index 2 of
        // text_color_array, as the assertion checks.
        activity.findViewById(R.id.bg_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        items.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(collage.getCollageController().isColorBackground());
        assertEquals(activity.getResources().obtainTypedArray(R.array.text_color_array).getColor(2, 0),
                collage.getCollageController().getBackgroundColor());
    }

    @Test
    public void aDragInsideACellPansItsPhoto() throws Exception {
        EditCollageActivity activity = open(Color.RED, Color.BLUE);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        CollageView left = cells(collage).get(0);
        // The matrix is copied so the snapshot stays fixed even if the cell updates the matrix it
        // returns.
        Matrix before = new Matrix(left.getDrawMatrix());

        long t = SystemClock.uptimeMillis();
        float x = centerX(left);
        float y = centerY(left);
        touch(collage, MotionEvent.ACTION_DOWN, t, x, y);
        // Five moves of 4 px each take the finger 20 px straight down from the cell centre, with
        // no sideways movement.
        for (int i = 1; i <= 5; i++) {
            touch(collage, MotionEvent.ACTION_MOVE, t, x, y + 4 * i);
        }
        touch(collage, MotionEvent.ACTION_UP, t, x, y + 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        float[] a = new float[9];
        float[] b = new float[9];
        before.getValues(a);
        left.getDrawMatrix().getValues(b);
        // The horizontal offset must stay within 0.5 px, while the vertical one must change by
        // more than 1 px, so the drag panned only along its own direction.
        assertEquals(a[Matrix.MTRANS_X], b[Matrix.MTRANS_X], 0.5f);
        assertNotEquals(a[Matrix.MTRANS_Y], b[Matrix.MTRANS_Y], 1f);
    }

    /**
     * Pointer ids 0 and 1 sit at opposite ends of a line of length 2 * half through (cx, cy),
     * turned by degrees. For example, half 10 at 0 degrees gives (cx + 10, cy) and (cx - 10, cy),
     * because pointer 1 is placed 180 degrees further round.
     */
    private static MotionEvent twoFingers(long downTime, int action, float cx, float cy, float half, double degrees) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            double a = Math.toRadians(degrees) + Math.PI * i;
            coords[i].x = cx + (float) (half * Math.cos(a));
            coords[i].y = cy + (float) (half * Math.sin(a));
        }
        // The obtain arguments are a count of 2 pointers, no meta or button state, precision 1 on
        // both axes, and zeros for device, edge flags, source and flags.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * hypot(MSCALE_X, MSKEW_Y) is the length of the transformed x unit vector, so it gives the
     * zoom whatever the rotation. For example, scale 2 turned 90 degrees has MSCALE_X 0 and
     * MSKEW_Y 2, which gives 2.
     */
    private static float scale(CollageView cell) {
        float[] m = new float[9];
        cell.getDrawMatrix().getValues(m);
        return (float) Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]);
    }

    @Test
    public void aPinchAndTwistOnACellZoomsAndTurnsItsPhoto() throws Exception {
        EditCollageActivity activity = open(Color.RED, Color.BLUE);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        CollageView left = cells(collage).get(0);
        float zoom = scale(left);
        float x = centerX(left);
        float y = centerY(left);

        long t = SystemClock.uptimeMillis();
        touch(collage, MotionEvent.ACTION_DOWN, t, x - 10, y);
        // The second pointer goes down with pointer index 1 packed into the action bits by
        // ACTION_POINTER_INDEX_SHIFT.
        collage.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 10, 0));
        // Across eight moves, half grows from 14 to 42 and the angle from 5 to 40 degrees. The
        // finger spread goes from 20 to 84 px, more than four times, while turning 40 degrees.
        for (int i = 1; i <= 8; i++) {
            collage.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, x, y, 10 + 4 * i, 5 * i));
        }
        collage.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 42, 40));
        touch(collage, MotionEvent.ACTION_UP, t, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The zoom must exceed 1.3 times the start, the left photo must have turned, and the right
        // cell must keep an angle of 0.
        assertTrue(scale(left) > zoom * 1.3f);
        assertNotEquals(0, left.getRotationDegree());
        assertEquals(0, cells(collage).get(1).getRotationDegree());
    }

    @Test
    public void aTappedCellsSharedEdgeDragsBothNeighboursWithinLimits() throws Exception {
        EditCollageActivity activity = open(Color.RED, Color.BLUE);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        // The edge can only be dragged once a cell is selected, which isTouch confirms.
        tap(collage, cells(collage).get(0));
        assertTrue(cells(collage).get(0).isTouch());

        RectF box = collage.getAllChildRect();
        // In the side-by-side layout the shared edge sits at the middle of the box, where this
        // press lands.
        float edgeX = box.left + box.width() / 2;
        float y = box.centerY();
        long t = SystemClock.uptimeMillis();
        touch(collage, MotionEvent.ACTION_DOWN, t, edgeX, y);
        // Moving right by 10% of the box width takes the edge from 0.5 to 0.6 in the layout's
        // box-relative area rects. Both neighbours follow, and the left cell grows wider.
        touch(collage, MotionEvent.ACTION_MOVE, t, edgeX + box.width() * 0.1f, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.6f, collage.getCollageController().getLayout().getArea(0).getRect().right, 0.02f);
        assertEquals(0.6f, collage.getCollageController().getLayout().getArea(1).getRect().left, 0.02f);
        assertTrue(cells(collage).get(0).getWidth() > cells(collage).get(1).getWidth());

        // Next to the border or past it the edge stays where it was: no cell shrinks to nothing.
        touch(collage, MotionEvent.ACTION_MOVE, t, box.right - box.width() * 0.02f, y);
        touch(collage, MotionEvent.ACTION_MOVE, t, box.right + 50, y);
        touch(collage, MotionEvent.ACTION_UP, t, box.right + 50, y);
        assertEquals(0.6f, collage.getCollageController().getLayout().getArea(0).getRect().right, 0.02f);
        assertEquals(0.6f, collage.getCollageController().getLayout().getArea(1).getRect().left, 0.02f);
    }

    @Test
    public void aLongPressedCellDraggedOntoAnotherSwapsTheirPhotos() throws Exception {
        EditCollageActivity activity = open(Color.RED, Color.BLUE);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        List<MediaBean> before = shown(collage);
        CollageView left = cells(collage).get(0);
        CollageView right = cells(collage).get(1);

        long t = SystemClock.uptimeMillis();
        touch(collage, MotionEvent.ACTION_DOWN, t, centerX(left), centerY(left));
        // A second of looper time with the finger held down lets the long press fire before any
        // move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten moves step evenly from the left centre to the right centre, and the finger lifts on
        // the right cell.
        for (int i = 1; i <= 10; i++) {
            touch(collage, MotionEvent.ACTION_MOVE, t, centerX(left) + (centerX(right) - centerX(left)) * i / 10, centerY(left));
        }
        touch(collage, MotionEvent.ACTION_UP, t, centerX(right), centerY(right));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(before.get(1), shown(collage).get(0));
        assertEquals(before.get(0), shown(collage).get(1));
        // The controller's media list matches the cell order after the swap, not only the cells
        // themselves.
        assertEquals(shown(collage), collage.getCollageController().getMediaBeans());
    }

    @Test
    public void theMenusSwapExchangesTheSelectedPhotoWithTheNextTappedCell() throws Exception {
        EditCollageActivity activity = open(Color.RED, Color.BLUE, Color.GREEN);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        List<MediaBean> before = shown(collage);
        tap(collage, cells(collage).get(0));
        // The first cell is flipped before the swap so the test can check that the flip follows
        // the photo.
        cells(collage).get(0).flip(true);

        activity.findViewById(R.id.menu_swap).performClick();
        // The swap button shows a hint and waits for the next tapped cell, here the third one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swap_photo_hint).getVisibility());
        tap(collage, cells(collage).get(2));

        assertEquals(before.get(2), shown(collage).get(0));
        // The middle cell is not part of the swap and keeps its photo.
        assertEquals(before.get(1), shown(collage).get(1));
        assertEquals(before.get(0), shown(collage).get(2));
        // The flip goes with its photo.
        assertTrue(cells(collage).get(2).isFlippedHorizontal());
        assertFalse(cells(collage).get(0).isFlippedHorizontal());
    }

    @Test
    public void replacingASelectedPhotoPutsTheGalleryPickInItsCell() throws Exception {
        EditCollageActivity activity = open(Color.RED, Color.BLUE);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        tap(collage, cells(collage).get(1));
        activity.findViewById(R.id.menu_change).performClick();

        // The gallery opens for a result and carries the is_for_collage flag.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("is_for_collage", false));
        MediaBean green = photo("green.png", Color.GREEN);
        // receiveResult sends the picked bean back as change_media_bean.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("change_media_bean", green));
        // The replacement loads off the main thread, so the test polls up to 100 times, about 2 s,
        // until the second cell holds the new bean.
        for (int i = 0; i < 100 && !green.equals(cells(collage).get(1).getMediaBean()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(green, cells(collage).get(1).getMediaBean());
        // The lossless PNG makes an exact green pixel a safe check that the new bitmap, not the
        // old one, was loaded.
        assertEquals(Color.GREEN, cells(collage).get(1).getSourceBitmap().getPixel(5, 5));
    }

    @Test
    public void deletingAPhotoRelaysTheRestButNeverTheLastOne() throws Exception {
        EditCollageActivity activity = open(Color.RED, Color.BLUE);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        MediaBean kept = cells(collage).get(1).getMediaBean();
        tap(collage, cells(collage).get(0));
        activity.findViewById(R.id.menu_delete).performClick();
        // Deletion goes through a confirm dialog.
        confirm(ShadowDialog.getLatestDialog());
        // The test then waits for the collage to relay with one cell.
        settle(collage, 1);

        assertEquals(1, cells(collage).size());
        assertEquals(kept, cells(collage).get(0).getMediaBean());
        // With one photo left, delete and swap leave the menu, so the last photo can't be removed.
        assertEquals(View.GONE, activity.findViewById(R.id.menu_delete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menu_swap).getVisibility());
    }

    @Test
    public void anAddedPhotoGetsItsOwnCellUpToTwelve() throws Exception {
        // Eleven near-black photos are opened, one short of the twelve-photo limit the test then
        // reaches.
        EditCollageActivity activity = open(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        RecyclerView tools = activity.findViewById(R.id.edit_bar_rv);
        // The tool count is read before adding, so the test can later see the add item drop out.
        int toolCount = tools.getAdapter().getItemCount();
        activity.onBarSelected(R.id.collage_media_add);

        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra("is_for_add", false));
        MediaBean green = photo("green.png", Color.GREEN);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("change_media_bean", green));
        // The added photo gives twelve cells, with the new bean last and the first twelve-photo
        // layout in use.
        settle(collage, 12);

        assertEquals(12, cells(collage).size());
        assertEquals(green, cells(collage).get(11).getMediaBean());
        assertEquals(CollageTemplates.templatesByCount.get(12).get(0).id, collage.getCollageController().getLayout().id);
        // At twelve the add item leaves the tool bar and adding opens no gallery.
        assertEquals(toolCount - 1, tools.getAdapter().getItemCount());
        activity.onBarSelected(R.id.collage_media_add);
        // A second add at twelve starts no activity, so there is no pending result intent.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void leavingHandsTheCurrentPhotosBackToTheGallery() throws Exception {
        EditCollageActivity activity = open(Color.RED, Color.BLUE);
        activity.findViewById(R.id.edit_top_bar_back).performClick();
        // Leaving needs a confirmation. Afterwards the activity is finishing with RESULT_OK, and
        // the two current photos go back under select_path_list.
        confirm(ShadowDialog.getLatestDialog());

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getParcelableArrayListExtra("select_path_list").size());
    }

    @Test
    public void theStoresEventsOpenTheStickerBarAndCloseTheEditor() throws Exception {
        EditCollageActivity activity = open(Color.RED, Color.BLUE);
        // The store is on top while the user applies a pack: the event waits for the editor's return.
        controller.pause();
        EventBus.getDefault().post(new CloseEvent(0, LocalResManager.ResType.STICKER, null));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup controlZone = activity.findViewById(R.id.control_zone);
        boolean stickers = false;
        for (int i = 0; i < controlZone.getChildCount(); i++) {
            View child = controlZone.getChildAt(i);
            // Each visible StickerChooseBarView in the control zone is ORed into the flag.
            stickers |= child instanceof StickerChooseBarView && child.getVisibility() == View.VISIBLE;
        }
        assertTrue(stickers);
        // With the editor resumed, a filter close event opens the filter bar at once, and its list
        // shows.
        EventBus.getDefault().post(new CloseEvent(0, LocalResManager.ResType.FILTER, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.rv_filter_content).isShown());

        // An IntValue of 1 leaves the editor open, while one of 0 finishes it.
        EventBus.getDefault().post(new IntValue(1));
        assertFalse(activity.isFinishing());
        EventBus.getDefault().post(new IntValue(0));
        assertTrue(activity.isFinishing());
    }

    /**
     * The supplier is checked up to 200 times with 20 ms sleeps and a looper idle between, about 4
     * s. On timeout it returns without failing.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aCellsOwnFilterStaysUnderTheGlobalFilterAndAdjustUntilTheStoreChangesTheFilters() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        // Both photos are blue, so the cell filter and the global filter act on the same content.
        final EditCollageActivity activity = open(Color.BLUE, Color.BLUE);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        final List<CollageView> cells = cells(collage);
        tap(collage, cells.get(0));
        activity.findViewById(R.id.menu_filter).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((RecyclerView) dialog.findViewById(R.id.rv_filter_content)).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> dialog.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        dialog.findViewById(R.id.edit_bottom_bar_ok).performClick();
        // mediaFilters is read by reflection. It maps a media bean to that cell's own filter and
        // holds one entry after the dialog closes.
        Map<MediaBean, GPUImageFilter> own = ReflectionHelpers.getField(activity, "mediaFilters");
        assertEquals(1, own.size());
        GPUImageFilter ownFilter = own.get(cells.get(0).getMediaBean());
        assertNotNull(ownFilter);

        // The filter bar's filter goes over every photo, the cell's own stays.
        activity.onBarSelected(R.id.filter_bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((RecyclerView) activity.findViewById(R.id.rv_filter_content)).findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> activity.findViewById(R.id.loading_animation).getVisibility() != View.VISIBLE);
        GPUImageFilter global = ReflectionHelpers.getField(activity, "filterEffect");
        assertNotNull(global);
        assertNotEquals(ownFilter, global);

        // An adjustment keeps both.
        activity.onBarSelected(R.id.adjust_bar);
        ViewGroup controlZone = activity.findViewById(R.id.control_zone);
        AdjustBarView adjust = null;
        for (int i = 0; i < controlZone.getChildCount(); i++) {
            // The scan keeps the last AdjustBarView found in the control zone.
            adjust = controlZone.getChildAt(i) instanceof AdjustBarView ? (AdjustBarView) controlZone.getChildAt(i) : adjust;
        }
        // A plain SeekBar is handed to the bar's start, progress and stop callbacks, which
        // together simulate a user drag to 80.
        SeekBar seekBar = new SeekBar(activity);
        adjust.onSeekStart(seekBar);
        adjust.onProgress(seekBar, 80, true);
        adjust.onSeekStop(seekBar);
        waitFor(() -> activity.findViewById(R.id.loading_animation).getVisibility() != View.VISIBLE);
        // After the adjustment, the cell's filter and the global filter are both the same as
        // before.
        assertEquals(ownFilter, own.get(cells.get(0).getMediaBean()));
        assertEquals(global, ReflectionHelpers.getField(activity, "filterEffect"));

        // New filter packs from the store drop every filter: the bar goes back to the original.
        EventBus.getDefault().post(new ResChangeEvent(LocalResManager.ResType.FILTER));
        shadowOf(Looper.getMainLooper()).idle();
        // own still refers to the map read earlier, so its being empty shows that this map was
        // cleared in place. The global filter is back to the repository's original filter.
        assertTrue(own.isEmpty());
        assertEquals(FilterRepository.originalFilter.filter, ReflectionHelpers.getField(activity, "filterEffect"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stickerTextAndMosaicAreSavedOnceWhereTheyStandOnTheCollage() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        EditCollageActivity activity = open(Color.BLUE, Color.BLUE);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        // The view is wider than the square collage box.
        RectF box = new RectF(collage.getAllChildRect());
        long t = SystemClock.uptimeMillis();

        // A sticker a third of the view wide lands in the middle: its opacity handle to half,
        // then a drag to 0.3, 0.35 of the box.
        activity.onBarSelected(R.id.sticker_choose_bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ViewGroup content = activity.findViewById(R.id.edit_content_placeholder);
        View stickers = content.getChildAt(0);
        float cx = collage.getWidth() / 2f;
        float cy = collage.getHeight() / 2f;
        // The opacity handle offset uses the same width / 6 plus 7 dp formula as the pop-up
        // helper, here measured on the collage view.
        float handle = collage.getWidth() / 6f + 7 * activity.getResources().getDisplayMetrics().density;
        touch(stickers, MotionEvent.ACTION_DOWN, t, cx + handle, cy - handle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The opacity slider sits in the application's latest PopupWindow. A setting of 50 makes
        // the sticker half see-through before the finger lifts.
        PopupWindow opacity = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((SeekBar) opacity.getContentView().findViewById(R.id.edit_seek_bar)).setProgress(50);
        touch(stickers, MotionEvent.ACTION_UP, t, cx + handle, cy - handle);
        // A second gesture drags the sticker from the view centre to 0.3 of the box width and 0.35
        // of its height.
        touch(stickers, MotionEvent.ACTION_DOWN, t, cx, cy);
        touch(stickers, MotionEvent.ACTION_MOVE, t, box.left + box.width() * 0.3f, box.top + box.height() * 0.35f);
        touch(stickers, MotionEvent.ACTION_UP, t, box.left + box.width() * 0.3f, box.top + box.height() * 0.35f);
        // The text tool starts with a white text in the middle; a mosaic stroke at 0.7-0.9, 0.8.
        activity.onBarSelected(R.id.text_choose_bar);
        activity.onBarSelected(R.id.view_mosaic_bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View mosaic = content.getChildAt(2);
        // The mosaic stroke runs along 0.8 of the box height, from 0.7 to 0.9 of its width.
        touch(mosaic, MotionEvent.ACTION_DOWN, t, box.left + box.width() * 0.7f, box.top + box.height() * 0.8f);
        touch(mosaic, MotionEvent.ACTION_MOVE, t, box.left + box.width() * 0.9f, box.top + box.height() * 0.8f);
        touch(mosaic, MotionEvent.ACTION_UP, t, box.left + box.width() * 0.9f, box.top + box.height() * 0.8f);

        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(EditPictureActivityTest.saved(activity).path).toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int w = picture.getWidth();
        // The saved picture is square, so the sticker's row at 0.35 of the height is 0.35 of the
        // width. For example, a width of 480 gives row 168.
        int y = Math.round(w * 0.35f);
        // The half see-through sticker: over the photo, and over the white border lighter by half of white.
        assertTrue(Color.red(picture.getPixel(w / 8, y)) > 80);
        // At half opacity, red over the blue photo is about half the sticker's red, while over the
        // white border it is that plus about 255 / 2. The difference must therefore be 128, within
        // 20.
        assertEquals(128, Color.red(picture.getPixel(4, y)) - Color.red(picture.getPixel(w / 8, y)), 20);
        // Inside the mosaic stroke the red channel must be above 150, which a plain blue photo
        // would not give.
        assertTrue(Color.red(picture.getPixel(w * 4 / 5, w * 4 / 5)) > 150);
        int white = 0;
        // Near-white pixels are counted in the window from 5/8 to 15/16 of the width and 7/16 to
        // 9/16 of the height, around the middle. More than 20 of them show the white text was
        // drawn.
        for (int i = w * 5 / 8; i < w * 15 / 16; i++) {
            for (int j = w * 7 / 16; j < w * 9 / 16; j++) {
                white += Color.red(picture.getPixel(i, j)) > 200 && Color.blue(picture.getPixel(i, j)) > 200 ? 1 : 0;
            }
        }
        assertTrue(white > 20);
        // Both sides are ORed with 0x0F0F0F0F, so only the top nibble of each channel counts. For
        // example, 0xFF0004F2 and Color.BLUE both become 0xFF0F0FFF, and that corner must still be
        // the untouched blue photo.
        assertEquals(Color.BLUE | 0x0F0F0F0F, picture.getPixel(w * 3 / 4, w / 8) | 0x0F0F0F0F);
    }
}

package com.almevio.module.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.provider.MediaStore;

import com.almevio.camera.R;
import com.almevio.module.collage.activity.EditCollageActivityTest;
import com.almevio.module.collage.view.CollageLayout;
import com.almevio.module.collage.view.CollageView;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.share.controller.PhotoShareActivity;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.collage.bean.CollageLayout2;
import com.almevio.module.template.bean.TemplatePackageDataBean;
import com.almevio.module.edit.view.StickerChooseBarView;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import testhost.MediaStoreProvider;
import unnamed.BuiltInPacksTest;
import unnamed.CloseEvent;
import unnamed.CollageLayoutConverter;
import unnamed.LocalTemplate;
import unnamed.ShareDialog;

@RunWith(RobolectricTestRunner.class)
public class EditTemplateActivityTest {
    static final String DUO = "editor.beauty.photo.res.template.duo";
    static final String TRIO = "editor.beauty.photo.res.template.trio";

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
        BuiltInPacksTest.waitForFirstRun();
        EditTemplateActivity activity = Robolectric.buildActivity(EditTemplateActivity.class, intent(pkg, colours))
                .setup().get();
        EditCollageActivityTest.settle((CollageLayout) activity.findViewById(R.id.collage_view), colours.length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    @Test
    public void theTemplateGivenOnStartIsAppliedWithItsArtAndRatio() throws Exception {
        EditTemplateActivity activity = open(TRIO, Color.RED, Color.GREEN, Color.BLUE);
        LocalTemplate template = LocalResManager.getInstance().findTemplate(TRIO).getRes();
        CollageLayout collage = activity.findViewById(R.id.collage_view);

        assertFalse(activity.isFinishing());
        assertEquals(3, collage.getCollageController().getLayout().getCellCount());
        assertTrue(collage.getCollageController().getLayout().isEnabled());
        assertEquals((float) template.getWidth() / template.getHeight(),
                collage.getCollageController().getSettings().aspectRatio, 0.0001f);
        assertNotNull(collage.getCollageController().getOverlayBitmap());
        for (CollageView cell : EditCollageActivityTest.cells(collage)) {
            assertNotNull(cell.getSourceBitmap());
        }
    }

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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSavedPictureShowsThePhotosInTheTemplateThenTheSharePage() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        EditTemplateActivity activity = open(DUO, Color.RED, Color.BLUE);

        activity.findViewById(R.id.edit_top_bar_save).performClick();
        Dialog notice = null;
        for (int i = 0; i < 250 && !(notice instanceof ShareDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            notice = ShadowDialog.getLatestDialog();
        }
        assertTrue(notice instanceof ShareDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), next.getComponent().getClassName());
        MediaBean saved = next.getParcelableExtra("extra_media_bean");

        // The template's 4:5 canvas, a JPEG with EXIF, listed in the MediaStore.
        byte[] jpeg = java.nio.file.Files.readAllBytes(new java.io.File(saved.path).toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int w = picture.getWidth();
        int h = picture.getHeight();
        assertEquals(0.8f, (float) w / h, 0.01f);
        assertEquals(activity.getString(R.string.app_name),
                new ExifInterface(saved.path).getAttribute(ExifInterface.TAG_SOFTWARE));
        assertEquals(1, activity.getContentResolver().query(saved.uri, null, null, null, null).getCount());
        // The photos show through the art's holes, the art's colour around them.
        int top = picture.getPixel(w / 2, h * 27 / 100);
        int bottom = picture.getPixel(w / 2, h * 73 / 100);
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
        for (int y : new int[]{h / 50, h / 2, h - h / 50}) {
            int art = picture.getPixel(w / 2, y);
            assertEquals(0xE0, Color.red(art), 12);
            assertEquals(0xF2, Color.green(art), 12);
        }
    }

    @Test
    public void aStickerChosenInTheStoreOpensTheStickerBar() throws Exception {
        EditTemplateActivity activity = open(DUO, Color.RED, Color.BLUE);

        EventBus.getDefault().post(new CloseEvent(0, LocalResManager.ResType.STICKER, null));
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup controlZone = activity.findViewById(R.id.control_zone);
        View open = null;
        for (int i = 0; i < controlZone.getChildCount(); i++) {
            if (controlZone.getChildAt(i).getVisibility() == View.VISIBLE) {
                open = controlZone.getChildAt(i);
            }
        }
        assertTrue(open instanceof StickerChooseBarView);
    }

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

    @Test
    public void aTemplatesCellsBecomeALockedLayoutAndNoCellsNone() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        TemplatePackageDataBean duo = new TemplatePackageDataBean(LocalResManager.getInstance().findTemplate(DUO).getRes());

        CollageLayout2 layout = CollageLayoutConverter.convert(duo);
        assertEquals(2, layout.getCellCount());
        assertTrue(layout.isEnabled());
        assertEquals(0.51f, layout.getArea(1).getRect().top, 0.001f);
        assertEquals(0.95f, layout.getArea(1).getRect().right, 0.001f);

        duo.areas = new ArrayList<>();
        assertNull(CollageLayoutConverter.convert(duo));
    }

    @Test
    public void aTappedCellOpensTheCellMenuAndBackClosesIt() throws Exception {
        EditTemplateActivity activity = open(DUO, Color.RED, Color.BLUE);
        CollageLayout collage = activity.findViewById(R.id.collage_view);
        CollageView cell = EditCollageActivityTest.cells(collage).get(0);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_menu).getVisibility());

        activity.findViewById(R.id.menu_swap).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swap_photo_hint).getVisibility());
        activity.findViewById(R.id.edit_menu_back).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_bar_view).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.edit_menu).getVisibility());
    }
}

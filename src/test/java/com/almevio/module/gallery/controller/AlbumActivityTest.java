/*
 * Drives the gallery screen under Robolectric against a media folder served by a test content
 * provider, checking how each way of starting it turns a tap into a result. Each test starts from
 * three pictures written in setUp. The screen is built from an intent, often one that a plain
 * caller activity fired through a static start method. settle then lets loading finish, and the
 * test taps grid cells found through the pager adapter. Assertions read the intents the screen
 * starts or returns, its toasts and its views. picture and settle are public, so the preview
 * screen's tests reuse this setup.
 */
package com.almevio.module.gallery.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.db.DbHelper;
import com.almevio.module.camera.controller.CameraActivity;
import com.almevio.module.collage.activity.EditCollageActivity;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.controller.EditPictureActivity;
import com.almevio.module.edit.controller.PreviewPhotoActivity;
import com.almevio.module.store.LocalResManager;
import com.almevio.module.store.activity.ShangDianActivity;
import com.almevio.module.template.activity.EditTemplateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import testhost.MediaStoreProvider;
import unnamed.BuiltInPacksTest;
import unnamed.TabPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /**
     * A template package name that the template tests expect to exist once
     * BuiltInPacksTest.waitForFirstRun returns, and to need exactly three photos.
     */
    static final String TRIO = "editor.beauty.photo.res.template.trio";

    /** Writes a small JPEG (GIF for a .gif name) into the media folder, taken at the given time. */
    public static File picture(String folder, String name, long time) throws Exception {
        // Files go under the test provider's folder, so the screen's media queries see them.
        File file = new File(MediaStoreProvider.folder(), folder + "/" + name);
        // ImageIO does not create folders, so the parent is made first; mkdirs does nothing when
        // it already exists.
        file.getParentFile().mkdirs();
        // A blank 40x30 image whose format follows the extension: GIF for .gif, JPEG otherwise.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), name.endsWith(".gif") ? "gif" : "jpg", file);
        // Stored as the file's last-modified time in milliseconds; the orders the tests expect
        // follow it, newest first.
        file.setLastModified(time);
        return file;
    }

    /** Lets the app's threads, the main looper and the layout passes run. */
    public static void settle() throws Exception {
        // Fifteen rounds of a 20 ms real sleep, which gives other threads time to post results,
        // each followed by 100 ms of main-looper time to run what is due. In all that is about 0.3
        // s of real time and 1.5 s of looper time.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static RecyclerView grid(AlbumActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.gallery_view_pager);
        // Takes the tab's fragment from the pager adapter; its root view must itself be the
        // RecyclerView for the cast to hold.
        return (RecyclerView) ((TabPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers settle before tapping.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static AlbumActivity open(Intent intent) throws Exception {
        // setup runs the lifecycle through resume, and settle then lets the media listing fill the
        // grids.
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    @Before
    public void setUp() throws Exception {
        // Granted before each test so the screen can read the folder; the denial test withdraws
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Two pictures in DCIM/Camera and one in Pictures/Trip give two folders. Newest first, the
        // photos tab holds b.jpg (3000000), c.jpg (2000000) and a.jpg (1000000), so positions 0, 1
        // and 2 mean b, c and a in the tests below.
        picture("DCIM/Camera", "a.jpg", 1000000L);
        picture("DCIM/Camera", "b.jpg", 3000000L);
        picture("Pictures/Trip", "c.jpg", 2000000L);
    }

    @Test
    public void thePhotosTabListsThePicturesNewestFirstAndATapOpensThePreview() throws Exception {
        AlbumActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class));
        ViewPager pager = activity.findViewById(R.id.gallery_view_pager);
        // Tab 0 is the photos tab, titled from the resources.
        assertEquals(activity.getString(R.string.gallery_tab_photos), pager.getAdapter().getPageTitle(0));
        RecyclerView photos = grid(activity, 0);
        assertEquals(3, photos.getAdapter().getItemCount());

        // Position 0 is the newest picture, b.jpg, sent to the preview under key_media_bean.
        tap(photos, 0);

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewPhotoActivity.class.getName(), preview.getComponent().getClassName());
        MediaBean bean = preview.getParcelableExtra("key_media_bean");
        assertTrue(bean.path.endsWith("b.jpg"));
    }

    @Test
    public void aFolderOpensItsSubAlbumAndBackClosesItThenTheScreen() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is built from the intent startAlbum fired, read back from the caller's
        // shadow.
        AlbumActivity.startAlbum(caller, true);
        AlbumActivity activity = open(shadowOf(caller).getNextStartedActivity());
        RecyclerView folders = grid(activity, 1);
        // Tab 1 lists the folders Camera and Trip, with Trip second, as tapping position 1 shows.
        assertEquals(2, folders.getAdapter().getItemCount());

        tap(folders, 1);
        settle();

        // The sub-album header shows the folder's last path segment.
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.gallery_sub_title)).getText().toString());
        // The sub-album list is found through its fragment tag and holds only c.jpg.
        RecyclerView sub = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("tag_sub_albums").getView();
        assertEquals(1, sub.getAdapter().getItemCount());
        tap(sub, 0);
        MediaBean bean = shadowOf(activity).getNextStartedActivity().getParcelableExtra("key_media_bean");
        assertTrue(bean.path.endsWith("c.jpg"));

        // The first back closes the open sub-album and keeps the screen; only the second back
        // finishes it.
        activity.findViewById(R.id.gallery_back).performClick();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_sub_container).getVisibility());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.gallery_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickModeReturnsTheChosenUri() throws Exception {
        // A GET_CONTENT intent for images puts the screen in pick mode, where a tap returns a
        // result instead of opening the preview.
        AlbumActivity activity = open(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .setClass(RuntimeEnvironment.getApplication(), AlbumActivity.class));

        // Position 1 is c.jpg.
        tap(grid(activity, 0), 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        File c = new File(MediaStoreProvider.folder(), "Pictures/Trip/c.jpg");
        // The returned URI must open to the same file, so the stream's available byte count is
        // compared with the file's length.
        assertEquals(c.length(), activity.getContentResolver().openInputStream(uri).available());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withAnEditFunctionATapOpensTheEditorWithThatTool() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The tool id passed here must come back as edit_func on the editor intent after a tap.
        AlbumActivity.startWithEditFunc(caller, R.id.filter_bar);
        AlbumActivity activity = open(shadowOf(caller).getNextStartedActivity());

        tap(grid(activity, 0), 0);

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPictureActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(R.id.filter_bar, editor.getIntExtra("edit_func", 0));
    }

    @Test
    public void theRouterLinkOpensTheEditorWithToolAndData() throws Exception {
        // buildRouterUrl turns a tool id and a data string into a link, which the package manager
        // resolves to a manifest activity whose class name the intent then carries. If nothing
        // matches the link, resolveActivity returns null and the test fails here.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(AlbumActivity.buildRouterUrl(R.id.sticker_choose_bar, "pack1")));
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent resolved = new Intent(link).setClassName(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        AlbumActivity activity = open(resolved);

        tap(grid(activity, 0), 0);

        // The link's tool id and data reach the editor as edit_func and intent_type_extra.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPictureActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(R.id.sticker_choose_bar, editor.getIntExtra("edit_func", 0));
        assertEquals("pack1", editor.getStringExtra("intent_type_extra"));
    }

    @Test
    public void collageSelectionFillsTheStripRemovesOnTapAndOpensTheCollageEditor() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumActivity.startForCollage(caller, new ArrayList<MediaBean>());
        AlbumActivity activity = open(shadowOf(caller).getNextStartedActivity());
        RecyclerView photos = grid(activity, 0);
        RecyclerView strip = activity.findViewById(R.id.selected_content_recycler_view);

        // Taps on b, c and b again: the same picture can be chosen twice, giving three strip
        // entries and a count tip of 3.
        tap(photos, 0);
        tap(photos, 1);
        tap(photos, 0);
        settle();
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.gallery_select_tips_4, "3"),
                ((TextView) activity.findViewById(R.id.select_count_tips)).getText().toString());
        // Tapping the first strip entry removes it, leaving c, then b.
        tap(strip, 0);
        settle();
        assertEquals(2, activity.getSelectedMedia().size());
        assertEquals(2, strip.getAdapter().getItemCount());

        // OK sends the selection in strip order under media_bean, so c.jpg comes first.
        activity.findViewById(R.id.select_ok).performClick();

        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditCollageActivity.class.getName(), collage.getComponent().getClassName());
        ArrayList<MediaBean> list = collage.getParcelableArrayListExtra("media_bean");
        assertTrue(list.get(0).path.endsWith("c.jpg"));
        assertTrue(list.get(1).path.endsWith("b.jpg"));
    }

    /** A collage start that reaches the open screen brings its selection into the strip. */
    @Test
    public void aNewCollageStartReplacesTheSelectionInTheStrip() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumActivity.startForCollage(caller, new ArrayList<MediaBean>());
        AlbumActivity activity = open(shadowOf(caller).getNextStartedActivity());
        tap(grid(activity, 0), 0);
        tap(grid(activity, 0), 1);

        // A second collage start carrying only the first chosen picture goes to the open screen's
        // onNewIntent. The strip must drop to that one entry and then grow from it, not from the
        // earlier two.
        AlbumActivity.startForCollage(caller, new ArrayList<MediaBean>(activity.getSelectedMedia().subList(0, 1)));
        activity.onNewIntent(shadowOf(caller).getNextStartedActivity());
        RecyclerView strip = activity.findViewById(R.id.selected_content_recycler_view);
        assertEquals(1, strip.getAdapter().getItemCount());
        tap(grid(activity, 0), 2);
        assertEquals(2, activity.getSelectedMedia().size());
        assertEquals(2, strip.getAdapter().getItemCount());
    }

    @Test
    public void aCollageTakesAtMostTwelvePhotos() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumActivity.startForCollage(caller, new ArrayList<MediaBean>());
        AlbumActivity activity = open(shadowOf(caller).getNextStartedActivity());
        RecyclerView photos = grid(activity, 0);

        // Thirteen taps cycle over the three pictures; the thirteenth is refused at the
        // twelve-photo limit with a tip naming 12.
        for (int i = 0; i < 13; i++) {
            tap(photos, i % 3);
        }

        assertEquals(12, activity.getSelectedMedia().size());
        assertEquals(activity.getString(R.string.gallery_select_tips_5, "12"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTemplateNeedsExactlyItsPhotoCountThenOpensTheTemplateEditor() throws Exception {
        // Waits for the built-in packs to be stored, so TRIO can be found.
        BuiltInPacksTest.waitForFirstRun();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumActivity.startForTemplate(caller, TRIO, new ArrayList<MediaBean>());
        AlbumActivity activity = open(shadowOf(caller).getNextStartedActivity());
        RecyclerView photos = grid(activity, 0);
        View ok = activity.findViewById(R.id.select_ok);

        tap(photos, 0);
        tap(photos, 1);
        // With two of three photos chosen, OK only shows the tip naming 3 and starts nothing.
        ok.performClick();
        assertEquals(activity.getString(R.string.gallery_select_tips_6, "3"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(photos, 2);
        // Position 0 again would be a fourth photo, so it is refused with the limit tip and the
        // count stays 3.
        tap(photos, 0);
        assertEquals(activity.getString(R.string.gallery_select_tips_5, "3"), ShadowToast.getTextOfLatestToast());
        assertEquals(3, activity.getSelectedMedia().size());

        // With exactly three photos, OK opens the template editor with the package name and all
        // three photos.
        ok.performClick();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTemplateActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(TRIO, editor.getStringExtra("template_pkg_name"));
        assertEquals(3, editor.getParcelableArrayListExtra("media_bean").size());
    }

    @Test
    public void aTemplateGoneBeforeOkOffersTheStore() throws Exception {
        BuiltInPacksTest.waitForFirstRun();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumActivity.startForTemplate(caller, TRIO, new ArrayList<MediaBean>());
        AlbumActivity activity = open(shadowOf(caller).getNextStartedActivity());
        for (int i = 0; i < 3; i++) {
            tap(grid(activity, 0), i);
        }
        // Deletes the template record after the photos are chosen, so OK finds it missing.
        DbHelper.getInstance().getDaoSession().getTemplateDao().delete(LocalResManager.getInstance().findTemplate(TRIO));

        // OK then shows a dialog, whose positive button starts the store screen and finishes this
        // one.
        activity.findViewById(R.id.select_ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShangDianActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSinglePickForAResultReturnsTheMedia() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Single-pick mode for a result: one tap sets RESULT_OK and returns the picture under
        // change_media_bean.
        AlbumActivity.startForTemplateChangeResult(caller, 1);
        AlbumActivity activity = open(shadowOf(caller).getNextStartedActivity());

        // Position 2 is the oldest picture, a.jpg.
        tap(grid(activity, 0), 2);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MediaBean bean = shadowOf(activity).getResultIntent().getParcelableExtra("change_media_bean");
        assertTrue(bean.path.endsWith("a.jpg"));
    }

    @Test
    public void theCameraButtonOpensTheCamera() throws Exception {
        AlbumActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class));

        activity.findViewById(R.id.gallery_camera).performClick();

        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedStorageShowsTheTip() throws Exception {
        // Denied before the screen opens, so the screen asks for the permission on start.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlbumActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class));

        // The refusal is fed back with the request code the screen itself used.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(activity.getString(R.string.tips_of_gallery_permission), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks the full-screen photo preview under Robolectric: paging, the position counter, deleting
 * after a confirmation, sharing, and the camera and back buttons. Each test writes three pictures
 * with the gallery tests' picture helper into a folder served by a test media provider, and lists
 * them through MediaRepository. It then opens the preview on one picture by building it from the
 * intent that the start method fires. After each action, settle lets background work and the main
 * looper run before the test reads the counter text, the pager, the started intents, the files on
 * disk or a fresh media query.
 */
package com.almevio.module.edit.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.camera.controller.CameraActivity;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.edit.utils.MediaTypes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import testhost.MediaStoreProvider;
import unnamed.MediaRepository;

import static com.almevio.module.gallery.controller.AlbumActivityTest.picture;
import static com.almevio.module.gallery.controller.AlbumActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewPhotoActivityTest {

    /**
     * The three pictures as MediaRepository lists them; each test picks the preview's start item
     * and its expected results by index into this list.
     */
    private List<MediaBean> media;

    @Before
    public void setUp() throws Exception {
        // Granted before anything reads the folder, so the repository and the screen can list and
        // delete the pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the test provider under the media store authority, so media queries resolve to
        // it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The three times give a fixed order, and only the middle picture is a GIF.
        picture("DCIM/Camera", "a.jpg", 1000000L);
        picture("DCIM/Camera", "b.gif", 2000000L);
        picture("DCIM/Camera", "c.jpg", 3000000L);
        // Queried only after all three files exist, so the list has three entries.
        media = MediaRepository.queryMedia(RuntimeEnvironment.getApplication(), null);
    }

    /** Opens the preview from the gallery on the given item of the root album. */
    private PreviewPhotoActivity open(int index) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewPhotoActivity.start(caller, media.get(index), true);
        // The intent that start fired is only recorded on the caller's shadow, so it is read from
        // there and used to build and set up the preview.
        PreviewPhotoActivity activity = Robolectric.buildActivity(PreviewPhotoActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Settling here means the tests can read the pager and the title at once.
        settle();
        return activity;
    }

    /**
     * Reads the counter, which the tests expect as one-based position over item count: index 1 of
     * three reads 2/3.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.photo_preview_title)).getText().toString();
    }

    private static void confirmDelete(Activity activity) {
        // Delete asks first; the positive button of the newest dialog confirms it.
        activity.findViewById(R.id.photo_preview_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work queued by the confirmation happen before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnTheChosenPictureAndASwipeMovesTheCount() throws Exception {
        // Index 1 must be the GIF, so this test opens the preview on a non-JPEG item.
        assertEquals(MediaTypes.GIF, media.get(1).type);
        PreviewPhotoActivity activity = open(1);
        ViewPager pager = activity.findViewById(R.id.photo_preview_vp);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", title(activity));

        // Paging to the last item must change the counter to 3/3 once settled.
        pager.setCurrentItem(2);
        settle();

        assertEquals("3/3", title(activity));
        // Edit follows the page now shown, not the item the preview opened on: the started intent
        // carries media.get(2) under media_bean.
        activity.findViewById(R.id.photo_preview_edit).performClick();
        MediaBean edited = shadowOf(activity).getNextStartedActivity().getParcelableExtra("media_bean");
        assertEquals(media.get(2), edited);
    }

    @Test
    public void deleteAfterConfirmRemovesThePictureAndStepsBack() throws Exception {
        PreviewPhotoActivity activity = open(2);

        confirmDelete(activity);
        settle();

        // Deleting the last of three removes the file from disk and from the media listing,
        // leaving two.
        assertFalse(new File(media.get(2).path).exists());
        assertEquals(2, MediaRepository.queryMedia(activity, null).size());
        // The pager steps back to index 1, so the counter reads 2/2 and the screen stays open.
        assertEquals("2/2", title(activity));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.photo_preview_vp)).getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteAtTheFirstPictureStaysAtTheFirstAndTheLastOneClosesTheScreen() throws Exception {
        PreviewPhotoActivity activity = open(0);

        // Deleting at index 0 keeps the pager on the first item: the counter reads 1/2, then 1/1.
        confirmDelete(activity);
        settle();
        assertEquals("1/2", title(activity));
        confirmDelete(activity);
        settle();
        assertEquals("1/1", title(activity));
        // The third delete empties the list and the screen finishes; the looper idle inside
        // confirmDelete is enough to show it, with no settle.
        confirmDelete(activity);

        assertTrue(activity.isFinishing());
        assertEquals(0, MediaRepository.queryMedia(activity, null).size());
    }

    @Test
    public void shareOffersTheSystemChooserWithThePicture() throws Exception {
        PreviewPhotoActivity activity = open(0);

        activity.findViewById(R.id.photo_preview_share).performClick();

        // Share starts the system chooser, and the wrapped send intent carries the picture's
        // content URI as its stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(media.get(0).uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theCameraButtonOpensTheCameraAndBackCloses() throws Exception {
        PreviewPhotoActivity activity = open(0);

        // The camera button starts CameraActivity, and back finishes the preview.
        activity.findViewById(R.id.photo_preview_camera).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.photo_preview_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteInAnAlbumWithNoPicturesDoesNothing() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MediaBean gone = new MediaBean();
        // The bean names only a path under a cache folder that holds no pictures, and the preview
        // is started with false instead of true.
        gone.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty/x.jpg").getPath();
        PreviewPhotoActivity.start(caller, gone, false);
        PreviewPhotoActivity activity = Robolectric.buildActivity(PreviewPhotoActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        settle();

        // Confirming a delete with nothing to delete must neither finish the screen nor remove any
        // of the three listed pictures.
        confirmDelete(activity);

        assertFalse(activity.isFinishing());
        assertEquals(3, MediaRepository.queryMedia(activity, null).size());
    }
}

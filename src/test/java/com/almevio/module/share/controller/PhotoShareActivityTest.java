/*
 * Robolectric tests of the photo share page: which apps its grid lists and in what order, how the
 * picture is loaded and shown, where back and home lead from each entrance, and what tapping a
 * cell sends. Static helpers register fake share targets with the shadow package manager, build a
 * picture bean and launch the page through its own launcher intent; RateHelperTest reuses them.
 * sendTargets runs before launch because the grid is already filled when setup returns.
 */
package com.almevio.module.share.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.almevio.camera.R;
import com.almevio.module.edit.bean.MediaBean;
import com.almevio.module.gallery.controller.AlbumActivity;
import com.almevio.module.main.controller.HomeActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import testhost.MediaStoreProvider;
import unnamed.CameraInfo;
import unnamed.ShareAdapter;
import unnamed.ShareHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoShareActivityTest {

    /**
     * Builds a resolver entry whose activity is the package name plus ".Send"; the tap test checks
     * for that class name.
     */
    private static ResolveInfo sendTarget(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Send";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    /** Registers apps that take a shared picture (SEND image/*); the preferred ones are installed. */
    public static void sendTargets(String... packages) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String pkg : packages) {
            if (java.util.Arrays.asList(ShareHelper.packageNames()).contains(pkg)) {
                PackageInfo info = new PackageInfo();
                info.packageName = pkg;
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = pkg;
                pm.installPackage(info);
            }
            pm.addResolveInfoForIntent(send, sendTarget(pkg));
        }
    }

    /** A picture the app has not loaded before (Glide's loads outlive a test). */
    public static MediaBean bean() {
        MediaBean bean = new MediaBean();
        // The same uri comes back from each call, so tests compare sent streams with bean().uri.
        bean.uri = Uri.parse("content://media/external/images/media/99");
        return bean;
    }

    /** Opens the page the way the host's save does (the launcher's own intent). */
    public static PhotoShareActivity launch(Activity host, MediaBean bean, int entranceFlag, IntentFrom from) {
        // Taking the launcher's own intent keeps the extras as the page expects them; entrance 1
        // with a null source throws here, as the editor test shows.
        PhotoShareActivity.Launcher.launch(host, bean, entranceFlag, from);
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoShareActivity.class, started).setup().get();
    }

    static ShareAdapter grid(PhotoShareActivity activity) {
        // Assumes share_rv already holds its ShareAdapter after setup.
        return (ShareAdapter) ((RecyclerView) activity.findViewById(R.id.share_rv)).getAdapter();
    }

    /**
     * Three apps take pictures: three columns, the installed preferred app first, then the other
     * apps (without the preferred one again), then "More".
     */
    @Test
    public void showsPreferredAppOnceThenOthersAndMore() {
        // Three targets give three cells: com.whatsapp first, com.example.b second, More last, so
        // com.example.c is left out.
        sendTargets("com.whatsapp", "com.example.b", "com.example.c");
        PhotoShareActivity activity = launch(Robolectric.setupActivity(Activity.class), bean(), 0, null);

        ShareAdapter adapter = grid(activity);
        assertEquals(3, adapter.getItemCount());
        assertEquals("com.whatsapp", adapter.getItem(0).packageName);
        assertEquals("com.example.b", adapter.getItem(1).packageName);
        assertEquals(ShareHelper.morePackageName(), adapter.getItem(2).packageName);
    }

    /** Nine targets: six columns, the installed preferred apps first, three others, then "More". */
    @Test
    public void capsTheGridAtSixWithMoreLast() {
        // Nine targets are capped at six cells: two preferred installed apps, three others in
        // registration order, then More; com.example.d to g are dropped.
        sendTargets("com.example.a", "com.whatsapp", "com.example.b", "com.example.c", "com.instagram.android",
                "com.example.d", "com.example.e", "com.example.f", "com.example.g");
        PhotoShareActivity activity = launch(Robolectric.setupActivity(Activity.class), bean(), 0, null);

        RecyclerView list = activity.findViewById(R.id.share_rv);
        assertEquals(6, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        ShareAdapter adapter = grid(activity);
        // Instagram comes before WhatsApp although it is registered later, so the preferred apps
        // follow an order of their own.
        String[] expected = {"com.instagram.android", "com.whatsapp", "com.example.a", "com.example.b",
                "com.example.c", ShareHelper.morePackageName()};
        assertEquals(expected.length, adapter.getItemCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], adapter.getItem(i).packageName);
        }
    }

    /** The camera's save opens the page on the saved picture; back closes it, home opens home. */
    @Test
    public void cameraSaveShowsThePictureAndBackClosesAndHomeGoesHome() throws Exception {
        // Registers MediaStoreProvider under the media store authority so that
        // CameraInfo.insertImage can insert the file and return its uri.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File file = new File(MediaStoreProvider.folder(), "saved.jpg");
        // A 40 by 30 picture is wider than tall; the check below relies on that shape surviving
        // the load.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        MediaBean saved = new MediaBean();
        saved.path = file.getPath();
        saved.uri = CameraInfo.insertImage(RuntimeEnvironment.getApplication(), file, "image/jpeg", 0L, null, 0, 40, 30);
        sendTargets("com.example.a");
        PhotoShareActivity activity = launch(Robolectric.setupActivity(Activity.class), saved, 0, null);
        ImageView picture = activity.findViewById(R.id.share_picture);
        // Each round sleeps in real time so background loading threads can run, then gives the
        // main looper 100 ms to deliver their results; 15 rounds allow about 300 ms of real time.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // Assumes the image view now holds a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertTrue(shown.getWidth() > shown.getHeight());
        // Home is tapped first so its started intent is read before back finishes the page.
        activity.findViewById(R.id.share_home).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.share_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** From an editor: back reopens the gallery and stays, system back goes home and closes. */
    @Test
    public void editorEntranceBackReopensTheGalleryAndSystemBackGoesHome() {
        sendTargets("com.example.a");
        Activity editor = Robolectric.setupActivity(Activity.class);
        try {
            // Entrance 1 without a source is rejected by the launcher with
            // IllegalArgumentException.
            PhotoShareActivity.Launcher.launch(editor, bean(), 1, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // launchWithFinish with IntentFrom.NORMAL and true finishes the editor as well as starting
        // the page.
        PhotoShareActivity.Launcher.launchWithFinish(editor, bean(), 1, IntentFrom.NORMAL, true);
        assertTrue(editor.isFinishing());
        Intent started = shadowOf(editor).getNextStartedActivity();
        PhotoShareActivity activity = Robolectric.buildActivity(PhotoShareActivity.class, started).setup().get();

        // From this entrance the page's back button reopens the album and leaves the page open,
        // unlike the camera entrance, where it finishes.
        activity.findViewById(R.id.share_back).performClick();
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Tapping an app sends it the picture; "More" opens the system chooser with the picture. */
    @Test
    public void tappingAnAppSendsThePictureAndMoreOpensTheChooser() {
        sendTargets("com.example.a", "com.example.b");
        PhotoShareActivity activity = launch(Robolectric.setupActivity(Activity.class), bean(), 0, null);
        RecyclerView list = activity.findViewById(R.id.share_rv);

        // Two targets give two cells: com.example.a at position 0 and More at position 1, so
        // com.example.b has no cell.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send goes straight to the resolver's own activity, not through a chooser.
        assertEquals("com.example.a.Send", sent.getComponent().getClassName());
        assertEquals(bean().uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertEquals(bean().uri, inner.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Without a picture the page closes before building anything.
     */
    @Test
    public void closesWithoutPicture() {
        // With no intent extras there is no bean, so setup ends with the page finishing.
        PhotoShareActivity activity = Robolectric.buildActivity(PhotoShareActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}

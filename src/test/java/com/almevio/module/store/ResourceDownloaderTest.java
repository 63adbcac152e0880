/*
 * Runs the resource downloader end to end against a local HTTP server that setUp starts for each
 * test. The server sends the sticker_dots pack for one path and junk bytes for all others. A
 * listener records progress, failure and completion as short strings in events. Each test starts a
 * download, then polls with waitFor, which also drains the Robolectric main looper, until an event
 * or a button state appears. It then checks the file on disk, the sticker record in
 * LocalResManager, or the store button's state and dialogs.
 */
package com.almevio.module.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.LinearLayout;

import com.almevio.camera.R;
import com.almevio.db.StickerEntity;
import com.almevio.module.store.view.ResUpdateDialog;
import com.almevio.module.store.view.StoreDownloadButton;
import com.almevio.module.store.view.VideoDialog;
import com.app.OneApplication;
import com.space.dlmodule.DLDownLoadManager;
import com.space.dlmodule.DownloadListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.ActivityStack;
import unnamed.BuiltInPacksTest;
import unnamed.DownloadTask;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {
    /**
     * Bound to port 0 in setUp so the system picks a free port; url() reads the real port back
     * from it.
     */
    private HttpServer server;
    /**
     * Filled by the download callbacks and read both by waitFor checks and by position, as in the
     * second-last entry check after completion.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Turns each callback into a plain string such as "progress 100", "error " plus the code, or
     * "complete", so tests can check order with ordinary list lookups.
     */
    private final DownloadListener listener = new DownloadListener.Callback() {
        @Override
        public void onProgress(DownloadTask task, int progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onFailed(DownloadTask task, int errorCode, String errorMsg) {
            events.add("error " + errorCode);
        }

        @Override
        public void onComplete(DownloadTask task) {
            events.add("complete");
        }
    };

    /** Serves a sticker pack at /dots.apk and junk at /junk.apk on 127.0.0.1. */
    @Before
    public void setUp() throws Exception {
        // Waits on BuiltInPacksTest's first-run hook before any LocalResManager lookups in the
        // tests below.
        BuiltInPacksTest.waitForFirstRun();
        // The whole raw resource is read into memory once, so every request for the pack gets the
        // same bytes.
        byte[] pack = OneApplication.getInstance().getResources().openRawResource(R.raw.sticker_dots).readAllBytes();
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default
        // is used.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the exact path /dots.apk gets the pack. Any other path, such as /junk.apk or
            // /locked.apk, gets 1000 zero bytes, which the junk test expects to be discarded.
            byte[] body = exchange.getRequestURI().getPath().equals("/dots.apk") ? pack : new byte[1000];
            // Sending the exact length up front gives the response a fixed Content-Length, for
            // example 1000 for the junk body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ResourceDownloader.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        // The downloader is a singleton, so the listener must be removed here or it would keep
        // recording into this instance's list during later tests.
        ResourceDownloader.getInstance().removeListener(listener);
        server.stop(0);
    }

    private String url(String path) {
        // Builds a loopback URL on the port the server actually bound; for example, path
        // "/dots.apk" on port 54321 ends in ":54321/dots.apk".
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Polls done every 10 ms and idles the main looper each round, so callbacks posted to the UI
     * thread can run. It fails with "timed out" once 10 seconds pass without done turning true.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Work posted to the main looper would otherwise stay queued, and done could stay
            // false until the timeout.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadsAPackIntoItsDirAndRecordsIt() throws Exception {
        String url = url("/dots.apk");
        ResourceDownloader.getInstance().download(LocalResManager.ResType.STICKER, url, "dots", null);
        waitFor(() -> events.contains("complete"));

        // getLocalPath derives the target file from the resource type and URL alone, so the test
        // can find the file without asking the download task.
        String path = ResourceDownloader.getLocalPath(LocalResManager.ResType.STICKER, url);
        assertTrue(new File(path).isFile());
        assertTrue(path.startsWith(ResourceDirs.stickerDir));
        // The pack must have been parsed and recorded: its sticker entry points at the downloaded
        // file and carries the pack's own title.
        StickerEntity sticker = LocalResManager.getInstance().findSticker("editor.beauty.photo.res.sticker.dots");
        assertEquals(path, sticker.getPath());
        assertEquals("Dots", sticker.getRes().getTitle());
        // The entry just before "complete" must be 100 percent progress, so the final progress
        // report comes before completion.
        assertEquals("progress 100", events.get(events.size() - 2));
    }

    @Test
    public void aFileThatIsNoPackIsDeletedAndNotRecorded() throws Exception {
        String url = url("/junk.apk");
        // Counted first so the final check proves that no record was added.
        int before = LocalResManager.getInstance().getStickers().size();
        ResourceDownloader.getInstance().download(LocalResManager.ResType.STICKER, url, "junk", null);
        // Junk still ends in "complete" rather than an error event; the rejection shows only in
        // the file being removed and no record added.
        waitFor(() -> events.contains("complete"));

        assertFalse(new File(ResourceDownloader.getLocalPath(LocalResManager.ResType.STICKER, url)).exists());
        assertEquals(before, LocalResManager.getInstance().getStickers().size());
    }

    /**
     * The store button downloads a free item and turns to "apply"; a reward item waits for an ad
     * that never rewards; an item past the supported version asks for an app update.
     */
    @Test
    public void storeButtonDownloadsFreeItemsOnly() throws Exception {
        String dots = "editor.beauty.photo.res.sticker.dots";
        // Removes the dots record first, so the button starts with the pack absent and offers a
        // download.
        LocalResManager.getInstance().deleteSticker(LocalResManager.getInstance().findSticker(dots));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the top of the stack, as each of the app's screens puts itself there
        ActivityStack.add(activity);
        LinearLayout layout = new LinearLayout(activity);
        activity.setContentView(layout);
        StoreDownloadButton free = new StoreDownloadButton(activity);
        StoreDownloadButton locked = new StoreDownloadButton(activity);
        StoreDownloadButton newer = new StoreDownloadButton(activity);
        layout.addView(free);
        layout.addView(locked);
        layout.addView(newer);

        // The last argument is the pack version. Version 1 here downloads, while version 2 for the
        // newer button below leads to the update dialog.
        free.bindRes(LocalResManager.ResType.STICKER, url("/dots.apk"), dots, 1);
        assertEquals(activity.getString(R.string.store_download_btn_3), free.getText().toString());
        free.performClick();
        // The state changes at once on click, before any bytes arrive; waitFor then polls until
        // state 2, which the button reaches when the download ends.
        assertEquals(1, free.getState());
        waitFor(() -> free.getState() == 2);
        assertEquals(activity.getString(R.string.store_download_btn_1), free.getText().toString());

        locked.bindRes(LocalResManager.ResType.STICKER, url("/locked.apk"), "editor.locked", 1);
        // Marking the item as video-gated makes the click show VideoDialog instead of starting a
        // download.
        locked.setVideoHint(true, url("/locked.png"));
        assertEquals(activity.getString(R.string.store_download_btn_2), locked.getText().toString());
        locked.performClick();
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video instanceof VideoDialog);
        // Confirming asks for the ad; no reward arrives in this test, so after idling, the button
        // is back at state 0.
        video.findViewById(R.id.video_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, locked.getState());
        // Tasks are looked up by ResourceDownloader.hashOf(url), so a null result proves no
        // download was queued for the locked pack.
        assertNull(DLDownLoadManager.getInstance().findTask(ResourceDownloader.hashOf(url("/locked.apk"))));

        // Version 2 is past what the button accepts, so the click opens ResUpdateDialog and leaves
        // the state at 0.
        newer.bindRes(LocalResManager.ResType.STICKER, url("/newer.apk"), "editor.newer", 2);
        newer.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResUpdateDialog);
        assertEquals(0, newer.getState());
    }
}

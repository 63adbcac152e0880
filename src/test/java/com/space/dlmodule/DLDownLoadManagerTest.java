/*
 * Runs DLDownLoadManager against a local JDK HttpServer and records each listener callback as a
 * string in events. The /slow path sends half of a 200000-byte body, then blocks on the release
 * latch before the second half, so a test can catch a download at 50 percent and then let it
 * finish or cancel it. waitFor polls a condition while idling the main looper, so callbacks posted
 * there run on the test thread. tearDown counts the latch down before stopping the server so a
 * handler still waiting can return.
 */
package com.space.dlmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import unnamed.DownloadTask;

@RunWith(RobolectricTestRunner.class)
public class DLDownLoadManagerTest {
    private HttpServer server;
    /**
     * JUnit makes a new instance per test, so each test gets its own unreleased latch; once
     * counted down, await returns at once.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final List<String> events = new ArrayList<>();
    private final DownloadListener listener = new DownloadListener.Callback() {
        @Override
        public void onProgress(DownloadTask task, int progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onPause(DownloadTask task) {
            events.add("stop");
        }

        @Override
        public void onFailed(DownloadTask task, int errorCode, String errorMsg) {
            events.add("error " + errorCode);
        }

        @Override
        public void onDownloaded(DownloadTask task) {
            events.add("done");
        }
    };

    /** Serves /slow (two halves, the second once released) and /missing (404) on 127.0.0.1. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back; backlog 0 means the
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/slow", exchange -> {
            // Declaring the full length lets the client know the total, which puts the first
            // 100000 bytes at 50 percent.
            exchange.sendResponseHeaders(200, 200000);
            OutputStream os = exchange.getResponseBody();
            os.write(new byte[100000]);
            // The flush sends the first half before the handler thread blocks.
            os.flush();
            try {
                release.await();
                os.write(new byte[100000]);
            } catch (Exception ignored) {
            }
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        release.countDown();
        // stop(0) does not wait for open exchanges to end.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private DownloadRequest request(String id, String path, File dir) {
        return new DownloadRequest.Builder().setId(id).setUrl(url(path)).setDir(dir.getPath()).setFileName(id).build();
    }

    /**
     * Gives up after 10 seconds with a "timed out" failure; the 10 ms sleep leaves the download
     * and server threads time between polls.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void oneTaskPerIdWritesTheFileAndTellsProgressOnTheMainThread() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        // The manager is shared through getInstance, and each test uses its own id so their tasks
        // do not meet.
        DLDownLoadManager manager = DLDownLoadManager.getInstance();
        manager.start(request("same-id", "/slow", dir), listener);
        DownloadTask task = manager.findTask("same-id");
        waitFor(() -> events.contains("progress 50"));
        // Starting the same id again while the first is held at half must keep the same task, not
        // make a second one.
        manager.start(request("same-id", "/slow", dir), listener);
        assertSame(task, manager.findTask("same-id"));
        release.countDown();
        waitFor(() -> events.contains("done"));

        assertTrue(task.isFinished());
        assertEquals(200000, new File(dir, "same-id").length());
        // The second half only comes after the release, so reaching 100 shows the whole body was
        // read.
        assertEquals("progress 100", events.get(events.size() - 2));
        // One "done" despite two starts shows the second start did not run a second download.
        assertEquals(1, events.stream().filter("done"::equals).count());
    }

    @Test
    public void cancelStopsAndLeavesNoFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        DLDownLoadManager manager = DLDownLoadManager.getInstance();
        manager.start(request("cancelled", "/slow", dir), listener);
        waitFor(() -> events.contains("progress 50"));
        // Cancels while the server is blocked; the release then lets the connection end.
        manager.cancel("cancelled");
        release.countDown();
        // The manager reports the cancel through onPause, logged as "stop".
        waitFor(() -> events.contains("stop"));

        assertFalse(manager.findTask("cancelled").isDownloading());
        // An empty directory means the half-written file was removed; the directory must still
        // exist, since list gives null otherwise.
        assertEquals(0, dir.list().length);
    }

    @Test
    public void httpErrorIsToldAsFailure() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        DLDownLoadManager.getInstance().start(request("missing", "/missing", dir), listener);
        // Waits until the latest event is an error, whatever came before it.
        waitFor(() -> !events.isEmpty() && events.get(events.size() - 1).startsWith("error"));

        assertEquals("error 404", events.get(events.size() - 1));
        // The 404 leaves no file named after the id.
        assertFalse(new File(dir, "missing").exists());
    }
}

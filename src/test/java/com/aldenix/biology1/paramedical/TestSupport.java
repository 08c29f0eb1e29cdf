/*
 * Shared user steps and device setup for the Robolectric tests. setUpDevice marks WIFI connected
 * and sends AsyncTask work to a single-thread executor, so finishDownloads can wait for every
 * queued download and then run its results on the main looper. The download helpers start a local
 * HttpServer, tap a list row, wait through finishDownloads, and stop the server even on failure.
 * openPlayer writes a video file and its duration, then walks from the launcher to the category
 * and on to the player. setUpDevice must run before any download helper, because those helpers use
 * the downloads field.
 */
package com.aldenix.biology1.paramedical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The user's steps the tests share: starting from the launcher, tapping rows, the test's own
 * content server on 127.0.0.1 and waiting for downloads.
 */
class TestSupport {
    /**
     * Used both as the category's directory name under files and in the metadata path.
     */
    static final String CELL_BIOLOGY = "Cell Biology";
    /**
     * The executor currently given to AsyncTask. It is replaced after every finishDownloads,
     * because a shut-down executor accepts no new tasks.
     */
    static ExecutorService downloads;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Connected to WIFI, and downloads run on a thread of the test's own, so a test can wait for
     * them to end.
     */
    static void setUpDevice() {
        // Networks are set before the executor, so nothing started afterwards sees an unset
        // connectivity state.
        setNetworks(true);
        runDownloadsInTest();
    }

    static void goOffline() {
        setNetworks(false);
    }

    static void setNetworks(boolean wifiConnected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", wifiConnected));
        // Mobile is always disconnected, so only the wifiConnected flag decides whether the app
        // sees a network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    static NetworkInfo network(int type, String typeName, boolean connected) {
        // The one flag drives both the detailed state and the connected argument. The subtype is 0
        // and the network is marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        // The app tells networks apart by type name, which the stand-in leaves empty
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    static void runDownloadsInTest() {
        // With one thread, queued downloads run one after another in submission order.
        downloads = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(downloads);
    }

    static void finishDownloads() throws InterruptedException {
        // shutdown lets tasks that are already queued finish. If they take more than 20 s, the
        // assertion fails the test.
        downloads.shutdown();
        assertTrue(downloads.awaitTermination(20, TimeUnit.SECONDS));
        // Runs the results that the finished tasks posted back to the main thread, such as
        // dismissing the dialog.
        idle();
        runDownloadsInTest();
    }

    /** Taps a row whose video is missing, with the progress dialog up until the download ends. */
    static void download(Activity activity, int listId, int row, String path, byte[] body) throws Exception {
        // With no latch and no cut-off, the server sends the whole body with a fixed length.
        download(activity, listId, row, serve(path, body, null, false));
    }

    /** As download, but the network drops after half the video. */
    static void downloadCutOff(Activity activity, int listId, int row, String path) throws Exception {
        download(activity, listId, row, serve(path, videoBytes(), null, true));
        // The players' dialog is removed, not left up
        assertNull(shadowOf(activity).getDialogById(0));
    }

    /**
     * The server is stopped in finally, even when an assertion fails, so the next test can bind
     * the same port.
     */
    static void download(Activity activity, int listId, int row, HttpServer server) throws Exception {
        try {
            clickRow(activity, listId, row);
            // The dialog must already be up right after the tap, before the download has finished.
            assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog);
            finishDownloads();
        } finally {
            server.stop(0);
        }
    }

    /** Taps a row whose video is missing and cancels on the dialog's bar once bytes arrive. */
    static void cancelDownload(Activity activity, int listId, int row, String path, File file) throws Exception {
        // The latch holds the server after half the body, so the download is still running when
        // cancel is tapped.
        CountDownLatch stall = new CountDownLatch(1);
        HttpServer server = serve(path, videoBytes(), stall, false);
        try {
            clickRow(activity, listId, row);
            // Waits until the download has written at least one byte to the file.
            waitUntil(() -> file.length() > 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.progress_bar_download_dialog).performClick();
            assertFalse(dialog.isShowing());
            assertEquals("Download Cancelled", ShadowToast.getTextOfLatestToast());
            // Releases the server only after the cancel, so the worker can end and finishDownloads
            // does not hang.
            stall.countDown();
            finishDownloads();
        } finally {
            server.stop(0);
        }
        // A cancelled download must remove its partly written file.
        assertFalse(file.exists());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 2000 times with 10 ms sleeps, about 20 s in all. It idles the main looper
        // each round so main-thread callbacks can change the condition.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checks once more, so a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void clickRow(Activity activity, int listId, int row) {
        AdapterView<?> list = activity.findViewById(listId);
        // Child views are indexed from the first visible row. For example, row 5 with first
        // visible row 3 is child 2.
        View view = list.getChildAt(row - list.getFirstVisiblePosition());
        if (view == null) {
            // A row that has no laid-out child, such as one off screen, gets a fresh view from the
            // adapter.
            view = list.getAdapter().getView(row, null, list);
        }
        // The row number is also passed as the item id.
        list.performItemClick(view, row, row);
        idle();
    }

    static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static int iconOfRow(Activity activity, int listId, int row) {
        AdapterView<?> list = activity.findViewById(listId);
        // Inflates a fresh row view, so the icon reflects the adapter's data at this moment rather
        // than a stale on-screen view.
        return imageOf(list.getAdapter().getView(row, null, list).findViewById(R.id.ivDownload));
    }

    /** The activity the last one started, started as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return started(from, expected).get();
    }

    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected) {
        // Takes the oldest recorded started intent off the shadow's queue. It fails if that intent
        // targets a class other than the expected one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through create, start and resume.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Leaves the screen; nothing of it may stay scheduled on the main thread. */
    static void leave(ActivityController<?> screen) {
        // Runs the lifecycle in order: pause, then stop, then destroy.
        screen.pause().stop().destroy();
        // Runs everything due within the next second. A next scheduled time of zero then means
        // nothing is left queued.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    static CategoryActivity openCategory(int row) {
        // Each call builds a fresh launcher activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickRow(main, R.id.lvCategories, row);
        return next(main, CategoryActivity.class);
    }

    /** Launcher, Cell Biology, its first video, downloaded beforehand. */
    static MediaPlayerActivity openPlayer() throws IOException {
        return startPlayer().get();
    }

    static ActivityController<MediaPlayerActivity> startPlayer() throws IOException {
        // The file and its duration are written first, so the first video row of category 0 finds
        // a downloaded video rather than starting a download.
        writeVideo(CELL_BIOLOGY, 1, 0);
        CategoryActivity category = openCategory(0);
        clickRow(category, R.id.lvVideos, 0);
        return started(category, MediaPlayerActivity.class);
    }

    static File videoFile(String categoryDir, int position, int row) {
        // The name is plain concatenation. For example, position 1 and row 0 give "Cell
        // Biology/chapters/videos10.mp4".
        return new File(context().getFilesDir(), categoryDir + "/chapters/videos" + position + row + ".mp4");
    }

    /**
     * Puts a downloaded video where the players look and gives it a duration of two minutes.
     */
    static File writeVideo(String categoryDir, int position, int row) throws IOException {
        File file = videoFile(categoryDir, position, row);
        // Creates the category and chapters directories if they are absent.
        file.getParentFile().mkdirs();
        try (OutputStream output = new FileOutputStream(file)) {
            // The file's content is never read as video, so 100 zero bytes are enough.
            output.write(new byte[100]);
        }
        addDuration(categoryDir, position, row);
        return file;
    }

    /** Robolectric's metadata stand-in knows only what it is told, under the path the players pass. */
    static void addDuration(String categoryDir, int position, int row) {
        // This string must match the path the players hand to the retriever exactly, or the lookup
        // finds no metadata.
        Uri uri = Uri.parse("/data/data/com.aldenix.biology1.paramedical/files/" + categoryDir
                + "/chapters/videos" + position + row + ".mp4");
        // The duration is in milliseconds: 120000 ms is two minutes.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
    }

    static byte[] videoBytes() {
        byte[] body = new byte[20000];
        for (int i = 0; i < body.length; i++) {
            // The cast wraps every 256 bytes, so i = 300 gives 44. A byte written at the wrong
            // offset therefore shows up as a mismatch.
            body[i] = (byte) i;
        }
        return body;
    }

    /**
     * The content server's stand-in, on the port of the app's content_server_url. It serves one
     * path; with a latch, it sends half the body and waits for the latch before the rest. Cut off,
     * it sends half the body in chunks and drops the connection.
     */
    static HttpServer serve(String path, byte[] body, CountDownLatch stall, boolean cutOff) throws IOException {
        // Only the port comes from content_server_url, and the server always binds the loopback
        // host.
        int port = URI.create(context().getString(R.string.content_server_url)).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A cached pool keeps a handler stalled on the latch from blocking other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            if (!exchange.getRequestURI().getRawPath().equals(path)) {
                // Any other path gets 404 with no body, because -1 means no response body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // A length of 0 makes the response chunked. Otherwise the fixed length is sent, for
            // example 20000 for videoBytes.
            exchange.sendResponseHeaders(200, cutOff ? 0 : body.length);
            OutputStream output = exchange.getResponseBody();
            // Sends the first half, 10000 bytes for a 20000-byte body, and flushes it so the
            // client can write it to the file.
            output.write(body, 0, body.length / 2);
            output.flush();
            if (cutOff) {
                // Dropped without the closing chunk, which closing the stream would send
                throw new IOException("connection dropped");
            }
            try {
                if (stall != null) {
                    // Waits up to 20 s for the latch and then sends the rest anyway.
                    stall.await(20, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            // The second part covers any odd byte. For example, a 5-byte body is sent as 2 bytes
            // and then 3.
            output.write(body, body.length / 2, body.length - body.length / 2);
            // Closing the stream ends the response, so the client sees a complete body.
            output.close();
        });
        server.start();
        return server;
    }
}

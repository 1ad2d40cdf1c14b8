/*
 * Runs DownloadService under Robolectric against a local HttpServer serving a fixed 100,000-byte
 * payload, and checks its effects from outside. It looks at the file under Downloads/Video Player,
 * the DownloadEvents collected over EventBus, the DOWNLOAD_LIST JSON in preferences,
 * notifications, toasts, and the results of cancel, pause and delete broadcasts to
 * Download_Broadcast. Downloads run on real threads while the service's callbacks land on
 * Robolectric's paused main looper, so tests poll with waitFor, which idles that looper between
 * sleeps. The gate lets a test hold a /video download at its halfway point.
 */
package com.ixmemex.turkishseriesurdu.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.downloader.PRDownloader;
import com.downloader.Status;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ixmemex.turkishseriesurdu.R;
import com.ixmemex.turkishseriesurdu.activity.MyDownloadVideoActivity;
import com.ixmemex.turkishseriesurdu.model.DownloadEvent;
import com.ixmemex.turkishseriesurdu.utils.SharedPrefTVApp;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Seeded with 7, so every run serves the same bytes and the byte-for-byte comparisons of
     * finished files are repeatable.
     */
    private static final byte[] DATA = new byte[100_000];

    static {
        new Random(7).nextBytes(DATA);
    }

    /**
     * Every DownloadEvent posted during a test, in arrival order; done() looks only at the last
     * one.
     */
    private final List<DownloadEvent> events = new ArrayList<>();
    /** "/video" sends half of DATA, then waits for this gate before the rest; with a query it doesn't wait. */
    private final CountDownLatch gate = new CountDownLatch(1);
    private HttpServer server;
    private Application app;
    private ServiceController<DownloadService> controller;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, which download() reads back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets several downloads be served at once, even while some are held at the
        // gate.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/video", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            String query = exchange.getRequestURI().getQuery();
            // A Range header such as "bytes=50000-" becomes 50000 once every non-digit is dropped;
            // a download resumed after a pause can arrive this way.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // "?unsized" sends no length (chunked).
            exchange.sendResponseHeaders(range == null ? 200 : 206, "unsized".equals(query) ? 0 : DATA.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // half is never below from, so a request starting past the midpoint, say at
                // 60,000, writes nothing before the wait and the two slices never overlap.
                int half = Math.max(from, DATA.length / 2);
                out.write(DATA, from, half - from);
                out.flush();
                if (query == null) {
                    // The 10-second limit keeps a test that never opens the gate from stalling the
                    // server thread forever; after it, the rest is sent anyway.
                    gate.await(10, TimeUnit.SECONDS);
                }
                out.write(DATA, half, DATA.length - half);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // create() runs only onCreate; downloads start by calling onStartCommand directly in
        // download().
        controller = Robolectric.buildService(DownloadService.class).create();
        // Unregistered in tearDown, because the default EventBus outlives the test and would
        // otherwise keep feeding this instance's list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Opening the gate frees any server thread still waiting, so stop(0) does not leave a
        // request stuck for 10 seconds.
        gate.countDown();
        server.stop(0);
    }

    /**
     * The default POSTING mode runs this on whichever thread posts, so collecting events needs no
     * looper idle.
     */
    @Subscribe
    public void onDownloadEvent(DownloadEvent event) {
        events.add(event);
    }

    /** Starts straight away, so no callback runs on the main looper between two starts. */
    private void download(String name, String path) {
        // FILE_NAME and LIVE_URL are the extras the service reads; the URL points at the local
        // server, with the given path and query.
        controller.get().onStartCommand(new Intent(app, DownloadService.class).putExtra("FILE_NAME", name)
                .putExtra("LIVE_URL", "http://127.0.0.1:" + server.getAddress().getPort() + path), 0, 1);
    }

    private void broadcast(String action, Object value) {
        Intent intent = new Intent(app, Download_Broadcast.class).setAction(action);
        // The extra is keyed by the action name itself: an int id for cancel and pause, a String
        // relative path for delete; idling then runs the receiver.
        app.sendBroadcast(value instanceof Integer ? intent.putExtra(action, (int) value) : intent.putExtra(action, (String) value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 seconds, idling the main looper each round so
        // callbacks posted there can run; the last assert fails the test on timeout.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String downloadList() {
        // Null when the key was never written or was removed, as after the service is destroyed.
        return new SharedPrefTVApp(app).getString("DOWNLOAD_LIST");
    }

    private int downloadId(int index) {
        // Reads the id of the entry at the given index; entries follow start order, so in the
        // mixed test entry 2 is the third download.
        return JsonParser.parseString(downloadList()).getAsJsonArray().get(index).getAsJsonObject().get("id").getAsInt();
    }

    private boolean done() {
        // Finished means the latest event has done set; an event from another download arriving
        // later would hide it, so the tests that use this run one download at a time.
        return !events.isEmpty() && events.get(events.size() - 1).done;
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into "null", so a mismatch fails as a string
        // comparison rather than with a NullPointerException.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    private static File downloads(String name) {
        // name may hold a subfolder such as "Video Player/video.mp4", or "../x", which resolves to
        // a file beside the Downloads folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    @Test
    public void downloadsTheFileIntoTheAppFolderAndReportsCompletion() throws Exception {
        download("video.mp4", "/video");
        // Checked before the gate opens, while the download is still running and the service is in
        // the foreground with its progress notification.
        assertEquals("Downloading...", text(shadowOf(controller.get()).getLastForegroundNotification(), Notification.EXTRA_TITLE));
        gate.countDown();
        waitFor(this::done);

        // The file lands byte for byte in a Video Player folder under Downloads, and the finished
        // download leaves an empty JSON list rather than a missing key.
        assertArrayEquals(DATA, Files.readAllBytes(downloads("Video Player/video.mp4").toPath()));
        assertEquals("video.mp4", events.get(0).fileName);
        assertEquals("[]", downloadList());
        // The completion notification uses id 0, and tapping it opens MyDownloadVideoActivity.
        Notification completed = notifications.getNotification(0);
        assertEquals("Download Completed", text(completed, Notification.EXTRA_TITLE));
        assertEquals(MyDownloadVideoActivity.class.getName(),
                shadowOf(completed.contentIntent).getSavedIntent().getComponent().getClassName());

        // A new service beside that completion (id 0) still goes foreground, with one progress notification.
        controller = Robolectric.buildService(DownloadService.class).create();
        download("next.mp4", "/video");
        download("last.mp4", "/video");
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        // Two notifications: the earlier completion and one progress notification shared by both
        // new downloads.
        assertEquals(2, notifications.size());
    }

    @Test
    public void aDownloadOfUnknownSizeCompletesWithoutNegativeProgress() throws Exception {
        // A query means no wait at the gate, and "unsized" sends no length, so the total size is
        // unknown; every event must still report a percentage of 0 or more.
        download("unsized.mp4", "/video?unsized");
        waitFor(this::done);

        assertTrue(events.stream().allMatch(event -> event.percentage >= 0));
        assertArrayEquals(DATA, Files.readAllBytes(downloads("Video Player/unsized.mp4").toPath()));
    }

    @Test
    public void twoDownloadsShareOneProgressNotification() throws Exception {
        download("one.mp4", "/video");
        download("two.mp4", "/video");
        // Idling runs the progress updates posted for both starts before the notifications are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, notifications.size());
        assertEquals("2 file downloading", text(notifications.getAllNotifications().get(0), Notification.EXTRA_TEXT));
    }

    @Test
    public void aFailedDownloadToastsAndReportsAfterTwoSeconds() throws Exception {
        download("missing.mp4", "/missing");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The toast and the removed entry come at once, but no notification yet: the one with id 0
        // appears only after two seconds on the main looper, which idleFor moves forward.
        assertEquals("Error :-404 Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", downloadList());
        assertNull(notifications.getNotification(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Something went wrong", text(notifications.getNotification(0), Notification.EXTRA_TITLE));
    }

    @Test
    public void anErrorCancelOrCompletionDropsItsOwnEntryWhileAnotherRuns() throws Exception {
        download("missing.mp4", "/missing");
        // The query on ?fast means no wait at the gate, so it completes; missing fails with a 404;
        // cancelled is stopped by broadcast; only running, held at the gate, should be left in the
        // list.
        download("fast.mp4", "/video?fast");
        download("cancelled.mp4", "/video");
        download("running.mp4", "/video");
        broadcast("ACTION_CANCEL", downloadId(2));
        // Waits for both the completion event and the error toast, so all three removals are done
        // before the list is read.
        waitFor(() -> events.stream().anyMatch(event -> event.done) && ShadowToast.getTextOfLatestToast() != null);

        JsonArray left = JsonParser.parseString(downloadList()).getAsJsonArray();
        assertEquals(1, left.size());
        assertEquals("running.mp4", left.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void cancelDropsTheDownloadAndIdZeroDoesNothing() throws Exception {
        download("cancel.mp4", "/video");
        int id = downloadId(0);

        // Id 0 matches no download, so this cancel is ignored and the download keeps running.
        broadcast("ACTION_CANCEL", 0);
        assertEquals(Status.RUNNING, PRDownloader.getStatus(id));
        broadcast("ACTION_CANCEL", id);
        waitFor(() -> "[]".equals(downloadList()));
        assertEquals(Status.UNKNOWN, PRDownloader.getStatus(id));
        // A cancelled download leaves no partial file behind.
        assertFalse(downloads("Video Player/cancel.mp4").exists());
    }

    @Test
    public void pauseThenResumeCompletesTheWholeFile() throws Exception {
        download("paused.mp4", "/video");
        int id = downloadId(0);
        // Waits for the first progress event, so part of the file is already on disk before the
        // pause.
        waitFor(() -> !events.isEmpty());

        broadcast("ACTION_PAUSE", id);
        assertEquals(Status.PAUSED, PRDownloader.getStatus(id));
        // The gate opens while the download is paused; the second ACTION_PAUSE resumes it, the
        // same action acting as a toggle, and the whole file must still match DATA.
        gate.countDown();
        broadcast("ACTION_PAUSE", id);
        waitFor(this::done);
        assertArrayEquals(DATA, Files.readAllBytes(downloads("Video Player/paused.mp4").toPath()));
    }

    @Test
    public void deleteRemovesOnlyFilesUnderDownloadsAndStopsTheService() throws Exception {
        File video = downloads("Video Player/old.mp4");
        // This resolves to a file next to the Downloads folder, outside it.
        File outside = downloads("../x");
        video.getParentFile().mkdirs();
        assertTrue(video.createNewFile() && outside.createNewFile());

        // Each delete stops the service whether or not the path is allowed; a path leaving
        // Downloads keeps its file.
        broadcast("ACTION_DELETE", "Video Player/old.mp4");
        assertFalse(video.exists());
        assertNotNull(shadowOf(app).getNextStoppedService());
        broadcast("ACTION_DELETE", "../x");
        assertTrue(outside.exists());
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void bindingGivesTheRunningService() {
        DownloadService service = controller.get();
        // A bound client reaches the running service object itself through LocalBinder.
        assertSame(service, ((DownloadService.LocalBinder) service.onBind(new Intent())).getService());
    }

    @Test
    public void destroyingClearsTheListAndTheProgressNotification() throws Exception {
        download("stopped.mp4", "/video");
        waitFor(() -> !events.isEmpty());
        assertEquals(1, notifications.size());

        // Destroying mid-download removes the progress notification and the DOWNLOAD_LIST key
        // itself, so the list reads as null rather than "[]".
        controller.destroy();
        assertEquals(0, notifications.size());
        assertNull(downloadList());
    }

    @Test
    public void theDownloadsScreenShowsTheLatestProgress() {
        MyDownloadVideoActivity activity = Robolectric.setupActivity(MyDownloadVideoActivity.class);
        // Posted from the test thread, which is Robolectric's main thread, so the MAIN-mode
        // subscriber runs at once and the text is set before it is read.
        EventBus.getDefault().post(new DownloadEvent("show.mp4", 42L, "1mb/", "2mb", false));

        String shown = ((TextView) activity.findViewById(R.id.download_status)).getText().toString();
        assertTrue(shown.contains("show.mp4") && shown.contains("42%"));
    }
}

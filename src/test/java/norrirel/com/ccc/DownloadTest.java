/*
 * Robolectric tests run the download service against a local web server that serves fixed random
 * bytes for the song and the cover. serveAndBind creates and binds a fresh service and registers a
 * progress callback. Each test then starts a run and polls the written files, the recorded
 * percentages and the notification list while the download thread works. The tests cover two whole
 * runs, cancelling midway, a failed connection and a title that climbs out of the song folder.
 */
package norrirel.com.ccc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import norrirel.com.ccc.application.BaseApplication;
import norrirel.com.ccc.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** DownloadService run as its client runs it: start intent, bind, addCallback, start(). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Random is seeded with the size, so the song and cover bytes are the same on every run and
     * differ from each other.
     */
    private final byte[] song = bytes(60000);
    private final byte[] cover = bytes(5000);
    /**
     * The callback runs on the download thread while the test thread reads, hence a copy-on-write
     * list.
     */
    private final List<Integer> reported = new CopyOnWriteArrayList<>();
    private volatile boolean slow;
    private DownloadService service;
    private DownloadService.DownloadBinder binder;

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    @Before
    public void serveAndBind() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = new MockResponse().setBody(new Buffer().write(
                        request.getPath().equals("/cover") ? cover : song));
                // Throttled, the 60000-byte song arrives in 1024-byte pieces every 20 ms, about 59
                // pieces or 1.2 s, which leaves time to cancel midway.
                return slow ? response.throttleBody(1024, 20, TimeUnit.MILLISECONDS) : response;
            }
        });
        server.start();
        service = Robolectric.buildService(DownloadService.class).create().get();
        binder = (DownloadService.DownloadBinder) service.onBind(new Intent());
        // Registered once per test; the two-run test relies on this same callback still receiving
        // the second run's progress.
        binder.addCallback(progress -> reported.add(progress));
    }

    @After
    public void clean() throws Exception {
        server.shutdown();
        for (String title : new String[] {"t1", "t2"}) {
            new File("/sdcard/song/" + title + ".mp3").delete();
            new File("/sdcard/song/" + title + ".png").delete();
        }
    }

    private void start(String title) {
        reported.clear();
        // Clearing first means each run's checks see only its own percentages; the extras carry
        // the song URL, the cover URL and the title that names both files.
        service.onStartCommand(new Intent(app, DownloadService.class).putExtra("url", server.url("/song").toString())
                .putExtra("cover", server.url("/cover").toString()).putExtra("title", title), 0, 1);
        binder.start();
    }

    private static void waitFor(File file, byte[] content) throws Exception {
        // Polls up to 250 times 20 ms, about 5 s, for the full length, then compares bytes, so a
        // short, missing or wrong file fails.
        for (int i = 0; i < 250 && !(file.length() == content.length); i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private View notificationView() {
        return notifications().get(0).contentView.apply(app, new FrameLayout(app));
    }

    /** Also runs the FileProvider lookup of the download thread, which must not end it. */
    private void downloadAndFinish(String title) throws Exception {
        start(title);
        assertEquals("正在下载...", ((TextView) notificationView().findViewById(R.id.name)).getText().toString());
        waitFor(new File("/sdcard/song/" + title + ".mp3"), song);
        waitFor(new File("/sdcard/song/" + title + ".png"), cover);
        assertEquals(100, (int) reported.get(reported.size() - 1));
        // The percentages must end at 100 and rise strictly, so a repeated value fails.
        for (int i = 1; i < reported.size(); i++) {
            assertTrue(reported.get(i) > reported.get(i - 1));
        }
        // Work the download thread posts to the main looper waits until the test runs it; running
        // one task shows the first reported percent while the download flag is still set.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(((BaseApplication) app).isDownload());
        View view = notificationView();
        assertEquals(reported.get(0) + "%", ((TextView) view.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals((int) reported.get(0), ((ProgressBar) view.findViewById(R.id.progressbar)).getProgress());
        // Running the remaining tasks finishes the run: the notification is gone, the Uploading
        // preference is emptied, the service has stopped itself and the flag is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
        assertEquals("", app.getSharedPreferences("config", 0).getString("Uploading", null));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(((BaseApplication) app).isDownload());
    }

    @Test
    public void downloadsSongAndCoverWholeAndASecondRunInTheSameBindingReportsAgain() throws Exception {
        downloadAndFinish("t1");
        downloadAndFinish("t2");
    }

    @Test
    public void cancelStopsTheSongAndCancelNotificationRemovesIt() throws Exception {
        slow = true;
        start("t1");
        for (int i = 0; i < 250 && reported.isEmpty(); i++) {
            Thread.sleep(20);
        }
        waitFor(new File("/sdcard/song/t1.png"), cover);
        // A second start while the song is still loading must not fetch again, so the request
        // count stays at two, song and cover.
        binder.start();
        Thread.sleep(100);
        assertEquals(2, server.getRequestCount());
        binder.cancel();
        Thread.sleep(500);
        // 500 ms after cancel the song file is partial; 200 ms later it has not grown, so writing
        // has stopped.
        long kept = new File("/sdcard/song/t1.mp3").length();
        assertTrue(kept > 0 && kept < song.length);
        Thread.sleep(200);
        assertEquals(kept, new File("/sdcard/song/t1.mp3").length());
        binder.cancelNotification();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aFailedDownloadDropsTheNotificationAndARestartWithoutIntentIsIgnored() throws Exception {
        server.shutdown();
        start("t1");
        // The main looper is idled on each pass so the failure's posted work can remove the
        // notification.
        for (int i = 0; i < 250 && !notifications().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(notifications().isEmpty());
        assertFalse(((BaseApplication) app).isDownload());
        // A restart with a null intent must return without throwing.
        service.onStartCommand(null, 0, 2);
    }

    @Test
    public void titleOutsideTheSongFolderWritesNothing() throws Exception {
        // The title climbs one folder up; once both requests are served, neither file may appear
        // beside the song folder.
        start("../t1");
        for (int i = 0; i < 250 && server.getRequestCount() < 2; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertFalse(new File("/sdcard/t1.mp3").exists());
        assertFalse(new File("/sdcard/t1.png").exists());
    }
}

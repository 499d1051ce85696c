/*
 * Exercises the music playback service, the lock service and the lock-screen activity under
 * Robolectric. It does this by handing the service the same start intents its callers send, then
 * checking the service's state, the shared preferences and AppCache values it writes, and the
 * services, receivers and activities it starts or stops. Setup fakes a folder of songs and an
 * online stream in ShadowMediaPlayer. Each command goes straight to onStartCommand, and the main
 * looper is then idled, so posted callbacks run before the assertions.
 */
package norrirel.com.ccc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import norrirel.com.ccc.activity.LockScreenActivity;
import norrirel.com.ccc.application.AppCache;
import norrirel.com.ccc.service.LockService;
import norrirel.com.ccc.service.MyPlayService;
import norrirel.com.ccc.service.OnPlayerEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MyPlayService, LockService and LockScreenActivity, driven by their own intents. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Prefix of the media-button actions; media() appends NEXT, PREVIOUS or PLAY_PAUSE to it.
     */
    private static final String ACTION = "me.wcy.music.ACTION_MEDIA_";
    private static final String URL = "http://media.example/song.mp3";
    /**
     * Preparation delay given to the online stream; tests idle this long for the prepare to
     * complete.
     */
    private static final Duration PREPARING = Duration.ofMillis(500);
    private static final File DIR = new File("/sdcard/song");
    /**
     * a.png is there so the local scan has a non-mp3 file to leave out, which is why the list is
     * expected to hold 3 songs.
     */
    private static final String[] FILES = {"a.mp3", "b.mp3", "c.mp3", "a.png"};
    private final Application app = RuntimeEnvironment.getApplication();
    private MyPlayService service;

    @Before
    public void songsAndService() throws Exception {
        DIR.mkdirs();
        for (String name : FILES) {
            new File(DIR, name).createNewFile();
            // Each local file is a 10000 ms track with no preparation delay, so idling 11 s of
            // looper time plays a track to its end.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song/" + name), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        // The online URL is a 100000 ms stream that stays preparing for 500 ms, so a progress of
        // 42 s lies inside it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(100000, (int) PREPARING.toMillis()));
        // The service is only created, not started; every test drives it through command().
        service = Robolectric.buildService(MyPlayService.class).create().get();
    }

    @After
    public void removeSongs() {
        for (String name : FILES) {
            new File(DIR, name).delete();
        }
    }

    private void command(Intent intent) {
        // Flags 0 and startId 1 for every command.
        service.onStartCommand(intent, 0, 1);
        // Runs the work the command posted to the main looper, such as prepared and completion
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void media(String button) {
        command(new Intent(app, MyPlayService.class).setAction(ACTION + button));
    }

    /**
     * The progress extra is read in seconds: "42" is later expected to start playback at 42000 ms
     * or later.
     */
    private void play(String type, String url, String progress) {
        command(new Intent(app, MyPlayService.class).putExtra("action", "play_music").putExtra("type", type)
                .putExtra("url", url).putExtra("progress", progress).putExtra("cid", "c9"));
    }

    private void seek(int msec) {
        service.seekTo(msec);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The service records the file name of the current song under "name" in the "config"
     * preferences.
     */
    private String playingName() {
        return app.getSharedPreferences("config", 0).getString("name", null);
    }

    private static Class<?> startedService(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void localListPlaysMovesWrapsPausesSeeksAndStops() throws Exception {
        play("local", null, null);
        // Read after play(), which fills this list from the song folder.
        List<String> list = AppCache.getmLocalMusicList();
        assertEquals(3, list.size());
        assertTrue(service.isPlaying());
        assertEquals(list.get(0), playingName());
        // The title is the file name with ".mp3" removed, e.g. "a.mp3" gives "a".
        assertEquals(list.get(0).replace(".mp3", ""), AppCache.getMusicBean().getTitle());
        // Starting playback also starts LockService.
        assertEquals(LockService.class, startedService(shadowOf(app).getNextStartedService()));
        // From position 0, NEXT goes to 1, then 2, then wraps round to 0.
        int[] expected = {1, 2, 0};
        for (int position : expected) {
            media("NEXT");
            assertEquals(position, service.getPlayingPosition());
            assertEquals(list.get(position), playingName());
        }
        // PREVIOUS from position 0 wraps round to the last index, 2.
        media("PREVIOUS");
        assertEquals(2, service.getPlayingPosition());
        assertTrue(service.isPlaying());
        seek(4000);
        assertEquals(4000, service.getCurrentPosition());
        media("PLAY_PAUSE");
        assertTrue(service.isPausing());
        // Seeking while paused also moves the position.
        seek(2000);
        assertEquals(2000, service.getCurrentPosition());
        media("PLAY_PAUSE");
        assertTrue(service.isPlaying());
        service.stop();
        assertTrue(service.isIdle());
        // stop() returns the player to idle with its position reset to 0.
        assertEquals(0, service.getCurrentPosition());
    }

    @Test
    public void aFileRequestThenNextMovesThroughTheList() {
        play("local", null, null);
        List<String> list = AppCache.getmLocalMusicList();
        // A file request names one song of the list by its full path; the next assertion expects
        // NEXT after it to land on index 1.
        play("local", "/sdcard/song/" + list.get(2), null);
        assertTrue(service.isPlaying());
        media("NEXT");
        assertEquals(1, service.getPlayingPosition());
        assertEquals(list.get(1), playingName());
    }

    @Test
    public void progressIsPublishedOnceATickAndEndsWithTheService() {
        List<Object> published = new ArrayList<>();
        // A dynamic proxy implements the listener and records only the argument of onPublish.
        // Every other listener call returns null.
        service.setOnPlayEventListener((OnPlayerEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {OnPlayerEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onPublish")) {
                        published.add(args[0]);
                    }
                    return null;
                }));
        play("local", null, null);
        media("PLAY_PAUSE");
        media("PLAY_PAUSE");
        // Clearing after the pause and resume counts only publishes made by the resumed player.
        published.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 300 ms of looper time yields exactly one published value.
        assertEquals(1, published.size());
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After onDestroy a further second adds nothing, so destroying the service ends the
        // periodic publishing.
        assertEquals(1, published.size());
    }

    @Test
    public void onlinePreparesInTheBackgroundResumesAtItsProgressAndCopiesThePositionWhilePlaying() {
        play("online", URL, "0");
        // Within the 500 ms delay the stream is still preparing and is not yet playing.
        assertTrue(service.isPreparing());
        shadowOf(Looper.getMainLooper()).idleFor(PREPARING);
        assertTrue(service.isPlaying());
        assertEquals(URL, app.getSharedPreferences("config", 0).getString("playUrl", null));
        play("online", URL, "42");
        shadowOf(Looper.getMainLooper()).idleFor(PREPARING);
        // A progress of "42" seeks to at least 42000 ms once prepared.
        assertTrue(service.getCurrentPosition() >= 42000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // After 1100 ms of playback, AppCache's copy of the position must be within 1100 ms of the
        // player's own position.
        assertEquals(service.getCurrentPosition(), AppCache.getPlayPosition(), 1100);
        assertEquals("c9", AppCache.getCid());
        service.stop();
        // The -1 marker shows whether the copying goes on after stop(); it must still be -1 three
        // seconds later.
        AppCache.setPlayPosition(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-1, AppCache.getPlayPosition());
        media("PLAY_PAUSE");
        shadowOf(Looper.getMainLooper()).idleFor(PREPARING);
        assertTrue(service.isPlaying());
        // PLAY_PAUSE on the stopped player prepares the saved URL again and starts below 42000 ms.
        assertTrue(service.getCurrentPosition() < 42000);
    }

    @Test
    public void anotherActionPauses() {
        play("local", null, null);
        // An action extra other than "play_music" pauses the playing song.
        command(new Intent(app, MyPlayService.class).putExtra("action", "stop_music"));
        assertTrue(service.isPausing());
    }

    @Test
    public void trackThatEndsLeavesTheServiceIdleAndPlayPauseReplaysIt() throws Exception {
        play("local", null, null);
        // The lock screen is open only so its play/pause label can be checked as the service
        // changes state.
        TextView playPause = (TextView) Robolectric.setupActivity(LockScreenActivity.class).findViewById(R.id.btn_play_pause);
        shadowOf(app).clearStartedServices();
        // 11 s passes the 10 s track length, so the completion callback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(service.isIdle());
        assertEquals(LockService.class, startedService(shadowOf(app).getNextStoppedService()));
        assertFalse(AppCache.isPlayState());
        // This label is shown while not playing; the other label, checked below, is shown while
        // playing.
        assertEquals("播放", playPause.getText().toString());
        media("PLAY_PAUSE");
        assertTrue(service.isPlaying());
        assertEquals("暂停", playPause.getText().toString());
        service.stop();
        // PLAY_PAUSE after stop() also starts playback again.
        media("PLAY_PAUSE");
        assertTrue(service.isPlaying());
    }

    @Test
    public void noisyAudioAndLostFocusPause() {
        play("local", null, null);
        Intent noisy = new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // The noisy-audio receiver is registered while a song plays.
        assertTrue(shadowOf(app).hasReceiverForIntent(noisy));
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(noisy);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver answers the broadcast by starting the service. That intent is fed back
        // through command(), because Robolectric only records it.
        command(shadowOf(app).getNextStartedService());
        assertTrue(service.isPausing());
        // Pausing unregisters the noisy-audio receiver.
        assertFalse(shadowOf(app).hasReceiverForIntent(noisy));
        media("PLAY_PAUSE");
        assertTrue(service.isPlaying());
        ShadowAudioManager audio = Shadow.extract(app.getSystemService(AudioManager.class));
        // Losing audio focus, reported through the listener of the last focus request, pauses
        // playback.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(service.isPausing());
    }

    @Test
    public void lockServiceOpensTheLockScreenOnScreenOn() {
        LockService lock = Robolectric.buildService(LockService.class).create().startCommand(0, 1).get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
        // context, not from an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        lock.show();
        lock.onDestroy();
        // onDestroy unregisters the screen-on receiver.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
    }

    @Test
    public void lockScreenShowsTheSongAndDrivesTheService() throws Exception {
        play("local", null, null);
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        LockScreenActivity screen = controller.get();
        TextView playPause = (TextView) screen.findViewById(R.id.btn_play_pause);
        assertEquals(AppCache.getMusicBean().getTitle(), ((TextView) screen.findViewById(R.id.tv_song_title)).getText().toString());
        assertEquals("暂停", playPause.getText().toString());
        // Each pair maps a view id name to the media action its click must send; ids are resolved
        // with getIdentifier.
        String[][] buttons = {{"btn_play_pause", "PLAY_PAUSE"}, {"btn_next", "NEXT"}, {"btn_previous", "PREVIOUS"}};
        for (String[] button : buttons) {
            shadowOf(app).clearStartedServices();
            screen.findViewById(screen.getResources().getIdentifier(button[0], "id", app.getPackageName())).performClick();
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(ACTION + button[1], sent.getAction());
            // The click only records the service intent, so it is forwarded to the service by
            // hand.
            command(sent);
        }
        media("PLAY_PAUSE");
        assertEquals("播放", playPause.getText().toString());
        service.seekTo(5000);
        // The position label shows minutes and seconds: 5000 ms reads "00:05", updated without
        // idling the looper.
        assertEquals("00:05", ((TextView) screen.findViewById(R.id.tv_play_position)).getText().toString());
        media("PLAY_PAUSE");
        assertEquals("暂停", playPause.getText().toString());
        controller.destroy();
        media("PLAY_PAUSE");
        // After destroy the screen no longer follows the service, so the label keeps its last
        // text.
        assertEquals("暂停", playPause.getText().toString());
    }
}

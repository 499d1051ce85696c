/*
 * Plays audio either from .mp3 files in a fixed folder on external storage or from a URL. Play
 * requests arrive as intents in onStartCommand, and bound clients call in through PlayBinder.
 * mPlayState moves between idle, preparing, playing and paused, and it gates start, pause, stop
 * and seek. prepareAsync hands control to mPreparedListener, which seeks if needed and calls
 * start(). While playing, mHandler sends progress to the listener every 300 ms, and for online
 * tracks mPositionHandler copies the position and cid into AppCache once a second.
 */
package norrirel.com.ccc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import norrirel.com.ccc.activity.Main1Activity;
import norrirel.com.ccc.application.AppCache;
import norrirel.com.ccc.application.NotifierNew;
import norrirel.com.ccc.receiver.NoisyAudioStreamReceiver;
import norrirel.com.ccc.utils.SPUtils;
import norrirel.com.ccc.utils.UIUtils;
import norrirel.com.ccc.widget.PlayCallBack;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import model.MusicBean;

public class MyPlayService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String ACTION_ADD_TO_QUEUE = "com.example.musicmedia.ADD_TO_QUEUE";
    int currentPosition = 0;
    /**
     * Static, so every instance shares them; musicList() clears and refills this same list object
     * and gives it to AppCache, and local play() indexes into that copy.
     */
    public static List<String> mMusicList = new ArrayList<String>();
    public static List<String> mMusicCoverList = new ArrayList<String>();
    /**
     * Read and advanced only by nextMusic().
     */
    public static int currentListItem = 0;

    /**
     * Registered each time start() begins playback and unregistered when pause() leaves the
     * playing state.
     */
    private final NoisyAudioStreamReceiver mNoisyReceiver = new NoisyAudioStreamReceiver();
    private final IntentFilter mNoisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    private ConcurrentLinkedQueue<Uri> mTrackQueue;

    /**
     * Milliseconds between progress reports from mPublishRunnable.
     */
    private static final long TIME_UPDATE = 300L;

    /**
     * The four values mPlayState can take; the isIdle/isPlaying/isPausing/isPreparing checks
     * compare against them.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    private boolean isPause = false;
    public static final String TAG = "MyMusicPlayer";
    //当前的播放状态, 默认为空闲
    private int mPlayState = STATE_IDLE;

    private MediaPlayer mediaPlayer;
    private AudioFocusManager mAudioFocusManager;
    private OnPlayerEventListener mListener;
    /**
     * 当前正在播放的歌曲的位置，默认为0
     */
    private int mPlayingPosition = 0;
    /**
     * Where an online track resumes, in ms, once it is prepared; 0 plays it from the start.
     */
    private int mSeekOnPrepared = 0;
    /**
     * Local tracks are found by joining this folder with a bare file name; play(progress, ...)
     * strips this prefix from a full path to get that name.
     */
    private static final String savePath = "/sdcard/song/";
    RemoteControlClient remoteControlClient;
    String cid;
    /**
     * Resume offset in seconds, kept as the string from the intent extra.
     */
    String progress;
    private Main1Activity.PlayProgressResult callback;
    /**
     * Together with type, this keeps the last play request's extras, so playPause() can replay it
     * from idle.
     */
    private String path;
    private String type;
    String action;
    private String title;
    private String cover;

    /**
     * The current position-copy chain; pause(), stop(), onDestroy() and each new online track
     * remove it.
     */
    GetPositionRunnable runnable;

    /**
     * 更新进度
     */
    private final Handler mHandler = new Handler();
    /**
     * Kept apart from mHandler so position copying can be cancelled without touching progress
     * publishing.
     */
    private Handler mPositionHandler = new Handler();
    /**
     * A single bean reused for every local track; its title is the file name without ".mp3", so
     * "song.mp3" gives "song".
     */
    MusicBean musicBean = new MusicBean();

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Acts only while still preparing, so a prepare that finishes after stop() has set the
            // state to idle does not start playback.
            if (isPreparing()) {
                if (mSeekOnPrepared > 0) {
                    mp.seekTo(mSeekOnPrepared);
                }
                start();
            }
        }
    };

    /**
     * Passes the stream's buffered percentage straight to the listener.
     */
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mListener != null) {
                mListener.onBufferingUpdate(percent);
            }

        }
    };

    /**
     * 定时通知监听器更新进度
     */
    private Runnable mPublishRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain reposts itself even when not playing and only reports while playing; only
            // start() and onDestroy() remove it.
            if (isPlaying()) {
                if (mListener != null) {
                    mListener.onPublish(mediaPlayer.getCurrentPosition());
                }
            }
            mHandler.postDelayed(this, TIME_UPDATE);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder points back to this one service.
        return new PlayBinder();
    }

    /**
     * Reposts itself every 1000 ms until removed, so AppCache lags the real position by at most
     * about a second.
     */
    private class GetPositionRunnable implements Runnable {

        @Override
        public void run() {

            AppCache.setPlayPosition(mediaPlayer.getCurrentPosition());
            AppCache.setCid(cid);

            mPositionHandler.postDelayed(this, 1000);    //多次执行

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // Publishes this instance through AppCache so other classes can reach the running service.
        AppCache.setMyPlayService(this);
        NotifierNew.init(this);

        mAudioFocusManager = new AudioFocusManager(this);
        // One player serves the whole service lifetime: each play path resets it before setting a
        // new source, and onDestroy() releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
    }


    /**
     * Sends only an intent action and no "action" extra, so onStartCommand keeps the stored
     * request fields.
     */
    public static void startCommand(Context context, String action) {
        Intent intent = new Intent(context, MyPlayService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /*
   处理启动服务时传入的指令
   */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started on every command; pause() stops it when leaving the playing state, and
        // onDestroy() stops it too.
        startService(new Intent(this, LockService.class));
        // Two separate inputs: the intent action carries a media button command, while the
        // "action" extra carries a play request.
        String action = intent.getAction();
        this.action = intent.getStringExtra("action");
        // Only a play request (an "action" extra) replaces the last request's fields; a media
        // button command without one keeps them for playPause() from idle.
        if (this.action != null) {
            path = intent.getStringExtra("url");
            type = intent.getStringExtra("type");
            this.title = intent.getStringExtra("title");
            cover = intent.getStringExtra("cover");
            progress = intent.getStringExtra("progress");
            cid = intent.getStringExtra("cid");
        }
        if (action != null) {
            switch (action) {
                case "me.wcy.music.ACTION_MEDIA_PLAY_PAUSE":
                    playPause();
                    break;
                case "me.wcy.music.ACTION_MEDIA_NEXT":
                    next();
                    break;
                case "me.wcy.music.ACTION_MEDIA_PREVIOUS":
                    prev();
                    break;
            }
        }
        // After any media command, a "play_music" request is sent to local or online playback by
        // its "type" extra; any other "action" extra pauses.
        if(this.action!=null){
            if(this.action.equals("play_music") && type.equals("local")){
                musicList();
                coverList();
                // The local folder is rescanned first so that AppCache's list is filled before
                // play() checks it for emptiness.
                play("",getPlayingPosition(), "local", path);
            }else if(this.action.equals("play_music") && type.equals("online")){
                play(progress, 0, "online", path);
            }else{
                pause();
            }
        }
        // With START_NOT_STICKY, the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    public void setOnPlayEventListener(OnPlayerEventListener listener) {
        mListener = listener;
    }

    public int getPlayingPosition() {
        return mPlayingPosition;
    }

    /**
     * Main entry for both sources. For local playback the position wraps around the AppCache list;
     * with 5 tracks, 5 becomes 0 and -1 becomes 4. If path contains that track's name, the track
     * is played; otherwise path, stripped of savePath, is played, so "/sdcard/song/a.mp3" plays
     * "a.mp3". Online playback streams path directly.
     */
    public void play(String progress, int position, String type, String path) {
        try {
            // Set before any checks, so it is true even when an empty local list makes the method
            // return.
            AppCache.setPlayState(true);
            mediaPlayer.reset();
            // Clears an offset left by an earlier online track, so this track starts at zero
            // unless the online branch sets one again.
            mSeekOnPrepared = 0;
            if (!type.equals("online")) {
                if (AppCache.getmLocalMusicList().isEmpty()) {
                    return;
                }
                // Wrap-around, which gives next() and prev() their looping behaviour.
                if (position < 0) {
                    position = AppCache.getmLocalMusicList().size() - 1;
                } else if (position >= AppCache.getmLocalMusicList().size()) {
                    position = 0;
                }
                mPlayingPosition = position;
                String item = AppCache.getmLocalMusicList().get(mPlayingPosition);
                if(path!=null){
                    if(path.contains(item)){
                        SPUtils.saveString(this, "name", item);
                        musicBean.setTitle(item.replace(".mp3", ""));
                        AppCache.setMusicBean(musicBean);
                        play(item);
                    }else{
                        SPUtils.saveString(this, "name", path.replace(savePath, ""));
                        musicBean.setTitle(path.replace(savePath, "").replace(".mp3", ""));
                        play(path.replace(savePath, ""));
                    }
                }else {
                    SPUtils.saveString(this, "name", item);
                    musicBean.setTitle(item.replace(".mp3", ""));
                    AppCache.setMusicBean(musicBean);
                    play(item);
                }


                //播放网络歌曲
            } else {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                // Prepared off the main thread; mPreparedListener seeks and starts once it is ready.
                mediaPlayer.prepareAsync();
                // Resume the saved offset only when this URL equals the last one played. Progress
                // is in seconds, so "42" seeks to 42000 ms. An empty or missing progress (as from
                // playPause() when idle) plays from the start. A non-numeric progress throws
                // NumberFormatException, which the outer catch swallows, and playback does not
                // start.
                if (path.equals(SPUtils.getString(UIUtils.getContext(), "playUrl",null))){
                    if(!TextUtils.isEmpty(progress) && (Integer.valueOf(progress)>0)){
                        mSeekOnPrepared = Integer.valueOf(progress) * 1000;
                    }
                }else {
                    SPUtils.saveString(UIUtils.getContext(), "playUrl",path);
                }
                mPlayState = STATE_PREPARING;
                mediaPlayer.setOnPreparedListener(mPreparedListener);
                mediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                // Replaces any earlier copy and begins copying the position into AppCache once a
                // second.
                mPositionHandler.removeCallbacks(runnable);
                runnable = new GetPositionRunnable();
                mPositionHandler.postDelayed(runnable, 1000L);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares savePath + name asynchronously, and mPreparedListener starts it. This path does not
     * start GetPositionRunnable.
     */
    public void play(String name) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(savePath + name);
            mediaPlayer.prepareAsync();
            mPlayState = STATE_PREPARING;
            mediaPlayer.setOnPreparedListener(mPreparedListener);
            mediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isIdle() {
        return mPlayState == STATE_IDLE;
    }

    public boolean isPlaying() {
        return mPlayState == STATE_PLAYING;
            }

    public boolean isPausing() {
        return mPlayState == STATE_PAUSE;
            }

    public boolean isPreparing() {
        return mPlayState == STATE_PREPARING;
            }

    /**
     * The end of a track does not advance to the next one: the service goes idle, and
     * Main1Activity's static stopPlay() is called.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.reset();
        stop();
        Main1Activity.stopPlay();
    }


    /**
     * 加载播放的音乐
     *
     * @param position
     */
    private void play(int position, String type, int listPosition) {
        // Prepares synchronously on the calling thread. A "local" type picks mMusicList[position],
        // and any other type uses the stored path. listPosition is handed to PreparedListener as a
        // seek offset in ms.
        try {
            mediaPlayer.reset();
            if (type.equals("local")) {
                mediaPlayer.setDataSource(savePath + mMusicList.get(position));
            } else {
                mediaPlayer.setDataSource(this.path);
            }
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new PreparedListener(listPosition));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放
     */
    void start() {
        // Set to true even when the guard below returns without starting.
        AppCache.setPlayState(true);
        // Only a prepared or paused track can start; an idle player needs play() first, and a
        // playing one needs nothing.
        if (!isPreparing() && !isPausing()) {
            return;
        }

        // If focus is refused, the state stays as it was and nothing plays.
        if (mAudioFocusManager.requestAudioFocus()) {
            mediaPlayer.start();
            mPlayState = STATE_PLAYING;
            registerReceiver(mNoisyReceiver, mNoisyFilter);
            // 开始定时发布进度
            // The chain that an earlier start() posted is replaced, so one report goes out a tick.
            mHandler.removeCallbacks(mPublishRunnable);
            mHandler.post(mPublishRunnable);
            if (mListener != null) {
                mListener.onPlayerStart();
            }

        }
    }

    //播放/暂停切换
    public void playPause() {
        // Toggle table: preparing stops, playing pauses, paused resumes, and idle replays the
        // stored path and type with an empty progress, so an online track starts from zero.
        if (isPreparing()) {
            stop();
        } else if (isPlaying()) {
            pause();
        } else if (isPausing()) {
            start();
        } else {
            play("",getPlayingPosition(), type, this.path);
        }
    }

    /*在线暂停*/
    public void stopHtmlPlay(PlayCallBack callBack) {
        // Calls the callback at once with a fixed value.
        callBack.getPlayPosition(10);
    }

    void pause() {
        // The flag is cleared on every call, but the work below runs only from the playing state.
        AppCache.setPlayState(false);
        stopHtmlPlay(new PlayCallBack() {
            @Override
            public void getPlayPosition(int playPosition) {
            }
        });
        if (isPlaying()) {
            mediaPlayer.pause();
            mPlayState = STATE_PAUSE;
            // Unregistering only after a matching register avoids the IllegalArgumentException
            // that an unregistered receiver raises.
            unregisterReceiver(mNoisyReceiver);
            if (mListener != null) {
                mListener.onPlayerPause();
            }
            mPositionHandler.removeCallbacks(runnable);
            stopService(new Intent(this, LockService.class));
        }
    }

    /**
     * 下一首
     */
    public void next() {
        // With an empty list nothing happens; from the last index, play() wraps to 0.
        if (AppCache.getmLocalMusicList().isEmpty()) {
            return;
        }
        play("", mPlayingPosition + 1, "local", null);
    }

    /**
     * 上一首
     */
    public void prev() {
        if (AppCache.getmLocalMusicList().isEmpty()) {
            return;
        }
        // From index 0 this asks for -1, which play() turns into the last index.
        play("", mPlayingPosition - 1, "local", null);
    }

    /**
     * 停止播放
     */
    public void stop() {
        // A second stop() is a no-op. pause() does the cleanup for a playing track, and then the
        // player is reset and marked idle.
        if (isIdle()) {
            return;
        }
        pause();
        mediaPlayer.reset();
        mPositionHandler.removeCallbacks(runnable);
        mPlayState = STATE_IDLE;

    }

    /**
     * 跳到指定时间继续播放
     *
     * @param msec
     */
    public void seekTo(int msec) {
        // Seeks only when a source is loaded, and reports the new position at once instead of
        // waiting up to 300 ms for the next report.
        if (isPlaying() || isPausing()) {
            mediaPlayer.seekTo(msec);
            if (mListener != null) {
                mListener.onPublish(msec);
            }
        }
    }

    public long getCurrentPosition() {
        // Returns 0 while idle or preparing.
        if (isPlaying() || isPausing()) {
            return mediaPlayer.getCurrentPosition();

        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Stop before release (stop() leaves an idle player alone). After release the player must
        // not be used again, so the progress reports end too.
        if (mediaPlayer != null) {
            stop();
            mediaPlayer.release();
        }
        mHandler.removeCallbacks(mPublishRunnable);
        mPositionHandler.removeCallbacks(runnable);
        stopService(new Intent(this, LockService.class));
    }

    /**
     * Unlike next(), this clamps at the end instead of wrapping: with 3 files, currentListItem 2
     * becomes 3, a toast is shown, and it is reset to 2.
     */
    private void nextMusic(String path) {
        if (mMusicList.isEmpty()) {
            return;
        }
        currentListItem++;
        if (currentListItem >= mMusicList.size()) {
            Toast.makeText(this, "已到本地最后一首歌曲", Toast.LENGTH_SHORT).show();
            currentListItem = mMusicList.size() - 1;
        } else {
            play(0, path, currentListItem + 1);

        }
    }

    //添加音乐列表
    public void musicList() {
        // Rebuilds the list from the .mp3 names in savePath. listFiles returns null when the
        // folder is missing or unreadable, which leaves the list empty. Positions follow the order
        // listFiles returns, which File does not specify.
        mMusicList.clear();
        File home = new File(savePath);
        System.out.println(home.canRead());
        if (home.listFiles(new MusicFilter()) != null && home.listFiles(new MusicFilter()).length > 0) {
            for (File file : home.listFiles(new MusicFilter())) {
                if (Build.VERSION.SDK_INT >= 24) {
                    FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", home);
                    mMusicList.add(file.getName());
                    AppCache.setmLocalMusicList(mMusicList);
                } else {
                    mMusicList.add(file.getName());
                    AppCache.setmLocalMusicList(mMusicList);
                }
            }
        }
    }

    /**
     * Same scan as musicList(), but it collects .png names into the cover list.
     */
    public void coverList() {
        mMusicCoverList.clear();
        File home = new File(savePath);
        System.out.println(home.canRead());
        if (home.listFiles(new MusicCoverFilter()) != null && home.listFiles(new MusicCoverFilter()).length > 0) {
            for (File file : home.listFiles(new MusicCoverFilter())) {
                if (Build.VERSION.SDK_INT >= 24) {
                    FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", home);
                    mMusicCoverList.add(file.getName());
                    AppCache.setmLocalMusicCoverList(mMusicCoverList);
                } else {
                    mMusicCoverList.add(file.getName());
                    AppCache.setmLocalMusicCoverList(mMusicCoverList);
                }
            }
        }
    }


    /**
     * 音乐文件过滤器
     */
    class MusicFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // The match is case-sensitive, so "A.MP3" is skipped.
            return (name.endsWith(".mp3"));
        }
    }

    class MusicCoverFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return (name.endsWith(".png"));
        }
    }

    /**
     * Methods for bound clients. They act on the player directly without checking mPlayState,
     * unlike the service's own seekTo().
     */
    public class PlayBinder extends Binder {

        public MyPlayService getService() { // 获取当前service
            return MyPlayService.this;
        }

        /**
         * 获取歌曲长度
         */
        public int getMusicDuration() {
            // Returns 0 only when the player is null.
            int i = 0;
            if (mediaPlayer != null) {
                i = mediaPlayer.getDuration();
            }
            return i;
        }

        /**
         * 获取播放位置
         */
        public int getMusicCurrentPosition() {
            int i = 0;
            if (mediaPlayer != null) {
                i = mediaPlayer.getCurrentPosition();
            }
            return i;
        }

        /**
         * 播放指定位置
         */
        public void seekTo(int i) {
            // Unlike the service's seekTo(), this does not report the new position to the
            // listener.
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(i);
            }
        }
    }


    /**
     * Starts playback first, then seeks when a positive offset was given.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {

        private int position;

        public PreparedListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start();    //播放
            if (position > 0) { //如果音乐不是从头播放
                mediaPlayer.seekTo(position);
            }
        }
    }

}

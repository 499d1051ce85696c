/*
 * Keeps a runtime receiver for screen on and off broadcasts while the service runs, opening
 * LockScreenActivity each time the screen turns on and only logging when it turns off. The
 * receiver is registered in onCreate and unregistered in onDestroy, and the service cannot be
 * bound. Separately, show() takes audio focus for music and registers a RemoteControlClient
 * carrying a title, artwork, a playing state and play/pause and stop buttons.
 */
package norrirel.com.ccc.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import norrirel.com.ccc.R;
import norrirel.com.ccc.activity.LockScreenActivity;

public class LockService extends Service {

    private String TAG = getClass().getSimpleName();

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter screenActionFilter = new IntentFilter();
        screenActionFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenActionFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts reach only receivers registered at runtime. This one is
        // registered once, however often the service is started, and stays until onDestroy.
        registerReceiver(mScreenActionReceiver,screenActionFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns Service's default restart mode; the intent itself is not used.
        return super.onStartCommand(intent, flags, startId);
    }

    private BroadcastReceiver mScreenActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)){
                Intent i = new Intent(LockService.this,LockScreenActivity.class);
                // Needed because the activity is started from a service context, which has no task
                // of its own.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }else if (action.equals(Intent.ACTION_SCREEN_OFF)){
                Log.e(TAG,"screen off");
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(mScreenActionReceiver);
    }

    public void show(){
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
// 请求音频焦点，
        am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                System.out.println("focusChange = " + focusChange);
            }
        },AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN); // 第二个参数代表了申请声音输出的方式，第三个参数是表示为永久性的申请。

        // 构造一个远程COntrol
        Bitmap defaultArtwork = BitmapFactory.decodeResource(getResources(),R.drawable.ic_menu);
        ComponentName compName = new ComponentName(this, "456789");
        // The same component is set on the media button intent below, so key events and the
        // RemoteControlClient's PendingIntent point at one receiver.
        am.registerMediaButtonEventReceiver(compName);

        Intent mediaButtonIntent = new Intent( Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(compName);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, 0);
        RemoteControlClient myRemoteController = new RemoteControlClient(mediaPendingIntent);
        // Passing true clears previously set metadata before the new title and artwork; nothing
        // takes effect until apply().
        RemoteControlClient.MetadataEditor editor = myRemoteController.editMetadata(true);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,"123456");
        editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,defaultArtwork);
        editor.apply();
        // 一定要设置RemoteControlClient的状态为 play 或者是 pause等其他可以播放的状态
        myRemoteController.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        myRemoteController.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        // Registered last, after its metadata, state and flags are set, so the system receives a
        // complete client.
        am.registerRemoteControlClient(myRemoteController);
    }

}

/*
 * Sends the play/pause command to the play service for every broadcast received; the intent's
 * action is not checked.
 */
package norrirel.com.ccc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import norrirel.com.ccc.service.MyPlayService;

/**
 * 耳机拔出时暂停播放
 */
public class NoisyAudioStreamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MyPlayService.startCommand(context, "me.wcy.music.ACTION_MEDIA_PLAY_PAUSE");
    }
}

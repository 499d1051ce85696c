/*
 * Requests audio focus for the music stream on behalf of the play service, and as the focus
 * listener pauses that service on lasting or transient loss.
 */
package norrirel.com.ccc.service;

import android.content.Context;
import android.media.AudioManager;

/**
 * 音频焦点：失去焦点时暂停播放
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private MyPlayService mPlayService;
    private AudioManager mAudioManager;

    public AudioFocusManager(MyPlayService playService) {
        mPlayService = playService;
        mAudioManager = (AudioManager) playService.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestAudioFocus() {
        // Returns true only for AUDIOFOCUS_REQUEST_GRANTED; any other result is false.
        return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Ducking losses and focus gains fall through, so playback is neither quieted nor resumed
        // here.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            mPlayService.pause();
        }
    }
}

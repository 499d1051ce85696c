package norrirel.com.ccc.service;

import model.Music;

/**
 * 播放事件监听
 */
public interface OnPlayerEventListener {

    /**
     * 切换歌曲
     */
    void onChange(Music music);

    /**
     * 开始播放/暂停后恢复播放
     */
    void onPlayerStart();

    /**
     * Called when playback pauses while it was playing.
     */
    void onPlayerPause();

    /**
     * 更新进度
     *
     * @param progress 进度
     */
    void onPublish(int progress);

    /**
     * 缓冲进度更新
     *
     * @param progress 进度
     */
    void onBufferingUpdate(int progress);

    /**
     * 定时停止播放
     */
    void onTimer(long remain);

    /**
     * 本地音乐扫描完成
     */
    void onMusicListUpdate();
}

package norrirel.com.ccc.activity;

import norrirel.com.ccc.application.AppCache;

/**
 * The main screen that login and the download notification open: MainActivity's tabs.
 */
public class Main1Activity extends MainActivity {

    /**
     * Receives the download percent, from the download thread.
     */
    public interface ICallbackResult {
        void OnBackResult(int progress);
    }

    public interface PlayProgressResult {
    }

    /**
     * 播放结束：记录当前没有在播放
     */
    public static void stopPlay() {
        AppCache.setPlayState(false);
    }
}

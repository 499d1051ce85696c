/*
 * Static fields hold playback state shared across the app: the play service, whether it is
 * playing, a position, an id, the current song and two local lists. Each accessor reads or writes
 * one field directly, with no copying or locking, so values last as long as the process.
 */
package norrirel.com.ccc.application;

import norrirel.com.ccc.service.MyPlayService;

import java.util.ArrayList;
import java.util.List;

import model.MusicBean;

/**
 * Playback state shared between the play service and the screens.
 */
public class AppCache {
    /**
     * Null until setMyPlayService runs; callers such as the lock screen check for null before
     * using it.
     */
    private static MyPlayService myPlayService;
    private static boolean playState;
    private static int playPosition;
    private static String cid;
    private static MusicBean musicBean;
    private static List<String> mLocalMusicList = new ArrayList<>();
    private static List<String> mLocalMusicCoverList = new ArrayList<>();

    public static MyPlayService getMyPlayService() {
        return myPlayService;
    }

    public static void setMyPlayService(MyPlayService service) {
        myPlayService = service;
    }

    public static boolean isPlayState() {
        return playState;
    }

    public static void setPlayState(boolean state) {
        playState = state;
    }

    public static int getPlayPosition() {
        return playPosition;
    }

    public static void setPlayPosition(int position) {
        playPosition = position;
    }

    public static String getCid() {
        return cid;
    }

    public static void setCid(String id) {
        cid = id;
    }

    public static MusicBean getMusicBean() {
        return musicBean;
    }

    public static void setMusicBean(MusicBean bean) {
        musicBean = bean;
    }

    /**
     * Returns the live list, so a caller that changes it changes the cached one; after
     * setmLocalMusicList(null) this returns null.
     */
    public static List<String> getmLocalMusicList() {
        return mLocalMusicList;
    }

    public static void setmLocalMusicList(List<String> list) {
        mLocalMusicList = list;
    }

    public static void setmLocalMusicCoverList(List<String> list) {
        mLocalMusicCoverList = list;
    }
}

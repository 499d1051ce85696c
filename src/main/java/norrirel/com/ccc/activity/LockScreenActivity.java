/*
 * Lock-screen page that shows the current song title, the play position and the buffered percent,
 * with previous, play/pause and next buttons. BaseActivity's order runs initView, then initData,
 * then initListener. So the views exist before initData fills them from AppCache and registers
 * this page as the play service's listener. Clicks go to the service as start commands, and player
 * callbacks come back to update the button label and the texts. onDestroy removes the listener
 * again.
 */
package norrirel.com.ccc.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import norrirel.com.ccc.R;
import norrirel.com.ccc.application.AppCache;
import norrirel.com.ccc.service.MyPlayService;
import norrirel.com.ccc.service.OnPlayerEventListener;

import java.util.Locale;

import model.Music;
import model.MusicBean;

/**
 * 锁屏页：显示正在播放的歌曲，可播放/暂停、上一首、下一首
 */
public class LockScreenActivity extends BaseActivity implements OnPlayerEventListener, View.OnClickListener {
    private TextView tv_song_title;
    private TextView tv_play_position;
    private TextView tv_buffered;
    private Button btn_previous;
    private Button btn_play_pause;
    private Button btn_next;

    @Override
    protected void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lock_screen);
        tv_song_title = (TextView) findViewById(R.id.tv_song_title);
        tv_play_position = (TextView) findViewById(R.id.tv_play_position);
        tv_buffered = (TextView) findViewById(R.id.tv_buffered);
        btn_previous = (Button) findViewById(R.id.btn_previous);
        btn_play_pause = (Button) findViewById(R.id.btn_play_pause);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    @Override
    protected void initData() {
        MusicBean musicBean = AppCache.getMusicBean();
        if (musicBean != null) {
            tv_song_title.setText(musicBean.getTitle());
        }
        // The label names the action a tap takes: pause while playing, play otherwise;
        // onPlayerStart and onPlayerPause keep it in step afterwards.
        btn_play_pause.setText(AppCache.isPlayState() ? R.string.pause : R.string.play);
        // AppCache may hold no service yet; then no callbacks reach this page and the texts stay
        // as filled here.
        if (AppCache.getMyPlayService() != null) {
            AppCache.getMyPlayService().setOnPlayEventListener(this);
        }
    }

    @Override
    protected void initListener() {
        btn_previous.setOnClickListener(this);
        btn_play_pause.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button maps to one action string passed to MyPlayService.startCommand; a click on
        // any other view does nothing.
        if (v == btn_play_pause) {
            MyPlayService.startCommand(this, "me.wcy.music.ACTION_MEDIA_PLAY_PAUSE");
        } else if (v == btn_next) {
            MyPlayService.startCommand(this, "me.wcy.music.ACTION_MEDIA_NEXT");
        } else if (v == btn_previous) {
            MyPlayService.startCommand(this, "me.wcy.music.ACTION_MEDIA_PREVIOUS");
        }
    }

    @Override
    protected void onDestroy() {
        // AppCache keeps the service after this page closes, so the listener is cleared before it
        // can call into destroyed views.
        if (AppCache.getMyPlayService() != null) {
            AppCache.getMyPlayService().setOnPlayEventListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onChange(Music music) {
    }

    @Override
    public void onPlayerStart() {
        btn_play_pause.setText(R.string.pause);
    }

    @Override
    public void onPlayerPause() {
        btn_play_pause.setText(R.string.play);
    }

    @Override
    public void onPublish(int progress) {
        // progress is in milliseconds, shown as zero-padded minutes and seconds: 125000 gives 125
        // s, printed as 02:05; Locale.US keeps the digits ASCII.
        int seconds = progress / 1000;
        tv_play_position.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void onBufferingUpdate(int progress) {
        tv_buffered.setText(getString(R.string.buffered, progress));
    }

    @Override
    public void onTimer(long remain) {
    }

    @Override
    public void onMusicListUpdate() {
    }
}

/*
 * Downloads a song and its cover image over HTTP into a fixed directory and shows the song's
 * progress in a custom notification. A client starts the service with url, cover and title extras,
 * binds, and calls start() on the binder. That posts an ongoing notification and spawns a thread
 * that launches one worker for the song and one for the cover. The song worker reads 1024-byte
 * chunks, stores a percent in the progress field, and passes it to the handler and the registered
 * callback each time it rises by at least one point. The handler redraws the notification and, at
 * 100, removes it and stops the service. The fields progress, lastRate and canceled are written by
 * worker threads and read through the binder.
 */
package norrirel.com.ccc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import norrirel.com.ccc.R;
import norrirel.com.ccc.activity.Main1Activity;
import norrirel.com.ccc.application.BaseApplication;
import norrirel.com.ccc.utils.SPUtils;
import norrirel.com.ccc.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Bound service that downloads one song and its cover into savePath and shows the song's progress
 * in notification NOTIFY_ID. The URL, cover and title come from the start intent, so the service
 * must be started before the binder's start() is called.
 */
public class DownloadService extends Service {

    private static final int NOTIFY_ID = 0;
    /**
     * Both output files are built under this directory, and fileInSaveDir rejects any path that
     * resolves outside it.
     */
    private static final String savePath = "/sdcard/song/";
    private static final String saveFileName = null;
    private NotificationManager mNotificationManager;
    private Thread downLoadThread;
    Notification mNotification;

    private Thread downCoverThread;

    // 记录进度条数量
    private int progress;
    // 是否取消下载
    private boolean canceled;

    /**
     * Last percent sent to the handler and callback; a new message goes out only when progress
     * reaches at least lastRate + 1, so the notification is redrawn once per whole-percent step
     * rather than once per chunk.
     */
    private int lastRate = 0;
    private String songUrl = null;
    private String cover = null;

    private DownloadBinder binder;
    /**
     * Set when the handler sees 100 percent, just before stopSelf; clients read it through the
     * binder, and nothing here resets it to false.
     */
    private boolean serviceIsDestroy = false;

    /**
     * Receives each reported percent; it is called on the song worker thread, not on the handler's
     * thread.
     */
    private Main1Activity.ICallbackResult callback;
    private Context mContext = this;
    private BaseApplication app;
    private String title;
    /**
     * Created with the no-argument Handler, so it uses the looper of the thread that builds the
     * service. Message codes: 1 means progress (arg1 is a percent from 0 to 100), 0 means end of
     * stream or a failed download, and 2 means the client asked to drop the notification.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 更新下载进度
                case 1:
                    int rate = msg.arg1;
                    app.setDownload(true);
                    // Below 100 the RemoteViews built in setUpNotification is changed in place and
                    // re-posted under the same id, replacing the shown notification.
                    if (rate < 100) {
                        RemoteViews contentview = mNotification.contentView;
                        contentview.setTextColor(R.id.tv_progress, UIUtils.getColor(R.color.white));
                        contentview.setTextViewText(R.id.tv_progress, rate + "%");
                        contentview.setProgressBar(R.id.progressbar, 100, rate, false);
                        mNotificationManager.notify(NOTIFY_ID, mNotification);
                    } else {
                        // 下载完毕后，变换通知形式
                        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                        // At 100 the notification is cancelled instead of re-posted, the
                        // "Uploading" preference is cleared and serviceIsDestroy is raised before
                        // the service stops itself; the song worker's later end-of-stream message
                        // 0 then cancels an id that is already gone.
                        mNotification.contentView = null;
                        mNotificationManager.cancel(NOTIFY_ID);
                        SPUtils.saveString(UIUtils.getContext(), "Uploading", "");
                        serviceIsDestroy = true;
                        stopSelf();

                    }
                    break;
                case 0:
                    // Both end of stream and a failure land here, so the app's download flag is
                    // cleared and the notification removed even when the song is incomplete.
                    app.setDownload(false);
                    mNotificationManager.cancel(NOTIFY_ID);
                    break;
                // 取消通知
                case 2:
                    app.setDownload(false);
                    mNotificationManager.cancel(NOTIFY_ID);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        // Returns the single binder made in onCreate, so every client shares the same download
        // state.
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the application's download flag whichever way the service ends.
        app.setDownload(false);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    public class DownloadBinder extends Binder {

        public void start() {
            // A new download begins only when neither tracked thread is alive. Progress and the
            // last reported rate are reset and a fresh ongoing notification is posted before the
            // workers start.
            if ((downLoadThread == null || !downLoadThread.isAlive()) && (downCoverThread == null || !downCoverThread.isAlive())) {
                progress = 0;
                lastRate = 0;
                setUpNotification();
                // The two worker threads are created from this extra thread, so downLoadThread and
                // downCoverThread are assigned only after start() has returned.
                new Thread() {
                    public void run() {
                        startDownload();
                    }
                }.start();
            }
        }

        /**
         * 取消下载
         */
        public void cancel() {
            // Checked by the song loop after each written chunk; the cover download never reads
            // it. startDownload sets it back to false on the next start.
            canceled = true;
        }


        public int getProgress() {
            // Percent computed by the song worker; it keeps its last computed value after the
            // download ends and is reset to 0 only by start().
            return progress;
        }

        public boolean isCanceled() {
            // Also true after a normal finish, since the song loop sets the flag when the stream
            // ends.
            return canceled;
        }

        public boolean serviceIsDestroy() {
            return serviceIsDestroy;
        }

        /**
         * 取消通知
         */
        public void cancelNotification() {
            // Posting message 2 lets callers on any thread remove the notification; the handler
            // performs the cancel.
            mHandler.sendEmptyMessage(2);
        }

        public void addCallback(Main1Activity.ICallbackResult callback) {
            // Only one callback is held; a second call replaces the first.
            DownloadService.this.callback = callback;
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder and notification manager exist before any bind or start() call can use them.
        binder = new DownloadBinder();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The application object carries the download flag that the handler and onDestroy update.
        app = (BaseApplication) getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These fields are read later by the download runnables, not here. A restart by the system
        // brings no intent and keeps them.
        if (intent != null) {
            songUrl = intent.getStringExtra("url");
            cover = intent.getStringExtra("cover");
            this.title = intent.getStringExtra("title");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // Cleared on the spawning thread, so a cancel from an earlier run does not stop this one
        // at once.
        canceled = false;
        downloadMP3();
    }

    /**
     * 创建下载进度通知
     */
    private void setUpNotification() {
        int icon = R.mipmap.logo;
        long when = System.currentTimeMillis();
        //初始化notification信息
        mNotification = new Notification(icon, "开始下载", when);
        //ongoing表示正在进行，当设置true时是无法通过刷写或者滑动来删除notification的
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        // The progress bar and percent text in this layout are filled later by handler message 1.
        RemoteViews contentview = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
        contentview.setTextViewText(R.id.name, "正在下载...");
        //指定个性化视图
        mNotification.contentView = contentview;

        //下面这个intent是当通知被点击后跳转的activity
        Intent notificationIntent = new Intent(this, Main1Activity.class);
        // Tapping the notification opens Main1Activity; FLAG_UPDATE_CURRENT refreshes the extras
        // of an existing matching PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = contentIntent;
        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }

    /**
     * 下载MP3文件和封面
     */
    private void downloadMP3() {
        // Kept in fields so start() can tell whether a download is still running.
        downLoadThread = new Thread(mDownSongRunnable);
        downLoadThread.start();
        downCoverThread = new Thread(mDownCoverRunnable);
        downCoverThread.start();
    }

    /**
     * 下载MP3的runnable
     */
    private Runnable mDownSongRunnable = new Runnable() {
        public void run() {
            URL url = null;
            HttpURLConnection conn = null;
            try {
                url = new URL(songUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // Content length in bytes, used as the denominator for the percent.
                int total = conn.getContentLength();
                InputStream is = conn.getInputStream();
                File sdcardDir = Environment.getExternalStorageDirectory();
                File downloadDir = new File(sdcardDir,"download");
                File file = new File(downloadDir,"default_image.jpg");
                FileProvider.getUriForFile(UIUtils.getContext(), "cn.teachcourse.fileprovider", file);
                File dir = new File(DownloadService.savePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The title from the start intent names the file; a null title yields "null.mp3".
                String path = DownloadService.savePath + title + ".mp3";
                // Throws IOException when the title resolves outside savePath, which ends in
                // message 0 below.
                File songFile = fileInSaveDir(path);

                // An existing file with the same name is truncated and overwritten.
                FileOutputStream fos = new FileOutputStream(songFile);
                int count = 0;
                byte[] buffer = new byte[1024];
                int numread = 0;
                while (true) {
                    numread = is.read(buffer);
                    count += numread;
                    // Example: with total 2048 and a first read of 1024 bytes, count is 1024 and
                    // progress is (1024 / 2048) * 100 = 50; since 50 >= 0 + 1 the message is sent
                    // and lastRate becomes 50.
                    progress = (int) (((float) count / total) * 100);
                    // 下载进度
                    Message message = mHandler.obtainMessage();
                    message.what = 1;
                    message.arg1 = progress;
                    if (progress >= lastRate + 1) {
                        mHandler.sendMessage(message);
                        lastRate = progress;
                        if (callback!=null) {
                            callback.OnBackResult(progress);
                        }
                    }
                    // 下载完了
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(0);
                        canceled = true;
                        break;
                    }
                    // 写到文件中
                    fos.write(buffer, 0, numread);
                    // A cancel takes effect only after the current chunk is written, leaving a
                    // partial file on disk.
                    if (canceled) {
                        break;
                    }
                }
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (MalformedURLException e) {
                // A bad url likewise sends message 0, so the notification is removed.
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            } catch (IOException e) {
                // A failed download ends like a finished stream: the notification goes.
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * 下载封面的runnable
     */
    private Runnable mDownCoverRunnable = new Runnable() {
        // Saves the whole image to savePath + title + ".png" through the same path check.
        public void run() {
            URL url = null;
            HttpURLConnection conn = null;
            try {
                url = new URL(cover);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                conn.getContentLength();
                InputStream is = conn.getInputStream();
                File dir = new File(DownloadService.savePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String coverPath = DownloadService.savePath + title + ".png";
                File coverFile = fileInSaveDir(coverPath);
                FileOutputStream fos = new FileOutputStream(coverFile);
                byte[] buffer = new byte[1024];
                int numread = 0;
                // read returns -1 at the end, which ends the copy; no progress is reported for the
                // cover.
                while ((numread = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, numread);
                }
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (MalformedURLException e) {
                // Cover failures are only logged and send no message, so the notification and the
                // song download carry on.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Canonical forms resolve "." and ".." segments and links before the prefix test, and the
     * added separator keeps a sibling such as /sdcard/songs from passing. Example, with no links
     * involved: title "../x" gives /sdcard/song/../x.mp3, which is canonically /sdcard/x.mp3,
     * lacks the /sdcard/song/ prefix, and throws.
     */
    private static File fileInSaveDir(String path) throws IOException {
        File base = new File(DownloadService.savePath).getCanonicalFile();
        File file = new File(path).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + path);
        }
        return file;
    }


}

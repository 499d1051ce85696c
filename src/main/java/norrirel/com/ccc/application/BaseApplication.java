/*
 * Application subclass that stores the application context in a static field on create, for code
 * with no context of its own, and carries a download-in-progress flag.
 */
package norrirel.com.ccc.application;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
    private static Context context;
    // 是否正在下载
    private boolean download;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isDownload() {
        return download;
    }
}

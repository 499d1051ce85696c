/*
 * Helpers built on the application context that BaseApplication holds, so they need no activity:
 * toasts from any thread, starting screens and reading colors.
 */
package norrirel.com.ccc.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import norrirel.com.ccc.application.BaseApplication;

public class UIUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return BaseApplication.getContext();
    }

    /**
     * 在任意线程弹出 Toast
     */
    public static void showToastSafe(final String text) {
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper, since a toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 从 Application 打开页面
     */
    public static void startActivity(Intent intent) {
        // A non-activity context can only start an activity with FLAG_ACTIVITY_NEW_TASK, which is
        // added to the caller's own intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }
}

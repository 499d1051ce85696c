/*
 * Launches the activity the package manager gives as the launcher entry and prints its visible
 * text views as an indented tree. When given an account, it fills in the login form, clicks login
 * and waits for a toast or a new activity, then opens and prints that activity too. open() builds
 * each activity through Robolectric with its intent, so extras carry over. print() walks the decor
 * view and can save a PNG when native graphics are on.
 */
package norrirel.com.ccc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, under Robolectric, and prints what the screen shows:
 * mvn test -Dtest=StartApp [-Daccount=.. -Dpassword=..] (not a test: the default run skips it).
 * With an account and password it types them and presses the login button, then prints the
 * screen that follows. With -Drobolectric.graphicsMode=NATIVE it also saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage gives null if the manifest declares no launcher activity, and
        // open() would then fail on getComponent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = open(launch);
        print(activity);
        String account = System.getProperty("account");
        if (account != null) {
            ((TextView) activity.findViewById(R.id.et_accounts)).setText(account);
            ((TextView) activity.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
            activity.findViewById(R.id.btn_login).performClick();
            Intent next = null;
            // Polls up to 100 times with a real 100 ms sleep, about 10 s in all. The login request
            // runs on an OkHttp thread and only posts its result to the main looper. The loop
            // stops early once a toast or a started activity appears.
            for (int i = 0; i < 100 && next == null && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(100);
                // Runs the posted response callback, which may show a toast or start the next
                // activity.
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Prints "toast: null" when no toast was shown.
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            if (next != null) {
                print(open(next));
            }
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the intent names a class that is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so the view tree is laid out before it
        // is printed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printViews(root, "");
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            // Width and height come from the layout done in setup(); createBitmap throws if either
            // is 0.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // One file per activity class, so the login screen and the screen after it do not
            // overwrite each other.
            String file = "target/screen-" + activity.getClass().getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        }
    }

    private static void printViews(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // EditText is a TextView, so input fields print here with their hint when they have
            // one.
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText()
                    + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting indents by two more spaces.
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

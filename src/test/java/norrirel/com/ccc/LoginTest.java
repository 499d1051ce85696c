/*
 * Robolectric tests drive both login screens end to end. They type into the account, password and
 * code fields, click login, and check toasts, the progress dialog, saved preferences and the next
 * screen. Requests reach a local HTTPS server because the JVM's HTTPS proxy properties point at
 * it. Each first login on a connection therefore shows up as a CONNECT line for the login host,
 * followed by the form POST inside the tunnel. Answers are queued per test, and awaitAnswer turns
 * the main looper until the screen reacts.
 */
package norrirel.com.ccc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import norrirel.com.ccc.activity.LoginActivity;
import norrirel.com.ccc.activity.LoginActivity1;
import norrirel.com.ccc.activity.Main1Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * The login screens against a local HTTPS server that answers as the authcenter, through the proxy
 * setting, with the sign-in stand-in's certificate (the build trusts it).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A success answer: code 200, a message and the UserId that assertLoggedIn expects to find
     * saved.
     */
    private static final String OK = "{\"Code\":\"200\",\"Message\":\"校验成功！\",\"UserId\":\"u7\"}";
    /**
     * Also code 200 but with no UserId; the screens count it as a wrong password against the
     * account.
     */
    private static final String WRONG = "{\"Code\":\"200\",\"Message\":\"用户名或密码错误\"}";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void proxyToServer() throws Exception {
        char[] password = "authcenter".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/authcenter.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // true turns on tunnel mode: connections start plain so a proxy CONNECT can be answered
        // before TLS begins.
        server.useHttps(tls.getSocketFactory(), true);
        // Answering a CONNECT with this policy upgrades that same socket to TLS after the
        // response, as a proxy tunnel does.
        final MockResponse tunnel = new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        server.setDispatcher(new QueueDispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // CONNECT requests always get the tunnel answer, so the queued bodies serve only
                // the requests inside the tunnel.
                return request.getMethod().equals("CONNECT") ? tunnel : super.dispatch(request);
            }

            @Override
            public MockResponse peek() {
                return tunnel;
            }
        });
        server.start();
        // Set after start, when the port is known; the properties are cleared in stopServer so
        // they do not reach later tests in the same JVM.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.shutdown();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void login(Activity activity, String account, String password) {
        // Resetting toasts first lets awaitAnswer tell a new toast from one left by an earlier
        // attempt.
        ShadowToast.reset();
        type(activity, R.id.et_accounts, account);
        type(activity, R.id.et_password, password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /** Runs the main looper until the answer has been handled (a toast or the next screen). */
    private static void awaitAnswer(Activity activity) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s; each idle runs the callbacks posted to the main
        // looper.
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertHudGone() {
        Dialog hud = ShadowDialog.getLatestDialog();
        assertNotNull(hud);
        assertFalse(hud.isShowing());
    }

    private void assertLoggedIn(Activity activity, String host) throws Exception {
        // The progress dialog must already show right after the click, before any answer is
        // handled.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("CONNECT " + host + ":443 HTTP/1.1", server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /authcenter/login/check HTTP/1.1", request.getRequestLine());
        // A TLS version is recorded only when the POST came through the upgraded tunnel; the body
        // must list account, password and project code in that order.
        assertNotNull(request.getTlsVersion());
        assertEquals("account=amy&password=pw1&projectCode=GQCQ", request.getBody().readUtf8());
        awaitAnswer(activity);
        SharedPreferences prefs = prefs();
        assertEquals("amy", prefs.getString("username", null));
        // The defaults differ from the expected values, so each check proves the key was written:
        // the password is stored empty, the logout flag false, and the account-prefixed error time
        // and count are reset to 0.
        assertEquals("", prefs.getString("password", "pw1"));
        assertEquals("u7", prefs.getString("UserID", null));
        assertFalse(prefs.getBoolean("zhuxiao", true));
        assertEquals(0L, prefs.getLong("amy_errorTime", -1));
        assertEquals(0, prefs.getInt("amy_num", -1));
        assertEquals(Main1Activity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertHudGone();
    }

    @Test
    public void goodLoginSavesTheUserAndOpensMain() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        login(activity, "amy", "pw1");
        assertLoggedIn(activity, "auth.example");
    }

    @Test
    public void savedLoginGoesStraightToMain() {
        // commit writes before the activity starts, so its onCreate finds a saved user and user id
        // and skips the login form.
        prefs().edit().putString("username", "amy").putString("UserID", "u7").commit();
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("amy", ((TextView) activity.findViewById(R.id.et_accounts)).getText().toString());
        assertEquals(Main1Activity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldsSendNothing() {
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        login(activity, "", "pw1");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // A non-null animation shows the empty account field was shaken.
        assertNotNull(activity.findViewById(R.id.et_accounts).getAnimation());
        login(activity, "amy", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void failuresCountDownThenLockTheAccount() throws Exception {
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        // Five failed attempts count the toast down from four chances left to the lock message;
        // the third answer is a code 500, which must count the same as a wrong password.
        for (int left = 4; left >= 0; left--) {
            server.enqueue(new MockResponse().setBody(left == 2 ? "{\"Code\":\"500\",\"Message\":\"x\"}" : WRONG));
            login(activity, "amy", "bad");
            awaitAnswer(activity);
            assertEquals(left > 0 ? "您还有" + left + "次登录机会！" : "连续5次登录失败，请您15分钟后再登陆！",
                    ShadowToast.getTextOfLatestToast());
            assertEquals("", ((TextView) activity.findViewById(R.id.et_password)).getText().toString());
        }
        // The lock time is stamped within the last minute under the account-prefixed key.
        assertTrue(prefs().getLong("amy_errorTime", 0) > System.currentTimeMillis() - 60000);
        login(activity, "amy", "pw1");
        assertEquals("此账户锁定中，请等待！", ShadowToast.getTextOfLatestToast());
        // Six requests: one CONNECT, since the tunnel connection is reused, plus five login posts;
        // the locked attempt sends nothing.
        assertEquals(1 + 5, server.getRequestCount());
    }

    @Test
    public void unreadableOrMissingAnswerIsANetworkError() throws Exception {
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        // An HTML body cannot be read as the JSON answer and must give the network-error toast.
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        login(activity, "amy", "pw1");
        awaitAnswer(activity);
        assertEquals("网络异常，请重试！", ShadowToast.getTextOfLatestToast());
        assertHudGone();
        // With the server down the connection fails, which must give the same toast and leave the
        // user on this screen.
        server.shutdown();
        login(activity, "amy", "pw1");
        awaitAnswer(activity);
        assertEquals("网络异常，请重试！", ShadowToast.getTextOfLatestToast());
        assertHudGone();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backTwiceLeavesToHome() {
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast and starts nothing; the second opens the
        // home screen and kills the process.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void secondLoginScreenAlsoNeedsTheCode() throws Exception {
        Activity activity = Robolectric.setupActivity(LoginActivity1.class);
        login(activity, "amy", "pw1");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // This login screen also requires the code field and shakes it when it is empty, before
        // any request is sent.
        assertNotNull(activity.findViewById(R.id.et_Code).getAnimation());
        assertEquals(0, server.getRequestCount());
        server.enqueue(new MockResponse().setBody(OK));
        type(activity, R.id.et_Code, "1234");
        login(activity, "amy", "pw1");
        // With a code typed it logs in the same way, through a different login host.
        assertLoggedIn(activity, "admin.portal.example");
    }
}

/*
 * Runs a login screen that asks for an account, a password and a verification code. On startup it
 * skips straight to the main screen when both a username and a user ID are already stored in
 * shared preferences. The login button checks the fields, then checks a per-account lockout time,
 * then posts the credentials and handles the JSON reply on the UI thread. A success stores the
 * account and the returned user ID, resets the failure keys and opens Main1Activity. Each failure
 * spends one of LOGIN_CHANCES, and the last one records a lockout time that blocks that account
 * for WAIT_TIME.
 */
package norrirel.com.ccc.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import norrirel.com.ccc.R;
import norrirel.com.ccc.View.AndroidBug5497Workaround;
import norrirel.com.ccc.View.ClearEditText;
import norrirel.com.ccc.utils.SPUtils;
import norrirel.com.ccc.utils.UIUtils;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import model.LoginInfoN;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches the account and password fields as their TextWatcher. All three watcher callbacks are
 * empty, so typing triggers nothing here.
 */
public class LoginActivity1 extends BaseActivity implements TextWatcher {
    // 版本号
    private TextView version_name;
    private ToggleButton togglebutton;
    private boolean isChecked = true;
    private Context context = this;
    private LinearLayout LinearLayout1;

    /**
     * Reads the stored username and UserID, each defaulting to "". It skips the form only when
     * both are non-empty: a stored username with an empty UserID just prefills the account field.
     * It uses et_accounts, so it needs initView to have bound that field first, or setText would
     * throw a NullPointerException.
     */
    @Override
    protected void initData() {
        // 用户名和用户ID从sp中获取，密码不保存
        username = SPUtils.getString(UIUtils.getContext(), "username", "");// 用户名
        userid = SPUtils.getString(UIUtils.getContext(), "UserID", "");// 用户ID
        et_accounts.setText(username);
        if ((!username.equals("")) && (!userid.equals(""))) {
            startActivity();
            // Finishing after the redirect removes this screen from the back stack, so Back from
            // the main screen does not return to the login form.
            finish();
        }
    }

    /**
     * Binds the form views and registers this activity as the watcher on the account and password
     * fields.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_login1);
        AndroidBug5497Workaround.assistActivity(this);
        et_accounts = (ClearEditText) findViewById(R.id.et_accounts);
        et_password = (ClearEditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        etPhoneNum = (ClearEditText) findViewById(R.id.etPhoneNum);
        et_Code = (ClearEditText) findViewById(R.id.et_Code);
        btn_SendCode = (Button) findViewById(R.id.btn_SendCode);
        LinearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
        et_accounts.addTextChangedListener(this);
        et_password.addTextChangedListener(this);
        // Tapping the background layout hides the soft keyboard, using the window token of the
        // tapped view.
        LinearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    @Override
    protected void initListener() {
       
        // Checks the account, then the password, then the code. The first empty field shakes and
        // shows a toast, and no request is sent. The code's value is checked only for emptiness
        // and is not passed to login1.
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_accounts.getText())) {
                    et_accounts.setShakeAnimation();//抖动
                    UIUtils.showToastSafe("用户名不能为空");
                } else if (TextUtils.isEmpty(et_password.getText())) {
                    et_password.setShakeAnimation();
                    et_password.setFocusable(true);
                    et_password.setFocusableInTouchMode(true);
                    UIUtils.showToastSafe("密码不能为空");
                } else if (TextUtils.isEmpty(et_Code.getText())) {
                    et_Code.setShakeAnimation();
                    et_Code.setFocusable(true);
                    et_Code.setFocusableInTouchMode(true);
                    UIUtils.showToastSafe("验证码不能为空");
                } else {
                    String account = et_accounts.getText().toString();
                    String pwd = et_password.getText().toString();
                    // The lockout time is stored per account under "<account>_errorTime". The
                    // default 0 means never locked, so the difference below is always larger than
                    // WAIT_TIME.
                    errorTime = SPUtils.getLong(UIUtils.getContext(), account + "_errorTime", 0);
                    // Example: an account locked at time t and tried again at t plus 600000 ms
                    // gives 600000, which is not above 900000, so it is refused. The same account
                    // tried at t plus 960000 ms is sent.
                    if (System.currentTimeMillis() - errorTime > WAIT_TIME) {
                        login1(account, pwd);
                    } else {
                        UIUtils.showToastSafe("此账户锁定中，请等待！");
                        // hud may still be null here; scheduleDismiss checks for that before
                        // dismissing.
                        scheduleDismiss();
                    }
                }
            }
        });
    }


    /**
     * Sends the same request as login1 and treats a success the same way. On any failure it only
     * shows the server's message and leaves the chance counter and the lockout time unchanged.
     */
    private void login(final String account, final String password) {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();
        OkHttpUtils.post()
                .url("https://admin.portal.example/authcenter/login/check") // 路径
                .addParams("account", account)
                .addParams("password", password)
                .addParams("projectCode", "GQCQ")
                .build() // 创建okhttpcall对象
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                Toast.makeText(UIUtils.getContext(), "网络异常，请重试！", Toast.LENGTH_SHORT).show();
                                scheduleDismiss();
                            }

                            @Override
                            public void onResponse(final String response, int i) {
                                // Moves the JSON handling onto the main thread, whichever thread
                                // delivers the response, because the handling touches views,
                                // toasts and the activity.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // getString throws JSONException when "Code",
                                            // "Message" or "UserId" is missing. The catch below
                                            // reports that as a network error.
                                            String code = jsonObject.getString("Code");//成功为200,此外为失败
                                            String message = jsonObject.getString("Message").trim();//成功为“校验成功”，此外为失败
                                            if (code.equals("200")) {
                                                if (message.equals("校验成功！")) {
                                                    String userId = jsonObject.getString("UserId");
                                                    SPUtils.saveString(UIUtils.getContext(), "username", account);
                                                    // Overwrites any stored password with an empty
                                                    // string, so only the account and the user ID stay
                                                    // in preferences.
                                                    SPUtils.saveString(UIUtils.getContext(), "password", "");// 不保存密码，清掉旧版本存下的明文
                                                    SPUtils.saveString(UIUtils.getContext(), "UserID", userId);
                                                    SPUtils.saveBoolean(UIUtils.getContext(), "zhuxiao", false);
                                                    //保存错误次数信息
                                                    SPUtils.savelong(UIUtils.getContext(), account + "_errorTime", 0);
                                                    SPUtils.saveInt(UIUtils.getContext(), account + "_num", 0);
                                                    scheduleDismiss();
                                                    startActivity();
                                                    finish();
                                                } else {
                                                    UIUtils.showToastSafe(message);
                                                    scheduleDismiss();
                                                }
                                            } else {
                                                UIUtils.showToastSafe(message);
                                                scheduleDismiss();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            UIUtils.showToastSafe("网络异常，请重试！");
                                            scheduleDismiss();
                                        }
                                    }
                                });
                            }
                        }


                );
    }

    /**
     * If the "rembermima" flag is set, fills both fields and puts each cursor at the end of its
     * text. If not, clears both fields. Returns the "zhuxiao" flag, which a successful login sets
     * to false.
     */
    private boolean befSetData(String account, String pwd) {

        boolean b = SPUtils.getBoolean(UIUtils.getContext(), "rembermima", false);
        if (!b) {
            et_accounts.setText("");
            et_password.setText("");
        } else {
            et_accounts.setText(account);
            et_password.setText(pwd);
            et_accounts.setSelection(account.length());
            et_password.setSelection(pwd.length());
            togglebutton.setChecked(true);

        }
        return SPUtils.getBoolean(UIUtils.getContext(), "zhuxiao", false);
    }

    /**
     * Posts the dismissal with zero delay to a Handler created when the activity was constructed,
     * so it runs on a later pass of that thread's message loop. Setting hud to null makes any
     * repeat call a no-op. The non-200 failure path makes such a repeat call.
     */
    private void scheduleDismiss() {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (hud != null) {
                    hud.dismiss();
                    hud = null;
                }
            }
        }, 0);
    }

    // 进度条
    private ProgressDialog progressDialog;
    // 用户名和密码从sp中获取
    String username;// 用户名
    String password;// 密码
    String userid;
    String tagLabel;

    public static LoginActivity1 instance = null;
    private Button btn_SendCode;
    private ClearEditText et_Code;
    private ClearEditText et_accounts;
    private ClearEditText et_password;
    private Button btn_login;
    private String WX_APP_ID = "";
    private KProgressHUD hud;
    private ClearEditText etPhoneNum;
    private Button btn_wxlogin;
    List<LoginInfoN.ApiParamObjBean> loginInfoData;

    /**
     * 15 * 60 * 1000 = 900000 ms, or fifteen minutes. Because it is a float, the long difference
     * at the click check is promoted to float before the comparison.
     */
    private float WAIT_TIME = 15 * 60 * 1000;// 失败后等待时间
    private int LOGIN_CHANCES = 5;// 登录机会
    /**
     * This counter is held in memory for the activity instance. It starts at LOGIN_CHANCES on each
     * creation and is shared by every account typed into this form.
     */
    private int count = LOGIN_CHANCES;// 登录机会计数器
    long errorTime;// 上次失败时间
    /**
     * Starts at 0, so the first Back press is always more than 2000 ms later and shows the exit
     * hint.
     */
    private long exitTime = 0;
    private Handler handler = new Handler();


    /**
     * Example with LOGIN_CHANCES = 5: the first four failures take count from 5 down to 1, with a
     * toast each time saying how many chances remain. The fifth failure finds count == 1, resets
     * it to 5 and records the lockout.
     */
    private void login1(String account, String password) {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();
        OkHttpUtils.post()
                .url("https://admin.portal.example/authcenter/login/check") // 路径
                .addParams("account", account)
                .addParams("password", password)
                .addParams("projectCode", "GQCQ")
                .build() // 创建okhttpcall对象
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                Toast.makeText(UIUtils.getContext(), "网络异常，请重试！", Toast.LENGTH_SHORT).show();
                                scheduleDismiss();
                            }

                            @Override
                            public void onResponse(final String response, int i) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            String code = jsonObject.getString("Code");//成功为200,此外为失败
                                            String message = jsonObject.getString("Message").trim();//成功为“校验成功”，此外为失败
                                            if (code.equals("200")) {
                                                if (message.equals("校验成功！")) {
                                                    String userId = jsonObject.getString("UserId");
                                                    SPUtils.saveString(UIUtils.getContext(), "username", account);
                                                    SPUtils.saveString(UIUtils.getContext(), "password", "");// 不保存密码，清掉旧版本存下的明文
                                                    SPUtils.saveString(UIUtils.getContext(), "UserID", userId);
                                                    SPUtils.saveBoolean(UIUtils.getContext(), "zhuxiao", false);
                                                    //保存错误次数信息
                                                    SPUtils.savelong(UIUtils.getContext(), account + "_errorTime", 0);
                                                    SPUtils.saveInt(UIUtils.getContext(), account + "_num", 0);
                                                    scheduleDismiss();
                                                    startActivity();
                                                    finish();
                                                } else {
                                                    // This branch handles a 200 reply whose message is
                                                    // not the exact success text. It is treated as a
                                                    // failed attempt.
                                                    if (count == 1) {
                                                        // Both fields are cleared on every failure, so the
                                                        // user must type the account again each time.
                                                        et_accounts.setText("");
                                                        et_accounts.setFocusable(true);
                                                        et_password.setText("");
                                                        count = LOGIN_CHANCES;
                                                        UIUtils.showToastSafe("连续" + LOGIN_CHANCES + "次登录失败，请您15分钟后再登陆！");
                                                        errorTime = System.currentTimeMillis();
                                                        // Saves the lockout start under
                                                        // "<account>_errorTime". The click handler compares
                                                        // this value with WAIT_TIME.
                                                        SPUtils.savelong(UIUtils.getContext(), account + "_errorTime", errorTime);
                                                        scheduleDismiss();
                                                    } else {
                                                        et_accounts.setText("");
                                                        et_password.setText("");
                                                        count--;
                                                        UIUtils.showToastSafe("您还有" + count + "次登录机会！");
                                                        // Saves the remaining chances under "<account>_num".
                                                        // A success resets this key to 0.
                                                        SPUtils.saveInt(UIUtils.getContext(), account + "_num", count);
                                                        scheduleDismiss();
                                                    }
                                                }
                                            } else {
                                                // A non-200 code goes through the same chance
                                                // counting as a wrong message.
                                                if (count == 1) {
                                                    et_accounts.setText("");
                                                    et_accounts.setFocusable(true);
                                                    et_password.setText("");
                                                    count = LOGIN_CHANCES;
                                                    UIUtils.showToastSafe("连续" + LOGIN_CHANCES + "次登录失败，请您15分钟后再登陆！");
                                                    errorTime = System.currentTimeMillis();
                                                    SPUtils.savelong(UIUtils.getContext(), account + "_errorTime", errorTime);
                                                    scheduleDismiss();
                                                } else {
                                                    et_accounts.setText("");
                                                    et_password.setText("");
                                                    count--;
                                                    UIUtils.showToastSafe("您还有" + count + "次登录机会！");
                                                    SPUtils.saveInt(UIUtils.getContext(), account + "_num", count);
                                                    scheduleDismiss();
                                                }
                                                scheduleDismiss();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            UIUtils.showToastSafe("网络异常，请重试！");
                                            scheduleDismiss();
                                        }
                                    }
                                });
                            }
                        }


                );
    }

    /**
     * Drops every '-' and lowercases the rest. Example: "AB-12-CD" splits into "AB", "12" and
     * "CD", which join and lowercase to "ab12cd". A string with no '-' comes back only lowercased.
     */
    private String changeData(String stringJson_before) {
        StringBuffer buf = new StringBuffer();
        String[] split = stringJson_before.split("-");
        for (int i = 0; i < split.length; i++) {
            buf.append(split[i]);
        }
        return buf.toString().toLowerCase();
    }

    /**
     * Opens Main1Activity through UIUtils. It is called after a successful login and from the
     * auto-login in initData.
     */
    public void startActivity() {
        Intent intent = new Intent(UIUtils.getContext(), Main1Activity.class);
        UIUtils.startActivity(intent);
    }

    /**
     * Exits on two Back presses within 2000 ms. Presses at 0 and 1500 ms send a home intent and
     * kill the process; presses at 0 and 2500 ms show the hint twice. Other keys, and Back events
     * that are not ACTION_DOWN, go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(home);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dismisses and clears progressDialog if one exists. The KProgressHUD kept in hud is not
     * touched here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * The three empty methods are required by TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

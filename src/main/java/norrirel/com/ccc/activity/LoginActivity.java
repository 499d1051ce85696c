/*
 * Runs the sign-in screen. It opens the main screen straight away when a username and server user
 * ID were saved through SPUtils. Otherwise it checks the two input fields and posts the
 * credentials to the auth endpoint. Each reply is parsed on the UI thread. A success stores the
 * account and user ID, clears that account's error keys and opens Main1Activity. A failure counts
 * down an in-memory attempt counter, and on the last chance it saves a lock timestamp keyed by
 * account, which the login button reads before every attempt. One progress HUD field is shared by
 * the requests and is cleared through scheduleDismiss.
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
 * The TextWatcher callbacks further down are registered on both input fields but have empty
 * bodies, so typing triggers nothing extra.
 */
public class LoginActivity extends BaseActivity implements TextWatcher {


    private ToggleButton togglebutton;
    private Button btn_wxlogin;//微信登录图标
    private Button btn_login;
    private ClearEditText et_accounts;//账户
    private ClearEditText et_password;//密码
    private ClearEditText et_Code;//验证码
    private LinearLayout LinearLayout1;

    private boolean isChecked = true;
    private Context context = this;

    private ProgressDialog progressDialog;
    String userid;
    String username;
    String password;
    List<LoginInfoN.ApiParamObjBean> loginInfoData;
    String tagLabel;
    private KProgressHUD hud;
    private TextView version_name;
    private Button btn_SendCode;
    private String WX_APP_ID = "";
    public static LoginActivity instance;

    private ClearEditText etPhoneNum;
    private Handler handler = new Handler();

    /**
     * Holds the lock timestamp most recently read or written for the current account. A stored
     * value of 0 means that account was never locked.
     */
    long errorTime;
    /**
     * 1000 × 60 × 15 = 900000 ms, which is fifteen minutes. When compared against a long
     * difference, the difference is promoted to float.
     */
    private float WAIT_TIME = 1000f*60*15;
    private int LOGIN_CHANCES = 5;

    /**
     * Remaining attempts, starting at LOGIN_CHANCES. It lives in this activity instance, so it is
     * shared by whatever accounts are typed here and is not keyed by account.
     */
    private int count = LOGIN_CHANCES;
    /**
     * Time of the last Back press that showed the exit prompt. Because it starts at 0, the first
     * press always prompts.
     */
    private long exitTime = 0;



    @Override
    protected void initData() {

        //自动登录看保存的用户名和服务器返回的UserID，密码不保存
        username = SPUtils.getString(UIUtils.getContext(), "username", "");
        // Auto-login needs both values to be non-empty. An empty default for either key keeps the
        // user on this screen.
        userid = SPUtils.getString(UIUtils.getContext(), "UserID", "");
        // Uses et_accounts, so the views must already have been bound by initView before this
        // runs.
        et_accounts.setText(username);
        if (!username.equals("")&&!userid.equals("")){
            startActivity();
            // Finishing after the jump keeps the login screen out of the back stack.
            finish();
        }
    }

    @Override
    protected void initView() {



        setContentView(R.layout.activity_login);
        AndroidBug5497Workaround.assistActivity(this);

        et_accounts = (ClearEditText) findViewById(R.id.et_accounts);
        et_password = (ClearEditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        LinearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
        et_accounts.addTextChangedListener(this);
        et_password.addTextChangedListener(this);
        // A tap on the background layout hides the soft keyboard that belongs to the tapped view's
        // window.
        LinearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
        });

    }

    @Override
    protected void initListener() {
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is checked first, so when both fields are empty only the account
                // field shakes and only its toast appears.
                if (TextUtils.isEmpty(et_accounts.getText())) {
                    et_accounts.setShakeAnimation();
                    UIUtils.showToastSafe("用户名不能为空");
                } else if (TextUtils.isEmpty(et_password.getText())) {
                    et_password.setShakeAnimation();
                    et_password.setFocusable(true);
                    et_password.setFocusableInTouchMode(true);
                    UIUtils.showToastSafe("密码不能为空");
                } else {
                    String account = et_accounts.getText().toString();
                    String pwd = et_password.getText().toString();
                    // The lock is stored per account under "<account>_errorTime", so locking one
                    // account does not block another.
                    errorTime = SPUtils.getLong(UIUtils.getContext(), account+"_errorTime", 0L);
                    // If nothing is stored, errorTime is 0 and any current time exceeds 900000 ms,
                    // so login proceeds. If the lock was written at T and the user taps at
                    // T+600000, then 600000 < 900000 and the account stays locked.
                    if ((System.currentTimeMillis()-errorTime) > WAIT_TIME){
                        login1(account, pwd);
                    }else {
                        UIUtils.showToastSafe("此账户锁定中，请等待！");
                        // No HUD is shown on this path, and scheduleDismiss does nothing when hud
                        // is null.
                        scheduleDismiss();
                    }

                }
            }
        });
    }

    /**
     * Sends the same request as login1. On failure it only shows the server message, and it
     * neither changes count nor writes a lock.
     */
    private void login(final String account, final String password) {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();


        // Posts form parameters: the account, the password as typed, and a fixed project code.
        OkHttpUtils
                .post()
                .url("https://auth.example/authcenter/login/check")
                .addParams("account", account)
                .addParams("password", password)
                .addParams("projectCode", "GQCQ")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(UIUtils.getContext(), "网络异常，请重试！", Toast.LENGTH_SHORT).show();
                        scheduleDismiss();

                    }

                    @Override
                    public void onResponse(final String response, int id) {

                        // The response callback may not run on the main thread, so all widget,
                        // toast and navigation work is moved onto the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    JSONObject ObjectMess = new JSONObject(response);
                                    // getString throws JSONException when "Code", "Message" or
                                    // "UserId" is missing. The catch below turns that into the
                                    // generic network-error toast.
                                    String Code = ObjectMess.getString("Code");
                                    String MessageData = ObjectMess.getString("Message").trim();
                                    if (Code.equals("200")) {
                                        // Success needs both the string code "200" and this exact
                                        // trimmed message. Any other message with code 200 is
                                        // shown to the user as a failure.
                                        if (MessageData.equals("校验成功！")) {
                                            String userid = ObjectMess.getString("UserId");
                                            SPUtils.saveString(UIUtils.getContext(), "username", account);
                                            SPUtils.saveString(UIUtils.getContext(), "password", "");// 不保存密码，清掉旧版本存下的明文
                                            SPUtils.saveString(UIUtils.getContext(), "UserID", userid);
                                            SPUtils.saveBoolean(UIUtils.getContext(), "zhuxiao", false);
                                            // A success clears this account's lock timestamp and
                                            // its saved attempt number.
                                            SPUtils.savelong(UIUtils.getContext(), account+"_errorTime", 0L);
                                            SPUtils.saveInt(UIUtils.getContext(), account+"_num", 0);
                                            scheduleDismiss();
                                            startActivity();
                                            finish();

                                        } else {
                                            UIUtils.showToastSafe(MessageData);
                                            scheduleDismiss();
                                        }

                                    } else {
                                        UIUtils.showToastSafe(MessageData);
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
                });
    }

    /**
     * When the "rembermima" flag is set, it fills both fields with the given values; otherwise it
     * empties them. It returns the stored "zhuxiao" flag, which defaults to false.
     */
    private boolean befSetData(String account, String password) {
        //如果需要记住账户和密码
        if (SPUtils.getBoolean(UIUtils.getContext(), "rembermima", false)) {
            //填入账户
            et_accounts.setText(account);
            //填入密码
            et_password.setText(password);

            // Puts the cursor after the last character of each filled field.
            et_accounts.setSelection(account.length());
            et_password.setSelection(password.length());

            togglebutton.setChecked(true);
        } else {
            et_accounts.setText("");
            et_password.setText("");

        }
        return SPUtils.getBoolean(UIUtils.getContext(), "zhuxiao", false);
    }

    /**
     * The post has zero delay, so the dismissal runs as a later message on the Handler's looper,
     * after the current callback returns. Setting hud to null makes any repeated call a no-op.
     */
    private void scheduleDismiss() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hud != null){
                    hud.dismiss();
                    hud = null;
                }
            }
        },0);
    }

    /**
     * Does the same as login, but every rejected attempt costs one chance. Both the wrong-message
     * branch and the non-200 branch share the countdown and lockout logic.
     */
    private void login1(final String account, final String password) {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();


        OkHttpUtils
                .post()
                .url("https://auth.example/authcenter/login/check")
                .addParams("account", account)
                .addParams("password", password)
                .addParams("projectCode", "GQCQ")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(UIUtils.getContext(), "网络异常，请重试！", Toast.LENGTH_SHORT).show();
                        scheduleDismiss();

                    }

                    @Override
                    public void onResponse(final String response, int id) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject ObjectMess = new JSONObject(response);
                                    String Code = ObjectMess.getString("Code");
                                    String MessageData = ObjectMess.getString("Message").trim();
                                    if (Code.equals("200")) {
                                        if (MessageData.equals("校验成功！")) {
                                            String userid = ObjectMess.getString("UserId");
                                            SPUtils.saveString(UIUtils.getContext(), "username", account);
                                            SPUtils.saveString(UIUtils.getContext(), "password", "");// 不保存密码，清掉旧版本存下的明文
                                            SPUtils.saveString(UIUtils.getContext(), "UserID", userid);
                                            SPUtils.saveBoolean(UIUtils.getContext(), "zhuxiao", false);
                                            SPUtils.savelong(UIUtils.getContext(), account+"_errorTime", 0L);
                                            SPUtils.saveInt(UIUtils.getContext(), account+"_num", 0);
                                            scheduleDismiss();
                                            startActivity();
                                            finish();

                                        } else {
                                            // This is the last chance: the fields are cleared,
                                            // count is reset to LOGIN_CHANCES, and the current
                                            // time is saved as this account's lock. The next tap
                                            // within fifteen minutes is then refused at the check
                                            // in initListener.
                                            if (count==1){
                                                et_accounts.setText("");
                                                et_accounts.setFocusable(true);
                                                et_password.setText("");
                                                count = LOGIN_CHANCES;
                                                UIUtils.showToastSafe("连续"+LOGIN_CHANCES+"次登录失败，请您15分钟后再登陆！");
                                                errorTime = System.currentTimeMillis();

                                                SPUtils.savelong(UIUtils.getContext(), account+"_errorTime", errorTime);
                                                scheduleDismiss();
                                            }else {
                                                et_accounts.setText("");
                                                et_password.setText("");
                                                // Starting from 5, the first four failures bring
                                                // count to 4, 3, 2 and 1 and show those numbers. The
                                                // fifth failure reaches the count==1 branch and
                                                // locks the account.
                                                count--;
                                                UIUtils.showToastSafe("您还有"+count+"次登录机会！");
                                                // Saves the remaining chances under "<account>_num".
                                                // A success resets that key to 0.
                                                SPUtils.saveInt(UIUtils.getContext(), account+"_num",count);
                                                scheduleDismiss();
                                            }

                                        }

                                    } else {
                                        // A non-200 code goes through the same countdown as a
                                        // wrong message. The server's own message is not shown on
                                        // this path.
                                        if (count==1){
                                            et_accounts.setText("");
                                            et_accounts.setFocusable(true);
                                            et_password.setText("");
                                            count = LOGIN_CHANCES;
                                            UIUtils.showToastSafe("连续"+LOGIN_CHANCES+"次登录失败，请您15分钟后再登陆！");
                                            errorTime = System.currentTimeMillis();

                                            SPUtils.savelong(UIUtils.getContext(), account+"_errorTime", errorTime);
                                            scheduleDismiss();
                                        }else {
                                            et_accounts.setText("");
                                            et_password.setText("");
                                            count--;
                                            UIUtils.showToastSafe("您还有"+count+"次登录机会！");
                                            SPUtils.saveInt(UIUtils.getContext(), account+"_num",count);
                                            scheduleDismiss();
                                        }
                                        // The inner branches have already scheduled the dismissal.
                                        // This call is harmless because scheduleDismiss checks hud
                                        // for null.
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
                });
    }

    /**
     * Removes every '-' and lowercases the rest. For example, "AB-CD-12" splits into "AB", "CD"
     * and "12", joins to "ABCD12" and returns "abcd12". The result is not used by the shown login
     * flow.
     */
    private String changeData(String response) {
        StringBuffer MessBegin = new StringBuffer();
        String [] aa = response.split("-");
        for (int i = 0;i<aa.length;i++){
            MessBegin.append(aa[i]);
        }
        return MessBegin.toString().toLowerCase();
    }

    //跳转到 Main页面
    public void startActivity() {
        // Builds the intent from the application context obtained through UIUtils, not from this
        // activity.
        UIUtils.startActivity(new Intent(UIUtils.getContext(), Main1Activity.class));
    }

    //点击两次退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is handled, and it is always consumed by returning true. Every
        // other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back presses more than 2000 ms apart only show the prompt and reset the timer. A
            // second press within 2000 ms exits.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Brings the home screen to the front first, then kills the app's own process.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing the dialog while pausing avoids leaving a dialog window attached to an
        // activity that may be destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * These no-op bodies satisfy TextWatcher; the watcher is added in initView.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}

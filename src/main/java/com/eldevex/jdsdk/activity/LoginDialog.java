/*
 * Runs a login screen with four panels in one layout: login, registration, password recovery and
 * customer service. It switches between them by toggling the visibility of their root views. Only
 * the login panel's children are wired in onCreate; each other panel's views and listeners are
 * looked up again every time that panel opens, so their fields stay null until then. Login and
 * registration are handed to LoginUtils and RegisterHelper with the static mLoginListener.
 * Password recovery calls the service directly through HttpUtils2 and posts every UI change to a
 * main-looper Handler.
 */
package com.eldevex.jdsdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.adapter.UsernameAdapter;
import com.eldevex.jdsdk.listener.InputStateListener;
import com.eldevex.jdsdk.listener.LoginListener;
import com.eldevex.jdsdk.login.LoginUtils;
import com.eldevex.jdsdk.login.RegisterHelper;
import com.eldevex.jdsdk.utils.AESUtils;
import com.eldevex.jdsdk.utils.CodeCountDownTimer;
import com.eldevex.jdsdk.utils.HttpUtils2;
import com.eldevex.jdsdk.utils.InputStateHelper;
import com.eldevex.jdsdk.utils.MetaDataUtils;
import com.eldevex.jdsdk.utils.OrientationUtils;
import com.eldevex.jdsdk.utils.PhoneUtils;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.SharedPrefsUtils;
import com.eldevex.jdsdk.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Activity {
    private Button btLogin, btQuick, btRegister, btAkeyRegister, btFindpwdCode, btFind;
    private EditText etUsername, etPassword, etFindpwdPhone, etFindpwdCode, etRegisterUsername, etRegisterPsd, etRegisterPsdResult;
    private TextView tvForget, tvFindPwdBack, tvRegisterBack, tvDropDown, tvContactService, tvServiceBack, tvServiceTelPhone, tvVersionNumber, tvServiceKF;
    /**
     * Bound to the main looper so HTTP callbacks can post progress-dialog dismissals, toasts and
     * panel switches onto the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String game_id;
    private String package_id;
    /**
     * Account name used by both recovery URLs. findPwdView copies it from etUsername and
     * matchingEt overwrites it with the registration name, so whichever of the two ran last
     * decides the value.
     */
    private String username;
    private String password;
    private String resultPassword;
    /**
     * Holds the decrypted saved password that loginView writes into etPassword.
     */
    private String aesPassword;
    private View login, register, findPwd, customerService;
    /**
     * Public static flags shared by every instance and by other classes; within this class only
     * isTheNew is read, and only for logging.
     */
    public static boolean isLogin = false;
    public static boolean isRegist = false;
    /**
     * Passed unchanged to LoginUtils and RegisterHelper, so those calls receive whatever this
     * static field holds at click time.
     */
    public static LoginListener mLoginListener;

    private String SDKScreenOrientation;
    public static boolean hasSavedLogin = false;
    /**
     * Saved account names loaded once in onCreate; the drop-down is built from this list rather
     * than from the preferences.
     */
    private List<String> listUsername;

    private UsernameAdapter loginUserAdapter;
    private ListPopupWindow listPopupWindow;
    public static boolean isTheNew = false;
    private String kf;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the CALL_PHONE request.
     */
    private final int REQUEST_CODE_ASK_CALL_PHONE = 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationUtils.setOrientationFromManifest(this);
        setContentView(ResourceUtils.getLayoutId(this, "jd_login_dialog"));
        // game_id and package_id come from manifest meta-data and are appended to each recovery
        // request and passed to login and registration.
        this.game_id = MetaDataUtils.getMetaData(this, "JDAppId");
        this.package_id = MetaDataUtils.getMetaData(this, "JDChannelId");
        listUsername = SharedPrefsUtils.getInstance(this).getStringList(this, "userList");
        LogUtils.logInfo(LoginDialog.class, "isTheNew：" + isTheNew);
        initView(this);
    }


    /**
     * 初始化界面
     */
    private void initView(Context context) {
        // All four panel roots are resolved here because every visibility switch references them,
        // but only the login panel's children are wired now.
        login = findViewById(ResourceUtils.getViewId(context, "jd_login"));
        register = findViewById(ResourceUtils.getViewId(context, "jd_regist"));
        findPwd = findViewById(ResourceUtils.getViewId(context, "jd_findpwd"));
        customerService = findViewById(ResourceUtils.getViewId(context, "jd_servie"));
        loginView(context);
    }

    /**
     * Runs on every opening of the recovery panel; setOnClickListener replaces any listeners
     * attached on an earlier visit.
     */
    private void findPwdView(Context context) {
        tvFindPwdBack = findViewById(ResourceUtils.getViewId(context, "jd_tv_findpsd_back"));
        etFindpwdPhone = findViewById(ResourceUtils.getViewId(context, "jd_et_findpwd_phone"));
        etFindpwdCode = findViewById(ResourceUtils.getViewId(context, "jd_et_findpwd_code"));
        btFindpwdCode = findViewById(ResourceUtils.getViewId(context, "jd_bt_findpwd_code"));
        btFind = findViewById(ResourceUtils.getViewId(context, "jd_bt_find"));
        // Snapshots the login name at the moment the panel opens; editing etUsername afterwards
        // does not reach the recovery requests until the panel is reopened.
        username = etUsername.getText().toString();
        tvFindPwdBack.setOnClickListener(onFindPsdBack);
        btFindpwdCode.setOnClickListener(onGetCode);
        btFind.setOnClickListener(onFind);
    }

    /**
     * Runs on every opening of the registration panel, re-resolving its views and replacing
     * earlier listeners.
     */
    private void userRegistView(Context context) {
        tvRegisterBack = findViewById(ResourceUtils.getViewId(context, "jd_tv_register_back"));
        etRegisterUsername = findViewById(ResourceUtils.getViewId(context, "jd_et_register_username"));
        etRegisterPsd = findViewById(ResourceUtils.getViewId(context, "jd_et_register_psd"));
        etRegisterPsdResult = findViewById(ResourceUtils.getViewId(context, "jd_et_register_psdresult"));
        btRegister = findViewById(ResourceUtils.getViewId(context, "jd_bt_register"));
        btAkeyRegister = findViewById(ResourceUtils.getViewId(context, "jd_bt_akey_register"));
        tvRegisterBack.setOnClickListener(onRegisterBack);
        btRegister.setOnClickListener(onRegister);
        btAkeyRegister.setOnClickListener(onAkeyRegist);
    }


    /**
     * Resets the password: validates the phone, requires a non-empty code, then sends username,
     * phone and code; on success the toast tells the user the account and new password were sent
     * to the phone, and the login panel returns.
     */
    private View.OnClickListener onFind = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!matchingGetCodeEt()) {
                String phone = etFindpwdPhone.getText().toString();
                String code = etFindpwdCode.getText().toString();
                if (code.equals("")) {
                    ToastUtils.showShort(LoginDialog.this, "请输入验证码");
                    return;
                }
                // Username, phone and code are URL-encoded; game_id and package_id are appended as
                // read from meta-data.
                String url = "https://api.sdkservice.example/index.php?r=user/forgets&username=" + Uri.encode(username) + "&phone=" + Uri.encode(phone) + "&value=" + Uri.encode(code) + "&game_id=" + game_id + "&package_id=" + package_id;

                // The timeout callback only shows a connection-timeout toast; on a response, the
                // posted runnables dismiss the dialog.
                final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(LoginDialog.this, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CoolProgressBarDialog csd) {
                        ToastUtils.showShort(LoginDialog.this, "连接超时,请检查下网络!");
                    }
                });
                // 显示进度条对话框
                progressDialog.show();

                HttpUtils2.get(url, new HttpUtils2.HttpCallback() {
                    @Override
                    public void onResult(String json) {
                        LogUtils.logInfo(LoginDialog.class, "result：" + json);
                        try {
                            // Both message and code are read before branching, so a response
                            // lacking either field throws JSONException and neither runnable is
                            // posted.
                            JSONObject jsonObject = new JSONObject(json);
                            final String message = jsonObject.getString("message");
                            int code = jsonObject.getInt("code");
                            // Only code 1 counts as success; any other value shows the server's
                            // message and leaves the recovery panel open.
                            if (code == 1) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ToastUtils.showLong(LoginDialog.this, "账号及新密码已发送到手机，请确保手机畅通");
                                        login.setVisibility(View.VISIBLE);
                                        findPwd.setVisibility(View.GONE);
                                    }
                                });

                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ToastUtils.showShort(LoginDialog.this, message);
                                    }
                                });

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Asks the server to send a verification code to phone for the snapshotted username; on
     * success a countdown starts on the get-code button.
     */
    private void getCode(String phone) {
        String url = "https://api.sdkservice.example/index.php?r=user/forgetsPhone&username=" + Uri.encode(username) + "&phone=" + Uri.encode(phone) + "&game_id=" + game_id + "&package_id=" + package_id;
        final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(LoginDialog.this, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(CoolProgressBarDialog csd) {
                ToastUtils.showShort(LoginDialog.this, "连接超时,请检查下网络!");
            }
        });
        // 显示进度条对话框
        progressDialog.show();
        HttpUtils2.get(url, new HttpUtils2.HttpCallback() {
            @Override
            public void onResult(String json) {
                LogUtils.logInfo(LoginDialog.class, "result：" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtils.showShort(LoginDialog.this, "验证码已发送，请查收！5分钟之内有效！");
                                // Runs for 60 * 1000 ms with 1000 ms intervals, giving 60
                                // one-second ticks on btFindpwdCode.
                                new CodeCountDownTimer(LoginDialog.this, btFindpwdCode, 60 * 1000, 1000).start();
                            }
                        });
                    } else {
                        // Unlike onFind, message is read only on failure, so a success response
                        // needs just the code field.
                        final String message = jsonObject.getString("message");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtils.showShort(LoginDialog.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Validates the phone first, then refuses to request a code when the snapshotted username is
     * empty, because the request identifies the account by that name.
     */
    private View.OnClickListener onGetCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!matchingGetCodeEt()) {
                if (username.equals("")) {
                    ToastUtils.showShort(LoginDialog.this, "请返回登录窗口界面输入用户名");
                } else {
                    String phone = etFindpwdPhone.getText().toString();
                    getCode(phone);
                }
            }
        }
    };

    /**
     * Wires the login panel, which is the only panel set up in onCreate.
     */
    private void loginView(Context context) {
        etUsername = findViewById(ResourceUtils.getViewId(context, "jd_et_login_username"));
        etPassword = findViewById(ResourceUtils.getViewId(context, "jd_et_login_password"));
        btLogin = findViewById(ResourceUtils.getViewId(context, "jd_bt_login"));
        tvForget = findViewById(ResourceUtils.getViewId(context, "jd_tv_login_forget"));
        btQuick = findViewById(ResourceUtils.getViewId(context, "jd_bt_login_quick"));
        tvDropDown = findViewById(ResourceUtils.getViewId(context, "jd_login_drop_down"));
        tvContactService = findViewById(ResourceUtils.getViewId(context, "jd_tv_customerservice"));
        // Binds the login button's enabled state to both text boxes before the saved credentials
        // are filled in.
        etCheck();
        // When the "flag" preference is true, the saved name and the decrypted saved password are
        // prefilled; clearPwd wipes that password as soon as the field gains focus.
        if (SharedPrefsUtils.getInstance(context).getBoolean("flag")) {
            etUsername.setText(SharedPrefsUtils.getInstance(context).getString("name"));
            aesPassword = AESUtils.decrypt("gamePassWord", SharedPrefsUtils.getInstance(context).getString("pwd"));
            etPassword.setText(aesPassword);
        }

        // mQuickListener opens the registration panel rather than registering directly.
        btQuick.setOnClickListener(mQuickListener);
        etUsername.setOnTouchListener(userList);
        etPassword.setOnFocusChangeListener(clearPwd);
        btLogin.setOnClickListener(mOnLogin);
        tvForget.setOnClickListener(mFindPwd);
        tvContactService.setOnClickListener(onService);
    }

    /**
     * Rebuilt on every visit: reads the kf preference into the copyable text and shows the app's
     * version name, which is empty if the package lookup fails.
     */
    private void serviceView(Context context) {
        kf = SharedPrefsUtils.getInstance(context).getString("kf");
        tvServiceBack = findViewById(ResourceUtils.getViewId(context, "jd_tv_service_back"));
        tvServiceKF = findViewById(ResourceUtils.getViewId(context, "jd_tv_qq"));
        tvServiceTelPhone = findViewById(ResourceUtils.getViewId(context, "jd_tv_service_telphone"));
        tvVersionNumber = findViewById(ResourceUtils.getViewId(context, "jd_version_number"));
        tvServiceKF.setText(kf);
        tvServiceBack.setOnClickListener(onServiceBack);
        tvServiceTelPhone.setOnClickListener(onCallPhone);
        tvServiceKF.setOnClickListener(onCpQQ);
        tvVersionNumber.setText("当前版本号：" + getVerName(context));
    }

    /**
     * 显示历史登陆记录
     */
    private void showListPopupWindow() {
        // An empty saved list shows a hint to register instead of a popup.
        if (listUsername.size() == 0) {
            ToastUtils.showShort(this, "暂时没有用户，请前往注册！");
        } else {
            // A new adapter and popup are built on each open; listPopupWindow keeps the latest,
            // which is the one onItemClickListener dismisses.
            loginUserAdapter = new UsernameAdapter(this, listUsername);
            listPopupWindow = new ListPopupWindow(this);
            listPopupWindow.setAdapter(loginUserAdapter);
            listPopupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
            listPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
            listPopupWindow.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(this, "jd_drop_down")));
            listPopupWindow.setOnItemClickListener(onItemClickListener);
            listPopupWindow.setAnchorView(etUsername);
            // Modal, so a touch outside dismisses the popup instead of reaching the views below.
            listPopupWindow.setModal(true);
            listPopupWindow.show();
        }
    }

    private View.OnTouchListener userList = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LogUtils.logInfo(LoginDialog.class, "motionEvent：" + event.getX());
            LogUtils.logInfo(LoginDialog.class, "etUsername：" + etUsername.getWidth());
            LogUtils.logInfo(LoginDialog.class, "tvDropDown：" + tvDropDown.getWidth());
            // Treats only a finger lift inside the right-hand strip, as wide as tvDropDown, as a
            // drop-down tap. With etUsername 600 px wide and tvDropDown 80 px, x >= 520 opens the
            // list. Returning true consumes that event; every other touch returns false so the
            // EditText handles it normally.
            if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= etUsername.getWidth() - tvDropDown.getWidth()) {
                showListPopupWindow();
                return true;
            }
            return false;
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This local shadows the username field, so picking an entry changes only the text
            // box, not the recovery username.
            String username = listUsername.get(position);
            etUsername.setText(username);
            listPopupWindow.dismiss();
        }
    };
    private View.OnFocusChangeListener clearPwd = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            LogUtils.logInfo(LoginDialog.class, "b:" + hasFocus);
            // Clears on every focus gain, so a prefilled saved password must be retyped once the
            // user taps the field.
            if (hasFocus) {
                etPassword.setText("");
            }
        }
    };
    /**
     * Back handlers only swap visibility; text typed into the hidden panel is kept for the next
     * visit.
     */
    private View.OnClickListener onFindPsdBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            login.setVisibility(View.VISIBLE);
            findPwd.setVisibility(View.GONE);
        }
    };

    /**
     * One-tap registration is delegated entirely to RegisterHelper, with no input checks here.
     */
    private View.OnClickListener onAkeyRegist = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RegisterHelper.quickRegister(LoginDialog.this, mHandler, game_id, package_id, mLoginListener);
        }
    };

    private View.OnClickListener onRegister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // matchingEt returns true when any check fails, after toasting the reason, so
            // registration runs only on false; the call re-reads the texts from the edit boxes.
            if (!matchingEt()) {
                RegisterHelper.register(LoginDialog.this, mHandler, etRegisterUsername.getText().toString(), etRegisterPsd.getText().toString(), game_id, package_id, mLoginListener);
            }
        }
    };
    private View.OnClickListener onRegisterBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            login.setVisibility(View.VISIBLE);
            register.setVisibility(View.GONE);
        }
    };
    /**
     * Copies the service panel's kf text, as loaded in serviceView, to the clipboard.
     */
    private View.OnClickListener onCpQQ = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            c.setPrimaryClip(ClipData.newPlainText("label", tvServiceKF.getText()));
            ToastUtils.showShort(LoginDialog.this, "已复制到粘贴板。");

        }
    };

    /**
     * Goes through the permission check because callPhone uses ACTION_CALL, which needs
     * CALL_PHONE.
     */
    private View.OnClickListener onCallPhone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestPermission();
        }
    };

    private View.OnClickListener onServiceBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            login.setVisibility(View.VISIBLE);
            customerService.setVisibility(View.GONE);
        }
    };
    /**
     * Shows the service panel and then wires it, so the kf preference is read fresh on each visit.
     */
    private View.OnClickListener onService = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            login.setVisibility(View.GONE);
            customerService.setVisibility(View.VISIBLE);
            serviceView(LoginDialog.this);
        }
    };

    /**
     * ACTION_CALL places the call at once, using the number shown in the service panel; this runs
     * only once CALL_PHONE is granted or on pre-M devices.
     */
    private void callPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri uri = Uri.parse("tel:" + tvServiceTelPhone.getText().toString());
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Shows the recovery panel and wires it; wiring also snapshots the current login name into
     * username.
     */
    private View.OnClickListener mFindPwd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            login.setVisibility(View.GONE);
            findPwd.setVisibility(View.VISIBLE);
            findPwdView(LoginDialog.this);

        }
    };
    /**
     * Validation, the request and result reporting are left to LoginUtils, which receives the edit
     * texts themselves rather than their strings.
     */
    private View.OnClickListener mOnLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginUtils.loginWithInput(LoginDialog.this, mLoginListener, etUsername, etPassword, game_id, package_id);
        }
    };
    private View.OnClickListener mQuickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            login.setVisibility(View.GONE);
            register.setVisibility(View.VISIBLE);
            userRegistView(LoginDialog.this);
        }
    };

    /**
     * Acts only while the login panel is visible. The listener goes through InputStateHelper's
     * static setter and switches both the enabled state and the background drawable, so the
     * button's look follows its state.
     */
    private void etCheck() {
        if (login.getVisibility() == View.VISIBLE) {
            InputStateHelper.ButtonBinder buttonBinder = new InputStateHelper.ButtonBinder(btLogin);
            buttonBinder.bind(etUsername, etPassword);
            InputStateHelper.setListener(new InputStateListener() {
                @Override
                public void onStateChanged(boolean enabled) {
                    if (enabled) {
                        btLogin.setEnabled(true);
                        btLogin.setBackgroundResource(ResourceUtils.getDrawableId(LoginDialog.this, "jd_bt_true"));
                    } else {
                        btLogin.setEnabled(false);
                        btLogin.setBackgroundResource(ResourceUtils.getDrawableId(LoginDialog.this, "jd_bt_login"));
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true on the first failed rule after its toast, and false only when all rules pass.
     * Order: account non-empty and 6–15 chars; password non-empty and 6–30 chars; confirmation
     * non-empty and equal; password differs from account; then the PhoneUtils character checks.
     * For example, account "abc12" stops at the under-6 rule. The three inputs are stored in
     * fields, overwriting username.
     */
    private boolean matchingEt() {
        boolean result = true;
        username = etRegisterUsername.getText().toString();
        password = etRegisterPsd.getText().toString();
        resultPassword = etRegisterPsdResult.getText().toString();
        if (username.length() == 0) {
            ToastUtils.showShort(LoginDialog.this, "请输入账号！");
            return result;
        }
        if (username.length() < 6) {
            ToastUtils.showShort(LoginDialog.this, "账号不能小于6位！");
            return result;
        }

        if (username.length() > 15) {
            ToastUtils.showShort(LoginDialog.this, "账号不能大于15位！");
            return result;
        }

        if (password.length() == 0) {
            ToastUtils.showShort(LoginDialog.this, "请输入密码！");
            return result;
        }

        if (password.length() < 6) {
            ToastUtils.showShort(LoginDialog.this, "密码不能小于6位！");
            return result;
        }

        if (password.length() > 30) {
            ToastUtils.showShort(LoginDialog.this, "密码不能大于30位！");
            return result;
        }

        if (resultPassword.length() == 0) {
            ToastUtils.showShort(LoginDialog.this, "请输入确认密码！");
            return result;
        }

        if (!password.equals(resultPassword)) {
            ToastUtils.showShort(LoginDialog.this, "密码和确认密码不相同！");
            return result;
        }
        if (password.equals(username)) {
            ToastUtils.showShort(LoginDialog.this, "账号和密码不能相同！");
            return result;
        }
        if (!PhoneUtils.isValidUsername(username)) {
            ToastUtils.showShort(LoginDialog.this, "账号只能输入字母和数字！");
            return result;
        }
        if (!PhoneUtils.isValidPassword(password)) {
            ToastUtils.showShort(LoginDialog.this, "密码只能输入字母和数字！");
            return result;
        }
        return false;
    }

    /**
     * Runtime permission applies from API 23 (M); older versions grant CALL_PHONE at install, so
     * the call is placed directly. After a request, the call resumes in
     * onRequestPermissionsResult.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCallPhonePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE);
            if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.CALL_PHONE},
                        REQUEST_CODE_ASK_CALL_PHONE);
            } else {
                callPhone();
            }
        } else {
            callPhone();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 is handled here; any other code goes to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL_PHONE: {
                // The result arrays are empty when the request was cancelled
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    // Permission Denied
                    Toast.makeText(LoginDialog.this, "CALL_PHONE Denied", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Returns true, after a toast, when the phone is empty or fails PhoneUtils.isValidPhone; false
     * means the phone may be sent.
     */
    private boolean matchingGetCodeEt() {
        boolean result = true;
        String phone = etFindpwdPhone.getText().toString();
        if (phone.length() == 0) {
            ToastUtils.showShort(LoginDialog.this, "请输入手机号！");
            return result;
        }
        if (!PhoneUtils.isValidPhone(phone)) {
            ToastUtils.showShort(LoginDialog.this, "手机格式有误！");
            return result;
        }
        return false;
    }

    /**
     * 取得版本号
     */
    public static String getVerName(Context context) {
        // Stays empty when getPackageInfo throws NameNotFoundException, so callers get "" rather
        // than null.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    @Override
    public void onBackPressed() {
        // Closes the activity after the default back handling; no listener is notified on this
        // path.
        super.onBackPressed();
        finish();
    }
}

/*
 * Lets a player with stored credentials submit a phone number to the quickRegister endpoint.
 * onCreate reads the app and channel ids from manifest metadata and the token, name and password
 * from shared preferences, decrypting the token and password. initView pre-fills the username and
 * password fields and wires both buttons. Sending validates the phone, shows a progress dialog
 * with a 30 second timeout and issues a GET whose callback posts its UI work to a main-looper
 * handler. A successful response, or the go-to-game button, captures the window as a screenshot
 * and then finishes the activity.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.AESUtils;
import com.eldevex.jdsdk.utils.HttpUtils2;
import com.eldevex.jdsdk.utils.MetaDataUtils;
import com.eldevex.jdsdk.utils.OrientationUtils;
import com.eldevex.jdsdk.utils.PhoneUtils;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.ScreenshotUtils;
import com.eldevex.jdsdk.utils.SharedPrefsUtils;
import com.eldevex.jdsdk.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickRegisterPhone extends Activity {
    /**
     * Bound to the main looper so dialog, toast and finish calls posted from the HTTP callback run
     * on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * decToken, the AES-decrypted access_token, is what requests carry; password is overwritten
     * with its decrypted value before it fills the form.
     */
    private String game_id, package_id, access_token, decToken, username, password;//游戏id 渠道id 用户token
    private EditText etUsername, etPassword, etPhone;
    private Button btSend, btGotoGame;
    private ScreenshotUtils screenshot;
    /**
     * Capturing before finish() keeps the filled-in form on screen for the screenshot.
     */
    private View.OnClickListener onClose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            screenshots();
            finish();
        }
    };
    private static final int REQUEST_MEDIA_PROJECTION = 1001;
    private View.OnClickListener onSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A true result from matchingGetCodeEt means the phone was rejected and a toast has
            // already been shown.
            if (!matchingGetCodeEt()) {
                // Only the typed fields go through encode; the token and ids are appended
                // unchanged. For example, a phone entered as +86 123 would be sent as %2B86+123.
                String url = "https://api.gamesdk.example/index.php?r=user/quickRegister&" + "username=" + encode(etUsername.getText().toString()) + "&" +
                        "password=" + encode(etPassword.getText().toString()) + "&phone=" + encode(etPhone.getText().toString())
                        + "&access_token=" + decToken + "&game_id=" + game_id + "&package_id=" + package_id;
                // When the 30000 ms timeout expires before a response, the listener only shows a
                // connection toast.
                CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(QuickRegisterPhone.this, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CoolProgressBarDialog dialog) {
                        ToastUtils.showShort(QuickRegisterPhone.this, "连接超时,请检查下网络!");
                    }
                });
                progressDialog.show();
                HttpUtils2.get(url, new HttpUtils2.HttpCallback() {
                    @Override
                    public void onResult(final String json) {
                        LogUtils.logInfo(QuickRegisterPhone.class, "jsonObject：" + json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Code 1 triggers screenshot, dismiss and finish. Any other code
                            // expects message and result.binding_username in the body; a missing
                            // key makes org.json throw JSONException, which is caught and printed.
                            if (jsonObject.getInt("code") == 1) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        screenshots();
                                        progressDialog.dismiss();
                                        finish();
                                    }
                                });


                            } else {
                                final String message = jsonObject.getString("message");
                                JSONObject result = jsonObject.getJSONObject("result");
                                final String binding_username = result.getString("binding_username");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ToastUtils.showShort(QuickRegisterPhone.this, message + "，账号为：" + binding_username);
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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationUtils.setOrientationFromManifest(this);
        setContentView(ResourceUtils.getLayoutId(this, "jd_quickregisterphone"));
        game_id = MetaDataUtils.getMetaData(this, "JDAppId");
        package_id = MetaDataUtils.getMetaData(this, "JDChannelId");
        access_token = SharedPrefsUtils.getInstance(this).getString("token");
        decToken = AESUtils.decrypt("AesToken", access_token);
        username = SharedPrefsUtils.getInstance(this).getString("name");
        password = SharedPrefsUtils.getInstance(this).getString("pwd");
        password = AESUtils.decrypt("gamePassWord", password);
        initView(this);
    }

    /**
     * Runs after setContentView, because every view id resolves against that layout.
     */
    private void initView(final Context context) {
        etUsername = findViewById(ResourceUtils.getViewId(context, "jd_bindphone_username"));
        etPassword = findViewById(ResourceUtils.getViewId(context, "jd_bindphone_password"));
        etPhone = findViewById(ResourceUtils.getViewId(context, "jd_bindphone_phone"));
        btSend = findViewById(ResourceUtils.getViewId(context, "jd_bt_send"));
        btGotoGame = findViewById(ResourceUtils.getViewId(context, "jd_bt_gotogame"));
        etUsername.setText(username);
        etPassword.setText(password);
        btSend.setOnClickListener(onSend);
        btGotoGame.setOnClickListener(onClose);
    }

    /**
     * Saves the window's full decor view through ScreenshotUtils.save.
     */
    private void screenshots() {
        View decorView = this.getWindow().getDecorView();
        Bitmap capture = ScreenshotUtils.capture(decorView);
        ScreenshotUtils.save(this, capture);
    }

    // URL-encodes a query parameter value
    private static String encode(String value) {
        // UTF-8 is always available on Java platforms, so the raw-value fallback should not run.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Returns true on rejection: an empty field or one refused by PhoneUtils.isValidPhone toasts
     * and returns true; all other input returns false.
     */
    private boolean matchingGetCodeEt() {
        boolean flag = false;
        String phoneNumber = etPhone.getText().toString();
        if (phoneNumber.length() == 0) {
            ToastUtils.showShort(this, "请输入手机号！");
            flag = true;
        } else if (!PhoneUtils.isValidPhone(phoneNumber)) {
            ToastUtils.showShort(this, "手机格式有误！");
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

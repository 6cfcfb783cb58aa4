/*
 * Shows a form where a player with stored credentials submits a phone number to the quickRegister
 * endpoint, plus a QR code for the stored game download address when there is one. onCreate reads
 * the app and channel ids from manifest metadata and the token, name, password and download
 * address from shared preferences, decrypting the token and password. initView then fills the form
 * and wires both buttons. Sending validates the phone, shows a progress dialog with a 30 second
 * timeout and issues a GET whose callback posts its UI work to the main-looper handler. The QR
 * bitmap is recycled in onStop and onDestroy and redrawn in onRestart.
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
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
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
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class QBQuickRegisterPhone extends Activity {
    /**
     * Static and bound to the main looper, so a Runnable posted from the HTTP callback runs on the
     * UI thread whichever thread delivers the response.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private View rlQb;
    /**
     * decToken is the AES-decrypted form of access_token and is the value put in requests;
     * password ends up holding the decrypted stored password, not the stored form.
     */
    private String game_id, package_id, access_token, decToken, username, password, download;//游戏id 渠道id 用户token
    private EditText etUsername, etPassword, etPhone;
    private Button btSend, btGotoGame;
    /**
     * The screenshot is taken before finish() so the window still shows the filled-in form when it
     * is captured.
     */
    private View.OnClickListener onClose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            screenshots();
            finish();
        }
    };
    private View.OnClickListener onSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // matchingGetCodeEt returns true when the phone is rejected, so the request goes out
            // only when it returns false.
            if (!matchingGetCodeEt()) {
                // Only the three typed fields pass through encode; decToken, game_id and
                // package_id are appended as they are. For example, a typed password a&b is sent
                // as a%26b, so it cannot split into an extra query parameter.
                String url = "https://api.gamesdk.example/index.php?r=user/quickRegister&" + "username=" + encode(etUsername.getText().toString()) + "&" +
                        "password=" + encode(etPassword.getText().toString()) + "&phone=" + encode(etPhone.getText().toString())
                        + "&access_token=" + decToken + "&game_id=" + game_id + "&package_id=" + package_id;
                // If the 30000 ms timeout expires first, the listener only shows a connection
                // toast.
                CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(QBQuickRegisterPhone.this, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CoolProgressBarDialog dialog) {
                        ToastUtils.showShort(QBQuickRegisterPhone.this, "连接超时,请检查下网络!");
                    }
                });
                progressDialog.show();
                HttpUtils2.get(url, new HttpUtils2.HttpCallback() {
                    @Override
                    public void onResult(final String json) {
                        LogUtils.logInfo(QuickRegisterPhone.class, "jsonObject：" + json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Code 1 means success: screenshot, dismiss the dialog, close. Any
                            // other code is read as a failure whose body must carry message and
                            // result.binding_username; org.json throws JSONException when either
                            // is absent, and that exception is caught and printed below.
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
                                // The failure toast joins the server message with the account name
                                // the phone is already bound to.
                                final String binding_username = result.getString("binding_username");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ToastUtils.showShort(QBQuickRegisterPhone.this, message + "，账号为：" + binding_username);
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
    private ImageView imageView;
    private Bitmap qbBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationUtils.setOrientationFromManifest(this);
        setContentView(ResourceUtils.getLayoutId(this, "jd_qbquickregisterphone"));
        game_id = MetaDataUtils.getMetaData(this, "JDAppId");
        package_id = MetaDataUtils.getMetaData(this, "JDChannelId");
        access_token = SharedPrefsUtils.getInstance(this).getString("token");
        decToken = AESUtils.decrypt("AesToken", access_token);
        username = SharedPrefsUtils.getInstance(this).getString("name");
        password = SharedPrefsUtils.getInstance(this).getString("pwd");
        password = AESUtils.decrypt("gamePassWord", password);
        download = SharedPrefsUtils.getInstance(this).getString("download");
        initView(this);
    }

    /**
     * Returns null for a null or empty url and also when the writer throws WriterException, so
     * callers may receive null.
     */
    public Bitmap createQRCode(String url, int widthAndHeight) {
        Bitmap bitmap = null;
        try {
            //判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //图像数据转换，使用了矩阵转换
            BitMatrix matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
            // The size is read back from the matrix rather than taken from widthAndHeight, so the
            // pixel array always matches what the writer produced.
            int width = matrix.getWidth();
            int height = matrix.getHeight();

            //定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[width * height];

            // Row-major fill: module (x, y) goes to index y * width + x; for example x = 3, y = 2
            // in a 500-wide matrix lands at 1003. Unset modules keep the array default 0, a fully
            // transparent pixel, so only dark modules are painted opaque black.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        //记录黑块信息
                        pixels[y * width + x] = 0xff000000;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Must run after setContentView, because every view is looked up in that layout. An empty
     * download address hides the QR panel and leaves imageView null, which is the condition
     * onRestart checks before redrawing.
     */
    private void initView(final Context context) {
        rlQb=findViewById(ResourceUtils.getViewId(context, "jd_rl_qb"));
        etUsername = findViewById(ResourceUtils.getViewId(context, "jd_qb_bindphone_username"));
        etPassword = findViewById(ResourceUtils.getViewId(context, "jd_qb_bindphone_password"));
        etPhone = findViewById(ResourceUtils.getViewId(context, "jd_qb_bindphone_phone"));
        btSend = findViewById(ResourceUtils.getViewId(context, "jd_qb_bt_send"));
        btGotoGame = findViewById(ResourceUtils.getViewId(context, "jd_qb_bt_gotogame"));
        etUsername.setText(username);
        etPassword.setText(password);
        btSend.setOnClickListener(onSend);
        btGotoGame.setOnClickListener(onClose);
        LogUtils.logInfo(QBQuickRegisterPhone.class, "游戏下载地址："+download);
        if (download.equals("")){
            rlQb.setVisibility(View.GONE);
        }else {
            rlQb.setVisibility(View.VISIBLE);
            imageView = findViewById(ResourceUtils.getViewId(this, "jd_iv_qb"));
            qbBitmap = createQRCode(download, 500);
            imageView.setImageBitmap(qbBitmap);
        }
    }

    /**
     * Captures the window's whole decor view and passes it to ScreenshotUtils.save; the go-to-game
     * handler and the success path both call it just before finish().
     */
    private void screenshots() {
        View decorView = this.getWindow().getDecorView();
        Bitmap capture = ScreenshotUtils.capture(decorView);
        ScreenshotUtils.save(this, capture);
    }

    // URL-encodes a query parameter value
    private static String encode(String value) {
        // UTF-8 is a charset every Java platform must support, so the fallback of returning the
        // raw value is not expected to run.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The result is inverted from what the name suggests: an empty field, or one that
     * PhoneUtils.isValidPhone refuses, shows a toast and returns true; any other input returns
     * false.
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
    protected void onStop() {
        // Frees the pixel memory while the activity is hidden; nulling the field makes the same
        // check in onDestroy a no-op.
        if (qbBitmap != null && !qbBitmap.isRecycled()) {
            qbBitmap.recycle();
            qbBitmap = null;
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop recycled the QR code that the image view still shows, so it is drawn anew
        if (imageView != null) {
            qbBitmap = createQRCode(download, 500);
            imageView.setImageBitmap(qbBitmap);
        }
    }

    @Override
    protected void onDestroy() {
        // The null and isRecycled guards skip the recycle when onStop has already released the
        // bitmap.
        if (qbBitmap != null && !qbBitmap.isRecycled()) {
            qbBitmap.recycle();
            qbBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

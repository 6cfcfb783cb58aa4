/*
 * Registers an account with a GET to the account server. When the answer has code 1, it goes
 * straight on to LoginUtils.login with the same credentials and the same progress dialog. The
 * answer arrives on a background thread, so its outcome is posted to the given handler before any
 * dialog or toast is touched. quickRegister feeds register a generated name and password from the
 * random helper below.
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.listener.LoginListener;
import com.eldevex.jdsdk.utils.HttpUtils2;
import com.eldevex.jdsdk.utils.ToastUtils;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterHelper {

    /**
     * 32 characters: lower-case letters without l and o, and the digits 2 to 9, so generated text
     * never contains l, o, 0 or 1.
     */
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * Creates the account on the account server and, on success, logs in with it as a registration.
     */
    public static void register(final Activity activity, final Handler handler, final String username,
                                final String password, final String game_id, final String package_id,
                                final LoginListener listener) {
        // The name and password are URL-encoded, while game_id and package_id go in as given.
        String url = "https://api.sdk-server.example/index.php?r=user/register&username=" + Uri.encode(username)
                + "&password=" + Uri.encode(password) + "&game_id=" + game_id + "&package_id=" + package_id;
        // The timeout listener only shows a toast. On success the dialog is handed to
        // LoginUtils.login, and on refusal it is dismissed in the branch below.
        final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(activity, 30000,
                new CoolProgressBarDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CoolProgressBarDialog dialog) {
                        ToastUtils.showShort(activity, "连接超时,请检查下网络!");
                    }
                });
        progressDialog.show();
        HttpUtils2.get(url, new HttpUtils2.HttpCallback() {
            @Override
            public void onResult(String result) {
                LogUtils.logInfo(RegisterHelper.class, "result：" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Only code 1 counts as created; getInt and getString throw on a missing key,
                    // which ends in the catch.
                    final boolean created = json.getInt("code") == 1;
                    final String message = json.getString("message");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (created) {
                                // Marks the login that follows as one made right after
                                // registering.
                                LoginDialog.isRegist = true;
                                LoginUtils.login(activity, username, password, game_id, package_id, listener,
                                        progressDialog);
                            } else {
                                progressDialog.dismiss();
                                ToastUtils.showShort(activity, message);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One-key registration: an account with a generated name and password, which the player is then shown.
     */
    public static void quickRegister(Activity activity, Handler handler, String game_id, String package_id,
                                     LoginListener listener) {
        // The name is jd plus 8 random characters, for example jd7kq2mxab, and the password is 8
        // more; with 32 choices per position that gives 32^8, about 1.1e12, possible names.
        register(activity, handler, "jd" + randomText(8), randomText(8), game_id, package_id, listener);
    }

    private static String randomText(int length) {
        StringBuilder sb = new StringBuilder();
        // Each character is drawn independently and uniformly from CHARS by SecureRandom.
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}

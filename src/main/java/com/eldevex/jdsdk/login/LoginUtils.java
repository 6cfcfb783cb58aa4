/*
 * Logs a player in through the server's authorize endpoint and routes them onward. login and
 * loginWithInput send the username and password in a GET. On code 1 they save the encrypted token,
 * username, encrypted password and a saved-login flag in SharedPrefsUtils, set LoginDialog's
 * static flags and finish the calling activity. An uncertified account goes to
 * CertificationActivity and reportLogin without calling the listener. A certified one calls the
 * listener, then opens a registration screen (login) or checks phone binding (loginWithInput). Any
 * other code shows the server message and gives the listener the JSON marked "fail".
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.alteto.reportsdk.sdk.HodoTrack;
import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.activity.BandPhoneActivity;
import com.eldevex.jdsdk.activity.CertificationActivity;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.activity.QBQuickRegisterPhone;
import com.eldevex.jdsdk.activity.QuickRegisterPhone;
import com.eldevex.jdsdk.listener.LoginListener;
import com.eldevex.jdsdk.utils.AESUtils;
import com.eldevex.jdsdk.utils.HttpUtils2;
import com.eldevex.jdsdk.utils.HttpUtils2.HttpCallback;
import com.eldevex.jdsdk.utils.JsonUtils;
import com.eldevex.jdsdk.utils.NetworkUtils;
import com.eldevex.jdsdk.utils.SharedPrefsUtils;
import com.eldevex.jdsdk.utils.ToastUtils;
import com.reyun.sdk.TrackingIO;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {

    /**
     * Set true when CertificationActivity is opened and false once the server reports a certified
     * account.
     */
    public static boolean needCertification;
    /**
     * Shared by every callback here so that views, toasts and activity changes happen on the main
     * thread.
     */
    private static Handler handler=new Handler(Looper.getMainLooper());
    /**
     * One-shot per process: cleared the first time openRegister shows QBQuickRegisterPhone and
     * never set back, so later calls go to QuickRegisterPhone.
     */
    private static boolean isTheNews=true;
    /**
     * 进入登录提交用户名跟密码传输数据
     */
    public static void login(final Activity activity, final String username, final String password,
                             String game_id, String  package_id,final LoginListener listener,
                             final Dialog dialog){
        // username and password are encoded with Uri.encode; game_id and package_id are appended
        // as passed.
        String url = "https://api.sdk-server.example/index.php?r=auth/authorize&UnallowToke=true"+"&username="+Uri.encode(username)+"&password="+Uri.encode(password)+"&game_id="+game_id+"&package_id="+package_id;
        HttpUtils2.get(url, new HttpCallback() {
            @Override
            public void onResult(String result) {
                LogUtils.logInfo(LoginDialog.class,"result："+ result);
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    // Uses JsonUtils.getInt with 0 as the fallback argument, so only a code of
                    // exactly 1 takes the success path.
                    int code = JsonUtils.getInt(jsonObject, "code", 0);
                    if (code == 1) {
                        // Read before posting. If result or access_token is missing, the exception
                        // is caught at the bottom and nothing is posted: the dialog stays open and
                        // the listener is not called.
                        String accessToken = jsonObject.getJSONObject("result").getString("access_token");
                        // An is_certificate of 0 sends the player to certification and reports the
                        // login, without telling the listener here. Any other value tells the
                        // listener at once.
                        if (jsonObject.getJSONObject("result").getInt("is_certificate") == 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The password and the token are each encrypted with a
                                        // fixed key string before saving. WebViewDialog later
                                        // decrypts "token" with the same key.
                                        String gamePassWord = AESUtils.encrypt("gamePassWord",password);
                                        LoginDialog.isLogin=true;
                                        LoginDialog.hasSavedLogin=true;
                                        // HDChannelId carries the channel ID to the receiver.
                                        // message is overwritten, so the server's own message text
                                        // is not passed on for a success.
                                        jsonObject.put("HDChannelId", package_id);
                                        jsonObject.put("message","success");
                                        String access_token = AESUtils.encrypt("AesToken",accessToken);
                                        SharedPrefsUtils.getInstance(activity).putString("token", access_token);
                                        SharedPrefsUtils.getInstance(activity).putString("name", username);
                                        SharedPrefsUtils.getInstance(activity).putString("pwd", gamePassWord);
                                        // "flag" stores hasSavedLogin, which was just set true.
                                        SharedPrefsUtils.getInstance(activity).putBoolean("flag", LoginDialog.hasSavedLogin);
                                        //隐藏dialog
                                        dialog.dismiss();
                                        // ToastUtils is given JDSDK.mActivity rather than the
                                        // login activity.
                                        ToastUtils.showToast(JDSDK.mActivity,username+"欢迎回来");
                                        // finish() only requests closing, so the activity can
                                        // still serve below as the context for starting the next
                                        // screen.
                                        activity.finish();
                                        openCertification(activity, jsonObject);
                                        // Runs after certification has started. A missing
                                        // gameuserid throws here and is caught, after the user
                                        // data is already saved.
                                        reportLogin(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Cleared before posting, so it is already false by the time the
                            // runnable runs.
                            needCertification=false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String gamePassWord = AESUtils.encrypt("gamePassWord",password);
                                        LoginDialog.isLogin=true;
                                        LoginDialog.hasSavedLogin=true;
                                        jsonObject.put("HDChannelId", package_id);
                                        jsonObject.put("message","success");
                                        // The listener hears of success before the token and
                                        // credentials are written to SharedPrefsUtils.
                                        listener.onLoginResult(jsonObject);
                                        String access_token = AESUtils.encrypt("AesToken",accessToken);
                                        SharedPrefsUtils.getInstance(activity).putString("token", access_token);
                                        SharedPrefsUtils.getInstance(activity).putString("name", username);
                                        SharedPrefsUtils.getInstance(activity).putString("pwd", gamePassWord);
                                        SharedPrefsUtils.getInstance(activity).putBoolean("flag", LoginDialog.hasSavedLogin);
                                        //隐藏dialog
                                        dialog.dismiss();
                                        ToastUtils.showToast(JDSDK.mActivity,username+"欢迎回来");
                                        activity.finish();
                                        // Runs after the login activity is finished, using it as
                                        // the context for the registration screen.
                                        openRegister(activity);
                                        LoginDialog.isRegist=false;
                                        needCertification=false;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // On failure the dialog closes and the server's message is shown. message
                        // is then replaced by "fail" before the listener sees the JSON.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                try {
                                    ToastUtils.showShort(activity,jsonObject.getString("message"));
                                    jsonObject.put("message","fail");
                                    listener.onLoginResult(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
    * 打开注册
    * */
    public static void openRegister(Activity activity) {
        LogUtils.logInfo(LoginUtils.class,"LoginUtils："+LoginDialog.isTheNew);
        // Example: the first call with LoginDialog.isTheNew true opens QBQuickRegisterPhone and
        // clears isTheNews. Every later call in the same process, and any call with isTheNew
        // false, opens QuickRegisterPhone.
        if(LoginDialog.isTheNew&&isTheNews){//只在第一次进入时打开新用户界面
            activity.startActivity(new Intent(activity,QBQuickRegisterPhone.class));//跳转用户注册界面
            isTheNews=false;
        }else{
            activity.startActivity(new Intent(activity,QuickRegisterPhone.class));//跳转用户注册界面
        }
    }

    /**
     * 进入登录提交用户名跟密码传输数据
     */
    public static void loginWithInput(final Activity activity, final LoginListener listener,
                                      final EditText et_account,final EditText et_password,
                                      final String game_id,final String package_id){
        // The fields are read once at call time; later edits do not affect the request.
        final String  username = et_account.getText().toString();
        final String  password = et_password.getText().toString();
        String url = "https://api.sdk-server.example/index.php?r=auth/authorize&UnallowToke=true"+"&username="+Uri.encode(username)+"&password="+Uri.encode(password)+"&game_id="+game_id+"&package_id="+package_id;
        //判断当前网络功能是否可用
        if(NetworkUtils.isNetworkAvailable(activity)){
            //生成显示框
            final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(activity, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut(CoolProgressBarDialog dialog) {
                    ToastUtils.showShort(activity,"连接超时,请检查下网络!");
                }
            });
            progressDialog.show();
            HttpUtils2.get(url, new HttpCallback() {
                @Override
                public void onResult(final String result) {
                    LogUtils.logInfo(LoginUtils.class,"result："+result);
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        // Unlike login, which uses JsonUtils, getInt throws when code is missing.
                        // The catch below then leaves the progress dialog showing.
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            LogUtils.logInfo(LoginUtils.class,"is_certificate："+jsonObject.getJSONObject("result").getInt("is_certificate"));
                            if(jsonObject.getJSONObject("result").getInt("is_certificate")==0){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String gamePassWord = AESUtils.encrypt("gamePassWord",password);
                                            LoginDialog.isLogin=true;
                                            LoginDialog.hasSavedLogin=true;
                                            jsonObject.put("HDChannelId", package_id);
                                            jsonObject.put("message","success");
                                            // The token is read inside the runnable. A missing
                                            // access_token is therefore caught here after isLogin
                                            // and hasSavedLogin are already set.
                                            String access_token = AESUtils.encrypt("AesToken",jsonObject.getJSONObject("result").getString("access_token"));
                                            LogUtils.logInfo(LoginUtils.class,"access_token：已获取");
                                            SharedPrefsUtils.getInstance(activity).putString("token", access_token);
                                            SharedPrefsUtils.getInstance(activity).putString("name", username);
                                            SharedPrefsUtils.getInstance(activity).putString("pwd", gamePassWord);
                                            SharedPrefsUtils.getInstance(activity).putBoolean("flag", LoginDialog.hasSavedLogin);
                                            progressDialog.dismiss();
                                            // isRegist is cleared before reportLogin runs, and
                                            // reportLogin takes its registration branch only when
                                            // isRegist is true. Logins from this method are
                                            // therefore always reported as logins, never as
                                            // registrations.
                                            LoginDialog.isRegist = false;
                                            ToastUtils.showShort(JDSDK.mActivity,username+"欢迎回来！");
                                            activity.finish();
                                            openCertification(activity, jsonObject);
                                            reportLogin(jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }else{
                                needCertification=false;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String gamePassWord = AESUtils.encrypt("gamePassWord",password);
                                            LoginDialog.isLogin=true;
                                            LoginDialog.hasSavedLogin=true;
                                            jsonObject.put("HDChannelId", package_id);
                                            jsonObject.put("message","success");
                                            listener.onLoginResult(jsonObject);
                                            String access_token = AESUtils.encrypt("AesToken",jsonObject.getJSONObject("result").getString("access_token"));
                                            LogUtils.logInfo(LoginUtils.class,"access_token：已获取");
                                            SharedPrefsUtils.getInstance(activity).putString("token", access_token);
                                            SharedPrefsUtils.getInstance(activity).putString("name", username);
                                            SharedPrefsUtils.getInstance(activity).putString("pwd", gamePassWord);
                                            SharedPrefsUtils.getInstance(activity).putBoolean("flag", LoginDialog.hasSavedLogin);
                                            progressDialog.dismiss();
                                            LoginDialog.isRegist = false;
                                            ToastUtils.showShort(JDSDK.mActivity,username+"欢迎回来！");
                                            activity.finish();
                                            // In this method, phone binding is checked for
                                            // certified accounts; login opens a registration
                                            // screen instead.
                                            checkPhoneBound(activity, username, game_id, package_id);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    try {
                                        // getString throws if the server sent no message. In that
                                        // case the toast is skipped and the listener is not
                                        // called.
                                        String message = jsonObject.getString("message");
                                        ToastUtils.showShort(activity,message);
                                        jsonObject.put("message","fail");
                                        listener.onLoginResult(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }else{
            ToastUtils.showShort(activity,"没有网络！");
        }
    }

    /**
     * Marks certification pending and passes the whole login JSON, token included, as the
     * "loginJson" string extra.
     */
    private static void openCertification(Activity activity, JSONObject jsonObject) {
        //实名认证
        needCertification=true;
        Intent intent = new Intent(activity,CertificationActivity.class);
        intent.putExtra("loginJson",jsonObject.toString());
        activity.startActivity(intent);
    }

    /**
     * Looks up the phone number bound to a username. An empty phone opens BandPhoneActivity, a
     * non-empty one finishes the activity, and a code other than 1 does nothing.
     */
    public static void checkPhoneBound(final Activity activity, final String name, String game_id, String package_id) {
        /**
         * 检查手机号是否已经绑定
         */
        String url="https://api.sdk-server.example/index.php?r=user/callphonenumbyusername"+"&username="+Uri.encode(name)
                +"&game_id="+game_id+"&package_id="+package_id;
        HttpUtils2.get(url, new HttpCallback() {
            @Override
            public void onResult(final String jsonResult) {
                LogUtils.logInfo(LoginUtils.class, "jsonResult："+jsonResult);
                try {
                    final JSONObject jsonObject = new JSONObject(jsonResult);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        String phone = jsonObject.getJSONObject("result").getString("phone");
                        // Only an exact empty string counts as unbound; a missing phone key throws
                        // and is caught below.
                        if (phone.equals("")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //该用户没有手机号，进入绑定手机号界面
                                    Intent intent=new Intent(activity, BandPhoneActivity.class);
                                    activity.startActivity(intent);
                                }
                            });
                        }else{
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.finish();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 热云与经典统计上报
     */
    private static void reportLogin(JSONObject jsonObject) throws JSONException {
        JSONObject resultJson = jsonObject.getJSONObject("result");
        //当前用户的id
        String gameuserid=resultJson.getString("gameuserid");
        if(resultJson.has("is_new")){
            LogUtils.logInfo(JDSDK.class, "isNew:" + resultJson.getString("is_new"));
            // getString coerces a numeric 1 to "1". Example: is_new "1" with isRegist true reports
            // a registration; is_new "1" with isRegist false, or is_new "0", reports a login.
            if("1".equals(resultJson.getString("is_new"))&&LoginDialog.isRegist){
                //是注册用户
                LogUtils.logInfo(JDSDK.class, "是用户名注册用户，LoginDialog.isRegist ： "+LoginDialog.isRegist);
                LogUtils.logInfo(JDSDK.class, "是用户名注册用户，gameUserId是 ： "+gameuserid);
                //热云上报（注册账号 - 玩家注册账号上报）
                LogUtils.logInfo(JDSDK.class, "热云上报注册开始");
                TrackingIO.setRegisterWithAccountID(gameuserid);
                LogUtils.logInfo(JDSDK.class, "热云上报注册结束");
                //经典统计上报注册事件
                LogUtils.logInfo(JDSDK.class, "经典统计上报注册开始");
                // Both trackers and the saved uid use JDSDK.mActivity as their context, not the
                // login activity.
                HodoTrack.resgisterReport(JDSDK.mActivity);
                LogUtils.logInfo(JDSDK.class, "经典统计上报注册结束");
                //保存注册用户的uid
                SharedPrefsUtils.getInstance(JDSDK.mActivity).putString("gameUserId", gameuserid);
            }else{
                LogUtils.logInfo(JDSDK.class, "是登录用户，LoginDialog.isRegist ： "+LoginDialog.isRegist);
                //是登录用户
                LogUtils.logInfo(JDSDK.class, "是登录用户");
                //热云上报（登录账号 - 玩家登录账号上报）
                LogUtils.logInfo(JDSDK.class, "热云上报登录开始");
                TrackingIO.setLoginSuccessBusiness(gameuserid);
                LogUtils.logInfo(JDSDK.class, "热云上报登录结束");
                //经典统计上报登录事件
                LogUtils.logInfo(JDSDK.class, "经典统计上报登录开始");
                HodoTrack.loginReport(JDSDK.mActivity);
                LogUtils.logInfo(JDSDK.class, "经典统计上报登录结束");
                //保存登录用户的uid
                SharedPrefsUtils.getInstance(JDSDK.mActivity).putString("gameUserId", gameuserid);
            }
        }
    }
}

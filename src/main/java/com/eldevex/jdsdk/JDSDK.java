/*
 * Static entry point that a game calls to start the SDK, log users in and out, take payments and
 * send role and lifecycle events. init stores the game's Activity in mActivity, sets up analytics
 * from manifest metadata and then hands off to Initialize; every later call reads mActivity, so
 * init must run first. Login and order pass their inputs to LoginDialog or WebViewDialog through
 * those classes' static fields, then start them as new-task activities. Results return through
 * LoginListener or PayListener, which send analytics reports, call the game's SDKListener and use
 * gameUserId, which the login callback caches for the payment reports.
 */
package com.eldevex.jdsdk;

import android.app.Activity;
import android.content.Intent;

import com.alteto.reportsdk.sdk.HodoTrack;
import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.activity.Initialize;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.activity.WebViewDialog;
import com.eldevex.jdsdk.report.LoginReportSender;
import com.eldevex.jdsdk.report.PlayerNameReport;
import com.eldevex.jdsdk.report.RoleReport;
import com.eldevex.jdsdk.report.UpgradeReport;
import com.eldevex.jdsdk.listener.LoginListener;
import com.eldevex.jdsdk.listener.PayListener;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.login.LoginUtils;
import com.eldevex.jdsdk.utils.MetaDataUtils;
import com.eldevex.jdsdk.utils.NetworkUtils;
import com.eldevex.jdsdk.utils.SharedPrefsUtils;
import com.eldevex.jdsdk.utils.ToastUtils;
import com.eldevex.jdsdk.widget.FloatConfig;
import com.reyun.sdk.TrackingIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对外功能接口
 *
 */
public class JDSDK {

    /**
     * Assigned only in init; every other method dereferences it, so calling any of them before
     * init fails on null.
     */
    public static Activity mActivity;

    /**
     * Set by loginAndRegReport from result.gameuserid and read by startReport and paymentReport;
     * it stays null until the first login callback arrives.
     */
    private static String gameUserId;


    public static void init(Activity activity, final SDKListener listener) {

        // Must be assigned before initReport, which reads several metadata keys through mActivity
        // rather than through the activity parameter.
        mActivity = activity;

        initReport(activity);

        LogUtils.logInfo(JDSDK.class, "JDSDK：" + HodoTrack.what);
        // Any value of HodoTrack.what other than "install", or none while the report waits for the
        // phone permission, marks the user as not new, so the flag is reset on every init.
        if ("install".equals(HodoTrack.what)) {
            LoginDialog.isTheNew = true;
        } else {
            LoginDialog.isTheNew = false;
        }

        //初始化接口
        Initialize.init(activity);
        // The game's listener goes only to Initialize.sdkInit here; init itself never calls it.
        Initialize.sdkInit(listener);

    }


    /**
     * The callback runs the analytics reports first, then the game's onComplete, then
     * FloatConfig.onLogin. If the result lacks "result" or "gameuserid", loginAndRegReport throws
     * before onComplete, and the game gets no callback because the exception is only printed.
     */
    public static void Login(final SDKListener listener) {

        openLogin(new LoginListener() {
            @Override
            public void onLoginResult(JSONObject object) {
                LogUtils.logInfo(JDSDK.class, "登录回调" + object.toString());
                try {
                    //上报登录注册
                    loginAndRegReport(object);
                    //游戏登录成功回调
                    listener.onComplete(object);

                    //是否注册回调信息
                    JSONObject resultObject = object.getJSONObject("result");
                    // optInt gives 0 when is_new is missing or not numeric, so such a result takes
                    // the last branch. The four branches differ only in the text they log and
                    // change no state.
                    int isNew = resultObject.optInt("is_new");
                    if (isNew == 1 && LoginDialog.isRegist) {
                        LogUtils.logInfo(JDSDK.class, "LoginDialog.isRegist：" + LoginDialog.isRegist);
                        LogUtils.logInfo(JDSDK.class, "注册成功，已登录");
                    } else if (isNew == 0 && LoginDialog.isRegist) {
                        LogUtils.logInfo(JDSDK.class, "LoginDialog.isRegist：" + LoginDialog.isRegist);
                        LogUtils.logInfo(JDSDK.class, "注册成功，已登录");
                    } else if (isNew == 1 && !LoginDialog.isRegist) {
                        LogUtils.logInfo(JDSDK.class, "LoginDialog.isRegist：" + LoginDialog.isRegist);
                        LogUtils.logInfo(JDSDK.class, "登录成功");
                    } else {
                        LogUtils.logInfo(JDSDK.class, "LoginDialog.isRegist：" + LoginDialog.isRegist);
                        LogUtils.logInfo(JDSDK.class, "登录成功");
                    }

                    // Reached only when onComplete returns normally, since a JSONException skips
                    // straight to the catch.
                    FloatConfig.onLogin(mActivity);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    //打开登录
    private static void openLogin(LoginListener mLoginListener) {

        // The listener reaches LoginDialog through a static field because the Intent carries none;
        // each call replaces the previous listener, and it is stored even when no network stops
        // the dialog from opening.
        LoginDialog.mLoginListener = mLoginListener;

        boolean isNetAvailable = NetworkUtils.isNetworkAvailable(mActivity.getApplicationContext());
        if (isNetAvailable) {
            // Starting an activity from the application context rather than an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(mActivity.getApplicationContext(), LoginDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.getApplicationContext().startActivity(intent);
        } else {
            ToastUtils.showShort(mActivity.getApplicationContext(), "没有网络！");
        }
    }

    //注销监听
    public static void LogoutListener(final SDKListener listener) {
        // Logout only clears the local flag. The game receives
        // {"message":"logout","isLogin":false}, and the flag also closes the isLogin gate on
        // payment and role reports.
        LoginDialog.isLogin = false;
        JSONObject object = new JSONObject();

        try {
            object.put("message", "logout");
            object.put("isLogin", LoginDialog.isLogin);
            //退出登录成功回调
            listener.onComplete(object);

            FloatConfig.onLogout(mActivity);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * The arguments are passed to openPay in a different order: code becomes out_trade_no, desc
     * becomes pid and name becomes prod_name, which openPay stores as WebViewDialog.desc and
     * WebViewDialog.name.
     */
    public static void order(final double amount,
                             final String name,
                             final String desc,
                             final String code,
                             final String notifyUrl,
                             final String server,
                             final String player,
                             final String ext,
                             final SDKListener listener) {
        openPay(server, amount, code, player, desc, name, notifyUrl, ext, new PayListener() {
            @Override
            public void onPayResult(JSONObject object) {

                LogUtils.logInfo(JDSDK.class, "支付完成回调：" + object.toString());

                try {
                    // Code 1 is a payment. Any other code reaches the game listener as "fail".
                    int code = object.getInt("code");
                    // On success, paymentReport runs before the game is told, and amount is added
                    // to the result. For amount 6.0, the listener sees "amount":6.0. On any other
                    // code, "message" is overwritten with "fail" and the original code stays in
                    // the object.
                    if (code == 1) {

                        //游戏支付成功回调
                        paymentReport(amount, object);
                        //上报支付
                        com.a.a.a.e.b.a("元宝", name, desc, 1, "alipay", "CNY", true, (int) amount);

                        object.put("amount", amount);
                        listener.onComplete(object);
                    } else {
                        //游戏支付失败回调
                        object.put("message", "fail");
                        LogUtils.logInfo(JDSDK.class, "取消支付");
                        listener.onComplete(object);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every order field is written into WebViewDialog before the network and login checks, so a
     * refused call still overwrites the values left by the previous order.
     */
    private static void openPay(String server, final double amount, String out_trade_no, String player, String pid, String prod_name, String notify_url, String ext, PayListener sdkListener) {

        WebViewDialog.server = server;
        WebViewDialog.amount = amount;
        WebViewDialog.code = out_trade_no;
        WebViewDialog.player = player;
        WebViewDialog.desc = pid;
        WebViewDialog.name = prod_name;
        WebViewDialog.notifyUrl = notify_url;
        WebViewDialog.sdkListener = sdkListener;
        // A null ext is stored as an empty string. Any other value, including an empty one, is
        // stored as given.
        if (ext != null) {
            WebViewDialog.ext = ext;
        } else {
            WebViewDialog.ext = "";
        }

        boolean isNetAvailable = NetworkUtils.isNetworkAvailable(mActivity.getApplicationContext());
        if (isNetAvailable) {
            // Payment needs LoginDialog.isLogin. LogoutListener clears it, so after logout the
            // game only sees a toast and its listener is never called.
            if (LoginDialog.isLogin) {
                Intent intent = new Intent(mActivity.getApplicationContext(), WebViewDialog.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.getApplicationContext().startActivity(intent);

                //上报
                com.a.a.a.e.b.a("元宝", prod_name, pid, 1, false, null, "CNY", true);

                //下单上报
                WebViewDialog.orderNoListener = new WebViewDialog.OrderNoListener() {
                    @Override
                    public void getOrderNo(String orderNo) {
                        startReport(amount, orderNo);
                    }
                };

            } else {
                ToastUtils.showShort(mActivity.getApplicationContext(), "请先登录");
            }
        } else {
            ToastUtils.showShort(mActivity.getApplicationContext(), "没有网络");
        }
    }

    /**
     * Only logs the values it receives; nothing is stored or reported.
     */
    public static void SubmitData(String roleId, String roleName, long roleLevel, long roleCtime, String zoneId, String zoneName) {
        LogUtils.logInfo(JDSDK.class, "CP传递过来的数据 -- roleId：" + roleId + ",roleName:" + roleName + ",roleLevel:" + roleLevel + ",roleCtime:" + roleCtime + ",zoneId:" + zoneId + ",zoneName:" + zoneName);
    }

    /**
     * 退出游戏
     */
    public static void exit(final SDKListener listener) {
        // The game receives {"message":"exit","bounced":"true"}, with bounced as a string and not
        // a boolean, before exitRelease runs.
        JSONObject object = new JSONObject();
        try {
            object.put("message", "exit");
            object.put("bounced", "true");
            //游戏退出成功回调
            listener.onComplete(object);

            //退出时结束监控
            exitRelease(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建角色上报
     */

    public static void CreateRoleReport(String zoneId, String roleName, String roleId, String zoneName) {

        // Each report method sends its event only while LoginDialog.isLogin is set. Otherwise it
        // shows a toast and drops the data.
        if (LoginDialog.isLogin) {
            RoleReport.report(mActivity, zoneId, roleName, roleId, zoneName);
        } else {
            ToastUtils.showShort(mActivity.getApplicationContext(), "请先登录！");
        }

    }

    //登录上报
    public static void LoginReport(String zoneId, String roleName) {

        if (LoginDialog.isLogin) {
            LoginReportSender.report(mActivity, zoneId, roleName);
        } else {
            ToastUtils.showShort(mActivity.getApplicationContext(), "请先登录！");
        }

    }

    /**
     * 升级上报
     */

    public static void UpGradeReport(String zoneId, String roleLevel, String roleName) {

        if (LoginDialog.isLogin) {
            UpgradeReport.report(mActivity, zoneId, roleLevel, roleName);
        } else {
            ToastUtils.showShort(mActivity.getApplicationContext(), "请先登录！");
        }

    }

    /**
     * 改角色名字上报
     */

    public static void ChangePlayerName(String zoneId, String roleName, String userId) {

        if (LoginDialog.isLogin) {
            PlayerNameReport.report(mActivity, zoneId, roleName, userId);
        } else {
            ToastUtils.showShort(mActivity.getApplicationContext(), "请先登录！");
        }

    }

    public static void Restart() {
        LogUtils.logInfo(JDSDK.class, "Restart");
    }


    public static void Pause() {

        // Pause and Resume are a pair: each calls the matching NetworkUtils method and then one
        // more call on the same activity.
        NetworkUtils.pause(mActivity);
        //头条统计
        com.a.a.a.b.c.b(mActivity);
    }

    public static void Resume() {

        NetworkUtils.resume(mActivity);
        //头条统计
        com.a.a.a.b.c.a(mActivity);
    }


    public static void Destroy() {
        // Destroy reuses NetworkUtils.pause. There is no separate release step.
        NetworkUtils.pause(mActivity);
        LogUtils.logInfo(JDSDK.class, "Destroy");
    }

    public static void Stop() {
        LogUtils.logInfo(JDSDK.class, "Stop");
    }

    public static void Start() {
        LogUtils.logInfo(JDSDK.class, "Start");
    }

    /**
     * Intentionally empty hook kept for the game's lifecycle forwarding; it does nothing with the
     * intent.
     */
    public static void NewInstance(Intent intent) {

    }

    /**
     * Empty as well: activity results are accepted but not examined.
     */
    public static void ActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /****************************************** 统计部分 ******************************************/
    //初始化
    private static void initReport(Activity activity) {

        // Only reportAppKey is checked below. ryAppKey and channelId are passed on as read, even
        // when null.
        String ryAppKey = MetaDataUtils.getMetaData(activity, "RYAppkey");
        String reportAppKey = MetaDataUtils.getMetaData(activity, "ReportAppKey");
        String channelId = MetaDataUtils.getMetaData(activity, "JDChannelId");
        // All three analytics setups run only when reportAppKey is present and non-empty. A
        // missing key skips them together.
        if (reportAppKey != null && !reportAppKey.equals("")) {
            //经典统计
            LogUtils.logInfo(JDSDK.class, "经典统计初始化开始");
            HodoTrack.initReport(activity, reportAppKey, channelId);
            LogUtils.logInfo(JDSDK.class, "经典统计初始化结束");
            //热云
            LogUtils.logInfo(JDSDK.class, "热云初始化开始");
            TrackingIO.initWithKeyAndChannelId(activity, ryAppKey, null);
            LogUtils.logInfo(JDSDK.class, "热云初始化结束");
            //头条
            LogUtils.logInfo(JDSDK.class, "头条统计初始化开始");
            // Integer.parseInt throws NumberFormatException when ToutiaoAppId is missing or not
            // numeric. That exception leaves init before Initialize.init runs.
            com.a.a.a.b.c.a(com.a.a.a.b.f.a(activity)
                .a(MetaDataUtils.getMetaData(mActivity,"ToutiaoAppName"))
                .b(MetaDataUtils.getMetaData(mActivity,"JDChannelId"))
                .a(Integer.parseInt(MetaDataUtils.getMetaData(mActivity,"ToutiaoAppId")))
                .a());
        }
    }

    /****************************************** 统计部分 ******************************************/

    //登录注册上报
    private static void loginAndRegReport(JSONObject object) throws JSONException {

        // getJSONObject and getString throw when "result" or "gameuserid" is absent. gameUserId is
        // assigned before the needCertification check, so it is cached even when no report is
        // sent.
        JSONObject jo = object.getJSONObject("result");
       //游戏方一般缓存  "gameuserid" 字段，在支付等其它方面使用到
        gameUserId = jo.getString("gameuserid");



        /////////////////是不是注册，注册只上报一次
        boolean isCertification = LoginUtils.needCertification;
        LogUtils.logInfo(JDSDK.class, "注册是否已经上报：" + isCertification);
        // When LoginUtils.needCertification is true, or when is_new is absent, nothing is reported
        // and gameUserId is not saved to SharedPreferences.
        if (isCertification) {

            LogUtils.logInfo(JDSDK.class, "注册已经上报：" + isCertification);
        } else {
            if (jo.has("is_new")) {

                // org.json converts between forms, so getString shows a numeric is_new as text and
                // getInt also accepts a string such as "1".
                LogUtils.logInfo(JDSDK.class, "isNew:" + jo.getString("is_new"));
                //是否新用户
                LogUtils.logInfo(JDSDK.class, "isNew:" + jo.getInt("is_new"));
                // A register report needs both isNew == 1 and LoginDialog.isRegist. Every other
                // combination is reported as a login. Both branches cache gameUserId.
                if (1 == jo.getInt("is_new") && LoginDialog.isRegist) {

                    LogUtils.logInfo(JDSDK.class, "是用户名注册用户，LoginDialog.isRegist ： " + LoginDialog.isRegist);
                    LogUtils.logInfo(JDSDK.class, "是用户名注册用户，gameUserId是 ： " + gameUserId);



                    //热云统计注册上报
                    LogUtils.logInfo(JDSDK.class, "热云上报注册开始");
                    TrackingIO.setRegisterWithAccountID(gameUserId);
                    LogUtils.logInfo(JDSDK.class, "热云上报注册结束");

                    //经典统计注册上报
                    LogUtils.logInfo(JDSDK.class, "经典统计上报注册开始");
                    HodoTrack.resgisterReport(mActivity);
                    LogUtils.logInfo(JDSDK.class, "经典统计上报注册结束");


                    //头条注册上报
                    LogUtils.logInfo(JDSDK.class, "头条统计上报注册开始");
                    com.a.a.a.e.b.a(gameUserId,true);
                    com.a.a.a.e.a.a("用户注册上报", object);
                    LogUtils.logInfo(JDSDK.class, "头条统计上报注册结束");

                    //缓存用户ID
                    SharedPrefsUtils.getInstance(mActivity).putString("gameUserId", gameUserId);

                } else {
                    LogUtils.logInfo(JDSDK.class, "是登录用户，LoginDialog.isRegist ： " + LoginDialog.isRegist);
                    LogUtils.logInfo(JDSDK.class, "是登录用户");
                    //热云登录上报
                    LogUtils.logInfo(JDSDK.class, "热云上报登录开始");
                    TrackingIO.setLoginSuccessBusiness(gameUserId);
                    LogUtils.logInfo(JDSDK.class, "热云上报登录结束");

                    //经典统计登录上报
                    LogUtils.logInfo(JDSDK.class, "经典统计上报登录开始");
                    HodoTrack.loginReport(mActivity);
                    LogUtils.logInfo(JDSDK.class, "经典统计上报登录结束");

                    //头条登录上报
                    LogUtils.logInfo(JDSDK.class, "头条统计上报登录开始");
                    com.a.a.a.e.a.a("登录上报", object);
                    LogUtils.logInfo(JDSDK.class, "头条统计上报登录结束");

                    //缓存用户ID
                    SharedPrefsUtils.getInstance(mActivity).putString("gameUserId", gameUserId);
                }
            }
        }
    }

    //下单上报
    private static void startReport(final double amount, String orderNo){
        LogUtils.logInfo(JDSDK.class, "热云上报下单开始");
        // The payment method and currency are fixed as "alipay" and "CNY" whatever the order, and
        // the double amount is narrowed to float.
        TrackingIO.setPaymentStart(orderNo, "alipay", "CNY", (float) amount);
        LogUtils.logInfo(JDSDK.class, "热云上报下单结束");

        //经典统计上报下单
        LogUtils.logInfo(JDSDK.class, "经典统计上报下单开始");
        // gameUserId is whatever the last login callback cached, or null if no login has completed
        // since the process started.
        HodoTrack.startpayReport(mActivity, String.valueOf(amount), orderNo, gameUserId);
        LogUtils.logInfo(JDSDK.class, "经典统计上报下单结束");
    }

    //支付完成回调
    private static void paymentReport(final double amount, JSONObject object) throws JSONException {

        LogUtils.logInfo(JDSDK.class, "paymentReportJson：" + object.toString());
        LogUtils.logInfo(JDSDK.class, "paymentReportJson：" + amount);

        //经典统计支付上报
        LogUtils.logInfo(JDSDK.class, "经典统计上报payment开始" + "经典统计上报payment开始");


        //false 表示重复上报
        boolean paymentReport = HodoTrack.paymentReport(mActivity, String.valueOf(amount),
                object.getJSONObject("result").getString("order_no")
                , gameUserId);
        LogUtils.logInfo(JDSDK.class, "经典统计上报payment结束");


        // TrackingIO.setPayment runs only when HodoTrack accepted the payment, so a repeated
        // callback for the same order is not sent to TrackingIO twice. order_no is read from the
        // result again here.
        if (paymentReport) {
            //热云支付上报
            LogUtils.logInfo(JDSDK.class, "热云上报payment开始");
            TrackingIO.setPayment(object.getJSONObject("result").getString("order_no"),
                    "alipay", "CNY", (float) amount);
            LogUtils.logInfo(JDSDK.class, "热云上报payment结束");
        } else {
            LogUtils.logInfo(JDSDK.class, "热云重复上报支付");
        }

    }

    //退出时结束监控
    private static void exitRelease(JSONObject object) throws JSONException {
        // getString throws if "message" is absent. exit always sets "exit", so each exit call ends
        // the TrackingIO session.
        if (object.getString("message").equals("exit")) {
            TrackingIO.exitSdk();
        }
    }


}

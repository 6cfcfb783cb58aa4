/*
 * Sends tracking events (install, startup, login, register, startpay, payment) to a remote
 * endpoint as URL-encoded JSON in a GET query. All state is held in static fields, so the class is
 * used without instances. A public report method stores its inputs, then calls postSDKData. That
 * method checks the app key and the phone-state permission, builds the payload with getAllData,
 * and passes it to requestData2. The response callback goes to dealResult, which can resend
 * install or payment and toggles hasStartPay. initReport must run before any other report, because
 * postSDKData throws while appKey is null or empty.
 */
package com.alteto.reportsdk.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.alteto.reportsdk.utils.AdvertisingIdClient;
import com.alteto.reportsdk.utils.CommonUtil;
import com.alteto.reportsdk.utils.HttpUtils;
import com.alteto.reportsdk.utils.LogUtils;
import com.alteto.reportsdk.utils.SpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HodoTrack {
    public static final String INSTALL = "install";
    public static final String STARTUP = "startup";
    public static final String REGISTER = "register";
    public static final String LOGIN = "login";
    public static final String STARTPAY = "startpay";
    public static final String PAYMENT = "payment";
    private static final String HOST = "https://api.report.example";
    private static final String HOST2 = "https://track.report.example";
    /** How often in a row a report that comes back without success is sent again. */
    private static final int MAX_RETRIES = 3;
    /**
     * Number of back-to-back unsuccessful install or payment responses that caused a resend. It is
     * one counter shared by both events, and it returns to 0 on any response that does not cause a
     * resend.
     */
    private static int retries;
    private static String appKey;
    /**
     * The three pay fields carry the arguments of startpayReport or paymentReport over to
     * getAllData, which reads them from here rather than taking parameters.
     */
    private static String mAmount;
    private static String mOrderNum;
    private static String mGameUserId;
    /**
     * Set true after startpay gets a "success" message and false after payment does. While it is
     * false, requestData and requestData2 drop payment events before any request is made.
     */
    private static boolean hasStartPay;
    /**
     * Holds the event name read back from the most recent payload; each request overwrites it.
     */
    public static String what;
    /**
     * Set only by the three-argument initReport, and added to the payload only when non-null. The
     * two-argument overload leaves any earlier value in place.
     */
    private static String packageId;
    private static Handler handler;
    /**
     * 第一步：初始化上报
     *
     * @param activity     Activity
     * @param mAppKey      sdk的appKey
     * @param mPackageName 渠道包id
     */
    public static void initReport(Activity activity, String mAppKey,String mPackageName) {
        appKey = mAppKey;
        packageId = mPackageName;
        isFirst (activity);
    }

    /**
     * 第一步：初始化上报
     *
     * @param activity Activity
     * @param mAppKey  sdk的appKey
     */
    public static void initReport(Activity activity, String mAppKey) {
        appKey = mAppKey;
        isFirst (activity);
    }

    /**
     * 第二步：登录上报
     *
     * @param activity Activity
     */
    public static void loginReport(Activity activity) {
        postSDKData (LOGIN, activity);
    }

    /**
     * 第二步：注册上报
     *
     * @param activity Activity
     */
    public static void resgisterReport(Activity activity) {
        postSDKData (REGISTER, activity);
    }


    /**
     * 第三步：启动支付，获取该笔交易的相关信息
     *
     * @param activity    Activity
     * @param amount      本次支付行为的金额
     * @param orderNum    本次支付行为的订单号
     * @param game_user_id 当前CP的用户id
     */
    public static void startpayReport(Activity activity, String amount, String orderNum, String game_user_id) {
        mAmount = amount;
        mOrderNum = orderNum;
        mGameUserId = game_user_id;
        postSDKData (STARTPAY, activity);
    }

    /**
     * 第三步：支付返回，获取该笔交易的相关信息。并且回传：支付是否成功(状态码)
     *
     * @param activity    Activity
     * @param amount      本次支付行为的金额
     * @param orderNum    本次支付行为的订单号
     * @param game_user_id 当前CP的用户id
     */
    public static boolean paymentReport(Activity activity, String amount, String orderNum, String game_user_id) {
        mAmount = amount;
        LogUtils.logInfo (HodoTrack.class, "mAmount" + mAmount);
        mOrderNum = orderNum;
        LogUtils.logInfo (HodoTrack.class, "mAmount" + mOrderNum);
        mGameUserId = game_user_id;
        LogUtils.logInfo (HodoTrack.class, "mAmount" + mGameUserId);
        postSDKData (PAYMENT, activity);
        return hasStartPay;
    }

    /**
     * Returns false only when the READ_PHONE_STATE permission had to be requested and the event
     * was not sent. Otherwise it returns true after handing the payload to requestData2.
     */
    private static boolean postSDKData(String what, Activity activity) {

        if (appKey == null || appKey.equals ("")) {
            throw new IllegalArgumentException ("appKey不能为空");
        }
        JSONObject jsonData;
        // Before API 23 this permission is granted at install time, so the runtime check runs only
        // on M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission (activity, Manifest.permission.READ_PHONE_STATE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                // The event is dropped here. When permission is granted,
                // onRequestPermissionsResult reruns isFirst, which sends install or startup.
                ActivityCompat.requestPermissions (activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                return false;
            }
            jsonData = getAllData (activity, what);
        } else {
            jsonData = getAllData (activity, what);
        }
        LogUtils.logInfo (HodoTrack.class, "jsonData" + jsonData);
        requestData2(activity, jsonData);
        return true;
    }

    /**
     * Builds the GET URL under HOST with the JSON appended as is, without URL encoding. It applies
     * the same payment gate as requestData2.
     */
    private static void requestData(final Activity activity, JSONObject jsonData) {
        String url = HOST + "/track/jdtrack.php?params=" + jsonData.toString ();
        LogUtils.logInfo (HodoTrack.class, "jsonData:" + jsonData.toString ());
        LogUtils.logInfo (HodoTrack.class, "url:" + url);
        what = getWhat (jsonData);
        // The event name is copied into a final local so the callback reports on this request's
        // event; the static what field may have changed by the time the response arrives.
        final String sent = what;
        LogUtils.logInfo (HodoTrack.class, "jsonData:" + what);
        LogUtils.logInfo (HodoTrack.class, "hasStartPay:" + hasStartPay);
        // A payment is sent only after a startpay has come back with "success".
        if (what.equals (PAYMENT) && !hasStartPay) {
            LogUtils.logInfo (HodoTrack.class, "已经上报过支付了！");
        } else {
            LogUtils.logInfo (HodoTrack.class, "当前的行为：" + what);
            LogUtils.logInfo (HodoTrack.class, "拼接的URL：" + url);
            HttpUtils.requestJson (
                    activity, //上下文参数
                    url, //请求地址
                    null,//请求的数据,如果是POST请求,需要把这个地方写完整,如果是GET请求,值可以填null
                    new HttpUtils.Callback<JSONObject> () { // 回调接口
                        @Override
                        public void onResponse(JSONObject response) {
                            // 请求成功会回调这个方法
                            LogUtils.logInfo (HodoTrack.class, "请求返回的数据：" + response);
                            dealResult (activity, sent, response);
                        }
                    });
        }
    }

    /**
     * Encodes the JSON as UTF-8 into the params query parameter under HOST2 and issues a GET with
     * no body.
     */
    private static void requestData2(final Activity activity, JSONObject jsonData) {
        String url = null;
        try {
            url = HOST2 + "/jdtrack.php?params=" + URLEncoder.encode (jsonData.toString (), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace ();
        }
        what = getWhat (jsonData);
        final String sent = what;
        // Same gate as in requestData. A payload with no "what" key yields "", so it is never
        // treated as a payment and is always sent.
        if (what.equals (PAYMENT) && !hasStartPay) {
            LogUtils.logInfo (HodoTrack.class, "已经上报过支付了！");
        } else {
            LogUtils.logInfo (HodoTrack.class, "当前的行为：" + what);
            LogUtils.logInfo (HodoTrack.class, "拼接的URL：" + url);
            HttpUtils.requestJson (
                    activity, //上下文参数
                    url, //请求地址
                    null,//请求的数据,如果是POST请求,需要把这个地方写完整,如果是GET请求,值可以填null
                    new HttpUtils.Callback<JSONObject> () { // 回调接口
                        @Override
                        public void onResponse(JSONObject response) {
                            // 请求成功会回调这个方法
                            LogUtils.logInfo (HodoTrack.class, "请求返回的数据：" + response);
                            // The event as it was sent, even when later reports went out meanwhile.
                            dealResult (activity, sent, response);
                        }
                    });
        }
    }

    /**
     * Reacts to a server reply for the event named by what. Depending on the reply, it may resend
     * install or payment or update hasStartPay.
     */
    private static void dealResult(Activity activity, String what, JSONObject json) {

        try {
            LogUtils.logInfo (HodoTrack.class, "json" + json);
            String msg = json.getString ("message");
            LogUtils.logInfo (HodoTrack.class, "msg：" + msg);
            // The value is not used. If the "code" key is missing, getString throws JSONException,
            // which skips every step below, including the retry logic and the hasStartPay updates.
            json.getString ("code");
            // Any message other than "success" sends install or payment again, up to MAX_RETRIES
            // times in a row.
            boolean retry = !msg.equals ("success") && (what.equals ("install") || what.equals ("payment"))
                    && retries < MAX_RETRIES;
            // Example: install gets "fail" four times in a row. retries goes 1, 2, 3 with a resend
            // each time. On the fourth reply retry is false, so retries resets to 0 and nothing is
            // sent.
            retries = retry ? retries + 1 : 0;
            if (retry && what.equals ("install")) { //非正常的返回，再次上报安装
                postSDKData (INSTALL, activity);
            }
            if (retry && what.equals ("payment")) {//非正常的返回，再次上报支付
                postSDKData (PAYMENT, activity);
            }
            if (msg.equals ("success") && what.equals ("startpay")) {
                hasStartPay = true;
            }
            if (msg.equals ("success") && what.equals ("payment")) {
                hasStartPay = false;
            }
        } catch (JSONException e) {
            e.printStackTrace ();
        }

    }

    /**
     * Returns "" when the key is absent, after printing the JSONException.
     */
    private static String getWhat(JSONObject jsonData) {
        String what = "";
        try {
            what = jsonData.getString ("what");
        } catch (JSONException e) {
            e.printStackTrace ();
        }
        return what;
    }

    /**
     * Reports install while the stored "isFirst" flag (default true) is still set, and startup
     * after that.
     */
    private static void isFirst(Activity activity) {

        if (SpUtils.getBoolean (activity, "isFirst", true)) {
            // The flag is cleared once the install report has gone out. While it is held back for
            // the permission, the next call, after the grant, reports install again.
            if (postSDKData (INSTALL, activity)) {
                SpUtils.putBoolean (activity, "isFirst", false);
            }
        } else {
            postSDKData (STARTUP, activity);
        }
    }

    /**
     * startpay and payment payloads carry the pay details under other_params. All other events get
     * only the common fields.
     */
    private static JSONObject getAllData(Activity activity, String what) {

        JSONObject jsonData;
        if (what.equals (STARTPAY) || what.equals (PAYMENT)) {
            jsonData = getDataPlusPay (activity, what, mAmount, mOrderNum, mGameUserId);
        } else {
            jsonData = getCommonData (activity, what, null, appKey);
        }
        return jsonData;
    }

    /**
     * pay_status "1" is added only for payment; startpay carries just the amount, order number and
     * user id.
     */
    private static JSONObject getDataPlusPay(Activity activity, String what, String amount, String orderNum, String game_user_id) {

        JSONObject jsonData = new JSONObject ();
        try {
            jsonData.put ("amount", amount);
            jsonData.put ("ordernum", orderNum);
            jsonData.put ("game_user_id", game_user_id);
            if (what.equals (PAYMENT)) {
                jsonData.put ("pay_status", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace ();
        }
        return getCommonData (activity, what, jsonData, appKey);
    }

    /**
     * Builds the top-level object: key, event, time, optional packageId, a nested "context" object
     * of device details, and optional other_params. device_id and imei are filled from the same
     * getDeviceID call.
     */
    private static JSONObject getCommonData(Context context, String what, @Nullable JSONObject other_params, String appKey) {
        JSONObject joMain = new JSONObject ();
        try {
            joMain.put ("app_key", appKey);
            joMain.put ("what", what);
            joMain.put ("when", CommonUtil.getCurrentTime ());
            if (packageId != null) {
                joMain.put ("packageId", packageId);
            }
            JSONObject joContext = new JSONObject ();
            joContext.put ("system", Build.VERSION.RELEASE);
            joContext.put ("tz", CommonUtil.getTimeZone ());
            joContext.put ("device_type", Build.MODEL);
            joContext.put ("device_id", CommonUtil.getDeviceID (context));
            joContext.put ("op", CommonUtil.getOperatorName (context));
            joContext.put ("resolution", CommonUtil.getPhoneResolution (context));
            joContext.put ("imei", CommonUtil.getDeviceID (context));
            joContext.put ("imsi", CommonUtil.getTelImsi (context));

            joMain.put ("context", joContext);
            if (other_params != null) {
                joMain.put ("other_params", other_params);
            }

        } catch (JSONException e) {
            e.printStackTrace ();
            // Callers receive null when any put fails.
            joMain = null;
        }
        return joMain;
    }

    /**
     * Must be forwarded from the host activity's permission result. Only the first result is
     * checked and the request code is not compared. On a grant it reruns isFirst, which sends
     * install or startup, not the event that was dropped.
     */
    public static void onRequestPermissionsResult(Activity activity, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            isFirst (activity);
        } else {
            Toast.makeText (activity, "Permission Denied", Toast.LENGTH_SHORT).show ();
        }
    }

    /**
     * Fetches the advertising id with AdvertisingIdClient and posts it to handler as a Message
     * with what = 1 and the id in obj. Any exception is printed and no message is sent.
     */
    private static class AdIdRunnable implements Runnable {
        private Context context;

        public AdIdRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                String adId = AdvertisingIdClient.getGoogleAdId (context);
                Message msg = handler.obtainMessage ();
                msg.obj = adId;
                msg.what = 1;
                handler.sendMessage (msg);
            } catch (Exception e) {
                e.printStackTrace ();
            }
        }
    }
    /**
     * After this call, every report throws until initReport runs again. hasStartPay, retries and
     * the stored isFirst flag are not reset.
     */
    public static void exitSDK(){
        appKey = null;
        mAmount = null;
        mOrderNum = null;
        mGameUserId = null;
        packageId = null;
    }

}

/*
 * Creates a payment order on the server, shows the returned payment page in a WebView and, when
 * the user taps the complete button, asks the server for the order status and reports it. onCreate
 * reads manifest metadata and calls request. request decrypts the stored login token and builds
 * the order URL from the static order fields. On success it stores orderNo and session, calls
 * initView to load the session page and passes the order number to orderNoListener. The static
 * fields and both listeners are read without checks, so a caller must set them before starting
 * this activity. UI work from HTTP callbacks is posted to mHandler on the main looper.
 */
package com.eldevex.jdsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.listener.PayListener;
import com.eldevex.jdsdk.utils.AESUtils;
import com.eldevex.jdsdk.utils.HttpUtils2;
import com.eldevex.jdsdk.utils.HttpUtils2.HttpCallback;
import com.eldevex.jdsdk.utils.MetaDataUtils;
import com.eldevex.jdsdk.utils.OrientationUtils;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.SharedPrefsUtils;
import com.eldevex.jdsdk.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewDialog extends Activity {

    /**
     * These order values are only read in onCreate. Being static, they keep their last values
     * across launches until a caller overwrites them.
     */
    public static String code;
    public static String name;
    public static String server;
    public static String notifyUrl;
    public static String player;
    public static double amount;
    public static String desc;
    public static String ext;

    /**
     * Receives the order check result from the complete button. It is called without a null check,
     * so it must be assigned before the user taps that button.
     */
    public static PayListener sdkListener;//接口
    /**
     * Called once order creation succeeds, with no null check.
     */
    public static OrderNoListener orderNoListener;
    /**
     * Bound to the main looper so posted runnables can touch views and finish the activity,
     * whatever thread delivers the HTTP result.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private WebView webview;
    private TextView tvComplete;
    /**
     * Payment page URL taken from result.session of the order response and loaded by initView.
     */
    private String session;
    private String game_id;
    private String package_id;
    private String access_token;
    /**
     * Plain token decrypted in request and reused by the status check in initView.
     */
    private String decToken;
    /**
     * Filled from result.order_no. The status check URL depends on it, so initView must only run
     * after it is set.
     */
    private String orderNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationUtils.setOrientationFromManifest(this);
        setContentView(ResourceUtils.getLayoutId(this, "jd_paywebview_dialog"));
        // Both IDs must be read before request, which encodes them into the order URL.
        game_id = MetaDataUtils.getMetaData(this,"JDAppId");//游戏id
        package_id = MetaDataUtils.getMetaData(this,"JDChannelId");//渠道id
        request(server,amount,code,player,desc,name,notifyUrl,ext);
    }
    /**
     * 支付宝，微信支付
     * */
    private void request(String server,double amount,String code,String player,String desc,String name,
                         String notifyUrl,String ext) {
        // The login code stores the token encrypted under "token" with the same key string used
        // here, so decrypting yields the plain token sent as access_token.
        access_token = SharedPrefsUtils.getInstance(this).getString("token");
        decToken= AESUtils.decrypt("AesToken",access_token);
        try {
            // Every value is URL-encoded as UTF-8 so characters such as & or spaces cannot split
            // the query. For example, a desc of "a&b" is sent as "a%26b".
            String encodedServer= URLEncoder.encode(server,"utf-8");
            // String.valueOf on the double gives "6.0" for 6, so the server receives a decimal
            // form even for whole amounts.
            String encodedAmount= URLEncoder.encode(String.valueOf(amount),"utf-8");
            String encodedCode= URLEncoder.encode(code,"utf-8");
            String encodedPlayer= URLEncoder.encode(player,"utf-8");
            String encodedDesc= URLEncoder.encode(desc,"utf-8");
            String encodedNotifyUrl= URLEncoder.encode(notifyUrl,"utf-8");
            String encodedName= URLEncoder.encode(name,"utf-8");

            String encodedDecToken= URLEncoder.encode(decToken,"utf-8");
            String encodedGameId= URLEncoder.encode(game_id,"utf-8");
            String encodedPackageId= URLEncoder.encode(package_id,"utf-8");
            String encodedAttach= URLEncoder.encode(ext,"utf-8");

            String url="https://api.sdk-server.example/index.php?r=order/orderCreate"+"&Server="+encodedServer+"&Amount="+encodedAmount+"&Code="+encodedCode+"&Player="+encodedPlayer+"&Description="+encodedDesc+"&NotifyUrl="+encodedNotifyUrl+"&Name="+encodedName+"&access_token="+encodedDecToken+"&game_id="+encodedGameId+"&package_id="+encodedPackageId+"&EXT="+encodedAttach;
            //生成进度框
            final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(this, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut(CoolProgressBarDialog dialog) {
                    ToastUtils.showShort(WebViewDialog.this,"连接超时,请检查下网络!");
                }
            });
            progressDialog.show();
            HttpUtils2.get(url , new HttpCallback() {
                @Override
                public void onResult(final String result) {
                    try {
                        // If the body is not JSON, or code or message is missing, the exception is
                        // caught below and nothing is posted, so the progress dialog stays up
                        // until its timeout.
                        JSONObject jsonObject = new JSONObject(result);
                        LogUtils.logInfo(WebViewDialog.class,"startUpJsonObject："+jsonObject.toString());
                        int code = jsonObject.getInt("code");
                        final String message = jsonObject.getString("message");
                        // Only code 1 means the order was created. Any other code shows the server
                        // message and closes the page without calling either listener.
                        if (code == 1) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // orderNo and session must be set before initView, since
                                        // the page load and the status check read them. A missing
                                        // key is caught here and leaves the dialog showing.
                                        orderNo = jsonObject.getJSONObject("result").getString("order_no");
                                        session = jsonObject.getJSONObject("result").getString("session");
                                        progressDialog.dismiss();
                                        initView();
                                        // The game learns the order number only after the payment
                                        // page has started loading.
                                        orderNoListener.getOrderNo(orderNo);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    ToastUtils.showShort(WebViewDialog.this,message);
                                    WebViewDialog.this.finish();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付宝，微信支付
     * */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // Views are found by resource name through ResourceUtils rather than by generated ID
        // constants.
        webview = findViewById(ResourceUtils.getViewId(this,"wv_pay"));
        tvComplete = findViewById(ResourceUtils.getViewId(this,"tv_complete"));
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handleRet=false;
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    handleRet = false;
                }  else if (url.startsWith("weixin:")) {
                    if(!isWeixinAvailable(WebViewDialog.this)){
                        ToastUtils.showShort(WebViewDialog.this,"手机未安装微信");
                    }else{
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            handleRet = true;
                        }
                        handleRet = true;
                    }
                } else {
                    try {
                        // Covers every scheme other than http, https and weixin.
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));//用于打开第三方应用程序
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        handleRet = true;
                    }
                    handleRet = true;
                }
                return handleRet;
            }
        });
        webview.loadUrl(session);
        // The complete button does not depend on what the page did; it always asks the server for
        // the order status.
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the token goes through Uri.encode. orderNo, game_id and package_id are
                // inserted as they are.
                String checkUrl="https://api.sdk-server.example/index.php?r=order/check"+"&order_no="+orderNo+"&access_token="+Uri.encode(decToken)+"&game_id="+game_id+"&package_id="+package_id;
                final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(WebViewDialog.this, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CoolProgressBarDialog dialog) {
                        ToastUtils.showShort(WebViewDialog.this,"连接超时,请检查下网络!");
                    }
                });
                progressDialog.show();
                HttpUtils2.get(checkUrl, new HttpCallback() {
                    @Override
                    public void onResult(String result) {
                        LogUtils.logInfo(WebViewDialog.class,"result"+result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            // code 1 marks the order paid and sets message to "success"; any other
                            // code sets "fail". In both cases the whole server JSON goes to
                            // sdkListener and the page closes.
                            if(code==1){
                                jsonObject.put("message","success");
                                // sdkListener runs directly on the thread that delivers the HTTP
                                // result, not through mHandler.
                                sdkListener.onPayResult(jsonObject);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        WebViewDialog.this.finish();
                                    }
                                });
                            }else{
                                jsonObject.put("message","fail");
                                sdkListener.onPayResult(jsonObject);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        WebViewDialog.this.finish();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON or lacks code ends here. sdkListener is not
                            // called and the progress dialog stays until its timeout.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // webview is null when order creation failed, because initView never ran.
        if (webview != null) {
            // The WebView is detached from its parent before destroy so the layout no longer holds
            // it.
            ViewParent parent = webview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webview);
            }
            webview.destroy();
        }
        super.onDestroy();
    }

    /**
     * 判断微信是否可用
     * */
    public static boolean isWeixinAvailable(Context context) {
        // Scans the installed packages for one exact package name. Returns false if the list is
        // null or no entry matches.
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        // Flag 0 asks for no extra package details; only packageName is used.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                if(pn.equals("com.tencent.mm")){
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    public void onBackPressed() {
        // Leaving with back skips the status check, so sdkListener gets no result for this order.
        super.onBackPressed();
        finish();
    }

    /**
     * 把支付的订单号传给游戏客户端
     */
    public interface OrderNoListener {
        /**
         * Receives the server order number right after creation, before the player pays.
         */
        void getOrderNo(String cpOrderNumber);
    }
}

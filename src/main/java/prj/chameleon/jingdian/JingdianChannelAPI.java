/*
 * Adapts JDSDK to the channel framework's SingleSDK interface. Each call is forwarded to JDSDK,
 * and the JSON "message" in JDSDK's callback is turned into an integer code on the IDispatcherCb.
 * A successful login stores the uid, name and token in the inherited userInfo, and uploadUserData
 * later reads the uid from it for its reports. Activity lifecycle hooks call the base
 * implementation and then the matching JDSDK method.
 */
package prj.chameleon.jingdian;

import android.app.Activity;
import android.content.Intent;

import com.ijunhai.sdk.common.util.Log;
import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.listener.SDKListener;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.JsonMaker;
import prj.chameleon.channelapi.SingleSDKChannelAPI;
import prj.chameleon.channelapi.UserInfo;

public class JingdianChannelAPI extends SingleSDKChannelAPI.SingleSDK {
    /**
     * Replaced on every login and logout call respectively.
     */
    private IDispatcherCb loginCb;
    private IDispatcherCb logoutCb;

    @Override
    public void init(Activity activity, boolean isDebug, final IDispatcherCb cb) {
        Log.d("jingdian init");
        JDSDK.init(activity, new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
               try {
                    Log.d("jingdian init onComplete, jsonObject = "+jsonObject.toString());
                    if (jsonObject.getString("message").equals("success")) {
                        Log.d("jingdian init success");
                        cb.onFinished(0,null);
                    } else {
                        Log.d("jingdian init fail");
                        cb.onFinished(4, null);
                    }
                } catch (JSONException e) {
                    Log.d("jingdian init fail");
                    cb.onFinished(4, null);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void login(Activity activity, final IDispatcherCb cb, final IAccountActionListener accountActionListener) {
        Log.d("jingdian login");
        loginCb = cb;
        // The base login runs before JDSDK.Login is started.
        super.login(activity, cb, accountActionListener);
        Log.d("jingdian HDSDK.Login");
        JDSDK.Login(new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                try {
                    Log.d("jingdian login onComplete, jsonObject = " + jsonObject);
                    // Three message values are handled: "success", "logout" and "fail"; any other
                    // value, e.g. "cancel", produces no callback at all.
                    String message = jsonObject.getString("message");
                    if (message.equals("success")) {
                        userInfo = new UserInfo();
                        // All three fields come from the nested "result" object; a missing key
                        // throws, and the catch then reports 4.
                        userInfo.uid = jsonObject.getJSONObject("result").getString("user_id");
                        userInfo.name = jsonObject.getJSONObject("result").getString("username");
                        userInfo.sessionID = jsonObject.getJSONObject("result").getString("access_token");
                        // mChannelId is inherited from the base class.
                        JSONObject data = JsonMaker.makeLoginResponse(userInfo.uid, userInfo.name, userInfo.sessionID,mChannelId,false,"");
                        cb.onFinished(0, data);
                        Log.d("userInfo = " + userInfo);

                    }
                    // A "logout" message goes to accountActionListener instead of cb.
                    if(jsonObject.getString("message").equals("logout"))
                        accountActionListener.onAccountLogout();
                    if(message.equals("fail"))
                        cb.onFinished(4, null);
                }catch (JSONException e){
                    cb.onFinished(4, null);
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void logout(Activity activity, final IDispatcherCb cb) {
        Log.d("jingdian logout");
        logoutCb = cb;
        // Only registers a listener with JDSDK; cb receives 22 when a callback carries message
        // "logout", while other messages and JSON errors give no callback.
        JDSDK.LogoutListener(new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                try {
                    Log.d("HDSDK.LogoutListener onComplete, data = " + jsonObject);
                    if (jsonObject.getString("message").equals("logout")) {
                        Log.d("jingdian logout.........");
                        cb.onFinished(22, null);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void charge(Activity activity, String orderId, String roleId, String roleName, String serverId, String currencyName, String payInfo, int rate, int realPayMoney, boolean allowUserChange, String notifyUrl, IDispatcherCb cb) {
        // Maps a currency purchase onto buy: currencyName fills both product name and product ID,
        // count is 1, and rate and allowUserChange are not passed on.
        buy(activity, orderId, roleId, roleName, serverId, currencyName, currencyName, payInfo, 1, realPayMoney, notifyUrl, cb);
    }

    @Override
    public void buy(Activity activity, String orderId, String roleId, String roleName, String serverId, String productName, String productID, String payInfo, int productCount, int realPayMoney, String notifyUrl, final IDispatcherCb cb) {
        Log.d("jingdian buy");
        // Integer division truncates the amount, e.g. 650 becomes 6 and 99 becomes 0; productName
        // fills both name slots, orderId fills two slots, and productID, roleId, payInfo and
        // productCount are not sent.
        JDSDK.order(realPayMoney/100,productName,productName,orderId,notifyUrl,serverId,roleName,orderId, new SDKListener() {
                    @Override
                    public void onComplete(JSONObject jsonObject) {
                        try {
                            Log.d("jingdian buy onComplete, jsonObject = " + jsonObject);
                            // Any message other than "success" gives 11; a JSON error gives no
                            // callback.
                            if (jsonObject.getString("message").equals("success")) {
                                cb.onFinished(0, null);
                            } else {
                                cb.onFinished(11, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    @Override
    public void exit(Activity activity, final IDispatcherCb cb) {
        Log.d("jingdian exit");
        JDSDK.exit(new SDKListener() {
            @Override
            public void onComplete(JSONObject json) {
                try {
                    Log.d("jingdian exit onComplete, json = " + json);
                    // Only an "exit" message is answered: bounced "true" gives 26, and any other
                    // bounced value gives 25 with a msg/content/extra payload.
                    if (json.getString("message").equals("exit")) {
                        if (json.getString("bounced").equals("true")) {
                            cb.onFinished(26, null);
                        } else {
                            JSONObject cbJson = new JSONObject();
                            cbJson.put("msg", "退出游戏");
                            cbJson.put("content", 32);
                            cbJson.put("extra", "");
                            cb.onFinished(25, cbJson);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public void uploadUserData(Activity context, JSONObject params) {
        // The base implementation runs first, then the action-specific JDSDK reports.
        super.uploadUserData(context, params);
        try {
            // action: 1 login, 2 role created, 3 level up
            int action = params.getInt("action");
            if(action == 1){
                // Uses the uid stored by login's success branch. Reports run in order, so a
                // missing key stops the rest: with action 1 and no roleID, LoginReport is already
                // sent before SubmitData throws. Action values other than 1, 2 and 3 send nothing.
                JDSDK.LoginReport(userInfo.uid, params.getString("serverID"));
                JDSDK.SubmitData(params.getString("roleID"),params.getString("roleName"),params.getInt("roleLevel"),params.getLong("role_create_time"),params.getString("serverID"),params.getString("serverName"));
            }else if(action == 2){
                JDSDK.SubmitData(params.getString("roleID"),params.getString("roleName"),params.getInt("roleLevel"),params.getLong("role_create_time"),params.getString("serverID"),params.getString("serverName"));
                JDSDK.CreateRoleReport(userInfo.uid, params.getString("serverID"), params.getString("serverName"), params.getString("roleName"));
            }else if (action ==3){
                // The level is sent as a string here but as an int to SubmitData.
                JDSDK.UpGradeReport(userInfo.uid, params.getString("serverID"),params.getInt("roleLevel") + "");
                JDSDK.SubmitData(params.getString("roleID"),params.getString("roleName"),params.getInt("roleLevel"),params.getLong("role_create_time"),params.getString("serverID"),params.getString("serverName"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getPlayerInfo(Activity activity, final IDispatcherCb cb) {
        Log.d("jingdian getPlayerInfo");
        try {
            // JDSDK is never queried: cb always gets 40 with all six fields as empty strings.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("age", "");
            jsonObject.put("is_adult", "");
            jsonObject.put("real_name_authentication", "");
            jsonObject.put("mobile", "");
            jsonObject.put("real_name", "");
            jsonObject.put("id_card", "");
            Log.d("getPlayerInfo result is Constants.ErrorCode.AUTHENTICATION_UNKNOWN");
            cb.onFinished(40, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Each lifecycle hook below follows the same order: the base implementation first, then
        // the JDSDK counterpart.
        super.onActivityResult(activity, requestCode, resultCode, data);
        Log.d("jingdian onActivityResult");
        JDSDK.ActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        Log.d("jingdian onStart");
        JDSDK.Start();
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        Log.d("jingdian onRestart");
        JDSDK.Restart();
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        Log.d("jingdian onStop");
        JDSDK.Stop();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        Log.d("jingdian onNewIntent");
        // The new intent is passed to JDSDK.NewInstance.
        JDSDK.NewInstance(intent);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        Log.d("jingdian onPause");
        JDSDK.Pause();
    }

    @Override
    public void onResume(Activity activity, IDispatcherCb cb) {
        super.onResume(activity, cb);
        Log.d("jingdian onResume");
        JDSDK.Resume();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        Log.d("jingdian onDestroy");
        JDSDK.Destroy();
    }

}

/*
 * Stores static SDK state and fetches the game's server settings. init must be called first: the
 * constructor keeps the activity and reads the JDAppId and JDChannelId metadata into static
 * fields, and sdkInit puts those fields into its request URL. sdkInit makes a GET request and sets
 * message to success or fail depending on code before passing the JSON to the listener. On success
 * it also saves kf, the userlists array and the download link in shared preferences.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.utils.DeviceUtils;
import com.eldevex.jdsdk.utils.HttpUtils2;
import com.eldevex.jdsdk.utils.MetaDataUtils;
import com.eldevex.jdsdk.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Initialize {
    /**
     * All fields are static, so each call to init replaces the activity, the ids and the instance
     * for the whole process.
     */
    private static Activity mActivity=null;
    private static Initialize instance = null;
    private static String game_id;
    private static String package_id;

    public Initialize(Activity activity) {
        mActivity=activity;
        game_id = MetaDataUtils.getMetaData(mActivity, "JDAppId");
        package_id = MetaDataUtils.getMetaData(mActivity, "JDChannelId");

        LogUtils.logInfo(Initialize.class,"game_id："+game_id);
    }

    public static Initialize init(Activity activity) {
        // A new instance is created on every call, even if one already exists.
        instance =new Initialize(activity);
        return instance;
    }

    /**
     * 初始化
     * @param sdkListener 需要回调的方法
     */
    public static void sdkInit(final SDKListener sdkListener) {
        // If init has not run, game_id and package_id are null and go into the URL as the text
        // "null".
        String api= "https://api.service-host.example/index.php?r=game/setting&game_id="+game_id+"&package_id="+package_id+"&idfa="+ DeviceUtils.getIdfa(mActivity)+"&identif="+DeviceUtils.getIdentifier();
        HttpUtils2.get(api, new HttpUtils2.HttpCallback() {
            @Override
            public void onResult(String jsonStr) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // The listener is called before the result fields are read, so it receives
                    // success even when reading kf, userlists or download later throws.
                    if (json.getInt("code")==1){
                        json.put("message","success");
                        sdkListener.onComplete(json);
                        String kf = json.getJSONObject("result").getString("kf");
                        SharedPrefsUtils.getInstance(mActivity).putString("kf",kf);
                        JSONArray userlists = json.getJSONObject("result").getJSONArray("userlists");
                        List<String> stringList = new ArrayList<>();
                        // Copies the array into a list in server order so it can be saved under
                        // userList.
                        for (int i = 0; i <userlists.length() ; i++) {
                            stringList.add(userlists.getString(i));
                        }
                        SharedPrefsUtils.getInstance(mActivity).putStringList(mActivity,"userList",stringList);
                        String download = json.getJSONObject("result").getJSONObject("game_package").getString("download");
                        SharedPrefsUtils.getInstance(mActivity).putString("download",download);
                    }else {
                        LogUtils.logInfo(Initialize.class, "初始化失败，请检查参数");
                        // Any code other than 1 is passed to the listener with message overwritten
                        // to fail.
                        json.put("message","fail");
                        sdkListener.onComplete(json);
                    }
                } catch (JSONException e) {
                    // A JSONException here, for example from a missing code key, means the
                    // listener is never called.
                    e.printStackTrace();
                }

            }
        });
    }

}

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
    private static Activity me=null;
    private static Initialize jdsdk = null;
    private static String game_id;
    private static String package_id;

    public Initialize(Activity activity) {
        me=activity;
        game_id = MetaDataUtils.getMetaData(me, "JDAppId");
        package_id = MetaDataUtils.getMetaData(me, "JDChannelId");

        LogUtils.logInfo(Initialize.class,"game_id："+game_id);
    }

    public static Initialize init(Activity activity) {
        jdsdk =new Initialize(activity);
        return jdsdk;
    }

    /**
     * 初始化
     * @param sdkListener 需要回调的方法
     */
    public static void sdkInit(final SDKListener sdkListener) {
        String api= "https://api.service-host.example/index.php?r=game/setting&game_id="+game_id+"&package_id="+package_id+"&idfa="+ DeviceUtils.getIdfa(me)+"&identif="+DeviceUtils.getIdentifier()+"";
        HttpUtils2.get(api, new HttpUtils2.HttpCallback() {
            @Override
            public void onResult(String jsonStr) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    if (json.getInt("code")==1){
                        json.put("message","success");
                        sdkListener.onComplete(json);
                        String kf = json.getJSONObject("result").getString("kf");
                        SharedPrefsUtils.getInstance(me).putString("kf",kf);
                        JSONArray userlists = json.getJSONObject("result").getJSONArray("userlists");
                        List<String> stringList = new ArrayList<>();
                        for (int i = 0; i <userlists.length() ; i++) {
                            stringList.add(userlists.getString(i));
                        }
                        SharedPrefsUtils.getInstance(me).putStringList(me,"userList",stringList);
                        String download = json.getJSONObject("result").getJSONObject("game_package").getString("download");
                        SharedPrefsUtils.getInstance(me).putString("download",download);
                    }else {
                        LogUtils.logInfo(Initialize.class, "初始化失败，请检查参数");
                        json.put("message","fail");
                        sdkListener.onComplete(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

}

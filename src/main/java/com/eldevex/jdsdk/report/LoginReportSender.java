/*
 * Sends report GETs to the account server. send puts the route, the saved token (decrypted with
 * the AesToken key) and the JDAppId and JDChannelId meta-data first, appends the name/value pairs,
 * and logs the answer on the background thread. The other report classes call send with their own
 * routes.
 */
package com.eldevex.jdsdk.report;

import android.app.Activity;
import android.net.Uri;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.AESUtils;
import com.eldevex.jdsdk.utils.HttpUtils2;
import com.eldevex.jdsdk.utils.MetaDataUtils;
import com.eldevex.jdsdk.utils.SharedPrefsUtils;

/**
 * 登录上报
 */
public class LoginReportSender {

    public static void report(Activity activity, String zoneId, String roleName) {
        send(activity, "report/login", "zone_id", zoneId, "role_name", roleName);
    }

    /**
     * Sends the name/value pairs to the account server's route with the saved token, JDAppId and JDChannelId,
     * and logs the answer.
     */
    static void send(Activity activity, final String route, String... pairs) {
        // An absent or unreadable saved token decrypts to an empty string, so the request still
        // goes out with an empty access_token.
        String token = AESUtils.decrypt("AesToken", SharedPrefsUtils.getInstance(activity).getString("token"));
        StringBuilder url = new StringBuilder("https://api.sdk-server.example/index.php?r=").append(route)
                .append("&access_token=").append(Uri.encode(token))
                .append("&game_id=").append(Uri.encode(MetaDataUtils.getMetaData(activity, "JDAppId")))
                .append("&package_id=").append(Uri.encode(MetaDataUtils.getMetaData(activity, "JDChannelId")));
        // Pairs are read two at a time, with names left unencoded; a trailing name without a value
        // is skipped, so three strings send only the first pair.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            url.append('&').append(pairs[i]).append('=').append(Uri.encode(pairs[i + 1]));
        }
        HttpUtils2.get(url.toString(), new HttpUtils2.HttpCallback() {
            @Override
            public void onResult(String result) {
                LogUtils.logInfo(LoginReportSender.class, route + " 上报结果：" + result);
            }
        });
    }
}

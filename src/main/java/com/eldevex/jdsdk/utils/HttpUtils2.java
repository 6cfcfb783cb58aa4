package com.eldevex.jdsdk.utils;

import com.alteto.reportsdk.utils.HttpUtils;
import com.alteto.reportsdk.utils.LogUtils;

import java.io.IOException;

/**
 * 网络请求
 */
public class HttpUtils2 {

    public interface HttpCallback {
        void onResult(String result);
    }

    /**
     * GET on a background thread. The body goes to the callback on that thread, so callers post their UI
     * work to the main thread. An I/O failure calls nothing: the callers' progress dialogs time out.
     */
    public static void get(final String url, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = HttpUtils.read(url);
                } catch (IOException e) {
                    LogUtils.logInfo(HttpUtils2.class, "请求失败：" + url + " " + e);
                    return;
                }
                callback.onResult(body);
            }
        }).start();
    }
}

package com.alteto.reportsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public interface Callback<T> {
        void onResponse(T response);
    }

    /**
     * GET when data is null (the only use); the JSON answer is delivered on the main thread. A failed request
     * or an answer that is not JSON is logged and delivers nothing.
     */
    public static void requestJson(Context context, final String url, JSONObject data,
                                   final Callback<JSONObject> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject json = new JSONObject(read(url));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(json);
                        }
                    });
                } catch (IOException | JSONException e) {
                    LogUtils.logInfo(HttpUtils.class, "请求失败：" + e);
                }
            }
        }).start();
    }

    /** The body of a GET, read on the calling thread. */
    public static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

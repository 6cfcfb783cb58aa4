/*
 * Checks whether the active network is connected. Between resume and pause it keeps one
 * connectivity receiver registered on an activity, which shows a toast when a change leaves no
 * connection. The receiver and its activity are held in static fields so that pause can unregister
 * on the same context.
 */
package com.eldevex.jdsdk.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

    private static BroadcastReceiver receiver;
    private static Context watched;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Watches connectivity while the game is in front and tells the player when the network is lost.
     */
    public static void resume(Activity activity) {
        // Any earlier receiver is unregistered first, so repeated resume calls keep at most one
        // registered.
        pause(activity);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isNetworkAvailable(context)) {
                    ToastUtils.showShort(context, "网络已断开，请检查网络！");
                }
            }
        };
        watched = activity;
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Stops watching; harmless when not watching.
     */
    public static void pause(Activity activity) {
        if (receiver != null) {
            // Unregisters on the saved activity, not on the argument, because that is where
            // registerReceiver was called.
            watched.unregisterReceiver(receiver);
            receiver = null;
            watched = null;
        }
    }
}

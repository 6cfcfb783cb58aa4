// Stand-in for the TrackingIO analytics service (outside code, not rebuilt): it records each call it is told,
// in order, so that a run can show what the SDK reported.
package com.reyun.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackingIO {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        events.add("init " + appKey + " " + channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        events.add("register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        events.add("login " + accountId);
    }

    public static void setPaymentStart(String orderId, String payType, String currency, float amount) {
        events.add("paymentStart " + orderId + " " + payType + " " + currency + " " + amount);
    }

    public static void setPayment(String orderId, String payType, String currency, float amount) {
        events.add("payment " + orderId + " " + payType + " " + currency + " " + amount);
    }

    public static void exitSdk() {
        events.add("exitSdk");
    }
}

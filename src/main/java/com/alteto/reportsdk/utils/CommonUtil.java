/*
 * Reads device and time values from platform services on each call and keeps no state; the
 * telephony lookups share one private helper.
 */
package com.alteto.reportsdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device and time values of a report's context block.
 */
public class CommonUtil {

    public static String getCurrentTime() {
        // Local time in the default zone, formatted with Locale.US so the digits stay ASCII
        // whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** The IMEI where the system still gives it to apps, else the id Android gives this app. */
    public static String getDeviceID(Context context) {
        // A null IMEI, or a SecurityException (which is logged), falls through to ANDROID_ID.
        try {
            String imei = telephony(context).getDeviceId();
            if (imei != null) {
                return imei;
            }
        } catch (SecurityException e) {
            LogUtils.logInfo(CommonUtil.class, "no IMEI: " + e.getMessage());
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOperatorName(Context context) {
        return telephony(context).getNetworkOperatorName();
    }

    public static String getPhoneResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes before height, in pixels; for example, a 320 by 470 display gives 320*470.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getTelImsi(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            // A missing permission gives an empty string instead of an exception, while a null
            // from the system is passed on unchanged.
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}

/*
 * Writes info-level log lines tagged with the given class's simple name.
 */
package com.alteto.reportsdk.utils;

import android.util.Log;

public class LogUtils {

    public static void logInfo(Class<?> clazz, String msg) {
        Log.i(clazz.getSimpleName(), msg);
    }
}

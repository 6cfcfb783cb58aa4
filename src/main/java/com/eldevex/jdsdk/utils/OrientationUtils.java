/*
 * Locks an Activity's orientation from its SDKScreenOrientation meta-data value: "0" selects
 * sensor landscape and "1" selects portrait.
 */
package com.eldevex.jdsdk.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.alteto.reportsdk.utils.LogUtils;

/**
 * 横竖屏
 */

public class OrientationUtils {
    public static void setOrientationFromManifest(Activity activity) {
        String orientation = MetaDataUtils.getMetaData(activity, "SDKScreenOrientation");
        // Any other value is logged and rejected with a RuntimeException. A null value fails
        // before that, because switching on a null String throws NullPointerException.
        switch (orientation) {
            case "0":
                //横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case "1":
                //竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                LogUtils.logInfo(OrientationUtils.class, "参数有误，请检查AndroidManifest配置文件");
                throw new RuntimeException("参数有误，请检查AndroidManifest配置文件");
        }
    }
}

/*
 * Sends the zone id, role level and role name to report/upgrade through LoginReportSender.send.
 */
package com.eldevex.jdsdk.report;

import android.app.Activity;

/**
 * 升级上报
 */
public class UpgradeReport {

    public static void report(Activity activity, String zoneId, String roleLevel, String roleName) {
        LoginReportSender.send(activity, "report/upgrade", "zone_id", zoneId, "role_level", roleLevel,
                "role_name", roleName);
    }
}

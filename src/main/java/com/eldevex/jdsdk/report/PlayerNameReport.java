/*
 * Sends the zone, role name and user id to report/playerName through LoginReportSender.send.
 */
package com.eldevex.jdsdk.report;

import android.app.Activity;

/**
 * 改角色名字上报
 */
public class PlayerNameReport {

    public static void report(Activity activity, String zoneId, String roleName, String userId) {
        LoginReportSender.send(activity, "report/playerName", "zone_id", zoneId, "role_name", roleName,
                "user_id", userId);
    }
}

/*
 * Sends the zone id, role name, role id and zone name to report/createRole through
 * LoginReportSender.send.
 */
package com.eldevex.jdsdk.report;

import android.app.Activity;

/**
 * 创建角色上报
 */
public class RoleReport {

    public static void report(Activity activity, String zoneId, String roleName, String roleId, String zoneName) {
        LoginReportSender.send(activity, "report/createRole", "zone_id", zoneId, "role_name", roleName,
                "role_id", roleId, "zone_name", zoneName);
    }
}

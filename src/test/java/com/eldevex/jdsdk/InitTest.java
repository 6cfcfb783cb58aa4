/*
 * Covers SDK start-up against the server. It checks the first init's result, saved settings and
 * install report, a later init's startup report, failure for an unknown app id, and an install
 * report held back until the phone-state permission is granted. Results are read from the recorded
 * callback results as code and message, and reports from the server's list.
 */
package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.alteto.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.utils.SharedPrefsUtils;
import com.reyun.sdk.TrackingIO;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class InitTest extends SdkTestCase {

    @Test
    public void initStartsTheReportsAndSavesTheGameSettings() throws Exception {
        server.addAccount("player01", "secret01");
        // With phone state already granted, the install report is sent without waiting for a
        // permission answer.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        api.init(game, false, callback);
        SharedPrefsUtils prefs = SharedPrefsUtils.getInstance(game);
        // Both conditions are waited for, since the settings and the report arrive separately.
        waitFor("settings saved", () -> !prefs.getString("download").isEmpty() && server.reports.size() == 1);

        assertEquals("[0 null]", results.toString());
        assertEquals(server.kf, prefs.getString("kf"));
        assertEquals(server.download, prefs.getString("download"));
        // The server's one account is saved as the remembered user list.
        assertEquals(Arrays.asList("player01"), prefs.getStringList(game, "userList"));
        JSONObject install = server.reports.get(0);
        assertEquals("install", install.getString("what"));
        assertEquals("2001", install.getString("packageId"));
        assertTrue(install.getJSONObject("context").has("resolution"));
        // The first init on this install marks the user as new; a later init clears the flag.
        assertTrue(LoginDialog.isTheNew);
        assertEquals("init ry-demo-key null", TrackingIO.events.get(0));
        assertEquals("init jdgame 2001 164000", com.a.a.a.b.c.events.get(0));
    }

    @Test
    public void laterStartsReportStartup() throws Exception {
        // initSdk has already run one init, so this is the second one, and its report is the
        // second in the list.
        initSdk();
        api.init(game, false, callback);
        waitFor("second init", () -> results.contains("0 null") && server.reports.size() == 2);

        assertEquals("startup", server.reports.get(1).getString("what"));
        assertTrue(!LoginDialog.isTheNew);
    }

    @Test
    public void gameUnknownToTheServerFailsInit() throws Exception {
        // Rewriting the JDAppId meta-data to an id the server does not know makes init end with
        // code 4.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("JDAppId", "9999");
        api.init(game, false, callback);
        waitFor("init", () -> !results.isEmpty());
        assertEquals("[4 null]", results.toString());
    }

    @Test
    public void withoutPhonePermissionTheReportWaitsForTheResult() throws Exception {
        api.init(game, false, callback);
        waitFor("init", () -> results.contains("0 null"));

        // Init still succeeds, but the install report waits on the permission request it makes;
        // passing the grant to HodoTrack sends the report.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(server.reports.isEmpty());

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HodoTrack.onRequestPermissionsResult(game, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("report after the grant", () -> server.reports.size() == 1);
        assertEquals("install", server.reports.get(0).getString("what"));
    }
}

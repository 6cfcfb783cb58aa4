/*
 * Tests HodoTrack's report calls against a server that records every request and every parsed
 * report. Each step waits for log lines that mark a handled answer. The tests check the fields
 * every report carries and that payment goes out once per accepted startpay. They also check that
 * overlapping reports are each handled, how often a failing server is asked again, that refused
 * install and payment reports are resent, and that a denied permission and exitSDK stop reporting.
 */
package com.alteto.reportsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.eldevex.jdsdk.SdkTestCase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class HodoTrackTest extends SdkTestCase {

    @Before
    public void grantPhoneState() {
        // Granted before every test, so the phone-state reads see the permission.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void eachReportCarriesItsFields() throws Exception {
        HodoTrack.initReport(game, StandInServer.REPORT_APP_KEY, "2001");
        // Each report is awaited before the next one starts, so server.reports keeps call order,
        // which the loop below relies on.
        answered(1);
        HodoTrack.loginReport(game);
        answered(2);
        HodoTrack.resgisterReport(game);
        answered(3);
        HodoTrack.startpayReport(game, "6.0", "JD1", "u1");
        answered(4);
        assertTrue(HodoTrack.paymentReport(game, "6.0", "JD1", "u1"));
        answered(5);

        String[] whats = {"install", "login", "register", "startpay", "payment"};
        for (int i = 0; i < whats.length; i++) {
            JSONObject report = server.reports.get(i);
            assertEquals(whats[i], report.getString("what"));
            assertEquals(StandInServer.REPORT_APP_KEY, report.getString("app_key"));
            assertEquals("2001", report.getString("packageId"));
            // when must have the yyyy-MM-dd HH:mm:ss form that CommonUtil.getCurrentTime produces.
            assertTrue(report.getString("when").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            JSONObject context = report.getJSONObject("context");
            // 320*470 is width*height from CommonUtil.getPhoneResolution for the test display.
            assertEquals("320*470", context.getString("resolution"));
            assertTrue(context.has("system") && context.has("tz") && context.has("device_type"));
            // other_params is present only from index 3 on, which means only in the startpay and
            // payment reports.
            assertEquals(i >= 3, report.has("other_params"));
        }
        // The exact string fixes the key order as amount, ordernum, game_user_id.
        assertEquals("{\"amount\":\"6.0\",\"ordernum\":\"JD1\",\"game_user_id\":\"u1\"}",
                server.reports.get(3).getJSONObject("other_params").toString());
        assertEquals("1", server.reports.get(4).getJSONObject("other_params").getString("pay_status"));
    }

    @Test
    public void paymentIsSentOnceAfterEachAcceptedStartpay() throws Exception {
        HodoTrack.initReport(game, StandInServer.REPORT_APP_KEY, "2001");
        answered(1);
        // With no startpay yet, payment is refused locally: it returns false and sends nothing, as
        // the request count of three below shows.
        assertFalse(HodoTrack.paymentReport(game, "6.0", "JD1", "u1"));
        HodoTrack.startpayReport(game, "6.0", "JD1", "u1");
        answered(2);
        assertTrue(HodoTrack.paymentReport(game, "6.0", "JD1", "u1"));
        answered(3);
        // One payment uses up the accepted startpay, so a second payment is refused again.
        assertFalse(HodoTrack.paymentReport(game, "6.0", "JD1", "u1"));

        assertEquals(3, trackRequests());
        assertEquals("payment", server.reports.get(2).getString("what"));
    }

    @Test
    public void overlappingReportsAreEachHandledAsSent() throws Exception {
        HodoTrack.initReport(game, StandInServer.REPORT_APP_KEY, "2001");
        answered(1);
        // startpay and login are sent without waiting in between, so their answers overlap; the
        // three counted answers include the install.
        HodoTrack.startpayReport(game, "6.0", "JD1", "u1");
        HodoTrack.loginReport(game);
        answered(3);
        assertTrue(HodoTrack.paymentReport(game, "6.0", "JD1", "u1"));
    }

    @Test
    public void busyReportServerIsAskedAtMostThreeTimesMore() throws Exception {
        // More failures are queued than can ever be used, so every attempt is refused.
        server.failNextReports.set(100);
        HodoTrack.initReport(game, StandInServer.REPORT_APP_KEY, "2001");
        // One first request plus three more attempts gives the four answers.
        answered(4);
        // Sleeps and then drains the main looper, so any fifth attempt would have shown up in the
        // count.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, trackRequests());
    }

    @Test
    public void refusedInstallOrPaymentIsSentAgain() throws Exception {
        // The first install attempt is refused, which gives two answers: the refusal and the
        // resent install.
        server.failNextReports.set(1);
        HodoTrack.initReport(game, StandInServer.REPORT_APP_KEY, "2001");
        answered(2);
        HodoTrack.startpayReport(game, "6.0", "JD1", "u1");
        answered(3);
        server.failNextReports.set(1);
        HodoTrack.paymentReport(game, "6.0", "JD1", "u1");
        // startpay was the third answer, and payment's refusal plus its resend bring the total to
        // five.
        answered(5);

        // Five requests reached jdtrack.php, but only three reports were recorded; the two refused
        // requests are not among them.
        assertEquals(5, trackRequests());
        assertEquals(3, server.reports.size());
        assertEquals("install", server.reports.get(0).getString("what"));
        assertEquals("payment", server.reports.get(2).getString("what"));
    }

    @Test
    public void deniedPermissionAndExitStopTheReports() {
        // A denied result shows the Permission Denied toast.
        HodoTrack.onRequestPermissionsResult(game, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());

        HodoTrack.initReport(game, StandInServer.REPORT_APP_KEY, "2001");
        // After exitSDK, the next report throws IllegalArgumentException with the empty-appKey
        // message instead of being sent.
        HodoTrack.exitSDK();
        try {
            HodoTrack.loginReport(game);
            throw new AssertionError("a report after exitSDK was sent");
        } catch (IllegalArgumentException expected) {
            assertEquals("appKey不能为空", expected.getMessage());
        }
    }

    /** Waits until HodoTrack has handled this many answers of the report server. */
    private static void answered(int count) throws InterruptedException {
        // Counts HodoTrack log lines that start with the received-data prefix; the count must
        // equal the target, not merely exceed it.
        waitFor(count + " answers", () -> ShadowLog.getLogsForTag("HodoTrack").stream()
                .filter(l -> l.msg.startsWith("请求返回的数据")).count() == count);
    }

    private long trackRequests() {
        // Only requests to /jdtrack.php are counted; any other request the server sees is left
        // out.
        return server.requests.stream().filter(r -> r.contains("/jdtrack.php")).count();
    }
}

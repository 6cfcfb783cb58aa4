/*
 * Runs purchases through the pay page. buy or charge creates an order on the server, and the page
 * URL carries its number. The tests then check the startpay and payment reports and the result
 * after the player taps complete. Each test logs in, starts the purchase, and builds the
 * WebViewDialog from the intent the SDK started. server.paidOrders decides whether the check after
 * complete finds the order paid, and failNextReports makes the server refuse reports.
 */
package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.activity.WebViewDialog;
import com.reyun.sdk.TrackingIO;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class PayTest extends SdkTestCase {

    @Test
    public void paidPurchaseFromTheChannel() throws Exception {
        loggedIn();
        // The price 600 is sent as Amount 6.0, so it is counted in hundredths: 600 / 100 = 6.0.
        api.buy(game, "cp-order-1", "role1", "勇者", "s1", "元宝礼包", "p1", "info", 1, 600,
                "http://game.example/notify", callback);
        assertTrue(com.a.a.a.b.c.events.contains("checkout 元宝 元宝礼包 元宝礼包 1 CNY true"));
        WebViewDialog pay = openPayPage();
        StandInServer.Order order = server.orders.values().iterator().next();
        Map<String, String> fields = order.fields;
        assertEquals("6.0", fields.get("Amount"));
        // The game's order id is sent both as Code and as EXT.
        assertEquals("cp-order-1", fields.get("Code"));
        assertEquals("勇者", fields.get("Player"));
        assertEquals("cp-order-1", fields.get("EXT"));
        WebView page = view(pay, "wv_pay");
        assertEquals("https://api.sdk-server.example/pay/session?order_no=" + order.orderNo,
                shadowOf(page).getLastLoadedUrl());
        // startpay is reported once the page opens, and it carries the server's order number.
        JSONObject startpay = waitForReport("startpay");
        assertEquals(order.orderNo, startpay.getJSONObject("other_params").getString("ordernum"));
        assertTrue(TrackingIO.events.contains("paymentStart " + order.orderNo + " alipay CNY 6.0"));

        // Marking the order paid on the server before tapping complete makes the check succeed.
        // The game gets code 0, a payment report is sent with pay_status 1, and the dialog closes.
        server.paidOrders.add(order.orderNo);
        view(pay, "tv_complete").performClick();
        waitFor("pay callback", () -> !results.isEmpty());

        assertEquals("[0 null]", results.toString());
        assertEquals("1", waitForReport("payment").getJSONObject("other_params").getString("pay_status"));
        assertTrue(TrackingIO.events.contains("payment " + order.orderNo + " alipay CNY 6.0"));
        assertTrue(com.a.a.a.b.c.events.contains("purchase 元宝 元宝礼包 元宝礼包 1 alipay CNY true 6"));
        waitFor("dialog closed", pay::isFinishing);
    }

    @Test
    public void chargePaysTheCurrencyTheSameWay() throws Exception {
        loggedIn();
        api.charge(game, "cp-order-2", "role1", "勇者", "s1", "钻石", "info", 10, 1200, false,
                "http://game.example/notify", callback);
        openPayPage();
        // The charge's currency name is sent as the order's Name field.
        assertEquals("钻石", server.orders.values().iterator().next().fields.get("Name"));
    }

    @Test
    public void unpaidCheckTellsTheGameItFailed() throws Exception {
        loggedIn();
        api.buy(game, "cp-order-3", "role1", "勇者", "s1", "元宝礼包", "p1", "info", 1, 600, "n", callback);
        WebViewDialog pay = openPayPage();
        waitForReport("startpay");

        // The order is not marked paid, so complete ends with code 11 and no payment event.
        view(pay, "tv_complete").performClick();
        waitFor("dialog closed", pay::isFinishing);
        assertEquals("[11 null]", results.toString());
        assertFalse(TrackingIO.events.stream().anyMatch(e -> e.startsWith("payment ")));
    }

    @Test
    public void paymentIsReportedOnlyAfterAnAcceptedStartpay() throws Exception {
        loggedIn();
        // The server refuses the next report, the startpay. Even after a paid check, no payment
        // report or event follows, while the game still gets code 0.
        server.failNextReports.set(1);
        api.buy(game, "cp-order-4", "role1", "勇者", "s1", "元宝礼包", "p1", "info", 1, 600, "n", callback);
        WebViewDialog pay = openPayPage();
        String orderNo = server.orders.keySet().iterator().next();
        waitFor("startpay refused", () -> server.failNextReports.get() == 0);

        server.paidOrders.add(orderNo);
        view(pay, "tv_complete").performClick();
        waitFor("pay callback", () -> !results.isEmpty());
        assertEquals("[0 null]", results.toString());
        assertTrue(server.reports.stream().noneMatch(r -> r.optString("what").startsWith("p")));
        assertFalse(TrackingIO.events.stream().anyMatch(e -> e.startsWith("payment ")));
    }

    @Test
    public void noOrderWithoutLoginOrNetwork() throws Exception {
        initSdk();
        api.buy(game, "cp-order-5", "role1", "勇者", "s1", "元宝礼包", "p1", "info", 1, 600, "n", callback);
        // Without a login, the buy is refused with a toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // isLogin is forced true and the network removed to reach the network check. Neither
        // attempt opens a page or creates an order.
        LoginDialog.isLogin = true;
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        api.buy(game, "cp-order-5", "role1", "勇者", "s1", "元宝礼包", "p1", "info", 1, 600, "n", callback);
        assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void refusedOrderShowsTheServersMessage() throws Exception {
        loggedIn();
        // A price of 50 is refused by the server. Its message is shown as a toast, and the dialog
        // closes without an order.
        api.buy(game, "cp-order-6", "role1", "勇者", "s1", "元宝礼包", "p1", "info", 1, 50, "n", callback);
        Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
        WebViewDialog pay = Robolectric.buildActivity(WebViewDialog.class, started).setup().get();
        waitFor("refusal", () -> "订单金额有误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.isFinishing());
        assertTrue(server.orders.isEmpty());
    }

    private void loggedIn() throws Exception {
        // The account is certified and has a phone. Results from login are cleared, so each test
        // sees only the purchase's result.
        StandInServer.Account account = server.addAccount("player01", "secret01");
        account.certified = true;
        account.phone = "13800138000";
        initSdk();
        logIn("player01", "secret01");
        results.clear();
    }

    /**
     * The SDK starts the pay page as an activity from the game. It is built from that intent and
     * returned once the server has the order and the page has loaded a URL.
     */
    private WebViewDialog openPayPage() throws InterruptedException {
        Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(WebViewDialog.class.getName(), started.getComponent().getClassName());
        WebViewDialog pay = Robolectric.buildActivity(WebViewDialog.class, started).setup().get();
        waitFor("order", () -> !server.orders.isEmpty() && shadowOf((WebView) view(pay, "wv_pay")).getLastLoadedUrl() != null);
        return pay;
    }

    private JSONObject waitForReport(String what) throws InterruptedException {
        waitFor(what + " report", () -> server.reports.stream().anyMatch(r -> what.equals(r.optString("what"))));
        // Returns the first report with the given what value.
        return server.reports.stream().filter(r -> what.equals(r.optString("what"))).findFirst().get();
    }
}

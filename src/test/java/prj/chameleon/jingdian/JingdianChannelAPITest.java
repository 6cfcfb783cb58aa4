package prj.chameleon.jingdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.SdkTestCase;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.widget.SmallFloatView;
import com.reyun.sdk.TrackingIO;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class JingdianChannelAPITest extends SdkTestCase {

    @Test
    public void exitReachesTheSdkAndEndsTracking() {
        // No init or login is needed: exit answers synchronously with code 26 and no data.
        api.exit(game, callback);

        assertEquals("[26 null]", results.toString());
        assertTrue(TrackingIO.events.contains("exitSdk"));
    }

    @Test
    public void roleDataReachesTheAccountServer() throws Exception {
        server.addAccount("player01", "secret01").certified = true;
        initSdk();
        logIn("player01", "secret01");
        String uid = server.accounts.get("player01").userId;
        JSONObject role = new JSONObject().put("roleID", "r7").put("roleName", "勇者").put("roleLevel", 12)
                .put("role_create_time", 1700000000L).put("serverID", "s1").put("serverName", "一区");

        for (int action = 1; action <= 3; action++) {
            // Each call gets its own copy of the role JSON, so setting action for one upload does
            // not change the shared template.
            api.uploadUserData(game, new JSONObject(role.toString()).put("action", action));
        }
        JDSDK.ChangePlayerName("s1", "新勇者", uid);
        // Three uploads plus the name change make four reports, sent asynchronously, so the test
        // waits for the count.
        waitFor("role reports", () -> server.roleReports.size() == 4);

        // The login issued a single token, and every report carries it.
        String token = server.tokens.keySet().iterator().next();
        String common = "access_token=" + token + ", game_id=1001, package_id=2001, ";
        // Both lists are sorted, so the comparison does not depend on the order in which the four
        // reports arrived.
        assertEquals(Arrays.asList(
                "{r=report/createRole, " + common + "zone_id=" + uid + ", role_name=s1, role_id=一区, zone_name=勇者, account=player01}",
                "{r=report/login, " + common + "zone_id=" + uid + ", role_name=s1, account=player01}",
                "{r=report/playerName, " + common + "zone_id=s1, role_name=新勇者, user_id=" + uid + ", account=player01}",
                "{r=report/upgrade, " + common + "zone_id=" + uid + ", role_level=s1, role_name=12, account=player01}"),
                server.roleReports.stream().map(Object::toString).sorted().collect(Collectors.toList()));
    }

    @Test
    public void roleReportsNeedALogin() throws Exception {
        initSdk();
        JDSDK.LoginReport("s1", "勇者");
        JDSDK.CreateRoleReport("s1", "勇者", "r7", "一区");
        JDSDK.UpGradeReport("s1", "12", "勇者");
        JDSDK.ChangePlayerName("s1", "勇者", "u1");

        // Without a login, each of the four report calls shows a toast instead of sending a
        // request.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        // The short sleep gives any stray request time to reach the server before the test asserts
        // that none arrived.
        Thread.sleep(300);
        assertTrue(server.roleReports.isEmpty());
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("r=report/")));
    }

    @Test
    public void logoutTellsTheGameAndRemovesTheFloat() throws Exception {
        server.addAccount("player01", "secret01").certified = true;
        initSdk();
        logIn("player01", "secret01");
        results.clear();

        api.logout(game, callback);

        // Logout answers with code 22, clears the static login flag and removes the floating view
        // from the game's window.
        assertEquals("[22 null]", results.toString());
        assertFalse(LoginDialog.isLogin);
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        assertTrue(windows.getViews().stream().noneMatch(v -> v instanceof SmallFloatView));
    }

    @Test
    public void playerInfoIsUnknown() {
        api.getPlayerInfo(game, callback);
        // Code 40 comes with every player field set to an empty string.
        assertEquals("[40 {\"age\":\"\",\"is_adult\":\"\",\"real_name_authentication\":\"\",\"mobile\":\"\","
                + "\"real_name\":\"\",\"id_card\":\"\"}]", results.toString());
    }

    @Test
    public void lifecycleWatchesTheNetworkWhileInFront() throws Exception {
        initSdk();
        api.onStart(game);
        api.onResume(game, callback);
        assertTrue(com.a.a.a.b.c.events.contains("resume"));
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast makes the receiver registered on
        // resume show the disconnected toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络已断开，请检查网络！", ShadowToast.getTextOfLatestToast());

        api.onPause(game);
        assertTrue(com.a.a.a.b.c.events.contains("pause"));
        api.onStop(game);
        api.onRestart(game);
        api.onDestroy(game);
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // After pause, stop and destroy, the second broadcast adds no toast, so the count stays at
        // the one from the first broadcast.
        assertEquals(1, ShadowToast.shownToastCount());
        // Each forwarded lifecycle call is logged under the JDSDK tag with its own name.
        for (String event : new String[]{"Start", "Stop", "Restart", "Destroy"}) {
            assertTrue(event, ShadowLog.getLogsForTag("JDSDK").stream().anyMatch(l -> l.msg.equals(event)));
        }
    }
}

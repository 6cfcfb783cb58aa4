/*
 * Exercises the login dialog: password login and what follows it, refusal, passwords with
 * characters that need encoding, remembered accounts in the name field's drop-down, password reset
 * by SMS code, the service panel, and the dialog and button helpers. Most tests set up accounts on
 * the server and run initSdk. They then open or submit the dialog and wait on callback results,
 * toasts or server state.
 */
package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.eldevex.jdsdk.activity.BandPhoneActivity;
import com.eldevex.jdsdk.activity.BaseDialog;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.utils.InputStateHelper;
import com.eldevex.jdsdk.widget.SmallFloatView;
import com.reyun.sdk.TrackingIO;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;

public class LoginTest extends SdkTestCase {

    @Test
    public void loginWithNameAndPassword() throws Exception {
        StandInServer.Account account = server.addAccount("player01", "secret01");
        account.certified = true;
        initSdk();
        LoginDialog login = openLogin();
        Button button = view(login, "jd_bt_login");
        this.<EditText>view(login, "jd_et_login_username").setText("player01");
        // The login button is enabled only once both name and password have text.
        assertFalse(button.isEnabled());
        this.<EditText>view(login, "jd_et_login_password").setText("secret01");
        assertTrue(button.isEnabled());

        button.performClick();
        // After the callback, the dialog finishes and LoginDialog.isLogin is set.
        waitFor("login callback", () -> !results.isEmpty());

        assertTrue(login.isFinishing());
        assertTrue(LoginDialog.isLogin);
        String token = server.tokens.keySet().iterator().next();
        // The channel entry is put as JSON null and then stripped from the text, so the compared
        // payload carries uid, name, token, guest and others only.
        JSONObject expected = new JSONObject().put("uid", account.userId).put("name", "player01").put("token", token)
                .put("channel", JSONObject.NULL).put("guest", false).put("others", "");
        assertEquals("[0 " + expected.toString().replace(",\"channel\":null", "") + "]", results.toString());
        // Two reports are expected: the install report from init, then login.
        waitFor("login report", () -> server.reports.size() == 2);
        assertEquals("login", server.reports.get(1).getString("what"));
        assertTrue(TrackingIO.events.contains("login " + account.userId));
        assertTrue(com.a.a.a.b.c.events.contains("event 登录上报"));
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        // A successful login shows the floating icon on the game's window.
        assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof SmallFloatView));
        // This account has no phone number set, and the dialog is expected to start
        // BandPhoneActivity after login.
        waitFor("phone check", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(BandPhoneActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        server.addAccount("player01", "secret01").certified = true;
        initSdk();
        LoginDialog login = submitLogin("player01", "wrong999");

        // The server's refusal message is shown as a toast, and no result is sent to the game.
        waitFor("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(LoginDialog.isLogin);
        assertTrue(results.isEmpty());
    }

    @Test
    public void passwordWithReservedCharactersLogsIn() throws Exception {
        // The characters &, + and = carry meaning in a form-encoded body, and % starts an escape,
        // so this password shows the login request encodes them.
        server.addAccount("player01", "pa&ss+1=%").certified = true;
        initSdk();
        logIn("player01", "pa&ss+1=%");
        assertTrue(results.get(0).startsWith("0 "));
    }

    @Test
    public void rememberedAccountsFillTheLoginScreen() throws Exception {
        server.addAccount("player01", "secret01").certified = true;
        server.addAccount("player02", "secret02").certified = true;
        initSdk();
        logIn("player01", "secret01");

        // Reopening the dialog after a login prefills the last account's name and password.
        LoginDialog again = openLogin();
        EditText name = view(again, "jd_et_login_username");
        assertEquals("player01", name.getText().toString());
        assertEquals("secret01", this.<EditText>view(again, "jd_et_login_password").getText().toString());

        // The drop-down lists both accounts; picking position 1 fills in player02.
        tapDropDown(name);
        ListPopupWindow list = shadowOf(again.getApplication()).getLatestListPopupWindow();
        assertEquals(2, list.getListView().getCount());
        list.getListView().performItemClick(null, 1, 1);
        assertEquals("player02", name.getText().toString());
    }

    @Test
    public void dropDownWithoutSavedAccountsSaysSo() throws Exception {
        initSdk();
        LoginDialog login = openLogin();
        tapDropDown(view(login, "jd_et_login_username"));
        // With no saved accounts, the drop-down only shows a toast asking the player to register.
        assertEquals("暂时没有用户，请前往注册！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCode() throws Exception {
        server.addAccount("player01", "secret01").phone = "13800138000";
        initSdk();
        LoginDialog login = openLogin();
        this.<EditText>view(login, "jd_et_login_username").setText("player01");
        view(login, "jd_tv_login_forget").performClick();
        assertEquals(View.VISIBLE, view(login, "jd_findpwd").getVisibility());
        EditText phone = view(login, "jd_et_findpwd_phone");
        Button getCode = view(login, "jd_bt_findpwd_code");

        // Ten digits fail the phone format check. The eleven-digit number passes, but submitting
        // without a code is refused.
        phone.setText("1380013800");
        getCode.performClick();
        assertEquals("手机格式有误！", ShadowToast.getTextOfLatestToast());
        phone.setText("13800138000");
        view(login, "jd_bt_find").performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        getCode.performClick();
        // Once the code is sent, the button is disabled and counts down from 60s.
        waitFor("code sent", () -> !getCode.isEnabled());
        assertEquals("60s", getCode.getText().toString());
        // The code the server recorded for this phone is typed in. Success returns to the login
        // panel, and the server's password for player01 changes.
        this.<EditText>view(login, "jd_et_findpwd_code").setText(server.sentCodes.get("13800138000"));
        view(login, "jd_bt_find").performClick();

        waitFor("back on the login panel", () -> view(login, "jd_login").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(login, "jd_findpwd").getVisibility());
        assertNotEquals("secret01", server.accounts.get("player01").password);
    }

    @Test
    public void servicePanelCopiesTheContactAndDials() throws Exception {
        initSdk();
        LoginDialog login = openLogin();
        view(login, "jd_tv_customerservice").performClick();
        TextView qq = view(login, "jd_tv_qq");
        // The service panel shows the server's kf contact and version 1.0.
        assertEquals(server.kf, qq.getText().toString());
        assertEquals("当前版本号：1.0", this.<TextView>view(login, "jd_version_number").getText().toString());

        qq.performClick();
        ClipboardManager clipboard = (ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.kf, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        view(login, "jd_tv_service_telphone").performClick();
        // Dialing needs CALL_PHONE; the call intent is started only after the grant arrives with
        // request code 100.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        login.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());

        view(login, "jd_tv_service_back").performClick();
        assertEquals(View.VISIBLE, view(login, "jd_login").getVisibility());
        assertEquals(View.GONE, view(login, "jd_servie").getVisibility());
    }

    @Test
    public void dialogsShowAgainAndBoundButtonsNeedNoListener() {
        // Each dialog is shown and dismissed, the progress dialog twice, to check that it can be
        // shown again.
        BaseDialog themed = new BaseDialog(game, android.R.style.Theme_Dialog);
        themed.show();
        themed.dismiss();
        CoolProgressBarDialog progress = CoolProgressBarDialog.createProgressDialog(game, 0, null);
        progress.show();
        progress.dismiss();
        progress.show();
        progress.dismiss();

        // With no listener set, binding a field to a button still enables the button once the
        // field has text.
        InputStateHelper.setListener(null);
        Button button = new Button(game);
        EditText field = new EditText(game);
        new InputStateHelper.ButtonBinder(button).bind(field);
        field.setText("player01");
        assertTrue(button.isEnabled());
    }

    private static void tapDropDown(EditText name) {
        long now = SystemClock.uptimeMillis();
        // A lift 5 px from the field's right edge and top lands where the drop-down opens.
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, name.getWidth() - 5, 5, 0));
    }
}

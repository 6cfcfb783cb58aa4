/*
 * Exercises the user centre screen for a logged-in account: phone binding, unbinding with a code
 * and password change, plus its help and close buttons. openUserCentre seeds the server account,
 * runs init and login, and builds UserActivity. It returns only once the server's account details
 * have reached the screen. Every test depends on that order, because the screen is filled
 * asynchronously after it is created.
 */
package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldevex.jdsdk.activity.CustomerServiceActivity;
import com.eldevex.jdsdk.activity.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class UserCentreTest extends SdkTestCase {

    @Test
    public void showsTheAccountAndBindsAPhone() throws Exception {
        // An empty phone puts the centre into its unbound state, so the phone row offers binding.
        UserActivity centre = openUserCentre("");
        assertEquals("立即绑定", this.<TextView>view(centre, "jd_tv_isbind").getText().toString());

        view(centre, "jd_ll_bindphone").performClick();
        assertEquals(View.VISIBLE, view(centre, "jd_ll_bindphonecode").getVisibility());
        EditText phone = view(centre, "jd_et_bindphone_phone");
        // The value has 11 characters, but the letter makes the local format check reject it.
        phone.setText("1380013800a");
        view(centre, "jd_bt_determine").performClick();
        assertEquals("手机格式有误！", ShadowToast.getTextOfLatestToast());
        phone.setText("13800138000");
        view(centre, "jd_bt_determine").performClick();
        // The activity finishes only after the server has accepted the binding.
        waitFor("bound", centre::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800138000", server.accounts.get("player01").phone);
    }

    @Test
    public void unbindsThePhoneWithASentCode() throws Exception {
        // A bound phone puts the row into its unbind state, which needs an SMS code.
        UserActivity centre = openUserCentre("13800138000");
        assertEquals("解除绑定", this.<TextView>view(centre, "jd_tv_isbind").getText().toString());

        view(centre, "jd_ll_bindphone").performClick();
        assertEquals(View.VISIBLE, view(centre, "jd_ll_unbindphonecode").getVisibility());
        this.<EditText>view(centre, "jd_et_unbindphone_phone").setText("13800138000");
        Button getCode = view(centre, "jd_bt_unbind_getcode");
        getCode.performClick();
        // A disabled get-code button is the sign that the send request has gone through.
        waitFor("code sent", () -> !getCode.isEnabled());
        view(centre, "jd_bt_unbind_determine").performClick();
        // Confirming before any code is entered is refused locally.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        this.<EditText>view(centre, "jd_et_unbindphone_code").setText(server.sentCodes.get("13800138000"));
        view(centre, "jd_bt_unbind_determine").performClick();
        waitFor("unbound", centre::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // Unbinding leaves the account's phone as an empty string.
        assertEquals("", server.accounts.get("player01").phone);
    }

    @Test
    public void changesThePasswordAfterItsChecks() throws Exception {
        UserActivity centre = openUserCentre("13800138000");
        view(centre, "jd_ll_nowuser").performClick();
        assertEquals(View.VISIBLE, view(centre, "jd_ll_changepsd").getVisibility());
        assertEquals("player01", this.<TextView>view(centre, "jd_tv_changpsd_nowuser").getText().toString());
        // Rows are old password, new password, confirmation and expected toast. "abc" has 3
        // characters and "new1" has 4, both under the 6-character minimum.
        String[][] refusals = {
                {"", "newpass1", "newpass1", "请输入旧密码！"},
                {"abc", "newpass1", "newpass1", "旧密码不能小于6位！"},
                {"secret01", "", "", "请输入新密码！"},
                {"secret01", "new1", "new1", "新密码不能小于6位！"},
                {"secret01", "newpass1", "", "请输入确认新密码！"},
                {"secret01", "newpass1", "newpass2", "新密码和确认密码不相同！"},
                {"secret01", "secret01", "secret01", "旧密码和新密码不能相同！"},
                {"secret01", "new_pass1", "new_pass1", "新密码只能输入字母和数字！"}};
        for (String[] refusal : refusals) {
            fillPasswords(centre, refusal[0], refusal[1], refusal[2]);
            view(centre, "jd_bt_changepsd_save").performClick();
            assertEquals(refusal[3], ShadowToast.getTextOfLatestToast());
        }

        // secret99 passes every local check, so the wrong-old-password refusal comes from the
        // server, asynchronously.
        fillPasswords(centre, "secret99", "newpass1", "newpass1");
        view(centre, "jd_bt_changepsd_save").performClick();
        waitFor("refusal", () -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
        fillPasswords(centre, "secret01", "newpass1", "newpass1");
        view(centre, "jd_bt_changepsd_save").performClick();
        // A successful change disables the save button, which is what the test polls for.
        waitFor("changed", () -> !view(centre, "jd_bt_changepsd_save").isEnabled());
        assertEquals("newpass1", server.accounts.get("player01").password);
    }

    @Test
    public void helpOpensCustomerServiceAndCloseCloses() throws Exception {
        UserActivity centre = openUserCentre("13800138000");
        view(centre, "jd_ll_help").performClick();
        assertEquals(CustomerServiceActivity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        assertTrue(centre.isFinishing());

        // Built without an intent, so the close button is checked on a fresh screen.
        UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertFalse(again.isFinishing());
        view(again, "jd_tv_usercenter_close").performClick();
        assertTrue(again.isFinishing());
    }

    /**
     * A certified account logs in without the certification step. The centre is built only after
     * the login callback, which makes the session available.
     */
    private UserActivity openUserCentre(String phone) throws Exception {
        StandInServer.Account account = server.addAccount("player01", "secret01");
        account.certified = true;
        account.phone = phone;
        initSdk();
        logIn("player01", "secret01");
        UserActivity centre = Robolectric.buildActivity(UserActivity.class, new Intent(game, UserActivity.class))
                .setup().get();
        // An empty phone is shown as the not-bound text; otherwise the number itself is shown, and
        // its arrival means the account data has loaded.
        String shown = phone.isEmpty() ? "您还未绑定手机" : phone;
        waitFor("account shown", () -> shown.equals(this.<TextView>view(centre, "jd_tv_usercenter_bindphone")
                .getText().toString()));
        assertEquals("player01", this.<TextView>view(centre, "jd_tv_usercenter_nowuser").getText().toString());
        return centre;
    }

    private static void fillPasswords(UserActivity centre, String old, String changed, String confirm) {
        SdkTestCase.<EditText>view(centre, "jd_et_changepsd_old").setText(old);
        SdkTestCase.<EditText>view(centre, "jd_et_changepsd_new").setText(changed);
        SdkTestCase.<EditText>view(centre, "jd_et_changepsd_resultpsd").setText(confirm);
    }
}

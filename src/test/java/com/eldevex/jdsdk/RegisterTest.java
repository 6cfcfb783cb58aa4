package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.eldevex.jdsdk.activity.BandPhoneActivity;
import com.eldevex.jdsdk.activity.CertificationActivity;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.activity.QBQuickRegisterPhone;
import com.eldevex.jdsdk.activity.QuickRegisterPhone;
import com.reyun.sdk.TrackingIO;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class RegisterTest extends SdkTestCase {

    @Test
    public void registerWithNameAndPassword() throws Exception {
        // With real-name checking off, a new account is logged in straight away instead of being
        // sent to the certification screen.
        server.realNameRequired = false;
        initSdk();
        LoginDialog login = register("newbie01");

        String id = server.accounts.get("newbie01").userId;
        // The callback line is "code data", so a success starts with "0 " and then JSON whose uid
        // is the id the server issued. The whole line is the failure message so a mismatch shows
        // what arrived.
        assertTrue(results.get(0), results.get(0).startsWith("0 {\"uid\":\"" + id + "\",\"name\":\"newbie01\""));
        assertTrue(TrackingIO.events.contains("register " + id));
        assertTrue(com.a.a.a.b.c.events.contains("register " + id + " true"));
        // The server receives the report asynchronously after the callback, so it is polled
        // instead of asserted at once.
        waitFor("register report", () -> server.reports.stream().anyMatch(r -> "register".equals(r.optString("what"))));
        assertFalse(LoginDialog.isRegist);
        // The first registration in a run continues to the keep-account screen
        // QBQuickRegisterPhone; laterRegistrationsShowQuickRegisterPhoneAndGoToGame shows that the
        // second one does not.
        assertStarted(login, QBQuickRegisterPhone.class);
    }

    @Test
    public void registrationInputIsCheckedBeforeTheServer() throws Exception {
        // The pre-existing account makes the last attempt pass every local check and be refused
        // only by the server.
        server.addAccount("taken001", "pass1234");
        initSdk();
        LoginDialog login = openRegisterPanel();
        // Each row is name, password, confirmation and expected toast. The bounds are 6 to 15
        // characters for the name ("abc12" has 5 and "abcdefgh12345678" has 16) and 6 to 30 for
        // the password ("pass1" has 5 and the long one has 31).
        String[][] refusals = {
                {"", "pass1234", "pass1234", "请输入账号！"},
                {"abc12", "pass1234", "pass1234", "账号不能小于6位！"},
                {"abcdefgh12345678", "pass1234", "pass1234", "账号不能大于15位！"},
                {"newbie01", "", "", "请输入密码！"},
                {"newbie01", "pass1", "pass1", "密码不能小于6位！"},
                {"newbie01", "p123456789012345678901234567890", "p123456789012345678901234567890", "密码不能大于30位！"},
                {"newbie01", "pass1234", "", "请输入确认密码！"},
                {"newbie01", "pass1234", "pass4321", "密码和确认密码不相同！"},
                {"newbie01", "newbie01", "newbie01", "账号和密码不能相同！"},
                {"newbie_01", "pass1234", "pass1234", "账号只能输入字母和数字！"},
                {"newbie01", "pass_1234", "pass_1234", "密码只能输入字母和数字！"}};
        for (String[] refusal : refusals) {
            fillRegister(login, refusal[0], refusal[1], refusal[2]);
            view(login, "jd_bt_register").performClick();
            // The name is the assertion message, which identifies the failing row; several rows
            // share the name "newbie01".
            assertEquals(refusal[0], refusal[3], ShadowToast.getTextOfLatestToast());
        }
        // Only taken001 exists, so none of the refused attempts created an account on the server.
        assertEquals(1, server.accounts.size());

        fillRegister(login, "taken001", "pass5678", "pass5678");
        view(login, "jd_bt_register").performClick();
        // This refusal comes from the server, so it arrives after the looper has run rather than
        // right after the click.
        waitFor("refusal", () -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        // A refused registration reports nothing to the game.
        assertTrue(results.isEmpty());
    }

    @Test
    public void oneKeyRegistrationShowsTheNewAccountToKeep() throws Exception {
        server.realNameRequired = false;
        initSdk();
        LoginDialog login = openRegisterPanel();

        view(login, "jd_bt_akey_register").performClick();
        // One-key registration needs no typed input, so the login callback is the only sign that
        // it has finished.
        waitFor("login callback", () -> !results.isEmpty());

        assertTrue(results.get(0).startsWith("0 "));
        // The server was fresh and got no addAccount call, so its single account is the generated
        // one.
        StandInServer.Account account = server.accounts.values().iterator().next();
        ActivityController<QBQuickRegisterPhone> screen = Robolectric.buildActivity(QBQuickRegisterPhone.class,
                assertStarted(login, QBQuickRegisterPhone.class)).setup();
        QBQuickRegisterPhone keep = screen.get();
        assertEquals(account.name, this.<EditText>view(keep, "jd_qb_bindphone_username").getText().toString());
        assertEquals(account.password, this.<EditText>view(keep, "jd_qb_bindphone_password").getText().toString());
        assertEquals(View.VISIBLE, view(keep, "jd_rl_qb").getVisibility());
        assertNotNull(((BitmapDrawable) this.<ImageView>view(keep, "jd_iv_qb").getDrawable()).getBitmap());

        // Cycling the activity through stop and restart checks that the image shown on the screen
        // still has a usable bitmap when the screen comes back.
        screen.pause().stop().restart().start().resume();
        assertFalse(((BitmapDrawable) this.<ImageView>view(keep, "jd_iv_qb").getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void keepAccountScreenBindsAPhoneAndSavesAScreenshot() throws Exception {
        server.realNameRequired = false;
        // other001 already owns 13900139000, so binding that number is refused with a toast naming
        // that account.
        server.addAccount("other001", "pass1234").phone = "13900139000";
        server.download = "";
        initSdk();
        LoginDialog login = register("newbie01");
        QBQuickRegisterPhone keep = open(assertStarted(login, QBQuickRegisterPhone.class), QBQuickRegisterPhone.class);
        // After a typed-name registration the panel holding jd_iv_qb stays hidden, unlike after
        // one-key registration.
        assertEquals(View.GONE, view(keep, "jd_rl_qb").getVisibility());
        EditText phone = view(keep, "jd_qb_bindphone_phone");

        // Nine digits fail the local format check, so the toast is shown at once with no server
        // round trip.
        phone.setText("139001390");
        view(keep, "jd_qb_bt_send").performClick();
        assertEquals("手机格式有误！", ShadowToast.getTextOfLatestToast());
        phone.setText("13900139000");
        view(keep, "jd_qb_bt_send").performClick();
        waitFor("refusal", () -> "该手机号已绑定其他账号，账号为：other001".equals(ShadowToast.getTextOfLatestToast()));

        phone.setText("13700137000");
        view(keep, "jd_qb_bt_send").performClick();
        // The screen finishes only once the server has accepted the binding.
        waitFor("bound", keep::isFinishing);
        assertEquals("13700137000", server.accounts.get("newbie01").phone);
        // Exactly one picture file is written to the public Pictures directory by the time the
        // binding finishes.
        assertEquals(1, screenshots());
    }

    @Test
    public void laterRegistrationsShowQuickRegisterPhoneAndGoToGame() throws Exception {
        server.realNameRequired = false;
        initSdk();
        assertStarted(register("newbie01"), QBQuickRegisterPhone.class);
        // register waits for results to be non-empty, so without clearing it the second call would
        // return on the first registration's callback.
        results.clear();
        LoginDialog second = register("newbie02");

        QuickRegisterPhone keep = open(assertStarted(second, QuickRegisterPhone.class), QuickRegisterPhone.class);
        assertEquals("newbie02", this.<EditText>view(keep, "jd_bindphone_username").getText().toString());
        view(keep, "jd_bt_gotogame").performClick();
        assertTrue(keep.isFinishing());
        assertEquals(1, screenshots());
    }

    @Test
    public void realNameCheckLetsANewPlayerIn() throws Exception {
        // realNameRequired is left as the server sets it, so this login goes to the certification
        // screen (see loginToCertification).
        server.addAccount("player01", "secret01");
        initSdk();
        CertificationActivity check = loginToCertification();
        EditText name = view(check, "jd_et_certification_name");
        EditText card = view(check, "jd_et_certification_card");
        // Rows are name, card number and expected toast. "1101051949" has only 10 characters and
        // fails the local format check.
        String[][] refusals = {{"", "", "请输入姓名！"}, {"张三", "", "请输入身份证号！"}, {"张三", "1101051949", "身份证格式有误！"}};
        for (String[] refusal : refusals) {
            name.setText(refusal[0]);
            card.setText(refusal[1]);
            view(check, "jd_bt_certification_determine").performClick();
            assertEquals(refusal[2], ShadowToast.getTextOfLatestToast());
        }
        // An 18-digit number passes the local format check but is refused by the server, so the
        // test waits for that toast and expects no callback.
        card.setText("110105194912310021");
        view(check, "jd_bt_certification_determine").performClick();
        waitFor("server refusal", () -> "姓名或身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());

        // The same number ending in X is accepted, which produces the login callback and marks the
        // account certified.
        card.setText("11010519491231002X");
        view(check, "jd_bt_certification_determine").performClick();
        waitFor("login callback", () -> !results.isEmpty());
        assertTrue(results.get(0).startsWith("0 {\"uid\""));
        assertTrue(server.accounts.get("player01").certified);
        assertStarted(check, QBQuickRegisterPhone.class);
    }

    @Test
    public void realNameCheckSendsAnExistingPlayerToThePhoneCheck() throws Exception {
        // With loggedInBefore set, certification leads to BandPhoneActivity instead of the
        // keep-account screen.
        server.addAccount("player01", "secret01").loggedInBefore = true;
        initSdk();
        CertificationActivity check = loginToCertification();
        this.<EditText>view(check, "jd_et_certification_name").setText("张三");
        this.<EditText>view(check, "jd_et_certification_card").setText("440301199001010012");
        view(check, "jd_bt_certification_determine").performClick();
        waitFor("login callback", () -> !results.isEmpty());
        // The next screen starts after the callback, so it is polled with peek, which leaves the
        // intent for assertStarted.
        waitFor("phone check", () -> shadowOf(check).peekNextStartedActivity() != null);
        assertStarted(check, BandPhoneActivity.class);
    }

    @Test
    public void bindPhoneAfterLogin() throws Exception {
        // A certified account skips certification and, having no phone, is sent to
        // BandPhoneActivity after login.
        server.addAccount("player01", "secret01").certified = true;
        initSdk();
        LoginDialog login = logIn("player01", "secret01");
        waitFor("phone check", () -> shadowOf(login).peekNextStartedActivity() != null);
        BandPhoneActivity bind = open(assertStarted(login, BandPhoneActivity.class), BandPhoneActivity.class);

        view(bind, "jd_bt_immediatelybind").performClick();
        assertEquals(View.VISIBLE, view(bind, "ll_bind").getVisibility());
        EditText phone = view(bind, "jd_et_bindphone_phonenum");
        // The number has 11 digits but starts with 2, so the phone check looks at more than
        // length.
        phone.setText("23800138000");
        view(bind, "jd_bt_bindphone_determine").performClick();
        assertEquals("手机格式有误！", ShadowToast.getTextOfLatestToast());
        phone.setText("13800138000");
        view(bind, "jd_bt_bindphone_determine").performClick();
        waitFor("bound", bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800138000", server.accounts.get("player01").phone);

        // A fresh BandPhoneActivity opened straight from the game checks that "bind later" only
        // closes the screen.
        BandPhoneActivity later = open(new Intent(game, BandPhoneActivity.class), BandPhoneActivity.class);
        view(later, "jd_bt_laterbind").performClick();
        assertTrue(later.isFinishing());
    }

    /**
     * Tapping jd_bt_login_quick on the login dialog switches to the registration panel; the
     * assertion confirms that the panel is visible.
     */
    private LoginDialog openRegisterPanel() {
        LoginDialog login = openLogin();
        view(login, "jd_bt_login_quick").performClick();
        assertEquals(View.VISIBLE, view(login, "jd_regist").getVisibility());
        return login;
    }

    /**
     * Registers the given name with the fixed password pass1234 and returns once the game's
     * callback has arrived. Callers must clear results first if an earlier callback is still
     * there.
     */
    private LoginDialog register(String name) throws InterruptedException {
        LoginDialog login = openRegisterPanel();
        fillRegister(login, name, "pass1234", "pass1234");
        view(login, "jd_bt_register").performClick();
        waitFor("login callback", () -> !results.isEmpty());
        return login;
    }

    /**
     * Login is only submitted here, because an account that needs certification produces no
     * callback until it is certified. The empty results confirm that.
     */
    private CertificationActivity loginToCertification() throws InterruptedException {
        LoginDialog login = submitLogin("player01", "secret01");
        waitFor("certification", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(results.isEmpty());
        return open(assertStarted(login, CertificationActivity.class), CertificationActivity.class);
    }

    private static void fillRegister(LoginDialog login, String name, String password, String confirm) {
        SdkTestCase.<EditText>view(login, "jd_et_register_username").setText(name);
        SdkTestCase.<EditText>view(login, "jd_et_register_psd").setText(password);
        SdkTestCase.<EditText>view(login, "jd_et_register_psdresult").setText(confirm);
    }

    /**
     * Removes the next started-activity intent from the activity's queue and checks its target. If
     * nothing was started, started is null and the dereference fails the test.
     */
    private static Intent assertStarted(Activity from, Class<? extends Activity> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * setup takes the activity through create, start and resume, so its views and click handlers
     * are ready when it is returned.
     */
    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * listFiles returns null when the Pictures directory has not been created, which counts as no
     * screenshots.
     */
    private static int screenshots() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        return files == null ? 0 : files.length;
    }
}

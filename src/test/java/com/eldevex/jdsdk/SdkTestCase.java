package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.reyun.sdk.TrackingIO;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.jingdian.JingdianChannelAPI;
import standin.StandInServer;

/**
 * Runs each test against a fresh stand-in server, with the SDK's static state as a newly started game has it,
 * and a plain Activity as the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected StandInServer server;
    protected Activity game;
    protected final JingdianChannelAPI api = new JingdianChannelAPI();

    /** The channel callbacks a test received, as "code data". */
    protected final List<String> results = new CopyOnWriteArrayList<>();
    protected final IDispatcherCb callback = new IDispatcherCb() {
        @Override
        public void onFinished(int retCode, JSONObject data) {
            results.add(retCode + " " + data);
        }
    };

    @Before
    public void startGame() throws Exception {
        LoginDialog.isLogin = false;
        LoginDialog.isRegist = false;
        LoginDialog.hasSavedLogin = false;
        LoginDialog.isTheNew = false;
        setStatic("com.eldevex.jdsdk.login.LoginUtils", "needCertification", false);
        setStatic("com.eldevex.jdsdk.login.LoginUtils", "isTheNews", true);
        setStatic("com.eldevex.jdsdk.utils.SharedPrefsUtils", "instances", new HashMap<>());
        setStatic("com.eldevex.jdsdk.utils.ToastUtils", "textToast", null);
        setStatic("com.alteto.reportsdk.sdk.HodoTrack", "hasStartPay", false);
        setStatic("com.alteto.reportsdk.sdk.HodoTrack", "retries", 0);
        setStatic("com.alteto.reportsdk.sdk.HodoTrack", "what", null);
        setStatic("com.alteto.reportsdk.sdk.HodoTrack", "packageId", null);
        setStatic("com.eldevex.jdsdk.utils.NetworkUtils", "receiver", null);
        for (String window : new String[]{"smallWindow", "menuWindow", "hiddenWindow"}) {
            setStatic("com.eldevex.jdsdk.widget.FloatConfig", window, null);
        }
        TrackingIO.events.clear();
        com.a.a.a.b.c.events.clear();
        server = new StandInServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Starts the SDK as the game does, with the phone permission granted, and waits for init's callback. */
    protected void initSdk() throws InterruptedException {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        api.init(game, false, callback);
        waitFor("init", () -> results.contains("0 null"));
        results.clear();
    }

    /** Opens the login screen as JingdianChannelAPI.login does, the game's callback recording to results. */
    protected LoginDialog openLogin() {
        api.login(game, callback, () -> results.add("logout"));
        Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(LoginDialog.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginDialog.class, started).setup().get();
    }

    /** Opens the login screen, types the name and password and taps login. */
    protected LoginDialog submitLogin(String name, String password) {
        LoginDialog login = openLogin();
        this.<EditText>view(login, "jd_et_login_username").setText(name);
        this.<EditText>view(login, "jd_et_login_password").setText(password);
        view(login, "jd_bt_login").performClick();
        return login;
    }

    /** Logs the account in through the login screen and waits for the game's callback. */
    protected LoginDialog logIn(String name, String password) throws InterruptedException {
        LoginDialog login = submitLogin(name, password);
        waitFor("login callback", () -> !results.isEmpty());
        return login;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity activity, String id) {
        return (T) activity.findViewById(ResourceUtils.getViewId(activity, id));
    }

    /** Runs the main looper until the condition holds, as the device would while the servers answer. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    private static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}

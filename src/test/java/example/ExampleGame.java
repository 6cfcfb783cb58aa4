package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.alteto.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.SdkTestCase;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import prj.chameleon.channelapi.IDispatcherCb;

/**
 * A game's start, as the channel framework does it: it creates the channel adapter, forwards the activity's
 * lifecycle after init, then calls login, and prints each callback. Robolectric plays the Android system (the
 * player grants the phone permission, the started activity opens) and the stand-in server answers.
 * Run it with: mvn test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
public class ExampleGame extends SdkTestCase {

    @Test
    public void run() throws Exception {
        IDispatcherCb print = (code, data) -> {
            System.out.println("GAME: callback code " + code + ", data " + data);
            callback.onFinished(code, data);
        };
        api.mChannelId = "jingdian";
        api.init(game, false, print);
        api.onStart(game);
        api.onResume(game, print);
        if (shadowOf(game).getLastRequestedPermission() != null) {
            System.out.println("GAME: the player grants " + Manifest.permission.READ_PHONE_STATE);
            shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            HodoTrack.onRequestPermissionsResult(game, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        waitFor("init's callback", () -> !results.isEmpty());

        api.login(game, print, () -> System.out.println("GAME: the player logged out"));
        Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
        LoginDialog login = Robolectric.buildActivity(LoginDialog.class, started).setup().get();
        View panel = login.findViewById(ResourceUtils.getViewId(login, "jd_login"));
        System.out.println("GAME: " + started.getComponent().getShortClassName() + " opened, login panel "
                + (panel.getVisibility() == View.VISIBLE ? "shown" : "hidden"));

        api.onPause(game);
        api.onStop(game);
        api.onDestroy(game);
    }
}

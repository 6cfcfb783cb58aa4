/*
 * Checks the floating icon the SDK puts on the game's window after login: its saved vertical
 * position, opening the menu with a tap, the side the menu opens on, the icon turning into an edge
 * tab after idle time, and docking after a drag. Touches are simulated by touch, and time is moved
 * by idling the main looper. floats reads the window manager's views so each step can assert which
 * float kinds are present. Logout is expected to remove them all.
 */
package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.eldevex.jdsdk.activity.UserActivity;
import com.eldevex.jdsdk.widget.FloatConfig;
import com.eldevex.jdsdk.widget.FloatLayout;
import com.eldevex.jdsdk.widget.HideFloatLayout;
import com.eldevex.jdsdk.widget.SmallFloatView;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatTest extends SdkTestCase {

    @Test
    public void floatIconMenuEdgeTabAndUserCentre() throws Exception {
        // A y of 120 saved under jd_float before login must be where the icon first appears.
        game.getSharedPreferences("jd_float", Context.MODE_PRIVATE).edit().putFloat("y", 120).apply();
        loggedIn();
        SmallFloatView icon = only(SmallFloatView.class);
        assertEquals(120, ((WindowManager.LayoutParams) icon.getLayoutParams()).y);

        // A move of two pixels each way counts as a tap, which swaps the icon for the menu, opened
        // from the left while the icon sits there.
        touch(icon, 10, 10, 12, 12);
        FloatLayout menu = only(FloatLayout.class);
        assertEquals(Gravity.TOP | Gravity.LEFT, ((WindowManager.LayoutParams) menu.getLayoutParams()).gravity);
        assertEquals(0, floats(SmallFloatView.class).size());

        menu.findViewWithTag("game_big_float_iv").performClick();
        // Clicking the menu's big-icon item and letting a second pass closes the menu and brings
        // back the single icon.
        idle(1000);
        assertEquals(0, floats(FloatLayout.class).size());
        icon = only(SmallFloatView.class);

        // After 3.5 s untouched, the icon gives way to the edge tab and FloatConfig.state becomes
        // 3; tapping the tab then opens the menu directly.
        idle(3500);
        assertEquals(0, floats(SmallFloatView.class).size());
        HideFloatLayout tab = only(HideFloatLayout.class);
        assertEquals(3, FloatConfig.state);

        tab.findViewById(com.eldevex.jdsdk.utils.ResourceUtils.getViewId(game, "game_hide_float_iv")).performClick();
        assertEquals(0, floats(HideFloatLayout.class).size());
        menu = only(FloatLayout.class);
        menu.findViewWithTag("game_float_mine").performClick();
        assertEquals(UserActivity.class.getName(),
                shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());

        api.logout(game, callback);
        assertTrue(floats(View.class).isEmpty());
    }

    @Test
    public void dragDocksAtTheNearerEdgeAndIsKeptAcrossLogins() throws Exception {
        loggedIn();
        // The finger goes down 10 px into the icon at y 100 and lifts at screen point (250, 140).
        // That point is nearer the right edge, so the icon docks with floatX 310. Its y is 140 −
        // 100 = 40, the lift point less the grab offset.
        touch(only(SmallFloatView.class), 10, 100, 250, 140);
        assertEquals(310, FloatConfig.floatX, 0.01);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) only(SmallFloatView.class).getLayoutParams();
        assertEquals(310, params.x);
        assertEquals(40, params.y);

        // Tapping the docked icon now opens the menu from the right.
        touch(only(SmallFloatView.class), 10, 10, 15, 14);
        assertEquals(Gravity.TOP | Gravity.RIGHT,
                ((WindowManager.LayoutParams) only(FloatLayout.class).getLayoutParams()).gravity);

        api.logout(game, callback);
        results.clear();
        // The static position and state are reset before logging in again. floatX 310 and the
        // right-side menu afterwards then show the values come back from what was kept, not from
        // leftovers in memory.
        FloatConfig.floatX = 0;
        FloatConfig.state = 1;
        logIn("player01", "secret01");
        assertEquals(310, FloatConfig.floatX, 0.01);
        assertEquals(Gravity.TOP | Gravity.RIGHT,
                ((WindowManager.LayoutParams) only(FloatLayout.class).getLayoutParams()).gravity);

        // After 3.5 s one icon is expected again. A drag lifted at x 60, 50 px right of its start,
        // is nearer the left edge and docks at floatX −10.
        idle(3500);
        touch(only(SmallFloatView.class), 10, 100, 60, 100);
        assertEquals(-10, FloatConfig.floatX, 0.01);
    }

    private void loggedIn() throws Exception {
        server.addAccount("player01", "secret01").certified = true;
        initSdk();
        logIn("player01", "secret01");
    }

    /** A finger down at (x, y) on the view, moved to and lifted at (toX, toY) on the screen. */
    private static void touch(View view, float x, float y, float toX, float toY) {
        // All three events share one down time and are 50 ms apart, so the view reads a single
        // gesture: down at view coordinates, then move and up at the target.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends View> List<T> floats(Class<T> type) {
        // Only the three float kinds are kept from the window manager's added views, then narrowed
        // to the asked type, so other windows never count.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        return windows.getViews().stream().filter(v -> v instanceof SmallFloatView || v instanceof FloatLayout
                || v instanceof HideFloatLayout).filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    private <T extends View> T only(Class<T> type) {
        List<T> found = floats(type);
        // The type's simple name is the failure message when the count is not one.
        assertEquals(type.getSimpleName(), 1, found.size());
        return found.get(0);
    }
}

package com.eldevex.jdsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮窗管理：the small icon (state 1), the menu beside it (state 2) and the edge tab (state 3), each a window
 * over the game. Position and state are kept across logins.
 */
public class FloatConfig {

    public static float floatX;
    public static float floatY;
    public static int screenWidth;
    public static int state = 1;

    private static SmallFloatView smallWindow;
    private static FloatLayout menuWindow;
    private static HideFloatLayout hiddenWindow;

    /** Shows the float over the game at its saved place. */
    public static void onLogin(Activity activity) {
        SharedPreferences prefs = prefs(activity);
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        floatX = prefs.getFloat("x", 0);
        floatY = prefs.getFloat("y", activity.getResources().getDisplayMetrics().heightPixels / 3);
        state = prefs.getInt("state", 1);
        refreshFloat(activity);
    }

    /** Keeps the place and removes every float window. */
    public static void onLogout(Activity activity) {
        saveConfig(activity);
        removeAll(activity);
    }

    /** Shows the window the state names, in place of any other. */
    public static void refreshFloat(Context context) {
        removeAll(context);
        if (state == 2) {
            showMenuWindow(context);
        } else if (state == 3) {
            showHiddenWindow(context);
        } else {
            smallWindow = new SmallFloatView(context);
            WindowManager.LayoutParams params = params(Gravity.LEFT, (int) floatX);
            smallWindow.setParams(params);
            windowManager(context).addView(smallWindow, params);
            smallWindow.startAutoHideTimer();
        }
    }

    /** The menu on the icon's side; it slides back to the small icon 3 s later. */
    public static void showMenuWindow(Context context) {
        removeMenuWindow();
        int side = side();
        menuWindow = new FloatLayout(context, side);
        windowManager(context).addView(menuWindow, params(side == 0 ? Gravity.LEFT : Gravity.RIGHT, 0));
        menuWindow.scheduleHide();
    }

    /** The edge tab at the side the icon was docked at. */
    public static void showHiddenWindow(Context context) {
        hideFloat(context);
        int side = side();
        hiddenWindow = new HideFloatLayout(context, side);
        windowManager(context).addView(hiddenWindow, params(side == 0 ? Gravity.LEFT : Gravity.RIGHT, 0));
    }

    public static void removeSmallWindow(Context context) {
        smallWindow = remove(smallWindow);
    }

    /** Takes the edge tab down. */
    public static void hideFloat(Context context) {
        hiddenWindow = remove(hiddenWindow);
    }

    /** Brings the float back from the edge: the menu on that side. */
    public static void removeFloat(Context context) {
        showMenuWindow(context);
    }

    public static void saveConfig(Context context) {
        prefs(context).edit().putFloat("x", floatX).putFloat("y", floatY).putInt("state", state).apply();
    }

    private static void removeAll(Context context) {
        removeSmallWindow(context);
        hideFloat(context);
        removeMenuWindow();
    }

    private static void removeMenuWindow() {
        menuWindow = remove(menuWindow);
    }

    private static <T extends View> T remove(T window) {
        if (window != null) {
            windowManager(window.getContext()).removeView(window);
        }
        return null;
    }

    private static int side() {
        return floatX <= screenWidth / 2 ? 0 : 1;
    }

    private static WindowManager.LayoutParams params(int horizontalGravity, int x) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | horizontalGravity;
        params.x = x;
        params.y = (int) floatY;
        return params;
    }

    private static WindowManager windowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jd_float", Context.MODE_PRIVATE);
    }
}

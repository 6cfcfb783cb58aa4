/*
 * Base for the SDK's dialogs: a title-less, transparent, full-screen-flagged window, centred at a
 * size derived from the screen. It dismisses itself on cancel, on Home or Back key events, and
 * when a close-system-dialogs broadcast carries the home-key or recent-apps reason. The broadcast
 * receiver is registered in onStart and unregistered in onStop, so the two must stay paired.
 * Subclasses share mContext and an optional mProgressDialog that dismissProgressDialog clears.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.eldevex.jdsdk.utils.ScreenUtils;

public class BaseDialog extends Dialog {
    private Activity activity;
    /**
     * A single receiver instance is reused across every start/stop cycle of the dialog.
     */
    private SystemDialogReceiver innerReceiver = new SystemDialogReceiver();
    protected Context mContext;
    protected ProgressDialog mProgressDialog;

    public BaseDialog(Context context) {
        super(context);
        init(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on mContext each time the dialog starts; onStop must undo this.
        mContext.registerReceiver(innerReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onStop() {
        super.onStop();
        mContext.unregisterReceiver(innerReceiver);
    }

    /**
     * Runs from both constructors before any content is set, as Android requires
     * requestWindowFeature to come before setContentView.
     */
    private void init(Context context) {
        this.mContext = context;
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        //设置背景透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Uses TYPE_TOAST on KitKat and later, and TYPE_PHONE on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }

        // A touch outside does not cancel the dialog; only cancel, the Home and Back keys or the
        // broadcast receiver close it.
        setCanceledOnTouchOutside(false);

        // Sizes the window at construction; setContentView(View) recomputes the size and applies
        // it again.
        onLayoutCallBack();

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                // Home or Back dismisses the dialog, but returning false leaves the key
                // unconsumed, so default handling still runs.
                boolean monitorDetect = (keyCode == KeyEvent.KEYCODE_HOME);
                monitorDetect |= (keyCode == KeyEvent.KEYCODE_BACK);
                if (monitorDetect) {
                    dismiss();
                }
                return false;
            }
        });
    }

    @Override
    public void setContentView(View view) {
        // Only this overload forces the computed size onto the content view as layout params.
        int[] size = onLayoutCallBack();
        super.setContentView(view, new ViewGroup.LayoutParams(size[0], size[1]));
    }

    /**
     * The width is the screen's short side minus 40dp, and the height is half the long side. Using
     * min and max makes the result the same in either orientation. For example, a 1080x1920 screen
     * at density 3 gives a margin of 120 px, a width of 960 and a height of 960.
     */
    public int[] onLayoutCallBack() {
        //设置布局显示宽高
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        //最小的布局间隔
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics());

        //屏幕尺寸
        Point p = ScreenUtils.getScreenSize(mContext);
        //屏幕短边
        int screenHeight = Math.min(p.x, p.y);
        //屏幕长边
        int screenWidth = Math.max(p.x, p.y);

        params.width = screenHeight - margin;
        params.height = screenWidth / 2;

        window.setAttributes(params);

        return new int[]{params.width, params.height};
    }

    /**
     * Acts only when the dialog is showing, then nulls the field so that later calls do nothing.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Dismisses for the home-key and recent-apps reasons; a missing reason extra or any other
     * reason is ignored.
     */
    class SystemDialogReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    if (reason.equals(homeKeyReason)) {
                        dismiss();
                    } else if (reason.equals(recentAppsReason)) {
                        dismiss();
                    }
                }
            }
        }
    }
}

/*
 * Builds a loading dialog in code, with a spinner beside a message and no title, and shows it
 * before returning; dismissDialog closes a dialog only while it is still showing.
 */
package com.eldevex.jdsdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载框
 */
public class DialogUtils {

    /** Makes and shows a small loading dialog with the message. */
    public static Dialog createLoadingDialog(Context context, String message) {
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(40, 30, 40, 30);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(20, 0, 0, 0);
        layout.addView(text);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // The back key and outside taps cannot close it, so the caller must dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // Null or already closed dialogs are ignored, so calling this more than once does nothing
        // extra.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

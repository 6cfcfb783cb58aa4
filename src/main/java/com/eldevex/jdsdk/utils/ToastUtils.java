package com.eldevex.jdsdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** 
 * to show toast
 */
public class ToastUtils {
	
	/**
	 * Turns off only showShort and showLong, not the custom or cached toasts.
	 */
	public static boolean enabled = true;
	private static Toast customToast;

	public static void showShort(Context context, CharSequence content) {
		if (enabled) {
			Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showLong(Context context, CharSequence content) {
		if (enabled) {
			Toast.makeText(context, content, Toast.LENGTH_LONG).show();
		}
	}

	public static void showCustomToast(Context context,String msg) {

		// Needs the jd_toast layout with a jd_toast_msg view, looked up by name at runtime.
		View view = View.inflate(context, ResourceUtils.getLayoutId(context,"jd_toast"), null);
		TextView tv = view.findViewById(ResourceUtils.getViewId(context,"jd_toast_msg"));
		customToast = new Toast(context);
		tv.setText(msg);
		customToast.setView(view);
		customToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,0);
		customToast.setDuration(Toast.LENGTH_SHORT);
		customToast.show();

	}

	/**
	 * Reused across calls so a new message replaces the text on the visible toast rather than
	 * queuing another one.
	 */
	private static Toast textToast=null;

	public static void showToast(Context context, String info) {
		if (textToast == null) {
			textToast = Toast.makeText(context, info, Toast.LENGTH_LONG);
			// The default toast view is a LinearLayout whose first child is the TextView. Apps that
			// target Android 11 or later get no view for a text toast, and the system's size stays.
			LinearLayout layout = (LinearLayout) textToast.getView();
			if (layout != null) {
				TextView tv = (TextView) layout.getChildAt(0);
				// Only the first toast built gets the size change, and later calls reuse it.
				tv.setTextSize(16);
			}
		} else {
			textToast.setText(info);
		}
		textToast.show();
	}
}

/*
 * Returns the default display's width and height in pixels as a Point, read from the
 * WindowManager's DisplayMetrics for the given Context.
 */
package com.eldevex.jdsdk.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸计算
 *
 */

public class ScreenUtils {

	public static Point getScreenSize(Context ctx){
		WindowManager wn=(WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wn.getDefaultDisplay().getMetrics(dm);
		return new Point(dm.widthPixels, dm.heightPixels);
	}
}

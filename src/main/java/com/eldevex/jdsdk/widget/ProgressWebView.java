/*
 * Extends WebView with a thin loading bar, a location prompt and image uploads for web pages. A
 * page's file request stores its callback in one of two fields and opens a camera-or-gallery
 * dialog. The camera path captures into cameraFile with request code 1, while the gallery path
 * starts a chooser with request code 2. The Context must be an Activity, which routes results to
 * onFileChosen, cancellations to cancelCallbacks, and a granted permission (request code 3) to
 * openCamera.
 */
package com.eldevex.jdsdk.widget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.ScreenshotUtils;

import java.io.File;

/**
 * 浏览器（h5）
 *
 */

public class ProgressWebView extends WebView {
	private ProgressBar progressBar;
	private Context context;
	//用于H5上传图片（单个Uri回调）
	private ValueCallback<Uri> filePathCallback;
	//用于H5上传图片（Uri数组回调）
	private ValueCallback<Uri[]> filePathCallbacks;
	private Uri cameraUri;
	/**
	 * The path is fixed once per view from SystemClock.currentThreadTimeMillis, which is the
	 * current thread's running time in milliseconds, so every photo taken through this view
	 * targets the same file.
	 */
	private File cameraFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + SystemClock.currentThreadTimeMillis() + ".jpg");

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ProgressWebView(Context context) {
		super(context);
		initView(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView is an AbsoluteLayout, so the bar sits at x 0, y 0, full width and 3 pixels high,
		// over the page.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0);
		progressBar.setLayoutParams(params);
		addView(progressBar);
		setWebChromeClient(new ChromeClient());

		// JavaScript, DOM storage and database storage are on, LOAD_NO_CACHE keeps pages from
		// loading out of the cache, and the page is fitted to the wide viewport.
		WebSettings settings = this.getSettings();
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
	}

	class ChromeClient extends WebChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(origin + " 请求获取您的位置信息");
			builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The third argument false means the answer is not retained, so the prompt
					// shows again on the next request. Cancelling counts as a refusal, so the
					// callback is always answered.
					callback.invoke(origin, true, false);
				}
			});
			builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, false, false);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					callback.invoke(origin, false, false);
				}
			});
			builder.show();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden. Any lower value shows the bar with that value; for
			// example, 40 fills 40 of the default maximum of 100.
			if (newProgress == 100) {
				progressBar.setVisibility(GONE);
			} else {
				if (progressBar.getVisibility() != VISIBLE) {
					progressBar.setVisibility(VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		public void openFileChooser(ValueCallback<Uri> uploadFile){
			filePathCallback = uploadFile;
			showChooser();
		}


		public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
			filePathCallback = uploadFile;
			showChooser();
		}


		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			filePathCallbacks = filePathCallback;
			showChooser();
			// Returning true tells the WebView that this callback will be answered later, through
			// onFileChosen, CancelListener or cancelCallbacks.
			return true;
		}
	}

	public void showChooser() {
		String[] items = new String[]{"相机", "相册"};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Only dismissing the dialog without a pick reaches CancelListener. Picking an item leaves
		// the callback pending until the Activity's result arrives.
		builder.setOnCancelListener(new CancelListener());
		builder.setTitle("选择");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is the camera and item 1 is the gallery. Only CAMERA is checked, but
				// CAMERA and WRITE_EXTERNAL_STORAGE are requested together, and the grant result
				// goes to the Activity, not to this view.
				if (which == 0) {
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(((Activity) context),
								new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
								3);
					} else {
						openCamera();
					}

				} else {
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					((Activity) context).startActivityForResult(Intent.createChooser(i, null), 2);

				}
			}
		});
		builder.show();
	}

	//拍照 (相机权限授权之后调用)
	public void openCamera() {
		cameraUri = Uri.fromFile(cameraFile);
		LogUtils.logInfo(ProgressWebView.class,"context.getPackageName()："+context.getPackageName());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			cameraUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", cameraFile);
		}
		ScreenshotUtils.requestCamera((Activity) context,cameraUri,1);
	}

	//H5的选择图片调用回调分发
	public void onFileChosen(boolean fromCamera, Uri uri) {
		Uri result = null;
		// A camera result always uses cameraUri and ignores uri.
		if (fromCamera) {
			result = cameraUri;
		} else {
			result = uri;
		}

		// The array callback wins when both are set. The callback that is answered is cleared, so
		// each receives one value, and with neither pending only a toast is shown.
		if (filePathCallbacks != null) {
			filePathCallbacks.onReceiveValue(new Uri[]{result});
			filePathCallbacks = null;
		} else if (filePathCallback != null) {
			filePathCallback.onReceiveValue(result);
			filePathCallback = null;
		} else {
			Toast.makeText(context, "无法获取数据", Toast.LENGTH_LONG).show();
		}
	}

	//当选择取消的回调
	private class CancelListener implements DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (filePathCallback != null) {
				filePathCallback.onReceiveValue(null);
				filePathCallback = null;
			}
			if (filePathCallbacks != null) {
				filePathCallbacks.onReceiveValue(null);
				filePathCallbacks = null;
			}
		}
	}

	/**
	 * 取消之前设置的回调
	 */
	public void cancelCallbacks(){
		// Gives the same null answer as CancelListener, for the Activity to call when its camera
		// or gallery result was cancelled.
		if (filePathCallback != null) {
			filePathCallback.onReceiveValue(null);
			filePathCallback = null;
		}
		if (filePathCallbacks != null) {
			filePathCallbacks.onReceiveValue(null);
			filePathCallbacks = null;
		}
	}

}

/*
 * Shows a prompt asking the user to bind a phone number and, if they accept, switches the same
 * layout to a phone entry form and sends the number to the server. onCreate reads the app and
 * channel ids from manifest metadata, loads the stored token and decrypts it, then wires the two
 * prompt buttons. The entry form's views are looked up only after the user chooses to bind. The
 * bind result from HttpUtils2 is posted to a main-looper Handler, where the progress dialog is
 * dismissed and a toast is shown.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.AESUtils;
import com.eldevex.jdsdk.utils.HttpUtils2;
import com.eldevex.jdsdk.utils.MetaDataUtils;
import com.eldevex.jdsdk.utils.OrientationUtils;
import com.eldevex.jdsdk.utils.PhoneUtils;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.SharedPrefsUtils;
import com.eldevex.jdsdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BandPhoneActivity extends Activity {
	
	private Button btNotBind;
	private Button btBindPhone;
	private EditText etPhone;
	private Button btBindPhoneOK;
	private View ll_sweet,ll_bind;
	private TextView tvBindphoneTitle ;
	private TextView tvClose;
	private String decToken,game_id,package_id,access_token;

	/**
	 * Bound to the main looper so that Runnables posted from the HTTP callback touch views and
	 * toasts on the UI thread. It is static, so every instance of this activity shares it.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OrientationUtils.setOrientationFromManifest(this);
		setContentView(ResourceUtils.getLayoutId(this,"jd_bindphone_dialog"));
		game_id  = MetaDataUtils.getMetaData(this, "JDAppId");
		package_id = MetaDataUtils.getMetaData(this, "JDChannelId");
		access_token = SharedPrefsUtils.getInstance(this).getString("token");
		// setBind sends decToken, not the stored value, as access_token.
		decToken = AESUtils.decrypt("AesToken", access_token);
		initView(this);
	}
	private String SDKScreenOrientation;

	/**
	 * Wires only the first stage: "later" finishes the activity and "bind now" reveals the form.
	 * tvClose is looked up here but gets its listener only in bindPhoneInitView.
	 */
	private void initView(Context context) {
        
		
		ll_sweet = findViewById(ResourceUtils.getViewId(context,"ll_sweet"));
		ll_bind = findViewById(ResourceUtils.getViewId(context,"ll_bind"));
		tvBindphoneTitle = findViewById(ResourceUtils.getViewId(context,"jd_tv_bindphone_title"));
		
		
		btNotBind = findViewById(ResourceUtils.getViewId(context,"jd_bt_laterbind"));
		btBindPhone = findViewById(ResourceUtils.getViewId(context,"jd_bt_immediatelybind"));
		tvClose = findViewById(ResourceUtils.getViewId(context,"jd_tv_bindphone_close"));

		btNotBind.setOnClickListener(onClose);
		btBindPhone.setOnClickListener(openBindPhone);
	}

	/**
	 * Called only from openBindPhone, so etPhone and btBindPhoneOK stay null until the user taps
	 * bind. onBind and matchingGetCodeEt rely on this order.
	 */
	private void bindPhoneInitView(Context context) {
		etPhone = findViewById(ResourceUtils.getViewId(context,"jd_et_bindphone_phonenum"));
		btBindPhoneOK = findViewById(ResourceUtils.getViewId(context,"jd_bt_bindphone_determine"));
		btBindPhoneOK.setOnClickListener(onBind);
		tvClose.setOnClickListener(onClose);
	}
	
	private View.OnClickListener onClose = new View.OnClickListener() {
		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		@Override
		public void onClick(View view) {
			finish();
		}
	};
	
	private View.OnClickListener openBindPhone = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Swaps the prompt panel for the entry panel within the same window and retitles it,
			// rather than starting a new screen.
			ll_sweet.setVisibility(View.GONE);
			ll_bind.setVisibility(View.VISIBLE);
			tvBindphoneTitle.setText(ResourceUtils.getString(BandPhoneActivity.this,"jd_tv_bindphonecode_title"));
			tvClose.setVisibility(View.VISIBLE);
			bindPhoneInitView(BandPhoneActivity.this);
		}
	};

	private View.OnClickListener onBind =new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// matchingGetCodeEt returns true on bad input and has already shown the toast, so the
			// click stops here.
			if (matchingGetCodeEt()) {
				return;
			}
			String account = etPhone.getText().toString();
			setBind(account);
		}
	};

	/**
	 * Builds a GET query from the typed phone, the decrypted token and the two metadata ids. A
	 * progress dialog covers the request until the response arrives or the timeout fires.
	 */
	private void setBind(String account) {
       String url = "https://api.sdkhost.example/index.php?r=user/binding&type=phone&value="+account
			   +"&access_token="+decToken+"&game_id="+game_id+"&package_id="+package_id;


		// A timeout of 30000 ms is 30 seconds; when it elapses, the listener shows a network toast
		// and CoolProgressBarDialog dismisses itself.
		CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(this, 30000L, new CoolProgressBarDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(CoolProgressBarDialog dialog) {
				ToastUtils.showShort(BandPhoneActivity.this, "连接超时,请检查下网络!");
			}
		});
		progressDialog.show();

		HttpUtils2.get(url, new HttpUtils2.HttpCallback() {
			@Override
			public void onResult(String result) {
				LogUtils.logInfo(BandPhoneActivity.class, "result：" + result);
				try {
					JSONObject resultjson = new JSONObject(result);
					int code = resultjson.getInt("code");
					// A code of 1 means success: the dialog is dismissed, a toast is shown and the
					// activity finishes. Any other code shows the server's message and keeps the
					// form open for another try.
					if (code==1){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								ToastUtils.showShort(BandPhoneActivity.this, "绑定成功");
								finish();
							}
						});
					}else {
						// Read before posting so the Runnable captures a plain String instead of
						// parsing JSON on the main thread.
						String message = resultjson.getString("message");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								ToastUtils.showShort(BandPhoneActivity.this, message);
							}
						});
					}
				} catch (JSONException e) {
					// A response that fails to parse is only printed and nothing is posted, so the
					// progress dialog stays until its timeout.
					e.printStackTrace();
				}
			}
		});
}
	
	  
    /**
     * 校验输入的手机号，有误时返回 true
     */
    private boolean matchingGetCodeEt(){
        // The empty case is checked first so that it gets its own message. Otherwise
        // PhoneUtils.isValidPhone alone decides whether the format is accepted.
        String phone = etPhone.getText().toString();
        if (phone.length() == 0) {
            ToastUtils.showShort(this, "请输入手机号！");
            return true;
        } else if (!PhoneUtils.isValidPhone(phone)) {
            ToastUtils.showShort(this, "手机格式有误！");
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * Calls finish after the default Back handling.
     */
    public void onBackPressed() {
	    super.onBackPressed();
	    finish();
	}

}

/*
 * Collects a real name and an ID card number and submits them with the access token taken from the
 * login response passed in the launching Intent. On success, it continues the login flow. The
 * response arrives as the "loginJson" extra; its result.is_new picks certificationLogin for 0 or
 * certificationRegister for 1. Both paths post to the main-looper Handler, dismiss the progress
 * dialog, pass the login JSON to LoginDialog.mLoginListener, finish, and hand off to LoginUtils.
 * Key handling passes on only Back.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldevex.jdsdk.login.LoginUtils;
import com.eldevex.jdsdk.utils.HttpUtils2;
import com.eldevex.jdsdk.utils.MetaDataUtils;
import com.eldevex.jdsdk.utils.OrientationUtils;
import com.eldevex.jdsdk.utils.PhoneUtils;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationActivity extends Activity {
	private Button btCertificationDetermine;
	private EditText etCertificationName;
	private EditText etCertificationCard;
	private String loginJson,game_id,package_id;
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OrientationUtils.setOrientationFromManifest(this);
		setContentView(ResourceUtils.getLayoutId(this,"jd_certification_activity"));
		// The extra is stored as text here and parsed only when the confirm button is tapped.
		loginJson = this.getIntent().getStringExtra("loginJson");
		game_id  = MetaDataUtils.getMetaData(this, "JDAppId");
		package_id = MetaDataUtils.getMetaData(this, "JDChannelId");
		initView(this);
	}
	private void initView(Context context) {
		
		etCertificationName = findViewById(ResourceUtils.getViewId(context,"jd_et_certification_name"));
		etCertificationCard = findViewById(ResourceUtils.getViewId(context,"jd_et_certification_card"));
		btCertificationDetermine = findViewById(ResourceUtils.getViewId(context,"jd_bt_certification_determine"));
		
		btCertificationDetermine.setOnClickListener(onDetermine);
	}
	
	private View.OnClickListener onDetermine = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			try {
				// is_new, username and access_token are all read from the "result" object. If any
				// is missing, a JSONException is thrown and caught below, so no request is made.
				JSONObject json = new JSONObject(loginJson);
				final int isNew = json.getJSONObject("result").getInt("is_new");
				final String username = json.getJSONObject("result").getString("username");
				final String token = json.getJSONObject("result").getString("access_token");
				// The name is trimmed but the card is not, so surrounding spaces reach
				// isIdCardNumber unchanged.
				String name = etCertificationName.getText().toString().trim();
				String card = etCertificationCard.getText().toString();

				if (matchingGetCodeEt(name, card)){
					return;
				}
				// Each value is URL-encoded as UTF-8 so that names with non-ASCII characters
				// survive in the query string.
				String url = "https://api.sdkhost.example/index.php?r=user/realcertification&realname="+ URLEncoder.encode(name,"utf-8")
						+"&idnumber="+URLEncoder.encode(card,"utf-8")
						+"&access_token="+URLEncoder.encode(token,"utf-8");
				// Final so the HTTP callback and the later Runnables can dismiss it; the 30000 ms
				// timeout shows a network toast.
				final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(CertificationActivity.this, 30000L, new CoolProgressBarDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(CoolProgressBarDialog dialog) {
						ToastUtils.showShort(CertificationActivity.this, "连接超时,请检查下网络!");
					}
				});
				progressDialog.show();
				HttpUtils2.get(url, new HttpUtils2.HttpCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            final JSONObject resultJson = new JSONObject(result);
                            // Code 1 means the certification passed; only is_new values of 0 and 1
                            // lead on to a next step.
                            if (resultJson.getInt("code") == 1) {
                                if (isNew == 0) {
                                    certificationLogin(progressDialog, json, username);
                                } else if (isNew == 1) {
                                    certificationRegister(progressDialog, json);
                                }
                            } else {
                                // On rejection, the dialog is dismissed and the server's message
                                // is shown. If "message" is missing, the exception is printed
                                // instead of a toast being shown.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        try {
                                            String message = resultJson.getString("message");
                                            ToastUtils.showShort(CertificationActivity.this, message);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		}
	};

    /**
     * For a new account: reports the login JSON, clears LoginDialog.isRegist, finishes this
     * screen, then calls LoginUtils.openRegister with this activity.
     */
    private void certificationRegister(final CoolProgressBarDialog progressDialog, final JSONObject json) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                LoginDialog.mLoginListener.onLoginResult(json);
                LoginDialog.isRegist = false;
                finish();
                LoginUtils.openRegister(CertificationActivity.this);
            }
        });
    }

    /**
     * For an existing account: reports the login JSON, finishes, then passes the username and both
     * metadata ids to LoginUtils.checkPhoneBound.
     */
    private void certificationLogin(final CoolProgressBarDialog progressDialog, final JSONObject json, final String username) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                LoginDialog.mLoginListener.onLoginResult(json);
                finish();
                LoginUtils.checkPhoneBound(CertificationActivity.this, username, game_id, package_id);
            }
        });
    }
	    /**
     * 校验姓名和身份证号，有误时返回 true
     */
    private boolean matchingGetCodeEt(String name,String card){
        // Checks run in order: empty name, then empty card, then card format. The first failure
        // shows its toast and returns true.
        if (name.length() == 0) {
            ToastUtils.showShort(this, "请输入姓名！");
            return true;
        }
        if(card.length() == 0) {
            ToastUtils.showShort(this, "请输入身份证号！");
            return true;
        }
        if (!PhoneUtils.isIdCardNumber(card)) {
            ToastUtils.showShort(this, "身份证格式有误！");
            return true;
        } else {
            return false;
        }
    }
    
	/**
	 * Reports every key release as unhandled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Only Back gets default handling, which leads to onBackPressed; every other key is reported
	 * as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
}

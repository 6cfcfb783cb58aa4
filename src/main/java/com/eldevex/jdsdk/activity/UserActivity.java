/*
 * A user-center screen for a logged-in account, built from one layout whose panels are switched
 * between by changing their visibility: the main panel, change password, bind phone and unbind
 * phone. On create it reads a stored token and two manifest meta-data values, then fetches the
 * username and, after that succeeds, the bound phone number. Each action sends a GET request
 * through HttpUtils2 and parses a JSON reply whose "code" of 1 is treated as success. All view and
 * dialog updates from those replies are posted through a main-thread Handler. Later steps read
 * state that earlier replies wrote into views: the shown username feeds the phone lookup, and the
 * shown phone text decides which phone panel opens.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.AESUtils;
import com.eldevex.jdsdk.utils.CodeCountDownTimer;
import com.eldevex.jdsdk.utils.HttpUtils2;
import com.eldevex.jdsdk.utils.MetaDataUtils;
import com.eldevex.jdsdk.utils.NetworkUtils;
import com.eldevex.jdsdk.utils.OrientationUtils;
import com.eldevex.jdsdk.utils.PhoneUtils;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.SharedPrefsUtils;
import com.eldevex.jdsdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main panel shows the username, the bound phone and help. Each sub-panel's views are looked
 * up, and its listeners set, only when that panel is opened.
 */
public class UserActivity extends Activity {

    private TextView tvUser;//用户名
    private TextView tvPhone;//手机号
    private TextView tvClose;//关闭
    private TextView tvIsbind;//是否绑定了手机号
    /**
     * Filled once in onCreate and sent as access_token on the user-info, bind, unbind and
     * change-password requests.
     */
    private String token;

    private View llBindPhone;//更换绑定手机号
    private View llHelp;//联系客服
    private View llNowUser;//当前用户
    private View llChangePsd;//修改密码
    private View llBindphoneCode;//绑定手机号
    private View llUnbindphonecode;//解绑手机号

    private Button btChangepsdSave;//保存新密码
    private EditText etOldPassword;//旧密码
    private EditText etNewPassword;//新密码
    private EditText etResultPassword;//确认新密码
    private TextView tvChangpsdNowuser;//当前用户
    private TextView tvBack;//取消
    /**
     * Set by matchingEt each time it runs; only changePsd's request reads the password fields, and
     * it reads the EditTexts directly.
     */
    private String oldPassword;
    private String newPassword;
    private String resultPassword;

    private Button btOK;//绑定手机号
    private EditText etBindphonePhone;//要绑定的手机号

    /**
     * Both come from manifest meta-data in onCreate and go on every request as game_id and
     * package_id.
     */
    private String game_id;
    private String package_id;
    private TextView tvUsercenterTitle;//标题

    private Button btUnbindGetCode;//解绑获取验证码
    private EditText etUnbindphoneCode;//解绑获取的验证码
    private Button btUnBindOK;//确认解绑
    private EditText etUnbindPhone;//要解绑的手机号

    /**
     * Bound to the main looper, so the Runnables posted from the HTTP callbacks run on the UI
     * thread whatever thread HttpUtils2 uses to deliver results.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());

    /**
     * Returns the Activity itself, so the anonymous listeners can pass it as a Context without
     * writing UserActivity.this.
     */
    private Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the orientation declared in the manifest is set before
        // the layout is inflated.
        OrientationUtils.setOrientationFromManifest(this);
        setContentView(ResourceUtils.getLayoutId(this, "jd_user"));
        // Takes the string stored under "token" in SharedPrefsUtils, passes it through
        // AESUtils.decrypt, and keeps the result for the authenticated requests below.
        token = AESUtils.decrypt("AesToken", SharedPrefsUtils.getInstance(this).getString("token"));//token
        game_id = MetaDataUtils.getMetaData(this,"JDAppId");//gameid
        package_id = MetaDataUtils.getMetaData(this,"JDChannelId");//渠道编号
        // The views must be bound before requestUser runs, because its reply writes into tvUser
        // and then starts requestPhone, which reads tvUser.
        initView();
        requestUser();
    }


    /**
     * 初始化view
     */
    private void initView() {
        // The layout is looked up by name through ResourceUtils, not through R constants, so every
        // id here must exist under these exact names in the "jd_user" layout.
        llNowUser = findViewById(ResourceUtils.getViewId(getContext(), "jd_ll_nowuser"));
        llBindPhone = findViewById(ResourceUtils.getViewId(getContext(), "jd_ll_bindphone"));
        llHelp = findViewById(ResourceUtils.getViewId(getContext(),"jd_ll_help"));
        llChangePsd = findViewById(ResourceUtils.getViewId(getContext(),"jd_ll_changepsd"));
        llBindphoneCode = findViewById(ResourceUtils.getViewId(getContext(),"jd_ll_bindphonecode"));
        llUnbindphonecode = findViewById(ResourceUtils.getViewId(getContext(),"jd_ll_unbindphonecode"));
        tvUser = findViewById(ResourceUtils.getViewId(getContext(), "jd_tv_usercenter_nowuser"));
        tvPhone = findViewById(ResourceUtils.getViewId(getContext(), "jd_tv_usercenter_bindphone"));
        tvClose = findViewById(ResourceUtils.getViewId(getContext(), "jd_tv_usercenter_close"));
        tvIsbind = findViewById(ResourceUtils.getViewId(getContext(), "jd_tv_isbind"));
         tvBack = findViewById(ResourceUtils.getViewId(getContext(),"jd_tv_changepsd_back"));
        tvUsercenterTitle = findViewById(ResourceUtils.getViewId(getContext(),"jd_tv_usercenter_title"));
        // Only the main panel's listeners are set here. The sub-panels get theirs when they are
        // opened, through changeInitView, bindPhoneInitView or unbindPhoneInitView.
        tvClose.setOnClickListener(onClose);
        llNowUser.setOnClickListener(onGotoChangePsd);
        llBindPhone.setOnClickListener(onGotoBindPhone);
        llHelp.setOnClickListener(onGotoService);
    }


    /**
     * 修改密码是初始化
     */
    private void changeInitView() {
        // Runs each time the change-password panel opens, so the views are looked up again and the
        // listeners replaced on every visit.
        tvChangpsdNowuser = findViewById(ResourceUtils.getViewId(getContext(),"jd_tv_changpsd_nowuser"));
         btChangepsdSave = findViewById(ResourceUtils.getViewId(getContext(),"jd_bt_changepsd_save"));
        etOldPassword = findViewById(ResourceUtils.getViewId(getContext(),"jd_et_changepsd_old"));
        etNewPassword = findViewById(ResourceUtils.getViewId(getContext(),"jd_et_changepsd_new"));
        etResultPassword = findViewById(ResourceUtils.getViewId(getContext(),"jd_et_changepsd_resultpsd"));
        tvBack.setOnClickListener(onChangePsdBack);
        // Copies whatever tvUser shows right now. If requestUser has not filled it yet, the
        // layout's default text is copied instead.
        tvChangpsdNowuser.setText(tvUser.getText().toString());
        btChangepsdSave.setOnClickListener(onSaveNewPsd);
    }

    /**
     * 保存新密码
     */
    private View.OnClickListener onSaveNewPsd = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // matchingEt returns true when a check fails and it has already shown a toast, so the
            // request is sent only when it returns false.
            if (!matchingEt()){
                changePsd();
            }
        }
    };




    /**
     * 从修改密码返回上一界面
     */
    private View.OnClickListener onChangePsdBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Going back restores the three main panels and clears all three password fields. It
            // also re-enables the save button and sets its background back, undoing what a
            // successful change did in changePsd.
            llNowUser.setVisibility(View.VISIBLE);
            llBindPhone.setVisibility(View.VISIBLE);
            llHelp.setVisibility(View.VISIBLE);
            llChangePsd.setVisibility(View.GONE);
            tvBack.setVisibility(View.GONE);
            etResultPassword.setText("");
            etNewPassword.setText("");
            etOldPassword.setText("");
            tvChangpsdNowuser.setText("");
            btChangepsdSave.setEnabled(true);
            btChangepsdSave.setBackgroundResource(ResourceUtils.getDrawableId(getContext(),"jd_bt_true"));
            tvUsercenterTitle.setText(ResourceUtils.getString(getContext(),"jd_tv_usercenter_title"));
        }
    };


    /**
     * 跳转修改密码界面
     */
    private View.OnClickListener onGotoChangePsd = new View.OnClickListener() {
        // Hides the main panels and shows the change-password panel with the back label. It then
        // binds that panel's views through changeInitView.
        @Override
        public void onClick(View view) {
            llNowUser.setVisibility(View.GONE);
            llBindPhone.setVisibility(View.GONE);
            llHelp.setVisibility(View.GONE);
            llChangePsd.setVisibility(View.VISIBLE);
            tvBack.setVisibility(View.VISIBLE);
            tvUsercenterTitle.setText(ResourceUtils.getString(getContext(),"jd_tv_modifypwd"));
            changeInitView();
        }
    };


    /**
     * 联系客服
     */
    private View.OnClickListener onGotoService = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The screen is finished after starting the service activity, so leaving that activity
            // does not return to this one.
            Intent intent = new Intent(UserActivity.this, CustomerServiceActivity.class);
            startActivity(intent);
            finish();
        }
    };


    /**
     * 跳转绑定手机号界面
     */
    private View.OnClickListener onGotoBindPhone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The choice rests on the exact placeholder text that requestPhone writes when the
            // server returns an empty phone. Any other text, including the layout's text before
            // requestPhone answers, opens the unbind panel.
            if (tvPhone.getText().toString().equals("您还未绑定手机")) {
                llNowUser.setVisibility(View.GONE);
                llBindPhone.setVisibility(View.GONE);
                llHelp.setVisibility(View.GONE);
                llBindphoneCode.setVisibility(View.VISIBLE);
                tvUsercenterTitle.setText(ResourceUtils.getString(getContext(),"jd_tv_bindphonecode_title"));
                bindPhoneInitView();
            } else {
                llNowUser.setVisibility(View.GONE);
                llBindPhone.setVisibility(View.GONE);
                llHelp.setVisibility(View.GONE);
                llUnbindphonecode.setVisibility(View.VISIBLE);
                tvUsercenterTitle.setText(ResourceUtils.getString(getContext(),"jd_tv_unbindphone_title"));
                unbindPhoneInitView();
            }
        }
    };

    /**
     * 绑定界面初始化
     */
    private void bindPhoneInitView() {
        // The bind panel has only a phone field and a confirm button. Confirming sends the bind
        // request directly, with no code step in this class.
        etBindphonePhone = findViewById(ResourceUtils.getViewId(getContext(),"jd_et_bindphone_phone"));
         btOK = findViewById(ResourceUtils.getViewId(getContext(),"jd_bt_determine"));
        btOK.setOnClickListener(onOk);
    }


    /**
     * 解绑界面初始化
     */
    private void unbindPhoneInitView() {
        // The unbind panel needs two steps. The get-code button requests a code for the entered
        // phone, then the confirm button sends that code.
        etUnbindPhone = findViewById(ResourceUtils.getViewId(getContext(),"jd_et_unbindphone_phone"));
        etUnbindphoneCode = findViewById(ResourceUtils.getViewId(getContext(),"jd_et_unbindphone_code"));
        btUnbindGetCode = findViewById(ResourceUtils.getViewId(getContext(),"jd_bt_unbind_getcode"));
        btUnBindOK = findViewById(ResourceUtils.getViewId(getContext(),"jd_bt_unbind_determine"));
        btUnbindGetCode.setOnClickListener(onUnGetCode);
        btUnBindOK.setOnClickListener(onUnbind);
    }


    /**
     * 确认绑定手机
     */
    private View.OnClickListener onOk = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // matchingGetCodeEt returns true when the phone is empty or fails
            // PhoneUtils.isValidPhone. setBind runs only when it returns false.
            if (!matchingGetCodeEt()) {
                String phone = etBindphonePhone.getText().toString();
                setBind(phone);
            }
        }
    };


    /**
     * 解绑获取验证码
     */
    private View.OnClickListener onUnGetCode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Uses the same true-means-invalid rule as the bind check, but reads the unbind
            // panel's phone field.
            if (!matchingUnGetCodeEt()) {
                String phone = etUnbindPhone.getText().toString();
                getUnCode(phone);
            }
        }
    };

    /**
     * 解绑验证码验证
     */
    private View.OnClickListener onUnbind = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only an empty code is rejected here. Any other text goes to the server unchanged,
            // and the server's message is shown if it refuses it.
            String jdphonecode = etUnbindphoneCode.getText().toString();
            if (jdphonecode.equals("")) {
                ToastUtils.showShort(UserActivity.this, "请输入验证码");
            } else {
                unbind(jdphonecode);
            }
        }
    };


    /**
     * 关闭事件
     */
    private View.OnClickListener onClose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };


    /**
     * 发送绑定手机
     */
    private void setBind(String phone) {
        // The phone and the token are concatenated straight into the query string, so the value is
        // sent exactly as the user typed it.
        String url="https://api.sdk.example/index.php?r=user/binding&type=phone&value="+phone+"&access_token="+token
                +"&game_id="+game_id+"&package_id="+package_id;
        // The dialog is created with 30000 and a listener whose only action is a network toast.
        // Every reply path that parses below dismisses it on the main thread.
        final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(getContext(), 30000, new CoolProgressBarDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(CoolProgressBarDialog coolProgressBarDialog) {
                ToastUtils.showShort(getContext(), "连接超时,请检查下网络!");
            }
        });
        progressDialog.show();
        // The callback only parses the reply. Any code other than 1 shows the server's "message"
        // field.
        HttpUtils2.get(url, new HttpUtils2.HttpCallback() {
            @Override
            public void onResult(String result) {
                LogUtils.logInfo(UserActivity.class,"result："+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtils.showShort(UserActivity.this, "绑定成功");
                                // A successful bind closes the whole screen. The main panel is not
                                // refreshed to show the new number.
                                finish();
                            }
                        });
                    }else {
                        final String msg = jsonObject.getString("message");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtils.showShort(UserActivity.this, msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 解绑获取验证码
     */
    private void getUnCode(String phone) {
        // No token is sent here. The request names the account by the username shown in tvUser, so
        // it depends on requestUser having succeeded first.
        String url="https://api.sdk.example/index.php?r=user/forgetsPhone&username="+tvUser.getText().toString()
                +"&phone="+phone+"&game_id="+game_id+"&package_id="+package_id;
        final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(getContext(), 30000, new CoolProgressBarDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(CoolProgressBarDialog coolProgressBarDialog) {
                ToastUtils.showShort(getContext(), "连接超时,请检查下网络!");
            }
        });
        progressDialog.show();

        HttpUtils2.get(url, new HttpUtils2.HttpCallback() {
            @Override
            public void onResult(String result) {
                LogUtils.logInfo(UserActivity.class,"jsonCodeResult："+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtils.showShort(UserActivity.this, "验证码已发送，请查收！5分钟之内有效！");
                                // Runs only after the server accepts the request. The timer gets
                                // the get-code button itself, along with the values 60000 and
                                // 1000.
                                CodeCountDownTimer countDownTimer = new CodeCountDownTimer(UserActivity.this, btUnbindGetCode, 60000,1000);
                                countDownTimer.start();
                            }
                        });

                    }else {
                        final String msg = jsonObject.getString("message");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtils.showShort(UserActivity.this, msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 解绑验证是否正确
     */
    private void unbind(String jdphonecode) {
        // The code the user typed is sent as resetkey together with the token. No phone number
        // goes with this step.
        String url="https://api.sdk.example/index.php?r=user/unbind&type=phone&resetkey="+jdphonecode+"&access_token="+token
                +"&game_id="+game_id+"&package_id="+package_id;
        final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(getContext(), 30000, new CoolProgressBarDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(CoolProgressBarDialog coolProgressBarDialog) {
                ToastUtils.showShort(getContext(), "连接超时,请检查下网络!");
            }
        });
        progressDialog.show();

        HttpUtils2.get(url, new HttpUtils2.HttpCallback() {
            @Override
            public void onResult(String result) {
                LogUtils.logInfo(UserActivity.class,"unbindResult："+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // finish is called before the toast, but the toast uses the
                                // Activity as its context at a point where the Activity is still
                                // alive, so the message still appears.
                                finish();
                                ToastUtils.showShort(UserActivity.this, "解绑成功");
                            }
                        });
                    }else {
                        final String msg = jsonObject.getString("message");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtils.showShort(UserActivity.this, msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 用户修改密码
     */
    private void changePsd() {
        // The URL is built from the EditTexts before the network check. If there is no network, it
        // is simply dropped.
        String url="https://api.sdk.example/index.php?r=user/changePassword&old_password="
                +etOldPassword.getText().toString()+"&new_password="+etNewPassword.getText().toString()
                +"&access_token="+token+"&game_id="+game_id+"&package_id="+package_id;
        // The network check runs first. With no connection, only a toast is shown and no dialog or
        // request is started.
        if (NetworkUtils.isNetworkAvailable(this)) {
            final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(this, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut(CoolProgressBarDialog coolProgressBarDialog) {
                    ToastUtils.showShort(UserActivity.this, "连接超时,请检查下网络!");
                }
            });
            progressDialog.show();


            HttpUtils2.get(url, new HttpUtils2.HttpCallback() {
                @Override
                public void onResult(String result) {
                    LogUtils.logInfo(UserActivity.class,"result："+result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                          mHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                  progressDialog.dismiss();
                                  ToastUtils.showLong(UserActivity.this,"修改密码成功，下次登录请用新密码登录！");
                                  // After a successful change the save button stays disabled with
                                  // the "jd_bt_login" background until onChangePsdBack restores
                                  // it, so the same form cannot be resent.
                                  btChangepsdSave.setEnabled(false);
                                  btChangepsdSave.setBackgroundResource(ResourceUtils.getDrawableId(getContext(),"jd_bt_login"));
                              }
                          });
                        }else {
                            final String msg = jsonObject.getString("message");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    ToastUtils.showShort(UserActivity.this, msg);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            ToastUtils.showShort(this, "没有网络!");
        }

    }


    /**
     * 获取用户用户名
     */
    private void requestUser() {
        // The first request of the screen. Its reply sets the username that requestPhone and
        // getUnCode later read back from tvUser.
        String url="https://api.sdk.example/index.php?r=user/show&access_token="+token+"&game_id="+game_id
                +"&package_id="+package_id;

        if (NetworkUtils.isNetworkAvailable(this)) {
            final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(this, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut(CoolProgressBarDialog coolProgressBarDialog) {
                    ToastUtils.showShort(UserActivity.this, "连接超时,请检查下网络!");
                }
            });
            progressDialog.show();

            HttpUtils2.get(url, new HttpUtils2.HttpCallback() {
                @Override
                public void onResult(String result) {
                    LogUtils.logInfo(UserActivity.class,"result："+result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // On success the name is read from the nested "result" object. A reply
                        // without it throws JSONException and is only printed.
                        if (jsonObject.getInt("code") == 1) {
                            JSONObject resultObject = jsonObject.getJSONObject("result");
                            final String username = resultObject.getString("name");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    tvUser.setText(username);
                                    // The phone lookup is started only from this main-thread
                                    // Runnable, after tvUser holds the name, because requestPhone
                                    // reads it from that view.
                                    requestPhone();
                                }
                            });
                        }else {
                            final String msg = jsonObject.getString("message");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    // Any refusal of the user-info request closes the screen and
                                    // shows the server message, for example when the token is not
                                    // accepted.
                                    finish();
                                    ToastUtils.showShort(UserActivity.this, msg);
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            ToastUtils.showShort(this, "没有网络!");
        }

    }

    /**
     * 获取用户绑定手机号
     */
    private void requestPhone() {
        // No progress dialog is shown for this lookup, and it also identifies the account by the
        // username shown in tvUser, not by token.
        String url="https://api.sdk.example/index.php?r=user/callphonenumbyusername&username="+tvUser.getText().toString()
                +"&game_id="+game_id+"&package_id="+package_id;
        HttpUtils2.get(url, new HttpUtils2.HttpCallback() {
            @Override
            public void onResult(String result) {
                try {
                    LogUtils.logInfo(UserActivity.class,"result："+result);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        final String phone = resultObject.getString("phone");
                        // An empty phone is the "not bound" case. Its placeholder text is the
                        // value that onGotoBindPhone compares against, so the two strings must
                        // stay identical.
                        if (TextUtils.isEmpty(phone)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tvPhone.setText("您还未绑定手机");
                                    tvIsbind.setText(ResourceUtils.getString(getContext(), "jd_tv_usercenter_helobindphone"));
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tvPhone.setText(phone);
                                    tvIsbind.setText(ResourceUtils.getString(getContext(), "jd_tv_usercenter_unbindphone"));
                                }
                            });
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }


    /**
     * 验证修改密码输入数据
     */
    private boolean matchingEt() {
        // canClick ends up true whenever a check fails, and each check shows its own toast. Only
        // when all pass does the else set it to false.
        boolean canClick = true;
        oldPassword = etOldPassword.getText().toString();
        newPassword = etNewPassword.getText().toString();
        resultPassword = etResultPassword.getText().toString();
        // Checks run in order and stop at the first failure. For example, old "12345" has length 5
        // and gets the "at least 6" toast, so the new password is never examined. Old, new and
        // confirm must each be 6 to 30 characters long, inclusive.
        if (oldPassword.length() == 0) {
            ToastUtils.showShort(this, "请输入旧密码！");
        } else if (oldPassword.length() < 6) {
            ToastUtils.showShort(this, "旧密码不能小于6位！");
        } else if (oldPassword.length() > 30) {
            ToastUtils.showShort(this, "旧密码不能大于30位！");
        } else if (newPassword.length() == 0) {
            ToastUtils.showShort(this, "请输入新密码！");
        } else if (newPassword.length() < 6) {
            ToastUtils.showShort(this, "新密码不能小于6位！");
        } else if (newPassword.length() > 30) {
            ToastUtils.showShort(this, "新密码不能大于30位！");
        } else if (resultPassword.length() == 0) {
            ToastUtils.showShort(this, "请输入确认新密码！");
        } else if (!newPassword.equals(resultPassword)) {
            ToastUtils.showShort(this, "新密码和确认密码不相同！");
        } else if (oldPassword.equals(resultPassword)) {
            ToastUtils.showShort(this, "旧密码和新密码不能相同！");
        } else if (!PhoneUtils.isValidPassword(oldPassword)) {
            ToastUtils.showShort(this, "旧密码只能输入字母和数字！");
        } else if (!PhoneUtils.isValidPassword(newPassword)) {
            ToastUtils.showShort(this, "新密码只能输入字母和数字！");
        } else canClick = false;
        return canClick;
    }

    /**
     * 绑定手机获取验证码验证输入手机号格式
     */
    private boolean matchingGetCodeEt() {
        // Reads the bind panel's field, so it may only run after bindPhoneInitView has bound
        // etBindphonePhone.
        boolean canClick = true;
        String phone = etBindphonePhone.getText().toString();
        if (phone.length() == 0) {
            ToastUtils.showShort(this, "请输入手机号！");
        } else if (!PhoneUtils.isValidPhone(phone)) {
            ToastUtils.showShort(this, "手机格式有误！");
        } else canClick = false;
        return canClick;
    }

    /**
     * 解绑手机获取验证码验证输入手机号格式
     */
    private boolean matchingUnGetCodeEt() {
        // Reads the unbind panel's field, so it relies on unbindPhoneInitView having bound
        // etUnbindPhone.
        boolean canClick = true;
        String phone = etUnbindPhone.getText().toString();
        if (phone.length() == 0) {
            ToastUtils.showShort(this, "请输入手机号！");
        } else if (!PhoneUtils.isValidPhone(phone)) {
            ToastUtils.showShort(this, "手机格式有误！");
        } else canClick = false;
        return canClick;
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole screen even while a sub-panel is showing. Only the panel's own
        // back label returns to the main panels.
        super.onBackPressed();
        finish();
    }
}

/*
 * Runs a full-screen help screen that switches among four panels by changing their visibility: a
 * help panel with a searchable list of common questions, a question-and-answer detail panel, a
 * live service web page and an appeal web page. onCreate decrypts the stored token and then calls
 * initView, initComplaint and initServiceView in that order. The token has to be set before the
 * two web pages build their URLs, and initView has to find tvServiceBack before initServiceView
 * attaches onBack to it. The question list is fetched over HTTP, parsed in the callback and added
 * to the adapter's list inside runOnUiThread. Activity results and permission results are passed
 * to the appeal web view's file and camera methods.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.adapter.QuestionAdapter;
import com.eldevex.jdsdk.bean.QuestionList;
import com.eldevex.jdsdk.utils.AESUtils;
import com.eldevex.jdsdk.utils.HttpUtils2;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.SharedPrefsUtils;
import com.eldevex.jdsdk.utils.OrientationUtils;
import com.eldevex.jdsdk.widget.ProgressWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceActivity extends Activity{
    /**
     * Decrypted access token, sent as the access_token query parameter of both the appeal page and
     * the service page.
     */
    private String token;
    private TextView tvServiceQuestion;
    private TextView tvServiceAnswer;
    private TextView tvServiceBack;
    private TextView tvCallserviceTitle;
    private TextView tvCallserviceClose;
    private WebView wvCallservice;
    private ProgressWebView wvCenterHelp;
    private Button       btCallservice;
    private Button       btCallservice2;
    private Button       btComplaint;
    private ListView     callserviceQue;
    private SearchView   callserviceSearch;
    /**
     * Backing list given to the adapter in initView; items are only added to it inside
     * runOnUiThread once the question request returns.
     */
    private List<QuestionList.QuestionItem> questions;
    private View llCallserciceHelp;
    private View llComplaint;
    private View rlCallservice;
    private View llQuestionandanswer;
    /**
     * Shared by two paths: the parsing loop sets it to each new item, and the item click handler
     * sets it to the tapped item.
     */
    private QuestionList.QuestionItem questionListBean = null;
    private QuestionAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationUtils.setOrientationFromManifest(this);
        // Window features have to be requested before setContentView adds content, so this order
        // must stay.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils.getLayoutId(this, "jd_usercenter_service"));//layout/jd_usercenter_service
        // The token is stored encrypted and must be decrypted before initComplaint and
        // initServiceView build their URLs.
        String savedToken = SharedPrefsUtils.getInstance(this).getString("token");
        token = AESUtils.decrypt("AesToken", savedToken);

        // initView goes first because it finds the panel views and tvServiceBack, which the later
        // init methods and click listeners use.
        initView();
        initComplaint();
        initServiceView();
    }

    private void initComplaint() {
        btCallservice2 = findViewById(ResourceUtils.getViewId(this, "jd_bt_callservice2"));
        wvCenterHelp = findViewById(ResourceUtils.getViewId(this, "jd_wv_appeal"));//@+id/jd_wv_appeal
        String serviceUrl = "https://api.service-host.example/custom/appeal/shensu.html?access_token="+token;
        // Loading each link in the same view and returning true keeps navigation inside this
        // WebView instead of handing it to another app.
        wvCenterHelp.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvCenterHelp.loadUrl(serviceUrl);
        // Leaving the appeal panel by this button opens the service panel, not the help panel.
        btCallservice2.setOnClickListener(onComplaintGoToService);
    }

    private void initView() {
        questions = new ArrayList<QuestionList.QuestionItem>();
        adapter = new QuestionAdapter(this, questions);
        final String serviceQue = "https://api.service-host.example/custom/question_list.php";
        // The request runs asynchronously, so the list stays empty until onResult posts the parsed
        // items.
        HttpUtils2.get(serviceQue, new HttpUtils2.HttpCallback() {
            @Override
            public void onResult(String jsonStr) {
                LogUtils.logInfo(CustomerServiceActivity.this.getClass(),"result："+jsonStr);
                final List<QuestionList.QuestionItem> arrived = new ArrayList<QuestionList.QuestionItem>();
                // If the JSON is malformed or a key is missing, parsing stops there but the items
                // already parsed are still shown; for example, if the third entry has no "answer",
                // only the first two appear.
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    JSONArray questionArray = json.getJSONArray("question_list");
                    for (int i = 0; i < questionArray.length(); i++) {
                        questionListBean = new QuestionList.QuestionItem();
                        JSONObject item = questionArray.getJSONObject(i);
                        String question = item.getString("question");
                        String answer = item.getString("answer");
                        // The item is added before its fields are set; this works because the list
                        // holds the same object that the next two lines fill.
                        arrived.add(questionListBean);
                        questionListBean.setQuestion(question);
                        questionListBean.setAnswer(answer);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 列表在主线程更新并通知适配器
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        questions.addAll(arrived);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        // 赋值
        tvServiceBack = findViewById(ResourceUtils.getViewId(this, "jd_tv_callservice_back"));
        tvCallserviceClose = findViewById(ResourceUtils.getViewId(this, "jd_tv_callservice_close"));
        tvCallserviceTitle = findViewById(ResourceUtils.getViewId(this, "jd_tv_callservice_title"));
        btCallservice = findViewById(ResourceUtils.getViewId(this, "jd_bt_callservice"));
        btComplaint = findViewById(ResourceUtils.getViewId(this, "jd_bt_complaint"));
        llCallserciceHelp = this.findViewById(ResourceUtils.getViewId(this, "jd_ll_callsercice_help"));
        llComplaint = this.findViewById(ResourceUtils.getViewId(this, "jd_ll_complaint"));
        rlCallservice = this.findViewById(ResourceUtils.getViewId(this, "jd_rl_callservice"));
        llQuestionandanswer = this.findViewById(ResourceUtils.getViewId(this, "ll_questionandanswer"));
        wvCallservice = findViewById(ResourceUtils.getViewId(this, "jd_wv_callservice"));
        callserviceSearch = findViewById(ResourceUtils.getViewId(this, "jd_callservice_search"));
        callserviceQue = findViewById(ResourceUtils.getViewId(this, "jd_callservice_que"));

        // 搜索框背景透明，文字和放大镜黑色
        callserviceSearchView();

        //监听点击事件
        tvCallserviceClose.setOnClickListener(onClose);
        btCallservice.setOnClickListener(onGoToCallService);
        btComplaint.setOnClickListener(onGoToComplaint);
        callserviceQue.setAdapter(adapter);     // 展示常见问题
        // Clicks raised inside the adapter's rows go to the same handler as list item clicks, with
        // a null row view and the position passed as both position and id.
        adapter.listener = new QuestionAdapter.OnQuestionClickListener() {
            @Override
            public void onItemClick(int position) {
                onItemClickListener.onItemClick(callserviceQue, null, position, position);
            }
        };
        callserviceSearch.setOnQueryTextListener(onQueryTextListener);      //搜索框监听请求
        // With no submit button, the search is driven only by text changes through
        // onQueryTextListener.
        callserviceSearch.setSubmitButtonEnabled(false);                    // 隐藏提交按钮
        callserviceQue.setOnItemClickListener(onItemClickListener);         //跳到问题详情
    }

    /**
     * Reads SearchView's private mSearchPlate field by reflection to clear its background; if that
     * fails, the exception is printed and the text and icon styling below still runs.
     */
    private void callserviceSearchView(){
        if (callserviceSearch != null) {
            try {
                Field field = callserviceSearch.getClass().getDeclaredField("mSearchPlate");
                field.setAccessible(true);
                View searchPlate = (View) field.get(callserviceSearch);
                searchPlate.setBackgroundColor(Color.TRANSPARENT);        //设置成透明
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The inner query text and magnifier icon are found by their framework id names so
            // that their size and color can be set.
            int searchTextId = callserviceSearch.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            int searchIconId = callserviceSearch.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);   //获取放大镜ID
            TextView textView = callserviceSearch.findViewById(searchTextId);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(Color.BLACK);
            textView.setHintTextColor(Color.BLACK);
            ImageView searchButton = callserviceSearch.findViewById(searchIconId);
            searchButton.setColorFilter(Color.BLACK);
        }
    }

    /**
     * Hides the help panel, shows the detail panel and the back button, then fills the question
     * and answer from the adapter item at the clicked position.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            llCallserciceHelp.setVisibility(View.GONE);
            llQuestionandanswer.setVisibility(View.VISIBLE);
            tvServiceBack.setVisibility(View.VISIBLE);
            // The detail text views are looked up on every click, not in initView.
            tvServiceQuestion = findViewById(ResourceUtils.getViewId(CustomerServiceActivity.this, "jd_tv_service_question"));
            tvServiceAnswer = findViewById(ResourceUtils.getViewId(CustomerServiceActivity.this, "jd_tv_service_answer"));
            questionListBean = (QuestionList.QuestionItem) adapter.getItem(position);
            tvServiceQuestion.setText(questionListBean.getQuestion());
            tvServiceAnswer.setText(questionListBean.getAnswer());
        }
    };

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        // Each text change runs the adapter's filter again, so the list narrows as the user types.
        public boolean onQueryTextChange(String newText) {
            adapter.getFilter().filter(newText);
            return false;
        }

        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to SearchView's default action.
            return false;
        }
    };
    //当前界面关闭
    private View.OnClickListener onClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    //从申诉页面转到客服界面
    private View.OnClickListener onComplaintGoToService = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            llComplaint.setVisibility(View.GONE);
            rlCallservice.setVisibility(View.VISIBLE);
        }
    };
    //去申诉页面
    private View.OnClickListener onGoToComplaint = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            llCallserciceHelp.setVisibility(View.GONE);
            llComplaint.setVisibility(View.VISIBLE);
            tvServiceBack.setVisibility(View.VISIBLE);
            // The title text comes from a string resource looked up by name.
            tvCallserviceTitle.setText(ResourceUtils.getString(CustomerServiceActivity.this, "jd_bt_complaint"));
        }
    };
    //去客服界面
    private View.OnClickListener onGoToCallService = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            llCallserciceHelp.setVisibility(View.GONE);
            rlCallservice.setVisibility(View.VISIBLE);
            tvServiceBack.setVisibility(View.VISIBLE);

            tvCallserviceTitle.setText(ResourceUtils.getString(CustomerServiceActivity.this,"jd_tv_service_title"));
        }
    };
    //向后返回
    private View.OnClickListener onBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            llCallserciceHelp.setVisibility(View.VISIBLE);
            rlCallservice.setVisibility(View.GONE);
            llQuestionandanswer.setVisibility(View.GONE);
            llComplaint.setVisibility(View.GONE);
            tvServiceBack.setVisibility(View.GONE);
            tvCallserviceTitle.setText(ResourceUtils.getString(CustomerServiceActivity.this, "jd_tv_usercenter_help"));
        }
    };

    private void initServiceView() {
        //客服
        wvCallservice = findViewById(ResourceUtils.getViewId(this, "jd_wv_callservice"));
        // JavaScript is turned on only for the service page; the appeal web view keeps its own
        // settings.
        wvCallservice.getSettings().setJavaScriptEnabled(true);           // 启用js
        wvCallservice.setWebChromeClient(new WebChromeClient());        // 系统弹框之类一些东西
        // The service page also receives the decrypted token as access_token.
        String kfUrl = "https://api.service-host.example/custom/rgkf.php?access_token="+token;
        wvCallservice.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvCallservice.loadUrl(kfUrl);
        // The back listener is attached here, so tvServiceBack must already have been found by
        // initView.
        tvServiceBack.setOnClickListener(onBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("TrackingIO", "requestCode=" + requestCode);
        // On an OK result, request code 1 calls onFileChosen with true and no uri; code 2 passes
        // the uri from the returned intent, shows a toast when that uri is null, and does nothing
        // when the intent itself is null.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                wvCenterHelp.onFileChosen(true, null);
            } else if (requestCode == 2) {
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        wvCenterHelp.onFileChosen(false, uri);
                    } else {
                        Toast.makeText(this, "获取数据为空", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        if (requestCode != Activity.RESULT_OK) {
            wvCenterHelp.cancelCallbacks();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3 with its first permission granted opens the camera; any other code,
        // an empty result or a denial shows the storage toast.
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            wvCenterHelp.openCamera();
        } else {
            Toast.makeText(this, "需要存储权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

/*
 * Shows one notification's content. The id and type passed in the intent extras drive a detail
 * request, and the returned HTML is rendered in a WebView. onCreate writes the type into the title
 * line in brackets and calls getNoticesDetail, which posts INFOID together with the app's mobile
 * number and token as JSON. On a success code the callback cuts the HTML out of INFOTEXT into html
 * and only then calls initWebView to load it; success and failure both close the progress dialog.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.entity.resp.NoticesDetailRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知详情界面
 */
public class NoticesDetailActivity extends BaseActivity {

    private WebView webView;                                                    // 加载网络页面的webview容器

    /**
     * Starts empty and is filled only by a successful detail response, right before initWebView
     * reads it.
     */
    private String html = "";                                                   // 通知详情内容strings

    private ICMProgressDialog dialog;                                               // 数据加载提示对话框

    private ImageView btnBack;                                                  // 头部返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notices_detail);
        webView = (WebView) this.findViewById(R.id.webView_notices);
        Intent intent = this.getIntent();
        String infoId = intent.getStringExtra("infoId");
        String infoType = intent.getStringExtra("infoType");
        TextView detial = (TextView) this.findViewById(R.id.notice_title_detial);
        // String concatenation turns a missing extra into the text "null", so the title then reads
        // 【null】.
        detial.setText("【" + infoType + "】 ");
        getNoticesDetail(infoId);
        TextView tv=(TextView)findViewById(R.id.header_white_title);
        tv.setText(R.string.notices_detail);
        btnBack=(ImageView)findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 初始化webView控件，载入目标文件
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        // With a null base URL the string is loaded as an in-memory page, with text/html as the
        // type and utf-8 as the encoding.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        webView.getSettings().setJavaScriptEnabled(true); /* webView初始化 */
        webView.setWebChromeClient(new WebChromeClient()); /* 设置WebChromeClient */
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        // Only 240 and 160 dpi get their own zoom level. Every other density, such as 320 or 480,
        // falls through to CLOSE.
        if (densityDpi == 240) { // 240dpi适配
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == 160) { // 160dpi适配
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示
        webView.setVerticalScrollBarEnabled(false);// 垂直不显示
    }

    /**
     * 获取通知详情请求
     *
     * @param infoId 通知编号
     */
    public void getNoticesDetail(String infoId) {
        // Each call creates a new dialog and overwrites the field, so onDestroy dismisses only the
        // latest one.
        dialog = new ICMProgressDialog(this, "正在加载通知详情");
        dialog.setCancelable(true);
        dialog.show();
        Map<String, String> map=new HashMap<String, String>();
        map.put("INFOID",infoId);
        map.put("mobile", HBApplication.getMOBILENO());
        map.put("token", HBApplication.getToken());
        AsyncHttpHelper.getInstance().post(this,
                HBApplication.REQURL+ConfigUtil.getPropertiesURL(this,"note_detail_query_url"),
                new Gson().toJson(map), new HttpCallBack<NoticesDetailRsp>() {
                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers,
                                          String rawJsonResponse,
                                          NoticesDetailRsp response) {
                        String code = response.getRETCODE();
                        // The dialog is cancelled before the code is checked, so it also closes on
                        // error codes.
                        dialog.cancel();
                        if (code.equals("AAAAAAA")) {
                            final String infoText = response.getINFOTEXT();
                            // Keeps only the part from the first "<html>" through the next
                            // "</html>" after it. For "ab<html>x</html>z", index is 2, the closing
                            // tag starts at 9, index1 is 16, and html becomes "<html>x</html>".
                            // With no opening tag index is -1; with no closing tag index1 is -1 +
                            // 7 = 6; either case keeps the whole text.
                            int index=infoText.indexOf("<html>");
                            // Math.max starts the search for the closing tag at the opening tag,
                            // or at 0 when there is no opening tag.
                            int index1=infoText.indexOf("</html>", Math.max(index, 0))+7;
                            html = (index < 0 || index1 < 7) ? infoText : infoText.substring(index,index1);
                            initWebView();
                        }else {
                            ToastUtil.showToast(NoticesDetailActivity.this, R.string.error_get_notices, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, NoticesDetailRsp errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        // A transport failure only closes the dialog, and the WebView is left
                        // without content.
                        dialog.cancel();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}

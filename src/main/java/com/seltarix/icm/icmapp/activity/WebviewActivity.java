/*
 * Shows the page at the intent's "url" extra in a full-screen WebView with JavaScript on; the
 * plain WebViewClient keeps link clicks loading inside this view instead of passing them to
 * another app.
 */
package com.seltarix.icm.icmapp.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页：打开intent中"url"的地址（首页广告链接）
 */
public class WebviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

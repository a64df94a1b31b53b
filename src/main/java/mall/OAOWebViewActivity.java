package mall;

import android.content.Intent;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.OpenAccountOneBackInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;

import java.nio.charset.Charset;

import webkit.BaseWebView;

/**
 * 开通一类帐户的银行页面：把 applyToken 返回的 reqMsg 提交到 reqUrl。
 * 银行页面跳回 frontUrl 时由 SystemWebViewClient 发出开通成功广播并关闭本页。
 */
public class OAOWebViewActivity extends WebViewBaseActivity {
    private BaseWebView mWebview;
    private ICMProgressDialog m_pDialog;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void initViews() {
        mWebview = ((BaseWebView) findViewById(R.id.webview)).init(this);
        m_pDialog = new ICMProgressDialog(this);
    }

    @Override
    protected void init(Intent intent) {
        OpenAccountOneBackInfo info = new Gson().fromJson(intent.getStringExtra("rawJsonResponse"), OpenAccountOneBackInfo.class);
        mWebview.postUrl(info.getReqUrl(), info.getReqMsg() == null ? new byte[0] : info.getReqMsg().getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public void showLoading() {
        m_pDialog.show();
    }

    @Override
    public void hidLoading() {
        m_pDialog.hide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_pDialog.dismiss();
    }
}

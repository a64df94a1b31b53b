/*
 * Hosts a WebView that shows a bundled HTML page and serves native actions to its script through
 * WebViewMessageHandler. Each method annotated with JavascriptProtocol gets a JSON argument and a
 * callback key, and most answer by wrapping a success flag and a response into JSON for
 * doJsCallback. The payment path runs in a fixed order: showKeyBoard stores its key, loadData
 * fetches the account's cards, the pay-type window lists them, a pick opens the password window,
 * and its result goes back under the stored key. The back key asks the page before going back in
 * history, and lifecycle hooks pause and resume WebView timers.
 */
package mall;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.MallSelectPayTypeWindow;
import com.seltarix.icm.icmapp.activity.PasswordPayPopupWindow;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.entity.req.CardListInfoReq;
import com.seltarix.icm.icmapp.entity.resp.CardListInfoRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import webkit.BaseWebView;
import webkit.JavascriptProtocol;
import webkit.KeyBoardListener;

public class MallWebviewActivity extends WebViewBaseActivity implements BaseWebView.WebViewClientListener {
    private static final String URL_BASE = "file:///android_asset/";
    private static final String URL_MYORDER = "file:///android_asset/h5/views/myorder.html";
    private static final String URL_PREFIX = "file:///android_asset/h5/views/index.html";
    /**
     * Static, so it holds the dialog of whichever instance ran initViews last; showLoading and
     * hidLoading depend on that assignment.
     */
    public static ICMProgressDialog m_pDialog;
    /**
     * Both popups are static and are replaced on each use; the pay-type window is dismissed before
     * the password window is shown.
     */
    static PasswordPayPopupWindow passWindow;
    static MallSelectPayTypeWindow passWindowPayType;
    static final String QRCODE_MERCHANT = "QRCODE_MERCHANT";
    static final String QRCODE_URL = "QRCODE_URL";
    static final String QRCODE_VALUE = "QRCODE_VALUE";
    /**
     * Card list from the last successful loadData reply; the item click handler indexes it by list
     * position, so it must stay in the same order as the cards shown in the pay-type window.
     */
    private List<CardInfo> list;
    String mBackCallbackKey;
    String mBackPressedCallbackKey;
    WebViewMessageHandler mWebViewMessageHandler;
    BaseWebView mWebview;
    String securityCallBack;
    /**
     * While false, each showKeyBoard call fetches the card list again.
     */
    private boolean isSecutityAuth = false;

    public class WebViewMessageHandler implements BaseWebView.MessageHandler {
        //安全键盘
        public String securityCallBack = "";
        /**
         * Keys of the reply envelope and of the httpPost argument, for example
         * {"success":1,"response":{...}}.
         */
        private static final String _KEY_REQUEST_OBJ = "requestObj";
        private static final String _KEY_RESPONSE = "response";
        private static final String _KEY_SUCCESS = "success";
        private static final String _KEY_URL = "url";
        BaseWebView mWebview;
        MallWebviewActivity mActivity;

        /**
         * Runs when a card is picked: it closes the card chooser and opens a password window for
         * that card's account type. The password result is then sent to the page under
         * securityCallBack.
         */
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                if (passWindowPayType != null) {
                    passWindowPayType.dismiss();
                }
                // An empty or missing list means no password window opens and the page gets no
                // reply from this click.
                if (list != null && list.size() > 0) {
                    passWindow = new PasswordPayPopupWindow(MallWebviewActivity.this,
                            list.get(position).getACCOUNTTYPE(),
                            new PasswordPayPopupWindow.PwdVerifyCallback() {
                        @Override
                        public void onResult(String pwdvalue) {
                            passWindow.dismiss();
                            UserInfo usr = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
                            String customerCode = usr.getACCCODE();
                            Gson gson = new Gson();
                            Map<String, String> retJson = new HashMap<String, String>();
                            retJson.put("customerCode", customerCode);
                            // The password is sent Base64-encoded from the platform default
                            // charset; NO_WRAP keeps it on one line, so "1234" becomes "MTIzNA==".
                            pwdvalue = Base64.encodeToString(pwdvalue.getBytes(), Base64.NO_WRAP);
                            retJson.put("passWord", pwdvalue);
                            // The pay type comes from the chosen card's account type; see
                            // getOrderPayType for the mapping.
                            String payType = getOrderPayType(list.get(position));
                            retJson.put("payType", payType);
                            String response = gson.toJson(retJson);
                            // Sends {"customerCode":...,"passWord":...,"payType":...}; this
                            // overload parses the text back into a JSON object before wrapping it.
                            doCallback(securityCallBack, true, response);
                        }

                        @Override
                        public void onResult(boolean success, CardInfo card, String pwdvalue) {
                        }
                    });
                    // The window is anchored to the bottom centre of the WebView with no offset.
                    passWindow.showAtLocation((View) findViewById(R.id.webview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        };


        /**
         * Keeps the WebView used for replies and the activity that answers showLoading, hidLoading
         * and openPage.
         */
        WebViewMessageHandler(BaseWebView browser, MallWebviewActivity activity) {
            mWebview = browser;
            mActivity = activity;
        }

        /**
         * Posts to HBApplication.REQURL with url appended. On success the raw body is parsed as a
         * JSON object, so a body that is not an object throws JSONException, which is printed, and
         * the page gets no reply.
         */
        public void httpPost(String url, String requestObj, final String callbackKey) {

            AsyncHttpHelper.getInstance().post(MallWebviewActivity.this, HBApplication.REQURL + url, requestObj, new HttpCallBack<String>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, String response) {
                    doCallback(callbackKey, true, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, String errorResponse) {
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    // On failure the page gets {"success":0} with no response key.
                    doCallback(callbackKey, false, (JSONObject) null);
                }

            });
        }

        /**
         * Script-facing POST: reads url and requestObj from the argument, adds the session token
         * and mobile number to the request, and forwards it to the string overload.
         */
        @JavascriptProtocol(action = "httpPost")
        public void httpPost(JSONObject jsonObject, final String callbackKey) {

            final String url = jsonObject.optString(_KEY_URL);
            String requestObj = jsonObject.optString(_KEY_REQUEST_OBJ);
            String token = HBApplication.getToken();
            String mobile = HBApplication.getMOBILENO();
            Gson gson = new Gson();
            // Gson fills a raw Map here, so JSON numbers come back as doubles when the map is
            // serialised again, for example {"page":1} is sent as {"page":1.0,...}. Existing token
            // or mobile keys are overwritten.
            Map<String, String> map = gson.fromJson(requestObj, Map.class);
            map.put("token", token);
            map.put("mobile", mobile);

            requestObj = gson.toJson(map);

            httpPost(url, requestObj, callbackKey);
        }

        @JavascriptProtocol(action = "getOrgId")
        public void getOrgId(JSONObject jsonObject, final String callbackKey) {

            // Replies {"ORGID":value} at once, with success 1.
            String ORG_ID = HBApplication.getOrgId();
            Gson gson = new Gson();
            Map<String, String> retJson = new HashMap<String, String>();
            retJson.put("ORGID", ORG_ID);
            String response = gson.toJson(retJson);
            doCallback(callbackKey, true, response);

        }

        @JavascriptProtocol(action = "showKeyBoard")
        public void showKeyBoard(JSONObject jsonObject, final String callbackKey) {

            // No immediate reply: the answer comes later through securityCallBack, from the
            // password window or from a loadData failure.
            securityCallBack = callbackKey;
            if (!isSecutityAuth) {
                loadData();
            }
        }

        @JavascriptProtocol(action = "getAccId")
        public void getAccId(JSONObject jsonObject, final String callbackKey) {

            // Replies {"ACCID":value} at once, with success 1.
            String ACCID = HBApplication.getAccId();
            Gson gson = new Gson();
            Map<String, String> retJson = new HashMap<String, String>();
            retJson.put("ACCID", ACCID);
            String response = gson.toJson(retJson);
            doCallback(callbackKey, true, response);

        }

        @JavascriptProtocol(action = "createOrder")
        public void createOrder(JSONObject jsonObject, final String callbackKey) {

            UserInfo usr = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
            TelephonyManager telephonyManager = (TelephonyManager) MallWebviewActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a saved UserInfo the method sends nothing, so the page's callback never
            // fires.
            if (usr != null) {
                String customerId = usr.getACCID();
                String nickName = usr.getNICKNAME();
                String customerCode = usr.getACCCODE();
                String customerName = usr.getACCNAME();
                // termNo is the device identifier from TelephonyManager.getDeviceId.
                String termNo = telephonyManager.getDeviceId();
                Gson gson = new Gson();
                Map<String, String> retJson = new HashMap<String, String>();
                retJson.put("customerId", customerId);
                retJson.put("customerCode", customerCode);
                retJson.put("nickName", nickName);
                retJson.put("customerName", customerName);
                retJson.put("termNo", termNo);
                String response = gson.toJson(retJson);
                doCallback(callbackKey, true, response);
            }

        }

        @JavascriptProtocol(action = "getcustomerCode")
        public void getcustomerCode(JSONObject jsonObject, final String callbackKey) {

            UserInfo usr = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
            // As in createOrder, a missing UserInfo means no reply.
            if (usr != null) {
                String customerCode = usr.getACCCODE();

                Gson gson = new Gson();
                Map<String, String> retJson = new HashMap<String, String>();
                retJson.put("customerCode", customerCode);
                String response = gson.toJson(retJson);
                doCallback(callbackKey, true, response);
            }

        }

        @JavascriptProtocol(action = "showToast")
        public void showToast(JSONObject jsonObject, final String callbackKey) {

            // Toast only; callbackKey is not answered.
            final String message = jsonObject.optString("message");
            showToastLocal(message);
        }

        @JavascriptProtocol(action = "existActivity")
        public void existActivity(JSONObject jsonObject, final String callbackKey) {

            // Closes this activity, and the page with it, without a reply.
            MallWebviewActivity.this.finish();
        }

        @JavascriptProtocol(action = "openPage")
        public void openPage(JSONObject jsonObject, final String callbackKey) {

            final MallWebviewActivity activity = mActivity;
            String pageTag = jsonObject.optString("pageTag");
            String pageTitle = jsonObject.optString("pageTitle");
            final JSONObject paramsObj = jsonObject.optJSONObject("paramsObj");
            boolean finishSelf = jsonObject.optBoolean("finishSelf");

            // Opens a new instance of this same activity. An empty title becomes "", and missing
            // params become "{}", so the extras are never null.
            Intent intent = new Intent(activity.getApplicationContext(), MallWebviewActivity.class);
            intent.putExtra("pageTag", pageTag);
            intent.putExtra("pageTitle", TextUtils.isEmpty(pageTitle) ? "" : pageTitle);
            intent.putExtra("paramsJson", paramsObj == null ? "{}" : paramsObj.toString());
            // With finishSelf the new page replaces the current one; otherwise it is started for a
            // result with request code 1 and the current page stays under it.
            if (finishSelf) {
                activity.startActivity(intent);
                activity.finish();
            } else {
                activity.startActivityForResult(intent, 1);
            }
        }

        @JavascriptProtocol(action = "showLoading")
        public void showLoading(JSONObject jsonObject, final String callbackKey) {
            // Shows the shared progress dialog and also displays a toast with the action name.
            mActivity.showLoading();
            showToastLocal("showLoading");
        }

        @JavascriptProtocol(action = "hidLoading")
        public void hidLoading(JSONObject jsonObject, final String callbackKey) {
            mActivity.hidLoading();
            showToastLocal("hidLoading");

        }

        @JavascriptProtocol(action = "showConfirmDialog")
        public void showConfirmDialog(JSONObject jsonObject, final String callbackKey) {
            MallWebviewActivity activity = mActivity;
            String title = jsonObject.optString("titssle");
            String strConfirm = jsonObject.optString("confirm");
            String strCancel = jsonObject.optString("cancel");
        }

        /**
         * Builds the envelope {"success":1|0,"response":obj}; a null response leaves out the
         * response key, as the failure paths do.
         */
        private void doCallback(String callbackKey, boolean success, JSONObject response) {
            try {
                JSONObject retObj = new JSONObject();
                retObj.put(_KEY_SUCCESS, success ? 1 : 0);
                if (null != response) {
                    retObj.put(_KEY_RESPONSE, response);
                }

                mWebview.doJsCallback(callbackKey, retObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Empty text becomes an empty object. Any other text must parse as a JSON object; if it
         * does not, JSONException is printed and no callback is made.
         */
        private void doCallback(String callbackKey, boolean success, String response) {

            try {
                JSONObject retObj = new JSONObject();
                retObj.put(_KEY_SUCCESS, success ? 1 : 0);
                retObj.put(_KEY_RESPONSE, TextUtils.isEmpty(response) ? new JSONObject("{}") : new JSONObject(response));
                mWebview.doJsCallback(callbackKey, retObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends response unwrapped as the callback payload. The envelope is not sent, but building
         * it still means text that is not a JSON object stops the call.
         */
        private void doCallback2(String callbackKey, boolean success, String response) {

            try {
                JSONObject retObj = new JSONObject();
                retObj.put(_KEY_SUCCESS, success ? 1 : 0);
                retObj.put(_KEY_RESPONSE, TextUtils.isEmpty(response) ? new JSONObject("{}") : new JSONObject(response));
                mWebview.doJsCallback(callbackKey, response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Stores response as a plain string under the caller's key instead of "response", with no
         * JSON parsing.
         */
        private void doCallback(String callbackKey, boolean success, String defaultKey, String response) {
            try {
                JSONObject retObj = new JSONObject();
                retObj.put(_KEY_SUCCESS, success ? 1 : 0);
                retObj.put(defaultKey, response);
                mWebview.doJsCallback(callbackKey, retObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Fetches the account's cards for the payment flow. It posts the ACCID to the URL
         * configured under "payordqr", shows the pay-type window on a good reply, and answers
         * securityCallBack with a failure otherwise.
         */
        private void loadData() {
            // Emptying the old list means a click in a stale chooser finds no cards and does
            // nothing while the new request is pending.
            if (list != null && list.size() > 0) {
                list.clear();
            }
            String accid = HBApplication.getAccId();
            CardListInfoReq payOrderReq = new CardListInfoReq();
            Gson gson = new Gson();
            payOrderReq.setACCID(accid);
            String reqParam = gson.toJson(payOrderReq);
            AsyncHttpHelper.getInstance().post(mActivity, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mActivity, "payordqr"), reqParam,
                    new HttpCallBack<CardListInfoRsp>() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CardListInfoRsp response) {
                            // Only this exact return code counts as success; any other code shows
                            // a toast and sends a failure reply.
                            if (response.getRETCODE().equals("AAAAAAA")) {
                                list = response.getRESLIST();
                                if (list != null && list.size() > 0) {
                                    passWindowPayType = new MallSelectPayTypeWindow(
                                            MallWebviewActivity.this, response.getRESLIST(), onItemClickListener);
                                    passWindowPayType.showAtLocation((View) findViewById(R.id.webview),
                                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                } else {
                                    // A successful reply with no cards closes the activity after
                                    // the toast, and no failure callback is sent on this path.
                                    ToastUtil.showToast(MallWebviewActivity.this, R.string.failure_get_pay_type, 0);
                                    MallWebviewActivity.this.finish();
                                }
                            } else {
                                ToastUtil.showToast(MallWebviewActivity.this, R.string.failure_get_pay_type, 0);
                                doCallback(securityCallBack, false, (JSONObject) null);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CardListInfoRsp errorResponse) {
                            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                            doCallback(securityCallBack, false, (JSONObject) null);
                        }

                    });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView timers are process-wide, so resuming here pairs with pauseTimers in onPause and
        // restarts script timers for every WebView.
        mWebview.resumeTimers();
    }

    public void showLoading() {
        // m_pDialog is assigned in initViews; this call depends on that having run.
        m_pDialog.show();
    }

    public void hidLoading() {
        m_pDialog.hide();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebview.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void initContentView() {
        setContentView(R.layout.activity_webview);
    }

    /**
     * Assigns mWebview and m_pDialog, which onResume, onPause, init and the loading methods all
     * use, so it has to run before them.
     */
    protected void initViews() {
        //设置webview
        final BaseWebView webview = (BaseWebView) findViewById(R.id.webview);
        webview.init(this).
                setWebViewClientListener(this).
                setMessageHandler(mWebViewMessageHandler = new WebViewMessageHandler(webview, this));
        mWebview = webview;
        m_pDialog = new ICMProgressDialog(this);
        // The keyboard starts hidden, and ADJUST_RESIZE shrinks the layout when it opens instead
        // of covering the page.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //初始化安全键盘。
        KeyBoardListener.getInstance(this).init();
    }

    protected void init(Intent intent) {
        final String pageTag = intent.getStringExtra("pageTag");
        if (TextUtils.isEmpty(pageTag)) {
        }
        mWebview.loadUrl(URL_PREFIX);

    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Pages under the bundled asset folder stay inside the WebView (false means the WebView
        // loads them itself).
        if (url != null && url.startsWith(URL_BASE)) {
            return false;
        }
        if (url != null) {
            try {
                // Any other URL goes to an external viewer. If no app can handle it, the exception
                // is printed, and true still stops the WebView from loading it; a null URL also
                // returns true.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView webview, String url) {
    }

    //重写onkeydown
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: with history the page decides what happens, and without
        // history the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebview.canGoBack()) {
                testEvaluateJavascript();
                return true;
            } else {//如果不能回退则退出该页面
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void testEvaluateJavascript() {
        // Calls the page's onKeyDown(). evaluateJavascript returns the result JSON-encoded, so a
        // numeric -1 arrives as the text "-1" and closes the activity; any other value, including
        // null, goes back one history step. The call needs API 19.
        mWebview.evaluateJavascript("onKeyDown()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if ("-1".equals(value)) {
                            finish();
                        } else {
                            mWebview.goBack();
                        }
                    }
                }
        );
    }

    public void showToastLocal(String message) {
        // Shows a toast with duration argument 0.
        ToastUtil.showToast(MallWebviewActivity.this, message,
                0);
    }

    /**
     * Maps a card's account type to the order pay type: "00" gives "1", "06" gives "3", "07" gives
     * "2", and any other value, including null, gives "".
     */
    private String getOrderPayType(CardInfo cardInfo) {

        String s_Order_Pay_Type = "";

        if ("00".equals(cardInfo.getACCOUNTTYPE())) {
            s_Order_Pay_Type = "1";
        } else if ("06".equals(cardInfo.getACCOUNTTYPE())) {
            s_Order_Pay_Type = "3";
        } else if ("07".equals(cardInfo.getACCOUNTTYPE())) {
            s_Order_Pay_Type = "2";
        }
        return s_Order_Pay_Type;
    }

}

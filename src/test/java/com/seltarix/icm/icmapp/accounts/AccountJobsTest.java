/*
 * Drives the app's account, organisation, notice, feedback, door-access, mall, transfer, photo,
 * logout and update screens under Robolectric against the HTTP server that AppTestSupport runs.
 * Each test checks what the screens show and what that server's JSON data holds afterwards. setUp
 * resets the server and signs in account 10001 through login, which writes the session straight
 * into HBApplication and preferences instead of going through the login screen. Tests add rows
 * through db() before opening a screen, press views, wait with AppTestSupport.waitUntil for the
 * app's asynchronous requests, then read db() again. Helpers reach private popups and fields by
 * reflection and feed messages to the web pages' JavaScript bridge.
 */
package com.seltarix.icm.icmapp.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltarix.icm.icmapp.AppTestSupport;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.Home;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.access.QRAccessActivity;
import com.seltarix.icm.icmapp.access.RecordDetailActivity;
import com.seltarix.icm.icmapp.access.VisitorInputActivity;
import com.seltarix.icm.icmapp.access.VisitorRecordActivity;
import com.seltarix.icm.icmapp.access.CarRecordDetailActivity;
import com.seltarix.icm.icmapp.activity.NoticesActivity;
import com.seltarix.icm.icmapp.activity.NoticesDetailActivity;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.activity.AboutActivity;
import com.seltarix.icm.icmapp.activity.AccountOneOpenActivity;
import com.seltarix.icm.icmapp.activity.AccountOpenActivity;
import com.seltarix.icm.icmapp.activity.AccountTransferActivity;
import com.seltarix.icm.icmapp.activity.AppVersionActivity;
import com.seltarix.icm.icmapp.activity.DialogShowUVProgressActivity;
import com.seltarix.icm.icmapp.activity.DialogShowUpdateActivity;
import com.seltarix.icm.icmapp.activity.GetSmsActivity;
import com.seltarix.icm.icmapp.activity.GridImageActivity;
import com.seltarix.icm.icmapp.activity.LoginActivity;
import com.seltarix.icm.icmapp.activity.MainActivity;
import com.seltarix.icm.icmapp.activity.OrgMgrActivity;
import com.seltarix.icm.icmapp.activity.ScanPayPersonActivity;
import com.seltarix.icm.icmapp.activity.UseHelpActivity;
import com.seltarix.icm.icmapp.bean.AccountOrg;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.OpenAccountInfo;
import com.seltarix.icm.icmapp.control.wheel.widget.WheelView;
import com.seltarix.icm.icmapp.qrpay.bean.PersonQRData;
import com.seltarix.icm.icmapp.service.AppVersionUpdateService;
import com.seltarix.icm.icmapp.activity.FeedBackActivity;
import com.seltarix.icm.icmapp.activity.FeedBackAllPActivity;
import com.seltarix.icm.icmapp.activity.FeedBackPreviewActivity;
import com.seltarix.icm.icmapp.activity.OrgAddActivity;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.feedback.Bimp;
import com.seltarix.icm.icmapp.util.feedback.ImageItem;

import mall.MallWebviewActivity;
import mall.OAOWebViewActivity;
import webkit.BaseWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts, organisations, notices, feedback, door access and the mall against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before each test. It resets the server's data so rows a test adds or changes do not
     * reach the next test. It points attachment URLs at the server's attachment/ path, which the
     * photo test later reads back, and signs in account 10001.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetServer();
        HBApplication.setURL_ATTACHMENT(AppTestSupport.server().url() + "attachment/");
        login("10001");
    }

    /** The signed-in state the login leaves: ids, token and the holder's UserInfo. */
    static UserInfo login(String accId) throws Exception {
        // The holders row for accId must exist, and the mobile comes from the users row, or is the
        // empty string when there is none. The token is "t" plus the id, so 10001 gives "t10001",
        // the same value the about test stores as TOKEN. Tests call this again partway through to
        // switch holder, since each call replaces the signed-in ids.
        JsonObject h = find(db().getAsJsonArray("holders"), "ACCID", accId);
        JsonObject u = find(db().getAsJsonArray("users"), "ACCID", accId);
        UserInfo user = new Gson().fromJson(h, UserInfo.class);
        user.setMOBILE(u == null ? "" : u.get("MOBILE").getAsString());
        HBApplication.setAccId(accId);
        HBApplication.setOrgId(h.get("ORGID").getAsString());
        HBApplication.setOrgName("示范大学");
        HBApplication.setMOBILENO(user.getMOBILE());
        HBApplication.setToken("t" + accId);
        HBApplication.setUserInfo(user);
        // The same UserInfo is also stored through SharedPreferencesUtil under the "login" and
        // "UserInfo" keys, next to the copy held by HBApplication.
        SharedPreferencesUtil.saveCLS1("login", "UserInfo", user);
        return user;
    }

    /**
     * Returns the JSON the server answers from. Tests seed rows in it before a screen asks for
     * them, and read it afterwards to see what the app's requests changed.
     */
    static JsonObject db() throws Exception {
        return AppTestSupport.server().db();
    }

    /**
     * Linear search that returns the first element whose key holds value as a string, or null when
     * nothing matches. An element without the key makes get return null and getAsString throw, so
     * each element must carry it. Example: find(holders, "ACCID", "10001") gives that holder's
     * row.
     */
    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Returns null when no AlertDialog was built or the latest one is no longer showing, so
     * waitUntil keeps polling until a visible dialog carries the expected text. A showing dialog
     * with no message yields the string "null" through String.valueOf.
     */
    static String dialogMessage() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /**
     * Returns the text of the latest toast Robolectric recorded, so each check compares it right
     * after the action that should raise it.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Nine copies of the third seeded notice join the list, with INFOIDs 4 to 12. The counts below
     * fit twelve notices in all. Header, ten notices and footer make 12 rows. After the footer
     * fetches the next page, header, twelve notices and footer make 14, and row 12 is the last
     * notice.
     */
    @Test
    public void noticesPageAndDetail() throws Exception {
        JsonArray notices = db().getAsJsonArray("notices");
        for (int i = 4; i <= 12; i++) {
            JsonObject n = notices.get(2).getAsJsonObject().deepCopy();
            n.addProperty("INFOID", String.valueOf(i));
            n.addProperty("INFOSUBJECT", "通知" + i);
            notices.add(n);
        }
        NoticesActivity a = Robolectric.buildActivity(NoticesActivity.class).setup().get();
        ListView list = a.findViewById(R.id.notice_listview);
        // Polls because the list fills from the server's answer after setup has returned.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 12);
        // header row, the first page of ten, then the footer that loads the next page
        assertEquals("图书馆寒假开放时间调整", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.notice_title)).getText().toString());
        TextView footer = (TextView) list.getAdapter().getView(11, null, list);
        // The footer is a TextView, and clicking it asks for the next page.
        footer.performClick();
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 14);
        assertEquals("通知12", ((TextView) list.getAdapter().getView(12, null, list).findViewById(R.id.notice_title)).getText().toString());
        // Position 0 is the header, so position 2 is the second notice, and its id "2" is passed
        // on as the infoId extra.
        list.performItemClick(null, 2, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("2", next.getStringExtra("infoId"));
        NoticesDetailActivity d = Robolectric.buildActivity(NoticesDetailActivity.class, next).setup().get();
        android.webkit.WebView web = d.findViewById(R.id.webView_notices);
        // The detail page hands its HTML to loadDataWithBaseURL once the server answers, so the
        // test waits for that call before searching the body.
        AppTestSupport.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("一卡通系统升级公告"));
    }

    @Test
    public void doorCodeVisitorAndRecords() throws Exception {
        // Holder 10001 has door access. The screen fills the room text from the server and shows
        // the bottom bar that starts the visitor form.
        QRAccessActivity a = Robolectric.buildActivity(QRAccessActivity.class,
                new Intent().putExtra("operate", "门禁")).setup().get();
        TextView room = a.findViewById(R.id.code_update_text);
        AppTestSupport.waitUntil(() -> room.getText().length() > 0);
        assertEquals("学生公寓1号楼302", room.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lBottom).getVisibility());
        // The bar starts VisitorInputActivity for a result. Its intent is kept so the result can
        // later be handed back to this screen.
        a.findViewById(R.id.lBottom).performClick();
        Intent form = shadowOf(a).getNextStartedActivityForResult().intent;
        VisitorInputActivity in = Robolectric.buildActivity(VisitorInputActivity.class, form).setup().get();
        ((EditText) in.findViewById(R.id.edt_visitor_name)).setText("赵六");
        ((EditText) in.findViewById(R.id.edt_visitor_phone)).setText("123");
        // The form rejects a three-digit phone itself with the lable_pre_phone_error toast, before
        // any result is set.
        in.findViewById(R.id.btn_visitor_submit).performClick();
        assertEquals(in.getString(R.string.lable_pre_phone_error), toast());
        ((EditText) in.findViewById(R.id.edt_visitor_phone)).setText("13900000004");
        ((EditText) in.findViewById(R.id.edt_visitor_reason)).setText("参观");
        in.findViewById(R.id.btn_visitor_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
        // The two activities are built separately, so the form's result intent is delivered to the
        // door screen by hand through receiveResult.
        shadowOf(a).receiveResult(form, Activity.RESULT_OK, shadowOf(in).getResultIntent());
        TextView name = a.findViewById(R.id.tv_name);
        AppTestSupport.waitUntil(() -> "赵六".equals(name.getText().toString()));
        // The first visitor in the server's lists is expected to carry the phone typed in the
        // form.
        JsonObject visitor = db().getAsJsonObject("accounts").getAsJsonObject("lists").getAsJsonArray("visitors").get(0).getAsJsonObject();
        assertEquals("13900000004", visitor.get("VISITORPHONE").getAsString());

        a.findViewById(R.id.ll_visite_list).performClick();
        VisitorRecordActivity r = Robolectric.buildActivity(VisitorRecordActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView visitors = r.findViewById(R.id.listview_visitor_record);
        // The visitor list holds four rows, and position 2 opens a record detail whose reason is
        // checked.
        AppTestSupport.waitUntil(() -> visitors.getAdapter().getCount() == 4);
        visitors.performItemClick(null, 2, 0);
        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
        assertEquals("参观", ((TextView) detail.findViewById(R.id.tv_reason)).getText().toString());
        // The radio switches to the car list, whose adapter can still be unset at first, hence the
        // null check in the wait.
        r.findViewById(R.id.radio_car_invite).performClick();
        ListView cars = r.findViewById(R.id.listview_car_record);
        AppTestSupport.waitUntil(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 4);
        cars.performItemClick(null, 2, 0);
        CarRecordDetailActivity car = Robolectric.buildActivity(CarRecordDetailActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
        assertEquals("京A12345", ((TextView) car.findViewById(R.id.tv_car_num)).getText().toString());

        // the owner deletes the invite: the code is no longer valid
        a.findViewById(R.id.header_white_right_txt).performClick();
        // The header's right text deletes the invite and the door screen finishes. The visitor row
        // read earlier is then expected to show EFFECNUMBER 0.
        AppTestSupport.waitUntil(a::isFinishing);
        assertEquals("0", visitor.get("EFFECNUMBER").getAsString());

        // a holder without door access sees the server's message, then the screen closes
        login("10002");
        // Holder 10002 opens the screen with no extras. The server's refusal text appears in
        // tv_error_msg, and the screen then finishes on its own.
        QRAccessActivity none = Robolectric.buildActivity(QRAccessActivity.class).setup().get();
        TextView error = none.findViewById(R.id.tv_error_msg);
        AppTestSupport.waitUntil(() -> "未开通门禁".equals(error.getText().toString()));
        AppTestSupport.waitUntil(none::isFinishing);
    }

    @Test
    public void classOneAccountThroughTheBankPage() throws Exception {
        // 李四, who has no class I account yet (the seeded 张三 has his)
        login("10002");
        // The screen reads the holder from a Bundle under "userInfo", nested in the intent's
        // "bundle" extra. The same bundle is reused for the second attempt below.
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", HBApplication.getUserInfo());
        ActivityController<AccountOneOpenActivity> c = Robolectric.buildActivity(AccountOneOpenActivity.class,
                new Intent().putExtra("bundle", bundle)).setup();
        AccountOneOpenActivity a = c.get();
        ((EditText) a.findViewById(R.id.edt_account_no)).setText("6217001234");
        // A ten-digit number is refused locally with the lable_cardno1 toast. The sixteen-digit
        // number passes, and the server's answer starts the bank web page.
        a.findViewById(R.id.btn_account_open_next).performClick();
        assertEquals(a.getString(R.string.lable_cardno1), toast());
        ((EditText) a.findViewById(R.id.edt_account_no)).setText("6217009876543210");
        a.findViewById(R.id.btn_account_open_next).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        OAOWebViewActivity page = Robolectric.buildActivity(OAOWebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        BaseWebView web = page.findViewById(R.id.webview);
        // the bank's page, as the browser posts reqMsg to reqUrl and then submits its form
        String reqMsg = new Gson().fromJson(page.getIntent().getStringExtra("rawJsonResponse"), JsonObject.class).get("reqMsg").getAsString();
        // reqMsg is taken from the JSON the app passed in the rawJsonResponse extra. It is then
        // posted to the server's oaoPage and oaoConfirm paths, playing the two steps the bank's
        // page would run.
        assertTrue(post("oaoPage", reqMsg).contains("6217009876543210"));
        String done = post("oaoConfirm", reqMsg);
        // The confirm answer holds url= followed by the front URL, up to the next double quote.
        // The substring cuts exactly that span, so an answer without url= would not yield the URL.
        String frontUrl = done.substring(done.indexOf("url=") + 4, done.indexOf('"', done.indexOf("url=")));
        // Handing the front URL to the page's WebViewClient plays the bank's return to the app.
        // Idling the main looper runs what that posts, after which both the web page and the
        // account screen have finished.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, frontUrl);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertTrue(a.isFinishing());
        // The bank account number is now stored on card B1000207.
        JsonObject account = find(db().getAsJsonArray("cards"), "CARDNO", "B1000207");
        assertEquals("6217009876543210", account.get("CARDBANKACCOUNT").getAsString());
        // a second binding is refused with the server's message
        c.destroy();
        // The first controller is destroyed before a second screen opens with the same bundle.
        // This time the server refuses the already bound account, and its message appears as a
        // toast.
        AccountOneOpenActivity again = Robolectric.buildActivity(AccountOneOpenActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        ((EditText) again.findViewById(R.id.edt_account_no)).setText("6217009876543210");
        again.findViewById(R.id.btn_account_open_next).performClick();
        AppTestSupport.waitUntil(() -> "已绑定一类户".equals(toast()));
    }

    /**
     * POSTs the body as UTF-8 to a path under the server's URL and returns the reply as text.
     * HttpURLConnection throws from getInputStream on an error status, which fails the test.
     */
    static String post(String path, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppTestSupport.server().url() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new String(appserverRead(c.getInputStream()), "UTF-8");
    }

    /**
     * Copies the stream into a byte array in 4096-byte reads until read returns -1. The stream is
     * left open, so the version test can read a single zip entry this way and close the stream
     * itself.
     */
    static byte[] appserverRead(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    /** Sends a page's message to the app's bridge and returns the JS callback it loads for the key. */
    static String bridge(BaseWebView web, String action, String inObj, String key) throws Exception {
        // The page's bridge object is looked up by the name "__nativeBridge", and its postMessage
        // is called by reflection because its class is only known at run time.
        Object b = shadowOf(web).getJavascriptInterface("__nativeBridge");
        java.lang.reflect.Method m = b.getClass().getMethod("postMessage", String.class);
        m.setAccessible(true);
        // inObj is inserted as it is and must already be valid JSON, while action and key are
        // quoted here. For key "k1" the wait ends once the last loaded URL contains 'k1'.
        m.invoke(b, "{\"action\":\"" + action + "\",\"inObj\":" + inObj + ",\"callbackKey\":\"" + key + "\"}");
        AppTestSupport.waitUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("'" + key + "'"));
        // Escaped quotes and backslashes in the javascript: URL are undone so callers can search
        // the plain JSON text.
        return shadowOf(web).getLastLoadedUrl().replace("\\'", "'").replace("\\\\", "\\");
    }

    @Test
    public void mallPageBuysWithThePayKeyboard() throws Exception {
        // Home.grid with the mall label builds the intent the home grid would send, and the page
        // is loaded from the app's bundled assets.
        MallWebviewActivity a = Robolectric.buildActivity(MallWebviewActivity.class,
                Home.grid(RuntimeEnvironment.getApplication().getString(R.string.string_mall))).setup().get();
        BaseWebView web = a.findViewById(R.id.webview);
        assertEquals("file:///android_asset/h5/views/index.html", shadowOf(web).getLastLoadedUrl());
        // httpPost through the bridge sends the page's request to the server's mall/goods path and
        // returns the answer to callback k1.
        assertTrue(bridge(web, "httpPost", "{\"url\":\"mall/goods\",\"requestObj\":\"{}\"}", "k1").contains("笔记本"));
        Object b = shadowOf(web).getJavascriptInterface("__nativeBridge");
        java.lang.reflect.Method m = b.getClass().getMethod("postMessage", String.class);
        m.setAccessible(true);
        // showLoading and hidLoading carry an empty callbackKey and answer nothing. They only
        // toggle the static m_pDialog.
        m.invoke(b, "{\"action\":\"showLoading\",\"inObj\":{},\"callbackKey\":\"\"}");
        assertTrue(MallWebviewActivity.m_pDialog.isShowing());
        m.invoke(b, "{\"action\":\"hidLoading\",\"inObj\":{},\"callbackKey\":\"\"}");
        assertTrue(!MallWebviewActivity.m_pDialog.isShowing());
        // showKeyBoard first opens the pay-type popup. Its answer to k2 arrives only after a pay
        // type and a password have been chosen.
        m.invoke(b, "{\"action\":\"showKeyBoard\",\"inObj\":{},\"callbackKey\":\"k2\"}");
        AppTestSupport.waitUntil(() -> payTypes() != null && payTypes().isShowing());
        ListView types = payTypes().getContentView().findViewById(R.id.lv_pay_set);
        // the main account's row (the seeded class I account, PAYORDER "", is listed first)
        java.util.List<?> accounts = (java.util.List<?>) field(a, "list");
        // Row positions in the popup follow the activity's private list, so the loop clicks the
        // position of each entry whose ACCOUNTTYPE is "00".
        for (int i = 0; i < accounts.size(); i++) {
            if ("00".equals(((CardInfo) accounts.get(i)).getACCOUNTTYPE())) {
                types.performItemClick(null, i, i);
            }
        }
        // After the pay type is chosen, the password popup, held in a static field, takes the six
        // digits, and confirming it answers k2.
        android.widget.PopupWindow pwd = (android.widget.PopupWindow) field(MallWebviewActivity.class, "passWindow");
        ((EditText) pwd.getContentView().findViewById(R.id.pwd_edit)).setText("123456");
        pwd.getContentView().findViewById(R.id.pwd_confirm).performClick();
        AppTestSupport.waitUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("'k2'"));
        // The keyboard's response names payType "1". The same object is reused as the pay request
        // after the account and goods ids are added.
        JsonObject keyboard = new Gson().fromJson(callbackJson(shadowOf(web).getLastLoadedUrl()), JsonObject.class).getAsJsonObject("response");
        assertEquals("1", keyboard.get("payType").getAsString());
        keyboard.addProperty("ACCID", "10001");
        keyboard.addProperty("goodsId", "G001");
        // requestObj must be a JSON string, so Gson encodes the object's text once more into a
        // quoted, escaped string value.
        String pay = bridge(web, "httpPost", "{\"url\":\"mall/pay\",\"requestObj\":" + new Gson().toJson(keyboard.toString()) + "}", "k3");
        assertTrue(pay, pay.contains("AAAAAAA"));
        // Card A10001 holds 49500 after the purchase.
        assertEquals("49500", find(db().getAsJsonArray("cards"), "CARDNO", "A10001").get("CARDBALANCE").getAsString());
        // a wrong password pays nothing
        keyboard.addProperty("passWord", "MDAwMDAw");
        // A different passWord value makes the server answer with the code checked here, and the
        // balance stays at 49500.
        assertTrue(bridge(web, "httpPost", "{\"url\":\"mall/pay\",\"requestObj\":" + new Gson().toJson(keyboard.toString()) + "}", "k4").contains("CAM0202"));
        assertEquals("49500", find(db().getAsJsonArray("cards"), "CARDNO", "A10001").get("CARDBALANCE").getAsString());
    }

    /**
     * The server has no shop/goods path. The bridge still calls back, with JSON carrying success
     * 0, so the page gets a failure rather than no answer.
     */
    @Test
    public void mallPageGetsAFailureWhenTheServerRefusesItsPost() throws Exception {
        MallWebviewActivity a = Robolectric.buildActivity(MallWebviewActivity.class,
                Home.grid(RuntimeEnvironment.getApplication().getString(R.string.string_mall))).setup().get();
        BaseWebView web = a.findViewById(R.id.webview);
        // a path the server does not have: it answers 404
        assertTrue(callbackJson(bridge(web, "httpPost", "{\"url\":\"shop/goods\",\"requestObj\":\"{}\"}", "k1")).contains("\"success\":0"));
    }

    /**
     * Reads the static pay-type popup field of MallWebviewActivity. It is null until showKeyBoard
     * has built it, which is why the wait checks for null first.
     */
    static android.widget.PopupWindow payTypes() {
        return (android.widget.PopupWindow) field(MallWebviewActivity.class, "passWindowPayType");
    }

    /** The JSON the app hands to invokeJsCallback in a javascript: URL. */
    static String callbackJson(String url) {
        // For a URL shaped like invokeJsCallback('k2','{...}'); the search for "'," lands on the
        // quote that closes the key. Adding 3 skips that quote, the comma and the quote opening
        // the JSON. lastIndexOf("');") stops before the closing quote, and the escapes are then
        // undone as in bridge.
        String s = url.substring(url.indexOf("',") + 3, url.lastIndexOf("');"));
        return s.replace("\\'", "'").replace("\\\\", "\\");
    }

    /**
     * Accepts either an instance or a Class, and for a Class reads the field as static with a null
     * receiver. getDeclaredField looks only at that exact class, not its superclasses. Any
     * reflection failure becomes an AssertionError that fails the test.
     */
    static Object field(Object owner, String name) {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void feedbackWithPhotos() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Sending with no text is refused with the feed_back_idea_none toast. With no pictures
        // picked, grid cell 0 then opens the album screen.
        a.findViewById(R.id.header_white_right_txt).performClick();
        assertEquals(a.getString(R.string.feed_back_idea_none), toast());
        android.widget.GridView grid = a.findViewById(R.id.add_picture);
        grid.performItemClick(null, 0, 0);
        assertEquals(FeedBackAllPActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // what the album screen hands back: one picture on disk
        java.io.File jpg = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        java.io.FileOutputStream out = new java.io.FileOutputStream(jpg);
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ImageItem item = new ImageItem();
        item.imagePath = jpg.getPath();
        // Bimp.tempSelectBitmap is a static list the feedback screens share. Adding the same item
        // twice counts as two picks of one file.
        Bimp.tempSelectBitmap.add(item);
        Bimp.tempSelectBitmap.add(item);
        // a picture is looked at and one is taken out again
        grid.performItemClick(null, 0, 0);
        // With pictures present, cell 0 opens the preview at the first of two, titled 1/2. Its
        // delete removes one entry from the shared list.
        FeedBackPreviewActivity preview = Robolectric.buildActivity(FeedBackPreviewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.header_white_title)).getText().toString());
        preview.findViewById(R.id.preview_delete).performClick();
        assertEquals(1, Bimp.tempSelectBitmap.size());
        // The idea field is a container whose first child is the EditText.
        EditText text = (EditText) ((android.view.ViewGroup) a.findViewById(R.id.write_idea)).getChildAt(0);
        text.setText("食堂刷卡太慢");
        a.findViewById(R.id.header_white_right_txt).performClick();
        // The report goes out with the remaining picture and the screen finishes. The server keeps
        // one picture, and the shared list is emptied afterwards.
        AppTestSupport.waitUntil(a::isFinishing);
        JsonObject f = db().getAsJsonObject("accounts").getAsJsonObject("lists").getAsJsonArray("feedbacks").get(0).getAsJsonObject();
        assertEquals("食堂刷卡太慢", f.get("PROBLEMDESC").getAsString());
        assertEquals(1, f.getAsJsonArray("PICTURES").size());
        assertEquals(0, Bimp.tempSelectBitmap.size());
    }

    /**
     * Seeds a second organisation, 1002, with holder 10005 and card 30190001, both copied from
     * holder 10004's rows so only the changed ids differ. organisationsSwitchAndDelete reuses this
     * whole test as its setup.
     */
    @Test
    public void addOrganisationByCard() throws Exception {
        JsonObject org = new JsonObject();
        org.addProperty("ORGID", "1002");
        org.addProperty("ORGNAME", "示范学院");
        db().getAsJsonArray("orgs").add(org);
        JsonObject h = find(db().getAsJsonArray("holders"), "ACCID", "10004").deepCopy();
        h.addProperty("ACCID", "10005");
        h.addProperty("ORGID", "1002");
        h.addProperty("ACCNAME", "张三");
        db().getAsJsonArray("holders").add(h);
        JsonObject card = find(db().getAsJsonArray("cards"), "ACCID", "10004").deepCopy();
        card.addProperty("ACCID", "10005");
        card.addProperty("CARDNO", "30190001");
        db().getAsJsonArray("cards").add(card);
        OrgAddActivity a = Robolectric.buildActivity(OrgAddActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.ed_cardNum)).setText("30190001");
        ((EditText) a.findViewById(R.id.et_holderName)).setText("张三");
        ((EditText) a.findViewById(R.id.et_payPwd)).setText("111111");
        // A wrong pay password is refused with error_add_org_wrong_pwd. 000000 is accepted and the
        // screen finishes.
        a.findViewById(R.id.btn_confirm).performClick();
        AppTestSupport.waitUntil(() -> a.getString(R.string.error_add_org_wrong_pwd).equals(toast()));
        ((EditText) a.findViewById(R.id.et_payPwd)).setText("000000");
        a.findViewById(R.id.btn_confirm).performClick();
        AppTestSupport.waitUntil(a::isFinishing);
        // The signed-in mobile's links now list 10001 followed by 10005.
        assertEquals("[\"10001\",\"10005\"]", db().getAsJsonObject("accounts").getAsJsonObject("links").get("13800000001").toString());
    }

    @Test
    public void classThreeAccountWithBankSmsCode() throws Exception {
        AccountOpenActivity a = Robolectric.buildActivity(AccountOpenActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edt_name)).setText("张三");
        // Tapping the id-type field shows the wheel panel. Item 2, confirmed with the sure button,
        // shows its label and is sent on as id type "03".
        a.findViewById(R.id.edt_id_type).performClick();
        WheelView wheel = a.findViewById(R.id.wh_IdType_time);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_IdType).getVisibility());
        wheel.setCurrentItem(2);
        a.findViewById(R.id.tv_placeIdType_sure).performClick();
        assertEquals("护照", ((TextView) a.findViewById(R.id.edt_id_type)).getText().toString());
        ((EditText) a.findViewById(R.id.edt_id_no)).setText("110101199901011234");
        ((EditText) a.findViewById(R.id.edt_account_no)).setText("6217001234567890123");
        ((EditText) a.findViewById(R.id.edt_account_phone)).setText("13800000001");
        // With name, id, account and phone filled in, the next button is enabled.
        assertTrue(a.findViewById(R.id.btn_account_open_next).isEnabled());
        a.findViewById(R.id.btn_account_open_next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("03", ((OpenAccountInfo) next.getSerializableExtra("openAccountInfo")).getIdType());
        GetSmsActivity sms = Robolectric.buildActivity(GetSmsActivity.class, next).setup().get();
        sms.findViewById(R.id.get_sms_code).performClick();
        AppTestSupport.waitUntil(() -> sms.getString(R.string.lable_sent_sms).equals(toast()));
        // Reads back the code the server stored under the mobile in accounts.sms. The wrong
        // attempt uses "111111" when that code is "000000" and "000000" otherwise, so it always
        // differs.
        String code = db().getAsJsonObject("accounts").getAsJsonObject("sms").getAsJsonObject("13800000001").get("code").getAsString();
        ((EditText) sms.findViewById(R.id.openaccount_sms_code)).setText(code.equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.btn_openaccount_confirm).performClick();
        AppTestSupport.waitUntil(() -> sms.getString(R.string.open_iii_account_code_noept).equals(toast()));
        ((EditText) sms.findViewById(R.id.openaccount_sms_code)).setText(code);
        sms.findViewById(R.id.btn_openaccount_confirm).performClick();
        // The right code binds the bank account to card B1000106 and shows the success panel. Its
        // sure button also finishes the first screen.
        AppTestSupport.waitUntil(() -> sms.findViewById(R.id.rl_open_success).getVisibility() == View.VISIBLE);
        assertEquals("6217001234567890123", find(db().getAsJsonArray("cards"), "CARDNO", "B1000106").get("CARDBANKACCOUNT").getAsString());
        sms.findViewById(R.id.btn_sure).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void transferLooksUpThePayeeAndListsRecentOnes() throws Exception {
        // Adds a users row so mobile 13800000002 resolves to account 10002.
        JsonObject u = new JsonObject();
        u.addProperty("MOBILE", "13800000002");
        u.addProperty("ACCID", "10002");
        db().getAsJsonArray("users").add(u);
        AccountTransferActivity a = Robolectric.buildActivity(AccountTransferActivity.class).setup().get();
        EditText key = a.findViewById(R.id.edit_account);
        // An unknown mobile gets the lable_pre_phonefail dialog. A fourteen-digit account number
        // the server does not know gets the server's own message.
        key.setText("13800000009");
        a.findViewById(R.id.btn_next).performClick();
        AppTestSupport.waitUntil(() -> a.getString(R.string.lable_pre_phonefail).equals(dialogMessage()));
        key.setText("20190020000000");
        a.findViewById(R.id.btn_next).performClick();
        AppTestSupport.waitUntil(() -> "账号不存在".equals(dialogMessage()));
        // the mobile manages two accounts: the app lists both, with their photos, to choose from
        JsonArray links = new JsonArray();
        links.add("10002");
        links.add("10001");
        JsonObject linked = new JsonObject();
        linked.add("13800000002", links);
        JsonObject accounts = new JsonObject();
        accounts.add("links", linked);
        // Replaces the whole accounts object with one whose links map that mobile to accounts
        // 10002 and 10001.
        db().add("accounts", accounts);
        // Entered with hyphens, the mobile still finds both accounts, which are offered in a
        // dialog list of two rows.
        key.setText("138-0000-0002");
        a.findViewById(R.id.btn_next).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        ListView choose = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(2, choose.getAdapter().getCount());
        // Row 0 starts ScanPayPersonActivity with the payee's account code in a PersonQRData
        // extra.
        choose.performItemClick(null, 0, 0);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(ScanPayPersonActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("20191000000002", ((PersonQRData) pay.getSerializableExtra("person")).getAccCode());

        ScanPayPersonActivity p = Robolectric.buildActivity(ScanPayPersonActivity.class, pay).setup().get();
        EditText money = p.findViewById(R.id.edit_money);
        // The amount field gets focus before typing. The password popup is then read from the
        // private passWindow field.
        shadowOf(p).setCurrentFocus(money);
        money.setText("1");
        p.findViewById(R.id.btn_pay).performClick();
        View popup = ((android.widget.PopupWindow) field(p, "passWindow")).getContentView();
        ((EditText) popup.findViewById(R.id.pwd_edit)).setText("123456");
        popup.findViewById(R.id.pwd_confirm).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(p).peekNextStartedActivity() != null);
        // Once the pay screen has started its next activity, card A10002 holds 8900 after the
        // payment of 1.
        assertEquals("8900", find(db().getAsJsonArray("cards"), "CARDNO", "A10002").get("CARDBALANCE").getAsString());

        // the payee shows among the recent transfers, with the photo the server keeps for them
        db().getAsJsonObject("accounts").getAsJsonObject("photos").addProperty("photos/20191000000002.jpg", "FFD8FFD9");
        // The photo was added under accounts.photos just before. A new transfer screen lists the
        // payee once among recent transfers, as a map row with name and icon.
        AccountTransferActivity again = Robolectric.buildActivity(AccountTransferActivity.class).setup().get();
        ListView recent = again.findViewById(R.id.listView);
        AppTestSupport.waitUntil(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 1);
        @SuppressWarnings("unchecked")
        java.util.Map<String, String> row = (java.util.Map<String, String>) recent.getAdapter().getItem(0);
        assertEquals("李四", row.get("name"));
        assertEquals("photos/20191000000002.jpg", row.get("icon"));
        // the row pays the payee again, found by their account number
        Home.forgetStarted();
        // Clicking the row looks the payee up again by account code and starts the pay screen for
        // the same code.
        recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
        AppTestSupport.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("20191000000002", ((PersonQRData) shadowOf(again).getNextStartedActivity().getSerializableExtra("person")).getAccCode());
    }

    @Test
    public void photoUploadIsKeptAsTheHoldersPicture() throws Exception {
        // Home.settings with update_photo builds the intent the settings screen sends for this
        // item.
        GridImageActivity a = Robolectric.buildActivity(GridImageActivity.class, Home.settings(R.id.update_photo)).setup().get();
        java.io.File jpg = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        java.io.FileOutputStream out = new java.io.FileOutputStream(jpg);
        android.graphics.Bitmap.createBitmap(50, 50, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // UploadImages is called directly with a file URI to a 50 by 50 JPEG in the cache dir,
        // without going through a picker.
        a.UploadImages(android.net.Uri.fromFile(jpg));
        AppTestSupport.waitUntil(a::isFinishing);
        assertEquals(a.getString(R.string.lable_modifyimg_success), toast());
        // The server keeps the photo under a path starting with "1001/". The app's UserInfo holds
        // the same path without those five characters, so substring(5) compares the two.
        String path = find(db().getAsJsonArray("holders"), "ACCID", "10001").get("PHOTOPATH").getAsString();
        assertTrue(path.startsWith("1001/"));
        assertEquals(path.substring(5), HBApplication.getUserInfo().getPHOTOPATH());
        // The file is fetched back from the attachment URL set in setUp, and its first two bytes
        // are checked.
        byte[] served = appserverRead(new java.net.URL(AppTestSupport.server().url() + "attachment/" + path).openStream());
        assertEquals((byte) 0xFF, served[0]);
        assertEquals((byte) 0xD8, served[1]);
    }

    @Test
    public void aboutLogoutClearsTheLoginAndShowsLogin() throws Exception {
        // MainActivity is built first so MainActivity.instance exists and logout can finish it.
        Robolectric.buildActivity(MainActivity.class).setup();
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A token is put in the default preferences so the test can see logout remove it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(a).edit().putString("TOKEN", "t10001").apply();
        ListView menu = a.findViewById(R.id.about_listview);
        // Menu item 0 opens the help screen, which lists three entries.
        menu.performItemClick(null, 0, 0);
        UseHelpActivity help = Robolectric.buildActivity(UseHelpActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(3, ((ListView) help.findViewById(R.id.use_help_listview)).getAdapter().getCount());
        // Logout asks for confirmation in a popup. Confirming finishes both screens, starts
        // LoginActivity, drops TOKEN and keeps MOBILE at 13800000001.
        a.findViewById(R.id.tv_logout).performClick();
        android.widget.PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.ll_confirm).performClick();
        assertTrue(a.isFinishing());
        assertTrue(MainActivity.instance.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(a);
        assertEquals(null, prefs.getString("TOKEN", null));
        assertEquals("13800000001", prefs.getString("MOBILE", null));
    }

    /**
     * With MainActivity.instance null at logout, the about screen still finishes and starts
     * LoginActivity.
     */
    @Test
    public void logoutWithoutTheMainScreenStillShowsLogin() throws Exception {
        // the process was restored on this screen: the main screen was never created
        MainActivity.instance = null;
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        a.findViewById(R.id.tv_logout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_confirm).performClick();
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionScreenDownloadsThePackageTheInstallerOpens() throws Exception {
        // the login's account info names the server's newer version and its package
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Requests go to the server's HTTPS address in this test. The real login screen signs in,
        // so its account info can name the newer version.
        HBApplication.setREQURL(AppTestSupport.server().httpsUrl());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("abc123");
        login.findViewById(R.id.login_btn).performClick();
        // The wait ends when the login screen starts its next activity, after the sign-in answer
        // has been handled.
        AppTestSupport.waitUntil(() -> shadowOf(login).getNextStartedActivity() != null);
        AppVersionActivity a = Robolectric.buildActivity(AppVersionActivity.class).setup().get();
        // The version screen opens an AlertDialog naming 1.1.0. Its positive button, once the main
        // looper is idled, starts AppVersionUpdateService with the package URL.
        assertTrue(dialogMessage(), dialogMessage().startsWith("发现新版本") && dialogMessage().contains("1.1.0"));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppTestSupport.server().httpsUrl() + "download/hb_icmapp_1.1.0.apk", start.getStringExtra("downloadURL"));
        // The service is built and started by hand with that intent. It downloads the package and
        // starts an activity whose data URI points at the saved file.
        Robolectric.buildService(AppVersionUpdateService.class, start).create().startCommand(0, 1);
        AppTestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        java.io.File apk = new java.io.File(install.getData().getPath());
        assertEquals("hb_icmapp_1.1.0.apk", apk.getName());
        // The downloaded package is a zip whose first entry is version.txt, holding "1.1.0".
        java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.FileInputStream(apk));
        assertEquals("version.txt", zip.getNextEntry().getName());
        assertEquals("1.1.0", new String(appserverRead(zip), "UTF-8"));
        zip.close();
        // the downloaded package checks out against the MD5 the server named: the screen offers to install it
        Robolectric.buildActivity(AppVersionActivity.class).setup();
        // A second version screen now finds the package already downloaded and offers it, with a
        // message starting "新版本已下载".
        assertTrue(dialogMessage(), dialogMessage().startsWith("新版本已下载"));
    }

    @Test
    public void organisationsSwitchAndDelete() throws Exception {
        // Reuses addOrganisationByCard to link organisation 1002 to this mobile. It then signs in
        // 10001 again and keeps that UserInfo for comparison.
        addOrganisationByCard();
        UserInfo loggedIn = login("10001");
        OrgMgrActivity a = Robolectric.buildActivity(OrgMgrActivity.class, Home.settings(R.id.orgName)).setup().get();
        ListView list = a.findViewById(R.id.org_list);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        // the list asks for the default organisation's account info itself: let that answer come first
        AppTestSupport.waitUntil(() -> HBApplication.getUserInfo() != loggedIn);
        AccountOrg second = (AccountOrg) list.getAdapter().getItem(1);
        assertEquals("示范学院", second.getORGNAME());
        // the row's menu sets the second organisation as the default: the app switches to its account
        list.getAdapter().getView(1, null, list).performClick();
        // Clicking a row opens its menu popup, and ll_menu1 makes that row the default. The ids
        // switch at once, while the new UserInfo arrives later, hence the wait.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_menu1).performClick();
        assertEquals("10005", HBApplication.getAccId());
        assertEquals("1002", HBApplication.getOrgId());
        AppTestSupport.waitUntil(() -> "10005".equals(HBApplication.getUserInfo().getACCID()));
        // and deletes the first one after the confirmation
        list.getAdapter().getView(0, null, list).performClick();
        // ll_menu2 on row 0 asks for confirmation, and ll_confirm deletes the organisation. That
        // leaves one row and only 10005 in the mobile's links.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_menu2).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_confirm).performClick();
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("[\"10005\"]", db().getAsJsonObject("accounts").getAsJsonObject("links").get("13800000001").toString());
    }

    @Test
    public void updateDialogDownloadsButRefusesAPackageNotSignedAsThisApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The download URL, remark and force flag come from the server's appVersion entry.
        // filePath names a file in the cache dir that is never created here.
        JsonObject v = db().getAsJsonObject("appVersion");
        java.io.File old = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "old.apk");
        // what MainActivity hands on after isCheckArVersion_url
        Intent ask = new Intent().putExtra("downloadURL", AppTestSupport.server().httpsUrl() + v.get("url").getAsString())
                .putExtra("remark", v.get("remark").getAsString()).putExtra("isForce", false).putExtra("filePath", old.getPath());
        // The dialog shows the remark, and confirming starts the progress screen, which downloads
        // from the server.
        DialogShowUpdateActivity d = Robolectric.buildActivity(DialogShowUpdateActivity.class, ask).setup().get();
        assertEquals("修复已知问题", ((TextView) d.findViewById(R.id.message)).getText().toString());
        d.findViewById(R.id.confirm_btn).performClick();
        DialogShowUVProgressActivity p = Robolectric.buildActivity(DialogShowUVProgressActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        // The package location the app uses, built from HBApplication's path and name.
        java.io.File apk = new java.io.File(HBApplication.APP_PATH, HBApplication.APP_ND_NAME);
        // The progress screen's private textview ends on lable_download_fail. No file remains at
        // that location, and no further activity is started.
        AppTestSupport.waitUntil(() -> p.getString(R.string.lable_download_fail).equals(String.valueOf(((TextView) field(p, "textview")).getText())));
        assertTrue(!apk.exists());
        assertEquals(null, shadowOf(p).getNextStartedActivity());
    }
}

/*
 * Exercises QR pay and push end to end. Screens run under Robolectric, payments are posted
 * straight to the AppServer over HTTP, and pushes travel through the MQTT broker at
 * MqttTestBroker.url(). setUp resets the server and the static pay-code stores and logs in ACC.
 * Tests that need pushes call startPush, which also opens the shared listener client. tearDown
 * pauses the timed screens, destroys the push service and closes that client. Results are read
 * from started intents, views, private fields read by reflection, and card balances in the
 * server's db, where amounts are in hundredths (a 1250 payment takes 50000 to 48750).
 */
package com.seltarix.icm.icmapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.preference.PreferenceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.seltarix.icm.icmapp.AppTestSupport;
import com.seltarix.icm.icmapp.CancelResultActivity;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.Home;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.qrpay.QRPaymentManager;
import com.seltarix.icm.icmapp.qrpay.UnipayUserPayCodeDbBase;
import com.seltarix.icm.icmapp.qrpay.UserPayCodeDbBase;
import com.seltarix.icm.icmapp.qrpay.bean.MercQRData;
import com.seltarix.icm.icmapp.qrpay.bean.PersonQRData;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.push.DeviceService;
import com.seltarix.icm.push.MqttTestBroker;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** QR pay and push against the server stand-in and a mosquitto broker. */
@RunWith(RobolectricTestRunner.class)
public class QrPayTest {
    /**
     * The account logged in by setUp; payments made as ACC in these tests change the balance read
     * by balance("1").
     */
    static final String ACC = "20191000000001";
    /**
     * Used both for the logged-in user and for the logout topic icmapp/logout/<MOBILE>, so the two
     * must agree.
     */
    static final String MOBILE = "13800000001";

    private Application app;
    private AppServer server;
    private ServiceController<DeviceService> push;
    /**
     * Payloads received by listener; they are added from the MQTT client's callback thread, hence
     * the synchronized list, and tests wait for it to become non-empty.
     */
    final List<String> pushes = Collections.synchronizedList(new ArrayList<String>());
    /**
     * One MQTT client shared by listen and by the tests' own publish calls; it is created on the
     * first listen and closed in tearDown.
     */
    private MqttClient listener;
    // screens that refresh their codes on a timer until paused
    private final List<ActivityController<?>> timed = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppTestSupport.server();
        // The server is reset and both static pay-code store holders are set to null before
        // logging in, so no store object from an earlier test is reused.
        AppTestSupport.resetServer();
        UserPayCodeDbBase.dbBase = null;
        UnipayUserPayCodeDbBase.dbBaseUni = null;
        login(ACC);
    }

    @After
    public void tearDown() throws Exception {
        // Screens are paused first so their timers stop before the push service and the MQTT
        // client are taken down.
        for (ActivityController<?> c : timed) {
            c.pause();
        }
        if (push != null) {
            push.destroy();
        }
        if (listener != null) {
            // The client leaves the broker first and is closed after that.
            listener.disconnect();
            listener.close();
        }
    }

    /**
     * Writes the user both to the login preferences and to HBApplication's static fields, so code
     * reading either place sees the same account; only accCode varies between calls, which is how
     * a test switches to an account the server doesn't know.
     */
    static void login(String accCode) {
        UserInfo u = new UserInfo();
        u.setACCCODE(accCode);
        u.setACCID("10001");
        u.setACCNAME("张三");
        u.setMOBILE(MOBILE);
        SharedPreferencesUtil.saveCLS1("login", "UserInfo", u);
        HBApplication.setUserInfo(u);
        HBApplication.setAccId("10001");
        HBApplication.setOrgId("1001");
        HBApplication.setMOBILENO(MOBILE);
    }

    /** Starts the push service and waits until it has subscribed (its own login notice comes back). */
    void startPush() throws Exception {
        // The listener subscribes to the logout topic before the service is created, so the notice
        // the service sends on connecting is not missed; clearing the list afterwards leaves it
        // empty for the test's own waits.
        listen("icmapp/logout/" + MOBILE);
        push = Robolectric.buildService(DeviceService.class).create();
        AppTestSupport.waitUntil(() -> !pushes.isEmpty());
        pushes.clear();
    }

    void listen(String topic) throws Exception {
        pushes.clear();
        if (listener == null) {
            // Built on the first call only; later calls reuse the connected client and just add a
            // subscription, while pushes is cleared on every call.
            listener = new MqttClient(MqttTestBroker.url(), MqttClient.generateClientId(), new MemoryPersistence());
            listener.connect();
        }
        // Payloads are decoded as UTF-8, and every subscribed topic feeds the same list.
        listener.subscribe(topic, (t, m) -> pushes.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
    }

    static void onTop(Class<?> activity) {
        // Fakes a task list with the given activity on top, for code that asks ActivityManager
        // which screen is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    JsonObject post(String path, String json) throws Exception {
        // setDoOutput together with a written body makes HttpURLConnection send a POST; the reply
        // must be a JSON object, and an HTTP error status makes getInputStream throw and fail the
        // test.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    String balance(String cardId) {
        // Linear search of the server's cards by CARDID; returns CARDBALANCE as the stored string,
        // or null when no card matches.
        for (com.google.gson.JsonElement e : server.db().getAsJsonArray("cards")) {
            if (cardId.equals(e.getAsJsonObject().get("CARDID").getAsString())) {
                return e.getAsJsonObject().get("CARDBALANCE").getAsString();
            }
        }
        return null;
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not at its superclasses; a
            // missing field fails the test through AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String decode(ImageView view) throws Exception {
        // The drawable must be a BitmapDrawable, or the cast throws.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Copies every pixel row by row (stride equals the width) so ZXing can binarize and decode
        // the whole image; an image with no readable code makes decode throw.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    Intent nextStarted(Class<?> activity) {
        return nextStartedName(activity.getName());
    }

    Intent nextStartedName(String activity) {
        // The match is kept in a one-element array because the lambda can only capture effectively
        // final locals.
        Intent[] found = new Intent[1];
        AppTestSupport.waitUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            // Started intents for other activities are taken and dropped here; if none matches,
            // waitUntil runs this again until a matching one is started.
            while (i != null && !activity.equals(i.getComponent().getClassName())) {
                i = shadowOf(app).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        return found[0];
    }

    /** The pay code shown; a merchant takes it; the pushed result opens the result screen. */
    @Test
    public void payCodeTakenByMerchantShowsPushedResult() throws Exception {
        startPush();
        ActivityController<QRPaymentActivity> c = Robolectric.buildActivity(QRPaymentActivity.class,
                new Intent(app, QRPaymentActivity.class)).setup();
        timed.add(c);
        QRPaymentActivity a = c.get();
        onTop(QRPaymentActivity.class);
        AppTestSupport.waitUntil(() -> ((ImageView) a.findViewById(R.id.qrcode_img)).getDrawable() != null);
        // the page opened without codes shows the collect-money entry with its first code
        assertEquals(View.VISIBLE, a.findViewById(R.id.receive_pay).getVisibility());
        String code = decode((ImageView) a.findViewById(R.id.qrcode_img));
        // The decoded image equals the private contentQRCode, so what is drawn is exactly what the
        // screen holds.
        assertEquals(code, field(a, "contentQRCode"));
        // The local store reports 9 pay codes still available at this point.
        assertEquals(9, QRPaymentManager.getInstance().getAvailUserPayCode(a));

        // The merchant side is played by posting the decoded code to qrPosPay; the server's push
        // then starts ScanPayMercResultActivity and finishes the pay screen.
        JsonObject r = post("qrPosPay", "{\"payCode\":\"" + code + "\",\"mercNo\":\"M0001\",\"amount\":\"1250\"}");
        assertEquals("Q0000", r.getAsJsonObject("rspnInfo").get("code").getAsString());
        Intent result = nextStarted(ScanPayMercResultActivity.class);
        assertEquals("1250", result.getStringExtra("money"));
        assertEquals("第一食堂", result.getStringExtra("mercName"));
        assertTrue(a.isFinishing());
        // 50000 - 1250 = 48750 on card 1.
        assertEquals("48750", balance("1"));

        // a code is taken once
        r = post("qrPosPay", "{\"payCode\":\"" + code + "\",\"mercNo\":\"M0001\",\"amount\":\"100\"}");
        // Reusing the code is refused with Q0101, and the balance stays at 48750.
        assertEquals("Q0101", r.getAsJsonObject("rspnInfo").get("code").getAsString());
        assertEquals("48750", balance("1"));
    }

    /** The UnionPay code from qrBatchApplyCode, kept locally; an unknown account gets none. */
    @Test
    public void unionPayCodeShownAndRefusedForUnknownAccount() throws Exception {
        // the pay-code button of a user whose UnionPay token is open
        Home.login(MOBILE, "abc123");
        // The screen is opened from the intent Home.payCode returns after Home.login.
        ActivityController<UnipayQRcodeActivity> c = Robolectric.buildActivity(UnipayQRcodeActivity.class,
                Home.payCode(UnipayQRcodeActivity.class)).setup();
        timed.add(c);
        UnipayQRcodeActivity a = c.get();
        // contentQRCode starts as an empty string and is filled once a code has been obtained.
        AppTestSupport.waitUntil(() -> !"".equals(field(a, "contentQRCode")));
        String code = (String) field(a, "contentQRCode");
        // The code must be 19 characters beginning with 62; the assert message is the code itself,
        // so a failure shows it.
        assertTrue(code, code.startsWith("62") && code.length() == 19);
        assertEquals(code, decode((ImageView) a.findViewById(R.id.qrcode_img)));
        assertEquals(9, QRPaymentManager.getInstance().getAvailUnipayUserPayCode(a));

        // With an account the server doesn't know, opening the screen again ends in the server
        // error dialog; the controller is kept in timed so that tearDown pauses it too.
        login("2099999");
        timed.add(Robolectric.buildActivity(UnipayQRcodeActivity.class).setup());
        assertEquals("服务器请求异常", dialogMessage());
    }

    /** The collect code is built; the paying and the paid pushes update the screen. */
    @Test
    public void collectCodeShowsPayingAndPaidPushes() throws Exception {
        startPush();
        QRCollectMoneyActivity a = Robolectric.buildActivity(QRCollectMoneyActivity.class).setup().get();
        onTop(QRCollectMoneyActivity.class);
        ImageView qr = (ImageView) a.findViewById(R.id.qrcode_img);
        AppTestSupport.waitUntil(() -> qr.getDrawable() != null);
        // Decoding the shown image and parsing it back through parseQR gives five '|'-separated
        // fields: 00, ACC, 0, the name 张三 and an empty last field.
        assertEquals("00|" + ACC + "|0|张三|", Robolectric.buildActivity(ScanQRcodeActivity.class).get().parseQR(decode(qr)));

        // the payer's phone, having scanned it, publishes on qrc/paying/<payee>
        listener.publish("qrc/paying/" + ACC, "{\"userId\":\"20191000000002\",\"name\":\"李四\"}".getBytes(StandardCharsets.UTF_8), 1, false);
        TextView status = (TextView) a.findViewById(R.id.pay_status_text);
        // The paying push fills the payer's name, shows person_pay_status_layout and sets the
        // paying status text.
        AppTestSupport.waitUntil(() -> "李四".equals(((TextView) a.findViewById(R.id.pay_person_text)).getText().toString()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.person_pay_status_layout).getVisibility());
        assertEquals("正在付款…", status.getText().toString());

        // then pays 0.50 yuan: the server pushes the result on qrc/transfer/<payee>
        JsonObject r = post("transfer_url", "{\"ACCCODE\":\"20191000000002\",\"RECEIVEACCCODE\":\"" + ACC
                + "\",\"AMOUNT\":\"50\",\"PASSWORD\":\"NjU0MzIx\",\"REMARKS\":\"午饭\"}");
        assertEquals("Q0000", r.getAsJsonObject("rspnInfo").get("code").getAsString());
        // Waiting for the ¥ prefix lets the paid push replace the paying text before the exact
        // ¥0.50 (50 / 100) is checked.
        AppTestSupport.waitUntil(() -> status.getText().toString().startsWith("¥"));
        assertEquals("¥0.50", status.getText().toString());
        // 50000 + 50 = 50050, the transfer credited to card 1.
        assertEquals("50050", balance("1"));
    }

    /** The message of the latest dialog other than a progress dialog, once one shows. */
    static String dialogMessage() {
        // Progress dialogs are skipped because the latest alert can be a progress dialog while a
        // request runs; the wait ends once some other dialog is the latest.
        AppTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    ScanQRcodeActivity scan(String text) {
        ScanQRcodeActivity a = Robolectric.buildActivity(ScanQRcodeActivity.class).setup().get();
        // The result is handed straight to handleResult; only the text and the QR_CODE format are
        // set, with no raw bytes or points.
        a.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        return a;
    }

    /** Each kind of scanned content goes to its branch. */
    @Test
    public void scannedContentGoesToItsBranch() throws Exception {
        QRPaymentManager m = QRPaymentManager.getInstance();
        // createCollectQrCode wraps plain content in the form the scanner reads; a five-field
        // personal code with 150 in its third field opens ScanPayPersonActivity with isHasAmount
        // true.
        scan(m.createCollectQrCode("00|20191000000002|150|李四|还书"));
        PersonQRData person = (PersonQRData) nextStarted(ScanPayPersonActivity.class).getSerializableExtra("person");
        assertEquals("20191000000002", person.getAccCode());
        assertTrue(person.isHasAmount());

        // P01 with a merchant number opens ScanPayMercActivity with that merchant's name filled
        // in.
        scan(m.createCollectQrCode("P01|M0002"));
        MercQRData merc = (MercQRData) nextStarted(ScanPayMercActivity.class).getSerializableExtra("merchant");
        assertEquals("校园超市", merc.getMercName());

        // A link of this form opens the merchant pay screen with channel zx, merchant M0001 and
        // amount 1250 (12.50 × 100).
        scan("http://pay.campus.example/zx?t=1&p=HD0001-T0001-20261214-0001-01-12.50元");
        Intent zx = nextStarted(ScanPayMercActivity.class);
        assertEquals("zx", zx.getStringExtra("chanel"));
        assertEquals("M0001", ((MercQRData) zx.getSerializableExtra("merchant")).getMercNo());
        assertEquals("1250", ((MercQRData) zx.getSerializableExtra("merchant")).getAmount());

        // A water-control link passes its para value as STATIONNO, and text matching no known form
        // opens TextDisplayActivity with the text itself.
        assertEquals("ST0101", nextStarted(WaterControlActivity.class, scan("http://wpos.campus.example/w?para=ST0101"))
                .getStringExtra("STATIONNO"));
        assertEquals("hello", nextStarted(TextDisplayActivity.class, scan("hello")).getStringExtra("text"));

        // the cancel link (trade mode 64) names the original trade in its fourth field
        JsonObject paid = post("qrPay_url", "{\"ACCCODE\":\"" + ACC + "\",\"MERCHANTNO\":\"M0001\",\"AMOUNT\":\"300\","
                + "\"PASSWORD\":\"MTIzNDU2\",\"PAYTYPE\":\"1\"}");
        assertEquals("49700", balance("1"));
        // Scanning the cancel link reverses the trade, bringing card 1 back to 50000.
        scan("http://pay.campus.example/c?g=1&p=G01-x-20261214-" + paid.get("tradNo").getAsString() + "-64-S0002");
        assertTrue(nextStarted(CancelResultActivity.class).getStringExtra("result").contains("AAAAAAA"));
        assertEquals("50000", balance("1"));

        // an unknown merchant: the server's code, explained
        scan(m.createCollectQrCode("P01|M0999"));
        // M0999 is not on the server, so the scan ends in a dialog carrying the server's message.
        assertEquals("商户不存在", dialogMessage());
    }

    /** A personal code with fewer than five fields is shown as text. */
    @Test
    public void aShortPersonalCodeIsShownAsText() throws Exception {
        // With only three fields, the text opens TextDisplayActivity unchanged instead of the
        // person pay screen.
        String text = QRPaymentManager.getInstance().createCollectQrCode("00|20191000000002|150");
        assertEquals(text, nextStarted(TextDisplayActivity.class, scan(text)).getStringExtra("text"));
    }

    Intent nextStarted(Class<?> activity, android.app.Activity from) {
        // Unlike nextStartedName, this takes only the first intent started from the given
        // activity, and a different class fails the test.
        AppTestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Scans a merchant's code with an amount, taps pay and picks the account of the type from payordqr. */
    ScanPayMercActivity payScannedMerchant(String accountType) {
        // The merchant code carries an amount (880) and a name, so the pay screen opens with the
        // amount already set.
        ScanQRcodeActivity s = scan(QRPaymentManager.getInstance().createCollectQrCode("P01|M0001|880|第一食堂"));
        ScanPayMercActivity a = Robolectric.buildActivity(ScanPayMercActivity.class,
                nextStarted(ScanPayMercActivity.class, s)).setup().get();
        a.findViewById(R.id.btn_pay).performClick();
        // The wait makes sure the popup field is set before list and the popup's content view are
        // read.
        AppTestSupport.waitUntil(() -> field(a, "passWindowPayType") != null);
        List<?> accounts = (List<?>) field(a, "list");
        ListView lv = (ListView) ((android.widget.PopupWindow) field(a, "passWindowPayType")).getContentView()
                .findViewById(R.id.lv_pay_set);
        // Clicks, by position, each row whose account has the given ACCOUNTTYPE; with no match
        // nothing is clicked.
        for (int i = 0; i < accounts.size(); i++) {
            if (accountType.equals(((CardInfo) accounts.get(i)).getACCOUNTTYPE())) {
                lv.performItemClick(null, i, i);
            }
        }
        return a;
    }

    /** A scanned merchant with an amount is paid from the chosen account with the consume password. */
    @Test
    public void scannedMerchantPaidWithPassword() throws Exception {
        // the main account ("00") pays as pay type "1"
        ScanPayMercActivity a = payScannedMerchant("00");
        View popup = ((android.widget.PopupWindow) field(a, "passWindow")).getContentView();
        ((EditText) popup.findViewById(R.id.pwd_edit)).setText("000000");
        popup.findViewById(R.id.pwd_confirm).performClick();
        // 000000 is refused with a toast, and nothing is charged.
        AppTestSupport.waitUntil(() -> "支付密码错误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("50000", balance("1"));

        ((EditText) popup.findViewById(R.id.pwd_edit)).setText("123456");
        popup.findViewById(R.id.pwd_confirm).performClick();
        Intent done = nextStarted(ScanPayMercResultActivity.class, a);
        assertEquals("880", done.getStringExtra("money"));
        // 50000 - 880 = 49120.
        assertEquals("49120", balance("1"));

        // the seeded class I account pays as pay type "2", answered later: the waiting screen closes when the result comes
        startPush();
        // Account type 07 picks the seeded account; its result comes later by push, so the waiting
        // screen is followed until it finishes.
        ScanPayMercActivity one = payScannedMerchant("07");
        popup = ((android.widget.PopupWindow) field(one, "passWindow")).getContentView();
        ((EditText) popup.findViewById(R.id.pwd_edit)).setText("123456");
        popup.findViewById(R.id.pwd_confirm).performClick();
        ScanPayMercResultWattingActivity waiting = Robolectric.buildActivity(ScanPayMercResultWattingActivity.class,
                nextStarted(ScanPayMercResultWattingActivity.class, one)).setup().get();
        AppTestSupport.waitUntil(waiting::isFinishing);
        // This time card 109 pays the 880, and card 1 stays at 49120.
        assertEquals("9120", balance("109"));
        assertEquals("49120", balance("1"));
    }

    /** Paying a person by their code tells the payee first, then pays. */
    @Test
    public void personPaidByCodeIsToldAndPaid() throws Exception {
        startPush();
        // Listening on the payee's paying topic catches the notice the pay screen sends when it
        // opens, before any payment is made.
        listen("qrc/paying/20191000000002");
        ScanQRcodeActivity s = scan(QRPaymentManager.getInstance().createCollectQrCode("00|20191000000002|0|李四|"));
        ScanPayPersonActivity a = Robolectric.buildActivity(ScanPayPersonActivity.class,
                nextStarted(ScanPayPersonActivity.class, s)).setup().get();
        AppTestSupport.waitUntil(() -> !pushes.isEmpty());
        // The notice names the payer with ACC and the name 张三 that login set.
        JsonObject told = JsonParser.parseString(pushes.get(0)).getAsJsonObject();
        assertEquals(ACC, told.get("userId").getAsString());
        assertEquals("张三", told.get("name").getAsString());

        EditText money = (EditText) a.findViewById(R.id.edit_money);
        shadowOf(a).setCurrentFocus(money);
        // 2.5 entered becomes money 250 in the result, and card 1 reads 50000 - 250 = 49750.
        money.setText("2.5");
        a.findViewById(R.id.btn_pay).performClick();
        View popup = ((android.widget.PopupWindow) field(a, "passWindow")).getContentView();
        ((EditText) popup.findViewById(R.id.pwd_edit)).setText("123456");
        popup.findViewById(R.id.pwd_confirm).performClick();
        assertEquals("250", nextStarted(ScanPayPersonResultActivity.class, a).getStringExtra("money"));
        assertEquals("49750", balance("1"));
        assertEquals("9050", balance("4"));
    }

    /** A push's topic and payType pick what is shown; a login elsewhere logs this phone out. */
    @Test
    public void pushServiceHandsMessagesOn() throws Exception {
        // A token and a mobile are stored first so the later logout can be seen clearing TOKEN
        // while keeping MOBILE.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TOKEN", "t1").putString("MOBILE", MOBILE).commit();
        startPush();
        // a transfer received while no collect screen is open: a notification
        post("transfer_url", "{\"ACCCODE\":\"20191000000002\",\"RECEIVEACCCODE\":\"" + ACC
                + "\",\"AMOUNT\":\"100\",\"PASSWORD\":\"NjU0MzIx\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.waitUntil(() -> shadowOf(nm).size() == 1);
        // The 100 received shows as 1.00 yuan in the notification text.
        assertEquals("您已收到转账1.00元", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());

        // a merchant payment answered later (pay type 2, the class I account): the pushed result opens the trade screen
        JsonObject paid = post("qrPay_url", "{\"ACCCODE\":\"" + ACC + "\",\"MERCHANTNO\":\"M0001\",\"AMOUNT\":\"100\","
                + "\"PASSWORD\":\"MTIzNDU2\",\"PAYTYPE\":\"2\"}");
        // Pay type 2 answers waitting at once; the result arrives by push and opens
        // QRTradeResultActivity with the same tradNo.
        assertEquals("waitting", paid.get("status").getAsString());
        assertEquals(paid.get("tradNo").getAsString(), nextStarted(QRTradeResultActivity.class).getStringExtra("tradeNo"));

        // a water-control settlement while its screen is open
        WaterControlActivity w = Robolectric.buildActivity(WaterControlActivity.class,
                new Intent(app, WaterControlActivity.class).putExtra("STATIONNO", "ST0101")).setup().get();
        onTop(WaterControlActivity.class);
        // With the water screen on top, the settlement updates pay_result_text; 2.60 is the
        // settleAmount 260, and card 1 reads 50000 + 100 received - 260 = 49840, the pay type 2
        // payment having left card 1 unchanged.
        post("wposSettle", "{\"accCode\":\"" + ACC + "\",\"stationNo\":\"ST0101\",\"orderAmount\":\"300\",\"settleAmount\":\"260\"}");
        TextView settled = (TextView) w.findViewById(R.id.pay_result_text);
        AppTestSupport.waitUntil(() -> settled.getText().toString().startsWith("结算金额 2.60 元"));
        assertEquals("49840", balance("1"));

        // a push of a type the receiver doesn't know shows nothing, and a message comes through once
        push.destroy();
        push = null;
        listen("qrc/userpay/" + ACC);
        post("qrPay_url", "{\"ACCCODE\":\"" + ACC + "\",\"MERCHANTNO\":\"M0001\",\"AMOUNT\":\"100\","
                + "\"PASSWORD\":\"MTIzNDU2\",\"PAYTYPE\":\"2\"}");
        AppTestSupport.waitUntil(() -> !pushes.isEmpty());
        QRPaymentManager.getInstance().procPushMsg(HBApplication.getInstance(), app, pushes.get(0), 9);
        QRPaymentManager.getInstance().procPushMsg(HBApplication.getInstance(), app, pushes.get(0), 3);
        // A fixed 1.5 s wait, after which nothing may have been started and the notification count
        // must still be 1.
        long until = System.currentTimeMillis() + 1500;
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, shadowOf(nm).size());

        // the same mobile logs in on another phone: this one is logged out
        startPush();
        // A logout notice for MOBILE carrying another device id makes the running service start
        // LoginActivity and drop TOKEN, while MOBILE is kept.
        listener.publish("icmapp/logout/" + MOBILE, "{\"rnsMsg\":{\"RNS_Msg\":\"12345678\",\"deviceId\":\"other-phone\"}}"
                .getBytes(StandardCharsets.UTF_8), 1, false);
        nextStarted(LoginActivity.class);
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("TOKEN", null));
        assertEquals(MOBILE, PreferenceManager.getDefaultSharedPreferences(app).getString("MOBILE", null));
    }
}

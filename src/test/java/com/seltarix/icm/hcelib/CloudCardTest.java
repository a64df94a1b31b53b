/*
 * Runs the cloud card from end to end against the in-process AppServer: applying through the app's
 * screen, card operations and loads through ReadHceCardOperatorImpl, payments over the bound APDU
 * service, and remote management by MQTT push and the hcelib requests. prepare resets the server
 * and the app's database and logs the phone in before each test, and issue then creates the one
 * card a test works with. The expected MACs, TACs and keys come from CardKeys, computed from the
 * card's UID and the same TERMINAL and NOW the commands carry. Result turns the asynchronous
 * callbacks into a value that can be polled, and Pos plays the NFC reader.
 */
package com.seltarix.icm.hcelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.IMessenger;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import appserver.AppServer;
import appserver.CardKeys;
import appserver.CloudCardRoutes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.hcelib.EDV3AppPack.EDV3ApduService;
import com.seltarix.icm.hcelib.activity.database.DBManager;
import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.activity.HceAcountApply;
import com.seltarix.icm.hcelib.hce.activity.HceCardReadResultActivity;
import com.seltarix.icm.hcelib.hce.activity.ReadHceCardOperatorImpl;
import com.seltarix.icm.hcelib.hce.bean.LUKSTATES;
import com.seltarix.icm.hcelib.hce.bean.LukConsumeArryObj;
import com.seltarix.icm.hcelib.hce.bean.hceCardKeyRequest;
import com.seltarix.icm.hcelib.hce.users.HceCardKeyASK;
import com.seltarix.icm.hcelib.hce.users.LukStatesASK;
import com.seltarix.icm.icmapp.AppTestSupport;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.Home;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.CardScreensTest;
import com.seltarix.icm.icmapp.activity.OperationResultActivity;
import com.seltarix.icm.icmapp.bean.ECLOADInitResultInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.push.DeviceService;
import com.seltarix.icm.push.MqttTestBroker;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The campus cloud card: apply, local card operations and loads, paying at a POS, remote management. */
@RunWith(RobolectricTestRunner.class)
public class CloudCardTest {
    /**
     * A 6-byte terminal number in hex, used both in the card commands and in the MAC and TAC
     * inputs built from them.
     */
    static final String TERMINAL = "112233445566";
    /**
     * Fourteen digits, taken once when the class loads, so each command and the MAC computed for
     * it carry the same date and time.
     */
    static final String NOW = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());

    /**
     * Static so that the static helpers apply, issue and pushes can reach it; prepare assigns it.
     */
    static AppServer server;
    HBApplication app;

    @Before
    public void setUp() throws Exception {
        prepare();
        app = (HBApplication) RuntimeEnvironment.getApplication();
    }

    /** Resets the server and signs account 10001 of org 1001 in on this phone, registered with the server. */
    public static AppServer prepare() throws Exception {
        AppTestSupport.resetServer();
        HBApplication app = (HBApplication) RuntimeEnvironment.getApplication();
        // each test has a new app: close and drop the database handle the last one left
        DBManager.closeDB();
        Field f = DBManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        // Clearing the static mInstance makes DBManager create a new instance for this test's
        // application.
        f.set(null, null);
        // Registration with the server comes before login.
        AppTestSupport.register();
        Home.login("13800000001", "abc123");
        server = AppTestSupport.server();
        return server;
    }

    /** Records the outcome of an hcelib request: the success text, or "failure " and the message. */
    static class Result implements CallbackAggregation.DataCallBack {
        /**
         * Null until either callback runs, which is what await polls for.
         */
        String value;

        @Override
        public void onSuccess(String r) {
            value = r;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // The "failure " prefix lets tests tell a failure apart with startsWith.
            value = "failure " + errorMsg;
        }

        String await() {
            AppTestSupport.waitUntil(() -> value != null);
            return value;
        }
    }

    /** Runs the apply screen: SMS code, consume password, alias; returns the screen. */
    static HceAcountApply apply(String pwd, boolean rightCode) throws Exception {
        HceAcountApply a = Robolectric.buildActivity(HceAcountApply.class, Home.openCard("云卡")).setup().get();
        JsonObject codes = server.db().getAsJsonObject("smsCodes");
        // Removing the phone's earlier entry makes the wait below see only the code this click
        // sends.
        codes.remove("13800000001_2");
        a.findViewById(R.id.Button_getMessageCheckCode).performClick();
        AppTestSupport.waitUntil(() -> codes.has("13800000001_2"));
        String code = codes.getAsJsonObject("13800000001_2").get("code").getAsString();
        ((EditText) a.findViewById(R.id.EditText_MessageCheckCode)).setText(rightCode ? code : "000000".equals(code) ? "1" : "000000");
        ((EditText) a.findViewById(R.id.EditText_OnlinePurcharseKey)).setText(pwd);
        ((EditText) a.findViewById(R.id.EditText_CardName)).setText("我的云卡");
        // With rightCode false, the code entered is "000000", or "1" if the server happened to
        // send "000000", so it can never match.
        a.findViewById(R.id.Button_next).performClick();
        return a;
    }

    /** Applies for a cloud card and returns the server's record of it. */
    public static JsonObject issue() throws Exception {
        HceAcountApply a = apply("123456", true);
        // The apply screen finishes only after the card is issued.
        AppTestSupport.waitUntil(a::isFinishing);
        // The server is reset before each test, so index 0 is the card just issued.
        JsonObject cc = server.db().getAsJsonArray("cloudCards").get(0).getAsJsonObject();
        assertEquals("active", cc.get("STATE").getAsString());
        return cc;
    }

    static String uid(JsonObject cc) {
        return cc.get("UID").getAsString();
    }

    /** Loads amount (fen) as RechargeActivity does, with the MAC2 the server makes; returns the card's reply. */
    String load(ReadHceCardOperatorImpl card, String uid, int amount, boolean goodMac) {
        // The amount is in fen: 10000 is 100.00.
        ECLOADInitResultInfo info = card.getQCInitializeResult("", "01", String.valueOf(amount), TERMINAL);
        // The amount goes in as 8 hex digits: 10000 becomes "00002710".
        String mac2 = CardKeys.loadMac2(uid, info.getRandomNum(), info.getOnlineNum(), String.format("%08X", amount),
                TERMINAL, NOW);
        // 0B is the data length: 7 bytes for the 14 digits of NOW plus 4 bytes of MAC2 make 11; a
        // bad MAC is sent as four zero bytes.
        return card.sendWriteCardReqResult("805200000B" + NOW + (goodMac ? mac2 : "00000000"));
    }

    @Test
    public void applyPersonalisesTheCardAndListsIt() throws Exception {
        JsonObject cc = issue();
        // A successful application goes on to the result screen.
        assertEquals(OperationResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The local copy is lowercased before the comparison, so the server's CLOUDNO is the form
        // expected in lowercase.
        assertEquals(cc.get("CLOUDNO").getAsString(), DBOftenMethod.quertyDBData(app, "CLOUDNO").toLowerCase());
        boolean listed = false;
        for (JsonElement e : server.db().getAsJsonArray("cards")) {
            // A card entry without CARDSERIALNO is compared as an empty string, so it never
            // matches.
            listed |= uid(cc).equals(e.getAsJsonObject().has("CARDSERIALNO") ? e.getAsJsonObject().get("CARDSERIALNO").getAsString() : "");
        }
        assertTrue(listed);
        ReadHceCardOperatorImpl card = new ReadHceCardOperatorImpl(app);
        assertEquals(uid(cc), card.getCardSerialNo(""));
        assertEquals("张三", card.getCardholderMessage("").getName().trim());
        assertEquals("20301231", card.readCardValidity(""));
    }

    @Test
    public void applyRejectsWrongSmsCodeAndWrongPassword() throws Exception {
        apply("123456", false);
        AppTestSupport.waitUntil(() -> ShadowToast.showedToast("短信验证码错误"));
        apply("999999", true);
        AppTestSupport.waitUntil(() -> ShadowToast.showedToast("消费密码错误"));
        assertEquals(0, server.db().getAsJsonArray("cloudCards").size());
    }

    @Test
    public void localOperationsAndLoad() throws Exception {
        JsonObject issued = issue();
        String uid = uid(issued);
        ReadHceCardOperatorImpl card = new ReadHceCardOperatorImpl(app);
        // A new card has balance 0, state "00" and no loads yet.
        assertEquals(0f, card.getBlanceResult(""), 0f);
        assertEquals("00", card.getStateResult(""));
        assertTrue(card.verifyCardPin());
        assertEquals("0", card.getDeposittimes(""));
        // control number: external authentication with the challenge the server encrypts
        String rnd = card.getRandomNumber("");
        // An all-zero cryptogram fails the external authentication, and a new challenge is taken
        // before the next attempt.
        assertFalse(card.writeQCControlNo("0000000000000000"));
        rnd = card.getRandomNumber("");
        // The right cryptogram is the challenge encrypted under the card's key derived from its
        // UID.
        assertTrue(card.writeQCControlNo(CardKeys.encRandom(uid, rnd)));
        assertEquals("0001", card.getCQControlNumber(""));
        // consume password and limits in EF04, each after its own external authentication
        assertTrue(card.writeCardPwd(CardKeys.encRandom(uid, card.getRandomNumber("")), "654321"));
        assertTrue(card.writeCardCosumeLimit(CardKeys.encRandom(uid, card.getRandomNumber("")), "100", "500"));
        // The record must start with the password, then the two limits as 4-byte amounts in fen:
        // 100 gives 10000 = 00002710 and 500 gives 50000 = 0000C350.
        assertTrue(card.sendWriteCardReqResult("00B0840010").startsWith("654321" + "00002710" + "0000C350"));

        String reply = load(card, uid, 10000, true);
        // The TAC covers the amount 00002710, the counter 0000 and the new balance 00002710, the
        // same value, because the card was empty.
        assertEquals(CardKeys.loadTac(uid, "00002710", "0000", "00002710", TERMINAL, NOW) + "9000", reply);
        assertEquals(100f, card.getBlanceResult(""), 0f);
        assertEquals("充值", card.getRecord("").get(0).tradeType);
        assertEquals("1", card.getDeposittimes(""));
        // read from the home grid's read-card item, choosing the cloud card
        HceCardReadResultActivity read = Robolectric.buildActivity(HceCardReadResultActivity.class, CardScreensTest.choose(
                CardScreensTest.choice(app.getString(R.string.read_card)), issued.get("CARDNO").getAsString())).setup().get();
        // The read-card screen shows the same 100 yuan.
        assertTrue(((TextView) read.findViewById(R.id.tv_balance1)).getText().toString().startsWith("100.00"));
        // a MAC2 the card does not accept leaves the balance alone
        assertEquals("null", load(card, uid, 500, false));
        assertEquals(100f, card.getBlanceResult(""), 0f);
    }

    /** The test is the POS: it binds the service as the NFC stack does and exchanges APDUs with it. */
    static class Pos {
        /**
         * Filled by the binder below, in the order the service answers.
         */
        final List<byte[]> replies = new ArrayList<byte[]>();
        /**
         * The messenger made from the service's binder; commands are sent to the card through it.
         */
        final Messenger card;
        // the NFC stack's side: a binder that takes each response as it is sent
        final Messenger me = new Messenger(new IMessenger.Stub() {
            @Override
            public void send(Message m) {
                // The service answers under the same "data" key that send uses for the command.
                replies.add(m.getData().getByteArray("data"));
            }
        });

        Pos() {
            EDV3ApduService service = Robolectric.setupService(EDV3ApduService.class);
            // The NFC stack binds the service with the HostApduService interface action, so onBind
            // is called with it here too.
            card = new Messenger(service.onBind(new Intent(HostApduService.SERVICE_INTERFACE)));
        }

        String send(String apdu) throws Exception {
            Message m = Message.obtain(null, 0);
            Bundle b = new Bundle();
            b.putByteArray("data", HandleData.HexStringAPDU2Bytes(apdu));
            m.setData(b);
            // replyTo is the messenger that the service's answer goes back through.
            m.replyTo = me;
            // The count before sending lets the wait notice exactly the one new reply.
            int n = replies.size();
            card.send(m);
            AppTestSupport.waitUntil(() -> replies.size() > n);
            return HandleData.bytesToHexString1(replies.get(n));
        }
    }

    @Test
    public void payAtPos() throws Exception {
        String uid = uid(issue());
        // The card now holds 10000 fen (0x2710).
        load(new ReadHceCardOperatorImpl(app), uid, 10000, true);
        Pos pos = new Pos();
        // Two SELECT commands by name; each answer is an FCI holding the same name, followed by
        // 9000.
        assertEquals("6F10840E315041592E5359532E44444630329000", pos.send("00A404000E315041592E5359532E4444463032"));
        assertEquals("6F0E840CBAE3B1A6B9C9B7DDB9ABCBBE9000", pos.send("00A404000CBAE3B1A6B9C9B7DDB9ABCBBE"));
        // The PIN 123456 is refused with 63C2, which in ISO 7816 means two tries remain.
        assertEquals("63C2", pos.send("0020000006123456123456"));
        // A purchase of 0x2711 = 10001 fen, one more than the balance, is refused with 9401.
        assertEquals("9401", pos.send("805001020B01" + "00002711" + TERMINAL));
        String init = pos.send("805001020B01" + "00000064" + TERMINAL);
        // The start of the answer: balance 00002710, counter 0000 and three zero bytes.
        assertEquals("00002710" + "0000" + "000000", init.substring(0, 18));
        // The 4-byte random follows the first 11 bytes of the answer, so it is hex characters 22
        // to 29.
        String random = init.substring(22, 30);
        String dpk = CardKeys.cardKey(uid, CardKeys.DPK);
        // MAC1 under the card's DPK covers the random, counter 0000, terminal transaction number
        // 00000001, the amount 0x64 = 100 fen, the terminal and NOW.
        String mac1 = CardKeys.purchaseMac1(dpk, random, "0000", "00000001", "00000064", TERMINAL, NOW);
        assertEquals(CardKeys.purchaseTac(uid, "00000064", TERMINAL, "00000001", NOW)
                        + CardKeys.purchaseMac2(dpk, random, "0000", "00000001", "00000064") + "9000",
                pos.send("805401000F" + "00000001" + NOW + mac1));
        // The balance is 0x26AC = 9900 fen, that is 10000 minus 100.
        assertEquals("000026AC9000", pos.send("805C000204"));
        // a wrong MAC1 takes nothing; the service bound again answers itself
        pos = new Pos();
        pos.send("00A404000CBAE3B1A6B9C9B7DDB9ABCBBE");
        pos.send("805001020B01" + "00000064" + TERMINAL);
        // The wrong MAC1 is refused with 9302.
        assertEquals("9302", pos.send("805401000F" + "00000002" + NOW + "00000000"));
        // Still 9900 fen: the refused purchase changed nothing.
        assertEquals("000026AC9000", pos.send("805C000204"));
    }

    boolean stored(String tag) {
        try {
            // Any exception while reading, such as a tag not yet stored, counts as not stored.
            return DBOftenMethod.quertyDBData(app, tag) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void remoteManagement() throws Exception {
        JsonObject cc = issue();
        String uid = uid(cc);
        load(new ReadHceCardOperatorImpl(app), uid, 10000, true);
        // a new purchase key by push: the server announces it, the push service fetches and applies it
        // (the push service, started now, has subscribed once its own login notice comes back)
        boolean[] ready = new boolean[1];
        MqttClient listener = new MqttClient(MqttTestBroker.url(), MqttClient.generateClientId(), new MemoryPersistence());
        listener.connect();
        // The first message on the phone's logout topic marks the push service as connected and
        // subscribed.
        listener.subscribe("icmapp/logout/13800000001", (t, m) -> ready[0] = true);
        Robolectric.buildService(DeviceService.class).create();
        // Pushing before this point could be published while the service is not yet listening.
        AppTestSupport.waitUntil(() -> ready[0]);
        listener.disconnect();
        // The listener is only needed for this readiness check.
        listener.close();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        CloudCardRoutes.pushPurchaseKey(server, cc.get("CLOUDNO").getAsString(), today);
        // The fetched key is applied once it is stored locally under "purchase1".
        AppTestSupport.waitUntil(() -> stored("purchase1"));
        // the app confirms the message it handled, which the server then drops
        AppTestSupport.waitUntil(() -> pushes(cc) == 0);
        // the key's state goes to the server once; a LUK the card never had is refused
        String lukId = cc.get("CLOUDNO").getAsString() + today.substring(2);
        assertEquals("成功", lukState(lukId));
        // Reporting the same LUK a second time fails.
        assertTrue(lukState(lukId).startsWith("failure"));
        assertTrue(lukState(cc.get("CLOUDNO").getAsString() + "991231").startsWith("failure"));
        Pos pos = new Pos();
        pos.send("00A404000CBAE3B1A6B9C9B7DDB9ABCBBE");
        String random = pos.send("805001020B01" + "00000064" + TERMINAL).substring(22, 30);
        // The purchase key pushed today replaces the DPK, so MAC1 computed with it must be
        // accepted.
        String key = CardKeys.purchaseKey(uid, today);
        assertTrue(pos.send("805401000F" + "00000001" + NOW
                + CardKeys.purchaseMac1(key, random, "0000", "00000001", "00000064", TERMINAL, NOW)).endsWith("9000"));

        // a new validity date by push lands in the card's EF15 and the UnionPay card's state: confirmed
        CloudCardRoutes.pushValidity(server, cc.get("CLOUDNO").getAsString(), "20351231", "00");
        // A new operator is made on each poll so that the card file is read again.
        AppTestSupport.waitUntil(() -> "20351231".equals(new ReadHceCardOperatorImpl(app).readCardValidity("")));
        AppTestSupport.waitUntil(() -> pushes(cc) == 0);

        // the key of the next load
        hceCardKeyRequest keyReq = new hceCardKeyRequest();
        keyReq.setCLOUDNO(cc.get("CLOUDNO").getAsString());
        // One load has been made, so the card's counter is 0001.
        keyReq.setATC("0001");
        keyReq.setORGID("1001");
        Result loadKey = new Result();
        // it runs its own looper, so it is called off the main thread
        Thread t = new Thread(() -> new HceCardKeyASK().hceCardKey(app, app, keyReq, loadKey));
        t.start();
        // join waits at most 10 seconds, and value is read after that; the thread's own callback
        // must already have set it.
        t.join(10000);
        assertEquals("100", loadKey.value);
        // The stored load key starts with the counter it was requested for.
        assertEquals("0001", DBOftenMethod.quertyDBData(app, "load").substring(0, 4));
    }

    @Test
    public void loadKeyCanBeFetchedOnTheMainThread() throws Exception {
        JsonObject cc = issue();
        hceCardKeyRequest keyReq = new hceCardKeyRequest();
        keyReq.setCLOUDNO(cc.get("CLOUDNO").getAsString());
        // No load has been made, so the counter is 0000; await polls until the callback arrives.
        keyReq.setATC("0000");
        keyReq.setORGID("1001");
        Result loadKey = new Result();
        new HceCardKeyASK().hceCardKey(app, app, keyReq, loadKey);
        assertEquals("100", loadKey.await());
    }

    @Test
    public void loadOnAPhoneWithoutTheCardIsRefused() {
        // No card has been issued in this test, so the load initialisation returns null.
        assertNull(new ReadHceCardOperatorImpl(app).getQCInitializeResult("", "01", "10000", TERMINAL));
    }

    /** The remote management messages the server still keeps for the card's phone. */
    static int pushes(JsonObject cc) {
        // Messages are kept under the card's HCELIB value; the count drops as the app confirms
        // each one.
        return server.db().getAsJsonObject("hcePush").getAsJsonArray(cc.get("HCELIB").getAsString()).size();
    }

    /** Reports a LUK consumed as LukStatesASK sends it; returns the outcome. */
    String lukState(String lukId) {
        LUKSTATES state = new LUKSTATES();
        state.setLUK_ID(lukId);
        // Reported as CONSUMED, as a single-element list.
        state.setSTATUS("CONSUMED");
        LukConsumeArryObj req = new LukConsumeArryObj();
        req.setLUKSTATES(Collections.singletonList(state));
        Result r = new Result();
        new LukStatesASK().lukStatesASK(app, req, r);
        return r.await();
    }
}

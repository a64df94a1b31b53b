/*
 * Tests the screens that find a card reader, a wristband or an NFC tag and read or write the
 * PbocCard model inside it, with the NfcCard and LeScanner shadows set in @Config. The tests
 * construct a BleReader or Wristband without keeping it, so constructing one is enough for the
 * screens to find that device. setUp enables Bluetooth and sets the org's AID, org id and
 * pay-device flag, and builds a card with a balance and two trade records. Each test follows a
 * read, an open, a close or a write through to the Intent the screen starts or to the server's
 * card data. The wristband open and close flows run through openForm, openOnBand, closeOnBand and
 * runTsm, which all end in TSMActivity and its result note.
 */
package com.seltarix.icm.icmapp.activity;

import static com.seltarix.icm.icmapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import appserver.CardKeys;

import com.google.gson.JsonObject;
import com.seltarix.icm.icmapp.AppTestSupport;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.Home;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardHolderInfo;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.TradeLog;
import com.seltarix.icm.icmapp.control.TradeListHeadersListView;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmlib.BankBase;
import com.seltarix.icm.icmlib.ReadCardOperatorImpl;
import com.seltarix.icm.icmlib.asp.ApduServiceProvider;

import devices.BleReader;
import devices.LeScanner;
import devices.NfcCard;
import devices.PbocCard;
import devices.Wristband;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Card readers and wristbands: the screens that find a device and read the card in it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NfcCard.class, LeScanner.class, LeScanner.Adapter.class})
public class DeviceJobsTest {
    // The same value is the org's offline AID in setUp and the application held by every PbocCard
    // built here.
    static final String AID = "A000000632010106";
    // The serial that withCard puts into CardInfo. A card whose serial differs from the one in the
    // device is refused, as wrongCardOrRefusingWristbandIsNotRead shows with 99999999.
    static final String SERIAL = "1A2B3C4D";
    static final String READER = "00:11:22:33:44:55";
    static final String BAND = "66:77:88:99:AA:BB";

    // Rebuilt in every setUp, so writes to its files (ef04, ef15) never carry over into another
    // test.
    PbocCard card;

    @Before
    public void setUp() {
        // Bluetooth and both feature flags are on before any screen is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        HBApplication.setOrgOfflineAID(AID);
        HBApplication.setOrgId("1001");
        HBApplication.setIsSupportPayDevice(true);
        // The balance is in hundredths: 12345 is shown as "123.45" and as "123.45元".
        card = new PbocCard(AID, SERIAL, "李四", "110101199902021234", 12345);
        // Two records. The trade log later lists the second one first, as a 消费 of 2.5 (from 250),
        // and the first one second.
        card.record("02", 5000, "000000000001", "20240301120000");
        card.record("06", 250, "000000000002", "20240302080910");
    }

    @After
    public void tearDown() {
        // the library keeps its device and transport in statics: start each test from none
        BankBase.hbdev = null;
        // BankBase.hbdev is cleared on the line above. All four statics reset after every test,
        // whichever device it used.
        ApduServiceProvider.asp = null;
        NfcCard.card = null;
        LeScanner.reset();
    }

    // A minimal CardInfo for the screens, always card number 20190003. serial is what the device's
    // card is checked against, and media is "大卡" for the reader or "手环" for the band.
    static Intent withCard(Class<?> screen, String serial, String media) {
        CardInfo info = new CardInfo();
        info.setCARDSERIALNO(serial);
        info.setCARDNO("20190003");
        info.setCUSTOMERNAME("李四");
        info.setCARDTYPE("0");
        info.setACCTTYPE("0");
        info.setCARDMEDIA(media);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("cardInfo", info);
    }

    // One device, at READER and marked ISDEFAULT, so the reader screen connects without asking.
    // withoutSavedReaderTheUserChoosesOneAndTheReadGoesOn shows the path when this is missing.
    static void saveDefaultReader() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("DEVICE", "[{\"ID\":1,\"NAME\":\"HB-POS-01\",\"ADDRESS\":\"" + READER + "\",\"ISDEFAULT\":true}]")
                .commit();
    }

    @Test
    public void deviceListMakesAnotherReaderDefaultAndDeletesTheOldOne() {
        // Two saved devices: A at READER is the default, and B at BAND is not.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("DEVICE",
                "[{\"ID\":1,\"NAME\":\"A\",\"ADDRESS\":\"" + READER + "\",\"ISDEFAULT\":true},"
                        + "{\"ID\":2,\"NAME\":\"B\",\"ADDRESS\":\"" + BAND + "\",\"ISDEFAULT\":false}]").commit();
        // from the me tab's device settings row
        ActivityController<DeviceActivity> c = Robolectric.buildActivity(DeviceActivity.class, Home.me(2)).setup();
        ListView list = c.get().findViewById(R.id.lv_device_mgr_list);
        // Both actions use the row at position 0 and confirm through the latest popup. The results
        // show B made default and A deleted.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_set_default_dev).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_confirm).performClick();
        assertEquals("B (" + BAND + ")", ((TextView) c.get().findViewById(R.id.tv_devmgr_default_device)).getText().toString());
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_del_dev).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_confirm).performClick();
        // The DEVICE preference is read only after pause and stop, and must by then hold B alone
        // as the default.
        c.pause().stop();

        String saved = PreferenceManager.getDefaultSharedPreferences(c.get()).getString("DEVICE", "");
        assertEquals("[{\"ID\":2,\"NAME\":\"B\",\"ADDRESS\":\"" + BAND + "\",\"ISDEFAULT\":true}]", saved);
    }

    /** Starts the reader screen, presses start and waits for it to close. */
    static ICCardReaderActivity readThroughReader(String serial) {
        // The reader screen for card 20190003 with the given serial, as a "大卡" card.
        return readThroughReader(withCard(ICCardReaderActivity.class, serial, "大卡"));
    }

    static ICCardReaderActivity readThroughReader(Intent start) {
        // A default reader is saved first, so the screen never asks for a device.
        saveDefaultReader();
        ICCardReaderActivity a = Robolectric.buildActivity(ICCardReaderActivity.class, start).setup().get();
        a.findViewById(R.id.btn_card_ready).performClick();
        // The screen finishes whether the read succeeds or fails, so callers tell the two apart by
        // the started Intent and the toast.
        waitUntil(a::isFinishing);
        return a;
    }

    @Test
    public void readCardThroughSavedReaderShowsBalanceHolderAndTrades() throws Exception {
        // The reader at READER holds the setUp card.
        new BleReader(READER, "HB-POS-01", card);
        // the home grid's read-card item, then the user's card (seed 20190003, serial SERIAL)
        AppTestSupport.resetServer();
        CardScreensTest.login("10002", "20191000000002");
        // the app starts with no pay device (setUp turns it on for the other reader tests); the user
        // turns it on with the switch of the me tab's 支付设备 row
        HBApplication.setIsSupportPayDevice(false);
        // The pay-device flag was turned off above. Clicking the switch of the me tab's row 3 is
        // meant to turn it back on before the read.
        Robolectric.buildActivity(isPayDeviceActivity.class, Home.me(3)).setup().get()
                .findViewById(R.id.iv_devmgr_default_device).performClick();
        Intent chosen = CardScreensTest.choose(CardScreensTest.choice(
                RuntimeEnvironment.getApplication().getString(R.string.read_card)), "20190003");
        // The Intent from the card choice itself starts the reader screen, so the screen reads the
        // server's CardInfo, not one built by withCard.
        Intent shown = shadowOf(readThroughReader(chosen)).getNextStartedActivity();

        assertEquals(CardReadResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("123.45", shown.getStringExtra("cardBalance"));
        assertEquals("00", shown.getStringExtra("cardState"));
        assertEquals("110101199902021234", ((CardHolderInfo) shown.getSerializableExtra("cardHolderInfo")).getCertNo());
        // After a successful read, the device address is stored under the key of org id plus card
        // serial, here "1001" + SERIAL.
        assertEquals(READER, SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, "1001" + SERIAL));

        Activity result = Robolectric.buildActivity(CardReadResultActivity.class, shown).setup().get();
        assertEquals("李四", ((TextView) result.findViewById(R.id.tv_cardName)).getText().toString());
        assertEquals("123.45元", ((TextView) result.findViewById(R.id.tv_balance1)).getText().toString());
        result.findViewById(R.id.trade_log_view).performClick();
        Intent log = shadowOf(result).getNextStartedActivity();
        // The trade log screen receives the records as an ArrayList of TradeLog in the "TRADELOG"
        // extra.
        @SuppressWarnings("unchecked")
        ArrayList<TradeLog> trades = (ArrayList<TradeLog>) log.getSerializableExtra("TRADELOG");
        assertEquals(2, trades.size());
        assertEquals("消费", trades.get(0).getTradeType());
        assertEquals("2.5", trades.get(0).getTradeMoney());
        assertEquals("2024-03-01 12:00:00", trades.get(1).getTradeDate());
        Activity list = Robolectric.buildActivity(CardReadTradeLogActivity.class, log).setup().get();
        ListAdapter rows = ((TradeListHeadersListView) list.findViewById(R.id.stickyList)).getAdapter();
        assertEquals(2, rows.getCount());
        // The first row's date and time come from the second record, cut to month-day and
        // hour-minute.
        assertEquals("03-02 08:09", ((Map<?, ?>) rows.getItem(0)).get("date") + " " + ((Map<?, ?>) rows.getItem(0)).get("time"));
    }

    @Test
    public void readCardByNfcTap() {
        // With the pay device off and the NFC feature on, the tap is what starts the read.
        HBApplication.setIsSupportPayDevice(false);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<ICCardReaderActivity> c = Robolectric.buildActivity(ICCardReaderActivity.class,
                withCard(ICCardReaderActivity.class, SERIAL, "大卡")).setup();
        // The tag is delivered through newIntent to the screen that is already running.
        c.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, NfcCard.tap(card)));
        waitUntil(c.get()::isFinishing);

        Intent shown = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(CardReadResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("123.45", shown.getStringExtra("cardBalance"));
        // Both card records come through in the "tmpLogData" extra.
        assertEquals(2, ((ArrayList<?>) shown.getSerializableExtra("tmpLogData")).size());
    }

    @Test
    public void tappingACardOnTheIdlePhoneShowsItsData() {
        // what the last login left in the preferences
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("DEFAULT_ACCID", "10002").putString("ACCNAME", "李四").putString("DEFAULT_ORG_OFF_AID", AID).commit();
        // The quick screen is started straight from the tap Intent, with only what the preferences
        // above hold and no login.
        Activity a = Robolectric.buildActivity(CardReadResultQuickActivity.class, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, NfcCard.tap(card))).setup().get();
        TextView balance = a.findViewById(R.id.tv_balance1);
        waitUntil(() -> balance.getText().length() > 0);
        // This screen writes a space before 元, unlike CardReadResultActivity's "123.45元".
        assertEquals("123.45 元", balance.getText().toString());
        assertEquals("李四", ((TextView) a.findViewById(R.id.tv_cardName)).getText().toString());
    }

    @Test
    public void chooseWristbandSavesItAndLetsItGo() {
        Wristband band = new Wristband(BAND, "HB-BAND", card);
        WirstChooseActivity a = Robolectric.buildActivity(WirstChooseActivity.class).setup().get();
        ListView list = a.findViewById(R.id.connected_devices);
        // The scan must list exactly the one band before its row is clicked.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitUntil(a::isFinishing);

        String saved = PreferenceManager.getDefaultSharedPreferences(a).getString("WRIST", "");
        // WRIST holds a JSON entry with the band's address, marked as the default.
        assertTrue(saved, saved.contains("\"ADDRESS\":\"" + BAND + "\"") && saved.contains("\"ISDEFAULT\":true"));
        // the band is let go once saved
        assertTrue(shadowOf(shadowOf(band.device).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void leavingWhileTheWristbandConnectsStillSavesItWhenItConnects() {
        new Wristband(BAND, "HB-BAND", card);
        WirstChooseActivity a = Robolectric.buildActivity(WirstChooseActivity.class).setup().get();
        ListView list = a.findViewById(R.id.connected_devices);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Back is pressed right after the click, before the connect has finished.
        a.findViewById(R.id.header_white_btn_back).performClick();
        // the connect's success reaches the screen already left
        waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(a).getString("WRIST", "").contains(BAND));
    }

    /** The threads running code of that screen's inner classes. */
    static java.util.Set<Thread> threadsIn(Class<?> screen) {
        // Walks a snapshot of every live thread's stack and keeps any thread that has a frame in a
        // class named after the screen plus "$" (its inner and anonymous classes). A thread with
        // several such frames is kept once, because the result is a set.
        java.util.Set<Thread> in = new java.util.HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().startsWith(screen.getName() + "$")) {
                    in.add(t.getKey());
                }
            }
        }
        return in;
    }

    @Test
    public void readWristbandCardAndRememberTheBand() throws Exception {
        // the home grid's read-card item, then the user's wristband card (seed 20190004, serial 0B0C0D0E)
        PbocCard bandCard = new PbocCard(AID, "0B0C0D0E", "李四", "110101199902021234", 12345);
        bandCard.record("02", 5000, "000000000001", "20240301120000");
        bandCard.record("06", 250, "000000000002", "20240302080910");
        new Wristband(BAND, "HB-BAND", bandCard);
        // The band is remembered for this card under "1001" plus the serial, so the screen goes
        // straight to BAND.
        SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, "1001" + "0B0C0D0E", BAND);
        AppTestSupport.resetServer();
        CardScreensTest.login("10002", "20191000000002");
        // Threads already running before the screen are left out of the check.
        java.util.Set<Thread> before = threadsIn(BraceletCardReaderActivity.class);
        ActivityController<BraceletCardReaderActivity> c = Robolectric.buildActivity(BraceletCardReaderActivity.class,
                CardScreensTest.choose(CardScreensTest.choice(RuntimeEnvironment.getApplication().getString(R.string.read_card)), "20190004")).setup();
        BraceletCardReaderActivity a = c.get();
        a.findViewById(R.id.btn_card_ready).performClick();
        waitUntil(a::isFinishing);
        // the thread that connected to the band ends with the screen
        c.destroy();
        // Holds once no thread other than those found before still runs code of the screen's inner
        // classes.
        waitUntil(() -> before.containsAll(threadsIn(BraceletCardReaderActivity.class)));

        Intent shown = shadowOf(a).getNextStartedActivity();
        assertEquals(CardReadResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("123.45", shown.getStringExtra("cardBalance"));
        assertEquals("李四", ((CardHolderInfo) shown.getSerializableExtra("cardHolderInfo")).getName());
        assertEquals(2, ((ArrayList<?>) shown.getSerializableExtra("tmpLogData")).size());
    }

    @Test
    public void changeCardPasswordWritesItIntoTheCardInTheReader() throws Exception {
        AppTestSupport.server();
        AppTestSupport.resetServer();
        new BleReader(READER, "HB-POS-01", card);
        saveDefaultReader();
        CardChangePwdActivity a = Robolectric.buildActivity(CardChangePwdActivity.class,
                withCard(CardChangePwdActivity.class, SERIAL, "大卡")).setup().get();
        ((EditText) a.findViewById(R.id.orgn_pwd)).setText("654321");
        ((EditText) a.findViewById(R.id.new_pwd)).setText("112233");
        ((EditText) a.findViewById(R.id.check_pwd)).setText("112233");
        // The old password 654321 and the new one 112233 (typed twice) are submitted. A dialog
        // with btn_card_ready then asks for the card to be put in the reader.
        a.findViewById(R.id.finish_submit).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_card_ready) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_card_ready).performClick();
        waitUntil(a::isFinishing);

        // The new password is written into the card: the first 6 hex digits of ef04, its first 3
        // bytes, read 112233.
        assertEquals("112233", CardKeys.hex(card.ef04).substring(0, 6));
        String serverPwd = null;
        for (com.google.gson.JsonElement c : AppTestSupport.server().db().getAsJsonArray("cards")) {
            if ("20190003".equals(c.getAsJsonObject().get("CARDNO").getAsString())) {
                serverPwd = c.getAsJsonObject().get("CONSUMEPWD").getAsString();
            }
        }
        // The server's CONSUMEPWD for 20190003 changes as well.
        assertEquals("112233", serverPwd);
        assertEquals(OperationResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherCardInTheReaderAfterTheServerTookTheLimitsPutsThemBack() throws Exception {
        AppTestSupport.server();
        AppTestSupport.resetServer();
        CardScreensTest.login("10002", "20191000000002");
        // The reader holds a card with serial 5E6F7A8B, not the one the screen expects for
        // 20190003.
        new BleReader(READER, "HB-POS-01", new PbocCard(AID, "5E6F7A8B", "张三", "110101199901011234", 0));
        saveDefaultReader();
        CardChgCosumeLimitActivity a = Robolectric.buildActivity(CardChgCosumeLimitActivity.class,
                new Intent().putExtra("cardInfo", CardScreensTest.cardInfo("20190003"))).setup().get();
        ((EditText) a.findViewById(R.id.single_limit_edit)).setText("100");
        ((EditText) a.findViewById(R.id.oneday_limit_edit)).setText("500");
        // The limits 100 and 500 are typed, and the password popup follows confirm.
        a.findViewById(R.id.btn_confirm).performClick();
        CardScreensTest.enterPassword(a, "654321");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_card_ready) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_card_ready).performClick();
        waitUntil(a::isFinishing);

        assertEquals("false 消费限额修改失败", CardScreensTest.resultNote(a));
        // After the failed write, the server's limits read 50000 and 100000 and not the values
        // typed.
        assertEquals("50000", CardScreensTest.card("20190003").get("CONSUMELIMITONCE").getAsString());
        assertEquals("100000", CardScreensTest.card("20190003").get("CONSUMESUMLIMIT").getAsString());
    }

    @Test
    public void anotherWristbandFoundFirstDoesNotStopTheReadOfTheRememberedOne() throws Exception {
        // This second band, with another card, is built first.
        new Wristband("11:22:33:44:55:66", "HB-BAND", new PbocCard(AID, "0C0D0E0F", "张三", "110101199901011234", 0));
        new Wristband(BAND, "HB-BAND", card);
        // Only BAND is remembered for SERIAL, so the read still goes to BAND.
        SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, "1001" + SERIAL, BAND);
        BraceletCardReaderActivity a = Robolectric.buildActivity(BraceletCardReaderActivity.class,
                withCard(BraceletCardReaderActivity.class, SERIAL, "手环")).setup().get();
        a.findViewById(R.id.btn_card_ready).performClick();
        waitUntil(a::isFinishing);

        Intent shown = shadowOf(a).getNextStartedActivity();
        assertEquals(CardReadResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("123.45", shown.getStringExtra("cardBalance"));
    }

    /** CardOpenBandActivity as user 10001 fills it in: the band's name and the SMS code sent for it. */
    static CardOpenBandActivity openForm() throws Exception {
        // Each call resets the server, so a form built twice in one test starts from the same
        // data.
        AppTestSupport.server();
        AppTestSupport.resetServer();
        Home.login("13800000001", "abc123");
        // The open-card Intent for the "手环" medium.
        CardOpenBandActivity form = Robolectric.buildActivity(CardOpenBandActivity.class, Home.openCard("手环")).setup().get();
        ((EditText) form.findViewById(R.id.band_card_name)).setText("我的手环");
        form.findViewById(R.id.band_get_sms_code).performClick();
        JsonObject codes = AppTestSupport.server().db().getAsJsonObject("smsCodes");
        // The code is sent asynchronously. The form waits until the server's smsCodes holds the
        // key "13800000001_4" and then types that code.
        waitUntil(() -> codes.has("13800000001_4"));
        ((EditText) form.findViewById(R.id.band_open_sms_code)).setText(codes.getAsJsonObject("13800000001_4").get("code").getAsString());
        return form;
    }

    /** Confirms the form with the main account's password and opens a card on the band; returns the result note. */
    static String openOnBand(CardOpenBandActivity form, PbocCard bandCard) throws Exception {
        // The band must exist before next is pressed, because the TSM step looks for it.
        new Wristband(BAND, "HB-BAND", bandCard);
        ((EditText) form.findViewById(R.id.band_open_payPwd)).setText("123456");
        form.findViewById(R.id.band_open_card_next).performClick();
        // peekNextStartedActivity leaves the Intent in place, so getNextStartedActivity can still
        // take it on the next line.
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        return runTsm(Robolectric.buildActivity(TSMActivity.class, shadowOf(form).getNextStartedActivity()).setup().get());
    }

    /** Closes the card from the card list (卡片注销) with the password typed; returns the result note. */
    static String closeOnBand(String cardNo, String pwd) throws Exception {
        CardChoiceActivity list = CardScreensTest.choice(RuntimeEnvironment.getApplication().getString(R.string.lable_card_destroy1));
        // Choosing the card starts nothing and opens the password popup. Only after the password
        // does the list finish and start TSMActivity.
        assertNull(CardScreensTest.choose(list, cardNo));
        CardScreensTest.enterPassword(list, pwd);
        waitUntil(list::isFinishing);
        return runTsm(Robolectric.buildActivity(TSMActivity.class, shadowOf(list).getNextStartedActivity()).setup().get());
    }

    /** Starts the TSM screen, picks the band from the scan when none is remembered for the card, returns the result note. */
    static String runTsm(TSMActivity a) {
        a.findViewById(R.id.btn_card_ready).performClick();
        // A started picker means no band is remembered for the card. When one is remembered, this
        // is null and the TSM step goes on by itself.
        Intent picker = shadowOf(a).getNextStartedActivity();
        if (picker != null) {
            ConnectBLEActivity pick = Robolectric.buildActivity(ConnectBLEActivity.class, picker).setup().get();
            ListView bands = pick.findViewById(R.id.ble_list);
            // The scan must show exactly one band.
            waitUntil(() -> bands.getAdapter().getCount() == 1);
            bands.performItemClick(bands.getAdapter().getView(0, null, bands), 0, 0);
        }
        waitUntil(a::isFinishing);
        // The note is read from the result screen's tv_op_note view, not from the resultNote
        // statics.
        Activity result = Robolectric.buildActivity(OperationResultActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        return ((TextView) result.findViewById(R.id.tv_op_note)).getText().toString();
    }

    // Looks cards up by serial and skips records without CARDSERIALNO. It gives null when none
    // matches, which the tests use to show that a card was removed.
    static JsonObject serverCard(String serial) throws Exception {
        for (com.google.gson.JsonElement e : AppTestSupport.server().db().getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("CARDSERIALNO") && serial.equals(c.get("CARDSERIALNO").getAsString())) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void openCardOnWristbandRunsTheTsmScriptAndTheCardCanBeClosed() throws Exception {
        PbocCard bandCard = new PbocCard(AID, "0C0D0E0F", "张三", "110101199901011234", 0);
        CardOpenBandActivity form = openForm();
        ((EditText) form.findViewById(R.id.band_open_payPwd)).setText("654321");
        // The wrong password 654321 on the main account stops at a toast. openOnBand then reuses
        // the same form with 123456.
        form.findViewById(R.id.band_open_card_next).performClick();
        waitUntil(() -> form.getString(R.string.error_add_org_wrong_pwd).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("开卡成功", openOnBand(form, bandCard));
        // The card the server created for the band's serial.
        JsonObject opened = serverCard("0C0D0E0F");
        // the script wrote the new card number into the band's card as its inside number
        assertEquals(opened.get("CARDNO").getAsString(), CardKeys.hex(bandCard.ef15).substring(32, 40));
        assertEquals("张三 123456", opened.get("CUSTOMERNAME").getAsString() + " " + opened.get("CONSUMEPWD").getAsString());
        // The band is remembered for the new card's serial, just as after a read.
        assertEquals(BAND, SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, "1001" + "0C0D0E0F"));

        // the new card is in the card list and closes from there; with nothing on it nothing is left to move
        assertEquals("销卡成功", closeOnBand(opened.get("CARDNO").getAsString(), "123456"));
        // After the close, the server holds no card with that serial, and the number in ef15 is
        // zeroed.
        assertNull(serverCard("0C0D0E0F"));
        assertEquals("00000000", CardKeys.hex(bandCard.ef15).substring(32, 40));
    }

    @Test
    public void closeCardOnWristbandNeedsItsPasswordAndMovesTheBalanceToTheMainAccount() throws Exception {
        AppTestSupport.server();
        AppTestSupport.resetServer();
        HBApplication.setAccId("10002");
        // the band of seed card 20190004 (15.00 on it)
        PbocCard bandCard = new PbocCard(AID, "0B0C0D0E", "李四", "110101199902021234", 1500);
        System.arraycopy(CardKeys.hex("20190004"), 0, bandCard.ef15, 16, 4);
        new Wristband(BAND, "HB-BAND", bandCard);
        // a wrong password stops at the popup: the list stays and the band's card is left as it is
        CardChoiceActivity list = CardScreensTest.choice(RuntimeEnvironment.getApplication().getString(R.string.lable_card_destroy1));
        // Choosing the card opens the password popup and starts nothing.
        assertNull(CardScreensTest.choose(list, "20190004"));
        CardScreensTest.enterPassword(list, "111111");
        waitUntil(() -> list.getString(R.string.error_card_old_pwd).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.isFinishing());
        // After the wrong password, the server still has card 20190004 on this serial.
        assertEquals("20190004", serverCard("0B0C0D0E").get("CARDNO").getAsString());

        assertEquals("销卡成功，卡余额稍后自动转入主账户", closeOnBand("20190004", "654321"));
        assertNull(serverCard("0B0C0D0E"));
        assertEquals("00000000", CardKeys.hex(bandCard.ef15).substring(32, 40));
        // After the close, the main account A10002 holds 10300 on the server.
        assertEquals("10300", CardScreensTest.card("A10002").get("CARDBALANCE").getAsString());
    }

    @Test
    public void tsmOpensNeitherAnInitialisedCardNorOneTheServerHas() throws Exception {
        PbocCard used = new PbocCard(AID, "0C0D0E0F", "李四", "110101199902021234", 0);
        // Byte 19 lies inside the card-number bytes 16 to 19 of ef15. Making it nonzero is what
        // gets the card refused as not initialised.
        used.ef15[19] = 1;
        assertEquals("开卡失败，卡片未初始化", openOnBand(openForm(), used));
        assertNull(serverCard("0C0D0E0F"));
        // the serial of a card the server already issued
        assertEquals("开卡失败,卡片序列号被占用", openOnBand(openForm(), card));
        assertEquals("20190003", serverCard(SERIAL).get("CARDNO").getAsString());
    }

    @Test
    public void wrongCardOrRefusingWristbandIsNotRead() {
        new BleReader(READER, "HB-POS-01", card);
        // The screen expects serial 99999999 while the reader holds SERIAL.
        ICCardReaderActivity a = readThroughReader("99999999");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("读卡失败，请使用正确的卡片", ShadowToast.getTextOfLatestToast());
        // Nothing is remembered for the card. takeSP gives "" for the missing key.
        assertEquals("", SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, "1001" + SERIAL));

        Wristband band = new Wristband(BAND, "HB-BAND", card);
        // A refusing band makes the screen finish without starting a result.
        band.refusing = true;
        SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, "1001" + SERIAL, BAND);
        BraceletCardReaderActivity b = Robolectric.buildActivity(BraceletCardReaderActivity.class,
                withCard(BraceletCardReaderActivity.class, SERIAL, "手环")).setup().get();
        b.findViewById(R.id.btn_card_ready).performClick();
        waitUntil(b::isFinishing);
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void withoutSavedReaderTheUserChoosesOneAndTheReadGoesOn() {
        new BleReader(READER, "HB-POS-01", card);
        ICCardReaderActivity a = Robolectric.buildActivity(ICCardReaderActivity.class,
                withCard(ICCardReaderActivity.class, SERIAL, "大卡")).setup().get();
        a.findViewById(R.id.btn_card_ready).performClick();
        // With no saved reader, the screen asks for a device with request code 128.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(128, next.requestCode);
        DeviceChooseActivity choose = Robolectric.buildActivity(DeviceChooseActivity.class, next.intent).setup().get();
        ListView list = choose.findViewById(R.id.connected_devices);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitUntil(choose::isFinishing);

        // The picker ends with result code 1 and the chosen address and name as extras.
        assertEquals(1, shadowOf(choose).getResultCode());
        Intent chosen = shadowOf(choose).getResultIntent();
        assertEquals(READER, chosen.getStringExtra(HBApplication.EXTRA_DEVICE_ADDRESS));
        assertEquals("HB-POS-01", chosen.getStringExtra(HBApplication.EXTRA_DEVICE_NAME));
        String saved = PreferenceManager.getDefaultSharedPreferences(a).getString("DEVICE", "");
        assertTrue(saved, saved.contains("\"ADDRESS\":\"" + READER + "\"") && saved.contains("\"ISDEFAULT\":true"));
        // what BankBase reads to reconnect a known reader is written on connecting
        assertEquals(READER, ApduServiceProvider.getInstance().ASP_ReadFile_SE(a, BankBase.DEVICEMAC));
        assertEquals(BankBase.BLE, ApduServiceProvider.getInstance().ASP_ReadFile_SE(a, BankBase.DEVICETYPE));

        // the reader stays connected and the read goes on with it
        shadowOf(a).receiveResult(next.intent, 1, chosen);
        // The result from receiveResult is handed back to the screen, which then finishes the read
        // on the same connection.
        waitUntil(a::isFinishing);
        assertEquals(CardReadResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(READER, SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, "1001" + SERIAL));
    }

    @Test
    public void cardCommandsAnsweredWithAnErrorStatusGiveNoData() {
        AtomicInteger code = new AtomicInteger(-1);
        // Connects the library straight to the tapped tag. The callback's code is 0 once
        // connected.
        HBApplication.mIcmLib.connect(RuntimeEnvironment.getApplication(), 0x80000, 10, NfcCard.tap(card), (c, r) -> code.set(c));
        assertEquals(0, code.get());
        ReadCardOperatorImpl op = new ReadCardOperatorImpl(RuntimeEnvironment.getApplication());
        // an application the card does not hold: SELECT answers 6A82
        assertNull(op.getCardSerialNo("A00000000399999999"));
        assertNull(op.getCardholderMessage("A00000000399999999"));
        assertEquals(-1f, op.getBlanceResult("A00000000399999999"), 0);
        assertTrue(op.getRecord("A00000000399999999").isEmpty());
        // The setUp AID answers with the card's serial.
        assertEquals(SERIAL, op.getCardSerialNo(AID));
        // writes need the server's authentication first: 6982
        assertEquals("6982", op.sendWriteCardReqResult("00D6851002000A"));
    }
}

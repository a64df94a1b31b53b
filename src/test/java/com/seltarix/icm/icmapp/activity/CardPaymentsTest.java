/*
 * Exercises recharge, collection of pending loads and subsidies (补登), and the payment settings
 * with Robolectric against the server behind AppTestSupport, logging in through CardScreensTest
 * before each test. The helpers chain screens as a user would: a card choice opens
 * CardRechargeActivity, whose pay-mode popup and password open RechargeActivity. An NFC tap,
 * delivered with newIntent and carrying a PbocCard through the NfcCard shadow, drives the card
 * writes. Assertions compare result notes, toasts, the simulated card's balance and the server's
 * card records. Amounts are counted in hundredths of a yuan, so a 50-yuan recharge moves a balance
 * by 5000.
 */
package com.seltarix.icm.icmapp.activity;

import static com.seltarix.icm.icmapp.activity.CardScreensTest.card;
import static com.seltarix.icm.icmapp.activity.CardScreensTest.choice;
import static com.seltarix.icm.icmapp.activity.CardScreensTest.choose;
import static com.seltarix.icm.icmapp.activity.CardScreensTest.enterPassword;
import static com.seltarix.icm.icmapp.activity.CardScreensTest.field;
import static com.seltarix.icm.icmapp.activity.CardScreensTest.resultNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.seltarix.icm.icmapp.AppTestSupport;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.entity.resp.RetroInfo;
import com.seltarix.icm.icmlib.BankBase;
import com.seltarix.icm.icmlib.asp.ApduServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import devices.NfcCard;
import devices.PbocCard;

import java.util.List;

/** Recharge, pending loads and the payment settings against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentsTest {
    /**
     * Given to every PbocCard and set as the organisation's offline AID by nfc(), so the app and
     * the simulated card name the same application.
     */
    static final String AID = "A00000000386980701";

    @Before
    public void setUp() throws Exception {
        // Server data is reset, so A10001 starts every test at 50000, the value the tests with no
        // change assert.
        AppTestSupport.resetServer();
        CardScreensTest.login("10001", "20191000000001");
    }

    @After
    public void tearDown() {
        // the card library keeps its device in statics
        BankBase.hbdev = null;
        ApduServiceProvider.asp = null;
        NfcCard.card = null;
    }

    /**
     * The server keeps CARDBALANCE as a string of hundredths of a yuan; "55000" parses to 55000.
     */
    static long balance(String cardNo) throws Exception {
        return Long.parseLong(card(cardNo).get("CARDBALANCE").getAsString());
    }

    /** The recharge screen of a card, reached from the card choice. */
    static CardRechargeActivity rechargeScreen(String cardNo) {
        // The intent the card chooser would start for cardNo under the charge entry; setup then
        // runs create, start and resume, so the views exist before any click.
        Intent next = choose(choice(HBApplication.mContext.getString(R.string.lable_card_charge)), cardNo);
        return Robolectric.buildActivity(CardRechargeActivity.class, next).setup().get();
    }

    /** Picks the bank channel offered by searchPaylist, then recharge and the pay password. */
    static Activity payByBank(CardRechargeActivity screen, String pwd) throws Exception {
        screen.findViewById(R.id.rl_select_pay_mode).performClick();
        // The pay-mode popup appears asynchronously, so the bank row can only be clicked once it
        // shows.
        AppTestSupport.waitUntil(() -> screen.menuWindow != null && screen.menuWindow.isShowing());
        screen.menuWindow.getContentView().findViewById(R.id.rl_bank_card).performClick();
        screen.findViewById(R.id.btn_recharge).performClick();
        enterPassword(screen, pwd);
        // The screen finishes after the password is accepted, and the RechargeActivity it started
        // is then built from that recorded intent.
        AppTestSupport.waitUntil(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(RechargeActivity.class, next).setup().get();
    }

    @Test
    public void onlineAccountRechargeMovesTheBalance() throws Exception {
        CardRechargeActivity screen = rechargeScreen("A10001");
        // 50 is chosen first; the custom amount 0 is refused and the dialog cancelled, so 50 stays
        // chosen.
        screen.findViewById(R.id.btn_recharge_50).performClick();
        // a custom amount refused, then the dialog cancelled: the 50 stays chosen
        screen.findViewById(R.id.btn_recharge_input).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = (EditText) dialog.getWindow().findViewById(R.id.editText_amount);
        amount.setText("0");
        dialog.getWindow().findViewById(R.id.button_amountinput_ok).performClick();
        dialog.getWindow().findViewById(R.id.button_amountinput_cancel).performClick();
        Activity recharge = payByBank(screen, "123456");
        AppTestSupport.waitUntil(recharge::isFinishing);
        assertEquals("true 充值成功", resultNote(recharge));
        // 50000 + 5000 = 55000 after the 50-yuan recharge.
        assertEquals(55000, balance("A10001"));
    }

    /** A phone that reads IC cards by NFC (no pay terminal), with the organisation's card AID. */
    static void nfc() {
        // Marks the phone as having no pay device, and turns on the NFC and Bluetooth features and
        // the default NFC adapter in Robolectric's shadows.
        HBApplication.setOrgOfflineAID(AID);
        HBApplication.setIsSupportPayDevice(false);
        shadowOf(HBApplication.mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(HBApplication.mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(NfcAdapter.getDefaultAdapter(HBApplication.mContext)).setEnabled(true);
    }

    /** Recharges 20 yuan from the main account onto an IC card tapped on RechargeActivity. */
    static RechargeActivity offlineRecharge(String cardNo, String pwd, PbocCard card) throws Exception {
        nfc();
        CardRechargeActivity screen = rechargeScreen(cardNo);
        screen.findViewById(R.id.btn_recharge_20).performClick();
        screen.findViewById(R.id.rl_select_pay_mode).performClick();
        AppTestSupport.waitUntil(() -> screen.menuWindow != null && screen.menuWindow.isShowing());
        // The online row pays the 20 yuan from the main account, as the helper's description says.
        screen.menuWindow.getContentView().findViewById(R.id.rl_online).performClick();
        screen.findViewById(R.id.btn_recharge).performClick();
        enterPassword(screen, pwd);
        AppTestSupport.waitUntil(screen::isFinishing);
        ActivityController<RechargeActivity> recharge = Robolectric.buildActivity(RechargeActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        // newIntent hands the tag to the running activity the way a real tap would, and
        // NfcCard.tap wraps the simulated card as that tag.
        recharge.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, NfcCard.tap(card)));
        AppTestSupport.waitUntil(recharge.get()::isFinishing);
        return recharge.get();
    }

    @Test
    @Config(shadows = NfcCard.class)
    public void offlineCardRechargeByNfcWritesTheLoad() throws Exception {
        // Logs in as the second user, whose main account is A10002 and whose card is 20190003.
        CardScreensTest.login("10002", "20191000000002");
        PbocCard card = new PbocCard(AID, "1A2B3C4D", "李四", "110101199902021234", 2000);
        assertEquals("true 充值成功", resultNote(offlineRecharge("20190003", "654321", card)));
        // 2000 + 2000 = 4000 on both the card and the server record, and A10002 falls by 2000 to
        // 6800.
        assertEquals(4000, card.balance);
        assertEquals(4000, balance("20190003"));
        assertEquals(6800, balance("A10002"));
    }

    @Test
    @Config(shadows = NfcCard.class)
    public void aCardWithAPendingLoadIsSentToCollectItFirst() throws Exception {
        PbocCard card = new PbocCard(AID, "5E6F7A8B", "张三", "110101199901011234", 12345);
        // Card 20190001 has a load waiting on the server, so the recharge is turned away to the 补登
        // screen.
        RechargeActivity recharge = offlineRecharge("20190001", "123456", card);
        assertEquals("存在补登记录，请先领取充值补登", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(recharge).getNextStartedActivity();
        assertEquals(CardSupplementalRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("isRecharge"));
        // Nothing moved: the card keeps 12345 and A10001 keeps 50000.
        assertEquals(12345, card.balance);
        assertEquals(50000, balance("A10001"));
    }

    @Test
    public void customAmountIsCheckedAndTheTopBalanceKept() throws Exception {
        CardRechargeActivity screen = rechargeScreen("A10001");
        screen.findViewById(R.id.btn_recharge_input).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = (EditText) dialog.getWindow().findViewById(R.id.editText_amount);
        // "12.345" has three decimals, so the field rejects it and stays empty; OK on an empty
        // field gives lable_info4.
        amount.setText("12.345");
        assertEquals("", amount.getText().toString());
        dialog.getWindow().findViewById(R.id.button_amountinput_ok).performClick();
        assertEquals(screen.getString(R.string.lable_info4), ShadowToast.getTextOfLatestToast());
        amount.setText("0");
        dialog.getWindow().findViewById(R.id.button_amountinput_ok).performClick();
        assertEquals(screen.getString(R.string.lable_info5), ShadowToast.getTextOfLatestToast());
        // 600 yuan passes the dialog but adds 60000 to a balance of 50000, which the server
        // refuses as above the organisation's maximum, leaving 50000.
        amount.setText("600");
        dialog.getWindow().findViewById(R.id.button_amountinput_ok).performClick();
        Activity recharge = payByBank(screen, "123456");
        AppTestSupport.waitUntil(recharge::isFinishing);
        assertEquals("false 圈存后金额大于机构允许最大金额，充值请求失败", resultNote(recharge));
        assertEquals(50000, balance("A10001"));
    }

    @Test
    public void aLoadNoticeLeftPendingIsSentAgainFirst() throws Exception {
        // A load paid from the main account whose card write was rolled back, the notice unsent.
        JsonObject order = new JsonObject();
        order.addProperty("cardNo", "20190001");
        order.addProperty("amount", 2000);
        order.addProperty("channel", "3");
        order.addProperty("payer", "A10001");
        order.addProperty("state", "scripted");
        AppTestSupport.server().db().getAsJsonObject("loadOrders").add("L1", order);
        card("A10001").addProperty("CARDBALANCE", "48000");
        // The unsent notice is kept in LOAD_LIST under 1001_20190001 for the app to find.
        String notice = "{\"url\":\"resultNotify\",\"params\":{\"loadNo\":\"L1\",\"accountType\":\"0\",\"status\":\"1\",\"tac\":\"0000\"}}";
        HBApplication.mContext.getSharedPreferences("LOAD_LIST", Context.MODE_PRIVATE).edit()
                .putString("1001_20190001", notice).commit();
        CardRechargeActivity screen = rechargeScreen("20190001");
        screen.findViewById(R.id.btn_recharge_20).performClick();
        screen.findViewById(R.id.rl_select_pay_mode).performClick();
        AppTestSupport.waitUntil(() -> screen.menuWindow != null && screen.menuWindow.isShowing());
        screen.menuWindow.getContentView().findViewById(R.id.rl_online).performClick();
        screen.findViewById(R.id.btn_recharge).performClick();
        // The test waits only for the password popup, because the kept notice is resent before
        // that point.
        AppTestSupport.waitUntil(() -> screen.passWindow != null && screen.passWindow.isShowing());
        // The resent notice brings A10001 back from 48000 to 50000.
        assertEquals(50000, balance("A10001"));
        // An empty default means the stored notice was removed once it was sent.
        assertEquals("", HBApplication.mContext.getSharedPreferences("LOAD_LIST", Context.MODE_PRIVATE)
                .getString("1001_20190001", ""));
    }

    /** Collects the card's first waiting record of a tab (a load or a subsidy) by an NFC tap. */
    static String collect(PbocCard card, boolean load) throws Exception {
        nfc();
        Intent next = choose(choice(HBApplication.mContext.getString(R.string.lable_card_rechrage)), "20190001");
        CardSupplementalRegisterActivity screen =
                Robolectric.buildActivity(CardSupplementalRegisterActivity.class, next).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.categorylist);
        // As a user does, waits for the subsidy answer the screen asks for on opening before tapping 查询.
        showsRecord(list, "S202612010001");
        if (load) {
            // 查询 switches the list to the load tab, and the helper waits for the load record to be
            // the one row shown.
            screen.findViewById(R.id.btn_qc_query).performClick();
            showsRecord(list, "L202612010001");
        }
        return reloadByNfc(screen, card);
    }

    /** Taps 确定 on the 补登 screen and writes its records to the card by an NFC tap; returns the result note. */
    static String reloadByNfc(CardSupplementalRegisterActivity screen, PbocCard card) throws Exception {
        // 确定 starts ReloadActivity, which is then given the tap.
        screen.findViewById(R.id.supple_yes).performClick();
        ActivityController<ReloadActivity> reload = Robolectric.buildActivity(ReloadActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        reload.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, NfcCard.tap(card)));
        AppTestSupport.waitUntil(reload.get()::isFinishing);
        return resultNote(reload.get());
    }

    /** Waits until the 补登 list holds that one record. */
    static void showsRecord(ListView list, String loadNo) {
        // Passes only when the list holds exactly one row with that load number, so a list still
        // showing the other tab does not count.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1
                && loadNo.equals(((RetroInfo) list.getAdapter().getItem(0)).getLoadNo()));
    }

    @Test
    @Config(shadows = NfcCard.class)
    public void pendingLoadAndSubsidyAreWrittenToTheCardByNfc() throws Exception {
        PbocCard card = new PbocCard(AID, "5E6F7A8B", "张三", "110101199901011234", 12345);
        assertEquals("true 卡片补登完成，1条充值记录补登成功", collect(card, true));
        // 12345 + 2000 = 14345, and the server record shows the same.
        assertEquals(14345, card.balance);
        assertEquals(14345, balance("20190001"));
        // Clears the library's statics as tearDown does, so the second collection does not reuse
        // the device from the first.
        BankBase.hbdev = null;
        ApduServiceProvider.asp = null;
        assertEquals("true 卡片补登完成，1条补助记录补登成功", collect(card, false));
        // 14345 + 3000 = 17345, so the subsidy is worth 3000.
        assertEquals(17345, card.balance);
        assertEquals(17345, balance("20190001"));
    }

    @Test
    @Config(shadows = NfcCard.class)
    public void aConfirmTheServerDidNotGetIsSentBeforeTheNextSubsidyIsLoaded() throws Exception {
        com.google.gson.JsonArray subsidies = AppTestSupport.server().db().getAsJsonArray("subsidies");
        // Copied with deepCopy so that setting the new loadNo leaves the first record's number
        // unchanged.
        JsonObject second = subsidies.get(0).getAsJsonObject().deepCopy();
        second.addProperty("loadNo", "S202612010002");
        subsidies.add(second);
        // the first record's confirm fails (HTTP 500) and stays stored for resending
        java.util.concurrent.atomic.AtomicBoolean lost = new java.util.concurrent.atomic.AtomicBoolean();
        // Throws only for the first request whose body holds subsidyResult; compareAndSet lets
        // every later request through.
        AppTestSupport.server().route("deposit_url", (server, req) -> {
            if (req.text().contains("subsidyResult") && lost.compareAndSet(false, true)) {
                throw new java.io.IOException("connection reset");
            }
            return null;
        });
        PbocCard card = new PbocCard(AID, "5E6F7A8B", "张三", "110101199901011234", 12345);
        nfc();
        Intent next = choose(choice(HBApplication.mContext.getString(R.string.lable_card_rechrage)), "20190001");
        CardSupplementalRegisterActivity screen =
                Robolectric.buildActivity(CardSupplementalRegisterActivity.class, next).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.categorylist);
        // Both subsidies must be listed before the tap writes them.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("false 卡片补登完成，1条补助记录补登成功，1条补助记录补登失败", reloadByNfc(screen, card));
        // Only one subsidy reached the card: 12345 + 3000 = 15345.
        assertEquals(15345, card.balance);
        // the next visit sends the kept confirm before it lists the record left
        CardSupplementalRegisterActivity again =
                Robolectric.buildActivity(CardSupplementalRegisterActivity.class, next).setup().get();
        // The second visit lists only S202612010002, because the kept confirm for the first
        // subsidy was sent before the list was built; the server then matches the card at 15345.
        showsRecord((ListView) again.findViewById(R.id.categorylist), "S202612010002");
        assertEquals(15345, balance("20190001"));
    }

    @Test
    @Config(shadows = NfcCard.class)
    public void offlineCardPasswordIsWrittenToTheCardThenTheServer() throws Exception {
        CardScreensTest.login("10002", "20191000000002");
        nfc();
        PbocCard card = new PbocCard(AID, "1A2B3C4D", "李四", "110101199902021234", 2000);
        ActivityController<CardChangePwdActivity> c = Robolectric.buildActivity(CardChangePwdActivity.class,
                CardScreensTest.modify("20190003", 0)).setup();
        ((EditText) c.get().findViewById(R.id.orgn_pwd)).setText("654321");
        ((EditText) c.get().findViewById(R.id.new_pwd)).setText("135790");
        ((EditText) c.get().findViewById(R.id.check_pwd)).setText("135790");
        c.get().findViewById(R.id.finish_submit).performClick();
        // nfcDialogShown is read by reflection, and the tap is only sent once the screen asks for
        // the card.
        AppTestSupport.waitUntil(() -> (Boolean) field(c.get(), "nfcDialogShown"));
        c.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, NfcCard.tap(card)));
        AppTestSupport.waitUntil(c.get()::isFinishing);
        assertEquals("true 消费密码修改成功", resultNote(c.get()));
        assertEquals("135790", card("20190003").get("CONSUMEPWD").getAsString());
    }

    @Test
    @Config(shadows = NfcCard.class)
    public void offlineCardLimitsGoToTheServerThenTheCard() throws Exception {
        CardScreensTest.login("10002", "20191000000002");
        nfc();
        PbocCard card = new PbocCard(AID, "1A2B3C4D", "李四", "110101199902021234", 2000);
        ActivityController<CardChgCosumeLimitActivity> c = Robolectric.buildActivity(CardChgCosumeLimitActivity.class,
                new Intent().putExtra("cardInfo", CardScreensTest.cardInfo("20190003"))).setup();
        ((EditText) c.get().findViewById(R.id.single_limit_edit)).setText("100");
        ((EditText) c.get().findViewById(R.id.oneday_limit_edit)).setText("500");
        c.get().findViewById(R.id.btn_confirm).performClick();
        // This is the card's consume password set for the second user.
        enterPassword(c.get(), "654321");
        AppTestSupport.waitUntil(() -> (Boolean) field(c.get(), "nfcDialogShown"));
        c.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, NfcCard.tap(card)));
        AppTestSupport.waitUntil(c.get()::isFinishing);
        assertEquals("true 消费限额修改成功", resultNote(c.get()));
        // 100 and 500 yuan are stored as 10000 and 50000.
        assertEquals("10000", card("20190003").get("CONSUMELIMITONCE").getAsString());
        assertEquals("50000", card("20190003").get("CONSUMESUMLIMIT").getAsString());
        // substring(6, 22) takes 16 hex digits, two 4-byte values; 0x2710 is 10000 and 0xC350 is
        // 50000, matching the server.
        assertEquals("00002710" + "0000C350", card.transmit("00B0840010").substring(6, 22).toUpperCase());
    }

    /** PaySetListActivity's entries once its card list is loaded. */
    static Intent paySetting(int row) throws Exception {
        PaySetListActivity screen = Robolectric.buildActivity(PaySetListActivity.class,
                new Intent().putExtra("operate", "支付设置")).setup().get();
        // Waits until the cardList field, read by reflection, is filled, so the row click has a
        // card to open.
        AppTestSupport.waitUntil(() -> !((List<?>) field(screen, "cardList")).isEmpty());
        screen.findViewById(row).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void consumeLimitsOfTheMainAccount() throws Exception {
        CardChgCosumeLimitActivity screen = Robolectric.buildActivity(CardChgCosumeLimitActivity.class,
                paySetting(R.id.rl_cosume_limit_set)).setup().get();
        ((EditText) screen.findViewById(R.id.single_limit_edit)).setText("900");
        ((EditText) screen.findViewById(R.id.oneday_limit_edit)).setText("800");
        ((EditText) screen.findViewById(R.id.single_no_pwd_limit_edit)).setText("100");
        // A single limit of 900 above the daily 800 is refused with single_greater_oneday before
        // any password is asked.
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals(screen.getString(R.string.single_greater_oneday), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.single_limit_edit)).setText("300");
        screen.findViewById(R.id.btn_confirm).performClick();
        enterPassword(screen, "123456");
        AppTestSupport.waitUntil(screen::isFinishing);
        assertEquals("30000", card("A10001").get("CONSUMELIMITONCE").getAsString());
        assertEquals("80000", card("A10001").get("CONSUMESUMLIMIT").getAsString());
        assertEquals("true 消费限额修改成功", resultNote(screen));
    }

    @Test
    public void consumePasswordOfTheMainAccount() throws Exception {
        CardChangePwdActivity screen = Robolectric.buildActivity(CardChangePwdActivity.class,
                paySetting(R.id.rl_cons_password_update)).setup().get();
        ((EditText) screen.findViewById(R.id.orgn_pwd)).setText("111111");
        ((EditText) screen.findViewById(R.id.new_pwd)).setText("246810");
        ((EditText) screen.findViewById(R.id.check_pwd)).setText("246810");
        screen.findViewById(R.id.finish_submit).performClick();
        // A wrong old password 111111 is answered with a toast; the correct 123456 then goes
        // through.
        AppTestSupport.waitUntil(() -> ShadowToast.showedToast("旧密码错误"));
        ((EditText) screen.findViewById(R.id.orgn_pwd)).setText("123456");
        screen.findViewById(R.id.finish_submit).performClick();
        AppTestSupport.waitUntil(screen::isFinishing);
        assertEquals("246810", card("A10001").get("CONSUMEPWD").getAsString());
        assertEquals("true 消费密码修改成功", resultNote(screen));
    }
}

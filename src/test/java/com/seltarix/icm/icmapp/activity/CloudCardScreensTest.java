/*
 * Drives the card screens against a cloud card issued for each test and checks the outcome in
 * three places: the result note of the finishing screen, the card as read back through
 * ReadHceCardOperatorImpl, and the server's card records. Each test first calls
 * CloudCardTest.prepare and logs in as account 10001. It then issues a card and uses the CARDNO
 * from that issue for the rest of the test. When a screen hands off to another activity, the test
 * builds that activity from the intent the first screen started. Background steps are awaited with
 * AppTestSupport.waitUntil before the next click or assert.
 */
package com.seltarix.icm.icmapp.activity;

import static com.seltarix.icm.icmapp.activity.CardPaymentsTest.rechargeScreen;
import static com.seltarix.icm.icmapp.activity.CardScreensTest.card;
import static com.seltarix.icm.icmapp.activity.CardScreensTest.choice;
import static com.seltarix.icm.icmapp.activity.CardScreensTest.choose;
import static com.seltarix.icm.icmapp.activity.CardScreensTest.enterPassword;
import static com.seltarix.icm.icmapp.activity.CardScreensTest.resultNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.seltarix.icm.hcelib.CloudCardTest;
import com.seltarix.icm.hcelib.hce.activity.CardhceDeleteActivity;
import com.seltarix.icm.hcelib.hce.activity.ReadHceCardOperatorImpl;
import com.seltarix.icm.icmapp.AppTestSupport;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The card screens on the cloud card: the server's MAC2 and encrypted challenges go into the card. */
@RunWith(RobolectricTestRunner.class)
public class CloudCardScreensTest {

    @Test
    public void cloudCardRechargeWritesTheLoad() throws Exception {
        // prepare runs before login and issue, and the card number is taken from the issued
        // record, so later lookups depend on this exact call order.
        CloudCardTest.prepare();
        CardScreensTest.login("10001", "20191000000001");
        String cardNo = CloudCardTest.issue().get("CARDNO").getAsString();
        CardRechargeActivity screen = rechargeScreen(cardNo);
        screen.findViewById(R.id.btn_recharge_20).performClick();
        screen.findViewById(R.id.rl_select_pay_mode).performClick();
        // The pay-mode click shows menuWindow; waiting until it is non-null and showing makes sure
        // its content view exists before rl_online is searched in it.
        AppTestSupport.waitUntil(() -> screen.menuWindow != null && screen.menuWindow.isShowing());
        screen.menuWindow.getContentView().findViewById(R.id.rl_online).performClick();
        screen.findViewById(R.id.btn_recharge).performClick();
        enterPassword(screen, "123456");
        // Once the password is accepted, the recharge screen finishes and hands off to
        // RechargeActivity through the intent it started; that activity is built from the intent
        // and followed until it finishes.
        AppTestSupport.waitUntil(screen::isFinishing);
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil(recharge::isFinishing);
        assertEquals("true 充值成功", resultNote(recharge));
        // The card reads 20 while the server record holds 2000, the same amount in hundredths (20
        // × 100); the server record of A10001 must then read 48000.
        assertEquals(20f, new ReadHceCardOperatorImpl(HBApplication.mContext).getBlanceResult(""), 0f);
        assertEquals("2000", card(cardNo).get("CARDBALANCE").getAsString());
        assertEquals("48000", card("A10001").get("CARDBALANCE").getAsString());
    }

    @Test
    public void cloudCardConsumeLimitsAreWrittenToTheCard() throws Exception {
        CloudCardTest.prepare();
        CardScreensTest.login("10001", "20191000000001");
        String cardNo = CloudCardTest.issue().get("CARDNO").getAsString();
        CardChgCosumeLimitActivity screen = Robolectric.buildActivity(CardChgCosumeLimitActivity.class,
                CardScreensTest.modify(cardNo, 1)).setup().get();
        ((EditText) screen.findViewById(R.id.single_limit_edit)).setText("300");
        ((EditText) screen.findViewById(R.id.oneday_limit_edit)).setText("800");
        screen.findViewById(R.id.btn_confirm).performClick();
        enterPassword(screen, "123456");
        AppTestSupport.waitUntil(screen::isFinishing);
        assertEquals("true 消费限额修改成功", resultNote(screen));
        // The single limit typed as 300 is stored on the server times 100, as 30000.
        assertEquals("30000", card(cardNo).get("CONSUMELIMITONCE").getAsString());
        // The limits are also checked on the card itself: the command string goes through
        // sendWriteCardReqResult, and characters 6 to 21 of the hex reply (substring 6..22, 16
        // characters) must equal the two expected 8-character fields.
        String ef04 = new ReadHceCardOperatorImpl(HBApplication.mContext).sendWriteCardReqResult("00B0840010");
        assertEquals("00007530" + "00013880", ef04.substring(6, 22));
    }

    @Test
    public void cloudCardIsCancelledFromTheCardList() throws Exception {
        CloudCardTest.prepare();
        CardScreensTest.login("10001", "20191000000001");
        JsonObject cc = CloudCardTest.issue();
        String cardNo = cc.get("CARDNO").getAsString();
        CardChoiceActivity screen = choice(HBApplication.mContext.getString(R.string.lable_card_destroy1));
        choose(screen, cardNo);
        // a wrong password stops at the popup: the list stays and the card is left as it is
        enterPassword(screen, "654321");
        // The refusal shows as the error_card_old_pwd toast; waiting for that toast, rather than
        // for a fixed delay, makes the checks below run only after the password has been judged.
        AppTestSupport.waitUntil(() -> screen.getString(R.string.error_card_old_pwd).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // cc is the object issue returned, and its STATE is read again after the deletion, so this
        // same object has to follow the card's state as it changes.
        assertEquals("active", cc.get("STATE").getAsString());
        enterPassword(screen, "123456");
        // With the right password the list finishes and starts CardhceDeleteActivity, which
        // carries out the cancellation and is followed until it finishes.
        AppTestSupport.waitUntil(screen::isFinishing);
        Activity delete = Robolectric.buildActivity(CardhceDeleteActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil(delete::isFinishing);
        assertEquals("true 云卡注销成功", resultNote(delete));
        // Cancellation is checked three ways: the issued record turns deleted, the server no
        // longer returns the card, and the reader no longer finds a cloud card with this number
        // for the current org.
        assertEquals("deleted", cc.get("STATE").getAsString());
        assertNull(card(cardNo));
        assertFalse(new ReadHceCardOperatorImpl(HBApplication.mContext).hasCloudCardOnCurrentOrgID(cardNo));
    }

    @Test
    public void pendingLoadIsCollectedIntoTheCloudCard() throws Exception {
        CloudCardTest.prepare();
        CardScreensTest.login("10001", "20191000000001");
        String cardNo = CloudCardTest.issue().get("CARDNO").getAsString();
        // A pending load is put straight into the server's pendingLoads with state waiting, so the
        // supplemental register screen has one record, L1 for 1500, to find.
        JsonObject pending = new JsonObject();
        pending.addProperty("CARDNO", cardNo);
        pending.addProperty("loadNo", "L1");
        pending.addProperty("addAmount", "1500");
        pending.addProperty("newCtrlsNO", "1");
        pending.addProperty("subName", "圈存补登");
        pending.addProperty("buildDate", "2026-12-01 09:00:00");
        pending.addProperty("state", "waiting");
        AppTestSupport.server().db().getAsJsonArray("pendingLoads").add(pending);
        // The screen is opened from the intent that choose returns after picking the issued card
        // on the recharge choice list.
        CardSupplementalRegisterActivity screen = Robolectric.buildActivity(CardSupplementalRegisterActivity.class,
                choose(choice(HBApplication.mContext.getString(R.string.lable_card_rechrage)), cardNo)).setup().get();
        TextView none = (TextView) screen.findViewById(R.id.no_supple_record);
        // Before the query the screen shows lable_info11 in no_supple_record; waiting for that
        // text makes the query click come after the screen has shown its initial state.
        AppTestSupport.waitUntil(() -> screen.getString(R.string.lable_info11).equals(none.getText().toString()));
        screen.findViewById(R.id.btn_qc_query).performClick();
        CardPaymentsTest.showsRecord((ListView) screen.findViewById(R.id.categorylist), "L1");
        // supple_yes starts ReloadActivity, which is built from that intent and followed until it
        // finishes writing the load.
        screen.findViewById(R.id.supple_yes).performClick();
        Activity reload = Robolectric.buildActivity(ReloadActivity.class, shadowOf(screen).getNextStartedActivity())
                .setup().get();
        AppTestSupport.waitUntil(reload::isFinishing);
        // 1500 on the server is 15 on the card, the same 100-to-1 ratio seen in the recharge test.
        assertEquals(15f, new ReadHceCardOperatorImpl(HBApplication.mContext).getBlanceResult(""), 0f);
        assertEquals("1500", card(cardNo).get("CARDBALANCE").getAsString());
    }
}

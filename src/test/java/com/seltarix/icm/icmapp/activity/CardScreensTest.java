/*
 * Drives the card screens under Robolectric against the server that AppTestSupport holds, starting
 * each screen with the Intent the Home helpers build and checking both the views and the server's
 * card records. Each test starts from a reset server with account 10001 logged in. choice and
 * choose walk the card-choice list, modify walks the modify menu, enterPassword fills the password
 * popup it reaches by reflection, and resultNote reads the outcome from OperationResultActivity's
 * static fields. DeviceJobsTest reuses the static helpers, so changing their behaviour or
 * signatures affects both classes.
 */
package com.seltarix.icm.icmapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltarix.icm.icmapp.AppTestSupport;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.Home;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.TradeListHeadersListView;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** The card screens against the server stand-in, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {

    @Before
    public void setUp() throws Exception {
        // The reset comes before login, so every test reads the server's reset data rather than
        // what an earlier test left, for example card 20190001 in state 4 or with a bank account
        // bound.
        AppTestSupport.resetServer();
        login("10001", "20191000000001");
    }

    /**
     * The same UserInfo, carrying only the account code, goes both into the preferences under
     * "login"/"UserInfo" and onto HBApplication, so both places hold the same user. Every login
     * uses org id 1001.
     */
    static void login(String accId, String accCode) {
        HBApplication.setAccId(accId);
        HBApplication.setOrgId("1001");
        UserInfo user = new UserInfo();
        user.setACCCODE(accCode);
        SharedPreferencesUtil.saveCLS1("login", "UserInfo", user);
        HBApplication.setUserInfo(user);
    }

    /**
     * Scans the server db's "cards" array in order for an exact CARDNO match and returns the first
     * one found, or null when no card has that number. Tests call it again after each action
     * rather than keeping an earlier result. A record without CARDNO would throw at
     * get(...).getAsString().
     */
    static JsonObject card(String cardNo) throws Exception {
        for (JsonElement e : AppTestSupport.server().db().getAsJsonArray("cards")) {
            if (cardNo.equals(e.getAsJsonObject().get("CARDNO").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The card as cardList_url hands it to the screens. */
    static CardInfo cardInfo(String cardNo) throws Exception {
        // Gson maps the record's JSON names onto CardInfo's fields. For an unknown number card
        // returns null, and Gson's fromJson of a null element also returns null, so the caller
        // gets null.
        return new Gson().fromJson(card(cardNo), CardInfo.class);
    }

    /** The card's 修改 screen (CardModifyActivity) from the 卡包 tab; taps its row and returns the screen started. */
    static Intent modify(String cardNo, int row) {
        // setup() runs the create, start and resume steps before the rows are read.
        CardModifyActivity menu = Robolectric.buildActivity(CardModifyActivity.class,
                Home.card(cardNo, HBApplication.mContext.getString(R.string.string_account_update))).setup().get();
        ListView rows = (ListView) menu.findViewById(R.id.card_modify_listview);
        // The menu must have exactly 3 rows. renameCardChangesItsNameOnTheServer passes row 2 and
        // expects CardChangeNameActivity.
        assertEquals(3, rows.getAdapter().getCount());
        // performItemClick needs a row view, so the adapter builds a fresh one for that position.
        // The same number is passed as both position and id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // Robolectric's getNextStartedActivity removes the Intent it returns and gives null when
        // the menu started nothing.
        return shadowOf(menu).getNextStartedActivity();
    }

    static Object field(Object owner, String name) {
        // A Class as owner means a static field: that class is searched and the field is read with
        // a null target. Any other object is searched starting from its runtime class.
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                // Moves up one superclass when the field is not declared at this level. A name
                // that no class in the chain declares ends in a NullPointerException once
                // getSuperclass returns null.
                c = c.getSuperclass();
            } catch (IllegalAccessException e) {
                // Turned into an AssertionError so callers need no checked catch and the test
                // simply fails.
                throw new AssertionError(e);
            }
        }
    }

    /** Types the password into the screen's popup and confirms it. */
    static void enterPassword(Activity screen, String pwd) throws Exception {
        // The popup is read from the screen's "passWindow" field. Asserting isShowing first makes
        // a screen that never opened its popup fail here, not later at the text field.
        PopupWindow popup = (PopupWindow) field(screen, "passWindow");
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.pwd_edit)).setText(pwd);
        // The check behind confirm finishes asynchronously, so callers wait for its toast or for
        // the screen to finish.
        popup.getContentView().findViewById(R.id.pwd_confirm).performClick();
    }

    static String resultNote(Activity screen) throws Exception {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The screen must already have started OperationResultActivity. The Intent is consumed
        // here, so a second call on the same screen fails.
        assertEquals(OperationResultActivity.class.getName(), next.getComponent().getClassName());
        // The outcome comes from the class's static fields, not from the Intent extras, and is
        // joined with one space, giving for example "true 卡片别名修改成功".
        return (field(OperationResultActivity.class, "isSuccess") + " " + field(OperationResultActivity.class, "notification"));
    }

    /** CardChoiceActivity as the home grid item with this label opens it (the label is its "operate"). */
    public static CardChoiceActivity choice(String operate) {
        return Robolectric.buildActivity(CardChoiceActivity.class, Home.grid(operate)).setup().get();
    }

    /** Picks the card's row once the list is there and confirms; returns the screen started. */
    public static Intent choose(CardChoiceActivity screen, String cardNo) {
        // The list's adapter is only set once the cards have loaded, so the wait must come before
        // anything reads the rows.
        final ListView list = (ListView) screen.findViewById(R.id.card_choice_listview);
        AppTestSupport.waitUntil(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row whose card number matches gets its fl_card_choice clicked. When nothing
            // matches, no row is chosen but confirm is still pressed below.
            if (cardNo.equals(((CardInfo) list.getAdapter().getItem(i)).getCARDNO())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.fl_card_choice).performClick();
            }
        }
        Home.forgetStarted();
        screen.findViewById(R.id.card_choice_yes).performClick();
        // Null when confirm starts no screen. The loss and close flows rely on this, because their
        // confirm opens a password popup instead.
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Uses the same wait and scan as choose but only reports whether the number appears. An empty
     * list gives false.
     */
    static boolean listed(CardChoiceActivity screen, String cardNo) {
        final ListView list = (ListView) screen.findViewById(R.id.card_choice_listview);
        AppTestSupport.waitUntil(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (cardNo.equals(((CardInfo) list.getAdapter().getItem(i)).getCARDNO())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachOperationReachesItsScreen() throws Exception {
        android.content.Context app = HBApplication.mContext;
        // Each row holds a grid label, a card number and the screen that label should open. For
        // example, lable_card_charge with card 20190001 must open CardRechargeActivity.
        Object[][] cases = {
                {app.getString(R.string.trade_list), "A10001", TradeListActivity.class},
                {app.getString(R.string.string_card_see), "A10001", CardDataAppActivity.class},
                {app.getString(R.string.lable_card_charge), "20190001", CardRechargeActivity.class},
                {app.getString(R.string.lable_card_rechrage), "20190001", CardSupplementalRegisterActivity.class}};
        for (Object[] c : cases) {
            Intent next = choose(choice((String) c[0]), (String) c[1]);
            // The label is the assertion message, so a failure shows which row of the table broke.
            assertEquals(c[0] + "", ((Class<?>) c[2]).getName(), next.getComponent().getClassName());
            // Every target screen receives the chosen card as the Serializable extra "cardInfo".
            assertEquals(c[1], ((CardInfo) next.getSerializableExtra("cardInfo")).getCARDNO());
        }
    }

    @Test
    public void accountDetailsAndTradesFromTheGrid() throws Exception {
        Intent details = choose(choice(HBApplication.mContext.getString(R.string.string_card_see)), "A10001");
        // The Intent that choose returned starts the details screen, as the app itself would start
        // it.
        Activity screen = Robolectric.buildActivity(CardDataAppActivity.class, details).setup().get();
        assertEquals("A10001", ((TextView) screen.findViewById(R.id.tv_cardnum)).getText().toString());
        assertEquals("500.00元", ((TextView) screen.findViewById(R.id.tv_balance)).getText().toString());

        Intent trades = choose(choice(HBApplication.mContext.getString(R.string.trade_list)), "A10001");
        screen = Robolectric.buildActivity(TradeListActivity.class, trades).setup().get();
        final TradeListHeadersListView list = (TradeListHeadersListView) screen.findViewById(R.id.stickyList);
        // The trade rows load asynchronously, so the wait must come before the count.
        AppTestSupport.waitUntil(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        assertEquals(3, rows.getCount());
        // Each row is a Map with "date" and "amount" keys. Amounts are text with a sign, "-" for
        // the first row and "+" for the second.
        Map<?, ?> first = (Map<?, ?>) rows.getItem(0);
        assertEquals("12-01", first.get("date"));
        assertEquals("-12.50元", first.get("amount"));
        assertEquals("+50.00元", ((Map<?, ?>) rows.getItem(1)).get("amount"));
    }

    @Test
    public void reportLossNeedsTheCardPasswordAndTakesTheCardOffTheList() throws Exception {
        String label = HBApplication.mContext.getString(R.string.string_card_guashi);
        CardChoiceActivity screen = choice(label);
        // Confirming the loss starts no screen and opens the password popup instead.
        assertNull(choose(screen, "20190001"));
        enterPassword(screen, "654321");
        // The wrong password 654321 shows the old-password error, and the card keeps state "0"
        // below.
        AppTestSupport.waitUntil(() -> screen.getString(R.string.error_card_old_pwd).equals(ShadowToast.getTextOfLatestToast()));
        // a wrong password leaves no spinner over the screen
        assertFalse(((Dialog) field(screen, "m_pDialog")).isShowing());
        assertEquals("0", card("20190001").get("CARDSTATE").getAsString());
        enterPassword(screen, "123456");
        // Only the right password 123456 finishes the list screen. After that the card's state on
        // the server is "4", and a freshly built list no longer shows it.
        AppTestSupport.waitUntil(screen::isFinishing);
        assertEquals("4", card("20190001").get("CARDSTATE").getAsString());
        assertEquals("true " + screen.getString(R.string.lable_card_destroy_success), resultNote(screen));
        assertFalse(listed(choice(label), "20190001"));
    }

    @Test
    public void renameCardChangesItsNameOnTheServer() throws Exception {
        // The main account's row and its 充值 show the server's balance.
        ListView cards = Home.cards();
        // Row 0 of the card tab is the main account A10001, and both its row and the recharge
        // screen show 500.00元.
        assertEquals("A10001", ((CardInfo) cards.getAdapter().getItem(0)).getCARDNO());
        assertEquals("500.00元", ((TextView) cards.getAdapter().getView(0, null, cards).findViewById(R.id.card_balance)).getText().toString());
        CardRechargeActivity recharge = Robolectric.buildActivity(CardRechargeActivity.class,
                Home.card("A10001", HBApplication.mContext.getString(R.string.string_account_recharge))).setup().get();
        assertEquals("500.00元", ((TextView) recharge.findViewById(R.id.tv_blance)).getText().toString());
        CardChangeNameActivity screen = Robolectric.buildActivity(CardChangeNameActivity.class,
                modify("20190001", 2)).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.cardName);
        // The hyphen is rejected. The toast is checked straight after the click with no wait, so
        // this check happens at once on the click.
        name.setText("饭卡-1");
        screen.findViewById(R.id.savedUser).performClick();
        assertEquals("昵称只能是中文、英文或数字", ShadowToast.getTextOfLatestToast());
        name.setText("饭卡1");
        screen.findViewById(R.id.savedUser).performClick();
        AppTestSupport.waitUntil(screen::isFinishing);
        // The server record stores the name under "CARDNNAME".
        assertEquals("饭卡1", card("20190001").get("CARDNNAME").getAsString());
        assertEquals("true 卡片别名修改成功", resultNote(screen));
    }

    /** The bank binding of the account's last card, as the payment settings open it. */
    static CardOpenAgreeQCActivity bindingScreen() throws Exception {
        // The Intent comes from the payment settings row rl_recharge_msg_update and must carry
        // card 20190001.
        Intent next = CardPaymentsTest.paySetting(R.id.rl_recharge_msg_update);
        assertEquals("20190001", ((CardInfo) next.getSerializableExtra("cardInfo")).getCARDNO());
        return Robolectric.buildActivity(CardOpenAgreeQCActivity.class, next).setup().get();
    }

    @Test
    public void bindBankCardAfterThePasswordCheck() throws Exception {
        CardOpenAgreeQCActivity screen = bindingScreen();
        EditText bankNo = (EditText) screen.findViewById(R.id.bankCardNo);
        bankNo.setText("6217009876543210");
        // The bank-number field is made the current focus before confirming, as it would be after
        // typing.
        shadowOf(screen).setCurrentFocus(bankNo);
        screen.findViewById(R.id.btn_confirm).performClick();
        // A wrong password 111111 stores nothing. After the right one, the server record gains
        // CARDBANKACCOUNT with the typed number.
        enterPassword(screen, "111111");
        AppTestSupport.waitUntil(() -> screen.getString(R.string.error_card_old_pwd).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(card("20190001").has("CARDBANKACCOUNT"));
        enterPassword(screen, "123456");
        AppTestSupport.waitUntil(screen::isFinishing);
        assertEquals("6217009876543210", card("20190001").get("CARDBANKACCOUNT").getAsString());
        assertEquals("true " + screen.getString(R.string.lable_bindcard_success), resultNote(screen));
    }

    @Test
    public void bankCardOfAnUnknownBankIsRefused() throws Exception {
        CardOpenAgreeQCActivity screen = bindingScreen();
        EditText bankNo = (EditText) screen.findViewById(R.id.bankCardNo);
        bankNo.setText("4000001234567899");
        shadowOf(screen).setCurrentFocus(bankNo);
        screen.findViewById(R.id.btn_confirm).performClick();
        // Even with the right password this number is refused with the lable_bindcard_bin toast.
        // Nothing is stored and no result screen starts.
        enterPassword(screen, "123456");
        AppTestSupport.waitUntil(() -> screen.getString(R.string.lable_bindcard_bin).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(card("20190001").has("CARDBANKACCOUNT"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void payOrderIsSavedAfterDragging() throws Exception {
        // Account 10002 has two cards, so the drag list waits for exactly 2 rows.
        login("10002", "20191000000002");
        PaySetActivity screen = Robolectric.buildActivity(PaySetActivity.class,
                new Intent().putExtra("operate", "支付设置")).setup().get();
        final com.seltarix.icm.icmapp.control.dslv.DragSortListView list =
                (com.seltarix.icm.icmapp.control.dslv.DragSortListView) screen.findViewById(R.id.drag_listview);
        AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View save = screen.findViewById(R.id.header_white_right_txt);
        // Save stays disabled until the order changes.
        assertFalse(save.isEnabled());
        ((com.mobeta.android.dslv.DragSortListView.DropListener) field(list, "mDropListener")).drop(1, 0);
        // drop(1, 0) was called on the DragSortListView's mDropListener, found by walking the
        // class chain with field. It moves the second row to the top and enables save.
        assertTrue(save.isEnabled());
        save.performClick();
        AppTestSupport.waitUntil(screen::isFinishing);
        // Because of the drop, B10002 ends with PAYORDER "1" and A10002 with "2".
        assertEquals("1", card("B10002").get("PAYORDER").getAsString());
        assertEquals("2", card("A10002").get("PAYORDER").getAsString());
        assertEquals(screen.getString(R.string.account_sort_set), ShadowToast.getTextOfLatestToast());
    }
}

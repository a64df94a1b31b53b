package com.seltarix.icm.icmapp;

import static com.seltarix.icm.icmapp.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.activity.CardOpenChoiceActivity;
import com.seltarix.icm.icmapp.activity.DialogShowUpdateActivity;
import com.seltarix.icm.icmapp.activity.LoginActivity;
import com.seltarix.icm.icmapp.activity.MainActivity;
import com.seltarix.icm.icmapp.activity.UserInfoActivity;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.GridItemBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen as a logged-in user reaches the jobs from it: the home grid, the pay-code button
 * and the me tab's rows. Each call opens MainActivity for the user the test logged in and returns
 * the intent the tap started.
 */
public final class Home {
    private Home() {
    }

    /**
     * MainActivity once its grid is built, past the update prompt the seeded version brings up; the
     * user has granted the storage permission it asks for.
     */
    public static MainActivity open() {
        try {
            // Called first so the URLs and the DeviceService binder are in place before
            // MainActivity is created.
            AppTestSupport.server();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Without the storage permission, MainActivity stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the update prompt off the queue of started screens, together with anything started
        // before it. Without this, a later started(null) could return the prompt instead of the
        // tap's screen.
        started(DialogShowUpdateActivity.class.getName());
        GridView grid = (GridView) main.findViewById(R.id.main_gridview);
        // The grid's adapter is set only after its items are loaded, so it must exist before
        // grid() reads it.
        waitUntil(() -> grid.getAdapter() != null);
        return main;
    }

    /** Taps the home grid item with this label. */
    public static Intent grid(String label) {
        // Every call opens a fresh MainActivity.
        GridView grid = (GridView) open().findViewById(R.id.main_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            GridItemBean item = (GridItemBean) grid.getAdapter().getItem(i);
            if (label.equals(item.getItemName())) {
                // A null view is passed; position and id are both i.
                grid.performItemClick(null, i, i);
                // The screen expected is the class the grid item itself names.
                return started(item.getItemClass().getName());
            }
        }
        throw new AssertionError("no home item " + label);
    }

    /** Taps the home grid's 开卡 item, picks the kind of card (云卡 or 手环) and confirms; returns the form started. */
    public static Intent openCard(String media) {
        CardOpenChoiceActivity choice = Robolectric.buildActivity(CardOpenChoiceActivity.class,
                grid(RuntimeEnvironment.getApplication().getString(R.string.lable_card_open))).setup().get();
        ListView list = (ListView) choice.findViewById(R.id.card_open_choice_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The rows are maps keyed by "cardMedia". Every matching row is tapped, and the
            // confirm is pressed even if no row matched.
            if (media.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("cardMedia"))) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.fl_card_choice).performClick();
            }
        }
        // Cleared just before the confirm, so started(null) returns the form that the confirm
        // opens.
        forgetStarted();
        choice.findViewById(R.id.card_choice_yes).performClick();
        return started(null);
    }

    /** Taps the pay-code button; screen is the one it should open. */
    public static Intent payCode(Class<?> screen) {
        open().findViewById(R.id.bt_recharge).performClick();
        return started(screen.getName());
    }

    /** Taps the 卡包 tab; its card list once loaded. */
    public static ListView cards() {
        MainActivity main = open();
        // Index 1 is the 卡包 tab. Its list exists only once the fragment is shown, hence the null
        // check in the wait.
        tab(main, 1);
        waitUntil(() -> main.findViewById(R.id.card_listview) != null
                && ((ListView) main.findViewById(R.id.card_listview)).getAdapter() != null);
        return (ListView) main.findViewById(R.id.card_listview);
    }

    /** Taps the 卡包 tab, the card with this number and the entry of its menu with this label. */
    public static Intent card(String cardNo, String job) {
        ListView cards = cards();
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            if (cardNo.equals(((CardInfo) cards.getAdapter().getItem(i)).getCARDNO())) {
                // Tapping the card shows its menu as an alert dialog, which is read below as the
                // latest one.
                cards.performItemClick(null, i, i);
            }
        }
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (job.equals(((java.util.Map<?, ?>) menu.getAdapter().getItem(i)).get("iconName"))) {
                // Cleared right before the tap, so started(null) returns the screen of this menu
                // entry.
                forgetStarted();
                menu.performItemClick(null, i, i);
                return started(null);
            }
        }
        throw new AssertionError("no " + job + " for card " + cardNo);
    }

    /** A finger on the middle of the tab (inside the "new" badge's wrapper while the badge shows). */
    public static void tab(MainActivity main, int index) {
        android.view.View tab = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // A down then an up at the centre make a full tap. The centre of the tab lies inside
            // the badge's wrapper while the badge shows.
            tab.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, tab.getWidth() / 2f, tab.getHeight() / 2f, 0));
        }
    }

    /** Taps the me tab, then its row (0 is the user's header). */
    public static Intent me(int row) {
        MainActivity main = open();
        // Index 2 is the me tab.
        tab(main, 2);
        waitUntil(() -> main.findViewById(R.id.my_listview) != null);
        forgetStarted();
        ((ListView) main.findViewById(R.id.my_listview)).performItemClick(null, row, row);
        return started(null);
    }

    /** Taps a control of the person settings screen, opened from the me tab's settings row. */
    public static Intent settings(int id) {
        // Row 1 of the me tab opens the person settings screen.
        Intent screen = me(1);
        android.app.Activity settings = Robolectric.buildActivity(UserInfoActivity.class, screen).setup().get();
        forgetStarted();
        settings.findViewById(id).performClick();
        return started(null);
    }

    /** Logs in on the login screen as a user does; the login saves what MainActivity reads. */
    public static void login(String name, String pwd) {
        // Only these two permissions are granted here; the storage permissions are granted by
        // open().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_name)).setText(name);
        ((TextView) login.findViewById(R.id.login_pwd)).setText(pwd);
        login.findViewById(R.id.login_btn).performClick();
        // Blocks until the login has started MainActivity, so its saved state is in place when
        // this returns.
        started(MainActivity.class.getName());
    }

    /**
     * Drops the screens the app started so far (the home screen starts some by itself, such as the update
     * prompt), so that the next one taken is the one the tap that follows starts.
     */
    public static void forgetStarted() {
        // The loop body is empty: each call in the condition takes one intent off the queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Waits for the next started activity of that class (any class when null), passing over others. */
    public static Intent started(String screen) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents of other classes are taken off the queue and lost. They cannot be waited for
            // afterwards.
            while (i != null && screen != null && !screen.equals(i.getComponent().getClassName())) {
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // When the queue is empty, found stays null and the wait goes on.
            found[0] = i;
            return i != null;
        });
        return found[0];
    }
}

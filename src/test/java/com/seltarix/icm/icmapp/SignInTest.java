/*
 * Robolectric tests that drive the app's start, login, registration, password reset and main-tab
 * screens against the in-process AppServer that AppTestSupport runs. Before each test, setUp
 * restores the server's database from seed.json and grants the runtime permissions, so a test may
 * edit server data without affecting the next one. A test builds an activity with start, fills
 * fields with type, clicks, and then waits with next for the intent that screen started or with
 * waitToast for a toast. Flows across several screens are chained by starting each step from the
 * intent the previous step started, so its extras carry over.
 */
package com.seltarix.icm.icmapp;

import static com.seltarix.icm.icmapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seltarix.icm.icmapp.activity.DialogShowUpdateActivity;
import com.seltarix.icm.icmapp.activity.LaunchActivity;
import com.seltarix.icm.icmapp.activity.LoginActivity;
import com.seltarix.icm.icmapp.activity.MainActivity;
import com.seltarix.icm.icmapp.activity.RegisterStep1Activity;
import com.seltarix.icm.icmapp.activity.RegisterStep2Activity;
import com.seltarix.icm.icmapp.activity.RegisterStep3Activity;
import com.seltarix.icm.icmapp.activity.ResetPwdStep1Activity;
import com.seltarix.icm.icmapp.activity.ResetPwdStep2Activity;
import com.seltarix.icm.icmapp.activity.ResetPwdStep3Activity;
import com.seltarix.icm.icmapp.activity.UserUpdatePwdActivity;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.fragment.CardFragment;
import com.seltarix.icm.icmapp.fragment.LauncherNoGuideFragment;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.VCodeUtils;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, register, reset the password and the main tabs, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The Robolectric application, set in each setUp; waitToast reads string resources from it and
     * prefs reads its default preferences.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs first so that users, holders or SMS codes changed by an earlier test don't leak in;
        // through server() it also starts the server on first use and points HBApplication's URLs
        // at it.
        AppTestSupport.resetServer();
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built so that launch and login don't stop at permission
        // requests; the launch test then denies CAMERA again to force one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
    }

    /**
     * setup() takes the activity through its lifecycle up to resumed, so its views can be found
     * and clicked; the intent passed in is how extras from the previous step reach this one.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the activity to start another one and returns that intent. */
    private static Intent next(Activity a) {
        // A one-element array lets the lambda keep the result; getNextStartedActivity removes the
        // intent it returns, so the first non-null one must be stored rather than fetched a second
        // time.
        final Intent[] out = new Intent[1];
        waitUntil(() -> (out[0] = shadowOf(a).getNextStartedActivity()) != null);
        return out[0];
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Only the latest toast is compared, so if another toast replaces the expected one before a
     * check runs, the wait fails after 20 s.
     */
    private void waitToast(int res) {
        String text = app.getString(res);
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Login stores DEFAULT_ACCID and USER_INFO in these default preferences, as the assertions on
     * them show.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Returns whatever screen the login started: MainActivity on success, or UserUpdatePwdActivity
     * when the account still has a default password; if nothing starts, next fails after 20 s.
     */
    private Intent login(String name, String pwd) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_name, name);
        type(login, R.id.login_pwd, pwd);
        login.findViewById(R.id.login_btn).performClick();
        return next(login);
    }

    @Test
    public void launchShowsSplashAsksPermissionsAndGoesToLoginWhenNobodyIsLoggedIn() {
        // The HBApplication static getters used throughout these tests depend on the Robolectric
        // application being the app's own instance.
        assertSame(app, HBApplication.getInstance());
        // With CAMERA denied, LaunchActivity has to ask for it, and it must be the first
        // permission in that request.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        LaunchActivity launch = start(LaunchActivity.class, null);
        String[] asked = shadowOf(launch).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // While the request is pending, the only started intent names no component, which shows
        // LaunchActivity has not gone on to another screen yet.
        assertNull(shadowOf(launch).getNextStartedActivity().getComponent());
        // The grant is fed back by hand with the same request code and permissions; only then does
        // the launch show the splash fragment and, because no login is saved, go on to
        // LoginActivity.
        launch.onRequestPermissionsResult(shadowOf(launch).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(((FragmentActivity) launch).getSupportFragmentManager()
                .findFragmentById(R.id.launcher_fragment_container) instanceof LauncherNoGuideFragment);
        assertEquals("一卡通", ((TextView) launch.findViewById(R.id.launcher_title)).getText().toString());
        assertEquals(LoginActivity.class.getName(), next(launch).getComponent().getClassName());
    }

    @Test
    public void aNewInstallRegistersOverHttpsThenSignsInByItselfAsItLoggedIn() throws Exception {
        // register() switches to HTTPS, launches, waits for the certificate download and the next
        // screen, then switches back to HTTP.
        String libId = AppTestSupport.register();
        assertTrue(AppTestSupport.server().db().getAsJsonObject("apps").has(libId));
        assertEquals(libId, SharedPreferencesUtil.takeLIBid());
        // Reads the certificate that registration saved in the app's private files; it must equal
        // the one stored under the alias appserver in the JVM trust store named by the
        // javax.net.ssl system properties.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(app.openFileInput("ca_hbsys.crt"));
        // the server's certificate, the one the JVM's trust store holds for it
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")),
                System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        assertEquals(trusted.getCertificate("appserver"), cert);
        login("13800000001", "abc123");
        // the restart signs in by itself and keeps the login's user info, which the home grid and card tab read
        HBApplication.setREQURL(AppTestSupport.server().httpsUrl());
        // Because next takes the first intent the new LaunchActivity starts, this asserts that the
        // launch went straight to MainActivity and never to the login screen.
        assertEquals(MainActivity.class.getName(), next(start(LaunchActivity.class, null)).getComponent().getClassName());
        // The login saved a UserInfo object under the file "login" and the key "UserInfo"; each
        // field checked must match the seeded holder.
        UserInfo kept = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        assertEquals("张三", kept.getACCNAME());
        assertEquals("0", kept.getACCOUNTCLS1());
        assertEquals("1", kept.getACCOUNTOL());
        assertEquals("1001", kept.getORGID());
        assertEquals("110101199901011234", kept.getUPCERTNO());
        assertEquals("6217001234567890123", kept.getBANKACCOUNT());
        // The saved USER_INFO string must contain the account number that the login-by-account
        // test signs in with.
        assertTrue(prefs().getString("USER_INFO", "").contains("20191000000001"));
    }

    @Test
    public void offlineStartUsesTheUserInfoTheLoginSaved() throws Exception {
        login("13800000001", "abc123");
        // Appending "down/" makes every request fail, as the comment below expects, while the
        // saved login still lets the launch reach MainActivity.
        HBApplication.setREQURL(AppTestSupport.server().url() + "down/");
        assertEquals(MainActivity.class.getName(), next(start(LaunchActivity.class, null)).getComponent().getClassName());
        // the main screen opens offline: its four requests fail and it shows what it has
        MainActivity main = start(MainActivity.class, null);
        // Waits for at least four log entries under the HttpCallBack tag, one for each failed
        // request; the title then can only come from the org name the login saved.
        waitUntil(() -> ShadowLog.getLogsForTag("HttpCallBack").size() >= 4);
        assertEquals("示范大学", ((TextView) main.findViewById(R.id.tab_title_text)).getText().toString());
    }

    @Test
    public void offlineStartShowsTheAdsKeptFromTheLastStart() throws Exception {
        login("13800000001", "abc123");
        MainActivity online = start(MainActivity.class, null);
        // The online start has to build its two views before the base URL is broken, so that the
        // offline screen can show the same count from what that start kept.
        waitUntil(() -> ((LinearLayout) online.findViewById(R.id.viewGroup)).getChildCount() == 2);
        HBApplication.setREQURL(AppTestSupport.server().url() + "down/");
        MainActivity offline = start(MainActivity.class, null);
        waitUntil(() -> ((LinearLayout) offline.findViewById(R.id.viewGroup)).getChildCount() == 2);
    }

    @Test
    public void anAccountWithoutAPhotoLogsInAndStarts() throws Exception {
        // Removes PHOTOPATH from the first seeded holder; the reset in the next setUp puts it
        // back.
        AppTestSupport.server().db().getAsJsonArray("holders").get(0).getAsJsonObject().remove("PHOTOPATH");
        assertEquals(MainActivity.class.getName(), login("13800000001", "abc123").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), next(start(LaunchActivity.class, null)).getComponent().getClassName());
    }

    @Test
    public void logInByPhoneOrAccountNumberOpensMainActivity() {
        assertEquals(MainActivity.class.getName(), login("13800000001", "abc123").getComponent().getClassName());
        // A login by phone number saves the default account id and sets the org name; the second
        // login then uses the account number instead of the phone.
        assertEquals("10001", prefs().getString("DEFAULT_ACCID", ""));
        assertEquals("示范大学", HBApplication.getOrgName());
        assertEquals(MainActivity.class.getName(), login("20191000000001", "abc123").getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersCountAndLocksAfterFiveTries() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_name, "13800000001");
        type(login, R.id.login_pwd, "wrong1");
        login.findViewById(R.id.login_btn).performClick();
        // The expected text after one wrong try is built from four string resources with the count
        // of failures, 1, and the tries left, 4, so five tries are allowed in all.
        String first = app.getString(R.string.error_login_server_failure_1) + "1" + app.getString(R.string.error_login_server_failure_1_1)
                + app.getString(R.string.error_login_server_failure_1_2) + "4" + app.getString(R.string.error_login_server_failure_1_3);
        waitUntil(() -> first.equals(ShadowToast.getTextOfLatestToast()));
        // Each of tries 2 to 5 adds exactly one toast, so the wait counts toasts instead of
        // matching text that changes on every try; after the fifth try the lock message shows.
        for (int i = 2; i <= 5; i++) {
            login.findViewById(R.id.login_btn).performClick();
            final int n = i;
            waitUntil(() -> ShadowToast.shownToastCount() == n);
        }
        assertEquals(app.getString(R.string.error_login_server_failure_3), ShadowToast.getTextOfLatestToast());
        // Even the right password now gets the lock message, because the lock is kept on the
        // server, and no screen is started.
        type(login, R.id.login_pwd, "abc123");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 6);
        assertEquals(app.getString(R.string.error_login_server_failure_3), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aDefaultPasswordMustBeChangedBeforeTheMainScreen() throws Exception {
        // Setting DEFAULTRESETPWD to "0" on the first user marks the password as a default one, so
        // the login has to send the user to the update screen.
        AppTestSupport.server().db().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("DEFAULTRESETPWD", "0");
        Intent toUpdate = login("13800000001", "abc123");
        assertEquals(UserUpdatePwdActivity.class.getName(), toUpdate.getComponent().getClassName());
        UserUpdatePwdActivity update = start(UserUpdatePwdActivity.class, toUpdate);
        type(update, R.id.old_pwd, "abc123");
        type(update, R.id.new_pwd, "pass99");
        type(update, R.id.confirm_pwd, "pass99");
        update.findViewById(R.id.finish_submit).performClick();
        assertEquals(LoginActivity.class.getName(), next(update).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), login("13800000001", "pass99").getComponent().getClassName());
    }

    @Test
    public void emptyOrUnknownLoginIsRefused() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // The empty account and empty password checks answer at once without a request, so the
        // toast can be asserted directly; the unknown phone needs a server reply, so it is waited
        // for.
        type(login, R.id.login_name, "");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(app.getString(R.string.error_empty_account), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_name, "13800000001");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(app.getString(R.string.error_empty_pwd), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_name, "13900000009");
        type(login, R.id.login_pwd, "abc123");
        login.findViewById(R.id.login_btn).performClick();
        waitToast(R.string.login_fail_toast_3);
    }

    /** Steps through RegisterStep2/ResetPwdStep2 with the SMS code the stand-in keeps; returns the next intent. */
    private Intent smsStep(Activity step2, String mobile, String type, boolean expire) throws Exception {
        // The picture code typed comes from the VCodeUtils singleton, and the SMS code is read
        // from the server's smsCodes entry keyed by mobile, underscore and type ("0" for
        // registration, "1" for reset, as the tests use them).
        type(step2, R.id.phone, mobile);
        step2.findViewById(R.id.get_sms_code).performClick();
        // the app has the send's answer, whose toast would otherwise land after the check's
        waitToast(R.string.success_SM_success);
        JsonObject sms = AppTestSupport.server().db().getAsJsonObject("smsCodes").getAsJsonObject(mobile + "_" + type);
        if (expire) {
            // Moving the send time ten minutes back makes the code expired, so no next screen
            // starts; null is returned and the caller waits for the expiry toast.
            sms.addProperty("time", System.currentTimeMillis() - 10 * 60 * 1000L);
        }
        type(step2, R.id.showcode, VCodeUtils.getInstance().getCode());
        type(step2, R.id.register_sms_code, sms.get("code").getAsString());
        step2.findViewById(R.id.next).performClick();
        return expire ? null : next(step2);
    }

    @Test
    public void registerThenTheNewUserLogsIn() throws Exception {
        RegisterStep1Activity step1 = start(RegisterStep1Activity.class, null);
        type(step1, R.id.cardNum, "20190003");
        type(step1, R.id.et_holderName, "李四");
        type(step1, R.id.payPwd, "654321");
        step1.findViewById(R.id.next).performClick();
        Intent toStep2 = next(step1);
        // Step 1 looks up the account for the card and passes its id on to step 2.
        assertEquals("10002", toStep2.getStringExtra("DEFAULT_ACCID"));

        Intent toStep3 = smsStep(start(RegisterStep2Activity.class, toStep2), "13900000002", "0", false);
        assertEquals("13900000002", toStep3.getStringExtra("MOBILE"));

        RegisterStep3Activity step3 = start(RegisterStep3Activity.class, toStep3);
        type(step3, R.id.register_pwd, "new123");
        type(step3, R.id.register_check_pwd, "new123");
        step3.findViewById(R.id.finish_submit).performClick();
        assertEquals(LoginActivity.class.getName(), next(step3).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), login("13900000002", "new123").getComponent().getClassName());
    }

    @Test
    public void registerRefusesRegisteredCardWrongPasswordAndBadSmsCodes() throws Exception {
        RegisterStep1Activity step1 = start(RegisterStep1Activity.class, null);
        type(step1, R.id.cardNum, "20190001");
        type(step1, R.id.et_holderName, "张三");
        type(step1, R.id.payPwd, "123456");
        step1.findViewById(R.id.next).performClick();
        waitToast(R.string.error_card_registerd);
        type(step1, R.id.payPwd, "999999");
        step1.findViewById(R.id.next).performClick();
        waitToast(R.string.reg_fail_invalid_card_pwd);
        type(step1, R.id.cardNum, "20190005");
        type(step1, R.id.et_holderName, "王五");
        type(step1, R.id.payPwd, "111111");
        step1.findViewById(R.id.next).performClick();
        waitToast(R.string.reg_fail_card_loss);

        // Step 2 is started from a hand-made intent carrying only the account id, so the SMS
        // checks can run without going through step 1.
        Intent toStep2 = new Intent().putExtra("DEFAULT_ACCID", "10002");
        RegisterStep2Activity step2 = start(RegisterStep2Activity.class, toStep2);
        smsStep(step2, "13900000003", "0", true);
        waitToast(R.string.error_loss_SMS_vcode);
        // The picture code is typed again from VCodeUtils before the malformed SMS code is tried.
        type(step2, R.id.showcode, VCodeUtils.getInstance().getCode());
        type(step2, R.id.register_sms_code, "000000x");
        step2.findViewById(R.id.next).performClick();
        waitToast(R.string.error_invalid_SMS_vcode);
        // Neither bad SMS code may have led to a next screen.
        assertNull(shadowOf(step2).getNextStartedActivity());
    }

    @Test
    public void resetPasswordThenTheNewPasswordLogsIn() throws Exception {
        ResetPwdStep1Activity step1 = start(ResetPwdStep1Activity.class, null);
        type(step1, R.id.cardNum, "20190001");
        type(step1, R.id.et_holderName, "张三");
        type(step1, R.id.payPwd, "123456");
        step1.findViewById(R.id.next).performClick();
        Intent toStep2 = next(step1);
        // Reset step 1 finds the mobile number bound to the card and hands it to step 2.
        assertEquals("13800000001", toStep2.getStringExtra("MOBILE"));

        Intent toStep3 = smsStep(start(ResetPwdStep2Activity.class, toStep2), "13800000001", "1", false);
        ResetPwdStep3Activity step3 = start(ResetPwdStep3Activity.class, toStep3);
        type(step3, R.id.register_pwd, "xyz789");
        type(step3, R.id.register_check_pwd, "xyz789");
        step3.findViewById(R.id.finish_submit).performClick();
        assertEquals(LoginActivity.class.getName(), next(step3).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), login("13800000001", "xyz789").getComponent().getClassName());
    }

    @Test
    public void mainTabsShowNoticesCardsAndMeAndOfferTheUpdate() {
        login("13800000001", "abc123");
        MainActivity main = start(MainActivity.class, null);
        // the server has a version newer than this app's: the "new" badge on the Me tab
        android.widget.TabWidget tabs = ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        // Child 1 of the Me tab's view is the badge TextView.
        TextView badge = (TextView) ((android.view.ViewGroup) tabs.getChildTabViewAt(2)).getChildAt(1);
        assertEquals("new", badge.getText().toString());
        assertEquals(android.view.View.VISIBLE, badge.getVisibility());
        LinearLayout notices = (LinearLayout) main.findViewById(R.id.fragment_notice_ll);
        // The seed holds three notices; the first one's title is checked once all three are added.
        waitUntil(() -> notices.getChildCount() == 3);
        assertEquals("图书馆寒假开放时间调整", ((TextView) notices.getChildAt(0).findViewById(R.id.notice_title)).getText().toString());
        // the UnionPay user's access-code button, once checktoken has answered
        waitUntil(() -> app.getString(R.string.string_access_code).equals(((TextView) main.findViewById(R.id.bt_access)).getText().toString()));
        waitUntil(() -> ((android.view.ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount() == 2);
        // MainActivity starts the update prompt by itself; its intent carries the server's release
        // remark as an extra.
        Intent update = next(main);
        assertEquals(DialogShowUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("修复已知问题", update.getStringExtra("remark"));

        // Home.tab taps the middle of the card tab; the balance only shows after the card request
        // has answered.
        Home.tab(main, 1);
        waitUntil(() -> main.findViewById(R.id.cardMoney) != null
                && "500.00".equals(((TextView) main.findViewById(R.id.cardMoney)).getText().toString()));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CardFragment);

        Home.tab(main, 2);
        waitUntil(() -> main.findViewById(R.id.my_listview) != null);
        ListView me = (ListView) main.findViewById(R.id.my_listview);
        assertEquals("张三", ((java.util.HashMap) me.getAdapter().getItem(0)).get("userName"));
        // The me list's first row carries the user's name, and HBApplication's map is set once the
        // tab is shown.
        assertNotNull(HBApplication.getMap());
    }
}

/*
 * Runs the sign-in screen, then a chain of three HTTP requests that ends on MainActivity. A click
 * on the login button checks the account and password, asks for READ_PHONE_STATE, and has
 * setLoginData build a LoginReq with device details. It then posts the request through login,
 * where checkLoginResult saves the returned ids and token. getUserInfo then fetches account
 * details and works out a page type, and loadData fetches the card list before opening
 * MainActivity. The name, pwd and sb fields carry state between these asynchronous steps. The
 * login button stays disabled while a request is in flight, and each rejected or failed step turns
 * it back on.
 */
package com.seltarix.icm.icmapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.activity.database.DBContents;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.entity.req.AccInfoReq;
import com.seltarix.icm.icmapp.entity.req.CardListInfoReq;
import com.seltarix.icm.icmapp.entity.req.LoginReq;
import com.seltarix.icm.icmapp.entity.resp.AccInfoRsp;
import com.seltarix.icm.icmapp.entity.resp.CardListInfoRsp;
import com.seltarix.icm.icmapp.entity.resp.LoginRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.InternetUtil;
import com.seltarix.icm.icmapp.util.PermissionAbstractUtils;
import com.seltarix.icm.icmapp.util.PermissionsUtils;
import com.seltarix.icm.icmapp.util.PhoneInfo;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.push.DeviceService;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/*
 * @Description:登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled in onCreate with the mobile number that the last successful login saved under
     * "MOBILE".
     */
    private TextView m_tvLoginName;
    private EditText m_etLoginPwd;
    private ToggleButton m_btnShowPassword;
    private Button m_btnLogin;
    /**
     * Shown when login starts; hidden by login's callbacks on rejection or failure, or by
     * getUserInfo's callbacks once the account request returns.
     */
    private ICMProgressDialog m_pDialog;
    private SharedPreferences preferences;
    /**
     * Starts as "no" and is latched to "yes" by loadData when any returned card has type "06";
     * nothing here sets it back to "no".
     */
    private String isHaveThird = "no";
    /**
     * Captured by onClick and read later by setLoginData, which may run only after the permission
     * callback fires.
     */
    private String name = "";
    private String pwd = "";

    public void hgeu() {
    }

    /**
     * Stops DeviceService, restores the saved account name, wires the click handlers and creates
     * the progress dialog before initView sets up the password toggle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The service is stopped every time this screen is created, so the device service does not
        // keep running while the user is signed out.
        Intent pullServiceIntent = new Intent(this,
                DeviceService.class);
        stopService(pullServiceIntent);
        m_btnLogin = (Button) findViewById(R.id.login_btn);
        m_btnLogin.setOnClickListener(this);

        TextView loginForget = (TextView) findViewById(R.id.login_forget);
        loginForget.setOnClickListener(this);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Defaults to an empty string, so the name field starts blank on first use.
        String mobile = preferences.getString("MOBILE", "");
        m_tvLoginName = (TextView) findViewById(R.id.login_name);
        m_tvLoginName.setText(mobile);
        m_etLoginPwd = (EditText) findViewById(R.id.login_pwd);
        TextView regist = (TextView) findViewById(R.id.fast_reg);
        regist.setOnClickListener(this);
        m_btnShowPassword = (ToggleButton) findViewById(R.id.isShowPassword);
        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle(R.string.progress_dialog_login);

        // Translucent status bars and tinting need API 19 or higher, so older devices skip this
        // block and keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.color_bg_gray);//通知栏所需颜色
        }

        initView();
    }

    /**
     * Cancels any pending toast so a message from this screen does not linger over the next one.
     */
    @Override
    public void onPause() {
        super.onPause();
        ToastUtil.cancelToast();
    }

    /**
     * Dismissing the dialog here stops it from outliving the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_pDialog.dismiss();
    }

    /**
     * Only wires the show-password toggle; the other views are bound in onCreate.
     */
    protected void initView() {
        m_btnShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked == true) {
                    m_etLoginPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text in both branches.
                    m_etLoginPwd.setSelection(m_etLoginPwd.getText().length());
                } else {
                    m_etLoginPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    m_etLoginPwd.setSelection(m_etLoginPwd.getText().length());
                }

            }
        });

    }

    /**
     * Handles the login button, fast registration and forgot-password links; any other view id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn://登录
                if (InternetUtil.isNetWorking(this)) {// 判断网络是否可用
                    // Disabled at once so repeated taps cannot start a second login; each early
                    // exit below turns it back on before breaking.
                    m_btnLogin.setEnabled(false);
                    name = m_tvLoginName.getText().toString().trim();

                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.showToast(this, R.string.error_empty_account);
                        m_tvLoginName.requestFocus();
                        m_btnLogin.setEnabled(true);
                        break;
                    }
                    // The account must be one or more ASCII letters or digits. For example,
                    // "user01" passes, while "user 01" and "用户" both fail.
                    if (!name.matches("^[\\da-zA-Z]+$")) {
                        ToastUtil.showToast(this, R.string.error_wrong_account);
                        m_tvLoginName.requestFocus();
                        m_btnLogin.setEnabled(true);
                        break;
                    }

                    // Trimmed, so a password of only spaces counts as empty and is rejected.
                    pwd = m_etLoginPwd.getText().toString().trim();
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtil.showToast(this, R.string.error_empty_pwd);
                        m_etLoginPwd.requestFocus();
                        m_btnLogin.setEnabled(true);
                        break;
                    }
                    // setLoginData reads the device id through PhoneInfo, and it runs only after
                    // this permission is granted. A refusal re-enables the button and asks the
                    // user to open the permission.
                    String[] permissionsStorage = {
                            Manifest.permission.READ_PHONE_STATE};
                    PermissionsUtils.getInstance().chekPermissions(this, permissionsStorage, new PermissionAbstractUtils() {
                        @Override
                        public void PassPermissons() {
                            setLoginData();
                        }

                        @Override
                        public void ForbitPermissons() {
                            m_btnLogin.setEnabled(true);
                            ToastUtil.showToast(LoginActivity.this, getString(R.string.lable_open_permission), 0);

                        }
                    });

                } else {
                    // With no network the button was never disabled, so nothing needs re-enabling
                    // here.
                    ToastUtil.showToast(this, R.string.net_error);
                }
                break;

            case R.id.fast_reg://快速注册
                switchToRegister();
                break;
            // The login screen is finished, so back from the reset flow does not return here.
            case R.id.login_forget:
                Intent intent = new Intent(this, ResetPwdStep1Activity.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the LoginReq from the name and pwd fields captured in onClick, hides the keyboard,
     * starts a fresh timing log and sends the request.
     */
    public void setLoginData() {
        String type;
        // The login type depends only on length. For example, "13800001111" has 11 characters and
        // is sent as type "0", while "abc123" has 6 and is sent as type "1".
        if (name.length() == 11) {
            type = "0";
        } else {
            type = "1";
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The password is sent Base64-encoded without line breaks. NO_WRAP keeps the value on one
        // line inside the JSON body.
        String enPwd = Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP);

        LoginReq userInfoReq = new LoginReq();
        userInfoReq.setLGNVALUE(name);
        userInfoReq.setLGNPWD(enPwd);
        userInfoReq.setLGNTYPE(type);
        userInfoReq.setORGID("");
        userInfoReq.setLibID(SharedPreferencesUtil.takeLIBid());
        PhoneInfo device = new PhoneInfo(this);
        userInfoReq.setMacAddress(device.getMACAddress());
        userInfoReq.setImei(device.getDeviceId());

        userInfoReq.setAppName(device.getAPPName());
        hideSoftInput(new View[]{m_tvLoginName, m_etLoginPwd});
        // sb must be created here, before login, because getUserInfo, switchMain and loadData all
        // append to it from later callbacks.
        sb = new StringBuffer();
        sb.append(getString(R.string.lable_click_login) + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())) + "\n");
        login(userInfoReq);
    }

    /**
     * Passes the system result to PermissionsUtils, which received the callback in onClick, so
     * that callback can run setLoginData or the refusal branch.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Behaves like the callback passed in onClick: a grant runs setLoginData, and a refusal
     * re-enables the button and shows the permission toast.
     */
    PermissionsUtils.IPermissionsResult permissionsResultCamera = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            setLoginData();
        }

        @Override
        public void forbitPermissons() {
            m_btnLogin.setEnabled(true);
            ToastUtil.showToast(LoginActivity.this, getString(R.string.lable_open_permission), 0);
        }
    };


    /**
     * Each view's window token is passed to the input method manager; a flags value of 0 hides the
     * keyboard with no extra conditions.
     */
    private void hideSoftInput(View[] view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        for (View v : view) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
        }
    }

    /**
     * <b>函数说明:登陆http请求</b>
     */
    public void login(LoginReq userInfoReq) {
        // Serializes the request with Gson and posts it. The dialog stays up on success so it
        // covers the following account-info request.
        m_pDialog.show();
        Gson gson = new Gson();
        String reqParam = gson.toJson(userInfoReq);
        // The endpoint is the base request URL followed by the path read from the app's properties
        // under "login_url".
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "login_url"), reqParam, new HttpCallBack<LoginRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, LoginRsp response) {
                // Only a result accepted by checkLoginResult goes on to getUserInfo. Otherwise the
                // button comes back and the dialog is hidden, since checkLoginResult does not hide
                // it.
                if (checkLoginResult(response)) {
                    getUserInfo(response);
                } else {
                    m_btnLogin.setEnabled(true);
                    m_pDialog.hide();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, String rawJsonData, LoginRsp errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                m_pDialog.hide();
                m_btnLogin.setEnabled(true);
            }
        });

    }

    /**
     * 函数名：checkLoginResult
     * 功能：校验登录返回结果
     */
    public boolean checkLoginResult(LoginRsp userInfoRsp) {
        // Reads RETCODE and returns true only when the code matches the accepted value, ISPASS is
        // not "false", and DEFAULTRESETPWD is null or "1". Each other outcome shows a toast or
        // opens the password-change screen and re-enables the button.
        boolean result = false;// 临时变量，用于接收登陆成功 or 失败的状态信息
        String code = userInfoRsp.getRETCODE();
        // The code is checked for null first. The else-if branches below use
        // constant.equals(code), so a null code falls through to the generic failure toast.
        if (code != null && code.equals("AAAAAAA")) {
            String ISPASS = userInfoRsp.getISPASS();
            String DEFAULTRESETPWD = userInfoRsp.getDEFAULTRESETPWD();

            // A rejected password with GETMAXFAILDNUM "true" shows the lockout message. Otherwise
            // the message is assembled from four string resources around FAILEDNUM and
            // LASTTESTNUM, as returned by the server.
            if (ISPASS != null && "false".equals(ISPASS)) {
                String GETMAXFAILDNUM = userInfoRsp.getGETMAXFAILDNUM();
                if (GETMAXFAILDNUM != null && "true".equals(GETMAXFAILDNUM)) {
                    String err = getString(R.string.error_login_server_failure_3);
                    ToastUtil.showToast(this, err);
                } else {
                    String LASTTESTNUM = userInfoRsp.getLASTTESTNUM();
                    String FAILEDNUM = userInfoRsp.getFAILEDNUM();
                    String err = getString(R.string.error_login_server_failure_1) + FAILEDNUM + getString(R.string.error_login_server_failure_1_1)
                            + getString(R.string.error_login_server_failure_1_2) + LASTTESTNUM + getString(R.string.error_login_server_failure_1_3);
                    ToastUtil.showToast(this, err);
                }
                m_btnLogin.setEnabled(true);
            } else {

                // Each value gets its own edit and apply, so the keys are written one at a time
                // rather than as one batch. These keys are read back later by onCreate,
                // getUserInfo and loadData.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                preferences.edit().putString("DEFAULT_ACCID", userInfoRsp.getACCID()).apply();
                preferences.edit().putString("MOBILE", userInfoRsp.getMOBILE()).apply();
                preferences.edit().putString("DEFAULT_ORGID", userInfoRsp.getORGID()).apply();
                preferences.edit().putString("DEFAULT_ORG_NAME", userInfoRsp.getORGNAME()).apply();
                preferences.edit().putString("DEFAULT_ORG_OFF_AID", userInfoRsp.getAPPIDOF()).apply();
                preferences.edit().putString("DEFAULT_ORG_OL_AID", userInfoRsp.getAPPIDOL()).apply();
                preferences.edit().putString("TOKEN", userInfoRsp.getToken()).apply();
                // The password is read again from the field rather than from the pwd field. It is
                // trimmed the same way, so the stored value matches what was sent.
                String pwd = m_etLoginPwd.getText().toString().trim();

                // The same values are also set on HBApplication, so other screens can read them
                // without going through preferences.
                HBApplication.setToken(userInfoRsp.getToken());
                HBApplication.setMOBILENO(userInfoRsp.getMOBILE());
                HBApplication.setAccId(userInfoRsp.getACCID());
                HBApplication.setOrgName(userInfoRsp.getORGNAME());
                HBApplication.setOrgOfflineAID(userInfoRsp.getAPPIDOF());
                HBApplication.setOrgOnLineAID(userInfoRsp.getAPPIDOL());
                HBApplication.setOrgId(userInfoRsp.getORGID());
                // The password is stored only when non-empty, so an empty field never overwrites
                // an existing LGNPWD.
                if (!"".equals(pwd)) {
                    String enpwd = Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP);
                    preferences.edit().putString("LGNPWD", enpwd).apply();
                }
                // A null DEFAULTRESETPWD is treated like "1", so login continues. Any other value
                // sends the user to UserUpdatePwdActivity, and the false result keeps getUserInfo
                // from running.
                if (DEFAULTRESETPWD == null || "1".equals(DEFAULTRESETPWD)) {// 默认密码不需要更改
                    result = true;
                } else {
                    // 跳转修改密码界面
                    result = false;
                    Intent intent = new Intent(this, UserUpdatePwdActivity.class);
                    startActivity(intent);
                    m_btnLogin.setEnabled(true);
                }
            }
        } else if ("HHHHHHH".equals(code)) {
            m_btnLogin.setEnabled(true);
            ToastUtil.showToast(this, R.string.error_login_server_failure);
            result = false;
        } else if ("CAM0201".equals(code)) {
            m_btnLogin.setEnabled(true);
            ToastUtil.showToast(this, R.string.login_fail_toast_1);
            result = false;
        } else if ("CAM0202".equals(code)) {
            m_btnLogin.setEnabled(true);
            ToastUtil.showToast(this, R.string.login_fail_toast_2);
            result = false;
        } else if ("CAM0203".equals(code)) {
            m_btnLogin.setEnabled(true);
            ToastUtil.showToast(this, R.string.login_fail_toast_3);
            result = false;
        } else if ("CAM0204".equals(code)) {
            m_btnLogin.setEnabled(true);
            ToastUtil.showToast(this, R.string.login_fail_toast_4);

        } else {
            m_btnLogin.setEnabled(true);
            ToastUtil.showToast(this, R.string.login_fail_toast);
            result = false;

        }

        return result;
    }

    /**
     * Timing log for the login steps. Each stage appends a label and a "yyyy-MM-dd HH:mm:ss"
     * timestamp, one line each.
     */
    StringBuffer sb;

    /**
     * <b>函数说明:登陆后获取用户信息</b>
     */
    @SuppressLint("SimpleDateFormat")
    private void getUserInfo(final LoginRsp mLoginRsp) {

        Gson gson = new Gson();
        AccInfoReq req = new AccInfoReq();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        req.setACCID(preferences.getString("DEFAULT_ACCID", ""));
        req.setORGID(preferences.getString("DEFAULT_ORGID", ""));
        // With no stored notification id, "0" is sent.
        String latestInfoId = preferences.getString(HBApplication.getTAG_LATEST_NOTIFICATION(), "0");
        req.setINFOID(latestInfoId);
        // With no stored start date, the default is the epoch formatted as yyyyMMdd in the
        // device's time zone. This gives "19700101" at or east of UTC and "19691231" west of it.
        String date = preferences.getString(HBApplication.getTAG_STARTDATE(), new SimpleDateFormat("yyyyMMdd").format(new Date(0)));
        req.setSTARTDATE(date);
        req.setVERSIONID(String.valueOf(ConfigUtil.getVersionCode(this)));
        String reqParam = gson.toJson(req);

        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "queryAccInfo_url"), reqParam, new HttpCallBack<AccInfoRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AccInfoRsp response) {
                sb.append("accountInfo接口返回：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()))).append("\n");
                // The dialog is hidden as soon as the account response arrives, so the card-list
                // request in loadData runs without it.
                m_pDialog.hide();
                if (response.getRETCODE().equals("AAAAAAA")) {

                /* ---------------------------------------------------------------------
                 * 获取账户服务信息成功
                 * ---------------------------------------------------------------------*/
                    String accId = SharedPreferencesUtil.getAccId();
                    // Compares the account id stored before this call with the one returned. If
                    // they differ, a NEWAPPNUM of "3" sets the badge and "0" clears it, while null
                    // or "" leaves it unchanged. If they match, the badge is always cleared.
                    if (!accId.equals(response.getACCID())) {
                        String num = response.getNEWAPPNUM();
                        if (num != null && !num.equals("")) {
                            if (Integer.parseInt(num) > 0) {
                                SharedPreferencesUtil.setisBadgeView(true);
                            } else {
                                SharedPreferencesUtil.setisBadgeView(false);
                            }
                        }
                    } else {
                        SharedPreferencesUtil.setisBadgeView(false);
                    }
                    // Saved after the comparison above, so the next login compares against this
                    // account.
                    SharedPreferencesUtil.setAccId(response.getACCID());
                /* ------------------------------------------------------
                 * 保存用户的基础信息
				 * ------------------------------------------------------ */
                    UserInfo userInfo = new UserInfo();
                    userInfo.setACCID(response.getACCID());
                    userInfo.setCERTNO(response.getCERTNO());
                    userInfo.setCERTTYPEID(response.getCERTTYPEID());
                    userInfo.setCERTTYPENAME(response.getCERTTYPENAME());
                    userInfo.setSEX(response.getSEX());
                    userInfo.setMOBILE(response.getMOBILE());
                    userInfo.setACCNAME(response.getACCNAME());
                    userInfo.setNICKNAME(response.getNICKNAME());
                    // An ACCSTATE of "0" is stored as the normal label, and any other value as the
                    // disabled label.
                    userInfo.setACCSTATE((response.getACCSTATE().equals("0")) ? "正常" : "禁用");
                    userInfo.setACCCODE(response.getACCCODE());
                    userInfo.setINFONUM(response.getINFONUM());
                    userInfo.setUPCERTTYPEID(response.getUPCERTTYPEID());
                    userInfo.setUPCERTNO(response.getUPCERTNO());
                    // These four flags come from the earlier login response, not from the account
                    // response.
                    String ACCOUNTO = mLoginRsp.getACCOUNTOL();
                    String ACCOUNTCLS1 = mLoginRsp.getACCOUNTCLS1();
                    String ACCOUNTCLS3 = mLoginRsp.getACCOUNTCLS3();
                    String OFFSTATE = mLoginRsp.getOFFSTATE();

                    // The checks below run in order and a later match overwrites pageType. For
                    // example, ACCOUNTOL "0", OFFSTATE "1", CLS1 "1" and CLS3 "1" match only the
                    // first check and give "02". OFFSTATE "0", ACCOUNTOL "1", CLS1 "1" and CLS3
                    // "1" give "03". Any set that matches nothing keeps "01".
                    String pageType = "01";
                    //判断OL，OF
                    if (("0").equals(ACCOUNTO) && ("1").equals(OFFSTATE) && ("1").equals(ACCOUNTCLS1) && ("1").equals(ACCOUNTCLS3)) {
                        pageType = "02";
                    }
                    if (("0").equals(ACCOUNTO) && ("0").equals(OFFSTATE) && ("1").equals(ACCOUNTCLS1) && ("1").equals(ACCOUNTCLS3)) {
                        pageType = "02";
                    }
                    if (("0").equals(OFFSTATE) && ("1").equals(ACCOUNTO) && ("1").equals(ACCOUNTCLS1) && ("1").equals(ACCOUNTCLS3)) {
                        pageType = "03";
                    }
                    if (("0").equals(OFFSTATE) && ("1").equals(ACCOUNTO) && ("1").equals(ACCOUNTCLS1) && ("1").equals(ACCOUNTCLS3)) {
                        pageType = "03";
                    }
                    // Besides forcing "01", some branches here and below save menu type "02" when
                    // CLS3 or the other flags are "1". That menu type is stored separately from
                    // pageType.
                    if (("0").equals(OFFSTATE) && ("0").equals(ACCOUNTO) && ("0").equals(ACCOUNTCLS1)) {
                        if (("1").equals(ACCOUNTCLS3) == true) {
                            SharedPreferencesUtil.saveMenuType("02");
                        }
                        pageType = "01";
                    }
                    //判断卡
                    if (("0").equals(ACCOUNTCLS1)) {
                        if (("1").equals(OFFSTATE) && ("1").equals(ACCOUNTCLS3) && ("1").equals(ACCOUNTCLS1)) {
                            SharedPreferencesUtil.saveMenuType("02");
                        }
                        pageType = "01";
                    }
                    if (("0").equals(ACCOUNTCLS1) && ("0").equals(ACCOUNTO)) {
                        if (("1").equals(OFFSTATE) && ("1").equals(ACCOUNTCLS3)) {
                            SharedPreferencesUtil.saveMenuType("02");
                        }
                        pageType = "01";
                    }
                    if (("0").equals(ACCOUNTCLS1) && ("0").equals(OFFSTATE)) {
                        if (("1").equals(ACCOUNTO) && ("1").equals(ACCOUNTCLS3)) {
                            SharedPreferencesUtil.saveMenuType("02");
                        }
                        pageType = "01";
                    }
                    if (("0").equals(ACCOUNTCLS1) && ("0").equals(ACCOUNTO) && ("0").equals(ACCOUNTCLS3) && ("1").equals(OFFSTATE)) {
                        pageType = "01";
                    }

                    //判断虚拟卡
                    if (("0").equals(ACCOUNTO) && ("0").equals(ACCOUNTCLS3) && ("1").equals(OFFSTATE) && ("1").equals(ACCOUNTCLS1)) {
                        pageType = "01";
                    }
                    if (("0").equals(ACCOUNTO) && ("0").equals(ACCOUNTCLS3) && ("0").equals(ACCOUNTCLS1) && ("1").equals(OFFSTATE)) {
                        pageType = "01";
                    }
                    if (("0").equals(ACCOUNTCLS3) && ("1").equals(ACCOUNTO) && ("1").equals(OFFSTATE) && ("1").equals(ACCOUNTCLS1)) {
                        pageType = "01";
                    }
                    if (("0").equals(ACCOUNTCLS3) && ("1").equals(ACCOUNTO) && ("1").equals(OFFSTATE) && ("1").equals(ACCOUNTCLS1)) {
                        pageType = "01";
                    }
                    if (("0").equals(ACCOUNTCLS3) && ("0").equals(ACCOUNTO) && ("1").equals(OFFSTATE) && ("1").equals(ACCOUNTCLS1)) {
                        pageType = "01";
                    }
                    if (("0").equals(ACCOUNTCLS3) && ("0").equals(ACCOUNTCLS1) && ("1").equals(ACCOUNTO) && ("1").equals(OFFSTATE)) {
                        pageType = "01";
                    }

                    // The final page type is stored under the "login" preference group for the
                    // next screens to read.
                    SharedPreferencesUtil.savePageType("login", "pageType", pageType);

                    userInfo.setACCOUNTOL(ACCOUNTO);
                    userInfo.setACCOUNTCLS1(ACCOUNTCLS1);
                    userInfo.setACCOUNTCLS3(ACCOUNTCLS3);
                    userInfo.setBANKACCOUNT(mLoginRsp.getBANKACCOUNT());
                    String infoNum = response.getINFONUM();
                    String infoNumLocal = preferences.getString(HBApplication.getTAG_NOTICENUM(), "0");

                    // A change in the notice count raises the notice flag and stores the new
                    // count. For example, a stored "0" and a returned "5" give flag "true" and
                    // store "5". A later login that also returns "5" sets the flag to "false".
                    if (!infoNum.equals(infoNumLocal)) {
                        preferences.edit().putString(HBApplication.getTAG_NOTICEFLAG(), "true").apply();
                        preferences.edit().putString(HBApplication.getTAG_NOTICENUM(), infoNum).apply();
                    } else {
                        preferences.edit().putString(HBApplication.getTAG_NOTICEFLAG(), "false").apply();
                    }
                    userInfo.setNEWAPPNUM(response.getNEWAPPNUM());
                    userInfo.setAPPVERSIONFILE(response.getAPPVERSIONFILE());
                    userInfo.setVERSIONNAME(response.getVERSIONNAME());
                    userInfo.setFILELENGTH(response.getFILELENGTH());
                    userInfo.setFILENAME(response.getFILENAME());
                    userInfo.setORGID(response.getORGID());
                    HBApplication.setUserInfo(userInfo);
                    String photoPath = response.getPHOTOPATH();
                    SharedPreferencesUtil.storagePhotoPath(photoPath);
                    // Keeps only the text after the last '/'. For example, "a/b/c.jpg" becomes
                    // "c.jpg", and a path with no slash is kept whole because lastIndexOf returns
                    // -1. A null path stays null.
                    String photoName = photoPath == null ? null : photoPath.substring(photoPath.lastIndexOf('/') + 1);

                    userInfo.setPHOTOPATH(photoName);
                    preferences.edit().putString("ACCNAME", userInfo.getACCNAME()).apply();
                    preferences.getString("USER_PIC_NAME", "");
                    // The same UserInfo is stored twice: once through SharedPreferencesUtil and
                    // once as Gson JSON under "USER_INFO".
                    SharedPreferencesUtil.saveCLS1("login", "UserInfo", userInfo);
                    preferences.edit().putString("USER_INFO", new Gson().toJson(userInfo)).apply();
                    // 清除QRCode退出信息
                    SharedPreferencesUtil.saveLogoutPushMsg("RNS_MSGID_QRC", "logoutPushMsg", "");
                    switchMain();
                } else if ("CAM0001".equals(response.getRETCODE())) {
                    ToastUtil.showToast(LoginActivity.this, R.string.login_fail_toast_5);
                    m_btnLogin.setEnabled(true);

                } else {
                    ToastUtil.showToast(LoginActivity.this, R.string.error_login_server_failure);
                    m_btnLogin.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AccInfoRsp errorResponse) {
                // The dialog is hidden before the superclass handler runs, and then the button is
                // re-enabled.
                m_pDialog.hide();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                m_btnLogin.setEnabled(true);
            }
        });

    }

    /**
     * @Description: 进入MainActivity
     */
    private void switchMain() {

        // Logs the start of local processing and goes straight to the card-list request.
        sb.append("处理本地逻辑：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()))).append("\n");
        loadData();
    }

    /**
     * 函数名：loadData
     * @Description :加载UI、ICM数据
     */
    private void loadData() {
        // Posts the card list request for the saved account and organisation. On success it
        // records whether any card has type "06", opens MainActivity and finishes this screen with
        // a fade.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String accid = preferences.getString("DEFAULT_ACCID", "");

        CardListInfoReq req = new CardListInfoReq();
        Gson gson = new Gson();
        req.setACCID(accid);
        req.setORGID(preferences.getString("DEFAULT_ORGID", ""));
        // The request asks the server not to include HCE parameters.
        req.setQUERYHCEPARAM(false);

        final String reqParam = gson.toJson(req);
        AsyncHttpHelper.getInstance().post(LoginActivity.this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(LoginActivity.this, "cardList_url"), reqParam, new HttpCallBack<CardListInfoRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CardListInfoRsp response) {

                if (response.getRETCODE().equals("AAAAAAA")) {
                    List<CardInfo> cardList = response.getRESLIST();

                    // Any one card of type "06" is enough to set the flag; the loop still checks
                    // the rest of the list.
                    for (int i = 0; i < cardList.size(); i++) {
                        if ("06".equals(cardList.get(i).getACCTOLTYPE())) {
                            isHaveThird = "yes";
                        }
                    }
                    sb.append("cardList_url返回：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()))).append("\n");
                    SharedPreferencesUtil.setIsHaveThird(isHaveThird);
                    // Called only for its effect; the returned instance is not kept.
                    DBContents.getInstance();
                    startActivity(new Intent(LoginActivity.this,
                            MainActivity.class));
                    sb.append("跳转首页：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()))).append("\n");
                    String fileName = "log_" + new SimpleDateFormat("yyyyMMddHH").format(new Date(System.currentTimeMillis()));
                    // This screen is finished after MainActivity is started, so back from the main
                    // screen does not return to login.
                    LoginActivity.this.finish();
                    LoginActivity.this.overridePendingTransition(R.anim.fade_in,
                            R.anim.fade_out);
                } else {
                    ToastUtil.showToast(LoginActivity.this, R.string.error_login_server_failure);
                    m_btnLogin.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CardListInfoRsp errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                m_btnLogin.setEnabled(true);
            }
        });
    }

    /**
     * 函数名：switchToRegister 功能：快速注册
     */
    private void switchToRegister() {
        Intent intent = new Intent(this, RegisterStep1Activity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Time of the last back press that showed the exit hint. Its start value of 0 means the first
     * press always shows the hint.
     */
    private long exitTime = 0;

    /* 监听返回键，两次返回键退出
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent) */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showToast(this, R.string.note_doubleclick_exit);
                exitTime = System.currentTimeMillis();
            } else {
                exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 函数名：exitApp
     * <b>函数说明:退出应用</b>
     */
    private void exitApp() {
        finish();
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getPackageName());
        System.exit(0);
    }

}

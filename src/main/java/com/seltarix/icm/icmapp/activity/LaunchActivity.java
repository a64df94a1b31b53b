/*
 * Shows a full-screen splash, starts DeviceService and asks for five runtime permissions through
 * PermissionsUtils, whose callback permissionsResult then picks the next screen. If permissions
 * are granted and there is a network, the account id in default shared preferences decides between
 * querying the account over HTTP (getUserInfo) and going to login. An https REQURL also triggers a
 * certificate download unless a stored libId marks one as present. Refused permissions show a
 * toast and kill the process five seconds later. switchMain and switchLogin both wait
 * SHOW_TIME_MIN before starting the next activity and finishing this one.
 */
package com.seltarix.icm.icmapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.activity.database.DBContents;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.entity.req.AccInfoReq;
import com.seltarix.icm.icmapp.entity.req.AppRegisterInfo;
import com.seltarix.icm.icmapp.entity.resp.AccInfoRsp;
import com.seltarix.icm.icmapp.fragment.LauncherNoGuideFragment;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.FileUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.InternetUtil;
import com.seltarix.icm.icmapp.util.PermissionsUtils;
import com.seltarix.icm.icmapp.util.PhoneInfo;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.push.DeviceService;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 启动过渡页面
 *
 */
@SuppressLint("Override")
public class LaunchActivity extends FragmentActivity {
    /**
     * Delay in milliseconds that switchMain and switchLogin wait before leaving, so the splash
     * stays up about one second after the route is chosen.
     */
    private final int SHOW_TIME_MIN = 1000;

    private List<CardInfo> cardList;
    /**
     * Assigned in onCreate before the permission check starts, so downLoadCert can use it for
     * PhoneInfo and for saving certificate files.
     */
    private Context mcontext;
    /**
     * start is set just before the account request is posted and end when switchMain runs; neither
     * is read in this class.
     */
    private long start, end;
    /**
     * Created with the activity, so it posts to the looper of the thread that built it; here it
     * only schedules runnable after permissions are refused.
     */
    private Handler HandlerStop = new Handler();

    /**
     * Callback handed to PermissionsUtils in onCreate and again when grant results come back; it
     * holds the routing out of the splash screen.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            // Without a network the user goes straight to login. Offline entry from the stored
            // USER_INFO happens only through a failed request in getUserInfo, not on this path.
            if (InternetUtil.isNetWorking(LaunchActivity.this)) {
                // Enter the app when equipment have a network
                if (isLoggedIn()) {
                    // 已登录，直接登录
                    getUserInfo();

                } else {
                    // 未登录
                    switchLogin();
                }
                // Get security certificate from server
                if (HBApplication.REQURL.contains("https")) {
                    // isLoggedIn, called just above, sets this flag from whether LIB_ID is stored,
                    // so the download runs only when no libId was saved before. When not logged
                    // in, the flag keeps whatever value HBApplication already held.
                    if(!HBApplication.getIsDownCert()) {
                        // 如果下载证书成功，则不再重复下载
                        downLoadCert();
                    }
                }
            }
            else {
                // The phone does not have a network
                switchLogin();
            }
        }

        @Override
        public void forbitPermissons() {
            ToastUtil.showToast(LaunchActivity.this,getString(R.string.lable_open_permission),Toast.LENGTH_SHORT);
            // The five-second delay lets the toast be read before runnable ends the process; the
            // activity itself is not finished first.
            HandlerStop.postDelayed(runnable,5000);//延迟5秒再执行

        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Kills this app's own process by its pid; System.exit(0) runs only if killProcess
                // returns.
                Process.killProcess(Process.myPid());
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the splash layout is drawn full screen
        // from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);

        // DeviceService is started on every creation, before and regardless of the permission
        // outcome or login state.
        startService(new Intent(this, DeviceService.class));

        mcontext = this;
        final LauncherNoGuideFragment launcherNoGuideFragment = new LauncherNoGuideFragment();
        // FragmentTransaction.commit schedules the add rather than doing it at once; the fragment
        // fills launcher_fragment_container behind the routing logic.
        getSupportFragmentManager().beginTransaction().add(R.id.launcher_fragment_container,
                launcherNoGuideFragment).commit();

        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA};
        // Nothing else in onCreate moves on from the splash; the next screen depends wholly on
        // permissionsResult being called.
        PermissionsUtils.getInstance().chekPermissions(this,permissions,permissionsResult);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system's grant results on to PermissionsUtils, which was given
        // permissionsResult in onCreate.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Launch activity", "Launch activity on resume called");

    }

    /**
     * 判断是否登录
     */
    private boolean isLoggedIn() {

        // A non-empty DEFAULT_ACCID counts as logged in. As a side effect it copies token, org,
        // mobile and both AID values into HBApplication, which getUserInfo then reads; only the
        // account id is checked, so the others may be empty strings.
        boolean isLogedIn = true;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String accID = prefs.getString("DEFAULT_ACCID", "");
        if (!accID.equals("")) {
            // 账户存在
            String token = prefs.getString("TOKEN", "");
            String orgId = prefs.getString("DEFAULT_ORGID", "");
            String orgName = prefs.getString("DEFAULT_ORG_NAME", "");
            String mobile = prefs.getString("MOBILE", "");
            String aidOnline = prefs.getString("DEFAULT_ORG_OL_AID", "");
            String aidOffline = prefs.getString("DEFAULT_ORG_OFF_AID", "");
            String libId = prefs.getString("LIB_ID", "");

            // 更新常量
            HBApplication.setAccId(accID);
            HBApplication.setToken(token);
            HBApplication.setOrgId(orgId);
            HBApplication.setOrgName(orgName);
            HBApplication.setMOBILENO(mobile);
            HBApplication.setOrgOfflineAID(aidOffline);
            HBApplication.setOrgOnLineAID(aidOnline);
            // libId为空代表没下载账户证书，即未注册
            if (libId.equals("")) {
                HBApplication.setIsDownCert(false);
            } else {
               HBApplication.setLibID(libId);
               SharedPreferencesUtil.storageLIBid(libId);
               HBApplication.setIsDownCert(true);
            }

        } else {
            isLogedIn = false;
        }

        return isLogedIn;
    }

    /**
     * 下载平台证书
     */
    private void downLoadCert() {
        // 获取应用信息
        final PhoneInfo phoneInfo = new PhoneInfo(mcontext);
        // Sends app name, version, device id and MAC address as JSON to REQURL plus the
        // downLoadcert_url property.
        Gson gson = new Gson();
        AppRegisterInfo info = new AppRegisterInfo();
        info.setAppName(phoneInfo.getAPPName());
        info.setAppVersion(phoneInfo.getAPPVersion());
        info.setImei(phoneInfo.getDeviceId());
        info.setMacAddress(phoneInfo.getMACAddress());

        String reqParam = gson.toJson(info);
        String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(this,
                "downLoadcert_url");
        // The callback runs later; passPermissons does not wait for it, so the route to login or
        // main is chosen whether or not the certificates have arrived.
        AsyncHttpHelper.getInstance().post(this, url, reqParam,
                new HttpCallBack<HashMap<String, String>>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          HashMap<String, String> response) {
                        // 请求成功
                        if (response.get("RETCODE").equals("AAAAAAA")) {
                            // 获取libId
                            String libID = response.get("libId");
                            // Only the "AAAAAAA" return code stores anything. Any other code
                            // leaves IsDownCert false, so the next launch tries the download
                            // again.
                            SharedPreferencesUtil.storageLIBid(libID);
                            // 持久化LIBID
                            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LaunchActivity.this);
                            // Saving under LIB_ID is what lets isLoggedIn mark the certificate as
                            // downloaded on later launches and skip this request.
                            prefs.edit().putString("LIB_ID", libID).apply();
                            HBApplication.setLibID(libID);
                            // 获取证书
                            String servCert = response.get("appServerCertificate");
                            String clientCert = response.get("clientCertificate");
                            String clientKey = response.get("clientPrivateKey");
                            // 使用用户证书，client cert需要加文字头尾
                            String start = "-----BEGIN CERTIFICATE-----\n";
                            String end = "\n-----END CERTIFICATE-----";
                            String serv = start + servCert + end;
                            String client = start + clientCert + end;

                            try {
                                // 保存证书
                                FileUtil.saveFile("ca_hbsys.crt", serv.getBytes("UTF-8"), mcontext);
                                // 保存账户证书、密钥
                                FileUtil.saveFile("myclient.crt", client.getBytes("UTF-8"), mcontext);
                                FileUtil.saveFile("myclient.key", clientKey.getBytes("UTF-8"), mcontext);

                                Log.e("myclient.crt:", new String(client.getBytes("UTF-8")));
                                Log.e("ca_hbsys.crt:", new String(serv.getBytes("UTF-8")));

                                // 下载证书成功
                                HBApplication.setIsDownCert(true);
                            } catch (UnsupportedEncodingException e) {
                                ToastUtil.showToast(LaunchActivity.this, "XXXXX", Toast.LENGTH_SHORT);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                          HashMap<String, String> errorResponse) {
                        // A failed download is only logged; the flag stays unchanged and nothing
                        // retries during this run.
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        throwable.printStackTrace();
                    }


                });
    }

    /**
     * 获取用户信息
     */
    @SuppressLint("SimpleDateFormat")
    private void getUserInfo() {
        // Builds the query from the account and org ids that isLoggedIn placed in HBApplication,
        // so isLoggedIn must run first.
        Gson gson = new Gson();
        AccInfoReq info = new AccInfoReq();
        info.setACCID(HBApplication.getAccId());
        info.setORGID(HBApplication.getOrgId());
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to "0" when no latest-notification record has been stored.
        String infoId = prefs.getString(HBApplication.getTAG_LATEST_NOTIFICATION(), "0"); //获取最新通知记录号
        info.setINFOID(infoId);
        // Without a stored start date it formats Date(0) as yyyyMMdd in the device time zone,
        // giving "19700101" in UTC or east of it and "19691231" west of it.
        String startDate = prefs.getString(HBApplication.getTAG_STARTDATE()
               , (new SimpleDateFormat("yyyyMMdd")).format(new Date(0)));
        info.setSTARTDATE(startDate);
        info.setVERSIONID(String.valueOf(ConfigUtil.getVersionCode(this)));

        String reqParam = gson.toJson(info);

        // 获取开始请求时间
        Date dStart = new Date();
        // start is taken just before posting, so it marks when the request was sent.
        start = dStart.getTime();

        String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(this,
                "queryAccInfo_url");

        AsyncHttpHelper.getInstance().post(this, url, reqParam,
                new HttpCallBack<AccInfoRsp>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AccInfoRsp response) {
                        // 请求成功
                        if (response.getRETCODE().equals("AAAAAAA")) {
                            // On the "AAAAAAA" code the response fields are copied into a
                            // UserInfo, notice and badge state are updated, and switchMain runs.
                            // An ACCSTATE of "0" maps to 正常 and any other value to 禁用.
                            UserInfo userInfo = new UserInfo();
                            userInfo.setACCID(response.getACCID());
                            userInfo.setCERTNO(response.getCERTNO());
                            userInfo.setCERTTYPEID(response.getCERTTYPEID());
                            userInfo.setCERTTYPENAME(response.getCERTTYPENAME());
                            userInfo.setSEX(response.getSEX());
                            userInfo.setMOBILE(response.getMOBILE());
                            userInfo.setACCNAME(response.getACCNAME());
                            userInfo.setNICKNAME(response.getNICKNAME());
                            // 0-正常
                            userInfo.setACCSTATE(response.getACCSTATE().equals("0") ? "正常" : "禁用");
                            userInfo.setACCCODE(response.getACCCODE());
                            userInfo.setINFONUM(response.getINFONUM());

                            //判断是否有新通知
                            String infoNum = response.getINFONUM();
                            // Any difference from the stored count, e.g. server "5" against stored
                            // "3", or even a drop to "2", sets the flag to "true" and stores the
                            // new count. An equal count sets it to "false" and leaves the count as
                            // it is.
                            String infoNumStor = prefs.getString(HBApplication.getTAG_NOTICENUM(), "0");
                            if(!infoNum.equals(infoNumStor)){
                                prefs.edit().putString(HBApplication.getTAG_NOTICEFLAG(), "true").apply();//将标记设为有新通知
                                prefs.edit().putString(HBApplication.getTAG_NOTICENUM(), infoNum).apply();//记录当前账户信息数量
                            }
                            else{
                                prefs.edit().putString(HBApplication.getTAG_NOTICEFLAG(), "false").apply();//将标记设为无新通知
                            }

                            //判断是否有新消息
                            String accId = SharedPreferencesUtil.getAccId();
                            // When the account differs from the last stored one (e.g. first launch
                            // or another user), the badge follows NEWAPPNUM > 0; a null or empty
                            // NEWAPPNUM leaves the badge flag untouched. The same account always
                            // clears the badge.
                            if(!accId.equals(response.getACCID())){
                                // 账户改变，显示红点
                                String badgeNum = response.getNEWAPPNUM();
                                if (badgeNum != null && !badgeNum.equals("")) {
                                    int num = Integer.parseInt(badgeNum);
                                    if(num > 0){
                                        SharedPreferencesUtil.setisBadgeView(true);
                                    } else {
                                        SharedPreferencesUtil.setisBadgeView(false);
                                    }
                                }
                            }
                            else {
                                // 账户未改变，不显示
                                SharedPreferencesUtil.setisBadgeView(false);
                            }
                            // Stored only after the comparison above, so the next launch compares
                            // against this account.
                            SharedPreferencesUtil.setAccId(response.getACCID());

                            userInfo.setNEWAPPNUM(response.getNEWAPPNUM());
                            userInfo.setAPPVERSIONFILE(response.getAPPVERSIONFILE());
                            userInfo.setVERSIONNAME(response.getVERSIONNAME());
                            userInfo.setFILELENGTH(response.getFILELENGTH());
                            userInfo.setFILENAME(response.getFILENAME());
                            // 全局存储账户信息
                            HBApplication.setUserInfo(userInfo);

                            // 获取图片路径
                            String imgPath = response.getPHOTOPATH();
                            // Keeps only the file name after the last '/', e.g. "/img/u/12.png"
                            // gives "12.png". A path without '/' stays whole, because lastIndexOf
                            // returns -1 and substring starts at 0.
                            String img = imgPath == null ? null : imgPath.substring(imgPath
                                    .lastIndexOf('/') + 1);
                            userInfo.setPHOTOPATH(img);

                            // 存储用户信息
                            Gson gson = new Gson();
                            String json = gson.toJson(userInfo);
                            // This JSON is what onFailure reads to enter the app offline when a
                            // later request fails.
                            prefs.edit().putString("USER_INFO", json).apply();
                            prefs.getString("USER_PIC_NAME", "");

                            // 进入主界面
                            switchMain();
							
                        } else if (response.getRETCODE().equals("CAM0001")) {
                            // These two codes show a toast and open LoginActivity at once, without
                            // the SHOW_TIME_MIN delay or fade transition that switchLogin uses for
                            // every other code.
                            ToastUtil.showToast(LaunchActivity.this, getString(R.string.lable_relogin), Toast.LENGTH_SHORT);
                            Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else if(response.getRETCODE().equals("CM00000")){
                            ToastUtil.showToast(LaunchActivity.this, getString(R.string.lable_sys_error), Toast.LENGTH_SHORT);
                            Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            switchLogin();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                          AccInfoRsp errorResponse) {
                        // On a failed request the app enters offline with the last stored
                        // USER_INFO, or goes to login if none was ever stored; HBApplication
                        // already holds the token and ids set by isLoggedIn.
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

                        // 登录失败,进入离线登录
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LaunchActivity.this);
                        String jsonInfo = prefs.getString("USER_INFO", "");
                        if (jsonInfo.equals("")) {
                            // 无账户信息，进入登录界面
                            switchLogin();
                            return;
                        }
                        Gson gson = new Gson();
                        UserInfo userInfo = gson.fromJson(jsonInfo, UserInfo.class);
                        HBApplication.setUserInfo(userInfo);
                        switchMain();

                    }
                });

    }

    /**
     * 转入主界面
     */
    private void switchMain() {
        // 获取结束请求时间
        Date dEnd = new Date();
        // end marks when the route to the main screen was chosen, i.e. after the account request
        // ended or, offline, after it failed.
        end = dEnd.getTime();

        // A new Handler with no looper argument posts to the calling thread's looper.
        Handler x = new Handler();
        x.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The DBContents instance is obtained before MainActivity starts.
                DBContents.getInstance();

                // 转入主界面
                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);

                startActivity(intent);
                finish();
                // Called right after startActivity and finish, so the switch to the next screen
                // uses the fade animations.
                LaunchActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, SHOW_TIME_MIN);
    }

    /**
     * 切换到登录界面
     */
    private void switchLogin() {
        Handler x = new Handler();
        // Same delay and transition as switchMain, but the intent is built with the application
        // context and leads to LoginActivity.
        x.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 进入登录界面
                Intent intent = new Intent(getApplication(),
                        LoginActivity.class);
                startActivity(intent);
                finish();
                LaunchActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, SHOW_TIME_MIN);

    }

}

/*
 * Holds process-wide session, user, organisation and configuration state, mostly in static fields
 * that screens read and write through static getters and setters. onCreate runs once at process
 * start and builds the shared objects in order: crash handler, card library, cookie store, APDU
 * service list, context and session. It then opens log output, builds the xUtils database config
 * and starts a background load of exception messages. Several helpers build per-organisation or
 * per-account preference keys from the current orgId and accId, so those setters must run before
 * the keys are built. Two separate activity lists track open screens so they can be finished
 * together.
 */
package com.seltarix.icm.icmapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.util.CrashHandler;
import com.seltarix.icm.icmapp.util.ExceptionMsgUtil;
import com.seltarix.icm.icmlib.IcmLib;
import com.seltarix.icm.icmlib.utils.LoadingModel;
import com.seltarix.icm.push.DeviceService;
import com.seltarix.javacard.system.Session;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import org.xutils.DbManager;
import org.xutils.x;

public class HBApplication extends Application {
    public static final Integer PORT = 443;
    /**
     * The field is non-final so setURL_MQTT can point the push broker address elsewhere at run
     * time.
     */
    public static String URL_MQTT = "tcp://card.campus.example:1832";
    public static final String URL = "https://card.campus.example";
    /**
     * 附件(头像)地址, 头像文件名接在其后; 可由 setURL_ATTACHMENT 指向别处
     */
    public static String URL_ATTACHMENT = "https://campus-card.example/attachment/";
    public static final String TOKEN_ERROR_CODE = "FFFFFFF";
    public static final String ACTION_BROADCAST_PAID_RESULT_ACTION = "com.seltarix.icm.icmapp.action.ACTION_PAID_RESULT_ACTION";
    //实例化application
    public static HBApplication instance;
    public static final String TAG_PASSWORD = "LGNPWD";
    public static final String TAG_CARD_PASSWORD = "CARD_PASSWORD";
    public static final String APP_NAME = "hb_icmapp";
    /**
     * The path is computed once at class load from the external storage root, and later storage
     * changes do not update it.
     */
    public static String APP_PATH = Environment.getExternalStorageDirectory()
            .getPath()
            + File.separator
            + "seltarix"
            + File.separator
            + "esousou";
    public static String APP_ND_NAME = "esousou.apk";
    public static String PROJECT = "appserver";
    public static BasicCookieStore bStore;
    public static String watchBLAddress = "B0:B4:48:FA:BF:D2";
    /**
     * The value is built once at class load as URL followed by /appserver/. Changing PROJECT
     * afterwards leaves it unchanged, so requests are redirected through setREQURL instead.
     */
    public static String REQURL = URL + "/" + PROJECT + "/";
    public final static String TAG_TOKEN = "TOKEN";
    public final static String TAG_MOBILE = "MOBILE";
    /**
     * Used as a prefix: getTAG_LATEST_NOTIFICATION adds the current accId to this value, and
     * getTAG_STARTDATE does the same with TAG_STARTDATE.
     */
    public final static String TAG_NOTIFICATION_ID = "LATEST_NOTIFICATION_ID";
    public final static String TAG_STARTDATE = "STARTDATE";
    public static final String ENTRY_PATH = "entry_path";
    /**
     * CancelResultActivity treats this resultCode value as a successful response and shows every
     * other code as a failure.
     */
    public static final String RESP_CODE = "AAAAAAA";
    public static final String ACCCODE = "ACC_CODE";
    public static final String LIB_ID = "LIB_ID";
    public static final String ACCNAME = "ACCNAME";
    public static final String TAG_DEFAULTACCID = "DEFAULT_ACCID";
    //默认机构信息
    public static final String TAG_DEFAULTORGID = "DEFAULT_ORGID";
    public static final String TAG_DEFAULT_ORG_NAME = "DEFAULT_ORG_NAME";
    public static final String TAG_DEFAULT_AID_ONLINE = "DEFAULT_ORG_OL_AID";
    public static final String TAG_DEFAULT_AID_OFFLINE = "DEFAULT_ORG_OFF_AID";

    public final static String TAG_LOAD_LIST = "LOAD_LIST";

    //已开通的补贴
    public final static String TAG_SUBSIDY_LIST = "SUBSIDY_LIST";

    //记录服务协议
    public final static String TAG_AGREE_QC = "AGREE_QC";

    //卡内设备
    public final static String TAG_DEVICE = "DEVICE";

    //是否注册手环
    public final static String TAG_WRIST = "WRIST";

    //头像名字
    public static final String TAG_PIC_NAME = "USER_PIC_NAME";
    /**
     * These are literal labels for the card media kinds, so any code that matches on them must use
     * these exact strings.
     */
    public static final String CARD_MEDIA_IC = "大卡";
    public static final String CARD_MEDIA_CLOUD = "云卡";
    public static final String CARD_MEDIA_BRACELET = "手环";
    public static final String CARD_MEDIA_MAIN = "主账户";
    //用户信息
    public final static String TAG_USER_INFO = "USER_INFO";
    /**
     * 请求连接上次设备蓝牙
     */
    public static final int REQUEST_CONNECT_DEVICE = 0x80;
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String EXTRA_DEVICE_NAME = "device_name";
    //卡片信息
    private static Map<String, CardInfo> map;
    //记录用户信息
    private static UserInfo userInfo;
    //组织Id
    private static String orgId;
    //组织名称
    private static String orgName;
    private static String token;
    //用户登陆的手机号码
    private static String MOBILENO;
    //由平台用户的帐户代号
    private static String accId;
    private static String libID;
    private static String accCode;
    /**
     * Holds the registered HCE services: addService adds to it, removeService takes from it, and
     * getService returns the first one.
     */
    public static List<HostApduService> sList;
    public static Session session;
    /**
     * These boxed Booleans start as false. Their setters accept null, and a caller that unboxes a
     * null value would then throw.
     */
    private static Boolean isDownCert = false;
    private static Boolean isSupportPayDevice = false;
    public static String APP_ID;
    private static String orgOnLineAID;
    private static String orgOfflineAID;
    //标识查看红点
    private static boolean isNewNoticeTag = true;
    //记录是否允许自毁
    private static final String TAG_HCE_CAN_SELFDEL = "HCE_CAN_SELFDEL";
    /**
     * Prefixes that getTAG_NOTICEFLAG and getTAG_NOTICENUM combine with orgId and accId, giving
     * each account in each organisation its own notice keys.
     */
    private static final String TAG_NOTICE_FLAG = "NOTICE_FLAG";
    private static final String TAG_NOTICE_NUM = "NOTICE_NUM";
    //数据库配置
    public static DbManager.DaoConfig daoConfig;
    public static IcmLib mIcmLib;
    public static Context mContext;
    /**
     * Holds activities added through addActivity_ and, unlike activityList, never holds
     * duplicates.
     */
    private List<Activity> oList;// 用于存放所有启动的Activity的集合
    /**
     * Filled by addActivity and walked by finishActivities. It may hold the same activity twice,
     * and finishing an activity does not remove its entry.
     */
    private ArrayList<Activity> activityList = new ArrayList<Activity>();

    public static String getAPP_ID() {
        return APP_ID;
    }

    public static void setAPP_ID(String aPP_ID) {
        APP_ID = aPP_ID;
    }

    public static Boolean getIsSupportPayDevice() {
        return isSupportPayDevice;
    }

    public static void setIsSupportPayDevice(Boolean isSupportPayDevice) {
        HBApplication.isSupportPayDevice = isSupportPayDevice;
    }

    public static boolean isNewNoticeTag() {
        return isNewNoticeTag;
    }

    public static void setNewNoticeTag(boolean isNewNoticeTag) {
        HBApplication.isNewNoticeTag = isNewNoticeTag;
    }

    public static Map<String, CardInfo> getMap() {
        return map;
    }

    public static void setMap(Map<String, CardInfo> map) {
        HBApplication.map = map;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance already works for any code that runs during the rest of this
        // setup.
        instance = this;
        oList = new ArrayList<Activity>();
        //使用自定义异常捕获
        CrashHandler.getInstance().init(this);
        // The card library is created and initialised with the application before the cookie
        // store, session and log setup.
        mIcmLib = new IcmLib();
        mIcmLib.initialize(this);
        bStore = new BasicCookieStore();
        sList = new ArrayList<>();
        mContext = getApplicationContext();
        // One shared Session serves the whole process and is also returned by getSession.
        session = new Session();
        //初始化日志监听
        try {
            // If LogWriter.open throws, the LoadingModel is not built. Either failure is only
            // printed, and start-up continues.
            LogWriter.open();
            LoadingModel inModule = new LoadingModel(this);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the context fields are set and before any activity starts, because
        // Application.onCreate completes first.
        initDaoConfig();
        // Exception messages load on a plain background thread, so onCreate returns without
        // waiting for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExceptionMsgUtil.loadAll();
            }
        }).start();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static HBApplication getInstance() {
        return instance;
    }

    //向Activity集合添加Activity
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 从Activity集合中移除Activity
     *
     * @param activity
     */
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * finish集合中所有的Activity
     */
    public void finishActivities() {
        // Null entries are skipped. Finished activities stay in the list until removeActivity is
        // called for each one.
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        HBApplication.token = token;
    }

    //初始化DBManager配置信息
    private void initDaoConfig() {
        //xUtils3 初始化
        x.Ext.init(this);
        //配置对象
        daoConfig = new DbManager.DaoConfig()
                //设置数据库文件名
                .setDbName("icmapp.db")
                        //设置数据库版本号，用于数据库的更新检查
                .setDbVersion(1)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    // Write-ahead logging is turned on each time the database opens, which lets
                    // reads run alongside a write.
                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });
    }

    public static String getAccId() {
        return accId;
    }

    public static void setAccId(String uSERID) {
        HBApplication.accId = uSERID;
    }

    public static String getUrl() {
        return URL;
    }

    public static String getREQURL() {
        return REQURL;
    }

    public static void setURL_ATTACHMENT(String uRL_ATTACHMENT) {
        URL_ATTACHMENT = uRL_ATTACHMENT;
    }

    public static void setURL_MQTT(String uRL_MQTT) {
        URL_MQTT = uRL_MQTT;
    }

    public static void setREQURL(String rEQURL) {
        REQURL = rEQURL;
    }

    public static String getMOBILENO() {
        return MOBILENO;
    }

    public static void setMOBILENO(String mOBILENO) {
        MOBILENO = mOBILENO;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        HBApplication.userInfo = userInfo;
    }

    public static String getOrgId() {
        return orgId;
    }

    public static void setOrgId(String orgId) {
        HBApplication.orgId = orgId;
    }

    public static String getOrgName() {
        return orgName;
    }

    public static void setOrgName(String orgName) {
        HBApplication.orgName = orgName;
    }

    public void addService(HostApduService service) {
        sList.add(service);
    }

    public void removeService(HostApduService service) {
        sList.remove(service);
    }

    /**
     * Returns the earliest-registered service still in the list, or null when none is registered.
     */
    public HostApduService getService() {
        if (sList.size() > 0) {
            return sList.get(0);
        }
        return null;
    }

    public Session getSession() {
        return session;
    }

    public static String getOrgOnLineAID() {
        return orgOnLineAID;
    }

    public static void setOrgOnLineAID(String orgOnLineAID) {
        HBApplication.orgOnLineAID = orgOnLineAID;
    }

    public static String getOrgOfflineAID() {
        return orgOfflineAID;
    }

    public static void setOrgOfflineAID(String orgOfflineAID) {
        HBApplication.orgOfflineAID = orgOfflineAID;
    }

    public static Boolean getIsDownCert() {
        return isDownCert;
    }

    public static void setIsDownCert(Boolean isDownCert) {
        HBApplication.isDownCert = isDownCert;
    }

    public static String getLibID() {
        return libID;
    }

    public static void setLibID(String libID) {
        HBApplication.libID = libID;
        // The new id is stored before hceSubscribe runs, so any getLibID read during that call
        // already sees it.
        DeviceService.hceSubscribe();
    }

    public static String getAccCode() {
        return accCode;
    }

    public static void setAccCode(String accCode) {
        HBApplication.accCode = accCode;
    }

    /**
     * Builds a per-organisation key; for example, orgID 12 gives HCE_CAN_SELFDEL_12.
     */
    public static String getTAG_HCE_CAN_SELFDEL(int orgID) {
        return TAG_HCE_CAN_SELFDEL + "_" + orgID;
    }

    /**
     * Builds the same key for the current orgId. If orgId is unset, the key ends in _null, because
     * Java string concatenation writes null as text.
     */
    public static String getCurTAG_HCE_CAN_SELFDEL() {
        return TAG_HCE_CAN_SELFDEL + "_" + orgId;
    }

    public static String getTAG_LATEST_NOTIFICATION() {
        return TAG_NOTIFICATION_ID + "_" + accId;
    }

    public static String getTAG_STARTDATE() {
        return TAG_STARTDATE + "_" + accId;
    }

    /**
     * With orgId 3 and accId A1 this returns NOTICE_FLAG_3_A1, and getTAG_NOTICENUM follows the
     * same pattern.
     */
    public static String getTAG_NOTICEFLAG() {
        return TAG_NOTICE_FLAG + "_" + orgId + "_" + accId;
    }

    public static String getTAG_NOTICENUM() {
        return TAG_NOTICE_NUM + "_" + orgId + "_" + accId;
    }

    /**
     * 添加Activity 到容器中
     */
    public void addActivity_(Activity activity) {
        // The empty branch makes adding an activity that is already listed do nothing.
        if (oList.contains(activity)) {

        } else {
            oList.add(activity);
        }
    }

    /**
     * 从容器中移除指定Activity并finish
     */
    public void removeActivity_(Activity activity) {
        // Only activities held in oList are finished here, so one that was never added through
        // addActivity_ stays running.
        if (oList.contains(activity)) {
            oList.remove(activity);
            activity.finish();
        }
    }

    public void removeALLActivity_() {
        // Finishes each tracked activity but leaves all of them in oList afterwards.
        for (Activity activity : oList) {
            activity.finish();
        }
    }

    /**
     * Only logs whether the notice about online HCE key use was sent. It changes no state and does
     * not log the failure type code.
     */
    class LukStatesCallBack implements CallbackAggregation.DataCallBack {

        @Override
        public void onSuccess(String msg) {
            Log.d("LukStatesCallBack", "联机HCE密钥消耗通知发送成功");
        }

        @Override
        public void onFailure(int exceptionType, String msg) {
            Log.d("LukStatesCallBack", "联机HCE密钥消耗通知发送失败");
        }
    }
}

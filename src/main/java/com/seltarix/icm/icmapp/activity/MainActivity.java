/*
 * Hosts the app's three-tab home screen and the background work around it. onCreate tints the
 * status bar, binds DeviceService and starts AppVersionUpdateHandlerService when ConfigUtil
 * reports them not running, builds the tabs, restores the "new" badge and hooks the Sophix patch
 * listener. Every onResume, and every MESSAGE_UPDATE_VERSION handled by myHandler, posts the
 * installed version to the server. Depending on the reply, the code either opens
 * DialogShowUpdateActivity or queries for a patch. The back key exits only on a second press
 * within two seconds, and both that exit and the restart dialog end the process through
 * SophixManager.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.SophixStubApplication;
import com.seltarix.icm.icmapp.control.BadgeView;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.entity.req.AppVersionReq;
import com.seltarix.icm.icmapp.entity.resp.AppVersionResp;
import com.seltarix.icm.icmapp.fragment.CardFragment;
import com.seltarix.icm.icmapp.fragment.MainFragment;
import com.seltarix.icm.icmapp.fragment.MeFragment;
import com.seltarix.icm.icmapp.service.AppVersionUpdateHandlerService;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.Store;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.Util;
import com.seltarix.icm.icmapp.util.feedback.PublicWay;
import com.seltarix.icm.push.DeviceService;
import com.taobao.sophix.SophixManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
    private final String TAG_MAIN_FRAGMENT = "com.seltarix.icm.icmapp.mainfragment";
    private final String TAG_CARD_FRAGMENT = "com.seltarix.icm.icmapp.cardfragment";
    private final String TAG_ME_FRAGMENT = "com.seltarix.icm.icmapp.mefragment";
    private FragmentTabHost fragmentTabHost;
    private BadgeView badgeView;
    /**
     * Static reference set in onCreate and not cleared in this class, so it points to the most
     * recently created MainActivity.
     */
    public static MainActivity instance = null;

    // 再按一次退出程序
    private boolean isExit = false;

    /**
     * fragmentTags, textIDs, imageButtonDrawables and fragmentArray are parallel arrays read with
     * the same index i in initFragment and getView, so a new tab needs an entry in all four.
     */
    private String fragmentTags[] = new String[]{TAG_MAIN_FRAGMENT, TAG_CARD_FRAGMENT, TAG_ME_FRAGMENT};

    private int[] textIDs = {R.string.main_radio_main, R.string.main_radio_card, R.string.main_radio_me};
    private int[] imageButtonDrawables = {R.drawable.radio_main, R.drawable.radio_card, R.drawable.radio_me};
    private Class fragmentArray[] = {MainFragment.class, CardFragment.class, MeFragment.class};

    //--------------------------------------service---------------------------------------------
    private DeviceService myService;
    // 是否已绑定服务
    private boolean isServiceBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);// 通知栏所需颜色
        }
        // BIND_AUTO_CREATE creates DeviceService if needed; isServiceBound records that this
        // instance holds the binding, so onDestroy unbinds only what it bound.
        if (!ConfigUtil.isServiceRunning(this)) {
            // 启动后台的服务
            Intent pullServiceIntent = new Intent(this, DeviceService.class);
            // 绑定服务端的service
            bindService(pullServiceIntent, connection,
                    Context.BIND_AUTO_CREATE);
            isServiceBound = true;
        }

        // Started rather than bound, so the version service can keep running after this activity
        // is destroyed; onDestroy does not stop it.
        if (!ConfigUtil.isServiceVersionHandlerRunning(this)) {
            Intent pullServiceIntent = new Intent(this, AppVersionUpdateHandlerService.class);
            // 启动版本检测服务
            startService(pullServiceIntent);
        }

        PublicWay.activityList.add(this);
        instance = this;
        // initFragment must run before resumeBadgeView, which attaches the badge to
        // fragmentTabHost's tab widget and needs the host already set up.
        initFragment();
        resumeBadgeView();
        // 检查文件创建权限
        Util.verifyStoragePermissions(this);

        // The Sophix callback may arrive on any thread, so the work is posted to the UI thread,
        // where the restart dialog has to be built.
        SophixStubApplication.msgDisplayListener = new SophixStubApplication.MsgDisplayListener() {
            @Override
            public void handle(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateConsole(msg);
                    }
                });
            }
        };
        changeAppLanguage();
    }

    // ---------------------------绑定pull服务---------------------------------
    private ServiceConnection connection = new ServiceConnection() {
        // The cast to DeviceService.MyBinder succeeds only for an in-process binding of that
        // service; the resulting service is kept in myService.
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 服务和活动链接时调用此方法
            // 返回一个MyService对象
            myService = ((DeviceService.MyBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            // 在正常连接中餐数，很少调用，此招多半是在服务崩溃或被杀死的时候调用
            myService = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when onCreate bound, because unbinding a connection that was never bound
        // throws IllegalArgumentException.
        if (isServiceBound) {
            unbindService(connection);
            isServiceBound = false;
        }
    }

    /**
     * Reads the saved language code from Store; null or empty keeps the system locale. Otherwise a
     * code such as "en" becomes new Locale("en") and is written into this activity's Resources
     * configuration, so resources loaded after the call use it.
     */
    public void changeAppLanguage() {
        String sta = Store.getLanguageLocal(this);
        if (sta == null || "".equals(sta)) {
            return;
        }
        Locale myLocale = new Locale(sta);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * 补丁加载后提示重启
     *
     * @param content 补丁消息
     */
    private void updateConsole(String content) {
        showForceRestartAppDialog();
    }

    /**
     * 必须重启应用弹框
     */
    private void showForceRestartAppDialog() {
        // The dialog is not cancelable, so back and outside taps cannot close it; the only way out
        // is the confirm button, which kills the process so the app restarts with the loaded
        // patch.
        View view = View.inflate(this, R.layout.common_activity_dialog_layout, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(view).setCancelable(false).show();
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SophixManager.getInstance().killProcessSafely();
            }
        });
    }

    // 更新包
    public static final int MESSAGE_UPDATE_VERSION = 1;
    // 处理版本检测消息
    public Handler myHandler = new Handler() {
        // Only MESSAGE_UPDATE_VERSION is acted on; other what values are ignored. The Handler is
        // built on the main thread with the activity, so checkArVersion runs there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPDATE_VERSION:
                    checkArVersion();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads versionName from the PackageManager, falling back to "1.0.00" if the lookup throws,
     * and posts it as JSON with an empty patch code to HBApplication.REQURL plus the
     * isCheckArVersion_url property. Only a successful reply whose rsCode equals the expected code
     * reaches updateApplication; other codes and failures stop after the default callback
     * handling.
     */
    public void checkArVersion() {
        //软件升级
        Gson gson = new Gson();
        String appVersion = "1.0.00";
        // 获取软件的版本号
        try {
            appVersion = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        AppVersionReq mAppVersionReq = new AppVersionReq();
        mAppVersionReq.setVersionCode(appVersion);
        mAppVersionReq.setPatchCode("");
        String reqParam = gson.toJson(mAppVersionReq);
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "isCheckArVersion_url"),
                reqParam, new HttpCallBack<AppVersionResp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AppVersionResp response) {
                        String code = response.getRsCode();
                        if (code != null && code.equals("AAAAAAA")) {
                            // 更新类型
                            String installType = response.getInstallType();
                            // 更新概要
                            String remark = response.getRemark();
                            // 更新地址
                            String downloadURL = response.getUrl();
                            updateApplication(installType, remark, downloadURL, response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AppVersionResp errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    }
                }
        );
    }

    /**
     * 更新应用
     *
     * @param installType
     * @param remark
     * @param downloadURL
     */
    public void updateApplication(String installType, String remark, String downloadURL, AppVersionResp response) {
        if (installType.equals("0")) { // 普通升级
            String path = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "seltarix"
                    + File.separator + "ICMApp";
            // If getTime() returns the 14 digits T, the file is hb_icmapp_T.apk; the update screen
            // opens only when no file of that name exists, and it receives this path as filePath.
            File file = new File(path, "hb_icmapp_" + getTime() + ".apk");
            if (!file.exists()) {
                alertAppVersion(file, remark, downloadURL, false);
            }
        } else if (installType.equals("1")) { // 强制升级
            String path = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "seltarix"
                    + File.separator + "ICMApp";
            File file = new File(path, "hb_icmapp_" + getTime() + ".apk");
            if (!file.exists()) {
                alertAppVersion(file, remark, downloadURL, true);
            }
        } else if (installType.equals("3")) {
            setQuery();
        }
    }

    /**
     * Formats the current time with the default locale as yyyyMMddHHmmss, giving 14 digits with
     * second precision.
     */
    public String getTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = df.format(new Date());
        return date;
    }

    public void setQuery() {
        // 主动查询补丁接口
        SophixManager.getInstance().queryAndLoadNewPatch();
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the window's other flags
     * unchanged; onCreate checks for KitKat before calling this.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the version check each time the activity returns to the foreground. Because of
        // this, a reply can open the update screen again, and alertAppVersion is where repeats are
        // held back.
        checkArVersion();
    }

    private void resumeBadgeView() {
        // Shows the "new" badge only while the preference is set, attached to child 2 of the tab
        // widget, which is the third tab. The tab 2 click listener clears the preference, so after
        // that tab is opened the badge stays off on later launches.
        if (SharedPreferencesUtil.isBadgeView()) {
            badgeView = new BadgeView(this, fragmentTabHost.getTabWidget(), 2);
            badgeView.setText("new");
            badgeView.setTextSize(8);
            badgeView.setTextColor(Color.WHITE);
            badgeView.setBadgePosition(2);
            badgeView.setAlpha(1.0F);
            badgeView.setBadgeMargin(32, 32);
            badgeView.show();
        }
    }

    private void initFragment() {
        // setup must come before addTab; FragmentTabHost swaps each tab's fragment into
        // R.id.fragment_container.
        fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.fragment_container);
        fragmentTabHost.getTabWidget().setDividerDrawable(null);
        int count = fragmentTags.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec spec = fragmentTabHost.newTabSpec(fragmentTags[i])
                    .setIndicator(getView(i));
            fragmentTabHost.addTab(spec, fragmentArray[i], null);
        }

        // This listener replaces the tab's default click handling, so it must switch to tab 2
        // itself before hiding the badge. badgeView is null when no badge was shown, and the
        // preference is then left alone.
        fragmentTabHost.getTabWidget().getChildAt(2)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragmentTabHost.setCurrentTab(2);
                        if (badgeView != null) {
                            badgeView.hide();
                            SharedPreferencesUtil.setisBadgeView(false);
                        }
                    }
                });

    }

    public void alertAppVersion(final File file, String remark, String downloadURL, boolean isForce) {
        // Starts DialogShowUpdateActivity with the URL, remark, force flag and target path as
        // extras, unless ConfigUtil reports it already on top. This keeps repeated checks from
        // onResume from opening a second copy. Only the file's path string is passed on.
        if (!ConfigUtil.isMainActivityTop(this, DialogShowUpdateActivity.class)) {
            Intent intent = new Intent(this, DialogShowUpdateActivity.class);
            intent.putExtra("downloadURL", downloadURL);
            intent.putExtra("remark", remark);
            intent.putExtra("isForce", isForce);
            intent.putExtra("filePath", file.toString());
            startActivity(intent);
        }
    }

    public static String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        /* 取得扩展名 */
        String end = fName
                .substring(fName.lastIndexOf(".") + 1, fName.length());
        if (end.equals("apk"))
            type = "application/vnd.android.package-archive";
        else
            type = "*/*";
        return type;
    }

    /**
     * Builds one tab indicator from the layout, taking the icon and label at the same index i used
     * for the tab's tag and fragment class.
     */
    private View getView(int i) {
        View view = View.inflate(this, R.layout.menutabcontent, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        TextView textView = (TextView) view.findViewById(R.id.text);
        imageView.setImageDrawable(getResources().getDrawable(imageButtonDrawables[i]));
        textView.setText(getString(textIDs[i]));
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Only the first back event of a press, repeat count 0, runs the exit logic and is
        // consumed with true. Repeats of a held back key, and all other keys, go to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitBy2Click();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * A first press sets isExit, shows a toast and schedules a new Timer task that clears the flag
     * after 2000 ms. A second press while the flag is still set ends the process.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            ToastUtil.showToast(this, R.string.note_doubleclick_exit, Toast.LENGTH_SHORT);
            // 利用Timer延迟重置退出状态
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000); // 如果2秒钟内没有再次按下返回键，则重置退出状态
        } else {
            SophixManager.getInstance().killProcessSafely();
        }
    }


}

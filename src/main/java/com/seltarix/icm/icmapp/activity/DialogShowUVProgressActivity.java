/*
 * Downloads an update APK from the URL passed in the "downloadURL" extra, shows its progress in a
 * dialog, and hands a verified file to the system installer. Once write-storage permission is
 * granted, a background AppUpdateRunnable streams the response into HBApplication.APP_PATH through
 * downloadUpdateFile, which posts progress to the main-thread handler in steps of ten percent.
 * When the download is non-empty, the file's package name and signatures are compared with the
 * running app's. A match posts DOWN_OK, which builds an install intent with getFileIntent and
 * starts it. Any failure or mismatch posts DOWN_ERROR, which after a one-second delay finishes
 * every activity in PublicWay.activityList and then this one.
 */
package com.seltarix.icm.icmapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.util.PermissionsUtils;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.feedback.PublicWay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

public class DialogShowUVProgressActivity extends BaseActivity {

    /**
     * Message codes for handler: DOWN_PROCESS carries the percent as a boxed Integer in obj, while
     * DOWN_ERROR and DOWN_OK are sent as empty messages.
     */
    private final static int DOWN_OK = 1;
    private final static int DOWN_ERROR = 0;
    private final static int DOWN_PROCESS = 2;
    /**
     * These views live inside the progress dialog and are looked up only in passPermissons after
     * the dialog shows its custom layout, so they stay null until permission is granted.
     */
    private TextView textview;
    private ProgressBar content_view_progress;
    private TextView content_view_jin;
    String downloadURL;
    private ProgressDialog pd;
    /**
     * Because it is static, this handler and the delayed quitSys runnable it holds are shared by
     * all instances of the activity.
     */
    public static Handler versionUpdateHandler = new Handler();
    /**
     * Shares its name with the quitApp() method and only carries the two-second delayed close
     * posted there.
     */
    public Handler quitApp = new Handler();

    /********************************************** 安卓权限 ***************************************************/
    //申请文件读写权限
    PermissionsUtils.IPermissionsResult permissionsResultStorage = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            Thread updatethread = new Thread(new AppUpdateRunnable());
            updatethread.start();
            pd = new ProgressDialog(DialogShowUVProgressActivity.this);
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
            // setContentView runs after show() and replaces the default dialog content with the
            // notification_item layout, so the findViewById calls below find their views only
            // after this swap.
            pd.setContentView(R.layout.notification_item);
            textview = (TextView) pd.findViewById(R.id.content_view_text1);
            content_view_progress = (ProgressBar) pd
                    .findViewById(R.id.content_view_progress);
            content_view_jin = (TextView) pd.findViewById(R.id.content_view_jin);
            // The bar counts 0 to 100, matching the percent values that downloadUpdateFile posts.
            content_view_progress.setMax(100);
            content_view_jin.setText("0%");
        }

        @Override
        public void forbitPermissons() {
            ToastUtil.showToast(DialogShowUVProgressActivity.this, getString(R.string.lable_open_permission), 0);
            // Without storage permission the file can't be written, so the app closes after the
            // two-second delay in quitApp.
            quitApp();
        }
    };
    /********************************************** 安卓权限 ***************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_version_progress);

        // May be null if the caller passed no extra; only the download thread reads it later.
        downloadURL = getIntent().getStringExtra("downloadURL");

        String[]permissionsStorage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The result arrives through permissionsResultStorage, and the download starts only from
        // its passPermissons callback.
        PermissionsUtils.getInstance().chekPermissions(this, permissionsStorage, permissionsResultStorage);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from staying attached to the destroyed activity's
        // window.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    /********************************************** 安卓权限 ***************************************************/
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result so PermissionsUtils can call back into
        // permissionsResultStorage.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    /********************************************** 安卓权限 ***************************************************/


    /*********************************************升级**********************************************************/
    /**
     * 下载最新apk
     *
     * @param path
     * @param download_file
     * @return
     * @throws Exception
     */
    public long downloadUpdateFile(String path, File download_file)
            throws Exception {
        // A DOWN_PROCESS message is posted each time the percent reaches the next multiple of
        // down_step; steps counts the messages sent so far.
        int down_step = 10;// 提示step
        int steps = 0;// 步骤
        long totalSize = 0;// 已下载大小
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(path);
        InputStream inputStream = null;
        HttpResponse httpResponse = null;
        FileOutputStream output = null;
        try {
            httpResponse = client.execute(get);
            HttpEntity entity = httpResponse.getEntity();
            // getContentLength is negative when the server sends no length, and then totalSize <=
            // currentSize never holds, so no progress is posted.
            int currentSize = (int) entity.getContentLength();
            inputStream = entity.getContent();
            // Passing false truncates any earlier file with the same name instead of appending to
            // it.
            output = new FileOutputStream(download_file, false);
            // 读取大文件
            byte buffer[] = new byte[1024];
            while (true) {
                int readsize = inputStream.read(buffer);
                // read returns -1 at end of stream, which ends the loop.
                if (readsize <= 0) {
                    break;
                }
                output.write(buffer, 0, readsize);
                totalSize += readsize;
                // 已下载大小不超过文件总大小
                if (totalSize <= currentSize) {
                    DecimalFormat df = new DecimalFormat("0");
                    // Example: 512 of 2048 bytes gives 100*512/2048.0 = 25.0, which is formatted
                    // as "25" and parsed back to 25; the "0" pattern rounds to a whole number.
                    int percent = Integer.parseInt(df.format((long) (100L * totalSize) / Float.valueOf(currentSize)));
                    // With steps at 0 the first read always posts. steps grows by one per post, so
                    // a jump from 5% to 35% posts on that read and on the following reads until
                    // 10*steps passes the percent.
                    if (percent >= down_step * steps) {
                        steps++;
                        Message msg = new Message();
                        msg.what = DOWN_PROCESS;
                        msg.obj = percent;
                        handler.sendMessage(msg);
                    }
                }
            }
            inputStream.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is not rethrown, so the caller receives the bytes counted before the
            // failure.
            handler.sendEmptyMessage(DOWN_ERROR);
        }
        // A result of 0 means nothing was read. In that case the caller posts an error.
        return totalSize;
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {

        public void handleMessage(Message msg) { // 定义一个Handler，用于处理下载线程与UI间通讯
            switch (msg.what) {
                case DOWN_PROCESS:
                    textview.setText(getString(R.string.lable_downloading));
                    // The (Integer) cast matches the boxed int that downloadUpdateFile puts in
                    // obj.
                    content_view_progress.setProgress((Integer) msg.obj);
                    content_view_jin.setText(msg.obj + "%");
                    break;

                case DOWN_ERROR: // 有任何出错信息都会提示更新出错

                    textview.setText(getString(R.string.lable_download_fail));
                    // Closing is delayed by one second so the failure text and toast are seen
                    // first.
                    quitSys();
                    break;

                case DOWN_OK: // 下载完成，安装软件

                    // Reached only after isSignedAsThisApp has accepted the file at
                    // APP_PATH/APP_ND_NAME, the same path getFileIntent rebuilds.
                    Intent intent = getFileIntent(HBApplication.APP_PATH);
                    textview.setText(getString(R.string.lable_download_success));
                    content_view_progress.setProgress(100);
                    content_view_jin.setText(msg.obj + "%");
                    startActivity(intent);
                    if (pd != null)
                        pd.dismiss();
                    break;

            }
        }
    };

    /**
     * 下载失败后提示并关闭所有界面
     */
    public void quitSys() {
        // The delay is 1 * 1000 ms. Tracked activities are finished in list order, and this
        // activity last.
        versionUpdateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(DialogShowUVProgressActivity.this, getString(R.string.lable_download_fail));
                List<Activity> activityList = PublicWay.activityList;
                // A null or empty list skips straight to finishing this activity.
                if (null != activityList && activityList.size() > 0) {
                    for (Activity act : activityList) {
                        act.finish();
                    }
                }
                finish();
            }
        }, 1 * 1000);
    }

    /**
     * 关闭所有界面
     */
    public void quitApp() {
        // The delay is two seconds, twice that of quitSys, and this method shows no toast of its
        // own because forbitPermissons shows one before calling it.
        quitApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Activity> activityList = PublicWay.activityList;
                if (null != activityList && activityList.size() > 0) {
                    for (Activity act : activityList) {
                        act.finish();
                    }
                }
                // 结束Activity&从栈中移除该Activity

                finish();
            }
        }, 2 * 1000);
    }

    /**
     * 启动下载线程，并执行Handler去控制处理结果
     */
    public class AppUpdateRunnable implements Runnable {

        /**
         * Starts executing the active part of the class' code. This method is
         * called when a thread is started that has been created with a class
         * which implements {@code Runnable}.
         */
        public void run() {
            String storageDirectory = Environment.getExternalStorageDirectory().getPath() + File.separator + "seltarix" + File.separator + "ICMApp";
            File file = new File(HBApplication.APP_PATH, HBApplication.APP_ND_NAME);// 存放路径
            // Only the parent directory is created here; the FileOutputStream in
            // downloadUpdateFile creates the file itself.
            if (!file.exists()) {
                // 判断父文件夹是否存在
                if (!file.getParentFile().exists()) {
                    // 文件夹不存在时创建文件夹
                    file.getParentFile().mkdirs();
                }
            }
            // 启动下载
            try {
                long totalSize = downloadUpdateFile(downloadURL, file);
                // Zero bytes counts as failure. A non-empty file is installed only when its
                // signature matches; otherwise it is deleted so the unmatched APK is not left on
                // storage.
                if (totalSize > 0) {
                    if (isSignedAsThisApp(file)) {
                        handler.sendEmptyMessage(DOWN_OK);
                    } else {
                        file.delete();
                        handler.sendEmptyMessage(DOWN_ERROR);
                    }
                } else {
                    handler.sendEmptyMessage(DOWN_ERROR);
                }

            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(DOWN_ERROR);
            }

        }

    }

    /**
     * 校验下载的APK与当前应用包名及签名一致
     */
    private boolean isSignedAsThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        // GET_SIGNATURES reads the archive's signing certificates, and a null result means the
        // file could not be parsed as a package.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same signatures in the same order and count. If the app's
            // own info has no signatures, every file is rejected.
            return ownInfo.signatures != null && Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find this app's own package counts as a mismatch.
            return false;
        }
    }

    /**
     * 安装APK文件
     */
    public Intent getFileIntent(String apkpath) {
        File apkFile =new File(apkpath, HBApplication.APP_ND_NAME);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            // setFlags replaces any existing flags, then addFlags adds NEW_TASK alongside the read
            // grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 授权字符串需与清单文件里的android:authorities一致
            Uri apkUri = FileProvider.getUriForFile(this, "com.seltarix.icm.icmapp.fileprovider" ,apkFile );
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Below API 24 a plain file URI is passed and no URI grant is needed.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        return intent;
    }
    /********************************************** 安卓支持7.0版本 ***************************************************/

    /**
     * 根据文件后缀名获得对应的MIME类型。
     *
     * @param
     */
    public static String getMIMEType(File f) {

        String type = "";
        String fName = f.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length());//获得文件后缀名
        /* 依扩展名的类型决定MimeType */
        if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }
        // 如果无法直接打开，就跳出软件列表給用户选择
        if (end.equals("apk")) {
        } else {
            type += "/*";
        }
        return type;
    }

    /********************************************** 更新版本支持7.0版本 ***************************************************/
}

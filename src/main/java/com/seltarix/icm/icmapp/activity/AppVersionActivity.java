/*
 * Shows the installed app's name and version, then checks the update data held in the logged-in
 * user's info. When a newer version is announced, it looks for the package file in a fixed folder
 * on external storage. A missing file, or one whose MD5 differs from the expected value, leads to
 * a dialog that deletes it and starts AppVersionUpdateService to download it again. A matching
 * file leads to a dialog that opens it for installation, using getMIMEType for the intent type.
 */
package com.seltarix.icm.icmapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.enc.util.HexBinary;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.service.AppVersionUpdateService;
import com.seltarix.icm.icmapp.util.ConfigUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * 应用软件信息类
 * 
 * 
 */
public class AppVersionActivity extends BaseActivity {

    private TextView appVersion;
    private ImageView btnBack;
    private TextView tv_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);
        TextView tvTitle = (TextView) findViewById(R.id.header_white_title);
        tvTitle.setText(R.string.app_version_data);
        appVersion = (TextView) findViewById(R.id.app_version_id);
        tv_name = (TextView) findViewById(R.id.tv_name);

        // Reads this package's own info to get the version name and the label resource shown on
        // the screen.
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        int labelRes = 0;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            labelRes = packageInfo.applicationInfo.labelRes;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion.setText(getString(R.string.lable_version) + packageInfo.versionName);
        tv_name.setText(getResources().getString(labelRes));

        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        init();
    }
    
    @Override
    public void onResume() {
    	super.onResume();

    }

    // 初始化界面数据和组件
    private void init() {
        // NEWAPPNUM is a numeric string and null counts as 0; only values above 0 start the update
        // check, so 0 or a negative number shows no dialog.
        int serverVersion = Integer.parseInt(HBApplication.getUserInfo().getNEWAPPNUM() == null ? "0" : HBApplication.getUserInfo().getNEWAPPNUM());
        if (serverVersion > 0) {
            // The install button rebuilds this same folder below; the file name comes from
            // FILENAME in the user info.
            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "com" + File.separator + "seltarix"
                    + File.separator + "ICMApp";
            File f = new File(path, HBApplication.getUserInfo().getFILENAME());
            if (!f.exists()) {
                alertAppVersion(f);
            } else {
                String md5 = "";

                try {
                    // DigestInputStream feeds every byte it reads into md, so the read loop needs
                    // no body; the digest is then hex-encoded for the comparison.
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    FileInputStream fis = new FileInputStream(f);
                    DigestInputStream dis = new DigestInputStream(fis, md);
                    byte[] buffer = new byte[1024];
                    while (dis.read(buffer) != -1) {
                    }
                    dis.close();
                    byte[] digest = md.digest();
                    md5 = HexBinary.encode(digest);
                } catch (Exception e) {
                }
                // 判断文件是否完整
                if (md5.equals(HBApplication.getUserInfo().getAPPVERSIONFILE())) {

                    // The digest matches APPVERSIONFILE, so the local file is taken as complete
                    // and only installation is offered.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    // FILELENGTH is read as bytes and shown in megabytes with the pattern #.00:
                    // 5242880 shows 5.00M, and 524288 shows .50M because # allows no leading zero.
                    alert.setTitle("软件升级")

                            .setMessage(
                                    "新版本已下载，建议点击安装" + "\n当前版本号为：" + ConfigUtil.getVersionName(this) + "\n最新版本号为："
                                            + HBApplication.getUserInfo().getVERSIONNAME() + "\n文件大小为："
                                            + new DecimalFormat("#.00").format(Integer.parseInt(HBApplication.getUserInfo().getFILELENGTH())
                                                    / 1024.0F / 1024.0F) + "M")
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "com"
                                            + File.separator + "seltarix" + File.separator + "ICMApp";
                                    File file = new File(path, HBApplication.getUserInfo().getFILENAME());
                                    Uri uri = Uri.fromFile(file);
                                    String type = AppVersionActivity.getMIMEType(file);
                                    // ACTION_VIEW on the file Uri with the package-archive type
                                    // hands the file to the system for installation; NEW_TASK lets
                                    // that start in its own task.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);

                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setDataAndType(uri, type);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                // 取消
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alert.create().show();
                } else {
                    // A file whose digest differs, or could not be read, is handled like a missing
                    // one and offered for download again.
                    alertAppVersion(f);
                }
            }
        }
    }

    /**
     * Offers a fresh download. The service gets the URL base + download/ + the local file name, so
     * the server file has to carry the same name as the one init looks for.
     */
    public void alertAppVersion(final File f) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("软件升级")

                .setMessage(
                        "发现新版本，建议立即更新使用" + "\n当前版本号为：" + ConfigUtil.getVersionName(this) + "\n最新版本号为："
                                + HBApplication.getUserInfo().getVERSIONNAME() + "\n文件大小为："
                                + new DecimalFormat("#.00").format(Integer.parseInt(HBApplication.getUserInfo().getFILELENGTH()) / 1024.0F / 1024.0F)
                                + "M")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Removes the old copy, so the file init finds next time is only what the
                        // service writes.
                        if (f.exists()) {
                            f.delete();
                        }
                        Intent updateIntent = new Intent(AppVersionActivity.this, AppVersionUpdateService.class);
                        updateIntent.putExtra("downloadURL", HBApplication.REQURL + "download/" + f.getName());
                        startService(updateIntent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // 取消
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.create().show();
    }

    public static String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length());

        if (end.equals("apk"))
            type = "application/vnd.android.package-archive";
        else
            type = "*/*";
        return type;
    }

}

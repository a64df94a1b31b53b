/*
 * Reads server endpoint paths from the url.properties asset and reports app state: the installed
 * version code and name, whether the push or version-check service is running, and whether a given
 * Activity is on top. The properties file is loaded on the first lookup and cached for all later
 * calls.
 */
package com.seltarix.icm.icmapp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.seltarix.icm.push.DeviceService;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * 服务器接口地址（assets/url.properties）与应用状态
 */
public class ConfigUtil {
    /**
     * Null until the first getPropertiesURL call. After that it is never reloaded for the life of
     * the process.
     */
    private static Properties urlProps;

    /**
     * 取接口的相对路径，调用方在前面加HBApplication.REQURL
     */
    public static synchronized String getPropertiesURL(Context context, String key) {
        // Because the method is synchronized on the class, concurrent first calls load the file
        // only once. If opening or reading fails, the empty or partial Properties object is still
        // cached, so a missing key returns null on every later call.
        if (urlProps == null) {
            Properties props = new Properties();
            try {
                InputStream in = context.getAssets().open("url.properties");
                props.load(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            urlProps = props;
        }
        return urlProps.getProperty(key);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns an empty string when the package lookup fails.
        return info == null ? "" : info.versionName;
    }

    private static boolean isRunning(Context context, String service) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the list is not cut short before
        // the one being sought.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        if (list != null) {
            for (ActivityManager.RunningServiceInfo info : list) {
                // Compares the fully qualified class names.
                if (service.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 推送服务是否在运行
     */
    public static boolean isServiceRunning(Context context) {
        return isRunning(context, DeviceService.class.getName());
    }

    /**
     * 版本检查服务是否在运行
     */
    public static boolean isServiceVersionHandlerRunning(Context context) {
        // This service is named by a string, not a class literal, so renaming or moving that class
        // also requires changing this string.
        return isRunning(context, "com.seltarix.icm.icmapp.service.AppVersionUpdateHandlerService");
    }

    /**
     * 指定的Activity是否在栈顶
     */
    public static boolean isMainActivityTop(Context context, Class<?> activity) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first task's top activity is compared.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && activity.getName().equals(tasks.get(0).topActivity.getClassName());
    }
}

/*
 * Reads the app label and version and device identifiers from the given Context.
 */
package com.seltarix.icm.icmapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 应用与设备信息
 */
public class PhoneInfo {
    private final Context context;

    public PhoneInfo(Context context) {
        this.context = context;
    }

    public String getAPPName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getAPPVersion() {
        return ConfigUtil.getVersionName(context);
    }

    /**
     * IMEI，无权限或无电话功能时为ANDROID_ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getDeviceId() {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            // The exception is only printed; control continues to the fallback.
            e.printStackTrace();
        }
        // Falls back to ANDROID_ID when the telephony service is missing, returns no id, or the
        // permission is refused.
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    @SuppressLint("HardwareIds")
    public String getMACAddress() {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // Returns an empty string, not null, when there is no Wi-Fi service or connection info;
        // otherwise whatever the platform reports.
        return info == null ? "" : info.getMacAddress();
    }
}

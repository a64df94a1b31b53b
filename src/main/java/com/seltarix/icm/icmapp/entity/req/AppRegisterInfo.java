/*
 * Holds the app and device details sent with a certificate download request: the app name and
 * version plus the device IMEI and MAC address, each kept as a string and read or set through
 * plain accessors.
 */
package com.seltarix.icm.icmapp.entity.req;

/**
 * 下载证书的请求：应用与设备信息
 */
public class AppRegisterInfo {
    private String appName;
    private String appVersion;
    private String imei;
    private String macAddress;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}

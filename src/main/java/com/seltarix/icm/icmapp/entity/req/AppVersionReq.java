/*
 * Carries the two version strings a version check sends, the app's version code and its patch
 * code, as a mutable bean with plain accessors.
 */
package com.seltarix.icm.icmapp.entity.req;

/**
 * 版本检查请求
 */
public class AppVersionReq {
    private String versionCode;
    private String patchCode;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getPatchCode() {
        return patchCode;
    }

    public void setPatchCode(String patchCode) {
        this.patchCode = patchCode;
    }
}

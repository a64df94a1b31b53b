/*
 * Holds a version check reply: a result code and message, an install type that tells normal,
 * forced and patch updates apart, a remark and a URL. All five are strings read through plain
 * accessors.
 */
package com.seltarix.icm.icmapp.entity.resp;

/**
 * 版本检查应答：installType 0普通升级 1强制升级 3补丁
 */
public class AppVersionResp {
    private String rsCode;
    private String rsMsg;
    /**
     * installType is a string, so the codes 0, 1 and 3 are compared as text, for example
     * "1".equals(getInstallType()), and not as numbers.
     */
    private String installType;
    private String remark;
    private String url;

    public String getRsCode() {
        return rsCode;
    }

    public void setRsCode(String rsCode) {
        this.rsCode = rsCode;
    }

    public String getRsMsg() {
        return rsMsg;
    }

    public void setRsMsg(String rsMsg) {
        this.rsMsg = rsMsg;
    }

    public String getInstallType() {
        return installType;
    }

    public void setInstallType(String installType) {
        this.installType = installType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Holds a reply's rsCode, rsMsg and result as plain strings with getters and setters; unlike the
 * other two beans here, it does not implement Serializable.
 */
package com.seltarix.icm.icmapp.bean;

/**
 * 一账通token查询应答：result 0已开通 1已失效
 */
public class CheckAccountOneBackInfo {
    private String rsCode;
    private String rsMsg;
    private String result;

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

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}

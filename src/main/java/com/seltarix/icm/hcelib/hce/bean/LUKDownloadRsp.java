/*
 * Models the reply to a LUK download: a response code and reason string plus a nested
 * unionpayCardLimitedUseKeys object holding the key data.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * DOWNLOADLUK  LUK数据包下载返回响应
 */
public class LUKDownloadRsp {

    /**
     * RESPCODE 交易响应码
     */
    private String RESPCODE;

    /**
     * RESPREASON 响应信息描述
     */
    private String RESPREASON;

    /***
     * LUKS LUK数据
     */
    private unionpayCardLimitedUseKeys unionpayCardLimitedUseKeys;

    /**
     * Null until the setter runs, so a caller should read RESPCODE first and check this for null
     * before using it.
     */
    public unionpayCardLimitedUseKeys getUnionpayCardLimitedUseKeys() {
        return unionpayCardLimitedUseKeys;
    }

    public void setUnionpayCardLimitedUseKeys(unionpayCardLimitedUseKeys unionpayCardLimitedUseKeys) {
        this.unionpayCardLimitedUseKeys = unionpayCardLimitedUseKeys;
    }

    public String getRESPCODE() {
        return RESPCODE;
    }

    public void setRESPCODE(String RESPCODE) {
        this.RESPCODE = RESPCODE;
    }

    public String getRESPREASON() {
        return RESPREASON;
    }

    public void setRESPREASON(String RESPREASON) {
        this.RESPREASON = RESPREASON;
    }
}

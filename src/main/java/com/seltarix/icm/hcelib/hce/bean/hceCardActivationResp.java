/*
 * Holds the response code and reason returned for an HCE card activation, both as strings set and
 * read through plain accessors.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * 客户端激活HCE卡片(无卡个人化)
 */
public class hceCardActivationResp {
    /**
     * 交易响应码
     */
    private String RESPCODE;

    /**
     * 响应信息描述
     */
    private String RESPREASON;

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

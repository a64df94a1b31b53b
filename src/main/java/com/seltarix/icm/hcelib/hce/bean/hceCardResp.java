/*
 * Holds the response code and reason string returned for a card pull request, with the same two
 * fields as hceCardActivationResp.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * 拉取HCE虚拟卡片响应
 */
public class hceCardResp {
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

/*
 * Holds a response code and reason plus a nested hceCardKeyResponse carrying the LUK ID, LUK and
 * random value.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * 卡密钥获取响应
 */
public class hceCardKeyResp {
    /**
     * 交易响应码
     */
    private String RESPCODE;

    /**
     * 响应信息描述
     */
    private String RESPREASON;

    /**
     * 密钥信息
     */
    private hceCardKeyResponse HCECARDKEYRESPONSE;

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

    /**
     * Null until set; read RESPCODE before relying on this nested object, since nothing here ties
     * the two together.
     */
    public hceCardKeyResponse getHCECARDKEYRESPONSE() {
        return HCECARDKEYRESPONSE;
    }

    public void setHCECARDKEYRESPONSE(hceCardKeyResponse HCECARDKEYRESPONSE) {
        this.HCECARDKEYRESPONSE = HCECARDKEYRESPONSE;
    }
}

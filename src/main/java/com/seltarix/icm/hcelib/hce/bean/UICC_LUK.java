/*
 * Holds the same LUK ID and LUK strings as OnlineUICC_LUK plus an INDEX string; every field is
 * stored and returned exactly as passed, with no parsing.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class UICC_LUK {
    /**
     * 通过DGI指定LUK
     */
    private String INDEX;
    /**
     * UpdateLimitedUseKey unionPay:LukId
     */
    private String LUK_ID;
    /**
     * LUK
     */
    private String LUK;

    public String getLUK_ID() {
        return LUK_ID;
    }

    public void setLUK_ID(String LUK_ID) {
        this.LUK_ID = LUK_ID;
    }

    public String getLUK() {
        return LUK;
    }

    public void setLUK(String LUK) {
        this.LUK = LUK;
    }

    public String getINDEX() {
        return INDEX;
    }

    public void setINDEX(String INDEX) {
        this.INDEX = INDEX;
    }
}

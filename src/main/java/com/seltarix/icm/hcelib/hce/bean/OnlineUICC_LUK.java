/*
 * Pairs a LUK ID with its LUK value as two strings; unlike UICC_LUK it carries no INDEX field.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class OnlineUICC_LUK {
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
}

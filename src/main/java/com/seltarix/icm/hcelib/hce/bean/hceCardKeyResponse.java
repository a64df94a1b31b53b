/*
 * Carries the key material returned for a card: the LUK ID, the LUK and a random value, all as
 * strings.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class hceCardKeyResponse {

    /**
     * 密钥流水号
     */
    private String LUK_ID;

    /**
     * 密钥值
     */
    private String LUK;

    /**
     * 随机数
     */
    private String RANDOM;

    public String getLUK_ID() {
        return LUK_ID;
    }

    public void setLUK_ID(String LUK_ID) {
        this.LUK_ID = LUK_ID;
    }

    /**
     * Returns the key value exactly as stored, with no copy or masking.
     */
    public String getLUK() {
        return LUK;
    }

    public void setLUK(String LUK) {
        this.LUK = LUK;
    }

    public String getRANDOM() {
        return RANDOM;
    }

    public void setRANDOM(String RANDOM) {
        this.RANDOM = RANDOM;
    }
}

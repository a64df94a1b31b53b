/*
 * Pairs two strings, CARDPAN and KEY, behind plain accessors; fields never set read back as null.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class hceOlCardResponse {
    private String CARDPAN;
    private String KEY;

    public String getCARDPAN() {
        return CARDPAN;
    }

    public void setCARDPAN(String CARDPAN) {
        this.CARDPAN = CARDPAN;
    }

    public String getKEY() {
        return KEY;
    }

    public void setKEY(String KEY) {
        this.KEY = KEY;
    }
}

/*
 * Holds one key record as three strings, KEYINDEX, TYPE and KEY, each stored and returned as given
 * with no checks.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class Key {
    /**
     * KEYINDEX 密钥索引和其对应值
     */
    private String KEYINDEX;

    /**
     * TYPE 密钥类型和其对应值
     */
    private String TYPE;

    /**
     * KEY 密钥和其对应值
     */
    private String KEY;

    public String getKEYINDEX() {
        return KEYINDEX;
    }

    public void setKEYINDEX(String KEYINDEX) {
        this.KEYINDEX = KEYINDEX;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    /**
     * Returns the key value as a plain string; nothing here encodes or masks it.
     */
    public String getKEY() {
        return KEY;
    }

    public void setKEY(String KEY) {
        this.KEY = KEY;
    }
}

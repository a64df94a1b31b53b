/*
 * Wraps one string, RNS_Msg, with a getter and setter; when unset it reads as null.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * @describe HCE 银联  返回的rnsMsg值
 */
public class rnsMsg {

    private String RNS_Msg;

    public String getRNS_Msg() {
        return RNS_Msg;
    }

    public void setRNS_Msg(String RNS_Msg) {
        this.RNS_Msg = RNS_Msg;
    }
}

/*
 * Wraps a single rnsMsg object, the pushed message, behind one getter and setter.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * 推送卡服务消息
 */
public class PushMessage {

    /**
     * RNS_MSG 推送的消息
     */
    private rnsMsg rnsMsg;

    public rnsMsg getRnsMsg() {
        return rnsMsg;
    }

    public void setRnsMsg(rnsMsg rnsMsg) {
        this.rnsMsg = rnsMsg;
    }
}

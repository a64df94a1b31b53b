/*
 * Carries one activationProof, which holds the confirmed message ID and an activation proof
 * string; the accessors name that type fully qualified.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * MESSAGECONFIRM：确认卡服务消息
 */
public class PushMessageConfirmReq {
    /**
     * activationProof
     */
    private activationProof activationProof;

    public com.seltarix.icm.hcelib.hce.bean.activationProof getActivationProof() {
        return activationProof;
    }

    public void setActivationProof(com.seltarix.icm.hcelib.hce.bean.activationProof activationProof) {
        this.activationProof = activationProof;
    }
}

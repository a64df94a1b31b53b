/*
 * Carries a message ID and a UnionPay card activation proof string; PushMessageConfirmReq nests it
 * to confirm a card service message.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class activationProof {
    /**
     * MESSAGE ID卡服务后台确认的消息ID
     */
    private String RNS_MsgID;

    /**
     * The field this reads is declared further down the class; Java allows instance fields to be
     * used before their declaration in methods.
     */
    public String getUnionpayCardActivationProof() {
        return unionpayCardActivationProof;
    }

    public void setUnionpayCardActivationProof(String unionpayCardActivationProof) {
        this.unionpayCardActivationProof = unionpayCardActivationProof;
    }

    /**
     * UnionPayCardActivationProof
     */
    private String unionpayCardActivationProof;

    public String getRNS_MsgID() {
        return RNS_MsgID;
    }

    public void setRNS_MsgID(String RNS_MsgID) {
        this.RNS_MsgID = RNS_MsgID;
    }
}

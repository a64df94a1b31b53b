/*
 * Carries one message ID, the RNS_MsgID, which PushMsgDetailReq nests to ask for a card service
 * message.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * 卡服务消息会话信息
 */
public class CardRMSessionSetup {

    /**
     * MESSAGE ID卡服务内容对应的消息ID
     */
    private String RNS_MsgID;

    public String getRNS_MsgID() {
        return RNS_MsgID;
    }

    public void setRNS_MsgID(String RNS_MsgID) {
        this.RNS_MsgID = RNS_MsgID;
    }
}

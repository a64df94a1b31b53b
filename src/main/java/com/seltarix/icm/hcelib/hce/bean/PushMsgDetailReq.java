/*
 * Builds on BaseInfo by adding a CardRMSessionSetup, whose RNS_MsgID names the card service
 * message whose content is requested.
 */
package com.seltarix.icm.hcelib.hce.bean;

import com.seltarix.icm.icmapp.bean.BaseInfo;

/**
 * MESSAGEDETAIL：获取卡服务消息内容
 */
public class PushMsgDetailReq extends BaseInfo {
    /**
     * CardRMSessionSetup 卡服务消息会话信息
     */
    private CardRMSessionSetup cardRMSessionSetup;

    public CardRMSessionSetup getCardRMSessionSetup() {
        return cardRMSessionSetup;
    }

    public void setCardRMSessionSetup(CardRMSessionSetup cardRMSessionSetup) {
        this.cardRMSessionSetup = cardRMSessionSetup;
    }
}

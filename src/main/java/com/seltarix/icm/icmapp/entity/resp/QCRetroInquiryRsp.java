/*
 * Holds a load-record query reply: the shared RspnInfo status, the card number string, and a list
 * of RetroInfo entries, one per record.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.util.List;

public class QCRetroInquiryRsp {
    /**
     * Status block whose setters skip null or empty code and info values.
     */
    private RspnInfo rspnInfo;
    private String cardNo;//卡号
    private List<RetroInfo> loadList;//充值流水列表

    public RspnInfo getRspnInfo() {
        return rspnInfo;
    }

    public void setRspnInfo(RspnInfo rspnInfo) {
        this.rspnInfo = rspnInfo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public List<RetroInfo> getLoadList() {
        return loadList;
    }

    public void setLoadList(List<RetroInfo> loadList) {
        this.loadList = loadList;
    }
}

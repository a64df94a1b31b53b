/*
 * Three camel-case strings, cardId, ctrlsNo and orgId, for a subsidy inquiry; the setters store
 * them unchanged, and any left unset read null.
 */
package com.seltarix.icm.icmapp.entity.req;

public class SubsidyInquiryReq {
	private String cardId; //卡id
	private String ctrlsNo; //圈存批次号
	private String orgId; //机构id
	public String getCardId() {
		return cardId;
	}
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
	public String getCtrlsNo() {
		return ctrlsNo;
	}
	public void setCtrlsNo(String ctrlsNo) {
		this.ctrlsNo = ctrlsNo;
	}
    public String getOrgId() {
        return orgId;
    }
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}

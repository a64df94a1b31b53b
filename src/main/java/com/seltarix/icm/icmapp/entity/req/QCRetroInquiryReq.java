/*
 * Carries a pending-load inquiry. The customer id, card number and organisation id say whose loads
 * to look up, and loadSeq holds a load sequence string. All four are plain strings with accessors.
 */
package com.seltarix.icm.icmapp.entity.req;

/**
 * Pending-load inquiry (deposit_url passBookSearch).
 */
public class QCRetroInquiryReq {
	private String custId;
	private String cardNo;
	private String orgId;
	private String loadSeq;

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getLoadSeq() {
		return loadSeq;
	}

	public void setLoadSeq(String loadSeq) {
		this.loadSeq = loadSeq;
	}
}

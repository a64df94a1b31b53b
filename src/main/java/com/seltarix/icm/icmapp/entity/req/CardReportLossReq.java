/*
 * Carries a card report-loss request: the card number, the consume password and the organisation
 * id, added to the fields inherited from BaseInfo. The upper-case field names carry into the
 * accessor names, so renaming a field changes the calls that use it.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

/**
 * Report-loss request (card_report_loss_url); PASSWORD is the Base64 consume password.
 */
public class CardReportLossReq extends BaseInfo {
	private String CARDNO;
	private String PASSWORD;
	private String ORGID;

	public String getCARDNO() {
		return CARDNO;
	}

	public void setCARDNO(String CARDNO) {
		this.CARDNO = CARDNO;
	}

	public String getPASSWORD() {
		return PASSWORD;
	}

	public void setPASSWORD(String PASSWORD) {
		this.PASSWORD = PASSWORD;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String ORGID) {
		this.ORGID = ORGID;
	}
}

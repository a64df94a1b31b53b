/*
 * Carries a card number, a card name and an organization id as plain string fields on top of
 * BaseInfo; the setters store values unchanged, so unset fields stay null.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

public class CardChangeNameReq extends BaseInfo {
	private String CARDNO;
	private String CARDNAME;
	private String ORGID;
	public String getCARDNO() {
		return CARDNO;
	}
	public void setCARDNO(String cARDNO) {
		CARDNO = cARDNO;
	}

	public String getCARDNAME() {
		return CARDNAME;
	}

	public void setCARDNAME(String cARDNAME) {
		CARDNAME = cARDNAME;
	}

	public String getORGID() {
		return ORGID;
	}
	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}


}

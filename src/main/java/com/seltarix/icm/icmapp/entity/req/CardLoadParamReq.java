/*
 * Carries six string fields on top of BaseInfo, among them card, bank and account ids plus a load
 * type and account type. The setters store values unchanged, so any field never set stays null.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

public class CardLoadParamReq extends BaseInfo {
	private String CARDNO;
	private String ORGID;
	private String BANKNO;
	private String ACCID;
	/**
	 * A free-form String; no allowed values are checked here.
	 */
	private String LOADTYPE;
	private String ACCTTYPE;

	public String getCARDNO() {
		return CARDNO;
	}

	public void setCARDNO(String cARDNO) {
		CARDNO = cARDNO;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}

	public String getBANKNO() {
		return BANKNO;
	}

	public void setBANKNO(String bANKNO) {
		BANKNO = bANKNO;
	}

	public String getACCID() {
		return ACCID;
	}

	public void setACCID(String aCCID) {
		ACCID = aCCID;
	}

	public String getLOADTYPE() {
		return LOADTYPE;
	}

	public void setLOADTYPE(String lOADTYPE) {
		LOADTYPE = lOADTYPE;
	}

	public String getACCTTYPE() {
		return ACCTTYPE;
	}

	public void setACCTTYPE(String aCCTTYPE) {
		ACCTTYPE = aCCTTYPE;
	}

}

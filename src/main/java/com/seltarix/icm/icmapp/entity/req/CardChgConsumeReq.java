/*
 * Carries a card number, an organization id, an account type and three limit values as plain
 * strings on top of BaseInfo. Each setter stores its value unchanged, and unset fields stay null.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

public class CardChgConsumeReq extends BaseInfo {
	private String CARDNO;
	private String ORGID;
	/**
	 * All three limits are Strings, so no numeric parsing, range or ordering between them (such as
	 * a single limit not exceeding the daily one) is enforced here.
	 */
	private String LIMITONCE;
	private String LIMITTODAY;
	private String LIMITONCENOPWD;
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
	public String getLIMITONCE() {
		return LIMITONCE;
	}
	public void setLIMITONCE(String lIMITONCE) {
		LIMITONCE = lIMITONCE;
	}
	public String getLIMITTODAY() {
		return LIMITTODAY;
	}
	public void setLIMITTODAY(String lIMITTODAY) {
		LIMITTODAY = lIMITTODAY;
	}
	public String getLIMITONCENOPWD() {
		return LIMITONCENOPWD;
	}
	public void setLIMITONCENOPWD(String lIMITONCENOPWD) {
		LIMITONCENOPWD = lIMITONCENOPWD;
	}
	public String getACCTTYPE() {
		return ACCTTYPE;
	}
	public void setACCTTYPE(String aCCTTYPE) {
		ACCTTYPE = aCCTTYPE;
	}

}

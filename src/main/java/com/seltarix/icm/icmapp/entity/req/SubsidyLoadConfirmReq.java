/*
 * Carries CARDID, TRANID, CARDTYPE, RESULT and TAC as strings for a subsidy load confirmation.
 * RESULT is free text, so whoever reads it, not this class, decides which values are accepted.
 */
package com.seltarix.icm.icmapp.entity.req;

public class SubsidyLoadConfirmReq {
	private String CARDID;
	private String TRANID;
	private String CARDTYPE;
	private String RESULT;
	private String TAC;
	public String getCARDID() {
		return CARDID;
	}
	public void setCARDID(String cARDID) {
		CARDID = cARDID;
	}
	public String getTRANID() {
		return TRANID;
	}
	public void setTRANID(String tRANID) {
		TRANID = tRANID;
	}
	public String getCARDTYPE() {
		return CARDTYPE;
	}
	public void setCARDTYPE(String cARDTYPE) {
		CARDTYPE = cARDTYPE;
	}
	public String getRESULT() {
		return RESULT;
	}
	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}
	public String getTAC() {
		return TAC;
	}
	public void setTAC(String tAC) {
		TAC = tAC;
	}
	
	
}

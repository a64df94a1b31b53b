/*
 * Carries a customer id, a car number, a visit date range and the visitor's event, phone and name
 * as plain strings on top of BaseInfo. Each setter stores its value unchanged, so unset fields
 * stay null.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

public class InviteCar extends BaseInfo {

	private String CUSTID;
	private String CARNO;
	/**
	 * Both dates are plain strings, so nothing here parses them or checks that ENDDATE comes after
	 * BEGINDATE.
	 */
	private String ENDDATE;
	private String BEGINDATE;
	private String VISITEVENT;
	/**
	 * Any string is accepted; no phone format is checked.
	 */
	private String VISITPHONE;
	private String VISITNAME;

	public String getVISITNAME() {
		return VISITNAME;
	}

	public void setVISITNAME(String vISITNAME) {
		VISITNAME = vISITNAME;
	}

	public String getVISITPHONE() {
		return VISITPHONE;
	}

	public void setVISITPHONE(String vISITPHONE) {
		VISITPHONE = vISITPHONE;
	}

	public String getVISITEVENT() {
		return VISITEVENT;
	}

	public void setVISITEVENT(String vISITEVENT) {
		VISITEVENT = vISITEVENT;
	}

	public String getBEGINDATE() {
		return BEGINDATE;
	}

	public void setBEGINDATE(String bEGINDATE) {
		BEGINDATE = bEGINDATE;
	}

	public String getENDDATE() {
		return ENDDATE;
	}

	public void setENDDATE(String eNDDATE) {
		ENDDATE = eNDDATE;
	}

	public String getCARNO() {
		return CARNO;
	}

	public void setCARNO(String cARNO) {
		CARNO = cARNO;
	}

	public String getCUSTID() {
		return CUSTID;
	}

	public void setCUSTID(String cUSTID) {
		CUSTID = cUSTID;
	}
}

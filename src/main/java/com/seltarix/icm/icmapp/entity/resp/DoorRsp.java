/*
 * Mutable holder for eleven string fields such as RETCODE, QRCODE, VISITORNAME and CARPERIOD;
 * setters store values unchecked and toString prints a subset.
 */
package com.seltarix.icm.icmapp.entity.resp;

public class DoorRsp {
	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}

	public String getRETMSG() {
		return RETMSG;
	}

	public void setRETMSG(String rETMSG) {
		RETMSG = rETMSG;
	}

	public String getDEPTNAME() {
		return DEPTNAME;
	}

	public void setDEPTNAME(String dEPTNAME) {
		DEPTNAME = dEPTNAME;
	}

	/**
	 * These fields are declared after the accessors that use them, which Java allows for instance
	 * fields.
	 */
	private String RETCODE;
	private String RETMSG;
	private String DEPTNAME;
	private String QRCODE;
	private String CODEID;
	private String VALIDDATE;
	private String VISITORNAME;
	private String ENDTIME;
	private String VISITORPOWER;
	public String getQRCODE() {
		return QRCODE;
	}

	public void setQRCODE(String qRCODE) {
		QRCODE = qRCODE;
	}

	public String getCODEID() {
		return CODEID;
	}

	public void setCODEID(String cODEID) {
		CODEID = cODEID;
	}

	public String getVALIDDATE() {
		return VALIDDATE;
	}

	public void setVALIDDATE(String vALIDDATE) {
		VALIDDATE = vALIDDATE;
	}

	public String getVISITORNAME() {
		return VISITORNAME;
	}

	public void setVISITORNAME(String vISITORNAME) {
		VISITORNAME = vISITORNAME;
	}

	/**
	 * ENDTIME and VALIDDATE are plain strings, so no date format or ordering between them is
	 * checked.
	 */
	public String getENDTIME() {
		return ENDTIME;
	}

	public void setENDTIME(String eNDTIME) {
		ENDTIME = eNDTIME;
	}

	public String getVISITORPOWER() {
		return VISITORPOWER;
	}

	public void setVISITORPOWER(String vISITORPOWER) {
		VISITORPOWER = vISITORPOWER;
	}

	public String getCARPOWER() {
		return CARPOWER;
	}

	public void setCARPOWER(String cARPOWER) {
		CARPOWER = cARPOWER;
	}

	/**
	 * CARPOWER and CARPERIOD are declared last but are ordinary fields with accessors like the
	 * rest.
	 */
	private String CARPOWER;
	private String CARPERIOD;

	/**
	 * Prints seven fields, opening with CODEID, and leaves out ENDTIME, VISITORPOWER, CARPOWER and
	 * CARPERIOD; null values appear as the text null.
	 */
	@Override
	public String toString() {
		return "DoorRsp [CODEID=" + CODEID + ", VALIDDATE=" + VALIDDATE
				+ ", VISITORNAME=" + VISITORNAME + ", RETCODE=" + RETCODE
				+ ", RETMSG=" + RETMSG + ", DEPTNAME=" + DEPTNAME + ", QRCODE="
				+ QRCODE + "]";
	}

	public String getCARPERIOD() {
		return CARPERIOD;
	}

	public void setCARPERIOD(String cARPERIOD) {
		CARPERIOD = cARPERIOD;
	}

}

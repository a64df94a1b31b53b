/*
 * Serializable response holding CUSTNAME, ORGID, ORGNAME and RETCODE as strings. Its accessors
 * store and return the values unchanged.
 */
package com.seltarix.icm.icmapp.qrpay.bean;

import java.io.Serializable;

public class AccountInfoRsp implements Serializable {

	private static final long serialVersionUID = 1L;
	private String CUSTNAME;
	private String ORGID;
	private String ORGNAME;
	private String RETCODE;

	public String getCUSTNAME() {
		return CUSTNAME;
	}

	public void setCUSTNAME(String cUSTNAME) {
		this.CUSTNAME = cUSTNAME;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String oRGID) {
		this.ORGID = oRGID;
	}

	public String getORGNAME() {
		return ORGNAME;
	}

	public void setORGNAME(String oRGNAME) {
		this.ORGNAME = oRGNAME;
	}

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}

	/**
	 * The text form lists only the three name and organisation fields; RETCODE is not included.
	 */
	@Override
	public String toString() {
		return "AccountInfoRsp [CUSTNAME=" + CUSTNAME + ", ORGID=" + ORGID
				+ ", ORGNAME=" + ORGNAME + "]";
	}

}

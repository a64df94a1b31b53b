/*
 * Holds six string request fields behind plain getters and setters, on top of whatever BaseInfo
 * provides. Nothing is validated or defaulted, so any field never set stays null, and the setters
 * store null or empty values exactly as given.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

public class AccInfoReq extends BaseInfo {

	private String CODEID;
	private String VERSIONID;
	private String INFOID;
	/**
	 * Kept as a String, so no date format or range is enforced here.
	 */
	private String STARTDATE;
	private String ACCID;
	private String ORGID;

	public String getCODEID() {
		return CODEID;
	}

	public void setCODEID(String cODEID) {
		CODEID = cODEID;
	}

	public String getVERSIONID() {
		return VERSIONID;
	}

	public void setVERSIONID(String vERSIONID) {
		VERSIONID = vERSIONID;
	}

	public String getINFOID() {
		return INFOID;
	}

	public void setINFOID(String iNFOID) {
		INFOID = iNFOID;
	}

	public String getSTARTDATE() {
		return STARTDATE;
	}

	public void setSTARTDATE(String sTARTDATE) {
		STARTDATE = sTARTDATE;
	}

	public String getACCID() {
		return ACCID;
	}

	public void setACCID(String aCCID) {
		ACCID = aCCID;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}

}

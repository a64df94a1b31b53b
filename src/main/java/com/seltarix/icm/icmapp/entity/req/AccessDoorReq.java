/*
 * Collects a visitor's details together with account, organization and code ids as seven string
 * fields behind plain getters and setters, extending BaseInfo. The setters store values as given,
 * so unset fields stay null.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

public class AccessDoorReq  extends BaseInfo  {

	private String ACCID;
	private String ORGID;
	private String VISITORNAME;
	/**
	 * Free text: no set of allowed values is enforced here.
	 */
	private String VISITORSEX;
	private String CODEID;
	/**
	 * Any string is accepted; no phone number format is checked.
	 */
	private String VISITORPHONE;
	private String VISITORRESON;
	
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
	public String getVISITORNAME() {
		return VISITORNAME;
	}
	public void setVISITORNAME(String vISITORNAME) {
		VISITORNAME = vISITORNAME;
	}
	public String getVISITORSEX() {
		return VISITORSEX;
	}
	public void setVISITORSEX(String vISITORSEX) {
		VISITORSEX = vISITORSEX;
	}
	public String getCODEID() {
		return CODEID;
	}
	public void setCODEID(String cODEID) {
		CODEID = cODEID;
	}
	public String getVISITORPHONE() {
		return VISITORPHONE;
	}
	public void setVISITORPHONE(String vISITORPHONE) {
		VISITORPHONE = vISITORPHONE;
	}
	public String getVISITORRESON() {
		return VISITORRESON;
	}
	public void setVISITORRESON(String vISITORRESON) {
		VISITORRESON = vISITORRESON;
	}
}

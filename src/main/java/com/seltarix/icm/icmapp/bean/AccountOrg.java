/*
 * Links an account ID to an organisation ID and name, marks whether that account is the default,
 * and keeps two further app identifiers. Unlike most beans beside it, it does not implement
 * Serializable.
 */
package com.seltarix.icm.icmapp.bean;

public class AccountOrg {
	/**账户ID*/
	private String ACCID;
	/**机构ID*/
	private String ORGID;
	/**机构名称*/
	private String ORGNAME;
	/**是否是默认帐户*/
	private boolean ISDEFAULT=false;
	
	/**用于判断用户注册机构在哪*/
	private String APPIDOL;
	private String APPIDOF;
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
	public String getORGNAME() {
		return ORGNAME;
	}
	public void setORGNAME(String oRGNAME) {
		ORGNAME = oRGNAME;
	}
	/**
	 * Boolean getter with the is prefix; a new instance reports false until setISDEFAULT(true) is
	 * called.
	 */
	public boolean isISDEFAULT() {
		return ISDEFAULT;
	}
	public void setISDEFAULT(boolean iSDEFAULT) {
		ISDEFAULT = iSDEFAULT;
	}
	public String getAPPIDOL() {
		return APPIDOL;
	}
	public void setAPPIDOL(String aPPIDOL) {
		APPIDOL = aPPIDOL;
	}
	public String getAPPIDOF() {
		return APPIDOF;
	}
	public void setAPPIDOF(String aPPIDOF) {
		APPIDOF = aPPIDOF;
	}
	
	
}

/*
 * Carries an account type and value, an organization id and an old and new password as plain
 * strings on top of BaseInfo. The setters store values unchanged.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

public class CardChangePwdReq extends BaseInfo {

	private String ACCTTYPE;
	private String ACCTVALUE;
	private String ORGID;
	/**
	 * Old and new passwords are held as plain strings, and nothing here compares them or checks
	 * their format.
	 */
	private String OLDPWD;
	private String NEWPWD;

	public String getACCTVALUE() {
		return ACCTVALUE;
	}

	public void setACCTVALUE(String aCCTVALUE) {
		ACCTVALUE = aCCTVALUE;
	}

	public String getACCTTYPE() {
		return ACCTTYPE;
	}

	public void setACCTTYPE(String aCCTTYPE) {
		ACCTTYPE = aCCTTYPE;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}

	public String getOLDPWD() {
		return OLDPWD;
	}

	public void setOLDPWD(String oLDPWD) {
		OLDPWD = oLDPWD;
	}

	public String getNEWPWD() {
		return NEWPWD;
	}

	public void setNEWPWD(String nEWPWD) {
		NEWPWD = nEWPWD;
	}

}

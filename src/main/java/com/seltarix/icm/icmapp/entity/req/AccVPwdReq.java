/*
 * Pairs an account id with a consume password as two plain string fields, extending BaseInfo, with
 * no checks on either value.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

public class AccVPwdReq extends BaseInfo {
	private String ACCID;
	private String CONSUMEPWD;

	public String getACCID() {
		return ACCID;
	}

	public void setACCID(String aCCID) {
		ACCID = aCCID;
	}

	public String getCONSUMEPWD() {
		return CONSUMEPWD;
	}

	public void setCONSUMEPWD(String cONSUMEPWD) {
		CONSUMEPWD = cONSUMEPWD;
	}

}

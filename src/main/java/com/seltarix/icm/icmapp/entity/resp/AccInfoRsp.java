/*
 * Extends UserInfo with one string RETCODE; its serialVersionUID is fixed so compatible edits keep
 * serialized forms readable.
 */
package com.seltarix.icm.icmapp.entity.resp;

import com.seltarix.icm.icmapp.bean.UserInfo;

public class AccInfoRsp extends UserInfo {

	private static final long serialVersionUID = -6520407043110979702L;

	private String RETCODE;

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}

}

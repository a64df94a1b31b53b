/*
 * Adds a RETCODE string to UserInfo and declares Serializable with a serialVersionUID of 1.
 */
package com.seltarix.icm.icmapp.entity.resp;

import com.seltarix.icm.icmapp.bean.UserInfo;

import java.io.Serializable;

public class FeedBackRsp extends UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String RETCODE;

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}

}

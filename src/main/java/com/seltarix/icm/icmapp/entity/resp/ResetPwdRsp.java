/*
 * Serializable reply bean holding only a return code string, set and read through plain accessors.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.io.Serializable;

public class ResetPwdRsp implements Serializable{

	
	/**
	 * 重置密码
	 */
	private static final long serialVersionUID = 4560028013284103788L;

	private String RETCODE;

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	};
	
	
}

/*
 * Base type holding the RETCODE string that NoteListQryResp and NoticesDetailRsp inherit.
 */
package com.seltarix.icm.icmapp.entity.resp;

public class BaseRsp {
	// 响应码
	private String RETCODE;

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}
}

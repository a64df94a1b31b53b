/*
 * Pairs a MOBILE string with a list of ORGID wrappers for an organization delete request.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

import java.util.List;

/**
 * 
 * 删除机构请求
 * 
 */
public class OrgDelReq  extends BaseInfo {
	private String MOBILE;
	/**
	 * The list reference is stored and returned as given, with no copy, so changes made to it
	 * through either side show in this request.
	 */
	private List<ORGID> ORGLIST;


	public String getMOBILE() {
		return MOBILE;
	}

	public void setMOBILE(String mOBILE) {
		MOBILE = mOBILE;
	}

	public List<ORGID> getORGLIST() {
		return ORGLIST;
	}

	public void setORGLIST(List<ORGID> oRGLIST) {
		ORGLIST = oRGLIST;
	}

}

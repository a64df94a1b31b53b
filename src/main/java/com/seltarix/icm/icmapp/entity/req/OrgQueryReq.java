/*
 * Extends BaseInfo with one MOBILE string for an organization query; if it is never set, it reads
 * back as null.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

/**
 * 
 * 机构查询请求
 * 
 */
public class OrgQueryReq  extends BaseInfo {
	private String MOBILE;


	public String getMOBILE() {
		return MOBILE;
	}

	public void setMOBILE(String mOBILE) {
		MOBILE = mOBILE;
	}
}

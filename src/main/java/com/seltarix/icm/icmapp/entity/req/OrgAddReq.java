/*
 * Adds a MOBILE string to everything inherited from CardVerReq and pins its own serialVersionUID.
 */
package com.seltarix.icm.icmapp.entity.req;

public class OrgAddReq extends CardVerReq {
	private static final long serialVersionUID = -8787406997135912155L;
	private String MOBILE;

	public String getMOBILE() {
		return MOBILE;
	}

	public void setMOBILE(String mOBILE) {
		MOBILE = mOBILE;
	}

}

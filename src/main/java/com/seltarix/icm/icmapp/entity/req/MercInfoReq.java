/*
 * Serializable holder of two strings, MERCHANTNO and BINDMOBILE, which are set and read unchanged
 * with no validation, so unset values stay null.
 */
package com.seltarix.icm.icmapp.entity.req;

import java.io.Serializable;

public class MercInfoReq implements Serializable{
	private static final long serialVersionUID = -3789443322630535149L;
	private String MERCHANTNO;
	private String BINDMOBILE;
	
	public String getMERCHANTNO() {
		return MERCHANTNO;
	}
	public void setMERCHANTNO(String mERCHANTNO) {
		MERCHANTNO = mERCHANTNO;
	}
	public String getBINDMOBILE() {
		return BINDMOBILE;
	}
	public void setBINDMOBILE(String bINDMOBILE) {
		BINDMOBILE = bINDMOBILE;
	}
	
	
}

/*
 * Holds a LOADNO and an RST string for a confirm request; unlike several sibling requests, it is
 * not Serializable.
 */
package com.seltarix.icm.icmapp.entity.req;

public class QCReloadConfirmReq {
	private String LOADNO;
	private String RST;
	public String getLOADNO() {
		return LOADNO;
	}
	public void setLOADNO(String lOADNO) {
		LOADNO = lOADNO;
	}
	public String getRST() {
		return RST;
	}
	public void setRST(String rST) {
		RST = rST;
	}
	
}

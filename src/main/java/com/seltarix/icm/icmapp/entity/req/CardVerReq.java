/*
 * Carries a card number, an account name, a consume password and an init flag as strings on top of
 * BaseInfo, and is Serializable.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

import java.io.Serializable;

public class CardVerReq extends BaseInfo implements Serializable{
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = -3789443322630535149L;
	private String CARDNO;
	private String ACCNAME;
	private String CONSUMEPWD;
	/**
	 * A String rather than a boolean, so any text can be set.
	 */
	private String ALLOWINIT;
	public String getALLOWINIT() {
		return ALLOWINIT;
	}
	public void setALLOWINIT(String aLLOWINIT) {
		ALLOWINIT = aLLOWINIT;
	}
	public String getCARDNO() {
		return CARDNO;
	}
	public void setCARDNO(String cARDNO) {
		CARDNO = cARDNO;
	}
	public String getCONSUMEPWD() {
		return CONSUMEPWD;
	}
	public void setCONSUMEPWD(String cONSUMEPWD) {
		CONSUMEPWD = cONSUMEPWD;
	}
	public String getACCNAME() {
		return ACCNAME;
	}
	public void setACCNAME(String aCCNAME) {
		ACCNAME = aCCNAME;
	}
}

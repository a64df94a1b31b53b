/*
 * Serializable holder for four strings, RETCODE, ACCID, WEBSTATUS and BINDMOBILE; it extends no
 * base class, so these are its whole state.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.io.Serializable;

public class CardVerRsp implements Serializable {

	/**
	 * Same value as MercInfoRsp's id; ids are checked per class, so the match has no effect.
	 */
	private static final long serialVersionUID = 5839802786656573208L;

	private String RETCODE;

	private String ACCID;

	private String WEBSTATUS;
	private String BINDMOBILE;

	public String getBINDMOBILE() {
		return BINDMOBILE;
	}

	public void setBINDMOBILE(String bINDMOBILE) {
		BINDMOBILE = bINDMOBILE;
	}

	public String getACCID() {
		return ACCID;
	}

	public void setACCID(String aCCID) {
		ACCID = aCCID;
	}

	public String getWEBSTATUS() {
		return WEBSTATUS;
	}

	public void setWEBSTATUS(String wEBSTATUS) {
		WEBSTATUS = wEBSTATUS;
	}

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}

}

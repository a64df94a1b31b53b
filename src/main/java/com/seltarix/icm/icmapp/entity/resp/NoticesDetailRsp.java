/*
 * Extends BaseRsp's RETCODE with four strings, INFOID, INFOSUBJECT, INFOTEXT and STARTDATE.
 */
package com.seltarix.icm.icmapp.entity.resp;

public class NoticesDetailRsp extends BaseRsp {
	private String INFOID;
	private String INFOSUBJECT;
	private String INFOTEXT;
	/**
	 * STARTDATE is kept as text, so no date format is parsed or checked here.
	 */
	private String STARTDATE;

	public String getINFOID() {
		return INFOID;
	}

	public void setINFOID(String iNFOID) {
		INFOID = iNFOID;
	}

	public String getINFOSUBJECT() {
		return INFOSUBJECT;
	}

	public void setINFOSUBJECT(String iNFOSUBJECT) {
		INFOSUBJECT = iNFOSUBJECT;
	}

	public String getINFOTEXT() {
		return INFOTEXT;
	}

	public void setINFOTEXT(String iNFOTEXT) {
		INFOTEXT = iNFOTEXT;
	}

	/**
	 * Returns the stored text unchanged, or null if setSTARTDATE was never called.
	 */
	public String getSTARTDATE() {
		return STARTDATE;
	}

	public void setSTARTDATE(String sTARTDATE) {
		STARTDATE = sTARTDATE;
	}

}

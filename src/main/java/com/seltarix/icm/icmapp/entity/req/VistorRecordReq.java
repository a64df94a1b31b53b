/*
 * Mutable holder for five string request values on top of what BaseInfo carries; setters store and
 * getters return them unchanged, with no checks.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

public class VistorRecordReq extends BaseInfo{
	private String ACCID;
	private String ORGID;
	private String QRCTYPE;
	/**
	 * PAGESIZE and STARTNO are strings, so nothing here checks that they are numeric or
	 * non-negative; paging code must parse them and handle null.
	 */
	private String PAGESIZE;
	private String STARTNO;
	public String getACCID() {
		return ACCID;
	}
	public void setACCID(String aCCID) {
		ACCID = aCCID;
	}
	public String getORGID() {
		return ORGID;
	}
	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}
	public String getQRCTYPE() {
		return QRCTYPE;
	}
	public void setQRCTYPE(String qRCTYPE) {
		QRCTYPE = qRCTYPE;
	}
	public String getPAGESIZE() {
		return PAGESIZE;
	}
	public void setPAGESIZE(String pAGESIZE) {
		PAGESIZE = pAGESIZE;
	}
	public String getSTARTNO() {
		return STARTNO;
	}
	public void setSTARTNO(String sTARTNO) {
		STARTNO = sTARTNO;
	}
	
	
}

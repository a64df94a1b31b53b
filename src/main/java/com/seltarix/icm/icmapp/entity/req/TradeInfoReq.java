/*
 * Extends BaseInfo with account, organization and card fields, plus TRCATE and paging values, all
 * as strings. It declares Serializable itself and pins its own serialVersionUID, so changing that
 * value stops earlier serialized instances from loading.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

import java.io.Serializable;

public class TradeInfoReq extends BaseInfo implements Serializable{
	
	private static final long serialVersionUID = -4915421186849162226L;
	
	private String ACCTTYPE;
	private String ACCID;
	private String ORGID;
	private String CARDNO;
	private String TRCATE;
	/**
	 * Paging stays text, so page two of ten rows is sent as PAGESIZE "10" and CURRENTPAGENO "2";
	 * no bounds check happens here.
	 */
	private String PAGESIZE;
	private String CURRENTPAGENO;
	
	public String getACCTTYPE() {
		return ACCTTYPE;
	}
	public void setACCTTYPE(String aCCTTYPE) {
		ACCTTYPE = aCCTTYPE;
	}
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
	public String getCARDNO() {
		return CARDNO;
	}
	public void setCARDNO(String cARDNO) {
		CARDNO = cARDNO;
	}
	public String getTRCATE() {
		return TRCATE;
	}
	public void setTRCATE(String tRCATE) {
		TRCATE = tRCATE;
	}
	public String getPAGESIZE() {
		return PAGESIZE;
	}
	public void setPAGESIZE(String pAGESIZE) {
		PAGESIZE = pAGESIZE;
	}
	public String getCURRENTPAGENO() {
		return CURRENTPAGENO;
	}
	public void setCURRENTPAGENO(String cURRENTPAGENO) {
		CURRENTPAGENO = cURRENTPAGENO;
	}
	
	
	
}

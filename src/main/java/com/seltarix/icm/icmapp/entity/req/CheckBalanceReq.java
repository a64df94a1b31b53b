/*
 * Carries four string fields about a top-up bank account on top of BaseInfo and is Serializable.
 * Values are stored as given, with no checks.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

import java.io.Serializable;

public class CheckBalanceReq extends BaseInfo implements Serializable{

	private static final long serialVersionUID = 7348676716618001806L;
	/**
	 * 充值业务支持银行代码
	 */
	private String COBANKCODE;
	/***
	 * 充值业务客户号
	 */
	private String CFCUSTID;
	/***
	 * 充值业务银行账户账号
	 */
	private String COBANKACCTNO;
	/**
	 * 预留
	 */
	private String RESERVED;
	public String getCOBANKCODE() {
		return COBANKCODE;
	}
	public void setCOBANKCODE(String cOBANKCODE) {
		COBANKCODE = cOBANKCODE;
	}
	public String getCFCUSTID() {
		return CFCUSTID;
	}
	public void setCFCUSTID(String cFCUSTID) {
		CFCUSTID = cFCUSTID;
	}
	public String getCOBANKACCTNO() {
		return COBANKACCTNO;
	}
	public void setCOBANKACCTNO(String cOBANKACCTNO) {
		COBANKACCTNO = cOBANKACCTNO;
	}
	public String getRESERVED() {
		return RESERVED;
	}
	public void setRESERVED(String rESERVED) {
		RESERVED = rESERVED;
	}
	/**
	 * Static accessor that returns the serialization version constant; it needs no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}


}

/*
 * Serializable extension of BaseInfo carrying a response code, a message, a bank account number
 * and three amount strings.
 */
package com.seltarix.icm.icmapp.entity.resp;

import com.seltarix.icm.icmapp.bean.BaseInfo;

import java.io.Serializable;

public class CheckBalance extends BaseInfo implements Serializable {
	/**
	 * Same numeric value as LoginRsp's id; serialization compares ids only within one class, so
	 * the overlap does not matter.
	 */
	private static final long serialVersionUID = 8762415948095852274L;

	// 响应码
	private String RETCODE;

	// 响应反馈码
	private String RETMSG;

	// 银行账号
	private String COBANKACCTNO;

	// 余额
	private String ACCAMT;

	// 冻结金额
	private String ACCFREEZEAMT;

	// 总金额
	private String ACCTOTALAMT;

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}

	public String getRETMSG() {
		return RETMSG;
	}

	public void setRETMSG(String rETMSG) {
		RETMSG = rETMSG;
	}

	public String getCOBANKACCTNO() {
		return COBANKACCTNO;
	}

	public void setCOBANKACCTNO(String cOBANKACCTNO) {
		COBANKACCTNO = cOBANKACCTNO;
	}

	public String getACCAMT() {
		return ACCAMT;
	}

	public void setACCAMT(String aCCAMT) {
		ACCAMT = aCCAMT;
	}

	public String getACCFREEZEAMT() {
		return ACCFREEZEAMT;
	}

	public void setACCFREEZEAMT(String aCCFREEZEAMT) {
		ACCFREEZEAMT = aCCFREEZEAMT;
	}

	/**
	 * Returns the total exactly as set; the class never derives it from ACCAMT and ACCFREEZEAMT,
	 * so the three strings may disagree.
	 */
	public String getACCTOTALAMT() {
		return ACCTOTALAMT;
	}

	public void setACCTOTALAMT(String aCCTOTALAMT) {
		ACCTOTALAMT = aCCTOTALAMT;
	}

}

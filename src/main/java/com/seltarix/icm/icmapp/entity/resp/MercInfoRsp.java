/*
 * Serializable holder for a merchant's response code, message, details, fee rate, settlement
 * period and balance, all as strings; it extends no base class, so these ten fields are its whole
 * state.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.io.Serializable;

public class MercInfoRsp implements Serializable {
	/**
	 * Same value as CardVerRsp's id; because ids are matched per class, the repeat has no effect
	 * on deserialization.
	 */
	private static final long serialVersionUID = 5839802786656573208L;

	// 响应码
	private String RETCODE;

	// 响应反馈码
	private String RETMSG;

	// 商户号
	private String MERCHANTNO;

	// 商户名称
	private String MERCHANTNAME;

	// 商户负责人
	private String MASTERNAME;

	// 联系电话
	private String TELEPHONE;

	// 管理费费率
	private String MNGMFEERATE;

	// 结算周期
	private String SETTLEMENTDAYS;

	// 商户描述
	private String DESCRIPTION;

	// 余额
	private String BALANCE;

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

	public String getMERCHANTNO() {
		return MERCHANTNO;
	}

	public void setMERCHANTNO(String mERCHANTNO) {
		MERCHANTNO = mERCHANTNO;
	}

	public String getMERCHANTNAME() {
		return MERCHANTNAME;
	}

	public void setMERCHANTNAME(String mERCHANTNAME) {
		MERCHANTNAME = mERCHANTNAME;
	}

	public String getMASTERNAME() {
		return MASTERNAME;
	}

	public void setMASTERNAME(String mASTERNAME) {
		MASTERNAME = mASTERNAME;
	}

	public String getTELEPHONE() {
		return TELEPHONE;
	}

	public void setTELEPHONE(String tELEPHONE) {
		TELEPHONE = tELEPHONE;
	}

	/**
	 * The fee rate comes back exactly as stored; as text, it is neither rounded nor checked for
	 * range here.
	 */
	public String getMNGMFEERATE() {
		return MNGMFEERATE;
	}

	public void setMNGMFEERATE(String mNGMFEERATE) {
		MNGMFEERATE = mNGMFEERATE;
	}

	public String getSETTLEMENTDAYS() {
		return SETTLEMENTDAYS;
	}

	public void setSETTLEMENTDAYS(String sETTLEMENTDAYS) {
		SETTLEMENTDAYS = sETTLEMENTDAYS;
	}

	public String getDESCRIPTION() {
		return DESCRIPTION;
	}

	public void setDESCRIPTION(String dESCRIPTION) {
		DESCRIPTION = dESCRIPTION;
	}

	/**
	 * BALANCE is returned as the stored text, with no parsing, so callers decide the numeric form
	 * and handle null.
	 */
	public String getBALANCE() {
		return BALANCE;
	}

	public void setBALANCE(String bALANCE) {
		BALANCE = bALANCE;
	}

}

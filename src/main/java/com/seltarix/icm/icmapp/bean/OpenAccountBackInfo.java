/*
 * Returns the result of an account-opening request: a response code and message plus the receiving
 * bank's account number, bank code and account name. Each is a String with plain accessors.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

public class OpenAccountBackInfo implements Serializable {
	/**
	 * 序列化UID
	 */
	private static final long serialVersionUID = 1L;
	/**响应码*/
	private String rsCode;
	/**响应信息*/
	private String rsMsg;
	/**收款银行账号*/
	private String coBankAcctNo;
	/**收款银行代码*/
	private String coBankCode;
	/**收款银行账户名称*/
	private String coBankName;
	
	
	public String getRsCode() {
		return rsCode;
	}
	public void setRsCode(String rsCode) {
		this.rsCode = rsCode;
	}
	public String getRsMsg() {
		return rsMsg;
	}
	public void setRsMsg(String rsMsg) {
		this.rsMsg = rsMsg;
	}
	public String getCoBankAcctNo() {
		return coBankAcctNo;
	}
	public void setCoBankAcctNo(String coBankAcctNo) {
		this.coBankAcctNo = coBankAcctNo;
	}
	public String getCoBankCode() {
		return coBankCode;
	}
	public void setCoBankCode(String coBankCode) {
		this.coBankCode = coBankCode;
	}
	public String getCoBankName() {
		return coBankName;
	}
	public void setCoBankName(String coBankName) {
		this.coBankName = coBankName;
	}
	/**
	 * Static, so it is not a bean property; it always returns the constant 1L.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}

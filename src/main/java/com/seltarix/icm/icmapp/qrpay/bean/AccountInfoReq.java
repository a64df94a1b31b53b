/*
 * Serializable request holding CUSTNO and MOBILE as two strings, stored and returned unchanged
 * with no checks.
 */
package com.seltarix.icm.icmapp.qrpay.bean;

import java.io.Serializable;

public class AccountInfoReq implements Serializable {

	private String CUSTNO;
	private String MOBILE;

	public String getCUSTNO() {
		return CUSTNO;
	}

	public void setCUSTNO(String cUSTNO) {
		this.CUSTNO = cUSTNO;
	}

	public String getMOBILE() {
		return MOBILE;
	}

	public void setMOBILE(String mOBILE) {
		this.MOBILE = mOBILE;
	}

}

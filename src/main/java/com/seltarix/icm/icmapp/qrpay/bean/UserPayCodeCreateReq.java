/*
 * Serializable request carrying two strings, acodeId and qrIndex; the index travels as text, while
 * the stored entities keep codeIndex as a long.
 */
package com.seltarix.icm.icmapp.qrpay.bean;

import java.io.Serializable;

public class UserPayCodeCreateReq implements Serializable {

	private String acodeId;
	private String qrIndex;

	
	public String getAcodeId() {
		return acodeId;
	}

	public void setAcodeId(String acodeId) {
		this.acodeId = acodeId;
	}

	public String getQrIndex() {
		return qrIndex;
	}

	public void setQrIndex(String qrIndex) {
		this.qrIndex = qrIndex;
	}
}

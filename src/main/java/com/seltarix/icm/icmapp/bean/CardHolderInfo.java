/*
 * Serializable holder of a cardholder's name, certificate number and certificate type, all plain
 * strings with getters and setters and no validation.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

/**
 * 持卡人信息
 */
public class CardHolderInfo implements Serializable {
	/** 姓名 */
	private String name;
	/** 证件号 */
	private String certNo;
	/** 证件类型 */
	private String certType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCertNo() {
		return certNo;
	}

	public void setCertNo(String certNo) {
		this.certNo = certNo;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}
}

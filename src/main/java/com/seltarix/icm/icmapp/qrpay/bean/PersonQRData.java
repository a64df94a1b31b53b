/*
 * Holds a parsed personal receiving QR code: the raw scanned text and its parts, which are a flag,
 * account code, account name, amount in fen and remark, plus a hasAmount switch. The parts are set
 * one by one by the code that parses the text, and nothing here checks them against rawData.
 */
package com.seltarix.icm.icmapp.qrpay.bean;

import java.io.Serializable;

/**
 * 个人收款二维码数据: 00|账户码|金额(分)|户名|备注
 */
public class PersonQRData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String rawData;
	private String flag;
	private String accCode;
	private String accName;
	private String amount;
	private String mark;
	/**
	 * A primitive boolean that stays false until it is set. It is independent of whether amount is
	 * null or blank.
	 */
	private boolean hasAmount;

	public String getRawData() {
		return rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getAccCode() {
		return accCode;
	}

	public void setAccCode(String accCode) {
		this.accCode = accCode;
	}

	public String getAccName() {
		return accName;
	}

	public void setAccName(String accName) {
		this.accName = accName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public boolean isHasAmount() {
		return hasAmount;
	}

	public void setHasAmount(boolean hasAmount) {
		this.hasAmount = hasAmount;
	}
}

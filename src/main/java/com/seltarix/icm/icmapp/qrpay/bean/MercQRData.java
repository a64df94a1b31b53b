/*
 * Serializable holder for one scanned merchant QR code: the raw scanned text, a flag for whether
 * an amount is present, pid, merchant number and name, the amount as text, and two code strings.
 * Fields are only set and read through accessors. Nothing here parses rawData or checks that
 * hasAmount agrees with amount, so callers must keep the two consistent.
 */
package com.seltarix.icm.icmapp.qrpay.bean;

import java.io.Serializable;

/**
 * 二维码数据POJO
 */
public class MercQRData implements Serializable {

	private static final long serialVersionUID = -8733893936213818087L;

	private String rawData;

	private boolean hasAmount;

	private String pid;

	private String mercNo;

	private String amount;

	private String mercName;

	private String qrcode;

	private String qrcodeZx;

	public String getQrcodeZx() {
		return qrcodeZx;
	}

	public void setQrcodeZx(String qrcodeZx) {
		this.qrcodeZx = qrcodeZx;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getRawData() {
		return rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

	public boolean isHasAmount() {
		return hasAmount;
	}

	public void setHasAmount(boolean hasAmount) {
		this.hasAmount = hasAmount;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getMercNo() {
		return mercNo;
	}

	public void setMercNo(String mercNo) {
		this.mercNo = mercNo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMercName() {
		return mercName;
	}

	public void setMercName(String mercName) {
		this.mercName = mercName;
	}

	/**
	 * Prints seven of the eight fields; qrcodeZx is left out of the text form.
	 */
	@Override
	public String toString() {
		return "MercQRData [rawData=" + rawData + ", hasAmount=" + hasAmount
				+ ", pid=" + pid + ", mercNo=" + mercNo + ", amount=" + amount
				+ ", mercName=" + mercName + ", qrcode=" + qrcode + "]";
	}
}

/*
 * Serializable holder for a RspHeadInfo header and six strings (tradNo, status, oriAmount,
 * payTime, amount, payNo), with a toString that dumps everything.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.io.Serializable;

public class MercQRPayRsp implements Serializable{
/**
 * Fixed id, so compatible edits keep older serialized forms readable; serializing a non-null
 * rspnInfo also needs RspHeadInfo to be serializable.
 */
private static final long serialVersionUID = -3789443322630535149L;

	/**
	 * Prints each field twice, once directly and once through its getter, then getClass(),
	 * hashCode() and super.toString(), which is Object's class-name-at-hex-hash form; a null
	 * rspnInfo prints as null, otherwise its own toString is used.
	 */
	@Override
	public String toString() {
		return "MercQRPayRsp [rspnInfo=" + rspnInfo + ", tradNo=" + tradNo
				+ ", status=" + status + ", payTime=" + payTime + ", amount="
				+ amount + ", payNo=" + payNo + ", oriAmount=" + oriAmount
				+ ", getRspnInfo()=" + getRspnInfo() + ", getTradNo()="
				+ getTradNo() + ", getStatus()=" + getStatus()
				+ ", getPayTime()=" + getPayTime() + ", getAmount()="
				+ getAmount() + ", getPayNo()=" + getPayNo()
				+ ", getOriAmount()=" + getOriAmount() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}

	private RspHeadInfo rspnInfo;
	private String tradNo;
	private String status;
	/**
	 * oriAmount and amount are separate strings; nothing here relates them.
	 */
	private String oriAmount;
	public String getOriAmount() {
		return oriAmount;
	}

	public void setOriAmount(String oriAmount) {
		this.oriAmount = oriAmount;
	}

	private String payTime;
	private String amount;
	private String payNo;
	public RspHeadInfo getRspnInfo() {
		return rspnInfo;
	}

	public void setRspnInfo(RspHeadInfo rspnInfo) {
		this.rspnInfo = rspnInfo;
	}

	public String getTradNo() {
		return tradNo;
	}

	public void setTradNo(String tradNo) {
		this.tradNo = tradNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPayNo() {
		return payNo;
	}

	public void setPayNo(String payNo) {
		this.payNo = payNo;
	}

}

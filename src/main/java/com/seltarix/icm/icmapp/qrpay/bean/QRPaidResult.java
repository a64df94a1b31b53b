/*
 * Holds the result of a QR payment or transfer, whether it arrives by push or in a session-setup
 * reply. It keeps the status, trade number, paid and original amounts, pay time, payee id and
 * name, user id and name, and remarks. Every field is a string, so callers convert amounts and
 * times themselves.
 */
package com.seltarix.icm.icmapp.qrpay.bean;

import java.io.Serializable;

/**
 * 扫码支付/转账结果 (推送或 cardRMSessionSetup 返回), 金额单位为分
 */
public class QRPaidResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private String tradNo;
	/**
	 * Both amounts are whole fen held as text; for example "1250" is 12.50 yuan. oriAmount sits
	 * next to amount so the two values can differ.
	 */
	private String amount;
	private String oriAmount;
	private String payTime;
	/**
	 * payeeId and payeeName describe the receiving side, while userId and name below are separate
	 * fields for the other party.
	 */
	private String payeeId;
	private String payeeName;
	private String userId;
	private String name;
	private String remarks;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTradNo() {
		return tradNo;
	}

	public void setTradNo(String tradNo) {
		this.tradNo = tradNo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOriAmount() {
		return oriAmount;
	}

	public void setOriAmount(String oriAmount) {
		this.oriAmount = oriAmount;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getPayeeId() {
		return payeeId;
	}

	public void setPayeeId(String payeeId) {
		this.payeeId = payeeId;
	}

	public String getPayeeName() {
		return payeeName;
	}

	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}

/*
 * Serializable payment result with order amount, settle amount, settle time and user id, all kept
 * as strings. Any numeric or time parsing is left to the caller.
 */
package com.seltarix.icm.icmapp.qrpay.bean;

import java.io.Serializable;

public class WPOSPaidResult implements Serializable {

	private static final long serialVersionUID = -1449813777475848640L;

	private String orderAmount;
	private String settleAmount;
	private String settleTime;
	private String userId;

	public String getSettleTime() {
		return settleTime;
	}

	public void setSettleTime(String settleTime) {
		this.settleTime = settleTime;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getSettleAmount() {
		return settleAmount;
	}

	public void setSettleAmount(String settleAmount) {
		this.settleAmount = settleAmount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}

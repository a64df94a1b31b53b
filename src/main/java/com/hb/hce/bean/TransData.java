/*
 * Mutable holder for one transaction's type string, date and amount, read and written only through
 * getters and setters. The Date is kept as the reference passed in.
 */
package com.hb.hce.bean;

import java.util.Date;

/**
 * 一笔交易的类型、时间和金额
 */
public class TransData {

	private String transType;

	private Date transDate;

	private double transAmount;

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public Date getTransDate() {
		return transDate;
	}

	public void setTransDate(Date transDate) {
		this.transDate = transDate;
	}

	public double getTransAmount() {
		return transAmount;
	}

	public void setTransAmount(double transAmount) {
		this.transAmount = transAmount;
	}
}

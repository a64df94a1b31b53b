/*
 * Plain record whose public string fields are written directly, with no validation or defaults.
 */
package com.hb.hce.trade.bean;

/**
 * 交易记录，由TradeProcessor.saveTransaction填写
 */
public class TransactionRecord {
	public String lukBytes;

	public String cardAlias;

	public String amount;

	public String transType;

	public String macAddress;

	public String dateHex;

	public String date;
}

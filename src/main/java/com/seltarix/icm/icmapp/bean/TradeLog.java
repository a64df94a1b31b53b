/*
 * Holds one card transaction as four display strings. The fields are public and have no setters,
 * so producers assign them directly while views read them through the getters.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

/**
 * 卡片交易记录
 */
public class TradeLog implements Serializable {
	/** 交易金额（元） */
	public String tradeMoney;
	/** 交易类型：充值/消费 */
	public String tradeType;
	/** 交易时间 HH:mm:ss */
	public String tradeTime;
	/** 交易日期 yyyy-MM-dd HH:mm:ss */
	public String tradeDate;

	/**
	 * Each getter returns the raw field, which may be null if never assigned.
	 */
	public String getTradeMoney() {
		return tradeMoney;
	}

	public String getTradeType() {
		return tradeType;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public String getTradeDate() {
		return tradeDate;
	}
}

/*
 * Trade log response whose payload is a single TradeLogEntry from the hceclient package.
 */
package com.hb.hce.bean;

import com.hb.hce.hceclient.TradeLogEntry;

/**
 * 交易日志查询接口Response
 */
public class HCETradeLogResponse extends Response {
   public TradeLogEntry hceTradeLog;
}

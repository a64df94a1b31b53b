package com.hb.hce.trade.bean;

/**
 * TradeProcessor在未设置pbocData时使用的卡数据实现
 */
public class DefaultPBOCData extends PBOCDataImpl {
}

/*
 * Gathers every value the YJTJsonUtils builders may send into one object with public fields, so a
 * caller fills only what a given request reads and passes the object in. spID and version are
 * fixed, deviceVersion and deviceSuppliers start with defaults, and the rest start null or 0.
 */
package com.seltarix.icm.hcelib.hce.json;

/*
 * Json数据包样式
 * */
public class JsonDataInfo {
	public String msisdn;
	public String clientId;
	public String sigData;
	public String sequenceID;
	/**
	 * Sent as the body-level sequenceID, separate from the header sequenceID taken from
	 * sequenceID.
	 */
	public String sequenceIDPersonal;//卡片响应结果通知中的sequenceID
	public final String spID = "56789";//应用提供商ID
	public final String version = "1.0";
	
	/**
	 * Both defaults are sent by appendJsonPersonal and appendCardRespondResultInform unless a
	 * caller overwrites them.
	 */
	public String deviceVersion ="01";
	public String deviceSuppliers ="hb";
	
	public String username;
	/**
	 * As an int it is always written to the user authentication JSON, as 0 if never set.
	 */
	public int userIDType;
	public String userID;
	public String AID;
	public String appVersion;
	public String serviceType;//服务类型
	
	public String apduIndex;
	public String RAPDU;
	public String result;
	
	public String CARD_TYPE;
	public String CARD_SERIAL;
	public String WALLET_TYPE;
	public String TRANS_BEGIN_AMOUNT;
	public String TRANS_AMOUNT;
	public String CONSUME_TIMES;
	public String RECHARGE_TIMES;
	public String TRANS_DATE;
	public String PRN;
	public String MAC1;
	public String SSN;
	public String TAC;
	public String TERMINAL_NO;
	public String APPLY_TYPE;//应用类型
	public String DEAL_TYPE;
	
	public String tradeNum;//订单流水号
	public String cardNum;//卡号
	public String transDate;//交易时间
	public String transAmount;//交易金额
	public String orderStatus;//订单处理结果
	public String orderDesc;//订单描述
	public String macAddress;
	public String TRANS_TYPE;
	public String TRAN_RESULT_FLAG;
	
	public String deviceId;
	public String osName;
	public String deviceModel;
	public String deviceManufacturer;
	public String deviceProduct;
	public String iccid;
	public String imei;
	public String osVersion;
	public String appName;
	public String appSignature;
	public String osBuildNumber;
	public String cardSerial;
	public String ATC;
	public JsonDataInfo() { }
}

/*
 * Gathers what the app handles about a card account in one Serializable bean: payment-order data
 * (order number, bound bank account, QR codes, merchant, pay channel and type, amounts, status,
 * validity), then card data (identity, media, state, type, balance, counters, fees, limits, load
 * state, holder), plus two Integer display resources and a nested list of further CardInfo
 * records. Each instance field is private with one getter and one setter, and no method validates,
 * converts or links values, so amounts, counts and codes stay as the text they were set with.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * <卡信息>
 */
public class CardInfo extends BaseInfo implements Serializable {

	/**
	 * 序列化UID
	 */
	private static final long serialVersionUID = 1L;
	/*********************订单信息**********************/
	/** 订单号码*/
	private String PAYORDER;
	/** 银行代码*/
	private String COBANKCODE;
	/** 绑定账户号码*/
	private String COBANKACCTNO;
	/** 二维码二级展示*/
	private String qrcodeZx;
	/** 商家编号*/
	private String merchantNo;
	/** 付款方式*/
	private String payChanel;
	/** 支付类型 1. 正扫 2.反扫*/
	private String payType;
	/** 订单标识 true:订单有效， false: 订单无效*/
	private boolean flag;
	/** 支付金额*/
	private String payMoney;
	/** IC卡账户ID*/
	private String ACCOUNTID;
	/** 支付状态 */
	private String payStatus;
	/** 二维码 */
	private String qrCode;
	/** 标识是否有效订单 0.无效订单、 1.有效订单 */
	private String VALID;
	/** 是否是扫码交易订单 */
	private boolean qrSweptOrder;
	/**扫码交易单单号*/
	private String qrSweptTranNo;
	/**交易收款方IC 卡账号*/
	private String receiveAccCode;
	/**交易描述*/
	private String remarks;
	/**交易金额*/
	private String saleMoney;
	
	/**
	 * The sale amount is kept apart from payMoney, and both are text, so any sum or comparison
	 * must parse them first and decide how to handle null or non-numeric values.
	 */
	public String getSaleMoney() {
		return saleMoney;
	}

	public void setSaleMoney(String saleMoney) {
		this.saleMoney = saleMoney;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	/**
	 * The pay type stays a string, so the two modes in the field comment are told apart by
	 * comparing text such as "1" and "2".
	 */
	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getACCOUNTID() {
		return ACCOUNTID;
	}

	/**
	 * ACCOUNTID, ACCOUNTTYPE, ACCTTYPE and ACCTOLTYPE are separate fields; setting one never fills
	 * another.
	 */
	public void setACCOUNTID(String aCCOUNTID) {
		ACCOUNTID = aCCOUNTID;
	}

	/** 帐户类型*/
	private String ACCOUNTTYPE;
	
	public String getACCOUNTTYPE() {
		return ACCOUNTTYPE;
	}

	public void setACCOUNTTYPE(String aCCOUNTTYPE) {
		ACCOUNTTYPE = aCCOUNTTYPE;
	}

	public String getPAYORDER() {
		return PAYORDER;
	}

	public void setPAYORDER(String pAYORDER) {
		PAYORDER = pAYORDER;
	}

	public String getCOBANKCODE() {
		return COBANKCODE;
	}

	public void setCOBANKCODE(String cOBANKCODE) {
		COBANKCODE = cOBANKCODE;
	}

	public String getCOBANKACCTNO() {
		return COBANKACCTNO;
	}

	public void setCOBANKACCTNO(String cOBANKACCTNO) {
		COBANKACCTNO = cOBANKACCTNO;
	}

	/**
	 * qrcodeZx and qrCode are independent fields; setting one leaves the other unchanged.
	 */
	public String getQrcodeZx() {
		return qrcodeZx;
	}

	public void setQrcodeZx(String qrcodeZx) {
		this.qrcodeZx = qrcodeZx;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public String getPayChanel() {
		return payChanel;
	}

	public void setPayChanel(String payChanel) {
		this.payChanel = payChanel;
	}

	/*************************************************/
	/** 卡ID */
	private String CARDID;
	/** 卡性质(公有，私有) */
	private String ACCTTYPE;
	/** 卡名称 */
	private String CARDNNAME;
	/** 卡号 */
	private String CARDNO;
	/** 卡媒体类型  0-IC卡 1-网络账号 */
	private String CARDMEDIA;
	/** 卡状态   1-正常 2-挂失 3-注销 */
	private String CARDSTATE;
	/** 卡类型  储蓄卡（0），信用卡（1）*/
	private String CARDTYPE;
	/** 卡类型名称 */
	private String CARDTYPENAME;
	/** 卡类型代码 */
	private String CARDTYPECODE;
	/** 卡序列号 */
	private String CARDSERIALNO;
	/** 卡余额 */
	private String CARDBALANCE;
	/** 卡充值次数 */
	private String DEPOSITTIMES;
	/** 卡消费次数 */
	private String CONSUMETIMES;
	/** 卡成本 */
	private String CARDCOST;
	/** 押金 */
	private String CARDFOREGIFT;
	/** 每年卡费 */
	private String CARDANNUITY;
	/** 是否允许手机重新开卡（FF: 可以)  */
	private String REOPENFLAG;
	/** 联机账户类型 */
	private String ACCTOLTYPE;
	/** 证件号码 */
	private String CERTNO;
	/** 消费模式 */
	private String CONSUMEMODEL;
	/** ICM卡应用类型 */
	private String CARDAPPTYPE;
	/** 卡人名称 */
	private String CUSTOMERNAME;
	/** 单次小额消费限额（强制校验密码） */
	private String CONSUMELIMITONCE;
	/** 日累计消费限额（强制校验密码） */
	private String CONSUMESUMLIMIT;
	/** 免密消费限额 */
	private String CONSUMELIMITNOPWD;
	/** 账号行号 */
	private String CARDBANKACCOUNT;
	/** 圈存状态 */
	private String LOADSTATE;
	/** 圈存类型 */
	private String LOADTYPE;
	
	/** 是否在清算中或者在延时中 */
	private boolean HCETERMINATEBYUE;

	/** 底部背景 */
	private Integer back_img;
	/** 顶部icon */
	private Integer icon; 
	
	/** 帐户信息列表*/
	private List<CardInfo> list;
	
	/**
	 * The load type has its own accessors but does not appear in the toString output.
	 */
	public String getLOADTYPE() {
		return LOADTYPE;
	}

	public void setLOADTYPE(String lOADTYPE) {
		LOADTYPE = lOADTYPE;
	}

	public String getACCTOLTYPE() {
		return ACCTOLTYPE;
	}

	public void setACCTOLTYPE(String aCCTOLTYPE) {
		ACCTOLTYPE = aCCTOLTYPE;
	}

	public String getCONSUMEMODEL() {
		return CONSUMEMODEL;
	}

	public void setCONSUMEMODEL(String cONSUMEMODEL) {
		CONSUMEMODEL = cONSUMEMODEL;
	}

	public String getCARDAPPTYPE() {
		return CARDAPPTYPE;
	}

	public void setCARDAPPTYPE(String cARDAPPTYPE) {
		CARDAPPTYPE = cARDAPPTYPE;
	}

	public String getCERTNO() {
		return CERTNO;
	}

	public void setCERTNO(String cERTNO) {
		CERTNO = cERTNO;
	}

	public String getCUSTOMERNAME() {
		return CUSTOMERNAME;
	}

	public void setCUSTOMERNAME(String cUSTOMERNAME) {
		CUSTOMERNAME = cUSTOMERNAME;
	}

	/**
	 * The three consumption limits are stored as text, with no unit or format enforced here; a
	 * caller comparing an amount against them must parse both sides the same way.
	 */
	public String getCONSUMELIMITONCE() {
		return CONSUMELIMITONCE;
	}

	public void setCONSUMELIMITONCE(String cONSUMELIMITONCE) {
		CONSUMELIMITONCE = cONSUMELIMITONCE;
	}

	public String getCONSUMESUMLIMIT() {
		return CONSUMESUMLIMIT;
	}

	public void setCONSUMESUMLIMIT(String cONSUMESUMLIMIT) {
		CONSUMESUMLIMIT = cONSUMESUMLIMIT;
	}

	public String getCARDBANKACCOUNT() {
		return CARDBANKACCOUNT;
	}

	public void setCARDBANKACCOUNT(String cARDBANKACCOUNT) {
		CARDBANKACCOUNT = cARDBANKACCOUNT;
	}

	/**
	 * The list holds further CardInfo records, so one instance can carry several accounts as well
	 * as describe a single card; the reference is stored as given, not copied.
	 */
	public List<CardInfo> getList() {
		return list;
	}

	public void setList(List<CardInfo> list) {
		this.list = list;
	}

	/**
	 * CARDTYPE, CARDTYPENAME and CARDTYPECODE are set independently, so nothing keeps the name or
	 * code in step with the type.
	 */
	public String getCARDTYPE() {
		return CARDTYPE;
	}

	public void setCARDTYPE(String cCARDTYPE) {
		CARDTYPE = cCARDTYPE;
	}

	/**
	 * flag and VALID both describe order validity but are independent: flag is a boolean that
	 * defaults to false, VALID a string that defaults to null, and setting one never updates the
	 * other.
	 */
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Integer, not int, so it is null until set; unboxing it into an int before a value is set
	 * throws NullPointerException.
	 */
	public Integer getBack_img() {
		return back_img;
	}

	public void setBack_img(Integer back_img) {
		this.back_img = back_img;
	}

	public Integer getIcon() {
		return icon;
	}

	public void setIcon(Integer icon) {
		this.icon = icon;
	}

	public String getCARDID() {
		return CARDID;
	}

	public void setCARDID(String cARDID) {
		CARDID = cARDID;
	}

	public String getACCTTYPE() {
		return ACCTTYPE;
	}

	public void setACCTTYPE(String aCCTTYPE) {
		ACCTTYPE = aCCTTYPE;
	}

	public String getCARDNNAME() {
		return CARDNNAME;
	}

	public void setCARDNNAME(String cARDNNAME) {
		CARDNNAME = cARDNNAME;
	}

	public String getCARDNO() {
		return CARDNO;
	}

	public void setCARDNO(String cARDNO) {
		CARDNO = cARDNO;
	}

	public String getCARDMEDIA() {
		return CARDMEDIA;
	}

	public void setCARDMEDIA(String cARDMEDIA) {
		CARDMEDIA = cARDMEDIA;
	}

	/**
	 * The card state stays text, so a check for a normal card compares against "1" as a string.
	 */
	public String getCARDSTATE() {
		return CARDSTATE;
	}

	public void setCARDSTATE(String cARDSTATE) {
		CARDSTATE = cARDSTATE;
	}

	public String getCARDTYPENAME() {
		return CARDTYPENAME;
	}

	public void setCARDTYPENAME(String cARDTYPENAME) {
		CARDTYPENAME = cARDTYPENAME;
	}

	public String getCARDTYPECODE() {
		return CARDTYPECODE;
	}

	public void setCARDTYPECODE(String cARDTYPECODE) {
		CARDTYPECODE = cARDTYPECODE;
	}

	public String getCARDSERIALNO() {
		return CARDSERIALNO;
	}

	public void setCARDSERIALNO(String cARDSERIALNO) {
		CARDSERIALNO = cARDSERIALNO;
	}

	/**
	 * The balance is text exactly as set; arithmetic on it needs parsing, and a null value cannot
	 * be parsed.
	 */
	public String getCARDBALANCE() {
		return CARDBALANCE;
	}

	public void setCARDBALANCE(String cARDBALANCE) {
		CARDBALANCE = cARDBALANCE;
	}

	public String getDEPOSITTIMES() {
		return DEPOSITTIMES;
	}

	public void setDEPOSITTIMES(String dEPOSITTIMES) {
		DEPOSITTIMES = dEPOSITTIMES;
	}

	public String getCONSUMETIMES() {
		return CONSUMETIMES;
	}

	public void setCONSUMETIMES(String cONSUMETIMES) {
		CONSUMETIMES = cONSUMETIMES;
	}

	public String getCARDCOST() {
		return CARDCOST;
	}

	public void setCARDCOST(String cARDCOST) {
		CARDCOST = cARDCOST;
	}

	public String getCARDFOREGIFT() {
		return CARDFOREGIFT;
	}

	public void setCARDFOREGIFT(String cARDFOREGIFT) {
		CARDFOREGIFT = cARDFOREGIFT;
	}

	public String getCARDANNUITY() {
		return CARDANNUITY;
	}

	public void setCARDANNUITY(String cARDANNUITY) {
		CARDANNUITY = cARDANNUITY;
	}

	/**
	 * The field comment marks "FF" as allowing reopening; this accessor returns the raw text and
	 * leaves the comparison to the caller.
	 */
	public String getREOPENFLAG() {
		return REOPENFLAG;
	}

	public void setREOPENFLAG(String rEOPENFLAG) {
		REOPENFLAG = rEOPENFLAG;
	}

	public String getLOADSTATE() {
		return LOADSTATE;
	}

	public void setLOADSTATE(String lOADSTATE) {
		LOADSTATE = lOADSTATE;
	}

	public String getCONSUMELIMITNOPWD() {
		return CONSUMELIMITNOPWD;
	}

	public void setCONSUMELIMITNOPWD(String cONSUMELIMITNOPWD) {
		CONSUMELIMITNOPWD = cONSUMELIMITNOPWD;
	}

	/**
	 * Builds a one-line dump of the card fields plus flag, CARDTYPE and the nested list, with null
	 * fields printed as "null". Each list element is rendered by its own toString, so nested
	 * records expand in full. LOADTYPE, HCETERMINATEBYUE and all order data except flag are left
	 * out.
	 */
	@Override
	public String toString() {
		return "CardInfo [CARDID=" + CARDID + ", ACCTTYPE=" + ACCTTYPE + ", ACCTOLTYPE=" + ACCTOLTYPE + ", CONSUMEMODEL="
				+ CONSUMEMODEL + ", CARDAPPTYPE=" + CARDAPPTYPE + ", CARDNNAME=" + CARDNNAME + ", CARDNO=" + CARDNO
				+ ", CARDMEDIA=" + CARDMEDIA + ", CARDSTATE=" + CARDSTATE + ", CARDTYPENAME=" + CARDTYPENAME
				+ ", CARDTYPECODE=" + CARDTYPECODE + ", CARDSERIALNO=" + CARDSERIALNO + ", CARDBALANCE=" + CARDBALANCE
				+ ", DEPOSITTIMES=" + DEPOSITTIMES + ", CONSUMETIMES=" + CONSUMETIMES + ", CARDCOST=" + CARDCOST
				+ ", CARDFOREGIFT=" + CARDFOREGIFT + ", CARDANNUITY=" + CARDANNUITY + ", REOPENFLAG=" + REOPENFLAG
				+ ", CERTNO=" + CERTNO + ", CUSTOMERNAME=" + CUSTOMERNAME + ", CONSUMELIMITONCE=" + CONSUMELIMITONCE
				+ ", CONSUMESUMLIMIT=" + CONSUMESUMLIMIT + ", CONSUMELIMITNOPWD=" + CONSUMELIMITNOPWD
				+ ", CARDBANKACCOUNT=" + CARDBANKACCOUNT + ", LOADSTATE=" + LOADSTATE + ", back_img=" + back_img
				+ ", icon=" + icon + ", flag=" + flag + ", CARDTYPE=" + CARDTYPE + ", list=" + list + "]";
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	/**
	 * Defaults to false, so a fresh instance reads as not in clearing or delay until this is set.
	 */
	public boolean isHCETERMINATEBYUE() {
		return HCETERMINATEBYUE;
	}

	public void setHCETERMINATEBYUE(boolean hCETERMINATEBYUE) {
		HCETERMINATEBYUE = hCETERMINATEBYUE;
	}

	public String getVALID() {
		return VALID;
	}

	public void setVALID(String vALID) {
		VALID = vALID;
	}

	/**
	 * qrSweptOrder and qrSweptTranNo are set separately, so a true value here does not guarantee
	 * that a transaction number is present.
	 */
	public boolean isQrSweptOrder() {
		return qrSweptOrder;
	}

	public void setQrSweptOrder(boolean qrSweptOrder) {
		this.qrSweptOrder = qrSweptOrder;
	}

	public String getQrSweptTranNo() {
		return qrSweptTranNo;
	}

	public void setQrSweptTranNo(String qrSweptTranNo) {
		this.qrSweptTranNo = qrSweptTranNo;
	}
	
	public String getReceiveAccCode() {
		return receiveAccCode;
	}

	public void setReceiveAccCode(String receiveAccCode) {
		this.receiveAccCode = receiveAccCode;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	
}

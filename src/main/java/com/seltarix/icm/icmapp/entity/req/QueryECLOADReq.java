/*
 * Holds the fields of a load query as private camel-case strings with bean-style accessors, unlike
 * the upper-case field names used by most sibling requests. Under java.beans naming, getLoadNo
 * maps to a property called loadNo, while a sibling getter such as getLOADNO keeps LOADNO, because
 * a name that starts with two capitals is not lowercased.
 */
package com.seltarix.icm.icmapp.entity.req;

/**
 * Built empty by the implicit no-arg constructor and filled through setters; every field reads
 * null until it is set.
 */
public class QueryECLOADReq {
    private String loadNo;	//追圈批次号
    private String cardSerialNo;    //卡序列号
	private String cardType;// 卡类型
	private String orgId;// 机构ID
	private String accountType;//账户类别
	private String cardNo;// 卡号
	/**
	 * amount and addAmount are separate text fields and nothing here relates them, so a value like
	 * "10.00" is passed on exactly as written.
	 */
	private String amount;// 圈存金额
	private String  addAmount;
	private String  terminalNo;// 终端机编号
	private String  mac;
	/**
	 * Stored as text with no date parsing, so its format is whatever the caller writes.
	 */
	private String  validityData;//有效日期
	private String  tradesNo;//交易流水号
	private String  keyVerNo;//密钥版本号
	private String  flag;//启用标志
	/**
	 * randomNo has its own getter and setter like every other field here, and no method reads it
	 * to derive another value.
	 */
	private String randomNo;

	public String getLoadNo() {
		return loadNo;
	}

	public void setLoadNo(String loadNo) {
		this.loadNo = loadNo;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAddAmount() {
		return addAmount;
	}

	public void setAddAmount(String addAmount) {
		this.addAmount = addAmount;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getValidityData() {
		return validityData;
	}

	public void setValidityData(String validityData) {
		this.validityData = validityData;
	}

	public String getTradesNo() {
		return tradesNo;
	}

	public void setTradesNo(String tradesNo) {
		this.tradesNo = tradesNo;
	}

	public String getKeyVerNo() {
		return keyVerNo;
	}

	public void setKeyVerNo(String keyVerNo) {
		this.keyVerNo = keyVerNo;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getRandomNo() {
		return randomNo;
	}

	public void setRandomNo(String randomNo) {
		this.randomNo = randomNo;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getCardSerialNo() {
		return cardSerialNo;
	}

	public void setCardSerialNo(String cardSerialNo) {
		this.cardSerialNo = cardSerialNo;
	}
}

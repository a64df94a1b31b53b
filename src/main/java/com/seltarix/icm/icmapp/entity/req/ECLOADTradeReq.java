/*
 * Gathers the fields of a load trade request as plain strings, with no base class and no
 * validation; each setter stores its value unchanged, so unset fields stay null. Amounts, counts
 * and dates are all Strings, so any arithmetic or parsing happens outside this class. Its toString
 * builds a single-line log text and relies on the private mask helper for selected fields, so
 * values passed to it are replaced before they reach the text.
 */
package com.seltarix.icm.icmapp.entity.req;

public class ECLOADTradeReq {

	private String accCode;
	private String orgName;
	private String sources;
	private String createIp;
	/**
	 * Declared early but printed last by toString.
	 */
	private String accId;
	private String bankCardNo;
	private String cardNo;
	private String accountType;
	private String loadSeq;
	private String orgId;
	/**
	 * Both amounts are kept as Strings, so no parsing, sign or scale check happens here.
	 */
	private String addAmount;
	private String amount;
	private String terminalNo;
	/**
	 * The times counts are Strings too, so no non-negative or numeric check applies.
	 */
	private String consumeTimes;
	private String depositTimes;
	private String lastTranDate;
	/**
	 * Held in plain text in this object; only the toString output hides it.
	 */
	private String password;
	private String custNo;
	private String zjrxm;
	private String zjhm;
	private String outletType;

	public String getAccCode() {
		return accCode;
	}

	public void setAccCode(String accCode) {
		this.accCode = accCode;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getSources() {
		return sources;
	}

	public void setSources(String sources) {
		this.sources = sources;
	}

	public String getCreateIp() {
		return createIp;
	}

	public void setCreateIp(String createIp) {
		this.createIp = createIp;
	}

	public String getAccId() {
		return accId;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getLoadSeq() {
		return loadSeq;
	}

	public void setLoadSeq(String loadSeq) {
		this.loadSeq = loadSeq;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getAddAmount() {
		return addAmount;
	}

	public void setAddAmount(String addAmount) {
		this.addAmount = addAmount;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getConsumeTimes() {
		return consumeTimes;
	}

	public void setConsumeTimes(String consumeTimes) {
		this.consumeTimes = consumeTimes;
	}

	public String getDepositTimes() {
		return depositTimes;
	}

	public void setDepositTimes(String depositTimes) {
		this.depositTimes = depositTimes;
	}

	public String getLastTranDate() {
		return lastTranDate;
	}

	public void setLastTranDate(String lastTranDate) {
		this.lastTranDate = lastTranDate;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCustNo() {
		return custNo;
	}

	public void setCustNo(String custNo) {
		this.custNo = custNo;
	}

	public String getZjrxm() {
		return zjrxm;
	}

	public void setZjrxm(String zjrxm) {
		this.zjrxm = zjrxm;
	}

	public String getZjhm() {
		return zjhm;
	}

	public void setZjhm(String zjhm) {
		this.zjhm = zjhm;
	}

	public String getOutletType() {
		return outletType;
	}

	public void setOutletType(String outletType) {
		this.outletType = outletType;
	}

	/**
	 * Lists fields for logging; accCode, orgName, sources and createIp are left out, while
	 * password, custNo, zjrxm and zjhm are masked.
	 */
	@Override
	public String toString() {
		// Only fields named in this string reach the output, so a field added to the class stays
		// out of the log until it is listed, and a new value that must be hidden has to go through
		// mask.
		return "ECLOADTradeReq [bankCardNo=" + bankCardNo + ", cardNo=" + cardNo + ", accountType=" + accountType
				+ ", loadSeq=" + loadSeq + ", orgId=" + orgId + ", addAmount=" + addAmount + ", amount=" + amount
				+ ", terminalNo=" + terminalNo + ", consumeTimes=" + consumeTimes + ", depositTimes=" + depositTimes
				+ ", lastTranDate=" + lastTranDate + ", password=" + mask(password) + ", custNo=" + mask(custNo) + ", zjrxm="
				+ mask(zjrxm) + ", zjhm=" + mask(zjhm) + ", outletType=" + outletType + ", accId=" + accId + "]";
	}

	/**
	 * Returns null for null, which string concatenation prints as "null", so an unset field still
	 * shows as unset. Any other value, even an empty string, becomes six asterisks, so the output
	 * does not reveal length: mask("1234") and mask("") both give "******".
	 */
	private static String mask(String value) {
		return value == null ? null : "******";
	}

}

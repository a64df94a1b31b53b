/*
 * Carries the notice sent after one command of a TSM write-card script has run. It holds the
 * applet context (aid, appVersion, pamid), the command's index, its execution result and the rapdu
 * string, and the customer, organisation, card, channel, name and consume password the write
 * belongs to. Every field is a string except the two int counters.
 */
package com.seltarix.icm.icmapp.entity.req;

/**
 * TSM write-card result notice: the result of one APDU of the script.
 */
public class WriteCardResultReq {
	private String aid;
	private String appVersion;
	private String pamid;
	/**
	 * exeResult and apduIndex are primitive ints, so a notice built without setting them sends 0,
	 * not null.
	 */
	private int exeResult;
	/**
	 * Position within the script of the command this notice reports on.
	 */
	private int apduIndex;
	private String rapdu;
	private String custId;
	private String orgId;
	private String cardNo;
	/**
	 * The field and its accessors are spelled channnel, and every caller must use that spelling.
	 */
	private String channnel;
	private String otherName;
	private String consumePwd;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getPamid() {
		return pamid;
	}

	public void setPamid(String pamid) {
		this.pamid = pamid;
	}

	public int getExeResult() {
		return exeResult;
	}

	public void setExeResult(int exeResult) {
		this.exeResult = exeResult;
	}

	public int getApduIndex() {
		return apduIndex;
	}

	public void setApduIndex(int apduIndex) {
		this.apduIndex = apduIndex;
	}

	public String getRapdu() {
		return rapdu;
	}

	public void setRapdu(String rapdu) {
		this.rapdu = rapdu;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getChannnel() {
		return channnel;
	}

	public void setChannnel(String channnel) {
		this.channnel = channnel;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	public String getConsumePwd() {
		return consumePwd;
	}

	public void setConsumePwd(String consumePwd) {
		this.consumePwd = consumePwd;
	}
}

/*
 * Carries one application-management request as nine plain strings, set and read through accessors
 * that change nothing.
 */
package com.seltarix.icm.icmapp.entity.req;

/**
 * TSM application management request (open, close or cancel a card application).
 */
public class AppManagementReq {
	private String aid;
	private String appVersion;
	private String pamid;
	private String operType;
	private String custId;
	private String orgId;
	private String otherName;
	private String consumePwd;
	/**
	 * Spelled with three n's, and the accessors match, so the bean property name is "channnel".
	 */
	private String channnel;

	/**
	 * No constructor other than the default; every field is null until its setter runs.
	 */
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

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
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

	public String getChannnel() {
		return channnel;
	}

	public void setChannnel(String channnel) {
		this.channnel = channnel;
	}
}

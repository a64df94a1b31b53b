/*
 * Carries five String values (CMS_ID, two URLs, mobileKeyConf and mobileKeyMac) as a plain mutable
 * bean, where each getter returns exactly what its setter stored and nothing is validated or
 * derived.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class unionpayOfHceClientRegistration {
	/**
	 * Every field stays null until set; CMS_ID alone keeps its upper-case name, so its accessors
	 * are getCMS_ID and setCMS_ID.
	 */
	private String CMS_ID;
	
	
	private String cardRequestURL;
	private String remoteManagementURL;
	private String mobileKeyConf;
	private String mobileKeyMac;
	
	public String getCMS_ID() {
		return CMS_ID;
	}
	public void setCMS_ID(String cMS_ID) {
		CMS_ID = cMS_ID;
	}
	public String getCardRequestURL() {
		return cardRequestURL;
	}
	public void setCardRequestURL(String cardRequestURL) {
		this.cardRequestURL = cardRequestURL;
	}
	public String getRemoteManagementURL() {
		return remoteManagementURL;
	}
	public void setRemoteManagementURL(String remoteManagementURL) {
		this.remoteManagementURL = remoteManagementURL;
	}
	public String getMobileKeyConf() {
		return mobileKeyConf;
	}
	public void setMobileKeyConf(String mobileKeyConf) {
		this.mobileKeyConf = mobileKeyConf;
	}
	public String getMobileKeyMac() {
		return mobileKeyMac;
	}
	public void setMobileKeyMac(String mobileKeyMac) {
		this.mobileKeyMac = mobileKeyMac;
	}
}

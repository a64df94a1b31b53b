/*
 * Holds one card's data as a plain serializable value object, with no logic of its own. Each field
 * has a matching column in the HCE_CARD table that HceDatabaseHelper creates, and many of those
 * columns add a tag-style suffix to the field name (panSeqNumber is pan_seq_number_5f34, aip is
 * aip_82, track2Data is track2_equivalent_data_57). Every accessor reads or writes exactly one
 * field, so nothing is validated, trimmed, copied or defaulted on the way in or out. Implementing
 * Serializable lets an instance go through Java serialization, which works here because String,
 * Boolean, Integer and Long are all serializable.
 */
package com.hb.hce.db;

import java.io.Serializable;

public class CardRecord implements Serializable {
	/**
	 * token_pan is the one column that HCE_CARD shares with HCE_LUK, HCE_PROCESS and
	 * HCE_TRANS_VRIFY_LOG, so this value is what a card row has in common with rows in those
	 * tables.
	 */
	private String tokenPan;
	private String cardType;
	private String cardPan;
	private String validDate;
	private String expiryDate;
	private String cardLogo;
	private String nickname;
	private String lukUrl;
	private String profileVersion;
	private String dcId;
	/**
	 * Boxed Boolean, so it stays null until set; HCE_CARD keeps it in an INTEGER column, and
	 * auto-unboxing a null value into a boolean throws NullPointerException. The same holds for
	 * rlSupported on the next line.
	 */
	private Boolean clSupported;
	private Boolean rlSupported;
	/**
	 * Card status is free text here; HCE_LUK has its own status column, so a card row and its key
	 * rows each carry a separate status.
	 */
	private String status;
	/**
	 * Kept as text, like nearly every card field; HCE_LUK and HCE_TRANS_VRIFY_LOG also hold atc
	 * values as TEXT, so comparing them works on strings unless they are parsed first.
	 */
	private String atc;
	private String aid;
	private String ppseFci;
	private String paymentFci;
	private String pan5a;
	private String panSeqNumber;
	private String cardholderName;
	private String appExpiryDate;
	private String appEffectiveDate;
	private String aip;
	private String track2Data;
	private String appLabel;
	private String appUsageControl;
	private String issuerCountryCode;
	private String cardProductInfo;
	private String issuerData;
	private String appCurrencyCode;
	private String availableOffSpendingAmount;
	private String pdol;
	private String cvmQuota;
	private String secondAppCurrencyCode;
	private String cardAddProcess;
	private String cardTransQuali;
	/**
	 * Stored as text in the seq_counter column, so any arithmetic on it needs parsing first and a
	 * null or non-numeric value has to be handled by the caller.
	 */
	private String seqCounter;
	private String tag9f19;
	private String tag9f27;
	private String cvm8e;
	/**
	 * Boxed Integer matching the INTEGER column cvm_reset_timeout; it is null until set.
	 */
	private Integer cvmResetTimeout;
	/**
	 * Holds the _id primary key of HCE_CARD, which SQLite assigns on insert through AUTOINCREMENT;
	 * as a Long it stays null until setId is called.
	 */
	private Long id;

	/**
	 * Matches cardholder_validators, the last column of HCE_CARD.
	 */
	private String cardholderValidators;

	public String getIssuerData() {
		return issuerData;
	}

	public void setIssuerData(String issuerData) {
		this.issuerData = issuerData;
	}

	public String getAppCurrencyCode() {
		return appCurrencyCode;
	}

	public void setAppCurrencyCode(String appCurrencyCode) {
		this.appCurrencyCode = appCurrencyCode;
	}

	public String getAvailableOffSpendingAmount() {
		return availableOffSpendingAmount;
	}

	public void setAvailableOffSpendingAmount(String availableOffSpendingAmount) {
		this.availableOffSpendingAmount = availableOffSpendingAmount;
	}

	public String getPdol() {
		return pdol;
	}

	public void setPdol(String pdol) {
		this.pdol = pdol;
	}

	public String getCvmQuota() {
		return cvmQuota;
	}

	public void setCvmQuota(String cvmQuota) {
		this.cvmQuota = cvmQuota;
	}

	public String getSecondAppCurrencyCode() {
		return secondAppCurrencyCode;
	}

	public void setSecondAppCurrencyCode(String secondAppCurrencyCode) {
		this.secondAppCurrencyCode = secondAppCurrencyCode;
	}

	public String getCardAddProcess() {
		return cardAddProcess;
	}

	public void setCardAddProcess(String cardAddProcess) {
		this.cardAddProcess = cardAddProcess;
	}

	public String getCardTransQuali() {
		return cardTransQuali;
	}

	public void setCardTransQuali(String cardTransQuali) {
		this.cardTransQuali = cardTransQuali;
	}

	public String getSeqCounter() {
		return seqCounter;
	}

	public void setSeqCounter(String seqCounter) {
		this.seqCounter = seqCounter;
	}

	public String getCvm8e() {
		return cvm8e;
	}

	public void setCvm8e(String cvm8e) {
		this.cvm8e = cvm8e;
	}

	/**
	 * Returns null when the value was never set; assigning the result to an int unboxes it and
	 * would throw NullPointerException in that case.
	 */
	public Integer getCvmResetTimeout() {
		return cvmResetTimeout;
	}

	public void setCardholderValidators(String cardholderValidators) {
		this.cardholderValidators = cardholderValidators;
	}

	public String getCardholderValidators() {
		return cardholderValidators;
	}

	public void setTag9f19(String tag9f19) {
		this.tag9f19 = tag9f19;
	}

	public String getTag9f19() {
		return tag9f19;
	}

	public void setTag9f27(String tag9f27) {
		this.tag9f27 = tag9f27;
	}

	public String getTag9f27() {
		return tag9f27;
	}

	public String getTokenPan() {
		return tokenPan;
	}

	public void setClSupported(Boolean clSupported) {
		this.clSupported = clSupported;
	}

	public void setCvmResetTimeout(Integer cvmResetTimeout) {
		this.cvmResetTimeout = cvmResetTimeout;
	}

	/**
	 * Only a setter exists for id, so this record can receive the row key but offers no accessor
	 * to read it back.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public void setTokenPan(String tokenPan) {
		this.tokenPan = tokenPan;
	}

	public String getCardType() {
		return cardType;
	}

	public void setRlSupported(Boolean rlSupported) {
		this.rlSupported = rlSupported;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardPan() {
		return cardPan;
	}

	public void setCardPan(String cardPan) {
		this.cardPan = cardPan;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public String getNickname() {
		return nickname;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getLukUrl() {
		return lukUrl;
	}

	public void setCardLogo(String cardLogo) {
		this.cardLogo = cardLogo;
	}

	public String getProfileVersion() {
		return profileVersion;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDcId() {
		return dcId;
	}

	public void setLukUrl(String lukUrl) {
		this.lukUrl = lukUrl;
	}

	public Boolean getClSupported() {
		return clSupported;
	}

	public void setProfileVersion(String profileVersion) {
		this.profileVersion = profileVersion;
	}

	public Boolean getRlSupported() {
		return rlSupported;
	}

	public void setDcId(String dcId) {
		this.dcId = dcId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAtc() {
		return atc;
	}

	public void setAtc(String atc) {
		this.atc = atc;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getPpseFci() {
		return ppseFci;
	}

	public void setPpseFci(String ppseFci) {
		this.ppseFci = ppseFci;
	}

	public String getPaymentFci() {
		return paymentFci;
	}

	public void setPaymentFci(String paymentFci) {
		this.paymentFci = paymentFci;
	}

	public String getPan5a() {
		return pan5a;
	}

	public void setPan5a(String pan5a) {
		this.pan5a = pan5a;
	}

	public String getPanSeqNumber() {
		return panSeqNumber;
	}

	public void setPanSeqNumber(String panSeqNumber) {
		this.panSeqNumber = panSeqNumber;
	}

	public String getCardholderName() {
		return cardholderName;
	}

	public void setCardholderName(String cardholderName) {
		this.cardholderName = cardholderName;
	}

	public String getAppExpiryDate() {
		return appExpiryDate;
	}

	public void setAppExpiryDate(String appExpiryDate) {
		this.appExpiryDate = appExpiryDate;
	}

	public String getAppEffectiveDate() {
		return appEffectiveDate;
	}

	public void setAppEffectiveDate(String appEffectiveDate) {
		this.appEffectiveDate = appEffectiveDate;
	}

	public String getAip() {
		return aip;
	}

	public void setAip(String aip) {
		this.aip = aip;
	}

	public String getTrack2Data() {
		return track2Data;
	}

	public void setTrack2Data(String track2Data) {
		this.track2Data = track2Data;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public String getAppUsageControl() {
		return appUsageControl;
	}

	public void setAppUsageControl(String appUsageControl) {
		this.appUsageControl = appUsageControl;
	}

	public String getIssuerCountryCode() {
		return issuerCountryCode;
	}

	public void setIssuerCountryCode(String issuerCountryCode) {
		this.issuerCountryCode = issuerCountryCode;
	}

	public String getCardProductInfo() {
		return cardProductInfo;
	}

	public void setCardProductInfo(String cardProductInfo) {
		this.cardProductInfo = cardProductInfo;
	}

}

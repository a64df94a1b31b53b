/*
 * Holds one row of the HCE_LUK table as a serializable value object. The String fields map to TEXT
 * columns, the seven byte-array fields to BLOB columns, and id to _id. Accessors only read or
 * write a single field.
 */
package com.hb.hce.db;

import java.io.Serializable;

public class LukRecord implements Serializable {
	private String tokenPan;
	private String lukId;
	private String atc;
	private String effectDate;
	private String expiryDate;

	/**
	 * Arrays are stored and returned by reference, so changing an array after setLukInfo, or after
	 * getLukInfo, also changes what this record holds. The same applies to every byte-array field
	 * below.
	 */
	private byte[] lukInfo;
	private byte[] rfu;
	private byte[] cryptogramVersionNo;
	private byte[] derivationKeyIndex;
	private byte[] sessionKey;
	private byte[] lukDispersionParam;
	private byte[] mac;
	private String status;
	private String reason;
	/**
	 * Boxed Long, so it stays null until setId gives the record its _id.
	 */
	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setTokenPan(String tokenPan) {
		this.tokenPan = tokenPan;
	}

	public void setLukInfo(byte[] lukInfo) {
		this.lukInfo = lukInfo;
	}

	public String getTokenPan() {
		return tokenPan;
	}

	public void setLukId(String lukId) {
		this.lukId = lukId;
	}

	public void setRfu(byte[] rfu) {
		this.rfu = rfu;
	}

	public String getLukId() {
		return lukId;
	}

	public void setAtc(String atc) {
		this.atc = atc;
	}

	public void setCryptogramVersionNo(byte[] cryptogramVersionNo) {
		this.cryptogramVersionNo = cryptogramVersionNo;
	}

	public String getAtc() {
		return atc;
	}

	public void setEffectDate(String effectDate) {
		this.effectDate = effectDate;
	}

	public void setDerivationKeyIndex(byte[] derivationKeyIndex) {
		this.derivationKeyIndex = derivationKeyIndex;
	}

	public String getEffectDate() {
		return effectDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setSessionKey(byte[] sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLukDispersionParam(byte[] lukDispersionParam) {
		this.lukDispersionParam = lukDispersionParam;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setMac(byte[] mac) {
		this.mac = mac;
	}

	public byte[] getLukInfo() {
		return lukInfo;
	}

	public byte[] getRfu() {
		return rfu;
	}

	public byte[] getCryptogramVersionNo() {
		return cryptogramVersionNo;
	}

	public byte[] getDerivationKeyIndex() {
		return derivationKeyIndex;
	}

	public byte[] getSessionKey() {
		return sessionKey;
	}

	public byte[] getLukDispersionParam() {
		return lukDispersionParam;
	}

	public byte[] getMac() {
		return mac;
	}

	public String getStatus() {
		return status;
	}

	public String getReason() {
		return reason;
	}
}

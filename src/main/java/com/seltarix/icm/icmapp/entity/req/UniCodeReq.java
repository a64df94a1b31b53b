/*
 * Carries a request for UnionPay payment codes: an acode id and QR index, the device id and type,
 * and the source IP, all as strings. It implements Serializable with a fixed version id, so
 * instances can go through Java serialization.
 */
package com.seltarix.icm.icmapp.entity.req;

import java.io.Serializable;

/**
 * 银联付款码申请
 */
public class UniCodeReq implements Serializable {

	/**
	 * Kept at 1. A serialized form is accepted only while this number matches the class that reads
	 * it back.
	 */
	private static final long serialVersionUID = 1L;

	private String acodeId;
	private String qrIndex;
	private String deviceId;
	private String deviceType;
	private String sourceIp;

	public String getAcodeId() {
		return acodeId;
	}

	public void setAcodeId(String acodeId) {
		this.acodeId = acodeId;
	}

	public String getQrIndex() {
		return qrIndex;
	}

	public void setQrIndex(String qrIndex) {
		this.qrIndex = qrIndex;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getSourceIp() {
		return sourceIp;
	}

	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}
}

/*
 * Two-string push payload with plain accessors; accessor names follow the field spellings, as in
 * getRNS_Msg.
 */
package com.seltarix.icm.icmapp.bean;

/**
 * 推送消息内容：消息号与设备号
 */
public class rnsMsg {
	private String RNS_Msg;
	private String deviceId;

	public String getRNS_Msg() {
		return RNS_Msg;
	}

	public void setRNS_Msg(String RNS_Msg) {
		this.RNS_Msg = RNS_Msg;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}

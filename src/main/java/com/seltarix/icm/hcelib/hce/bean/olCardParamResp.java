/*
 * Bean for the online card-parameter reply. respCode and respReason can only be set, while
 * unionpayCardProfile has both a setter and a getter, so the profile is the one part callers can
 * read back here.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * 联机卡参数（YikatongClient.hcePersonalization按respCode、respReason、unionpayCardProfile解析）
 */
public class olCardParamResp {
	private String respCode;
	private String respReason;
	private unionpayCardProfile unionpayCardProfile;

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setRespReason(String respReason) {
		this.respReason = respReason;
	}

	public unionpayCardProfile getUnionpayCardProfile() {
		return unionpayCardProfile;
	}

	public void setUnionpayCardProfile(unionpayCardProfile unionpayCardProfile) {
		this.unionpayCardProfile = unionpayCardProfile;
	}
}

/*
 * Bean for the online card-application reply. Each of its three fields has only a setter, so this
 * code can fill respCode, respReason and hceCardResponse but offers no way to read them.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * 联机卡申请结果（YikatongClient.hcePersonalization按respCode、respReason、hceCardResponse解析）
 */
public class olHceCardResp {
	private String respCode;
	private String respReason;
	private olHceCardResponse hceCardResponse;

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setRespReason(String respReason) {
		this.respReason = respReason;
	}

	public void setHceCardResponse(olHceCardResponse hceCardResponse) {
		this.hceCardResponse = hceCardResponse;
	}
}

/*
 * Bean for the online limited-use-key download reply. respCode, respReason and the
 * olUnionpayCardLimitedUseKeys payload each have a setter and no getter, so the class can be
 * filled but not read here.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * 联机LUK下载（YikatongClient.hceLukDownload按respCode、respReason、unionpayCardLimitedUseKeys解析）
 */
public class olLukResponse {
	private String respCode;
	private String respReason;
	private olUnionpayCardLimitedUseKeys unionpayCardLimitedUseKeys;

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setRespReason(String respReason) {
		this.respReason = respReason;
	}

	public void setUnionpayCardLimitedUseKeys(olUnionpayCardLimitedUseKeys unionpayCardLimitedUseKeys) {
		this.unionpayCardLimitedUseKeys = unionpayCardLimitedUseKeys;
	}
}

/*
 * Read-only reply bean: respCode and respReason confirming how a pushed message was handled,
 * exposed through getters only.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * 推送消息处理结果确认的应答
 */
public class activationProofResp {
	private String respCode;
	private String respReason;

	public String getRespCode() {
		return respCode;
	}

	public String getRespReason() {
		return respReason;
	}
}

/*
 * Read-only bean for a pushed cloud-card state and validity-date update, with upper-case field
 * names and getters for code, reason and the hceCardUpdateResponse.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * 推送的云卡状态和有效期更新
 */
public class stateValidDateUpdate {
	private String RESPCODE;
	private String RESPREASON;
	private hceCardUpdateResponse HCECARDUPDATERESPONSE;

	public String getRESPCODE() {
		return RESPCODE;
	}

	public String getRESPREASON() {
		return RESPREASON;
	}

	public hceCardUpdateResponse getHceCardUpdateResponse() {
		return HCECARDUPDATERESPONSE;
	}
}

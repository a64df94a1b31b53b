/*
 * Carries a recharge channel query made of a resources string and an organisation id, as a plain
 * mutable bean.
 */
package com.seltarix.icm.icmapp.entity.req;

/**
 * Recharge channel query (deposit_url searchPaylist).
 */
public class PayChannelReq {
	private String resources;
	private String orgId;

	public String getResources() {
		return resources;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}

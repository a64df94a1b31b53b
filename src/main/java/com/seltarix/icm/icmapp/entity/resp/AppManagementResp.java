/*
 * Pairs a BusRspn with a CAPDUS list wrapper; both are stored and returned by reference, with no
 * null checks.
 */
package com.seltarix.icm.icmapp.entity.resp;

public class AppManagementResp {
	private BusRspn busRspn;
	private CAPDUS capdus;
	public BusRspn getBusRspn() {
		return busRspn;
	}

	public void setBusRspn(BusRspn busRspn) {
		this.busRspn = busRspn;
	}

	public CAPDUS getCapdus() {
		return capdus;
	}

	public void setCapdus(CAPDUS capdus) {
		this.capdus = capdus;
	}
}

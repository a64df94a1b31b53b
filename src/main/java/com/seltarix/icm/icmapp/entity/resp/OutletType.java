/*
 * Wraps one outlet type string, and two instances count as equal when those strings match.
 */
package com.seltarix.icm.icmapp.entity.resp;

public class OutletType {

	private String  outletType;

	public String getOutletType() {
		return outletType;
	}

	public void setOutletType(String outletType) {
		this.outletType = outletType;
	}

	@Override
	public boolean equals(Object obj) {
		return outletType.equals(((OutletType)obj).getOutletType());
	}
	
	
}

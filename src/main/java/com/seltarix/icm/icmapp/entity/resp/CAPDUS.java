/*
 * Wraps a List of CAPDU; getCapduList returns the same list instance, so a caller editing it
 * changes this object.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.util.List;

public class CAPDUS {
	private List<CAPDU> capduList;
	public List<CAPDU> getCapduList() {
		return capduList;
	}

	public void setCapduList(List<CAPDU> capduList) {
		this.capduList = capduList;
	}
}

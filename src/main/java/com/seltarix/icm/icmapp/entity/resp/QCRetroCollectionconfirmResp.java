package com.seltarix.icm.icmapp.entity.resp;

/**
 * Reply to confirming a collected load or subsidy.
 */
public class QCRetroCollectionconfirmResp {
	/**
	 * RETCODE is the only field; the reply carries no other data.
	 */
	private String RETCODE;

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String RETCODE) {
		this.RETCODE = RETCODE;
	}
}

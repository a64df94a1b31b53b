package com.seltarix.icm.icmapp.entity.resp;

/**
 * Reply to collecting a pending load or subsidy: the MAC2 the card's load takes, with the host date and time.
 */
public class QCRetroCollectionResp {
	private String RETCODE;
	/**
	 * MAC2 goes to the card's load as received; TRANDATE and TRANTIME are the host's date and
	 * time, not the phone's.
	 */
	private String MAC2;
	private String TRANDATE;
	private String TRANTIME;

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String RETCODE) {
		this.RETCODE = RETCODE;
	}

	public String getMAC2() {
		return MAC2;
	}

	public void setMAC2(String MAC2) {
		this.MAC2 = MAC2;
	}

	public String getTRANDATE() {
		return TRANDATE;
	}

	public void setTRANDATE(String TRANDATE) {
		this.TRANDATE = TRANDATE;
	}

	public String getTRANTIME() {
		return TRANTIME;
	}

	public void setTRANTIME(String TRANTIME) {
		this.TRANTIME = TRANTIME;
	}
}

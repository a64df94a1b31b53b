/*
 * Holds an int index, a string apdu and a string list expSW, as one CAPDUS entry.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.util.List;

public class CAPDU {
	/**
	 * A primitive int, so it reads 0 when never set, and a real index of 0 cannot be told from a
	 * missing one.
	 */
	private int apduIndex;
	private String apdu;
	private List<String> expSW;
	public String getApdu() {
		return apdu;
	}

	public void setApdu(String apdu) {
		this.apdu = apdu;
	}

	public List<String> getExpSW() {
		return expSW;
	}

	public void setExpSW(List<String> expSW) {
		this.expSW = expSW;
	}

	public int getApduIndex() {
		return apduIndex;
	}

	public void setApduIndex(int apduIndex) {
		this.apduIndex = apduIndex;
	}
}

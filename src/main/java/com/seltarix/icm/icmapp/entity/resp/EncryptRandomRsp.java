/*
 * Groups a RspnInfo with two strings, cardNo and enCardRandom, without checks.
 */
package com.seltarix.icm.icmapp.entity.resp;

public class EncryptRandomRsp {
	/**
	 * Held by reference, so a caller changing the RspnInfo it set also changes what getRspnInfo
	 * returns.
	 */
	private RspnInfo rspnInfo;
	private String cardNo;
	private String enCardRandom;
	public RspnInfo getRspnInfo() {
		return rspnInfo;
	}

	public void setRspnInfo(RspnInfo rspnInfo) {
		this.rspnInfo = rspnInfo;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getEnCardRandom() {
		return enCardRandom;
	}

	public void setEnCardRandom(String enCardRandom) {
		this.enCardRandom = enCardRandom;
	}
}

/*
 * Carries the values sent when the server is asked to encrypt a card random: the organisation id,
 * the card serial number and card number that identify the card, and the random itself. All four
 * are strings with plain accessors.
 */
package com.seltarix.icm.icmapp.entity.req;

/**
 * Asks the server to encrypt a card random with the transfer key (deposit_url getEnRandom).
 */
public class EncryptRandomReq {
	private String orgId;
	private String cardSerialNo;
	private String cardNo;
	private String cardRandom;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getCardSerialNo() {
		return cardSerialNo;
	}

	public void setCardSerialNo(String cardSerialNo) {
		this.cardSerialNo = cardSerialNo;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardRandom() {
		return cardRandom;
	}

	public void setCardRandom(String cardRandom) {
		this.cardRandom = cardRandom;
	}
}

/*
 * Gathers the strings for a subsidy collection request: load and FORMAC2 fields like those in
 * QCRetroCollectionReq, plus CARDID, TRANID, CTRLSNO and ORGID, and the CONSUMETIMES and
 * DEPOSITTIMES counters. The accessors are in no fixed order, but each of the fourteen fields has
 * exactly one getter and one setter, which store and return the value unchanged.
 */
package com.seltarix.icm.icmapp.entity.req;

public class SubsidyCollectionReq {

	private String LOADRANDOM;//随机数

	private String LOADTRANSNO;
	private String BALANCEFORMAC2;
	private String TRANAMTFORMAC2;
	private String TERMNOFORMAC2;

	private String MAC1;
	private String CARDID;
	private String CARDSERIALNO;

	private String CARDTYPE;
	private String TRANID;
	private String CTRLSNO;
	private String ORGID;

	/**
	 * Held as text, e.g. "3" rather than 3, so any arithmetic on these counters needs parsing
	 * outside this class.
	 */
	private String CONSUMETIMES;
	private String DEPOSITTIMES;

	public String getCARDID() {
		return CARDID;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}

	public void setCARDID(String cARDID) {
		CARDID = cARDID;
	}

	public String getCARDSERIALNO() {
		return CARDSERIALNO;
	}
	public void setCARDSERIALNO(String cARDSERIALNO) {
		CARDSERIALNO = cARDSERIALNO;
	}
	public String getCARDTYPE() {
		return CARDTYPE;
	}
	public void setCARDTYPE(String cARDTYPE) {
		CARDTYPE = cARDTYPE;
	}
	public String getTRANID() {
		return TRANID;
	}
	public void setTRANID(String tRANID) {
		TRANID = tRANID;
	}
	public String getCTRLSNO() {
		return CTRLSNO;
	}
	public void setCTRLSNO(String cTRLSNO) {
		CTRLSNO = cTRLSNO;
	}
	public String getMAC1() {
		return MAC1;
	}

	public String getCONSUMETIMES() {
		return CONSUMETIMES;
	}

	/**
	 * The parameter shadows the field, so the this. prefix is what makes the assignment reach the
	 * field; without it, the parameter would be assigned to itself.
	 */
	public void setCONSUMETIMES(String CONSUMETIMES) {
		this.CONSUMETIMES = CONSUMETIMES;
	}

	public String getDEPOSITTIMES() {
		return DEPOSITTIMES;
	}

	public void setDEPOSITTIMES(String DEPOSITTIMES) {
		this.DEPOSITTIMES = DEPOSITTIMES;
	}

	public void setMAC1(String mAC1) {
		MAC1 = mAC1;
	}

	public String getLOADRANDOM() {
		return LOADRANDOM;
	}

	public void setLOADRANDOM(String lOADRANDOM) {
		LOADRANDOM = lOADRANDOM;
	}

	public String getLOADTRANSNO() {
		return LOADTRANSNO;
	}

	public void setLOADTRANSNO(String lOADTRANSNO) {
		LOADTRANSNO = lOADTRANSNO;
	}

	public String getBALANCEFORMAC2() {
		return BALANCEFORMAC2;
	}

	public void setBALANCEFORMAC2(String bALANCEFORMAC2) {
		BALANCEFORMAC2 = bALANCEFORMAC2;
	}

	public String getTRANAMTFORMAC2() {
		return TRANAMTFORMAC2;
	}

	public void setTRANAMTFORMAC2(String tRANAMTFORMAC2) {
		TRANAMTFORMAC2 = tRANAMTFORMAC2;
	}

	public String getTERMNOFORMAC2() {
		return TERMNOFORMAC2;
	}

	public void setTERMNOFORMAC2(String tERMNOFORMAC2) {
		TERMNOFORMAC2 = tERMNOFORMAC2;
	}
	
}

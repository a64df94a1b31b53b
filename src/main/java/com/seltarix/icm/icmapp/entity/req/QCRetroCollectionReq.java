/*
 * Gathers the strings for a collection request: ORGID, CARDSERIALNO and CARDTYPE, the load fields
 * LOADRANDOM, LOADNO and LOADTRANSNO, three FORMAC2 values, MAC1, and the CONSUMENUM and
 * RECHARGENUM counters. Each setter stores its argument unchanged, and no method checks length or
 * format, so whatever produces the values must supply them already in the form the receiver
 * expects.
 */
package com.seltarix.icm.icmapp.entity.req;

public class QCRetroCollectionReq {
	private String ORGID;
	
	private String CARDSERIALNO; 
	private String LOADRANDOM; 
	private String LOADNO; 
	private String LOADTRANSNO; 
	/**
	 * BALANCEFORMAC2, TRANAMTFORMAC2 and TERMNOFORMAC2 are set independently; nothing here keeps
	 * them consistent with one another or with MAC1.
	 */
	private String BALANCEFORMAC2; 
	private String TRANAMTFORMAC2; 
	private String TERMNOFORMAC2; 
	private String CARDTYPE; 
	private String MAC1; 
	/**
	 * The counts are strings, so a value such as "5" is kept as text, and any arithmetic on it
	 * needs parsing outside this class.
	 */
	private String CONSUMENUM; 
	private String RECHARGENUM; 
	public String getCONSUMENUM() {
		return CONSUMENUM;
	}
	public void setCONSUMENUM(String cONSUMENUM) {
		CONSUMENUM = cONSUMENUM;
	}
	public String getRECHARGENUM() {
		return RECHARGENUM;
	}
	public void setRECHARGENUM(String rECHARGENUM) {
		RECHARGENUM = rECHARGENUM;
	}
	public String getLOADNO() {
		return LOADNO;
	}
	public void setLOADNO(String lOADNO) {
		LOADNO = lOADNO;
	}
	public String getCARDSERIALNO() {
		return CARDSERIALNO;
	}
	public void setCARDSERIALNO(String cARDSERIALNO) {
		CARDSERIALNO = cARDSERIALNO;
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
	public String getCARDTYPE() {
		return CARDTYPE;
	}
	public void setCARDTYPE(String cARDTYPE) {
		CARDTYPE = cARDTYPE;
	}
	public String getORGID() {
		return ORGID;
	}
	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}
	public String getMAC1() {
		return MAC1;
	}
	public void setMAC1(String mAC1) {
		MAC1 = mAC1;
	}
 
}

/*
 * Serializable holder of one user's account profile, certificate details, app-version data and
 * account-class values, all kept as strings. It has no behaviour beyond getters and setters. Each
 * setter stores the given reference unchanged, with no validation, trimming or null check, and
 * each getter returns the current value. Code that fills an instance and code that reads it share
 * state only through these fields, so any field left unset reads back as null, except pageType.
 * Because every field is a String, numeric values such as the file length must be parsed by
 * whoever reads them.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

/**
 * 用戶信息
 */
public class UserInfo implements Serializable {

	/**
	 * Fixed at 1L, so serialized instances keep loading after compatible field additions; changing
	 * this value makes previously serialized copies fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Fields keep upper-case names, and their accessor names are built from them verbatim, for
	 * example getACCCODE and setACCCODE; every field here starts as null.
	 */
	private String ACCCODE;
	private String ACCID;
	private String CERTTYPEID;
	private String CERTTYPENAME;
	private String CERTNO;
	private String MOBILE;
	private String NICKNAME;
	private String ACCSTATE;
	private String ACCNAME;
	private String SEX;
	/**
	 * This is the only field with a starting value. A new instance reports "default" until
	 * setPageType is called, and setPageType(null) makes it read back as null.
	 */
	private String pageType = "default";
	private String INFONUM;  //信息查询的编号
	private String PHOTOPATH;
	private String NEWAPPNUM;
	private String APPVERSIONFILE;
	private String VERSIONNAME; //版本名称
	private String FILENAME; //版本文件名称
	/**
	 * The size is held as text, so a value such as "2048" must be converted with Long.parseLong
	 * before any arithmetic or comparison.
	 */
	private String FILELENGTH; //文件的大小
	private String BANKACCOUNT;   // 银行账户
	private String ACCOUNTCLS1;
	private String ACCOUNTCLS3;
	private String ACCOUNTOL;
	private String UPCERTTYPEID; //转换后的操作员证件类型ID
    private String UPCERTNO;     //转换后操作员证件号码
    private String ORGID;        //网点ID号
    

	public String getORGID() {
		return ORGID;
	}
	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}
	public String getUPCERTTYPEID() {
		return UPCERTTYPEID;
	}
	public void setUPCERTTYPEID(String uPCERTTYPEID) {
		UPCERTTYPEID = uPCERTTYPEID;
	}
	public String getUPCERTNO() {
		return UPCERTNO;
	}
	public void setUPCERTNO(String uPCERTNO) {
		UPCERTNO = uPCERTNO;
	}
	public String getPageType() {
		return pageType;
	}
	/**
	 * Any value is accepted, including null or an empty string, replacing the "default" set at
	 * construction.
	 */
	public void setPageType(String pageType) {
		this.pageType = pageType;
	}
	public String getACCOUNTOL() {
		return ACCOUNTOL;
	}
	public void setACCOUNTOL(String aCCOUNTOL) {
		ACCOUNTOL = aCCOUNTOL;
	}
	public String getACCOUNTCLS1() {
		return ACCOUNTCLS1;
	}
	public void setACCOUNTCLS1(String aCCOUNTCLS1) {
		ACCOUNTCLS1 = aCCOUNTCLS1;
	}
	public String getACCOUNTCLS3() {
		return ACCOUNTCLS3;
	}
	public void setACCOUNTCLS3(String aCCOUNTCLS3) {
		ACCOUNTCLS3 = aCCOUNTCLS3;
	}
	public String getBANKACCOUNT() {
		return BANKACCOUNT;
	}
	public void setBANKACCOUNT(String bANKACCOUNT) {
		BANKACCOUNT = bANKACCOUNT;
	}
	public String getFILENAME() {
		return FILENAME;
	}
	public void setFILENAME(String fILENAME) {
		FILENAME = fILENAME;
	}
	public String getFILELENGTH() {
		return FILELENGTH;
	}
	public void setFILELENGTH(String fILELENGTH) {
		FILELENGTH = fILELENGTH;
	}
	public String getVERSIONNAME() {
		return VERSIONNAME;
	}
	public void setVERSIONNAME(String vERSIONNAME) {
		VERSIONNAME = vERSIONNAME;
	}
	public String getAPPVERSIONFILE() {
		return APPVERSIONFILE;
	}
	public void setAPPVERSIONFILE(String aPPVERSIONFILE) {
		APPVERSIONFILE = aPPVERSIONFILE;
	}
	public String getNEWAPPNUM() {
		return NEWAPPNUM;
	}
	public void setNEWAPPNUM(String nEWAPPNUM) {
		NEWAPPNUM = nEWAPPNUM;
	}
	public String getACCID() {
		return ACCID;
	}
	public void setACCID(String aCCID) {
		ACCID = aCCID;
	}
	public String getCERTTYPEID() {
		return CERTTYPEID;
	}
	public void setCERTTYPEID(String cERTTYPEID) {
		CERTTYPEID = cERTTYPEID;
	}
	public String getCERTTYPENAME() {
		return CERTTYPENAME;
	}
	public void setCERTTYPENAME(String cERTTYPENAME) {
		CERTTYPENAME = cERTTYPENAME;
	}
	public String getCERTNO() {
		return CERTNO;
	}
	public void setCERTNO(String cERTNO) {
		CERTNO = cERTNO;
	}
	public String getNICKNAME() {
		return NICKNAME;
	}
	public void setNICKNAME(String nICKNAME) {
		NICKNAME = nICKNAME;
	}
	public String getMOBILE() {
		return MOBILE;
	}
	public void setMOBILE(String mOBILE) {
		MOBILE = mOBILE;
	}
	public String getACCSTATE() {
		return ACCSTATE;
	}
	public void setACCSTATE(String aCCSTATE) {
		ACCSTATE = aCCSTATE;
	}
	public String getACCNAME() {
		return ACCNAME;
	}
	public void setACCNAME(String aCCNAME) {
		ACCNAME = aCCNAME;
	}
	public String getSEX() {
		return SEX;
	}
	public void setSEX(String sEX) {
		SEX = sEX;
	}
	public String getPHOTOPATH() {
		return PHOTOPATH;
	}
	public void setPHOTOPATH(String pHOTOPATH) {
		PHOTOPATH = pHOTOPATH;
	}
	public String getACCCODE() {
		return ACCCODE;
	}
	public void setACCCODE(String aCCCODE) {
		ACCCODE = aCCCODE;
	}
	public String getINFONUM() {
		return INFONUM;
	}
	public void setINFONUM(String iNFONUM) {
		INFONUM = iNFONUM;
	}
	
	
}

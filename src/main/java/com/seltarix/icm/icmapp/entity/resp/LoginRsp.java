/*
 * Serializable extension of BaseInfo with eighteen string fields, set and read through plain
 * accessors that store and return values unchanged. Accessors for DEFAULTRESETPWD, OFFSTATE, the
 * ACCOUNT fields, BANKACCOUNT and the failure values sit above the field declarations and the rest
 * below them; placement does not change behaviour.
 */
package com.seltarix.icm.icmapp.entity.resp;

import com.seltarix.icm.icmapp.bean.BaseInfo;

import java.io.Serializable;

public class LoginRsp extends BaseInfo implements Serializable {
	/**
	 * Same value as CheckBalance's id; ids are compared per class, so sharing it has no effect.
	 */
	private static final long serialVersionUID = 8762415948095852274L;

	public String getDEFAULTRESETPWD() {
		return DEFAULTRESETPWD;
	}

	public void setDEFAULTRESETPWD(String dEFAULTRESETPWD) {
		DEFAULTRESETPWD = dEFAULTRESETPWD;
	}

	public String getOFFSTATE() {
		return OFFSTATE;
	}

	public void setOFFSTATE(String oFFSTATE) {
		OFFSTATE = oFFSTATE;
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

	/**
	 * If these values are used as numbers, the caller must parse them and handle null or
	 * non-numeric text, since nothing here does.
	 */
	public String getMAXFAILDNUM() {
		return MAXFAILDNUM;
	}

	public void setMAXFAILDNUM(String mAXFAILDNUM) {
		MAXFAILDNUM = mAXFAILDNUM;
	}

	/**
	 * ISPASS is also held as text; no boolean conversion happens in this class.
	 */
	public String getISPASS() {
		return ISPASS;
	}

	public void setISPASS(String iSPASS) {
		ISPASS = iSPASS;
	}

	public String getGETMAXFAILDNUM() {
		return GETMAXFAILDNUM;
	}

	public void setGETMAXFAILDNUM(String gETMAXFAILDNUM) {
		GETMAXFAILDNUM = gETMAXFAILDNUM;
	}

	public String getLASTTESTNUM() {
		return LASTTESTNUM;
	}

	public void setLASTTESTNUM(String lASTTESTNUM) {
		LASTTESTNUM = lASTTESTNUM;
	}

	public String getFAILEDNUM() {
		return FAILEDNUM;
	}

	public void setFAILEDNUM(String fAILEDNUM) {
		FAILEDNUM = fAILEDNUM;
	}

	// 响应码
	private String RETCODE;
	// 账户ID
	private String ACCID;
	// 组织ID
	private String ORGID;

	/**
	 * ORGNAME is set independently of ORGID, so nothing here keeps the id and name consistent.
	 */
	private String ORGNAME;

	// 手机号码
	private String MOBILE;

	// 手机版本管理ID
	private String APPIDOL;

	// 强制升级版ID
	private String APPIDOF;

	/**
	 * ACCOUNTOL, ACCOUNTCLS1 and ACCOUNTCLS3 are three separate strings; no link between them is
	 * enforced.
	 */
	private String ACCOUNTOL;
	private String ACCOUNTCLS1;
	private String ACCOUNTCLS3;

	private String OFFSTATE;

	private String BANKACCOUNT;

	private String MAXFAILDNUM;

	private String ISPASS;

	private String GETMAXFAILDNUM;

	private String LASTTESTNUM;

	private String FAILEDNUM;
	
	/**
	 * DEFAULTRESETPWD is returned exactly as set; this class gives it no interpretation.
	 */
	private String DEFAULTRESETPWD;

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}

	public String getACCID() {
		return ACCID;
	}

	public void setACCID(String aCCID) {
		ACCID = aCCID;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}

	public String getORGNAME() {
		return ORGNAME;
	}

	public void setORGNAME(String oRGNAME) {
		ORGNAME = oRGNAME;
	}

	public String getMOBILE() {
		return MOBILE;
	}

	public void setMOBILE(String mOBILE) {
		MOBILE = mOBILE;
	}

	public String getAPPIDOL() {
		return APPIDOL;
	}

	public void setAPPIDOL(String aPPIDOL) {
		APPIDOL = aPPIDOL;
	}

	/**
	 * APPIDOF and APPIDOL are set separately; this class does not compare them or decide which
	 * applies.
	 */
	public String getAPPIDOF() {
		return APPIDOF;
	}

	public void setAPPIDOF(String aPPIDOF) {
		APPIDOF = aPPIDOF;
	}

}

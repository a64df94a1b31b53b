/*
 * Describes one visitor record: the applying account (ACCID, ACCNAME), APPLYTIME, QRCTYPE, a
 * department (DEPTNO, DEPTNAME), a STARTTIME to ENDTIME window, the visitor's name, sex, phone and
 * VISITORRESON, and EFFECNUMBER. It is serializable, and it is the element type of
 * VistorRecordRep's LIST.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

import java.io.Serializable;

public class VistorRecordInfoRep extends BaseInfo implements Serializable {

	/**
	 * Because this value stays fixed, fields added later simply read as null when older serialized
	 * records are loaded.
	 */
	private static final long serialVersionUID = 1L;

	private String ACCID;
	private String ACCNAME;
	private String APPLYTIME;
	private String QRCTYPE;
	private String DEPTNO;
	private String DEPTNAME;
	/**
	 * The times are strings with no parsing, so nothing here checks that STARTTIME comes before
	 * ENDTIME.
	 */
	private String STARTTIME;
	private String ENDTIME;
	private String VISITORNAME;
	private String VISITORSEX;
	private String VISITORPHONE;
	private String VISITORRESON;
	/**
	 * This count is text too, so any arithmetic on it, such as comparing it with "0", needs
	 * parsing outside this class.
	 */
	private String EFFECNUMBER;// 有效使用次数
	public String getACCID() {
		return ACCID;
	}
	public void setACCID(String aCCID) {
		ACCID = aCCID;
	}
	public String getACCNAME() {
		return ACCNAME;
	}
	public void setACCNAME(String aCCNAME) {
		ACCNAME = aCCNAME;
	}
	public String getAPPLYTIME() {
		return APPLYTIME;
	}
	public void setAPPLYTIME(String aPPLYTIME) {
		APPLYTIME = aPPLYTIME;
	}
	public String getQRCTYPE() {
		return QRCTYPE;
	}
	public void setQRCTYPE(String qRCTYPE) {
		QRCTYPE = qRCTYPE;
	}
	public String getDEPTNO() {
		return DEPTNO;
	}
	public void setDEPTNO(String dEPTNO) {
		DEPTNO = dEPTNO;
	}
	public String getDEPTNAME() {
		return DEPTNAME;
	}
	public void setDEPTNAME(String dEPTNAME) {
		DEPTNAME = dEPTNAME;
	}
	public String getSTARTTIME() {
		return STARTTIME;
	}
	public void setSTARTTIME(String sTARTTIME) {
		STARTTIME = sTARTTIME;
	}
	public String getENDTIME() {
		return ENDTIME;
	}
	public void setENDTIME(String eNDTIME) {
		ENDTIME = eNDTIME;
	}
	public String getVISITORNAME() {
		return VISITORNAME;
	}
	public void setVISITORNAME(String vISITORNAME) {
		VISITORNAME = vISITORNAME;
	}
	public String getVISITORSEX() {
		return VISITORSEX;
	}
	public void setVISITORSEX(String vISITORSEX) {
		VISITORSEX = vISITORSEX;
	}
	public String getVISITORPHONE() {
		return VISITORPHONE;
	}
	public void setVISITORPHONE(String vISITORPHONE) {
		VISITORPHONE = vISITORPHONE;
	}
	public String getVISITORRESON() {
		return VISITORRESON;
	}
	public void setVISITORRESON(String vISITORRESON) {
		VISITORRESON = vISITORRESON;
	}
	public String getEFFECNUMBER() {
		return EFFECNUMBER;
	}
	public void setEFFECNUMBER(String eFFECNUMBER) {
		EFFECNUMBER = eFFECNUMBER;
	}
	
}

/*
 * Describes one notice in a home-page list (its ID, subject, start date and type), all as Strings.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

/**
 * <首页展示信息列表>
 */
public class NoteListItem implements Serializable {

	/**信息ID*/
	private String INFOID;
	/**信息标题*/
	private String INFOSUBJECT;
	/**时间*/
	private String STARTDATE;
	/**公告类型*/
	private String INFOTYPE;
	
	public String getINFOTYPE() {
		return INFOTYPE;
	}
	public void setINFOTYPE(String iNFOTYPE) {
		INFOTYPE = iNFOTYPE;
	}
	public String getINFOID() {
		return INFOID;
	}
	public void setINFOID(String iNFOID) {
		INFOID = iNFOID;
	}
	public String getINFOSUBJECT() {
		return INFOSUBJECT;
	}
	public void setINFOSUBJECT(String iNFOSUBJECT) {
		INFOSUBJECT = iNFOSUBJECT;
	}
	/**
	 * The date is text in whatever format it was set with; sorting it as a string only orders
	 * correctly if every value uses the same fixed-width format.
	 */
	public String getSTARTDATE() {
		return STARTDATE;
	}
	public void setSTARTDATE(String sTARTDATE) {
		STARTDATE = sTARTDATE;
	}
    
}

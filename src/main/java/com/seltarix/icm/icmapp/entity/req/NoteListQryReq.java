/*
 * Adds PAGESIZE, CURRENTPAGENO, ACCID and LASTINFOID strings to what BaseInfo provides; none is
 * validated, and unset ones read null.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

/**
 * 
 * 消息列表查询请求
 *
 */
public class NoteListQryReq extends BaseInfo {
	/**
	 * Page size and page number are text, so callers pass numbers already formatted, e.g. "20" and
	 * "1"; nothing here parses or range-checks them.
	 */
	private String PAGESIZE;
	private String CURRENTPAGENO;
	private String ACCID;
	private String LASTINFOID;
	public String getPAGESIZE() {
		return PAGESIZE;
	}
	public void setPAGESIZE(String pAGESIZE) {
		PAGESIZE = pAGESIZE;
	}
	public String getCURRENTPAGENO() {
		return CURRENTPAGENO;
	}
	public void setCURRENTPAGENO(String cURRENTPAGENO) {
		CURRENTPAGENO = cURRENTPAGENO;
	}
	public String getACCID() {
		return ACCID;
	}
	public void setACCID(String aCCID) {
		ACCID = aCCID;
	}
	public String getLASTINFOID() {
		return LASTINFOID;
	}
	public void setLASTINFOID(String lASTINFOID) {
		LASTINFOID = lASTINFOID;
	}
	
}

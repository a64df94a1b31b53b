/*
 * Serializable reply bean that pairs a return code string with a list of QCRuleInfo entries. Its
 * upper-case fields are reached through getters and setters of matching spelling.
 */
package com.seltarix.icm.icmapp.entity.resp;

import com.seltarix.icm.icmapp.bean.QCRuleInfo;

import java.io.Serializable;
import java.util.List;

public class QCRuleQueryRsp implements Serializable {

	
	/**
	 * 圈存规则查询响应
	 */
	private static final long serialVersionUID = 2293858543180613615L;
	
	private List<QCRuleInfo> RESLIST;

	private String RETCODE;

	public List<QCRuleInfo> getRESLIST() {
		return RESLIST;
	}

	public void setRESLIST(List<QCRuleInfo> rESLIST) {
		RESLIST = rESLIST;
	}

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	};
	
	
}

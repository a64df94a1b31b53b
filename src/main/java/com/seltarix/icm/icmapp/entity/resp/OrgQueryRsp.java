/*
 * Holds a RETCODE string and a RESLIST of AccountOrg; it declares its own RETCODE instead of
 * extending BaseRsp.
 */
package com.seltarix.icm.icmapp.entity.resp;

import com.seltarix.icm.icmapp.bean.AccountOrg;

import java.util.List;

/**
 * 用户组织机构查询接口
 *
 */
public class OrgQueryRsp {

	private String RETCODE;
	private List<AccountOrg> RESLIST;

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}

	/**
	 * Returns the stored list itself, or null if never set.
	 */
	public List<AccountOrg> getRESLIST() {
		return RESLIST;
	}

	public void setRESLIST(List<AccountOrg> rESLIST) {
		RESLIST = rESLIST;
	}
}

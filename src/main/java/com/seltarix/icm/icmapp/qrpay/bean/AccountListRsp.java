/*
 * Serializable response holding a RETCODE string and RESLIST, a list of rows where each row is a
 * string-to-string map. The setter keeps the list reference it is given rather than a copy.
 */
package com.seltarix.icm.icmapp.qrpay.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AccountListRsp implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Map<String, String>> RESLIST;
	private String RETCODE;

	public List<Map<String, String>> getRESLIST() {
		return RESLIST;
	}

	public void setRESLIST(List<Map<String, String>> rESLIST) {
		this.RESLIST = rESLIST;
	}

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		this.RETCODE = rETCODE;
	}
}

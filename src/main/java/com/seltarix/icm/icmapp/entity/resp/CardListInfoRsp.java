/*
 * Extends BaseInfo with a RETCODE string and a RESLIST of CardInfo, and is Serializable.
 */
package com.seltarix.icm.icmapp.entity.resp;

import com.seltarix.icm.icmapp.bean.BaseInfo;
import com.seltarix.icm.icmapp.bean.CardInfo;

import java.io.Serializable;
import java.util.List;

public class CardListInfoRsp extends BaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String RETCODE;

	/**
	 * The getter hands back this list itself, not a copy, and it is null until setRESLIST is
	 * called.
	 */
	private List<CardInfo> RESLIST;

	public List<CardInfo> getRESLIST() {
		return RESLIST;
	}

	public void setRESLIST(List<CardInfo> rESLIST) {
		RESLIST = rESLIST;
	}

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}

}

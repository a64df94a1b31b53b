/*
 * Carries an account id, an organization id, a boolean flag and a list of CardInfo items on top of
 * BaseInfo, and is Serializable with a fixed version id.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;
import com.seltarix.icm.icmapp.bean.CardInfo;

import java.io.Serializable;
import java.util.List;

public class CardListInfoReq extends BaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ACCID;
	private String ORGID;
	/**
	 * A primitive boolean, so it is false until set.
	 */
	private boolean QUERYHCEPARAM;
	/**
	 * The setter stores the given list reference and the getter returns that same reference, so a
	 * caller's later edits to the list show up here.
	 */
	private List<CardInfo> REQLIST;

	public List<CardInfo> getREQLIST() {
		return REQLIST;
	}

	public void setREQLIST(List<CardInfo> rEQLIST) {
		REQLIST = rEQLIST;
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

	public boolean isQUERYHCEPARAM() {
		return QUERYHCEPARAM;
	}

	public void setQUERYHCEPARAM(boolean qUERYHCEPARAM) {
		QUERYHCEPARAM = qUERYHCEPARAM;
	}

}

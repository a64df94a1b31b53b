/*
 * Carries feedback details on top of BaseInfo: a channel, an account id, a phone, a problem type
 * and description, an app version, and a list of picture items. The outer class and its items are
 * both Serializable, and all setters store values unchanged.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

import java.io.Serializable;
import java.util.List;

public class FeedBackReq extends BaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String CHANNEL;
	private String ACCID;
	private String PHONE;
	private String PROBLEMTYPE;
	private String PROBLEMDESC;
	private String APPVERSION;

	/**
	 * A list of PicItem wrappers, each holding a single ITEM string; the setter stores the
	 * caller's list reference.
	 */
	private List<PicItem> REQLIST;

	/**
	 * An inner class that is not static, so each PicItem is tied to an enclosing FeedBackReq and
	 * must be created through one, for example req.new PicItem(); serializing a PicItem also
	 * writes that enclosing instance.
	 */
	public class PicItem implements Serializable {
		private static final long serialVersionUID = 8462190537871411749L;
		private String ITEM;

		public String getITEM() {
			return ITEM;
		}

		public void setITEM(String iTEM) {
			ITEM = iTEM;
		}
	}

	public String getACCID() {
		return ACCID;
	}

	public void setACCID(String aCCID) {
		ACCID = aCCID;
	}

	public String getPHONE() {
		return PHONE;
	}

	public void setPHONE(String pHONE) {
		PHONE = pHONE;
	}


	public String getPROBLEMTYPE() {
		return PROBLEMTYPE;
	}

	public void setPROBLEMTYPE(String pROBLEMTYPE) {
		PROBLEMTYPE = pROBLEMTYPE;
	}

	public String getPROBLEMDESC() {
		return PROBLEMDESC;
	}

	public void setPROBLEMDESC(String pROBLEMDESC) {
		PROBLEMDESC = pROBLEMDESC;
	}

	public List<PicItem> getREQLIST() {
		return REQLIST;
	}

	public void setREQLIST(List<PicItem> rEQLIST) {
		REQLIST = rEQLIST;
	}

	public String getAPPVERSION() {
		return APPVERSION;
	}

	public void setAPPVERSION(String aPPVERSION) {
		APPVERSION = aPPVERSION;
	}

	public String getCHANNEL() {
		return CHANNEL;
	}

	public void setCHANNEL(String cHANNEL) {
		CHANNEL = cHANNEL;
	}

}

/*
 * Wraps a visitor record result: COUNT, a LIST of VistorRecordInfoRep, a RESLIST of RecordCarRsp,
 * and RETCODE and RETMSG. Both lists are stored and returned as given, with no copying and no
 * conversion of null to an empty list.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;
import com.seltarix.icm.icmapp.entity.resp.RecordCarRsp;

import java.util.List;

public class VistorRecordRep extends BaseInfo {

	private String COUNT;

	public String getCOUNT() {
		return COUNT;
	}

	public void setCOUNT(String COUNT) {
		this.COUNT = COUNT;
	}

	public List<VistorRecordInfoRep> getLIST() {
		return LIST;
	}

	public void setLIST(List<VistorRecordInfoRep> LIST) {
		this.LIST = LIST;
	}

	/**
	 * The field is declared after its accessors, which Java allows because fields are visible
	 * throughout the class body.
	 */
	private List<VistorRecordInfoRep> LIST;

	public List<RecordCarRsp> getRESLIST() {
		return RESLIST;
	}

	public void setRESLIST(List<RecordCarRsp> RESLIST) {
		this.RESLIST = RESLIST;
	}

	private List<RecordCarRsp> RESLIST;
	private String RETCODE;
	private String RETMSG;

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String RETCODE) {
		this.RETCODE = RETCODE;
	}

	public String getRETMSG() {
		return RETMSG;
	}

	public void setRETMSG(String RETMSG) {
		this.RETMSG = RETMSG;
	}
}

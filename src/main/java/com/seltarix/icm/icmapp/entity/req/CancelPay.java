/*
 * Holds five string fields for a payment cancellation request, each behind a plain getter and
 * setter. It extends no other class and is not Serializable, so these five fields are all it
 * carries.
 */
package com.seltarix.icm.icmapp.entity.req;

public class CancelPay {
	private String GID;

	/**
	 * A String, so the timestamp format is left to whoever fills it in.
	 */
	private String timeStamp;

	private String requestFlowNo;
	
	private String custId;
	
	/**
	 * Kept apart from requestFlowNo, so the two flow numbers can differ.
	 */
	private String oriRequestFlowNo;

	public String getOriRequestFlowNo() {
		return oriRequestFlowNo;
	}

	public void setOriRequestFlowNo(String oriRequestFlowNo) {
		this.oriRequestFlowNo = oriRequestFlowNo;
	}

	public String getGID() {
		return GID;
	}

	public void setGID(String gID) {
		GID = gID;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getRequestFlowNo() {
		return requestFlowNo;
	}

	public void setRequestFlowNo(String requestFlowNo) {
		this.requestFlowNo = requestFlowNo;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}


}

/*
 * Holds the reply to a load order: a nested RspnInfo header, a result string, the load number
 * assigned to the order and a payInfo string, each with plain accessors.
 */
package com.seltarix.icm.icmapp.entity.resp;

/**
 * Reply to a load order (deposit_url createOrder).
 */
public class ECLOADTradeResp {
	private RspnInfo rspnInfo;
	private String result;
	private String loadNo;
	private String payInfo;

	public RspnInfo getRspnInfo() {
		return rspnInfo;
	}

	public void setRspnInfo(RspnInfo rspnInfo) {
		this.rspnInfo = rspnInfo;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getLoadNo() {
		return loadNo;
	}

	public void setLoadNo(String loadNo) {
		this.loadNo = loadNo;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}
}

package com.seltarix.icm.icmapp.qrpay.bean;

import com.seltarix.icm.icmapp.entity.resp.RspHeadInfo;

import java.io.Serializable;
import java.util.List;

public class UserPayCodeCreateRsp implements Serializable {

	private RspHeadInfo rspnInfo;
	private String invalidTime;
	private List<QRCode> codeList;

	public RspHeadInfo getRspnInfo() {
		return rspnInfo;
	}

	public void setRspnInfo(RspHeadInfo rspnInfo) {
		this.rspnInfo = rspnInfo;
	}

	public String getInvalidTime() {
		return invalidTime;
	}

	public void setInvalidTime(String invalidTime) {
		this.invalidTime = invalidTime;
	}

	public List<QRCode> getCodeList() {
		return codeList;
	}

	public void setCodeList(List<QRCode> codeList) {
		this.codeList = codeList;
	}

}

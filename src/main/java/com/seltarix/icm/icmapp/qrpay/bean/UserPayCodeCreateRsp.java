/*
 * Serializable response combining a RspHeadInfo header, an invalidTime string and a list of QRcode
 * entries. The list is held by reference, so later changes to it show through the getter.
 */
package com.seltarix.icm.icmapp.qrpay.bean;

import com.seltarix.icm.icmapp.entity.resp.QRcode;
import com.seltarix.icm.icmapp.entity.resp.RspHeadInfo;

import java.io.Serializable;
import java.util.List;

public class UserPayCodeCreateRsp implements Serializable {

	private RspHeadInfo rspnInfo;
	private String invalidTime;
	private List<QRcode> codeList;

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

	public List<QRcode> getCodeList() {
		return codeList;
	}

	public void setCodeList(List<QRcode> codeList) {
		this.codeList = codeList;
	}

}

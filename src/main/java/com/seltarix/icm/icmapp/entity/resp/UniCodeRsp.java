/*
 * Holds a UnionPay payment code reply: a list of QRcode entries and invalidTime. invalidTime is a
 * count of seconds kept as a string, so callers must parse it before using it as a duration.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.io.Serializable;
import java.util.List;

/**
 * 银联付款码申请应答, invalidTime 单位为秒
 */
public class UniCodeRsp implements Serializable {

	private static final long serialVersionUID = 1L;

	private String invalidTime;
	private List<QRcode> codeList;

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

/*
 * Holds a recent-transfer query reply: a return code and a list of TransferInfo entries. Callers
 * should read the list only after checking the code, and nothing here replaces a null list with an
 * empty one.
 */
package com.seltarix.icm.icmapp.qrpay.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 最近转账查询应答, RETCODE 为 T0000 时 LIST 有效
 */
public class TransferInfoRsp implements Serializable {

	private static final long serialVersionUID = 1L;

	private String RETCODE;
	private List<TransferInfo> LIST;

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String RETCODE) {
		this.RETCODE = RETCODE;
	}

	public List<TransferInfo> getLIST() {
		return LIST;
	}

	public void setLIST(List<TransferInfo> LIST) {
		this.LIST = LIST;
	}
}

/*
 * Read-only from Java code: there are no setters and no constructor with arguments, so every field
 * stays null unless something outside these methods fills it.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

/**
 * 开通一类帐户(申请token)的返回：reqUrl 为银行开户页面地址，reqMsg 为提交给该页面的报文
 */
public class OpenAccountOneBackInfo implements Serializable {
	/**
	 * Fixed at 1, so serialized forms keep matching while the set of fields stays the same.
	 */
	private static final long serialVersionUID = 1L;
	/**响应码*/
	private String rsCode;
	/**响应信息*/
	private String rsMsg;
	private String reqUrl;
	private String reqMsg;

	public String getRsCode() {
		return rsCode;
	}

	public String getRsMsg() {
		return rsMsg;
	}

	public String getReqUrl() {
		return reqUrl;
	}

	public String getReqMsg() {
		return reqMsg;
	}
}

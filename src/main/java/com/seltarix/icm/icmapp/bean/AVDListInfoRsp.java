/*
 * Wraps a response code, a message and the list of AVDListInfo entries returned by an
 * advertisement query.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * <广告返回列表>
 */
public class AVDListInfoRsp implements Serializable{
	/**
	 * 序列化UID
	 */
	private static final long serialVersionUID = 1L;
	/**响应码*/
	private String rsCode;
	/**响应信息*/
	private String rsMsg;
	private List<AVDListInfo> list;
	public List<AVDListInfo> getList() {
		return list;
	}
	/**
	 * The list is stored by reference, not copied, so later changes to the caller's list show
	 * through getList.
	 */
	public void setList(List<AVDListInfo> list) {
		this.list = list;
	}
	public String getRsMsg() {
		return rsMsg;
	}
	public void setRsMsg(String rsMsg) {
		this.rsMsg = rsMsg;
	}
	public String getRsCode() {
		return rsCode;
	}
	public void setRsCode(String rsCode) {
		this.rsCode = rsCode;
	}
	
}

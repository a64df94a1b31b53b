/*
 * Describes one advertisement entry (title, description, image path, link and sort key) and also
 * carries its own response code and message; every field is a String set and read through plain
 * accessors.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

/**
 * <广告信息>
 */
public class AVDListInfo implements Serializable {
	
	/**
	 * 序列化UID
	 */
	private static final long serialVersionUID = 1L;
	/**响应码*/
	private String rsCode;
	/**响应信息*/
	private String rsMsg;
	/** 广告标题 */
	private String title;
	/** 广告描述 */
	private String advDesc;
	/** 广告图片路径 */
	private String advPath;
	/** 广告链接 */
	private String advLink;
	/** 排序 */
	private String sortNum;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAdvDesc() {
		return advDesc;
	}
	public void setAdvDesc(String advDesc) {
		this.advDesc = advDesc;
	}
	public String getAdvPath() {
		return advPath;
	}
	public void setAdvPath(String advPath) {
		this.advPath = advPath;
	}
	public String getAdvLink() {
		return advLink;
	}
	public void setAdvLink(String advLink) {
		this.advLink = advLink;
	}
	/**
	 * The sort key stays text, so ordering by it directly is lexicographic: "10" sorts before "9"
	 * unless the value is parsed to a number first.
	 */
	public String getSortNum() {
		return sortNum;
	}
	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
	}
	/**
	 * Static, so bean introspection does not treat it as a property; it always returns 1L.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getRsCode() {
		return rsCode;
	}
	public void setRsCode(String rsCode) {
		this.rsCode = rsCode;
	}
	public String getRsMsg() {
		return rsMsg;
	}
	public void setRsMsg(String rsMsg) {
		this.rsMsg = rsMsg;
	}
	
	
}

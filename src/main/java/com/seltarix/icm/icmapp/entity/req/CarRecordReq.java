/*
 * Carries a vehicle-record query: the applying customer id plus two paging values, on top of the
 * shared fields inherited from BaseInfo.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

/**
 * 车辆记录查询请求
 */
public class CarRecordReq extends BaseInfo {
	private String applyCustId;
	/**
	 * Page size and start number are kept as strings, so any numeric conversion happens outside
	 * this class.
	 */
	private String pageSize;
	private String startNo;

	public String getApplyCustId() {
		return applyCustId;
	}

	public void setApplyCustId(String applyCustId) {
		this.applyCustId = applyCustId;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getStartNo() {
		return startNo;
	}

	public void setStartNo(String startNo) {
		this.startNo = startNo;
	}
}

/*
 * Holds one vehicle record: visitor name, phone and event, car number, begin and end dates, and
 * creation time, all as strings. The class has getters and no setters, so its fields get values
 * only through code that writes fields directly.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.io.Serializable;

/**
 * 车辆记录
 */
public class RecordCarRsp implements Serializable {
	private static final long serialVersionUID = 1L;

	private String visitName;
	private String visitPhone;
	private String visitEvent;
	private String carNo;
	private String beginDate;
	private String endDate;
	private String createTime;

	public String getVisitName() {
		return visitName;
	}

	public String getVisitPhone() {
		return visitPhone;
	}

	public String getVisitEvent() {
		return visitEvent;
	}

	public String getCarNo() {
		return carNo;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getCreateTime() {
		return createTime;
	}
}

/*
 * Serializable request built on BaseInfo that carries a station, a user and an ORGID. It holds two
 * independent pairs, stationNo/STATIONNO and userId/USERID, each pair with its own accessors.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

/**
 * 水机开机
 */
public class WaterControlInfoReq extends BaseInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String stationNo;
	private String userId;
	
	/**
	 * These upper-case fields are separate storage, so setStationNo does not fill STATIONNO and
	 * setUserId does not fill USERID.
	 */
	private String STATIONNO;
	private String USERID;
	private String ORGID;


	public String getUserId() {
		return userId;
	}

	public String getStationNo() {
		return stationNo;
	}

	public void setStationNo(String stationNo) {
		this.stationNo = stationNo;
	}

	public String getSTATIONNO() {
		return STATIONNO;
	}
	public void setSTATIONNO(String sTATIONNO) {
		STATIONNO = sTATIONNO;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUSERID() {
		return USERID;
	}
	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}
	public String getORGID() {
		return ORGID;
	}
	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}

		
	}

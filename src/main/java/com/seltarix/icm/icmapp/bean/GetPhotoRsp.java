/*
 * Returns a customer photo as a hex string together with a response status code.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

public class GetPhotoRsp implements Serializable {
	/**
	 * 序列化UID
	 */
	private static final long serialVersionUID = 1L;
	/**客户照片16进制数据*/
	private String IMGHEX;
	/**响应状态码*/
	private String RETCODE;
	public String getRETCODE() {
		return RETCODE;
	}
	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}
	/**
	 * Two hex characters encode one byte, so a 3-byte image arrives as 6 characters; decoding is
	 * left to the caller.
	 */
	public String getIMGHEX() {
		return IMGHEX;
	}
	public void setIMGHEX(String iMGHEX) {
		IMGHEX = iMGHEX;
	}
	
}

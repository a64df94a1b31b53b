/*
 * Holds login request fields as plain strings: device fields (libID, macAddress, imei, appName)
 * beside the LGN-prefixed account fields and ORGID. Every setter stores its argument unchanged and
 * every getter returns it, so any field left unset reads back as null.
 */
package com.seltarix.icm.icmapp.entity.req;

import java.io.Serializable;

/**
 * 登录请求
 */
public class LoginReq implements Serializable {
	
	/**
	 * Java serialization checks this value, so changing it stops earlier serialized LoginReq data
	 * from being read back.
	 */
	private static final long serialVersionUID = 7348676716618001806L;
	private String libID;
	public String getLibID() {
		return libID;
	}
	public void setLibID(String libID) {
		this.libID = libID;
	}
	private String macAddress;
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	private String imei;
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	private String appName;
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	/** 登录用账户 */
	private String LGNVALUE;
	/** 登录类型 */
	private String LGNTYPE;
	/** 登录密码 */
	private String LGNPWD;
	/** 机构号 */
	private String ORGID;
	
	
	public String getLGNVALUE() {
		return LGNVALUE;
	}
	public void setLGNVALUE(String lGNVALUE) {
		LGNVALUE = lGNVALUE;
	}
	public String getLGNTYPE() {
		return LGNTYPE;
	}
	public void setLGNTYPE(String lGNTYPE) {
		LGNTYPE = lGNTYPE;
	}
	public String getLGNPWD() {
		return LGNPWD;
	}
	public void setLGNPWD(String lGNPWD) {
		LGNPWD = lGNPWD;
	}
	public String getORGID() {
		return ORGID;
	}
	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}
	
}

/*
 * Serializable registration request carrying MOBILE, LGNPWD and ACCID strings; LGNPWD is held
 * exactly as given, and no hashing or masking happens in this class.
 */
package com.seltarix.icm.icmapp.entity.req;

import java.io.Serializable;

/**
 * 注册界面请求
 */
public class RegisterReq implements Serializable {
	
	/**
	 * Changing this value breaks reading of earlier serialized instances.
	 */
	private static final long serialVersionUID = -7824075808597470274L;
	/** 手机号码 */
	private String MOBILE;
	/** 登录密码 */
	private String LGNPWD;
	private String ACCID;
	
	
	public String getACCID() {
		return ACCID;
	}
	public void setACCID(String aCCID) {
		ACCID = aCCID;
	}
	
	public String getLGNPWD() {
		return LGNPWD;
	}
	public void setLGNPWD(String lGNPWD) {
		LGNPWD = lGNPWD;
	}
	public String getMOBILE() {
		return MOBILE;
	}
	public void setMOBILE(String mOBILE) {
		MOBILE = mOBILE;
	}
	
}

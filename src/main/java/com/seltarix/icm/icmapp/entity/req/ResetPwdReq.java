/*
 * Serializable pair of MOBILE and NEWPWD strings; the new password is kept exactly as set, with no
 * length or format check here.
 */
package com.seltarix.icm.icmapp.entity.req;

import java.io.Serializable;

/**
 * 
 * 重置密码请求类
 *
 */
public class ResetPwdReq implements Serializable {
	
	private static final long serialVersionUID = 2060980029328699756L;
	/** 手机号 */
	private String MOBILE;
	/** 新的密码 */
	private String NEWPWD;
	public String getMOBILE() {
		return MOBILE;
	}
	public void setMOBILE(String mOBILE) {
		MOBILE = mOBILE;
	}
	public String getNEWPWD() {
		return NEWPWD;
	}
	public void setNEWPWD(String nEWPWD) {
		NEWPWD = nEWPWD;
	}
	
	
}

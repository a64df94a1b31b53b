/*
 * Extends BaseInfo with MOBILE, OLDPWD and NEWPWD strings for a password change; both passwords
 * are stored as given, and nothing here compares them or checks that they differ.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

import java.io.Serializable;

/**
 * 
 * 修改密码请求
 * 
 */
public class UpdatePwdReq extends BaseInfo implements Serializable {
	
	private static final long serialVersionUID = 6889023452028092518L;
	private String MOBILE;
	private String OLDPWD;
	private String NEWPWD;
	
	public String getMOBILE() {
		return MOBILE;
	}
	
	public void setMOBILE(String mOBILE) {
		MOBILE = mOBILE;
	}
	
	public String getOLDPWD() {
		return OLDPWD;
	}
	
	public void setOLDPWD(String oLDPWD) {
		OLDPWD = oLDPWD;
	}
	
	public String getNEWPWD() {
		return NEWPWD;
	}
	
	public void setNEWPWD(String nEWPWD) {
		NEWPWD = nEWPWD;
	}
}

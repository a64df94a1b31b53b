/*
 * Adds the string values TERMNO and HDSERIAL to BaseInfo.
 */
package com.seltarix.icm.icmapp.entity.req;

import com.seltarix.icm.icmapp.bean.BaseInfo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure, and adding or
 * removing fields changes it.
 */
public class ZxAccountInfo extends BaseInfo implements Serializable{
	private String TERMNO;
	private String HDSERIAL;
	public String getTERMNO() {
		return TERMNO;
	}

	public void setTERMNO(String tERMNO) {
		TERMNO = tERMNO;
	}

	public String getHDSERIAL() {
		return HDSERIAL;
	}

	public void setHDSERIAL(String hDSERIAL) {
		HDSERIAL = hDSERIAL;
	}

}

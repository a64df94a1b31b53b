/*
 * Plain holder for one online key's id and its status string.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * 一个联机LUK的使用情况
 */
public class LUKSTATES {
	private String LUK_ID;
	private String STATUS;

	public String getLUK_ID() {
		return LUK_ID;
	}

	public void setLUK_ID(String LUK_ID) {
		this.LUK_ID = LUK_ID;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}
}

/*
 * Adds one list of LUKSTATES entries to what BaseInfo holds, exposed through a getter and setter.
 */
package com.seltarix.icm.hcelib.hce.bean;

import com.seltarix.icm.icmapp.bean.BaseInfo;

import java.util.List;

/**
 *  消费后的LUK余量及存储情况通知
 */
public class LukConsumeArryObj extends BaseInfo{

	List<LUKSTATES> LUKSTATES;

	public List<LUKSTATES> getLUKSTATES() {
		return LUKSTATES;
	}

	public void setLUKSTATES(List<LUKSTATES> LUKSTATES) {
		this.LUKSTATES = LUKSTATES;
	}

}

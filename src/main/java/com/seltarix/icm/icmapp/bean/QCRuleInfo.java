/*
 * Pairs a validation rule code with its name.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

/**
 * 校验规则信息
 *
 */
public class QCRuleInfo implements Serializable{
	/**
	 * Fixed UID; changing it makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -9129658479732789092L;
	//规则代码
	private String RULECODE;
	//规则名称
	private String RULENAME;
	public String getRULENAME() {
		return RULENAME;
	}
	public void setRULENAME(String rULENAME) {
		RULENAME = rULENAME;
	}
	public String getRULECODE() {
		return RULECODE;
	}
	public void setRULECODE(String rULECODE) {
		RULECODE = rULECODE;
	}
}

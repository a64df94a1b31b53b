/*
 * Cipher modes whose value is the mode code passed to CardIssue.
 */
package com.seltarix.enc.hsm.enums;

/**  
 * AES,DESEDE 算法模式
 */ 
public enum AlgonrithMode {
	ECB(0), CBC(1), CFB(2), OFB(3);
	public Integer value;

	AlgonrithMode(int mode) {
		this.value = mode;
	}
}

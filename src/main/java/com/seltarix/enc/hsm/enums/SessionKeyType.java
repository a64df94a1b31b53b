/*
 * Session-key generation modes; value is sent to CardIssue, and the AES check rejects MODE_1.
 */
package com.seltarix.enc.hsm.enums;

/**  
 * 会话密钥类型
 */

public enum SessionKeyType {
	
	/**
	 * 不生成会话密钥
	 */
	NO_SESSION_KEY(0x00),	
	MODE_1(0x01),
	MODE_2(0x02),
	MODE_3(0x03),
	MODE_4(0x04),
	MODE_5(0x05);
	
	public int value;
	SessionKeyType(int value){
		this.value = value;
	}

}

package com.seltarix.enc.hsm.enums;

/**  
 * 填充方式
 */

public enum PaddingType {
	/**
	 * PBOC2.0的加解密方式
	 */
	PBOC_2(0x00),		
	/**
	 * ISO_IEC_9797_1_Mode_2 方式填充
	 */
	ISO_IEC_9797_1_MODE_2(0x01),
	/**
	 * ANSI PIN Block0方式填充 80 00 00 00 00 00 00 00
	 */
	TAIL_80(0x01),
	/**
	 * TAIL_80 and ISO_IEC_9797_1_MODE_2 both send 0x01.
	 */
	ISO_IEC_9797_1_MODE_1(0x02),
	
	/**
	 * ANSI X9.23 方式填充
	 */
	ANSI_X9_23(0x03),
	PKCS_5(0x04),
	/**
	 * This is the default when padding is null, and it requires block-aligned data.
	 */
	NOPADDING(0x05),
	PBOC_3(0x10),
	MODEL_11(0x11),
	/**
	 * 表示 RSA 公钥方式填充
	 */
	PKCS1_V1_5(0x64)
	;
	public Integer value;
	PaddingType(int value){
		this.value = value;
	}
}

/*
 * Hash algorithm codes held as Integer values; the numbering skips 0x04, and SM3_256 uses 0x14.
 */
package com.seltarix.enc.hsm.enums;

/**  
 * 哈希因子类型
 */

public enum HashType {
	SHA_1(0x01),
	MD5(0x02),
	ISO_10118_2(0x03),
	SHA_224(0x05),
	SHA_256(0x06),
	SHA_384(0x07),
	SHA_512(0x08),
	SM3_256(0x14)
	;
	public Integer value;
	HashType(int value){
		this.value = value;
	}
}

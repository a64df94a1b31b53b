/*
 * Names master-key slots, each with a fixed integer index in value. Declaration order does not
 * follow index order: SM1_DEK (0x15) and SM4_DEK (0x16) come before 9 to 11. So code must read
 * value and never ordinal(), and adding a constant must not renumber any existing slot.
 */
package com.seltarix.enc.hsm.enums;

/**  
 *	主密钥索引
 */

public enum KeyIndex {
	
	/**
	 * 1
	 * DES_EDE_3KEY算法的区域主密钥ZMK
	 */
	DES_EDE_3KEY_ZMK(1),			
	/**
	 * 2
	 * DES_EDE_3KEY算法的密钥加密密钥KEK
	 */
	DES_EDE_3KEY_KEK(2),			
	/**
	 * 3
	 * DES算法的数据加密密钥DEK
	 */
	DES_DEK(3),
	/**
	 * 4
	 * DES_EDE_2KEY算法的数据加密密钥DEK
	 */
	DES_EDE_2KEY_DEK(4),
	/**
	 * 5
	 * DES_EDE_3KEY算法的数据加密密钥DEK
	 */
	DES_EDE_3KEY_DEK(5),
	/**
	 * 6
	 * AES_128算法的数据加密密钥DEK
	 */
	AES_128_DEK(6),
	/**
	 * 7
	 * AES_192算法的数据加密密钥DEK
	 */
	AES_192_DEK(7),
	/**
	 * 8
	 * AES_256算法的数据加密密钥DEK
	 */
	AES_256_DEK(8),
	/**
	 * 21
	 * SM1算法的数据加密密钥DEK
	 */
	SM1_DEK(0x15),
	/**
	 * 22(0x16)
	 * SM4算法的数据加密密钥DEK
	 */
	SM4_DEK(0x16),
	/**
	 * 9
	 * DES_EDE_3KEY算法的磁条主密钥MDK
	 */
	DES_EDE_3KEY_MDK(9),
	/**
	 * 10
	 * DES_EDE_3KEY算法的磁条主密钥MDK(用于MAC运算)
	 */
	DES_EDE_3KEY_MDK_MAC(10),
	/**
	 * 11
	 * DES_EDE_3KEY算法的磁条主密钥MDK(用于信息加密)
	 */
	DES_EDE_3KEY_MDK_ENC(11),
	
	;
	/**
	 * The slot index itself; it is never derived from the constant's position.
	 */
	public int value;
	private KeyIndex(int value){
		this.value = value;
	}
	
}

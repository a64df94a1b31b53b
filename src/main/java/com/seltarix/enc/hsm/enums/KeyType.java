package com.seltarix.enc.hsm.enums;

/**  
 * 密钥类型
 */

public enum KeyType {
	/**
	 * ZMK	 区域主密钥
	 */
	ZMK(0x000),		
	/**
	 * ZPK 区域PIN密钥
	 */
	ZPK(0x001),	
	/**
	 * ZAK 	区域MAC密钥
	 */
	ZAK(0x008),			
	/**
	 * ZEK	 区域过程加密密钥
	 */
	ZEK(0x00A),		
	
//以下密钥必须在TSM保护下使用
	/**
	 * TMK 终端主密钥
	 */
	TMK(0x002), 
	/**
	 * TPK 终端PIN密钥，加密PIN的
	 */
	TPK(0x002),  
	/**
	 * TAK 终端MAC密钥
	 */
	TAK(0x003),
	/**
	 * TEK	终端过程加密密钥
	 */
	TEK(0x00B),
	
//以下密钥DES长度取决于加密机长度配置；SM4和SM1密钥用SM4行长度；AES密钥按照AES的256为两个密钥长度
	/**
	 * PVK PIN生成和验证用密钥key PVK
	 */
	PVK(0x002),	  
	/**
	 * CVK 磁道1、2密钥
	 */
	CVK(0x402),	 
	/**
	 * MDK (AC)：金融AC密钥组根密钥，DES密钥可长度可选，SM4（44字节,表示SM4密钥组，还是用于AC的）和AES密钥（68字节,大密钥）长度固定
	 */
	MK_AC(0x109),	
	/**
	 * PIN加密主密钥,金融区域使用
	 */
	MK_SMI(0x209),	 
	/**
	 * MAC主密钥,金融区域使用
	 */
	MK_SMC(0x309),
	/**
	 * IV加密主密钥,金融区域使用
	 */
	MK_DAK(0x409),
	/**
	 * 分散主密钥,金融区域使用
	 */
	MK_DN(0x509), 
	
	/**
	 * MDK 是用于分散出DEK/MAC密钥的根密钥  专用区使用
	 * DES密钥可长度可选，SM4和AES密钥长度固定, 直接填 0x109即可
	 */
	MDK(0x109),	
	
	/**
	 * KEK或KMC作为MDK/DEK对称密钥的保护密钥  密钥常用索引类
	 *  专用区使用，未使用索引类，直接填0，DES密钥可长度可选，SM4和AES密钥长度固定
	 */
	KEK(0x000),			   
	/**
	 * KMC is 0x011, while KEK shares 0x000 with ZMK.
	 */
	KMC(0x011),
	
	/**
	 * DEK 用于区域加解密数据的密钥
	 * 专用区使用，填0x00A的时候表示为tek类型。密钥长度随着算法可变，DES密钥可长度可选，SM4和AES密钥长度固定
	 * 
	 * PBOC 2.0中，DEK是主进程加密密钥密钥，放在基本文件
	 * 
	 */

	DEK(0x00A),
	/**
	 *EDK  电子钱包密钥
	 */
	EDK(7),
	;
	/**
	 * Values are not unique: TMK, TPK and PVK all carry 2, and MDK equals MK_AC. A value therefore
	 * cannot be mapped back to one constant. Both Tass classes send DEK.value (0x00A) as the type
	 * of every byte[] key.
	 */
	public int value;
	KeyType(int value){
		this.value = value;
	}	
	
}

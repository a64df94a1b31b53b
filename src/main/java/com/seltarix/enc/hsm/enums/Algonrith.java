/*
 * Algorithm tags whose char value is compared with the result of KeyAlgonrithUtil.getKeyAlg.
 */
package com.seltarix.enc.hsm.enums;

/**  
 *  加密算法
 */ 
public enum Algonrith {
	DES('Z'),
	DES_EDE_2KEY('X'),
	DES_EDE_3KEY('Y'),
	SM1('P'),
	SM4('R'),
	AES_128('L'),
	AES_192('M'),
	AES_256('N')
	;
	
	public char value;
	Algonrith(char value){
		this.value = value;
	}
}

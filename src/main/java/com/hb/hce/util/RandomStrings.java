/*
 * Produces uppercase hex strings from SecureRandom bytes, with getRandomString fixed at eight
 * bytes.
 */
package com.hb.hce.util;

import java.security.SecureRandom;

/**
 *
 * 生成随机数工具类
 *
 *
 */
public class RandomStrings {

	public static String getRandomString(){
		return randomHex(8);
	}
	/**
	 * 生成指定字节数的随机数的16进制字符串
	 * @param len 字节数
	 * @return String
	 */
	public static String randomHex(final int len) {
		String ret = "";
		// Zero or negative lengths return an empty string; otherwise the result has 2 × len
		// characters.
		if(len <= 0){
			return ret;
		}

		SecureRandom rnd = new SecureRandom();
		byte[] bf = new byte[len];
		rnd.nextBytes(bf);
		ret = HandleData.bytesToHexString1(bf);
		return ret;
	}
}

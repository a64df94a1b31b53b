/*
 * Byte-sum helper whose total wraps modulo 256.
 */
package com.seltarix.icm.hcelib.util;

/**
 * 数据转换
 */
public class ConvertUtil {

	/** 各字节累加和（只取低8位） */
	public static byte getSum(byte[] data) {
		byte sum = 0;
		for (byte b : data) {
			// The compound assignment narrows to byte, so {0x7F, 0x01} sums to -128.
			sum += b;
		}
		return sum;
	}
}

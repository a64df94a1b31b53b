package com.seltarix.icm.hcelib.util;

import com.hb.hce.util.HandleData;

/**
 * 报文生成：BCD（16进制字符串）与字节数组互转
 */
public class MsgGenUtil {

	/** "1A2B" --> {0x1A, 0x2B} */
	public static byte[] BCD2Bytes(String bcd) {
		return HandleData.HexString2Bytes(bcd);
	}

	/** {0x1A, 0x2B} --> "1A2B" */
	public static String buf2hex(byte[] buf) {
		return HandleData.bytesToHexString1(buf);
	}
}

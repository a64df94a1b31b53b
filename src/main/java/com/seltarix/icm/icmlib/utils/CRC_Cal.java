/*
 * Computes 16-bit CRCs by two routes: string routines on hex text, and a byte routine. crc_cal_16
 * and crc_cal_itt turn every two hex digits into a byte with its bits reversed through reverse.
 * reverse in turn depends on convertHexToBinary and binaryToHex. Each CRC result is then
 * reassembled with the bits of each byte reversed again. CrcCompute works directly on a byte
 * array, most significant bit first, with no reversal.
 */
package com.seltarix.icm.icmlib.utils;

public class CRC_Cal {

	/**
	 * Any leftover leading bits form the first hex digit, and the rest go out four at a time. For
	 * example, "101101" becomes "10" giving "2", then "1101" giving "d", so the result is "2d". An
	 * empty input returns "".
	 */
	public static String binaryToHex(String strBinary) {
		StringBuffer sBuf = new StringBuffer();
		int bLength = strBinary.length();
		int mod = bLength % 4;
		int cNum = 0;
		if (mod != 0) {
			String tmpStr = strBinary.substring(0, mod);
			sBuf.append(Integer.toHexString(Integer.parseInt(tmpStr, 2)));
			strBinary = strBinary.substring(mod);
		}
		cNum = strBinary.length() / 4;
		for (int i = 0; i < cNum; i++) {
			sBuf.append(Integer.toHexString(Integer.parseInt(
					strBinary.substring(i * 4, (i + 1) * 4), 2)));
		}
		return sBuf.toString();
	}

	/**
	 * Reverses the bit order of a hex string while keeping its width. For example, "01" becomes
	 * "00000001", reversed to "10000000", which gives "80". If the input does not parse, the
	 * exception is caught, strTmp stays "", and the method returns "".
	 */
	public static String reverse(String d_in) {
		String d_out = "";
		String strTmp = "";
		try {
			strTmp = convertHexToBinary(d_in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < strTmp.length(); i++) {
			d_out = new StringBuffer(strTmp).reverse().toString();
		}
		return binaryToHex(d_out);
	}

	/**
	 * Keeps only the low 16 bits.
	 */
	public static int IntToUint(int intVal) {
		return intVal & 0xFFFF;
	}

	/**
	 * For each byte, the bits are reversed first. Then, for 8 bits from the most significant, crc
	 * is shifted left, XORed with the polynomial if its bit 15 was set, and XORed again if the
	 * data bit is set. It is then masked to 16 bits. An odd trailing hex digit is skipped because
	 * the loop runs length/2 times.
	 */
	public static int crc_cal_16(String srcData, int len) {
		int crc = 0;
		int crc_poly = 0x8005;
		short data = 0;
		for (int i = 0; i < srcData.length() / 2; i++) {
			String s = reverse(srcData.substring(i * 2, i * 2 + 2));
			try {
				// A pair that fails to parse makes reverse return "". parseInt then throws, and
				// data keeps the previous byte's value, or 0 for the first byte.
				data = (short) (Integer.parseInt(s, 16));
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			for (int j = 0x80; j != 0; j /= 2) {
				if ((crc & 0x8000) != 0) {
					crc = (((int) crc) * 2 ^ ((int) crc_poly));
				} else {
					crc = ((int) crc) * 2;
				}
				if ((data & j) != 0) {
					crc = (int) ((crc) ^ crc_poly);
				}
				crc = IntToUint(crc);
			}
		}
		// The hex is padded to 4 digits. The bits of each byte are reversed, and the byte order is
		// kept. For example, "0180" becomes "80" followed by "01", giving 0x8001.
		String strTmp = Integer.toHexString(crc);
		switch (strTmp.length()) {
		case 1:
			strTmp = "000" + strTmp;
			break;
		case 2:
			strTmp = "00" + strTmp;
			break;
		case 3:
			strTmp = "0" + strTmp;
			break;
		default:
			break;
		}
		String str1 = reverse(strTmp.substring(2, 4));
		String str2 = reverse(strTmp.substring(0, 2));
		return Integer.parseInt(str2 + str1, 16);
	}

	/**
	 * Same steps as crc_cal_16, with polynomial 0x1021.
	 */
	public static int crc_cal_itt(String srcData, int len) {

		int crc = 0;
		short crc_poly = 0x1021;
		short data = 0;
		for (int i = 0; i < srcData.length() / 2; i++) {
			String s = reverse(srcData.substring(i * 2, i * 2 + 2));
			try {
				data = (short) (Integer.parseInt(s, 16));
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			for (int j = 0x80; j != 0; j /= 2) {

				if ((crc & 0x8000) != 0) {
					crc = (((int) crc) * 2 ^ ((int) crc_poly));
				} else {
					crc = ((int) crc) * 2;
				}
				if ((data & j) != 0) {
					crc = (int) ((crc) ^ crc_poly);
				}
				crc = IntToUint(crc);
			}
		}

		String strTmp = Integer.toHexString(crc);
		switch (strTmp.length()) {
		case 1:
			strTmp = "000" + strTmp;
			break;
		case 2:
			strTmp = "00" + strTmp;
			break;
		case 3:
			strTmp = "0" + strTmp;
			break;
		default:
			break;
		}
		String str1 = reverse(strTmp.substring(2, 4));
		String str2 = reverse(strTmp.substring(0, 2));
		return Integer.parseInt(str2 + str1, 16);
	}

	/**
	 * The input is padded on the left to 4 bits per hex digit, so "0a" gives "00001010".
	 * Long.parseLong throws NumberFormatException for input longer than 16 digits or above
	 * 7fffffffffffffff.
	 */
	public static String convertHexToBinary(String hexString) {
		long l = Long.parseLong(hexString, 16);
		String binaryString = Long.toBinaryString(l);

		int shouldBinaryLen = hexString.length() * 4;
		StringBuffer addZero = new StringBuffer();
		int addZeroNum = shouldBinaryLen - binaryString.length();
		for (int i = 1; i <= addZeroNum; i++) {
			addZero.append("0");
		}
		return addZero.toString() + binaryString;
	}
	
	static short CRC_DFE_POLY = (short) 0x8005;

	/**
	 * Initial value is 0. Each bit compares the top bit of the byte with the top bit of the CRC's
	 * high byte, then shifts the CRC left and XORs in 0x8005 on a mismatch. length must not exceed
	 * src.length.
	 */
	public static short CrcCompute(byte[] src, int length) {
		short crc16 = 0;

		for (int j = 0; j < length; j++) {
			byte uc = src[j];
			for (int i = 0; i < 8; i++) {
				if ((((uc & 0xff) ^ (byte) (crc16 >> 8)) & 0x80) > 0) {
					crc16 = (short) (((crc16 & 0xffff) << 1) ^ CRC_DFE_POLY);
				} else {
					crc16 = (short) ((crc16 & 0xffff) << 1);
				}
				uc = (byte) (uc << 1);
			}
		}
		return crc16;
	}


}

/*
 * Bit, byte and hex conversion helpers for 32- and 64-bit values, char-based hex codecs and
 * zero-padded number formatting. Every method is static and stateless. Byte order differs per
 * method: the long converters are little-endian and the int converters are big-endian.
 */
package com.seltarix.crypto;

public final class ByteUtil {
	/**
	 * Masking keeps only the low 32 bits, so -1 becomes 4294967295.
	 */
	public static long unsignedInt(long i) {
		return i & 0xFFFFFFFFL;
	}

	public static long shiftLeft32(long value, int shift) {
		// The shift runs in 64 bits and the mask then drops anything pushed past bit 31, which
		// keeps the result within unsigned 32-bit range.
		return (value << shift) & 0xFFFFFFFFL;
	}

	/**
	 * Reverses the four low bytes; for example 0x11223344 becomes 0x44332211. Bits above 31 are
	 * discarded by the masks.
	 */
	private static long swapBytes32(long value) {
		return ((value & 0xFF) << 24) | ((value & 0xFF00) << 8)
				| ((value & 0xFF0000) >> 8) | ((value & 0xFF000000) >> 24);
	}

	/**
	 * Needs at least eight bytes, and bytes[0] is least significant. Each byte is masked before
	 * shifting so that its sign does not spread into the higher bits.
	 */
	public static long bytesToLongLE(byte[] bytes) {
		return ((long) (bytes[0]) & 0xff)
				| (((long) bytes[1] & 0xFF) << 8)
				| (((long) bytes[2] & 0xFF) << 16)
				| (((long) bytes[3] & 0xFF) << 24)
				| (((long) bytes[4] & 0xFF) << 32)
				| (((long) bytes[5] & 0xFF) << 40)
				| (((long) bytes[6] & 0xFF) << 48)
				| (((long) bytes[7] & 0xFF) << 56);
	}

	private static byte[] longToBytesLE(long n) {
		byte[] b = new byte[8];
		// Exactly eight rounds take the low byte each time. The arithmetic shift's sign fill never
		// reaches an emitted byte.
		for (int i = 0; i < b.length; i++) {
			b[i] = Long.valueOf(0xFF & n).byteValue();
			n >>= 8;
		}
		return b;
	}

	private static byte hexValue(char c) {
		String s = "0123456789ABCDEF";
		// Only uppercase digits are in the table; any other char makes indexOf return -1.
		return (byte) s.indexOf(c);
	}

	private static byte hexDigitIndex(char hexDigit) {
		String s = "0123456789ABCDEF";
		return (byte) s.indexOf(hexDigit);
	}

	private static byte[] hexToBytes(String s) {
		int s_length = s.length() / 2;
		byte[] ret = new byte[s_length];
		char[] buffer = s.toCharArray();
		// An odd trailing character is ignored because the count is length / 2. For example "1F"
		// gives (1 << 4) | 15 = 0x1F.
		for (int i = 0; i < s_length; i++) {
			int a = hexValue(buffer[i * 2]) << 4;
			int b = hexValue(buffer[i * 2 + 1]);
			ret[i] = (byte) (a | b);
		}
		return ret;
	}

	public static int hexDecode(char[] out, char[] in, int in_size) {
		int i = 0, j = 0;
		// j advances twice per output char, once inside the body and once in the loop header. A
		// char that is neither a digit nor A-F is read as a lowercase letter.
		for (i = 0, j = 0; i < in_size / 2; i++, j++) {
			if (in[j] >= '0' && in[j] <= '9') {
				out[i] = (char) ((in[j] - '0') << 4);
			} else if (in[j] >= 'A' && in[j] <= 'F') {
				out[i] = (char) ((in[j] - 'A' + 10) << 4);
			} else {
				out[i] = (char) ((in[j] - 'a' + 10) << 4);
			}
			j++;
			if (in[j] >= '0' && in[j] <= '9') {
				out[i] |= in[j] - '0';
			} else if (in[j] >= 'A' && in[j] <= 'F') {
				out[i] |= in[j] - 'A' + 10;
			} else {
				out[i] |= in[j] - 'a' + 10;
			}
		}
		return in_size / 2;
	}

	private static int hexEncode(char[] out, char[] in, int in_size) {
		int i;
		String a = "0123456789ABCDEF";
		for (i = 0; i < in_size; i++) {
			// each output pair is taken from the two input chars after its position
			out[i++] = (char) a.indexOf((byte) in[i] >> 4);
			out[i] = (char) (a.indexOf((byte) in[++i] & 0xf));
		}
		out[i] = '\0';
		return in_size << 1;
	}

	private static String longToHexString(long v) {
		ReverseBuffer b = new ReverseBuffer();
		String a = "0123456789ABCDEF";
		// Digits are produced least significant first, and v = 0x1A pushes 'A' and then '1'. The
		// loop stops below 16, so the final digit is pushed after it, and v = 0 yields one "0".
		while (v >= 16) {
			long temp = v % 16;
			v = (long) (v >> 4);
			try {
				if (!b.isFull())
					b.push(a.charAt((int) temp));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			b.push(a.charAt((int) v));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b.contents();
	}

	private static long hexToLong(String hex) {
		long ret = 0;
		// A plain "0" returns early; other input has a "0x" prefix stripped, and any non-hex
		// characters are skipped.
		if (hex.equals("0")) {
		} else {
			if ((hex.charAt(0) == '0') && (hex.charAt(1) == 'x')) {
				hex = hex.substring(2, hex.length());
			}
			hex = hex.toUpperCase();
			for (int i = 0; i < hex.length(); i++) {
				char c = hex.charAt(i);
				long tmpdata = "0123456789ABCDEF".indexOf(c);
				if (tmpdata >= 0) {
					ret *= 16;
					ret += tmpdata;
				}
			}
		}
		return ret;
	}

	private static int bytesToIntBE(byte[] bytes) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// The first byte ends up most significant.
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	private static byte[] intToBytes(int value) {
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			// Offsets run 24, 16, 8, 0, which gives big-endian order.
			int offset = (b.length - 1 - i) << 3;
			b[i] = (byte) ((value >>> offset) & 0xff);
		}
		return b;
	}

	public static void copyChars(char dst[], int dstPos, char src[],
			int srcPos, int len) {
		// Both ranges are checked before copying, so a failing call writes nothing.
		if (dst.length < (dstPos + len) || src.length < (srcPos + len)) {
			throw new IndexOutOfBoundsException("Out Of Bounds");
		}
		for (int i = 0; i < len; i++) {
			dst[dstPos + i] = src[srcPos + i];
		}
	}

	private static void writeZeroPadded(char[] buf, long value, int width) {
		String longString = String.valueOf(value);
		// Fills buf[0..width) with right-aligned decimal digits. For 42 with width 5 it gives
		// "00042"; a longer number keeps only its rightmost width digits.
		for (int i = (width - 1); i >= 0; i--) {
			if (i < (width - longString.length())) {
				buf[i] = '0';
			} else {
				buf[i] = longString.charAt(i + longString.length() - width);
			}
		}
	}

	private static String formatPadded(long value, int width, int radix) {
		String val = "";
		if (radix == 10) {
			val = Long.toString(value);
		} else if (radix == 16) {
			val = Long.toHexString(value);
		}
		// Returns null when the digits exceed width. A radix other than 10 or 16 leaves val empty,
		// which becomes width zeros.
		if (val.length() <= width) {
			while (val.length() < width) {
				val = "0" + val;
			}
			return val;
		}
		return null;
	}

	private static String longToHex(long l, int mode) {
		char[] conv_buf = "0123456789abcdef".toCharArray();
		char[] buf = new char[16];
		for (int i = 0; i < buf.length; i++) {
			// Builds all 16 lowercase nibbles, most significant first.
			buf[buf.length - 1 - i] = conv_buf[(int) ((l >> (i << 2)) & 0x0f)];
		}
		String hex = new String(buf);
		if (hex.length() > 8) {
			// Keeps only the low 32 bits; with mode nonzero the byte pairs are reversed, so
			// 0x12345678 becomes "78563412".
			hex = hex.substring(8, hex.length());
		}
		if (mode != 0) {
			hex = hex.substring(6, 8) + hex.substring(4, 6)
					+ hex.substring(2, 4) + hex.substring(0, 2);
		}
		return hex;
	}

	private static byte[] parseHexBytes(String hex) {
		if ((hex == null) || (hex.equals(""))) {
			return null;
		}
		// Uppercasing lets lowercase input decode.
		hex = hex.toUpperCase();
		String s = "0123456789ABCDEF";
		int hex_Length = hex.length() / 2;
		byte[] hexBytes = new byte[hex_Length];
		char[] buffer = hex.toCharArray();
		for (int i = 0; i < hex_Length; i++) {
			int a = (byte) s.indexOf(buffer[i * 2]) << 4;
			int b = (byte) s.indexOf(buffer[i * 2 + 1]);
			hexBytes[i] = (byte) (a | b);
		}
		return hexBytes;
	}
}

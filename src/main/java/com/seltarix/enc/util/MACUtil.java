package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.FeedBack;
import com.seltarix.enc.util.enums.Padding;
import com.seltarix.enc.util.gp.GPMACGen3Des;
import com.seltarix.enc.util.gp.GPMACGenDes;

import java.nio.ByteBuffer;

/**
 * this utility class helps you finish the mac generation task
 * by using MAC_DES/3-DES or X9.19-MAC arithmetic
 * 
 */
public class MACUtil {

	/**
	 * generate MAC data in UnionPay specification
	 *
	 * @param key the key to generate mac
	 * @param vector if null, will be a 8-byte-zero byte array
	 * @param data the data which need to generate mac
	 * @return MAC value byte array
	 * @throws Exception
	 */
	public static byte[] unionPayPOS(byte[] key, byte[] vector, byte[] data) throws Exception {
		// Only single-length DES keys of exactly 8 bytes are accepted.
		if (key.length != 8) {
			throw new Exception("key's length must be 8!");
		}
		// A null vector becomes 8 zero bytes; a non-null vector must be exactly 8 bytes.
		if (vector == null)
			vector = new byte[8];
		if (vector != null && vector.length != 8)
			throw new Exception("vector's length must be 8 or null !");

		// Data not a multiple of 8 is zero-padded on the right, e.g. 13 bytes become 16; aligned
		// data, including empty data, is used as is.
		int mod = data.length % 8;
		byte[] data_;
		// 补位 16 进制的 00
		if (mod != 0) {
			data_ = new byte[(data.length / 8 + 1) * 8];
			System.arraycopy(data, 0, data_, 0, data.length);
		} else
			data_ = data;
		// With empty data the loop never runs and xor stays null, so the hex step below fails.
		byte[] xor = null;
		byte[] temp = new byte[8];
		int len = data_.length / 8;
		// All blocks are only XORed together here, with no encryption between them.
		for (int i = 0; i < len; i++) {
			System.arraycopy(data_, i * 8, temp, 0, 8);
			xor = XOR(vector, temp);
			vector = xor;
		}

		// The 8-byte XOR result becomes 16 ASCII hex characters; the first 8 and last 8 characters
		// are then handled as two separate blocks.
		byte[] trg = HexBinary.encode(xor).getBytes();// 旨在取得左边 8 位
		byte[] xorLeft = new byte[8];
		System.arraycopy(trg, 0, xorLeft, 0, 8);

		// The left half of the hex text is encrypted, XORed with the right half, and the result is
		// encrypted again.
		vector = DESUtil.encrypt(key, xorLeft, FeedBack.ECB, Padding.NoPadding, null);

		byte[] xorRight = new byte[8];
		System.arraycopy(trg, 8, xorRight, 0, 8);

		vector = XOR(vector, xorRight);

		vector = DESUtil.encrypt(key, vector, FeedBack.ECB, Padding.NoPadding, null);
		// 取左边8位作mac
		System.arraycopy(HexBinary.encode(vector).getBytes(), 0, vector, 0, 8);
		// The returned MAC is the first 8 ASCII hex characters of the final block, not raw cipher
		// bytes.
		return vector;

	}

	/**
	 * generate MAC data in UnionPay specification
	 *
	 * @param keyIndex the key index of the key to generate mac
	 * @param vector if null, will be a 8-byte-zero byte array
	 * @param data the data which need to generate mac
	 * @return MAC value byte array
	 * @throws Exception
	 */
	public static byte[] unionPayPOSWithKeyIndex(String keyIndex, byte[] vector, byte[] data) throws Exception {
		byte[] key = HexBinary.decode(ConfigUtil.getProperties(keyIndex));
		return unionPayPOS(key, vector, data);
	}

	/**
	 * generate MAC data in ANSI X9.9 specification
	 *
	 * @param key the key to generate mac
	 * @param vector if null, will be a 8-byte-zero byte array
	 * @param data the data which need to generate mac
	 * @return MAC value byte array
	 * @throws Exception
	 */
	public static byte[] ansiX99(byte[] key, byte[] vector, byte[] data) throws Exception {
		// Only 8-byte keys are accepted, and the vector follows the same null-or-8 rule as above.
		if (key.length != 8) {
			throw new Exception("key's length must be 8!");
		}
		if (vector == null)
			vector = new byte[8];
		if (vector != null && vector.length != 8)
			throw new Exception("vector's length must be 8 or null !");

		// Data is zero-padded to a multiple of 8, e.g. 20 bytes become 24; empty data returns the
		// vector unchanged.
		int mod = data.length % 8;
		byte[] data_;
		// 补位 16 进制的 00
		if (mod != 0) {
			data_ = new byte[(data.length / 8 + 1) * 8];
			System.arraycopy(data, 0, data_, 0, data.length);
		} else
			data_ = data;
		byte[] temp = new byte[8];
		int len = data_.length / 8;

		// This is a CBC chain: each block is XORed with the previous result and DES-encrypted, and
		// the last result is the 8-byte MAC.
		for (int i = 0; i < len; i++) {
			System.arraycopy(data_, i * 8, temp, 0, 8);
			byte[] xor = XOR(vector, temp);
			vector = DESUtil.encrypt(key, xor, FeedBack.ECB, Padding.NoPadding, null);
		}

		return vector;
	}

	/**
	 * generate MAC data in ANSI X9.9 specification
	 *
	 * @param keyIndex the key index of the key to generate mac
	 * @param vector if null, will be a 8-byte-zero byte array
	 * @param data the data which need to generate mac
	 * @return MAC value byte array
	 * @throws Exception
	 */
	public static byte[] ansiX99WithKeyIndex(String keyIndex, byte[] vector, byte[] data) throws Exception {
		byte[] key = HexBinary.decode(ConfigUtil.getProperties(keyIndex));
		return ansiX99(key, vector, data);
	}

	/**
	 * generate MAC data in ANSI X9.19 specification
	 *
	 * @param key the key to generate mac
	 * @param vector if null, will be a 8-byte-zero byte array
	 * @param data the data which need to generate mac
	 * @return MAC value byte array
	 * @throws Exception
	 */
	public static byte[] ansiX919(byte[] key, byte[] vector, byte[] data) throws Exception {
		// The 16-byte key splits into a left and right 8-byte DES key.
		if (key == null || key.length != 16) {
			throw new Exception("key of ansix9.19 must be 16");
		}
		if (vector == null)
			vector = new byte[8];
		if (vector != null && vector.length != 8)
			throw new Exception("vector's length must be 8 or null !");

		byte[] leftKey = new byte[8];
		byte[] rightKey = new byte[8];
		System.arraycopy(key, 0, leftKey, 0, 8);
		System.arraycopy(key, 8, rightKey, 0, 8);

		// The chain always starts from a zero vector, so the vector argument is validated but has
		// no effect on the result.
		byte[] mac = ansiX99(leftKey, null, data);

		// The final block is decrypted with the right key and encrypted again with the left key, a
		// triple-DES step on the last block only.
		byte[] result1 = DESUtil.decrypt(rightKey, mac, FeedBack.ECB, Padding.NoPadding, null);

		byte[] result2 = DESUtil.encrypt(leftKey, result1, FeedBack.ECB, Padding.NoPadding, null);

		// Only the first 4 bytes of the 8-byte result are returned.
		byte[] ret = new byte[4];
		System.arraycopy(result2, 0, ret, 0, 4);
		return ret;
	}

	/**
	 * generate MAC data in ANSI X9.19 specification
	 *
	 * @param keyIndex the key index of the key to generate mac
	 * @param vector if null, will be a 8-byte-zero byte array
	 * @param data the data which need to generate mac
	 * @return MAC value byte array
	 * @throws Exception
	 */
	public static byte[] ansiX919WithKeyIndex(String keyIndex, byte[] vector, byte[] data) throws Exception {
		byte[] key = HexBinary.decode(ConfigUtil.getProperties(keyIndex));
		return ansiX919(key, vector, data);
	}

	/**
	 * generate MAC data in GlobalPlatform Standard specification
	 *
	 * @param src byte array of the data which need to generate mac
	 * @param key the key to generate mac which is can`t be null
	 * @param iv if null, will be a 8-byte-zero byte array
	 * @param encryptflag the flag passed on to the MAC generator
	 * @return MAC value byte array
	 * @throws Exception
	 */
	public static byte[] gpDes(byte[] src, byte[] key, byte[] iv, boolean encryptflag) throws Exception {
		// The GP DES path requires an 8-byte key; a null iv becomes 8 zero bytes before the
		// generator sees it.
		if (key.length != 8) {
			throw new Exception("key`s length must be 8");
		}
		if (iv == null) {
			iv = new byte[8];
		}
		GPMACGenDes macGen = new GPMACGenDes();
		byte[] mac = macGen.genMAC(key, src, iv, encryptflag);
		return mac;
	}

	/**
	 * generate MAC data in GlobalPlatform Standard specification
	 *
	 * @param src byte array of the data which need to generate mac
	 * @param keyIndex the key index of the key to generate mac which is can`t be null
	 * @param iv if null, will be a 8-byte-zero byte array
	 * @param encryptflag the flag passed on to the MAC generator
	 * @return MAC value byte array
	 * @throws Exception
	 */
	public static byte[] gpDesWithKeyIndex(byte[] src, String keyIndex, byte[] iv, boolean encryptflag) throws Exception {
		byte[] key = HexBinary.decode(ConfigUtil.getProperties(keyIndex));
		return gpDes(src, key, iv, encryptflag);
	}

	/**
	 * generate MAC data in GlobalPlatform Standard specification
	 *
	 * @param src byte array of the data which need to generate mac
	 * @param key the key to generate mac which is can`t be null
	 * @param iv if null, will be a 8-byte-zero byte array
	 * @param encryptflag the flag passed on to the MAC generator
	 * @return MAC value byte array
	 * @throws Exception
	 */
	public static byte[] gp3Des(byte[] src, byte[] key, byte[] iv, boolean encryptflag) throws Exception {
		// The GP triple-DES path requires a 16-byte key.
		if (key.length != 16) {
			throw new Exception("key`s length must be 16");
		}
		if (iv == null) {
			iv = new byte[8];
		}
		GPMACGen3Des macGen = new GPMACGen3Des();
		byte[] mac = macGen.genMAC(key, src, iv, encryptflag);
		return mac;
	}

	/**
	 * generate MAC data in GlobalPlatform Standard specification
	 * 
	 * @param src
	 *            byte array of the data which need to generate mac
	 * @param keyIndex
	 *            the key index of the key to generate mac which is can`t
	 *            be null
	 * @param iv
	 *            if null, will be a 8-byte-zero byte array
	 * @param encryptflag
	 *            the flag passed on to the MAC generator
	 * @return MAC value byte array
	 * @throws Exception
	 */
	public static byte[] gp3DesWithKeyIndex(byte[] src, String keyIndex, byte[] iv, boolean encryptflag) throws Exception {
		byte[] key = HexBinary.decode(ConfigUtil.getProperties(keyIndex));
		return gp3Des(src, key, iv, encryptflag);
	}

	/**
	 * generate MAC data in GlobalPlatform Standard specification That will
	 * return 4 byte mac value
	 * 
	 * @param src
	 *            byte array of the data which need to generate mac
	 * @param key
	 *            the key to generate mac which is can`t be null
	 * @param iv
	 *            if null, will be a 8-byte-zero byte array
	 * @return MAC value byte array
	 * @throws Exception
	 */
	public static byte[] gp3Des4Byte(byte[] src, byte[] key, byte[] iv) throws Exception {
		// Unlike gp3Des, the key length is not checked here and is left to the generator.
		if (iv == null) {
			iv = new byte[8];
		}
		GPMACGen3Des macGen = new GPMACGen3Des();
		byte[] mac = macGen.gen4ByteMAC(key, src, iv);
		return mac;
	}

	/**
	 * generate MAC data in GlobalPlatform Standard specification That will
	 * return 4 byte mac value
	 * 
	 * @param src
	 *            byte array of the data which need to generate mac
	 * @param keyIndex
	 *            the key index of the key to generate mac which is can`t
	 *            be null
	 * @param iv
	 *            if null, will be a 8-byte-zero byte array
	 * @return MAC value byte array
	 * @throws Exception
	 */
	public static byte[] gp3Des4ByteWithKeyIndex(byte[] src, String keyIndex, byte[] iv) throws Exception {
		byte[] key = HexBinary.decode(ConfigUtil.getProperties(keyIndex));
		return gp3Des4Byte(src, key, iv);
	}

	/**
	 * Always returns 8 bytes and reads only the first 8 of each input, so both must hold at least
	 * 8.
	 */
	private static byte[] XOR(byte[] edata, byte[] temp) {
		byte[] result = new byte[8];
		for (int i = 0, j = result.length; i < j; i++) {
			result[i] = (byte) (edata[i] ^ temp[i]);
		}
		return result;
	}

	/**
	 * generate cbc mac compatible with pboc2.0
	 * 
	 * @param key
	 *            the key used to generate mac
	 * @param vector
	 *            the Initial vector, if is null, use 8 byte 0x00 to instead.
	 * @param data
	 *            the data to generate mac
	 * @return mac
	 * @throws Exception
	 */
	public static byte[] pbocMacCbc(byte[] key, byte[] vector, byte[] data) throws Exception {
		if (key.length != 16) {
			throw new Exception("key's length must be 16!");
		}
		byte[] keyL = new byte[8];
		byte[] keyR = new byte[8];
		System.arraycopy(key, 0, keyL, 0, 8);
		System.arraycopy(key, 8, keyR, 0, 8);
		if (vector == null)
			vector = new byte[8];
		// Despite the message wording, the vector must be 8 bytes long or null.
		if (vector != null && vector.length != 8)
			throw new Exception("vector's length must be 16 or null !");

		// Padding always adds 0x80 then zeros, so aligned data gains a full extra block; e.g. 16
		// bytes become 24.
		byte[] data_ = padSpace(data);

		byte[] temp = new byte[8];
		int lenx = data_.length / 8;

		for (int i = 0; i < lenx; i++) {
			System.arraycopy(data_, i * 8, temp, 0, 8);
			byte[] xor = XOR(vector, temp);
			vector = DESUtil.encrypt(keyL, xor, FeedBack.ECB, Padding.NoPadding, null);
		}
		// The chain uses the left key only; the last block gets a decrypt with the right key and
		// an encrypt with the left key.
		vector = DESUtil.decrypt(keyR, vector, FeedBack.ECB, Padding.NoPadding, null);
		return DESUtil.encrypt(keyL, vector, FeedBack.ECB, Padding.NoPadding, null);
	}

	private static byte[] padSpace(byte[] src) {
		int len = src.length;
		// paddLen is 1 to 8, never 0, so there is always room for the 0x80 marker.
		int paddLen = 8 - len % 8;
		ByteBuffer bf = ByteBuffer.allocate(src.length + paddLen);
		bf.put(src);
		bf.put((byte) 0x80);
		for (int i = 1; i < paddLen; i++)
			bf.put((byte) 0x00);
		return bf.array();
	}

}

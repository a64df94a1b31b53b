/*
 * Computes 8-byte and 4-byte chained MACs over data padded with 80 then 00 bytes to a multiple of
 * eight. genMAC uses single DES under the same key for every block, optionally encrypting the IV
 * first, while gen4ByteMAC chains with the first 8 key bytes and finishes with DES or 3DES by key
 * length. Each padding call writes the padded length into len.
 */
package com.seltarix.enc.util.gp;

import com.seltarix.enc.util.DESUtil;
import com.seltarix.enc.util.DESedeUtil;

import java.nio.ByteBuffer;

/**
 * MAC计算方法: DES运算, 对一个字符串计算MAC
 * 1)把所有字符串连接在一起([Dt]分割成8字节), 初始Y0=0<br>
 * 2)与下一个数据块异或得Yi=Di⊕Yi-1, DES加密Z=(Ek(Yt))
 */
public class GPMACGenDes {

	private int len = 0;// 数据长度

	/**
	 * mac计算方法,mac生成方式1:初始向量 E:更新一个数据块的行为
	 * 
	 * @param sk
	 *            密钥
	 * @param src
	 *            数据
	 * @param iv
	 *            向量8字节
	 * @param icv
	 *            是否计算初始向量
	 * @return 8bytes MAC
	 */
	public byte[] genMAC(byte[] sk, byte[] src, byte[] iv, boolean icv) throws Exception {
		byte[] resMAC = new byte[8];// 生成的MAC

		byte[] MAC = new byte[8]; // 计算过程中的MAC

		if (icv) {
			// With icv the starting value is the IV encrypted under sk; otherwise iv is copied
			// directly, so it must be non-null and at least 8 bytes.
			System.arraycopy(DESUtil.encrypt(sk, iv, null, null, null), 0, MAC, 0, 8);
		} else {
			System.arraycopy(iv, 0, MAC, 0, 8);
		}

		src = padSpace(src);
		int curLen = src.length;

		int tmp = 0;

		// All but the last padded block are XORed into the running value and encrypted; e.g. 20
		// bytes pad to 24, so blocks 0 and 1 chain here and tmp ends at 2.
		for (int i = 0; i < curLen / 8 - 1; i++) {

			for (int j = 0; j < 8; j++) {
				MAC[j] = (byte) (MAC[j] ^ src[i * 8 + j]);
			}

			System.arraycopy(DESUtil.encrypt(sk, MAC, null, null, null), 0, MAC, 0, 8);

			tmp = i + 1;
		}
		for (int j = 0; j < 8; j++) {
			MAC[j] = (byte) (MAC[j] ^ src[tmp * 8 + j]);
		}
		// The last block is XORed in and encrypted under the same key as the chained blocks.
		System.arraycopy(DESUtil.encrypt(sk, MAC, null, null, null), 0, resMAC, 0, 8);

		return resMAC;
	}

	/**
	 * ZGp模式计算MAC，8字节密钥计算MAC，(单倍长密钥加密左半截MAC，然后再用全长密钥加密)
	 * 
	 * 算法为DES/3DES
	 * 
	 * @param sk
	 *            密钥
	 * @param src
	 *            数据
	 * @param iv
	 *            向量8字节
	 * @return 4bytes MAC
	 */
	public byte[] gen4ByteMAC(byte[] sk, byte[] src, byte[] iv) throws Exception {
		// Keys of 8 or 16 bytes are accepted; chaining uses single DES under the first 8 bytes.
		if (sk.length == 8 || sk.length == 16) {
		} else {
			throw new Exception("Invalid key length. Key length must be 8.");
		}
		byte[] MAC = new byte[8]; // 计算结果
		// iv must be non-null and hold at least 8 bytes.
		System.arraycopy(iv, 0, MAC, 0, 8);

		byte[] sdeskey = new byte[8];
		System.arraycopy(sk, 0, sdeskey, 0, 8); // 单密钥

		src = padSpace(src);
		int curLen = src.length;

		int tmp = 0; // 循环数据块
		for (int i = 0; i < curLen / 8 - 1; i++) {
			for (int j = 0; j < 8; j++) {
				MAC[j] = (byte) (MAC[j] ^ src[i * 8 + j]);
			}
			MAC = DESUtil.encrypt(sdeskey, MAC, null, null, null);
			tmp = i + 1;
		}
		for (int j = 0; j < 8; j++) {
			MAC[j] = (byte) (MAC[j] ^ src[tmp * 8 + j]);
		}
		// 经DES运算
		if (sk.length == 8) {
			MAC = DESUtil.encrypt(sdeskey, MAC, null, null, null);
		} else {
			// 经3DES运算
			byte[] keyFull = new byte[24];
			System.arraycopy(sk, 0, keyFull, 0, 16);
			System.arraycopy(sk, 0, keyFull, 16, 8);
			MAC = DESedeUtil.encrypt(keyFull, MAC, null, null, null);
		}

		// Only the leftmost 4 bytes of the final block are returned.
		byte[] mac4 = new byte[4];
		System.arraycopy(MAC, 0, mac4, 0, 4);
		return mac4;
	}

	/***
	 * 明文数据 补80后用00填充至8字节倍数
	 * 
	 * @param dt
	 *            明文数据
	 * @return 填充后的数据
	 */
	private byte[] padSpace(byte[] dt) {
		len = dt.length;

		// packLen is 1 to 8, so 80 is always appended; an empty input becomes the single block 80
		// 00 00 00 00 00 00 00.
		int packLen = 8 - (len % 8);
		ByteBuffer bf = ByteBuffer.allocate(dt.length + packLen);
		bf.put(dt);
		// padding 80
		bf.put((byte) 0x80);
		for (int i = 1; i < packLen; i++) {
			bf.put((byte) 0x00);
		}
		len += packLen;

		return bf.array();
	}
}

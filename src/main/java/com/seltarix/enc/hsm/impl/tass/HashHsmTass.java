/*
 * Computes hashes through the hardware security module. genHash rejects a null or SM3_256 type and
 * sends the type's value with the data. genSM3Hash requires an SM2 public key and data, fills in a
 * fixed default user ID when none is given, and calls the three-argument genHash overload.
 */
package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.enums.HashType;
import com.seltarix.enc.hsm.inte.HashHsm;
import com.seltarix.enc.hsm.util.HsmConnection;
import com.seltarix.enc.util.HexBinary;

/**
 * 国密_天安的HASH算法
 */
public class HashHsmTass implements HashHsm {

	/**
	 * 生成HASH的值
	 * 
	 * @param hashType
	 *            算法标识,必填
	 * @param data
	 *            数据
	 * @return HASH值
	 * @throws Exception
	 *             任何异常
	 */
	public byte[] genHash(HashType hashType, byte[] data) throws Exception {
		// Both rejections happen before a connection is requested.
		if (hashType == null) {
			throw new Exception("Hash算法不能为空！");
		} else if (HashType.SM3_256.equals(hashType)) {
			// 不支持SM3计算
			throw new Exception("不支持算法SM3_256！");
		}
		CardIssue api = (CardIssue) HsmConnection.getConnection();
		return api.genHash(hashType.value, data);

	}

	/**
	 * @see com.seltarix.enc.hsm.inte.HashHsm#genSM3Hash(byte[], byte[], byte[])
	 */
	public byte[] genSM3Hash(byte[] userId, byte[] publicKey, byte[] data)
			throws Exception {
		if (publicKey == null) {
			throw new Exception("SM2公钥不能为空！");
		} else if (data == null) {
			throw new Exception("数据不能为空！");
		}
		// A null userId is replaced with a fixed default. A supplied one must be 1 to 32 bytes
		// long, so an empty array is rejected.
		if (userId == null) {
			userId = HexBinary.decode("31323334353637383132333435363738");
		} else if (userId.length < 1 || userId.length > 32) {
			throw new Exception("用户ID数据长度不正确！长度范围是 [1,2]");
		}
		CardIssue api = (CardIssue) HsmConnection.getConnection();
		return api.genHash(userId, data, publicKey);
	}

}

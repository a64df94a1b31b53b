/*
 * Encrypts and decrypts data with DES through the hardware security module's CardIssue client,
 * holding no state between calls. Both public methods follow the same order: fill in defaults for
 * a null session-key type, padding or mode, drop the IV in ECB mode, run every argument through
 * check, then hand the work to dataEncrypt or dataDecrypt. The overload is chosen by the key: an
 * Integer is sent as a key index, while a byte[] is sent as a key blob together with the DEK key
 * type. Each call gets its connection from HsmConnection.
 */
package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.enums.Algonrith;
import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;
import com.seltarix.enc.hsm.inte.DesHsm;
import com.seltarix.enc.hsm.util.HsmConnection;
import com.seltarix.enc.hsm.util.KeyAlgonrithUtil;

/**
 * 天安加密机DES加解密类
 */
public class DesHsmTass implements DesHsm {
	/**
	 * 加密
	 * 
	 * @param mode
	 *            算法模式[（可空）如果为null=ECB]
	 * @param key
	 *            密钥[密钥类型只能是整数（1－2048）或byte[]！]
	 * @param deriveFactor
	 *            分散因子[（可空）可以为null!长度必须是16的整数倍，且不能超过128！]
	 * @param sessionKeyType
	 *            会话密钥产生模式[（可空）如果为null=00(无会话密钥)]
	 * @param sessionFactor
	 *            会话密钥因子
	 * @param paddingType
	 *            填充方式[（可空）如果为null=无填充]
	 * @param data
	 *            加密数据不能为空！
	 * @param iv
	 *            初始向量[非EBC必填，且长度必须为8！]
	 * @return 加密结果
	 * @throws Exception
	 *             如果传入参数不正确，抛异常
	 */
	public byte[] encrypt(AlgonrithMode mode, Object key, byte[] deriveFactor,
			SessionKeyType sessionKeyType, byte[] sessionFactor,
			PaddingType paddingType, byte[] data, byte[] iv) throws Exception {
		// Defaults must be applied before check, because check calls sessionKeyType.equals
		// directly and would fail with a NullPointerException on a null value.
		if (sessionKeyType == null) {
			sessionKeyType = SessionKeyType.NO_SESSION_KEY;
		}
		if (paddingType == null) {
			paddingType = PaddingType.NOPADDING;
		}
		if (mode == null) {
			mode = AlgonrithMode.ECB;
		}
		// In ECB mode any IV the caller passed is discarded, so the device always receives null
		// there.
		if (AlgonrithMode.ECB.equals(mode)) {
			iv = null;
		}
		// 入参校验
		this.check(mode, key, deriveFactor, sessionKeyType, sessionFactor,
				paddingType, data, iv);
		CardIssue api = (CardIssue) HsmConnection.getConnection();
		byte[] result = null;
		// An Integer key is unboxed and sent as an index. Any other key has already been proven by
		// check to be a 9-byte DES blob.
		if (key instanceof Integer) {
			result = api.dataEncrypt(mode.value, (int) key, deriveFactor,
					sessionKeyType.value, sessionFactor, paddingType.value,
					data, iv);
		} else {
			result = api.dataEncrypt(mode.value, (byte[]) key,
					KeyType.DEK.value, deriveFactor, sessionKeyType.value,
					sessionFactor, paddingType.value, data, iv);
		}
		// The device result is returned as it is, with no further processing.
		return result;
	}

	/**
	 * 解密
	 * 
	 * @param mode
	 *            算法模式[（可空）如果为null=ECB]
	 * @param key
	 *            密钥[密钥类型只能是整数（1－2048）或byte[]！]
	 * @param deriveFactor
	 *            分散因子[（可空）可以为null!长度必须是16的整数倍，且不能超过128！]
	 * @param sessionKeyType
	 *            会话密钥产生模式[（可空）如果为null=00(无会话密钥)]
	 * @param sessionFactor
	 *            会话密钥因子
	 * @param paddingType
	 *            填充方式[（可空）如果为null=无填充]
	 * @param data
	 *            解密数据不能为空！
	 * @param iv
	 *            初始向量[非EBC必填，且长度必须为8！]
	 * @return 解密结果
	 * @throws Exception
	 *             如果传入参数不正确，抛异常
	 */
	public byte[] decrypt(AlgonrithMode mode, Object key, byte[] deriveFactor,
			SessionKeyType sessionKeyType, byte[] sessionFactor,
			PaddingType paddingType, byte[] data, byte[] iv) throws Exception {
		if (sessionKeyType == null) {
			sessionKeyType = SessionKeyType.NO_SESSION_KEY;
		}
		if (paddingType == null) {
			paddingType = PaddingType.NOPADDING;
		}
		if (mode == null) {
			mode = AlgonrithMode.ECB;
		}
		if (AlgonrithMode.ECB.equals(mode)) {
			iv = null;
		}
		// 入参校验
		this.check(mode, key, deriveFactor, sessionKeyType, sessionFactor,
				paddingType, data, iv);
		// Decryption repeats encrypt's defaulting, validation and key dispatch; only the device
		// call differs.
		CardIssue api = (CardIssue) HsmConnection.getConnection();
		byte[] result = null;
		if (key instanceof Integer) {
			result = api.dataDecrypt(mode.value, (int) key, deriveFactor,
					sessionKeyType.value, sessionFactor, paddingType.value,
					data, iv);
		} else {
			result = api.dataDecrypt(mode.value, (byte[]) key,
					KeyType.DEK.value, deriveFactor, sessionKeyType.value,
					sessionFactor, paddingType.value, data, iv);
		}
		return result;

	}

	/**
	 * 入参校验
	 * 
	 * @param mode 算法模式
	 * @param key 密钥[密钥类型只能是整数（1－2048）或byte[]！]
	 * @param deriveFactor 分散因子[（可空）可以为null!长度必须是16的整数倍，且不能超过128！]
	 * @param sessionKeyType 会话密钥产生模式
	 * @param sessionFactor 会话密钥因子[有会话密钥时不能为null；mode_1时长度为8，mode_2、mode_5时长度为16]
	 * @param paddingType 填充方式
	 * @param data 数据不能为空！
	 * @param iv 初始向量[非EBC必填，且长度必须为8！]
	 * @throws Exception 如果传入参数不正确，抛异常
	 */
	private void check(AlgonrithMode mode, Object key, byte[] deriveFactor,
			SessionKeyType sessionKeyType, byte[] sessionFactor,
			PaddingType paddingType, byte[] data, byte[] iv) throws Exception {
		// 密钥校验
		if (key == null) // 密钥不能为空
		{
			// Checks run in a fixed order (key, derive factor, session factor, data, IV), so only
			// the first broken rule is reported.
			throw new Exception("密钥不能为空！");
		} else if (!(key instanceof Integer) && !(key instanceof byte[])) // 密钥类型只能是整数或byte[]
		{
			throw new Exception("密钥类型只能是整数（1－2048）或byte[]！");
		} else if (key instanceof byte[]) {
			// 筛分出算法标识
			byte[] byteKey = (byte[]) key;
			// getKeyAlg reads the algorithm identifier from the blob. It is tested before the
			// length, so a non-DES blob of any length reports the algorithm message.
			if (Algonrith.DES.value != KeyAlgonrithUtil.getKeyAlg(byteKey)) // 算法标识必须是DES
			{
				throw new Exception("此密钥不是DES密钥或不是加密机生成！");
			}
			// Only a blob of exactly 9 bytes is accepted.
			if (byteKey.length != 9)
			{
				throw new Exception("此密钥长度不正确或不是加密机生成密钥！");
			}
		}
		if (deriveFactor != null)
		{
			// Lengths 16, 32 and so on up to 128 pass. For example, 24 fails the multiple-of-16
			// rule, and 144 passes that rule but fails the 128 limit; an empty array passes both.
			if (deriveFactor.length % 16 != 0)
			{
				throw new Exception("分散因子的长度必须是16的整数倍！");
			} else if (deriveFactor.length > 128)
			{
				throw new Exception("分散因子的长度不能超过128！");
			}
		}
		// The session factor is only examined when a session key is requested. MODE_1 needs 8
		// bytes and MODE_2 or MODE_5 need 16; any other mode only needs a non-null factor.
		if (!sessionKeyType.equals(SessionKeyType.NO_SESSION_KEY)) {
			if (sessionFactor == null)
			{
				throw new Exception("会话密钥不能为空！");
			}
			if (sessionKeyType.equals(SessionKeyType.MODE_1)
					&& sessionFactor.length != 8) {

				throw new Exception("会话密钥产生模式为mode_1时，会话密钥因子长度必须为8！");
			}
			if ((sessionKeyType.equals(SessionKeyType.MODE_2) || sessionKeyType
					.equals(SessionKeyType.MODE_5)) && sessionFactor.length != 16) {

				throw new Exception("会话密钥产生模式为mode_2,model_5时，会话密钥因子长度必须为16！");
			}
		}
		if (data == null) {
			throw new Exception("明文不能为空！");
		}
		// Without padding the data must be whole 8-byte DES blocks, so 16 bytes passes and 20
		// fails. With padding, any length, including zero, passes.
		if (PaddingType.NOPADDING.equals(paddingType) && data.length % 8 != 0) {
			throw new Exception("无填充方式时，明文长度必须是8的整数倍！");
		}
		// 算法模式非ECB时，初始向量不为空且为8字节长度
		if (!AlgonrithMode.ECB.equals(mode)) // 非ECB
		{
			// In any mode other than ECB the IV must be exactly one 8-byte DES block.
			if (iv == null) // 初始向量不能为空
			{
				throw new Exception("算法模式非ECB时，初始向量不能为空！");
			} else if (iv.length != 8) {
				throw new Exception("算法模式非ECB时，初始向量长度必须为8！");
			}
		}
	}

}

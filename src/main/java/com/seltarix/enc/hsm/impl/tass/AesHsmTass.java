/*
 * Checks AES data-encryption requests, fills in defaults and passes them to the CardIssue API
 * obtained from HsmConnection. encrypt and decrypt take the same path. A null sessionKeyType,
 * paddingType or mode becomes NO_SESSION_KEY, NOPADDING or ECB, and the IV is dropped for ECB.
 * check then validates every argument, and only after that is a connection fetched. A key is
 * either an Integer slot index or a byte[] key blob, and the blob branch also passes
 * KeyType.DEK.value. The class has no fields, so calls share no state here.
 */
package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.enums.Algonrith;
import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;
import com.seltarix.enc.hsm.inte.AesHsm;
import com.seltarix.enc.hsm.util.HsmConnection;
import com.seltarix.enc.hsm.util.KeyAlgonrithUtil;

/**  
 *	TSM专用区（数据加解密）机器AES相关操作指令
 */

public class AesHsmTass implements AesHsm {

	/**
	 * The defaults must be applied before check: check calls sessionKeyType.equals, so a null
	 * sessionKeyType would throw NullPointerException there.
	 */
	@Override
	public byte[] encrypt(AlgonrithMode mode, Object key, byte[] deriveFactor,
			SessionKeyType sessionKeyType, byte[] sessionFactor,
			PaddingType paddingType, byte[] origianData, byte[] iv)
			throws Exception {
		
		if(sessionKeyType == null){
			sessionKeyType = SessionKeyType.NO_SESSION_KEY;
		}
		
		if(paddingType == null){
			paddingType = PaddingType.NOPADDING;
		}
		
		if(mode == null){
			mode = AlgonrithMode.ECB;
		}
		
		// For ECB any IV the caller supplies is discarded, so check never validates it and the HSM
		// receives null.
		if(AlgonrithMode.ECB.equals(mode)){
			iv = null;
		}
		
		//参数检查
		check(mode, key, deriveFactor, sessionKeyType, sessionFactor, paddingType, origianData, iv);
		
		// The connection is fetched only after validation, so rejected arguments never reach the
		// HSM; the cast assumes HsmConnection returns a CardIssue.
		CardIssue api = (CardIssue) HsmConnection.getConnection();
		byte[] cipherData = null;
		// An Integer key selects the overload that addresses a stored key by index. Any other key
		// is a byte[] here, because check has already rejected every other type.
		if(key instanceof Integer){
			cipherData = api.dataEncrypt(mode.value, (Integer)key, deriveFactor, sessionKeyType.value, sessionFactor, paddingType.value, origianData, iv);
		}else{
			// A byte[] key of any of the three AES sizes is sent with KeyType.DEK.value (0x00A) as
			// its key type.
			cipherData = api.dataEncrypt(mode.value, (byte[])key, KeyType.DEK.value, deriveFactor, sessionKeyType.value, sessionFactor, paddingType.value, origianData, iv);
		}
		
		return cipherData;
	}
	
	/**
	 * Mirrors encrypt, with the same defaults and checks. check applies its data rules to the
	 * ciphertext, so with NOPADDING cipherData must also be whole 16-byte blocks.
	 */
	@Override
	public byte[] decrypt(AlgonrithMode mode, Object key, byte[] deriveFactor,
			SessionKeyType sessionKeyType, byte[] sessionFactor,
			PaddingType paddingType, byte[] cipherData, byte[] iv)
			throws Exception {
		
		if(sessionKeyType == null){
			sessionKeyType = SessionKeyType.NO_SESSION_KEY;
		}
		
		if(paddingType == null){
			paddingType = PaddingType.NOPADDING;
		}
		
		if(mode == null){
			mode = AlgonrithMode.ECB;
		}
		
		if(AlgonrithMode.ECB.equals(mode)){
			iv = null;
		}
		
		//参数检查
		check(mode, key, deriveFactor, sessionKeyType, sessionFactor, paddingType, cipherData, iv);
		
		CardIssue api = (CardIssue) HsmConnection.getConnection();
		byte[] origianData = null;
		if(key instanceof Integer){
			origianData = api.dataDecrypt(mode.value, (Integer)key, deriveFactor, sessionKeyType.value, sessionFactor, paddingType.value, cipherData, iv);
		}else{
			origianData = api.dataDecrypt(mode.value, (byte[])key, KeyType.DEK.value, deriveFactor, sessionKeyType.value, sessionFactor, paddingType.value, cipherData, iv);
		}
		
		return origianData;
	}
	
	
	/**
	 * Throws a plain Exception on the first rule that fails. It expects sessionKeyType to be
	 * non-null already, and mode to be already defaulted.
	 */
	private void check(AlgonrithMode mode, Object key, byte[] deriveFactor,
			SessionKeyType sessionKeyType, byte[] sessionFactor,
			PaddingType paddingType, byte[] data, byte[] iv) throws Exception{
		
		if(key == null){
			throw new Exception("密钥不能为空！");
		}
		
		if(!(key instanceof Integer) && !(key instanceof byte[])){
			throw new Exception("密钥类型只能是整数（1－2048）或byte[]！");
		}
		
		if(key instanceof byte[]){
			byte[] k = (byte[]) key;
			// The tag from getKeyAlg must be one of the three AES tags. The blob must then be one
			// byte longer than the raw AES key: 16+1=17, 24+1=25 or 32+1=33.
			char alg = KeyAlgonrithUtil.getKeyAlg(k);
			int len = k.length;
			if(Algonrith.AES_128.value != alg && Algonrith.AES_192.value != alg && Algonrith.AES_256.value != alg){
				throw new Exception("此密钥不是AES密钥或不是加密机生成！");
			}
			
			if((Algonrith.AES_128.value == alg && len != 17) 
					|| (Algonrith.AES_192.value == alg && len != 25) 
					|| (Algonrith.AES_256.value == alg && len != 33)){
				throw new Exception("此密钥长度不正确或不是加密机生成密钥！");
			}
		}
		
		
		if(deriveFactor != null){//分散因子不为空，分散因子长度要是16的整数倍，不超过128
			if(deriveFactor.length % 16 != 0){
				throw new Exception("分散因子的长度必须是16的整数倍！");
			}
			
			// An empty array passes both tests; for example, 48 passes, 40 fails the modulo test
			// and 144 fails this limit.
			if(deriveFactor.length > 128){
				throw new Exception("分散因子的长度不能超过128！");
			}
		}
		
		// MODE_1 is refused outright. MODE_3 and MODE_4 need only a non-null factor of any length,
		// while MODE_2 and MODE_5 need exactly 16 bytes.
		if(!sessionKeyType.equals(SessionKeyType.NO_SESSION_KEY)){	//会话密钥类型不为不生成的情况
			if(sessionKeyType.equals(SessionKeyType.MODE_1)){
				throw new Exception("不支持会话密钥产生模式mode_1！");
			}
			
			if(sessionFactor == null){
				throw new Exception("会话密钥不能为空！");
			}
			
			
			if((sessionKeyType.equals(SessionKeyType.MODE_2) || sessionKeyType.equals(SessionKeyType.MODE_5))
					&& sessionFactor.length != 16){ //会话密钥产生模式为mode_2或mode_5时，会话密钥长度为16
				throw new Exception("会话密钥产生模式为mode_2,model_5时，会话密钥因子长度必须为16！");
			}
		}
		
		//待加密明文
		if(data == null){
			throw new Exception("明文不能为空！");
		}
		
		// With any padding type, data of any length passes. With NOPADDING the data must be whole
		// 16-byte blocks: 32 passes, 30 fails, and an empty array passes.
		if(PaddingType.NOPADDING.equals(paddingType) && data.length % 16 != 0){
			throw new Exception("无填充方式时，明文长度必须是16的整数倍！");
		}
		
		
		//向量检查
		if(!AlgonrithMode.ECB.equals(mode)){ //ECB模式不需要vi
			if(iv == null){
				throw new Exception("算法模式非ECB时，初始向量不能为空！");
			}
			
			
			// CBC, CFB and OFB all require exactly one 16-byte AES block as the IV.
			if(iv.length != 16){
				throw new Exception("算法模式非ECB时，初始向量长度必须为16！");
			}
			
		}
	}
	
}

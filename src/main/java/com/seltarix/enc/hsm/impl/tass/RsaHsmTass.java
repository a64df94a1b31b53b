/*
 * Routes RSA signing, verification, encryption and decryption to a hardware security module
 * through a CardIssue API fetched from HsmConnection on every call. Each method first rejects
 * missing arguments with a plain Exception. It then turns the HashType or PaddingType into its
 * value or a numeric pad code and calls the matching CardIssue method. Keys are either an integer
 * index held by the module or key bytes. A raw modulus and exponent are first packed by
 * getDerPublicKey into the encoded public key the module call takes.
 */
package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.enums.HashType;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.inte.RsaHsm;
import com.seltarix.enc.hsm.util.HsmConnection;
import com.seltarix.enc.hsm.util.StringUtil;
import com.seltarix.enc.util.HexBinary;

public class RsaHsmTass implements RsaHsm {
	
	@Override
	public byte[] genRsaSignature(HashType hashType, PaddingType paddingType, byte[] data, Object privKeyIdx)
		throws Exception {
	
		if (hashType == null) {
			throw new Exception("Hash算法不能为空！");
		}
		if (paddingType == null) {
			throw new Exception("填充方式不能为空！");
		}
		if (data == null) {
			throw new Exception("数据不能为空！");
		}
		if (privKeyIdx == null) {
			throw new Exception("密钥不能为空！");
		}
		// Only an Integer, used as a module key index, or a byte[], passed as key material, gets
		// past this check to the casts below.
		if (!(privKeyIdx instanceof Integer || privKeyIdx instanceof byte[])) {
			throw new Exception("密钥类型只能是整数（1－2048）或byte[]！");
		}
		
		CardIssue api = (CardIssue)HsmConnection.getConnection();
		
		if (privKeyIdx instanceof Integer) {
			return api.genRsaSignature(
					hashType.value, 
					paddingType.value, 
					data, 
					(Integer)privKeyIdx);
		} else {
			
			return api.genRsaSignature(
					hashType.value, 
					paddingType.value, 
					data, 
					(byte[])privKeyIdx);
		}
	}

	@Override
	public boolean verifyRsaSignature(HashType hashType,
			PaddingType paddingType, byte[] data, byte[] signature,
			int publicKeyIdx) throws Exception {
		if (hashType == null) {
			throw new Exception("Hash算法不能为空！");
		}
		if (paddingType == null) {
			throw new Exception("填充方式不能为空！");
		}
		if (data == null) {
			throw new Exception("数据不能为空！");
		}
		if (signature == null) {
			throw new Exception("签名数据不能为空！");
		}
		// The index is a primitive int, so zero is the only "missing" value that can be checked
		// here.
		if (publicKeyIdx == 0) {
			throw new Exception("密钥不能为空或0！");
		}
		
		CardIssue api = (CardIssue)HsmConnection.getConnection();
		
		return api.verifyRsaSignature(
				hashType.value, 
				paddingType.value, 
				data, 
				publicKeyIdx, 
				signature);
	
	}

	@Override
	public boolean verifyRsaSignature(HashType hashType,
			PaddingType paddingType, byte[] data, byte[] signature, byte[] mod,
			byte[] exp) throws Exception {
		if (hashType == null) {
			throw new Exception("Hash算法不能为空！");
		}
		if (paddingType == null) {
			throw new Exception("填充方式不能为空！");
		}
		if (data == null) {
			throw new Exception("数据不能为空！");
		}
		if (signature == null) {
			throw new Exception("签名数据不能为空！");
		}
		if (mod == null || mod.length == 0) {
			throw new Exception("模不能为空！");
		}
		if (exp == null || exp.length == 0) {
			throw new Exception("公钥指数不能为空！");
		}
		
		CardIssue api = (CardIssue)HsmConnection.getConnection();
		
		return api.verifyRsaSignature(
				hashType.value, 
				paddingType.value, 
				data, 
				getDerPublicKey(mod, exp), 
				signature);
	}
	
	@Override
	public byte[] publicKeyEnc(PaddingType paddingType, byte[] data,
			int publicKeyIdx) throws Exception {
		// pad becomes 1 for PKCS1_V1_5 and stays 0 for NOPADDING or a null padding type; every
		// other type is refused. For example, a null paddingType skips both branches and leaves
		// pad at 0.
		int pad = 0;
		if (paddingType != null && 
				!paddingType.equals(PaddingType.PKCS1_V1_5) && 
				!paddingType.equals(PaddingType.NOPADDING)) {
			throw new Exception("填充规则只支持NOPADDING和PKCS1_V1_5");
		} else if (PaddingType.PKCS1_V1_5.equals(paddingType)) {
			pad = 1;
		}
		
		if (data == null || data.length == 0) {
			throw new Exception("数据不能为空！");
		}
		
		CardIssue api = (CardIssue)HsmConnection.getConnection();
		
		return api.RsaPublicKeyEnc(pad, data, publicKeyIdx);
	}

	@Override
	public byte[] publicKeyEnc(PaddingType paddingType, byte[] data,
			byte[] mod, byte[] exp) throws Exception {
		int pad = 0;
		if (paddingType != null && 
				!paddingType.equals(PaddingType.PKCS1_V1_5) && 
				!paddingType.equals(PaddingType.NOPADDING)) {
			throw new Exception("填充规则只支持NOPADDING和PKCS1_V1_5");
		} else if (PaddingType.PKCS1_V1_5.equals(paddingType)) {
			pad = 1;
		}
		
		if (data == null || data.length == 0) {
			throw new Exception("数据不能为空！");
		}
		
		CardIssue api = (CardIssue)HsmConnection.getConnection();
		
		return api.RsaPublicKeyEnc(pad, data, getDerPublicKey(mod, exp));
	}

	@Override
	public byte[] privateKeyDec(PaddingType paddingType, byte[] data,
			Object privKeyIdx) throws Exception {
		
		int pad = 0;
		if (paddingType != null && 
				!paddingType.equals(PaddingType.PKCS1_V1_5) && 
				!paddingType.equals(PaddingType.NOPADDING)) {
			throw new Exception("填充规则只支持NOPADDING和PKCS1_V1_5");
		} else if (PaddingType.PKCS1_V1_5.equals(paddingType)) {
			pad = 1;
		}
		
		if (data == null || data.length == 0) {
			throw new Exception("数据不能为空！");
		}
		
		CardIssue api = (CardIssue)HsmConnection.getConnection();
		
		// A byte[] key is sent as key material; any other value is cast to Integer and used as a
		// module key index.
		return privKeyIdx instanceof byte[] ? 
				api.RsaPrivateKeyDec(pad, (byte[])privKeyIdx, data) : api.RsaPrivateKeyDec(pad, (Integer)privKeyIdx, data);
	
	}
	
	
	
	@Override
	public byte[] privateKeyEnc(byte[] data, Object privKeyIdx)
			throws Exception {
		
		if (data == null || data.length == 0) {
			throw new Exception("数据不能为空！");
		}
		
		CardIssue api = (CardIssue)HsmConnection.getConnection();
		
		// Pad code 0 is passed, the same code the padding checks above give to NOPADDING, so the
		// data is processed with no padding under the private key.
		return privKeyIdx instanceof byte[] ? 
				api.RsaPrivateKeyDec(0, (byte[])privKeyIdx, data) : api.RsaPrivateKeyDec(0, (Integer)privKeyIdx, data);

	}

	@Override
	public byte[] publicKeyDec(byte[] data, int publicKeyIdx)
			throws Exception {
		if (data == null || data.length == 0) {
			throw new Exception("数据不能为空！");
		}
		
		// Runs the module-held public key at publicKeyIdx over the data with pad code 0, meaning
		// no padding.
		return ((CardIssue)HsmConnection.getConnection()).RsaPublicKeyEnc(0, data, publicKeyIdx);
	
	}

	@Override
	public byte[] publicKeyDec(byte[] data, byte[] mod, byte[] exp)
			throws Exception {
		if (data == null || data.length == 0) {
			throw new Exception("数据不能为空！");
		}
		
		CardIssue api = (CardIssue)HsmConnection.getConnection();
		
		return api.RsaPublicKeyEnc(0, data, getDerPublicKey(mod, exp));
	
	}
	
	/**
	 * Works on hex strings. Each part is hex-encoded, then given its tag and the length string
	 * that StringUtil.getHexValueLength derives from the hex. The joined string is decoded back to
	 * bytes.
	 */
	private byte[] getDerPublicKey(byte[] mod, byte[] exp) throws Exception {
		
		// DER SEQUENCE of INTEGER modulus (prefixed with a 00 byte) and INTEGER exponent
		String e = HexBinary.encode(exp);
		// Example: exponent bytes {01,00,01} encode to "010001", so e becomes "02", then the
		// length for that hex, then "010001".
		e = "02" + StringUtil.getHexValueLength(e) + e;
		String m = HexBinary.encode(mod);
		// The length is taken over m + "00" so it counts the leading zero byte, which keeps the
		// INTEGER non-negative when the modulus's top bit is set. For example, a 128-byte modulus
		// is encoded with 129 content bytes.
		m = "02" + StringUtil.getHexValueLength(m + "00") + "00" + m;
		// The outer length covers both finished INTEGERs, so m and e must already carry their tags
		// and lengths at this point.
		String all = "30" + StringUtil.getHexValueLength(m + e) + m + e;
		return HexBinary.decode(all);
	}

}

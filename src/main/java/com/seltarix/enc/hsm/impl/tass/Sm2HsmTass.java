/*
 * Routes SM2 signing, verification, encryption and decryption to the module through the CardIssue
 * API from HsmConnection, after checking arguments. When the user ID is null, signing and
 * verification substitute a fixed 16-byte default. A signer and a verifier therefore agree only if
 * both pass the same ID or both pass null. Public keys may be an Integer module index or bytes. A
 * 64-byte raw key gets a fixed encoded header before it reaches the module, and keys of other
 * lengths pass unchanged.
 */
package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.inte.Sm2Hsm;
import com.seltarix.enc.hsm.util.HsmConnection;
import com.seltarix.enc.util.HexBinary;

public class Sm2HsmTass implements Sm2Hsm {

	@Override
	public byte[] genSm2Signature(byte[] douserID, byte[] data, int privKeyIdx,
		int format) throws Exception {

		if (data == null) {
			throw new Exception("数据不能为空！");
		}
		// format is passed through to the module call, and only 0 and 1 pass this check.
		if (!(format == 0 || format == 1)) {
			throw new Exception("返回格式只能是0或1！");
		}

		byte[] userid;
		if (douserID == null) {
			userid = HexBinary.decode("31323334353637383132333435363738");
		} else {
			userid = douserID;
		}
		
		CardIssue api = (CardIssue)HsmConnection.getConnection();
		
		return api.genSM2Signature(userid, format, data, privKeyIdx);
	}

	@Override
	public byte[] genSm2Signature(byte[] doUserID, byte[] data,
			byte[] publicKey, byte[] privKeyIdx, int format) throws Exception {

		if (data == null) {
			throw new Exception("数据不能为空！");
		}
		if (publicKey == null || publicKey.length == 0) {
			throw new Exception("公钥不能为空！");
		}
		if (privKeyIdx == null || privKeyIdx.length == 0) {
			throw new Exception("私钥不能为空！");
		}
		if (!(format == 0 || format == 1)) {
			throw new Exception("返回格式只能是0或1！");
		}
		
		byte[] userid = null;
		if (doUserID == null) {
			userid = HexBinary.decode("31323334353637383132333435363738");
		} else {
			userid = doUserID;
		}
		
		// Only a key of exactly 64 bytes gets the fixed prefix; any other length is sent exactly
		// as given.
		if (publicKey.length == 64) {
			String der = "3059301306072A8648CE3D020106082A811CCF5501822D03420004" + HexBinary.encode(publicKey);
			publicKey = HexBinary.decode(der);
		}
		
		CardIssue api = (CardIssue)HsmConnection.getConnection();

		return api.genSM2Signature(userid, format, data, publicKey, privKeyIdx);
	}

	@Override
	public boolean verifySM2Signature(byte[] dofUserID, byte[] data,
			byte[] signaure, Object publicKey, int format) throws Exception {

		if (data == null || data.length == 0) {
			throw new Exception("数据不能为空！");
		}
		if (signaure == null || signaure.length == 0) {
			throw new Exception("签名数据不能为空！");
		}
		if (!(format == 0 || format == 1)) {
			throw new Exception("返回格式只能是0或1！");
		}
		byte[] userid;
		if (dofUserID == null) {
			userid = HexBinary.decode("31323334353637383132333435363738");
		} else {
			userid = dofUserID;
		}
		if (publicKey == null) {
			throw new Exception("公钥不能为空！");
		}
		
		CardIssue api = (CardIssue)HsmConnection.getConnection();

		// An Integer selects a key held in the module; any other value is cast to byte[]. The
		// byte[] overload takes the signature before the key, the reverse of the index overload's
		// order.
		if (publicKey instanceof Integer) {
			return api.verifySM2Signature(userid, format, data, (Integer)publicKey, signaure);
		} else {
			if (((byte[])publicKey).length == 64) {
				String der = "3059301306072A8648CE3D020106082A811CCF5501822D03420004" + HexBinary.encode((byte[])publicKey);
				publicKey = HexBinary.decode(der);
			}
			return api.verifySM2Signature(userid, format, data, signaure, (byte[])publicKey);
		}
	}

	@Override
	public byte[] publicKeyEnc(byte[] data, Object publicKey) throws Exception {
		
		if (data == null || data.length == 0) {
			throw new Exception("数据不能为空！");
		}
		if (publicKey == null) {
			throw new Exception("公钥不能为空！");
		}
		
		CardIssue api = (CardIssue)HsmConnection.getConnection();
		
		if (publicKey instanceof Integer) {
			return api.SM2PublicKeyEnc(data, (Integer)publicKey);
		} else {
			// The same 64-byte rule as in signing applies here, so raw and pre-encoded keys are
			// both accepted.
			if (((byte[])publicKey).length == 64) {
				String der = "3059301306072A8648CE3D020106082A811CCF5501822D03420004" + HexBinary.encode((byte[])publicKey);
				publicKey = HexBinary.decode(der);
			}
			return api.SM2PublicKeyEnc(data, (byte[])publicKey);
		}
	}

	@Override
	public byte[] privateKeyDec(byte[] data, Object privateKey)
			throws Exception {
		
		if (data == null || data.length == 0) {
			throw new Exception("数据不能为空！");
		}
		if (privateKey == null) {
			throw new Exception("公钥不能为空！");
		}
		
		CardIssue api = (CardIssue)HsmConnection.getConnection();
		// An Integer is a key index in the module; otherwise the bytes are sent as the private key
		// itself.
		if (privateKey instanceof Integer) {
			return api.SM2PrivateKeyDec(data, (Integer)privateKey);
		} else {
			return api.SM2PrivateKeyDec(data, (byte[])privateKey);
		}
	}

	
	
}

/*
 * Generates RSA and SM2 key pairs and symmetric work keys through a CardIssue device connection,
 * and exports or derives keys under a protect key that is either an Integer or a byte[] key paired
 * with a KeyType. The export methods first create a fresh pair with this class's own generate
 * methods, then pass the private part to the device export call and reshape its result. RSA public
 * keys arrive DER-encoded and are split into modulus and exponent by getModAndExp with readDerLen.
 * For SM2, the public coordinates are taken as the last 64 bytes of the DER public key. Each
 * public method fetches its own connection, and no state is kept between calls.
 */
package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.enums.Algonrith;
import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.inte.KeyGeneratorHsm;
import com.seltarix.enc.hsm.util.HsmConnection;
import com.seltarix.enc.util.HexBinary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyGeneratorHsmTass implements KeyGeneratorHsm{

	
	/**
	 * Returns eight entries: modulus and exponent parsed from the export result's public key at
	 * index 0, followed by export result entries 1 to 6 in order.
	 */
	@Override
	public List<byte[]> exportRsaKeyPair(Integer moduleLength, Integer exponent,
			Object protectKey, KeyType protectKeyType, byte[] deriveFactor)
			throws Exception {
		// A null exponent becomes 3 and a null moduleLength becomes 1024; moduleLength is not
		// range-checked here.
		if(exponent == null)
			exponent=3;
		if(moduleLength == null)
			moduleLength=1024;
		if(exponent != 3 && exponent != 65537)			//0x00010001 65537
			throw new Exception("公钥指数必须是3 或65537！");
		// A null factor becomes an empty array; otherwise its length must be a multiple of 16 and
		// at most 128, so 0, 16, up to 128 pass and 20 or 144 is rejected.
		if(deriveFactor==null)
			deriveFactor=new byte [0];
		else
		{
			if(deriveFactor.length%16!=0)
				throw new Exception("分散因子的长度必须是16的整数倍！");
			if(deriveFactor.length>128)
				throw new Exception("分散因子的长度不能超过128！");
		}
		if(protectKey==null)
			throw new Exception("保护密钥不能为空！");
		// A byte[] protect key needs a KeyType, because its value is passed alongside the key
		// bytes.
		if(!(protectKey instanceof Integer)&&!(protectKey instanceof byte[]))
			throw new Exception("保护密钥类型只能是整数（1－2048）或byte[]！");
		if(protectKey instanceof byte[])
			if(protectKeyType==null)
				throw new Exception("保护密钥为数组时，保护密钥类型不能为空！");
		CardIssue api=(CardIssue) HsmConnection.getConnection();	
		//生成密钥对
		List<byte[]> res=generateRsaKeyPair(moduleLength,exponent);
		//导出私钥
		List<byte[]> res2=null;
		// Index 2 of generateRsaKeyPair's list holds the private key data that the device
		// re-exports under the protect key.
		if(protectKey instanceof Integer)
			res2= api.exportRsaKey(res.get(2), (Integer)protectKey, deriveFactor);
		else
			res2= api.exportRsaKey(res.get(2), (byte[])protectKey, protectKeyType.value,deriveFactor);
			
		String pubStr = HexBinary.encode(res2.get(0));
		List<byte[]> modList = getModAndExp(pubStr);
		List<byte[]> ret = new ArrayList<byte[]>();
		ret.add(0,modList.get(0));
		ret.add(1,modList.get(1));
		ret.add(2,res2.get(1));	////rsa私钥data
		ret.add(3,res2.get(2));//保护密钥的加密机内部索引
		ret.add(4,res2.get(3));//保护密钥的校验值
		ret.add(5,res2.get(4));//私钥模数
		ret.add(6,res2.get(5));//私钥指数
		ret.add(7,res2.get(6));//公钥模数
		
		return ret;
	}
	
	@Override
	public byte[] symKeyGenerate(Algonrith alg)throws Exception {		
		CardIssue api=(CardIssue) HsmConnection.getConnection();
		// Requests a DEK-type work key for the given algorithm and returns only the first element
		// of the device result.
		List<byte[]> ret=api.generateWorkKey(alg.value, KeyType.DEK.value,0);
		return ret.get(0);
	}

	@Override
	public List<byte[]> generateRsaKeyPair(Integer moduleLength,
			Integer exponent) throws Exception {
		if(exponent == null)
			exponent=3;
		if(moduleLength == null)
			moduleLength=1024;
		if(exponent != 3 && exponent != 65537)			//0x00010001 65537（十进制）
			throw new Exception("公钥指数必须是3 或65537！");
		List<byte[]> ret=new ArrayList<byte[]>();
		CardIssue api=(CardIssue) HsmConnection.getConnection();
		// Index 0 is the DER public key and index 1 the private key data, so the returned list is
		// modulus, exponent, private data.
		List<byte[]> res= api.genRsaKeypair(moduleLength, exponent, 0);
		String pubStr = HexBinary.encode(res.get(0));
		List<byte[]> modList = getModAndExp(pubStr);
		ret.add(0,modList.get(0));
		ret.add(1,modList.get(1));
		ret.add(2,res.get(1));	////rsa私钥data
		return ret;
	}

	@Override
	public List<byte[]> generateSM2Keypair() throws Exception {
		CardIssue api=(CardIssue) HsmConnection.getConnection();
		
		// Index 0 holds the DER public key and index 1 is later passed to exportSM2Key as the
		// private part; inserting x||y at index 2 shifts any later entries up by one.
		List<byte[]> res=api.genSM2Keypair(0);				
		//公钥DER编码的最后64字节为坐标x||y
		byte[] der=res.get(0);
		byte[] xl_yl=new byte[64];
		// The DER public key must be at least 64 bytes long, or arraycopy throws.
		System.arraycopy(der, der.length-64, xl_yl, 0, 64);
		res.add(2,xl_yl);
		
		return res;
	}

	@Override
	public List<byte[]> exportSM2KeyPair(Object protectKey,
			KeyType protectKeyType, byte[] deriveFactor)throws Exception {
		// Same derive-factor and protect-key checks as the RSA export.
		if(deriveFactor==null)
			deriveFactor=new byte [0];
		else
		{
			if(deriveFactor.length%16!=0)
				throw new Exception("分散因子的长度必须是16的整数倍！");
			if(deriveFactor.length>128)
				throw new Exception("分散因子的长度不能超过128！");
		}
		if(protectKey==null)
			throw new Exception("保护密钥不能为空！");
		if(!(protectKey instanceof Integer)&&!(protectKey instanceof byte[]))
			throw new Exception("保护密钥类型只能是整数（1－2048）或byte[]！");
		if(protectKey instanceof byte[])
			if(protectKeyType==null)
				throw new Exception("保护密钥为数组时，保护密钥类型不能为空！");
		
		//生成密钥对
		List<byte[]> res=generateSM2Keypair();
		//导出私钥
		CardIssue api=(CardIssue) HsmConnection.getConnection();
		
		List<byte[]> ret=null;
		if(protectKey instanceof Integer)
		{
			ret=api.exportSM2Key(
				res.get(0), res.get(1), 
				(Integer) protectKey, deriveFactor);
		}
		else
		{
			ret=api.exportSM2Key(
					res.get(0), res.get(1), 
					(byte[])protectKey, protectKeyType.value, deriveFactor);
		}
		//公钥DER编码的最后64字节为坐标x||y
		byte[] der=res.get(0);
		byte[] xl_yl=new byte[64];
		System.arraycopy(der, der.length-64, xl_yl, 0, 64);
		// x||y is read from the generated pair's public key and inserted into the export result at
		// index 2.
		ret.add(2, xl_yl);
		
		return ret;
	}

	/**
	 * Trace for DER 30 81 89 02 81 81 00 <128 bytes> 02 03 01 00 01: pos starts at 1 past the
	 * SEQUENCE tag, reads length 137 and lands on 3, skips the INTEGER tag, and reads modulus
	 * length 129 ending at 6. The leading 00 is dropped, giving 128 bytes from 7. Adding 129 skips
	 * the next tag to reach 136, where length 3 yields exponent 01 00 01. Tag bytes are skipped,
	 * not checked.
	 */
	private List<byte[]> getModAndExp(String pubStr) {
		List<byte[]> ret = new ArrayList<byte[]>();		
		// Parses SEQUENCE { INTEGER modulus, INTEGER exponent }, with short or long form lengths.
		byte[] der = HexBinary.decode(pubStr);
		// A one-element array lets readDerLen advance a cursor shared with this method.
		int[] pos = {1};
		readDerLen(der, pos);
		pos[0]++;
		int modLen = readDerLen(der, pos);
		// Leading zero bytes of the modulus are dropped.
		while (modLen > 1 && der[pos[0]] == 0) {
			pos[0]++;
			modLen--;
		}
		ret.add(0, Arrays.copyOfRange(der, pos[0], pos[0] + modLen));
		pos[0] += modLen + 1;
		int expLen = readDerLen(der, pos);
		ret.add(1, Arrays.copyOfRange(der, pos[0], pos[0] + expLen));
		return ret;
	}

	/**
	 * Short form: a first byte below 0x80 is the length itself. Long form: its low 7 bits count
	 * the big-endian length bytes that follow, so 82 01 00 gives 256 and advances pos by 3.
	 */
	private static int readDerLen(byte[] der, int[] pos) {
		int len = der[pos[0]++] & 0xff;
		if (len < 0x80)
			return len;
		int n = len & 0x7f;
		len = 0;
		while (n-- > 0)
			len = (len << 8) | (der[pos[0]++] & 0xff);
		return len;
	}

	public byte[] symKeyExport(Algonrith alg, Object protectKey,
			KeyType keyType) throws Exception {
		return null;
	}

	@Override
	public List<byte[]> deriveKey(Object srcKey, KeyType srcKeyType,
			byte[] deriveFactor, Object protectKey, KeyType protectKeyType)
			throws Exception {
		if(srcKey == null)
			throw new Exception("源密钥不能为空！");
		if(!(srcKey instanceof Integer)&&!(srcKey instanceof byte[]))
			throw new Exception("源密钥类型只能是整数（1－2048）或byte[]！");
		if(srcKey instanceof byte[])
			if(srcKeyType==null)
				throw new Exception("源密钥为数组时，源密钥类型不能为空！");
		if(protectKey==null)
			throw new Exception("保护密钥不能为空！");
		if(!(protectKey instanceof Integer)&&!(protectKey instanceof byte[]))
			throw new Exception("保护密钥类型只能是整数（1－2048）或byte[]！");
		if(protectKey instanceof byte[])
			if(protectKeyType==null)
				throw new Exception("保护密钥为数组时，保护密钥类型不能为空！");
		// Unlike the export methods, a null factor is rejected here and there is no 128-byte cap.
		if(deriveFactor==null)
			throw new Exception("分散因子不能为空！");
		if(deriveFactor.length%16!=0)
			throw new Exception("分散因子的长度必须是16的整数倍！");
		
		CardIssue api=(CardIssue) HsmConnection.getConnection();
		List<byte[]> ret=null;
		// The Integer or byte[] forms of srcKey and protectKey select one of four generalDeriveKey
		// overloads, whose list is returned unchanged.
		if(srcKey instanceof Integer)
		{
			if(protectKey instanceof Integer)
			{
				 ret= api.generalDeriveKey(
						 (Integer) srcKey, deriveFactor,
						 (Integer)protectKey);
			}
			else
			{
				 ret= api.generalDeriveKey(
						 (Integer) srcKey, deriveFactor,
						 (byte[])protectKey,protectKeyType.value);
			}
		}
		else
		{
			if(protectKey instanceof Integer)
			{
				 ret= api.generalDeriveKey(
						 (byte[])srcKey, srcKeyType.value,
						 deriveFactor, (Integer)protectKey);
			}
			else
			{
				 ret= api.generalDeriveKey(
						 (byte[])srcKey, srcKeyType.value,
						 deriveFactor,
						 (byte[])protectKey,protectKeyType.value);
			}
		}
		return ret;
	}

}

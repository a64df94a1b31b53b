/*
 * Computes MACs with DES keys given as an Integer or a 9-byte key whose algorithm
 * KeyAlgonrithUtil.getKeyAlg reports as DES. unionPayPOS XOR-folds the data into one 8-byte block
 * and hex-encodes it. It then encrypts the left 8 characters through a DesHsm from EncFactory,
 * XORs that with the right 8 characters, and encrypts again. ansiX99 passes everything to the
 * device's calcDadaMAC with ISO/IEC 9797-1 mode 1 padding.
 */
package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.enums.Algonrith;
import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;
import com.seltarix.enc.hsm.inte.DesHsm;
import com.seltarix.enc.hsm.inte.MacHsm;
import com.seltarix.enc.hsm.util.EncFactory;
import com.seltarix.enc.hsm.util.HsmConnection;
import com.seltarix.enc.hsm.util.KeyAlgonrithUtil;
import com.seltarix.enc.hsm.util.StringUtil;
import com.seltarix.enc.util.HexBinary;

public class MacHsmTass implements MacHsm{

	@Override
	public byte[] unionPayPOS(Object key, byte[] data, byte[]vector) throws Exception {
		if(key==null)
			throw new Exception("密钥不能为空！");
		if(!(key instanceof Integer)&&!(key instanceof byte[]))
			throw new Exception("密钥类型只能是整数（1－2048）或byte[]！");
		if(key instanceof byte[])
		{
			byte[] byteKey=(byte[]) key;
			if(Algonrith.DES.value != KeyAlgonrithUtil.getKeyAlg(byteKey))
				throw new Exception("此密钥不是DES密钥或不是加密机生成！");
			if(byteKey.length!=9)
				throw new Exception("此密钥长度不正确或不是加密机生成密钥！");
		}
		if(data==null)
			throw new Exception("明文不能为空！");
		if(vector==null)
			vector=new byte[8];
		if(vector!=null&&vector.length!=8)
			throw new Exception("vector's length must be 8 or null !");
		// Zero-pads to a multiple of 8, so 13 bytes become 16 with three trailing zeros; exact
		// multiples are used as they are.
		int mod=data.length%8;
		byte[] newData=null;
		if(mod!=0) {
			newData=new byte[(data.length/8+1)*8];
			System.arraycopy(data, 0, newData, 0, data.length);
		}else {
			newData=data;
		}
		DesHsm des = EncFactory.getInstance(DesHsm.class);
		byte [] xor = null;
		byte[] tmp=new byte[8];
        int len = newData.length/8;
        // Each 8-byte block is XORed into a running value that starts from vector, which is eight
        // zero bytes when none is given.
        for (int i = 0; i<len; i++) {
            System.arraycopy(newData, i*8, tmp, 0, 8);
            xor = StringUtil.XOR(vector,tmp);
            vector=xor;
        }
		// Hex-encoding 8 bytes gives 16 ASCII characters; the first 8 are encrypted in ECB without
		// padding.
		byte[] trg = HexBinary.encode(xor).getBytes();
		byte[] xorLeft = new byte[8];
        System.arraycopy(trg, 0, xorLeft, 0, 8);
		vector=des.encrypt(
				AlgonrithMode.ECB, key, null, SessionKeyType.NO_SESSION_KEY, 
				null, PaddingType.NOPADDING, xorLeft, null);
		byte[] xorRight = new byte[8];
        System.arraycopy(trg, 8, xorRight, 0, 8);
        vector=StringUtil.XOR(vector,xorRight);
        vector=des.encrypt(
				AlgonrithMode.ECB, key, null, SessionKeyType.NO_SESSION_KEY, 
				null, PaddingType.NOPADDING, vector, null);
		// The 8-byte ciphertext becomes 16 hex characters, and only the first 8 are copied back,
		// so the MAC is 8 ASCII hex characters.
		byte[] trg_1 = HexBinary.encode(vector).getBytes();
        System.arraycopy(trg_1, 0, vector, 0, 8);
		return vector;
	}

	@Override
	public byte[] ansiX99(Object key, KeyType keyType, byte[] data, byte[]vector) throws Exception {
		if(key==null)
			throw new Exception("密钥不能为空！");
		if(!(key instanceof Integer)&&!(key instanceof byte[]))
			throw new Exception("密钥类型只能是整数（1－2048）或byte[]！");
		if(key instanceof byte[])
		{
			byte[] byteKey=(byte[]) key;
			if(Algonrith.DES.value != KeyAlgonrithUtil.getKeyAlg(byteKey))
				throw new Exception("此密钥不是DES密钥或不是加密机生成！");
			if(byteKey.length!=9)
				throw new Exception("此密钥长度不正确或不是加密机生成密钥！");	
			// keyType is required only for byte[] keys, since its value is sent with the key
			// bytes.
			if(keyType==null)
				throw new Exception("密钥为数据时，密钥类型不能为空！");
		}
		// A null IV becomes eight zero bytes; unlike unionPayPOS, this method checks neither the
		// vector length nor null data.
		if(vector==null)
			vector=new byte[8];
		CardIssue api =(CardIssue) HsmConnection.getConnection();
		byte[] res=null;
		if(key instanceof Integer)
			//algorithm, key, role, sessionType, sessionKey[],paddingType, pData, IV 
			res= api.calcDadaMAC(1, (Integer)key, new byte[0],
				SessionKeyType.NO_SESSION_KEY.value,
				null,PaddingType.ISO_IEC_9797_1_MODE_1.value,
				data, vector);
		else			
			res= api.calcDadaMAC(1, (byte[])key,keyType.value, 
				new byte[0],SessionKeyType.NO_SESSION_KEY.value,
				null,PaddingType.ISO_IEC_9797_1_MODE_1.value,data, vector);
		return res;
	}
	
}

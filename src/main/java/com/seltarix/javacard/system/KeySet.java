/*
 * Forms a linked list of key sets, each holding a linked list of keys. sID packs the key version
 * in its low byte, a key limit in bits 14 to 8 and a flag in bit 15. setValue parses PUT KEY data
 * into the keys and can continue across commands through SDContext.sFlag.
 */
package com.seltarix.javacard.system;

import com.seltarix.javacardx.crypto.FactoryCrypto;

import javacard.framework.ISOException;
import javacard.framework.JCSystem;

public class KeySet{
	public static final short CLEAR_VERSION_UPDATE = 32767;
	public CoreKey oRoot;
	public KeySet oNext;
	public short sID = (short)0xff00;		// default key version & index 主密钥

	public static final short MASK_CURRENT = (short) 0x8000;
	public static final short MASK_CLEAR_CURRENT = (short) 0x7fff;
	public static final short MASK_KEY_NUMBER = (short) 0xFF00;

	/**
	 * Returns the first set whose version byte equals key_index, or null.
	 */
	public KeySet getElement(short key_index) {
		KeySet oTmp = this;
		while (key_index != (byte)oTmp.sID){
			if ((oTmp = oTmp.oNext) == null){
				oTmp = null;
				break;
			}
		}
		return oTmp;
	}

	public synchronized
	short setValue(byte[] buffer, short offset, SDContext oSDContext)
			throws ISOException {

			short sTmp1; // offset
			short sTmp2;
			
			CoreKey oTmp = null;
			Session oSession = null;

			// A negative sFlag starts a new sequence. Its low 15 bits give the first key index,
			// and the version byte at 5 is checked and written back before parsing moves to index
			// 6.
			sTmp2 = oSDContext.sFlag;
			short count = 0;
			oSession = GINS.getSecureChannel();
			sTmp1 = 5; //key version
			if(sTmp2 < 0){
				sTmp2 = (short)(sTmp2 & (short)0x7fff);
				if((buffer[5] == 0 && oRoot == null) || (buffer[5] < 0 && !PutKey.isSpeedPersoEnabled())){
					GSystem.throwISOExceptionWrongData();
				}
				else if(buffer[5] != 0){
				//版本号不为0
					sID = (short)((sID & 0xff00) + (buffer[5] & 0xff));
				}
				buffer[5] = (byte)sID;
				sTmp1++; //直接跳到key id 后面 					
			}
			buffer[4] = (byte)sTmp1;

			if((buffer[2] < 0) && (sID > 0))
				sID = (short)(sID | (short)0x8000);
			
			oTmp = getCoreKey(sTmp2);
			
//sTmp1 key Id
//sTmp2 index
//offset end of the key data
			while (sTmp1 < offset){
				if (buffer[sTmp1] == -1) {
					sTmp1++;
					break;
				}
				if (oTmp == null) {
					if ((sTmp2 > ((sID >> 8) & 0x007f)) || buffer[sTmp1] == 0) {
						GSystem.throwISOExceptionWrongData();
					}
					oTmp = OPKeyBuilder(buffer, sTmp1);
					addElement(oTmp);
				}
				sTmp2++;
				count++;
				if (buffer[sTmp1] != 0) {
					sTmp1 = oTmp.setValue(buffer, sTmp1, oSession);
				} else
					sTmp1++;
				oTmp = oTmp.getNext();
			}

			if(sTmp1 != offset){
				GSystem.throwISOExceptionWrongData();
			}

			if(count == 1 && buffer[3] < (byte)0){
				GSystem.throwISOExceptionWrongData();
			}
			
			// (byte)0xff is -1, so this branch runs for P1 from 0x00 to 0x7F and finalises sID;
			// otherwise the next key index is kept in sFlag.
			if (buffer[2] > (byte)0xff) {
				if(sID > (short)0xff00){
					sID = (short)((short)((short)(sTmp2 - 1) << 8) + (byte)sID);
				}
				else if(sID < 0 ){
					sID = (short)(sID & 0x7fff);
				}
			}
			else{
				oSDContext.sFlag = sTmp2;
			}
			
			if (!PutKey.isSpeedPersoEnabled())
				JCSystem.commitTransaction();
			return buffer[4];
	}

	
	//在oRoot中加入一个密钥oCoreKey
	public void addElement(CoreKey oCoreKey) {
		CoreKey tmp;
		if((tmp = oRoot) != null){
			CoreKey next;
			while((next = tmp.getNext()) != null){
				tmp = next; //一直到最后
			}
			//将密钥元素放入
			tmp.setNext(oCoreKey);
		}
		else{
			oRoot = oCoreKey; 
		}

	}
	
	//获得密钥索引为sIndex的密钥
	public CoreKey getCoreKey(short sIndex){
		CoreKey oKey = oRoot;
		short count = 1;

		while (count++ != sIndex && oKey != null)
			oKey = oKey.getNext();																														
		return oKey;
	}

	/**
	 * The second byte times 8 gives the size in bits, so 0x10 gives 128. Type bytes 0x80 to 0x82
	 * build a DES key; others build an RSA public key after the crypto-control check.
	 */
	public CoreKey OPKeyBuilder(byte[] buffer, short offset) {
		CoreKey oKey = null;
		short lg = (short)((short)(buffer[offset + 1] & 0x00FF) << 3); //key length in bits
		if (buffer[offset] <= (byte) -126) {
			oKey = new CoreDES(lg);
		} else {
			if (!FactoryCrypto.cryptoControl((byte) 3, lg, (short) 4))
				ISOException.throwIt((short) 0x9484);
			oKey = new CoreRSAPublic(lg);
		}
		return oKey;
	}

	public void setCounter(byte[] buffer, short sOffset, short sLength) {
	}

	public short getCounter(byte[] buffer, short offset) {
		return (short)0;
	}

	public short checkCounter(byte[] value, short offset) {
		return (short)0;
	}
}

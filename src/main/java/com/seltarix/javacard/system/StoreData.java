/*
 * Processes one block of a chained command. P2 must match a block counter kept in the low byte of
 * the shared CMContext.sFlag, and P1 bit 0x80 marks the last block. When flag bit 0x0100 is clear,
 * the data is parsed as a run of DGIs in two passes: first each tag, length and fixed content is
 * checked and counted, then each is applied. In the second pass 9F70 sets the card manager state,
 * 9102 and 8F01 with 7F01 are rebuilt in place as PUT KEY commands, and the rest become single-TLV
 * commands for the inherited PutData.process. When the bit is set, the data goes to a security
 * domain's processData instead.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;
import javacard.framework.Util;

import org.globalplatform.Application;

public class StoreData extends PutData {
	public static final short CODE = (short) 0x01E2;

	public static final short DGI_7F01 = (short) 0x7F01;
	public static final short DGI_8F01 = (short) 0x8F01;
	public static final short DGI_9102 = (short) 0x9102;
	public static final short DGI_00CF = (short) 0x00CF;
	public static final short DGI_0070 = (short) 0x0070;
	public static final short DGI_0102 = (short) 0x0102;

	public static final short TAG_9F70 = (short) 0x9F70;

	public static final byte TAG_CIN = (byte) 0x45;
	public static final byte TAG_IIN = (byte) 0x42;
	public static final byte TAG_9F = (byte) 0x9F;

	public static final byte TAG_CARD_DATA = (byte) 0x66;
	public static final byte TAG_AID = 0x4F;
	public static final byte TAG_70 = 0x70;


	public static final byte MASK_LAST_BLOCK = (byte) 0x80;

	public static final byte LONGTAG_MASK        = (byte) 0x1F;


	public StoreData() {
		sINS = CODE;
	}

	@Override
	public synchronized short process(byte[] baBuffer, short sLength) {
		CMContext oContext;
		short sBlockNumber;
		short p;
		short tmp_dgi;
		byte len_dgi;
		byte count;
		byte Is2ByteTag;
		byte IsTag0070;
		boolean IsLastBlock;

		count = 0;
		p = 5;
		Is2ByteTag = 0;
		IsTag0070 = 0;
		IsLastBlock = false;
		oContext = OPApplet.oCMContext;

		OPApplet oSD = GINS.getSD();
		AppletReg appletReg = GSystem.getSelected();

		// The counter returns to 0 after a last block and goes up by one after each other block,
		// so blocks must arrive with P2 0, 1, 2 and so on.
		if (baBuffer[3] != (byte) (oContext.sFlag & 0xFF))
			GSystem.throwISOExceptionIncorrectP1P2();

		if ((short)(baBuffer[2] & 0x80) == 0x80)
			IsLastBlock = true;


		// A clear 0x0100 bit means the card manager parses the DGIs itself; a set bit hands the
		// data to the application in oContext.appregSD.
		if ((short) (oContext.sFlag & 0x0100) != (short) 0x0100) {

			if ((baBuffer[4] & 0xFF) < (short) 0x3)
				GSystem.throwISOExceptionWrongLength();

			// p starts at the first tag byte; nothing is applied until a DGI ends exactly at the
			// end of the command data.
			while (true) {

				tmp_dgi = Util.getShort(baBuffer, p);
				len_dgi = baBuffer[(short) (p + 2)];

				// 1. DGI 有效性判断
				if ((tmp_dgi == DGI_00CF) || (tmp_dgi == DGI_8F01) || (tmp_dgi == DGI_7F01) || (tmp_dgi == TAG_9F70) || (tmp_dgi == DGI_9102) || (tmp_dgi == DGI_0102)) {

					// 2. 非0070时，首个DGI的长度须与Lc一致
					if ((IsTag0070 == 0) && (tmp_dgi != DGI_8F01) && (tmp_dgi != DGI_9102) && (p == 5) && (baBuffer[4] != (short)(baBuffer[7] + 3))) {
						// Applies only to the DGI at offset 5. Example: Lc 0x0D fits one 00CF DGI
						// of length 0x0A plus its 3 header bytes.
						GSystem.throwISOExceptionWrongData();
					}

					// 3. DGI 格式检查
					if (!(((tmp_dgi == DGI_00CF) && (len_dgi == (byte) 0x0A)) ||
							((tmp_dgi == DGI_8F01) && (len_dgi == (byte) 0x30)) ||
							((tmp_dgi == DGI_7F01) && (len_dgi == (byte) 0x0C)) ||
							((tmp_dgi == TAG_9F70) && (len_dgi == (byte) 0x01)) ||
							((tmp_dgi == DGI_9102) && (len_dgi == (byte) 0x81 || len_dgi == (byte) 0x83)) ||
							((tmp_dgi == DGI_0102) && (len_dgi == (byte) 0x06) &&
									(baBuffer[(short) (p + 3)] == (byte) 0x00) && (0x73 == baBuffer[(short) (p + 4)])
									&&  (-0x5F == baBuffer[(short) (p + 5)])  && (-0x80 == baBuffer[(short) (p + 6)])
									&&  (-0x60 == baBuffer[(short) (p + 7)]) && ((1 == baBuffer[(short) (p + 8)]) || (3 == baBuffer[(short) (p + 8)]))))) {
						// Read as unsigned, the 0102 value must be 00 73 A1 80 A0 followed by 01
						// or 03.
						GSystem.throwISOExceptionWrongData();
					}

					// 3.1 9102 长度0x81时须为0x03，长度0x83时须为0x01,0x00,0x01
					if ((tmp_dgi == DGI_9102) && (len_dgi == (byte) 0x81) && (baBuffer[(short) (p + 131)] != (byte) 0x03))
					{
						// The value starts at p+3, so p+131 is the first byte after 128 value
						// bytes.
						GSystem.throwISOExceptionWrongData();
					}
					if ((tmp_dgi == DGI_9102) && (len_dgi == (byte) 0x83) &&
							((baBuffer[(short) (p + 131)] != (byte) 0x01) || (baBuffer[(short) (p + 132)] != (byte) 0x00) || (baBuffer[(short) (p + 133)] != (byte) 0x01)) )
					{
						GSystem.throwISOExceptionWrongData();
					}

					// 4. DGI 9102 条件
					if ((appletReg != RegistryMgr.getCardManager()) && (tmp_dgi == DGI_9102)) {
						// Outside the card manager, a 9102 DGI needs property bit 0x40 on the
						// selected applet (else 6A81) and a key root in the security domain.
						if ((appletReg.getProperties() & 0x40) != (byte) 0x40) {
							ISOException.throwIt((short) 0x6A81);
						}
						KeySet oRoot = oSD.oKeyRoot;
						if (oRoot == null)
							GSystem.throwISOExceptionConditionOfUse();
					}

					// p moves to the second tag byte so p+1 is the length byte. Is2ByteTag keeps
					// only the last DGI's kind, and that kind drives the whole second pass.
					Is2ByteTag = 1;
					p += 1;

				}
				else if (tmp_dgi == DGI_0070) {     //Tag为0070
					Is2ByteTag = 2;
					IsTag0070 = 1;
					p += 1;
				}
				else {
					GSystem.throwISOExceptionDataNotFound();
				}

				if ((baBuffer[(short)(p + 1)] & 0xFF) < 0x01) { // L 无效
					GSystem.throwISOExceptionWrongData();
				}
				// p now indexes the last value byte, and the data ends at offset Lc+4. Example:
				// 00CF at offset 5 with length 0x0A gives p=17, and p-4=13 equals Lc, which ends
				// the pass.
				p = (short) (p + (baBuffer[(short)(p + 1)] & 0xFF) + 1);


				if((baBuffer[4] & 0xFF) < (short)(p - 4)){
					GSystem.throwISOExceptionWrongData();
				}

				// 7F01 is not counted because the second pass consumes it together with the 8F01
				// before it.
				if (tmp_dgi != DGI_7F01) count++;

				if ((baBuffer[4] & 0xFF) == (short)(p - 4)) {
					// 全部DGI校验通过后逐个处理
					p = (short) 5;
					// Second pass: p restarts at 5, and each iteration applies one DGI and leaves
					// p at the next one.
					while (count != 0) {
						if (Is2ByteTag == 1) {
							// 设置卡片生命周期状态
							if (Util.getShort(baBuffer, p) == TAG_9F70) {
								byte bState = baBuffer[(short) (p + 3)];
								if ((bState != (byte) 0x01) && (bState != (byte) 0x07) && (bState != (byte) 0x0F)
										&& (bState != (byte) 0x7F) && (bState != (byte) 0xFF))
									GSystem.throwISOExceptionIncorrectP1P2();
								else
									GSystem.setCardManagerState(bState);
								// 9F70 takes 4 bytes: two tag bytes, length 1 and the state.
								p += 4;
								count--;
								continue;
							}

							// 9102 转换为 PUT KEY 命令处理
							if (Util.getShort(baBuffer, p) == DGI_9102) {
								// The whole APDU is saved so it can be put back after PutKey has
								// overwritten the buffer.
								byte[] tmpBuffer = new byte[256];
								Util.arrayCopyNonAtomic(baBuffer, (short) 0, tmpBuffer, (short) 0, (short) (sLength + 5));
								// Length 0x81 gives exponentLen 1 and Lc 134 (3 + 128 + 2 + 1);
								// 0x83 gives 3 and Lc 136. The fixed source offsets 8 and 136
								// match a DGI that starts at offset 5.
								byte exponentLen = (byte) ((baBuffer[(short) (p + 2)] & 0xFF) - 128);
								baBuffer[1] = (byte) 0xD8;
								baBuffer[2] = (byte) 0x00;
								baBuffer[3] = (byte) 0x01;
								baBuffer[4] = (byte) (exponentLen + 133);
								baBuffer[5] = (byte) 0x73;
								baBuffer[6] = (byte) 0xA1;
								baBuffer[7] = (byte) 0x80;
								Util.arrayCopyNonAtomic(tmpBuffer, (short) 8, baBuffer, (short) 8, (short) 128);
								baBuffer[136] = (byte) 0xA0;
								baBuffer[137] = exponentLen;
								Util.arrayCopyNonAtomic(tmpBuffer, (short) 136, baBuffer, (short) 138, (short) exponentLen);
								GINS oProcessing = new PutKey();
								oProcessing.process(baBuffer, (short) (baBuffer[4] & 0xFF));
								Util.arrayCopyNonAtomic(tmpBuffer, (short) 0, baBuffer, (short) 0, (short) (sLength + 5));
								p = (short) (p + exponentLen + 133);
								count--;
								continue;
							}

							// 8F01 与 7F01 合并为 PUT KEY 命令处理
							if (Util.getShort(baBuffer, p) == DGI_8F01) {
								byte[] tmpBuffer = new byte[256];
								byte[] keyChm = new byte[9];
								Util.arrayCopyNonAtomic(baBuffer, (short) 0, tmpBuffer, (short) 0, (short) (sLength + 5));
								// The first pass fixed this at 48, which gives three 16-byte keys.
								// The 7F01 DGI must follow directly, with its tag at p+51 and its
								// length of 12 at p+53.
								short len_8F01 = (short) baBuffer[(short) (p + 2)];
								if ((byte) (len_8F01 % 3) != 0)
									GSystem.throwISOExceptionWrongData();
								byte keyLength1 = (byte) (baBuffer[(short) (p + 2)] / 3);
								if (Util.getShort(baBuffer, (short) (p + 48 + 3)) != DGI_7F01)
									GSystem.throwISOExceptionWrongData();
								short len_7F01 = (short) baBuffer[(short) (p + 48 + 5)];
								// keyChm takes 7F01 value bytes 3 to 11: three 3-byte check
								// values, one per key.
								Util.arrayCopyNonAtomic(baBuffer, (short) (p + 48 + 9), keyChm, (short) 0, (short) 9);
								if (len_7F01 != 12)
									GSystem.throwISOExceptionWrongData();
								baBuffer[1] = (byte) 0xD8;
								// The 7F01 value starts at p+54, so P1 comes from its byte 0, the
								// first data byte from byte 1 and keyType from byte 2.
								baBuffer[2] = tmpBuffer[(short) (tmpBuffer[(short) (p + 2)] + p + 6)];
								if ((baBuffer[2] & 0x7F) > 0x6F)
									GSystem.throwISOExceptionWrongData();
								baBuffer[3] = (byte) 0x81;
								baBuffer[4] = (byte) 0x43;
								baBuffer[5] = tmpBuffer[(short) (tmpBuffer[(short) (p + 2)] + p + 7)];
								byte keyType = tmpBuffer[(short) (tmpBuffer[(short) (p + 2)] + p + 8)];
								// Each key block is keyType, length, key, 0x03 and 3 check bytes.
								// That is 22 bytes for a 16-byte key, so 1 + 3*22 = 67 = Lc 0x43.
								for (byte keyCount = 0; keyCount < 3; keyCount++) {
									short sKeyOffset = (short) ((keyLength1 + 6) * keyCount);
									baBuffer[(short) (sKeyOffset + 6)] = keyType;
									baBuffer[(short) (sKeyOffset + 7)] = keyLength1;
									Util.arrayCopyNonAtomic(tmpBuffer, (short) (p + 3 + keyCount * keyLength1),
											baBuffer, (short) (sKeyOffset + 8), (short) keyLength1);
									baBuffer[(short) (sKeyOffset + 8 + keyLength1)] = (byte) 0x03;
									Util.arrayCopyNonAtomic(keyChm, (short) (keyCount * 3), baBuffer,
											(short) (sKeyOffset + 9 + keyLength1), (short) 3);
								}
								GINS oProcessing = new PutKey();
								oProcessing.process(baBuffer, (short) baBuffer[4]);
								Util.arrayCopyNonAtomic(tmpBuffer, (short) 0, baBuffer, (short) 0, (short) (sLength + 5));
								// Skips both DGIs: 3 + 48 + 3 + 12 = 66 bytes.
								p = (short) (p + len_8F01 + len_7F01 + 6);
								count--;
								continue;
							}

							// Other two-byte DGIs become a PutData command: P1 is the first tag
							// byte, and the copy below puts the second tag byte in P2 and the
							// length in Lc.
							baBuffer[2] = baBuffer[p];
							p++;
						}
						else {
							if ((Is2ByteTag == 2) && (IsTag0070 == 1)) {
								byte LengthTag0070 = baBuffer[(short) (p + 2)];
								// Moves the 0070 length and value down three bytes; with the DGI
								// at offset 5, the first inner TLV lands at p=5.
								Util.arrayCopyNonAtomic(baBuffer, (short) (p + 2), baBuffer, (short) 4,
										(short) ((LengthTag0070 + 1) & 0xFF));
								while (LengthTag0070 != 0) {
									if ((baBuffer[p] == (byte) 0xC1) || (baBuffer[p] == (byte) 0xE0) || (baBuffer[p] == (byte) 0xC0)
											|| (baBuffer[p] == (byte) 0xCF) || ((baBuffer[p] == TAG_AID)
											&& ((baBuffer[(short) (p + 1)] < 5) || (baBuffer[(short) (p + 1)] > 16)))) {
										GSystem.throwISOExceptionWrongData();
									}
									// A first byte with all five low bits set starts a two-byte
									// tag. That byte becomes P1 and p moves to the second byte;
									// otherwise P1 is 0.
									if ((baBuffer[p] & LONGTAG_MASK) == LONGTAG_MASK) {
										baBuffer[2] = baBuffer[p];
										p++;
										LengthTag0070--;
									} else {
										baBuffer[2] = (byte) 0x00;
									}
									// Each inner TLV is copied to offset 3 as P2, Lc and data,
									// then handed to PutData.process.
									short sLenTLV = (short) ((baBuffer[(short) (p + 1)] + 2) & 0xFF);
									Util.arrayCopyNonAtomic(baBuffer, p, baBuffer, (short) 3, sLenTLV);
									super.process(baBuffer, baBuffer[4]);
									p += sLenTLV;
									LengthTag0070 -= (byte) sLenTLV;
									if (LengthTag0070 < 0)
										GSystem.throwISOExceptionWrongData();
								}
								p += 3;
								count--;
								continue;
							}
							baBuffer[2] = (byte) 0x00;
						}
						Util.arrayCopyNonAtomic(baBuffer, p, baBuffer, (short) 3, (short) (baBuffer[(short) (p + 1)] + 2));
						super.process(baBuffer, baBuffer[4]);
						// Steps past the second tag byte, the length and the value to the start of
						// the next DGI.
						p = (short) (baBuffer[4] + p + 2);
						count--;
					}
					break;
				}

				p++;
			}

		}

		else {
			// A failure here resets sFlag to 0, clearing both the 0x0100 bit and the counter.
			// Failures in the DGI path leave sFlag unchanged.
			try {
				((Application) ((AppletReg) oContext.appregSD).oApplet).processData(baBuffer,p,  sLength);
			} catch (ISOException ex) {
				oContext.sFlag = (short)0x00;
				throw ex;
			}
		}

		// Clearing only the low byte keeps bit 0x0100 and restarts block numbering at 0.
		if (IsLastBlock) {

			// 其实这里的前提是，全部都解析处理成功了
			oContext.sFlag &= ~(short)0xFF;

		} else {
			oContext.sFlag +=  (short)1;
		}


		sBlockNumber = 0;

		return sBlockNumber;
	}
}

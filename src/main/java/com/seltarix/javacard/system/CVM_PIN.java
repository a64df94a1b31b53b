/*
 * GlobalPlatform CVM built on OwnerPIN, with a transient cvm_flag array that is cleared on reset.
 * Byte 0 holds the verify result marker, byte CVM_SUBMITTED records a submission, and the bytes
 * from 2 hold the PIN in working form. update and verify both copy the PIN there, reformat it with
 * formatCVM into 8 bytes, and pass those to OwnerPIN update or check. update, blockState,
 * resetAndUnblockState and setTryLimit need bit 0x02 of the selected entry's properties.
 */
package com.seltarix.javacard.system;

import javacard.framework.JCSystem;
import javacard.framework.OwnerPIN;
import javacard.framework.PINException;
import javacard.framework.Util;

import org.globalplatform.CVM;

public class CVM_PIN extends OwnerPIN implements CVM {
	public static final short CVM_SUBMITTED = 1;
	private static final short OFFSET_CVM_VALUE = 2;
	private byte[] cvm_flag;
	private byte format;

	public CVM_PIN(byte TryLimit, byte maxPINSize) throws PINException {
		super(TryLimit, maxPINSize);
		setValidatedFlag(true);
		this.format = 2;
		cvm_flag = JCSystem.makeTransientByteArray((short) (maxPINSize + 2), JCSystem.CLEAR_ON_RESET);
	}

	// 将字符转换成hex值, 非hex字符转换为0xFF
	private static byte convertValueFromCharToHex(byte value) {
		if ((value >= 0x30) && (value <= 0x39))
			return (byte) (value - 0x30);
		if ((value >= 0x41) && (value <= 0x46))
			return (byte) (value - 0x37);
		if ((value >= 0x61) && (value <= 0x66))
			return (byte) (value - 0x57);
		return (byte) 0xFF;
	}

	private void checkFormat(byte format) {
		// A stored format of 3 only accepts formats above 2, and any other stored format refuses
		// 3; a mismatch costs one try before the exception.
		if ((this.format == 3) ? (format <= 2) : (format == 3)) {
			counterSub();// 增加阻塞计数
			PINException.throwIt(PINException.ILLEGAL_VALUE);
		}
	}

	public boolean isActive() {
		return true;
	}

	public boolean isSubmitted() {
		return !isBlocked() && cvm_flag[CVM_SUBMITTED] == 1 ? true : false;
	}

	public boolean isVerified() {
		return cvm_flag[0] == -123 ? true : false;
	}

	public boolean isBlocked() {
		return getTriesRemaining() == 0 ? true : false;
	}

	public boolean update(byte[] cvm, short offset, byte length, byte format) {
		boolean ret = false;
		try {
			if (checkPrivilege() && GSystem.isJcreEntryPoint(cvm)) {
				this.format = format;
				Util.arrayCopyNonAtomic(cvm, offset, cvm_flag, (short) 2, (short) length);// 放置值到第二字节起始位置
				formatCVM(cvm_flag, (short) 2, length, format);// 格式化参考密码
				// OwnerPIN.update also resets the try counter to the try limit.
				update(cvm_flag, (short) 2, (byte) 8);
				resetState();// 重置状态
				ret = true;
			}
		} catch (Throwable te) {
		}
		return ret;
	}

	public boolean resetState() {
		boolean ret = false;
		if (!isBlocked()) {
			cvm_flag[CVM_SUBMITTED] = 0;
			cvm_flag[0] = 0;
			ret = true;
		}
		return ret;
	}

	public boolean blockState() {
		boolean ret = false;
		if (checkPrivilege() == true) {
			// Zero tries makes isBlocked true, which also makes resetState and isSubmitted return
			// false.
			GSystem.ownerPinSetTryCount(this, (short) 0x0000);
			cvm_flag[0] = 0;
			ret = true;
		}
		return ret;
	}

	public boolean resetAndUnblockState() {
		boolean ret = false;
		try {
			if (checkPrivilege()) {
				resetAndUnblock();
				cvm_flag[CVM_SUBMITTED] = 0;
				cvm_flag[0] = 0;
				ret = true;
			}
		} catch (Throwable te) {
		}
		return ret;
	}

	public boolean setTryLimit(byte tryLimit) {
		boolean ret = false;
		if (tryLimit >= 1) {
			if (tryLimit == getTriesRemaining()) {
				ret = true;
			} else {
				try {
					if (checkPrivilege()) {
						boolean btrans = (JCSystem.getTransactionDepth() == 0);
						if (btrans)
							JCSystem.beginTransaction();
						// The high byte is the negated limit and the low byte is the limit, so 3
						// becomes 0xFD03.
						GSystem.ownerPinChangeTryLimit(this, Util.makeShort((byte) -tryLimit, tryLimit));
						if (btrans)
							JCSystem.commitTransaction();
						ret = true;
					}
				} catch (Throwable t) {
				}
			}
		}
		return ret;
	}

	public short verify(byte[] cvm, short offset, byte length, byte format) {
		// Marked before any check, so a call that fails or throws still counts as submitted.
		cvm_flag[CVM_SUBMITTED] = 1;
		try {
			checkFormat(format);
			Util.arrayCopyNonAtomic(cvm, offset, cvm_flag, (short) 2, (short) length);// 放置值到第二字节起始位置
			formatCVM(cvm_flag, (short) 2, length, format);// 格式化验证密码
			// OwnerPIN.check lowers the try counter on a wrong value; any exception ends in the
			// failure result 0xFFFF.
			if (check(cvm_flag, (short) 2, (byte) 8) == true) {
				cvm_flag[0] = -123;
				return  0;
			}
		} catch (Throwable te) {
		}
		cvm_flag[0] = 122;
		return (short) 0xFFFF;
	}

	private static boolean checkPrivilege() {
		return (GSystem.getSelected().getProperties() & 2) == 2;
	}

	private void counterSub() {
		byte count = getTriesRemaining();
		if (count != 0) {
			// Uses the same layout as setTryLimit, so three tries left become 0xFE02; at zero
			// nothing changes.
			GSystem.ownerPinSetTryCount(this, Util.makeShort((byte) -(count - 1), (byte) (count - 1)));
		}
	}

	private void formatCVM(byte[] cvm, short offset, byte length, byte format) {
		short i = 0, length1;

		length1 = (short) (offset + length);
		switch (format) {
		case 1:
			// 每两个字符压缩成一个字节, 奇数长度时末位补0x0F
			byte half = (byte) (length >> 1);
			if (half > 0) {
				for (; i < half; i++) {
					// Packing runs in place because the write index i never passes the read index
					// 2i: "1234" becomes 12 34, and "123" becomes 12 3F.
					cvm[(short) (offset + i)] = convertValueFromCharToHex(cvm[(short) (offset + i + i)]);
					cvm[(short) (offset + i)] <<= 4;
					cvm[(short) (offset + i)] += (convertValueFromCharToHex(cvm[(short) (offset + i + i + 1)]) & (byte) 0x0F);
				}
			}
			if ((length & 1) > 0) {
				cvm[(short) (offset + i)] = (byte) ((convertValueFromCharToHex(cvm[(short) (offset + length - 1)]) << 4) + 0x0F);
				half++;
			}
			length = half;
			break;
		case 2:
		case 3:
			break;
		default:
			PINException.throwIt(PINException.ILLEGAL_VALUE);
			break;
		}
		// Fills the rest with 0xFF so exactly 8 bytes are compared, for example 12 34 FF FF FF FF
		// FF FF.
		Util.arrayFillNonAtomic(cvm, (short) (offset + length), (short) (8 - length),
				(byte) 0xFF);// 填充至8byte
	}
}

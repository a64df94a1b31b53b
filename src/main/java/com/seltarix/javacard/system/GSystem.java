/*
 * Gathers card-runtime globals that every caller shares: the current APDU object, shared byte
 * buffers and a global OwnerPIN. It also holds flag, tag and index constants, and native entry
 * points into the runtime for registry lookup, card configuration, memory queries, PIN counters,
 * firewall and applet selection. The Java-bodied helpers write big-endian shorts and throw fixed
 * ISO 7816 status words, so a command handler can abort a command with one call. The static fields
 * are plain globals with no locking; only getAppletByAID is declared synchronized.
 */
package com.seltarix.javacard.system;

import android.util.Log;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.CardRuntimeException;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.OwnerPIN;
import javacard.framework.SystemException;

public final class GSystem {
	public static APDU oAPDU;
	public static byte[] baDAP;
	public static byte[] buffer;
	public static OwnerPIN globalPIN;
	public static byte[] filterVar;
    /**
     * Complementary masks over one byte: 0xF8 keeps bits 7 to 3 and 0x0007 keeps bits 2 to 0.
     */
    static public byte CONTEXT_PACKAGE_MASK = (byte)0xF8;
    static public short CONTEXT_APPLET_MASK = (short)0x0007;
	/**
	 * Native methods have no Java body; their behaviour comes from the runtime they are bound to.
	 */
	static public native Register getByAID(short sCase, byte[] baAID,short sOffset, short sLength);
	static native boolean getAttempted();
	public static native void checkLoadContext();

	public static native byte getConfigCard(short index) throws SystemException;
	public static native void setConfigCard(byte index, byte bYes);
	public static native void disableCardIsMuteOnAllocate();
	public static native boolean setCardManagerState(byte bState);
	public static native short getMemoryAvailable(byte[] buffer, short sOffset,short sLength);

	static public native void checkPreviousContextAccess(Object sender);
	public static native void ownerPinChangeTryLimit(OwnerPIN oPIN, short nLimit);
	public static native void ownerPinSetTryCount(OwnerPIN oPIN, short nRemaining);
	public static native void UnFreeObject(Object o);
	public static native void setFireWall(short value);
	public static native void setCurrentApplet(AppletReg oApplet);
	public static native AppletReg getSelected();
	public synchronized static native AppletReg getAppletByAID(AID aid);
	public static native void setAPDUAccess(boolean bEnable);
	public static native void setJcreEntryPoint();
	
	static public final byte POST_ISSUANCE = (byte)0x01;
	static public final byte LIMITED_KEYS = (byte)0x80;
	static public final byte RAM_SCRAMBLE = (byte)0x08;
	static public final byte BIT_STATIC_JAVA = (byte)0x20;
	/*
	 * 缺省BFC
	 */
	static public final short TAG_BFOC = (short)0xbf0C;
	static public final short TAG_00CF = (short)0x00CF;
	
	static public final byte MEM_INSTALLED = (byte)0x80;
	
	public static final short JCRE_CONTEXT = 0;
	public static final short CARD_CONFIGURATION = 1;
	public static final short GP_FILE_CONFIGURATION = 2;
	
	public static final short CARD_CONFIG_EMV = 3;

	static public final byte BUFFER_FCI_LENGTH = (byte)0x0F;
	/*
	 * Bad FCI
	 */
	static public final byte GP_BFC = (byte)0x80;

	
	static public final byte FREE_CODE_SPACE_REQUIRED=0;
	static public final byte FREE_PERSISTENT_DATA_SPACE_REQUIRED=1;
	static public final byte FREE_TRANSIENT_DATA_SPACE_REQUIRED=2;
	static public final byte ALLOCATED_TRANSIENT_RESET_DATA_SPACE_REQUIRED=3;
	static public final byte ALLOCATED_MAX_TRANSIENT_SELECT_DATA_SPACE_REQUIRED=4;

	static public final byte CM_COMMAND_NUMBER = (byte)0x10;
	static public final byte DEBUG_EXCEPTION = (byte)0x02;
	public static final byte DISABLE_CIPHER = (byte)0x01;
	public static final byte DISABLE_MAC8 = (byte)0x02;
	public static final byte DISABLE_PK = (byte)0x04;
	public static final byte DISABLE_G_INFO = (byte)0x04;
	public static final byte MED_ACTIVED = (byte)0x20;

	public static final byte VALID_OP_PROPERTIES = (byte)0x01;

	/**
	 * Same values as JCSystem.NOT_A_TRANSIENT_OBJECT, CLEAR_ON_RESET and CLEAR_ON_DESELECT (0, 1,
	 * 2).
	 */
	static public final byte PERSISTENT = (byte)0x00;
	static public final byte TRANSIENT_RESET = (byte)0x01;
	static public final byte TRANSIENT_DESELECT = (byte)0x02;
	static public final byte KILL_ON_NV_ERR = (byte)0x10;
	/**
	 * 0x105 is 261 bytes: a five-byte command header plus 256 data bytes.
	 */
	public static final short APDU_SIZE = 0x105;
	public static final byte TSC_AUTH = (byte)0x40;
	public static final byte GP211_LOAD_RETURN0 = (byte)0x40;
	public static final byte GP211_LEVEL0_ALLOWED = (byte)0x80;
	
	public static AppletReg getActive() {
		Log.e("dev", "dd");
		return null;
	}
	public static void setAllocationMode(byte mode) {
	}
	public static boolean isJcreEntryPoint(Object oThis) {
		Log.e("dev","zanshi");
		return true;
	}
	/**
	 * Writes value big-endian and returns the index just past it, so writes can be chained. For
	 * value 0x1234 at index 3 it stores 0x12 and 0x34 in bytes 3 and 4 and returns 5. An index
	 * above the length minus 2 throws ArrayIndexOutOfBoundsException.
	 */
	public static short setShort(byte[] oBuffer, short index, short value) {
		oBuffer[index] = (byte)(value >> 8);
		oBuffer[index+1] = (byte)value;
		return (short)(index+2);
	}
	/**
	 * Returns the active applet registration, or aborts with status word 0x6F00 when there is
	 * none, so callers can use the result without a null check.
	 */
	public static AppletReg isInstalling() throws CardRuntimeException {
		AppletReg oApplet = GSystem.getActive();
		if(oApplet == null)
			CardRuntimeException.throwIt((short)0x6F00);
		return oApplet;
	}
	/**
	 * Each helper below throws its ISO 7816 status word as an ISOException and never returns
	 * normally, so code placed after a call does not run.
	 */
	public static void throwISOExceptionConditionOfUse() {
		ISOException.throwIt(ISO7816.SW_CONDITIONS_NOT_SATISFIED);
	}
	public static void throwISOExceptionWrongData() {
		ISOException.throwIt(ISO7816.SW_WRONG_DATA);
	}
	public static void throwISOExceptionIncorrectP1P2() {
		ISOException.throwIt(ISO7816.SW_INCORRECT_P1P2);
	}
	public static void throwISOExceptionDataNotFound() {
		ISOException.throwIt(ISO7816.SW_DATA_NOT_FOUND);
	}
	public static void throwISOExceptionCryptoNotVerified() {
		ISOException.throwIt(ISO7816.SW_CRYPTO_NOT_VERIFIED);
	}
	public static void throwISOExceptionWrongLength() {
		ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
	}
	
	public static Session getSecureChannel() throws CardRuntimeException {
		return GSystem.getActive().getSDApplet();
	}
}

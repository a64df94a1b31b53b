package visa.openplatform;

import com.seltarix.javacard.system.GSystem;
import com.seltarix.javacard.system.TLVCM;

import javacard.framework.APDU;
import javacard.framework.CardRuntimeException;
import javacard.framework.Util;

/**
 * Static-only holder of card and applet life-cycle codes; the private constructor blocks
 * instantiation.
 */
public final class OPSystem {

    /* Card Content States */
    public static final byte INITIALIZED = 7; /* Initialized */
    public static final byte CARD_OP_READY = 1; /* Open Platform Ready */
    public static final byte CARD_SECURED = 15; /* Secured */
    public static final byte CARD_LOCKED = 127; /* Card Locked */
    /**
     * As signed Java bytes, -1 is 0xFF. INITIALIZED and APPLET_SELECTABLE both equal 7, so compare
     * a state only against constants from its own group.
     */
    private static final byte CARD_TERMINATED = -1; /* Card Terminated */

    /* Package State Values */
    public static final byte PACKAGE_LOADED = 1;

    /* Applet Life Cycle States */
    public static final byte APPLET_INSTALLED = 3; /* Installed */
    public static final byte APPLET_SELECTABLE = 7; /* Selectable */
    public static final byte APPLET_PERSONALIZED = 15; /* Personalized */
    public static final byte APPLET_BLOCKED = 127; /* Blocked */
    public static final byte APPLET_LOCKED = -1; /* Locked */

    /* Buffer offsets */
    private static final byte ATR_LENGTH = 0;
    /**
     * ATR buffer layout: byte 0 holds the length and data starts at byte 1. That leaves ATR_SIZE -
     * 1 = 15 bytes, which is MAX_HIST_BYTES.
     */
    private static final byte ATR_DATA = 1;
    /* ATR buffer total size */
    private static final byte ATR_SIZE = 16;
    /* Application buffers */
    private static byte[] baATR;
    /* Maximum historical bytes length in the ATR */
    private static final byte MAX_HIST_BYTES = 15;

    private OPSystem() {
    }

    private static boolean setCardManager(short sState) {
        // TODO Implement
        return false;
    }

    public static byte getCardContentState()
            throws CardRuntimeException {
        // TODO Implement
        return 0;
    }


    public static byte getCardManagerState() {
        // TODO Implement
        return 0;
    }

    public static void getCPLCData(APDU oApdu, short sOffset, short sCPLCOffset, short sLength) {
        // Reads from baCPLC starting 3 bytes past sCPLCOffset, so sCPLCOffset 0 copies from index
        // 3. Out-of-range offsets or lengths make Util.arrayCopy throw.
        Util.arrayCopy(TLVCM.baCPLC, (short)(sCPLCOffset + 3), oApdu.getBuffer(), sOffset, sLength);
        return;
    }

    public static byte getTriesRemaining() {
        // Delegates to the single global PIN object.
        return GSystem.globalPIN.getTriesRemaining();
    }


    public static ProviderSecurityDomain getSecurityDomain()
            throws CardRuntimeException {
        // TODO Implement
        return null;
    }

    public static boolean setCardContentState(byte bState)
            throws CardRuntimeException {
        // TODO Implement
        return false;
    }

    public static boolean lockCardManager () {
        // TODO Implement
        return false;
    }

    public static boolean terminateCardManager() {
        // TODO Implement
        return false;
    }

    public static boolean setPin(APDU oApdu, short sOffset) {
        // TODO Implement
        return false;
    }

    public static boolean verifyPin(APDU oApdu, short sOffset) {
        // TODO Implement
        return false;
    }

    public static boolean setATRHistBytes(byte[] baBuffer, short sOffset, byte bLength) {
        // TODO Implement
        return false;
    }

    /* Native method that sets the card ATR */
    private static native void setATR(byte[] baIBuffer);

    /**
     * Allocates a new ATR_SIZE-byte array on every call and hands it to the native setATR.
     */
    private static void builATRBuffer()
    {
        // Build 'baATR', then pass it to the native layer
        baATR = new byte[ATR_SIZE];

        setATR(baATR);
    }
}

/*
 * Security domain applet that sends each incoming APDU to a handler from its own command table,
 * oaINS. The constructor registers the instance, builds an SDContext and a Session, and assembles
 * oaINS from the card manager's table. select binds a session to the context and caches the first
 * handler; process reuses the cached handler while the INS byte stays the same and otherwise scans
 * the table. Each handler runs isCardTerminated, then checkSecurity, then process, and
 * ISOException or some SystemException failures become a response plus status. Key sets are looked
 * up through oKeyRoot by ID.
 */
package com.seltarix.javacard.system;

import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISOException;
import javacard.framework.MultiSelectable;
import javacard.framework.SystemException;
import javacard.framework.Util;
import javacard.security.Signature;

import visa.openplatform.OPSystem;

public class OPApplet extends Applet implements MultiSelectable{
    public static final short CONNECTED_MODE = -32768;
    public static final byte LPARAM_DAP = 5;
    public static final byte LPARAM_MIN = 2;
    public static final byte SECURE_CHANNEL = 1;
    public static final byte SELECTION_DEFAULT_CHANNEL = -1;
    public static final byte SELECTION_MULTI_CHANNEL = -4;
    /**
     * Equals the value the constructor stores in sTryCounter.
     */
    public static final short TRY_COUNTER_INIT = -4080;
    public static byte[] baContext;
    public static Signature oDAPVerify;
    public static CMContext oCMContext = new CMContext();
    /**
     * Shared by all instances; process ANDs the CLA byte with it, so the default -1 leaves every
     * bit in place.
     */
    public static byte bClaMask = -1;
    public byte bTryLimit;
    public byte[] baTag00CF;
    public KeySet oKeyRoot;
    public TLV46 oTLVRoot;
    public TLV46 oTagBFOC;
    /**
     * Built by initSDCommand; process matches the INS byte against the low byte of each entry's
     * sINS, and select caches entry 0.
     */
    public GINS[] oaINS;
    public short sKeyDAPID;
    public SDContext oSDContext;
    public short sTryCounter;
    public short sC9Value;
    public Session oChannel;
    public byte bSCP;

    public OPApplet(){}

    public OPApplet(byte[] buffer,short sOffset){
        oSDContext = buildContext();
        // The first buffer byte is the length of the bytes that follow it, and those bytes are
        // passed to register.
        register(buffer, (short) (sOffset + 1), buffer[sOffset]);
        sTryCounter = -4080;
        short sPrivilege = GSystem.getSelected().getProperties();
        // Bit 2 of the privileges adds one slot to the table; see initSDCommand.
        initSDCommand((short) 11, sPrivilege);
        // Privilege bit 0x80 selects allocation mode 1 for the session, otherwise mode 2; mode 0
        // is restored once the session exists.
        int i = 2;
        if ((short) (sPrivilege & 0x80) != 0) {
            i = 1;
        }
        if ((short) (sPrivilege & 0x80) != 0) {
            // Only with that privilege, read a short two bytes past the offset GemTLV.getLVAPDU(4)
            // returns.
            sC9Value = Util.getShort(buffer, (short) (GemTLV.getLVAPDU((short) 4) + 2));
        }
        GSystem.setAllocationMode((byte) i);
        oChannel = buildSession();
        GSystem.setAllocationMode((byte) 0);
        bSCP = 2;
    }
    

    native short _getFireWallID_object();


    public static void initDAPObject(){
        GSystem.setJcreEntryPoint();
        GSystem.baDAP = new byte[150];
    }

    public static void copyAPDUToAPDU(short sSRC, short sDST, short length,APDU oApdu){
        byte[] buffer = oApdu.getBuffer();
        // System.arraycopy copies as if through a temporary array, so overlapping ranges within
        // the APDU buffer are handled.
        System.arraycopy(buffer, sSRC, buffer, sDST, length);
    }

    public static void processRandom(byte[] baBuffer,short offset, short length){
        for (short i = 0; i < length; i++) {
            // Math.random() is in [0,1), so d lies in [0,255) and each byte gets 0 to 254 before
            // the narrowing cast.
            double d = Math.random() * 255.0;
            baBuffer[(short) (offset + i)] = (byte) d;
        }
    }

    public synchronized void process(APDU oApdu) throws ISOException{
        short sLength = 0;
        byte[] baBuffer = GSystem.buffer;
        GINS oProcessing = oSDContext.oINS;
        byte bCurrentIns = (byte) oProcessing.sINS;
        // Signed INS byte; when it equals the cached handler's low byte the table scan is skipped.
        short sIns = baBuffer[1];
        if (bCurrentIns != sIns) {
            oSDContext.reset();
            // Look up the handler for the incoming INS; running off the table means INS not supported
            while (true) {
                // sLength serves as the scan index here and is reused for the masked CLA below.
                short sIndex = sLength;
                try {
                    GINS[] oaINS = this.oaINS;
                    sLength = (short) (sIndex + 1);
                    oProcessing = oaINS[sIndex];
                    if ((byte) oProcessing.sINS == sIns) {
                        oSDContext.oINS = oProcessing;
                        break;
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException, such as indexing past the end of oaINS, means no entry
                    // matched, and it becomes this ISO status.
                    ISOException.throwIt((short) 27904);
                    break;
                }
            }
        }
        try {
            sLength = (short) (baBuffer[0] & bClaMask);
            // When no data arrives, a CLA other than -124 or -128 fails with 28160 first, then
            // sINS below 512 fails with 27010. For PutData, 474 casts to INS byte -38 and exceeds
            // 256, so its body is read and an empty body is rejected.
            if ((sLength == -124 || oProcessing.sINS > 256) && oApdu.setIncomingAndReceive() == 0) {
                if (sLength != -124 && sLength != -128) {
                    ISOException.throwIt((short) 28160);
                }
                if (oProcessing.sINS < 512) {
                    ISOException.throwIt((short) 27010);
                }
            }
            oProcessing.isCardTerminated();
            oProcessing.checkSecurity(sLength);
            // The handler's return value is the response length, sent from offset 5 of the APDU
            // buffer; Lc is read unsigned.
            oApdu.setOutgoingAndSend((short) 5, oProcessing.process(baBuffer, (short) (baBuffer[4] & 0xff)));
            return;
        } catch (ISOException e) {
            // The handler's reset result is sent as response data before the exception is
            // re-raised to set the status word.
            oApdu.setOutgoingAndSend((short) 5, oProcessing.reset(oSDContext, e.getReason()));
            throw e;
        } catch (SystemException e) {
            short sReason = e.getReason();
            // Reasons 2 and 5 are SystemException.NO_TRANSIENT_SPACE and NO_RESOURCE and are
            // reported as ISO status 27268; other reasons propagate unchanged.
            if (sReason == 5 || sReason == 2) {
                ISOException.throwIt((short) 27268);
            }
            throw e;
        }
    }

    public synchronized boolean select(){
        oSDContext.sOTAFlag = -32768;
        Session oSession;
        // Unless the card content state reads 15, the system-wide secure channel is used; in state
        // 15 the applet's own session is bound to this instance.
        if (OPSystem.getCardContentState() != 15) {
            oSession = GSystem.getSecureChannel();
        } else {
            oSession = oChannel;
            oSession.oSD = this;
        }
        oSDContext.oSession = oSession;
        setSD(this);
        // Caching entry 0 lets the first command with that INS run without a scan.
        oSDContext.oINS = oaINS[0];
        return true;
    }

    public synchronized void deselect(){
        Session oSecure = oSDContext.oSession;
        oSDContext.oINS = null;
        oSDContext.sOTAFlag = 0;
        try {
            // Any failure while closing or resetting is swallowed, so deselection always
            // completes.
            oSecure.closeSecureChannel((byte) 1);
            oSDContext.reset();
        } catch (Exception e) {}
    }

    public synchronized void deselect(boolean isMe){
        if (!isMe) {
            deselect();
        } else {
            Session oSecure = oSDContext.oSession;
            // When isMe is true the context is kept, and the channel is closed only if the card
            // manager's user ID matches the current session user.
            if (oCMContext.sUserID == Session.getUserID()) {
                oSecure.closeSecureChannel((byte) 1);
            }
        }
    }


    public synchronized boolean select(boolean isMe){
        return select();
    }

    public void setTryCounter(byte try_counter){
        // Forwards only when a try limit of at least 1 is set.
        if (bTryLimit >= 1) {
            setNonAtomic(try_counter);
        }
    }

    public void setNonAtomic(byte try_counter){}


    public synchronized void finalDAPVerify(byte[] baBuffer,short offset, short length){}

    public KeySet getKeySetByID(short key_set_id){
        KeySet oSet = oKeyRoot.getElement(key_set_id);
        // An unknown key set ID raises ISO status 27272.
        if (oSet == null) {
            ISOException.throwIt((short) 27272);
        }
        return oSet;
    }

    public CoreKey getKey(short key_set_id,short key_id){
        CoreKey oKey = getKeySetByID(key_set_id).getCoreKey(key_id);
        if (oKey == null) {
            GSystem.throwISOExceptionDataNotFound();
        }
        return oKey;
    }

    public static void buildDAPSignature(byte algoDAP){}

    // Builds the security domain command table from the card manager's table plus its own handlers
    public synchronized void initSDCommand(short secDomainCM,short sInit){
        // Requires the card manager's table to have at least 13 entries, since index 12 is read.
        GINS[] oaINSCM = ((OPApplet) RegistryMgr.getCardManager().oApplet).oaINS;
        short sEndSetCM = (short) oaINSCM.length;
        short sCount = (short) (secDomainCM + 1);
        // Size is secDomainCM + 1, plus one more when bit 2 of sInit is set; with 11 that gives 12
        // or 13 slots.
        GINS[] oaINS = new GINS[(short) (sInit & 2) != 0 ? (short) (sCount + 1) : sCount];
        short sEndSetSD = (short) oaINS.length;
        oaINS[6] = putKeyBuilder();
        oaINS[5] = new PutData();
        oaINS[4] = new SetStatus();
        if ((short) (sInit & 2) != 0) {
            // For 12 slots: 0-3 copied from the card manager, 4 SetStatus, 5 PutData, 6 PutKey, 7
            // card manager entry 12, 8-11 its last four entries. With 13 slots entry 8 goes to 7,
            // entry 12 to 8, and the tail fills 9-12.
            oaINS[7] = oaINSCM[8];
            oaINS[8] = oaINSCM[12];
        } else {
            oaINS[7] = oaINSCM[12];
        }
        short sIndex = 3;
        do {
            oaINS[sIndex] = oaINSCM[sIndex];
            sIndex--;
        } while (sIndex >= 0);
        short sTail = 4;
        do {
            oaINS[(short) (sEndSetSD - sTail)] = oaINSCM[(short) (sEndSetCM - sTail)];
            sTail--;
        } while (sTail > 0);
        this.oaINS = oaINS;
    }

    public SDContext buildContext(){
        // SDContext is created under allocation mode 2, and the mode is reset to 0 afterwards.
        GSystem.setAllocationMode((byte) 2);
        SDContext oContext = new SDContext();
        GSystem.setAllocationMode((byte) 0);
        return oContext;
    }

    public Session buildSession(){
        return new Session();
    }

    public KeySet keySetBuilder(){
        return new KeySet();
    }

    public PutKey putKeyBuilder(){
        return new PutKey();
    }


    native public static short setSD(OPApplet oApplet);
}

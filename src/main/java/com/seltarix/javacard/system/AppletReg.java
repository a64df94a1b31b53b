/*
 * Registry entry for an installed applet, holding its properties, life-cycle state, applet object
 * and owning package. An sState of -1, set by the package constructor, makes state reads and
 * writes use the card manager state through OPSystem and GSystem, and changes how delete,
 * getIdentity and isSDPersonalized behave. Other entries keep the current state in the low byte of
 * sState and a saved earlier state in its high byte. setAsDefault moves the default selection
 * through RegistryMgr slot 3.
 */
package com.seltarix.javacard.system;

import javacard.framework.Applet;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.MultiSelectable;
import javacard.framework.Util;

import visa.openplatform.OPSystem;

public class AppletReg extends Register {

    public static final short INSTALL_OFFSET = 0;
    public static final short ISD = -1;
    public short sProperties;
    public short sState;
    private static final byte APPLET_TYPE = 1;
    public Applet oApplet;
    public Register oPackage;//指的是PackageRegLinked

    public AppletReg(byte abBuffer[], short sOffset) throws ISOException {
        super(abBuffer, sOffset);
    }

    public AppletReg(byte abBuffer[], short sOffset, byte bLength) throws ISOException {
        super(abBuffer, sOffset, bLength);
    }

    /**
     * Starts with properties 158 (0x9E); any Register other than PackageRegLinked throws
     * ClassCastException.
     */
    public AppletReg(byte abBuffer[], short sOffset, Register oPackage) {
        super(abBuffer, sOffset);
        this.oPackage = (PackageRegLinked) oPackage;
        sState = -1;
        sProperties = (short) 158;
    }

    public boolean isAllowed(byte bProperties) {
        // True only if every bit of bProperties is set: properties 0x9E pass 0x06 and fail 0x01.
        return (sProperties & (short) bProperties) == bProperties;
    }

    public Session getSDApplet() {
        Session oSession = oSD.oChannel;
        oSession.oSD = oSD;
        return oSession;
    }

    public byte getProperties() {
        return (byte) sProperties;
    }

    public short getState() {
        // Sign-extends the low byte, so 0x070F reads as 0x0F and a low byte of 0xFF reads as -1.
        return sState == -1 ? (short) OPSystem.getCardManagerState() : (short) (byte) sState;
    }

    public boolean setState(short sState) {
        if (this.sState == -1)
            return GSystem.setCardManagerState((byte) sState);
        if (sState == 0x0000) sState = (short) (sProperties >> 8);
        short sTempState = getState();
        if (sTempState == sState)//没有状态改变
            return true;
        // From 0x7F the only exits are the state saved in the high byte of sState, or -1.
        if (sTempState == 0x7F && sState != (short) (this.sState >> 8) && sState != -1)
            return false;//锁定的applet只能回到之前的状态
        if (sTempState == -1 && sState != (short) (sProperties >> 8))
            return false;//OPEN下只能回到SELECTABLE状态
        if ((sTempState & 0x70) != 0 || (sState & 0xF0) != 0 ||//当前和设置的都不是应用
                (short) (sState >> 1) == sTempState ||//状态只能按照最大层数递增或等于最大值
                sState == 0x7F || sState == -1 ||//除了CM设置的状态，其他不能LOCK和TERMINATE应用
                (sState & 0xF0) == 0 && sState == (sTempState & 0x7F))//设置的不是应用状态
        {
            // A transaction is opened only when none is active, since Java Card forbids nested
            // transactions; a caller's transaction then covers these writes.
            byte bTransactionCount = JCSystem.getTransactionDepth();
            if (bTransactionCount == 0) {
                JCSystem.beginTransaction();
            }

            // Example: going from 0x0007 to 0x0F, 0x0F>>1 is 7, so the change passes and sState
            // becomes 0x070F; locking with 0x7F then gives 0x0F7F, which may later return to 0x0F.
            sTempState <<= 8;
            //如果状态切换到有效锁并且没有已经锁定的状态，保存为上一个状态
            if ((short) (sState & 0x80) != 0)//PERSONALIZED set状态不考虑是否已经设置有效锁
            {
                sProperties = (short) ((short) (sProperties & 0xFF) | sTempState);
            } else//无效锁直接设置，或者并没有修改状态
            {
                if (sTempState != (short) 0xFF00) {
                    this.sState = sTempState;
                }
            }
            this.sState = (short) (sState & 0x00FF | this.sState & 0xFF00);

            if (bTransactionCount == 0) {
                JCSystem.commitTransaction();
            }
            return true;
        } else
            return false;
    }

    public void delete() throws ISOException {
        if (sState == -1) GSystem.throwISOExceptionDataNotFound();

        short sFireWallID = getFireWallID();

        // A firewall id of 0x25 with a command byte 3 of 0x80 gives 0x8025.
        sFireWallID = (short) (sFireWallID & 0xFF | Util.makeShort(GSystem.buffer[3], (byte) 0));
        PackageReg.delete(sFireWallID, ((PackageRegLinked) oPackage).baPackage);
    }

    public short getIdentity(byte[] baBuffer, short sOffset) {
        if (sState == -1) {
            // Each call writes one memory record and returns the next free offset.
            for (short sIndex = 0; sIndex < 5; sIndex++) {
                sOffset = GSystem.getMemoryAvailable(baBuffer, sOffset, sIndex);
            }
        } else {
            baBuffer[sOffset] = getFireWallID();
            baBuffer[(short) (sOffset + 1)] = APPLET_TYPE;
            sOffset += 2;
        }

        return sOffset;
    }

    public void isSDPersonalized() {
        if (sState != -1) {
            if ((sProperties & 128) == 0) GSystem.throwISOExceptionDataNotFound();
            if ((byte) sState != 0x0f) GSystem.throwISOExceptionConditionOfUse();
        }
    }

    public void setAsDefault(short sType) throws ISOException {
        AppletReg oCM = RegistryMgr.getCardManager();

        // sType 0x04 hands the default to this entry and sType 0 hands it back to the card
        // manager; for other entries any other case changes nothing.
        if (this == oCM)//重新选择card manager
        {
            sProperties |= sType;
            RegistryMgr.oaRegistry[3] = this;
        } else if (sType == 0x0004)//重新选择默认选择应用
        {
            // Needs the card manager to hold the default and both low state bits 0x03 to be set.
            if ((RegistryMgr.oaRegistry[3] != oCM) ||
                    ((sState & 0x03) != 0x03))
                GSystem.throwISOExceptionConditionOfUse();

            sProperties |= sType;
            RegistryMgr.oaRegistry[3] = this;
            oCM.sProperties &= ~0x04;
        } else if (sType == 0x0000 && sState != 0x03)//取消默认选择应用,只能取消默认选择应用
        {
            if ((sProperties & 0x04) != 0) {
                sProperties &= ~0x04;
                // oCM is the card manager, so this call takes the first branch and restores it as
                // default.
                oCM.setAsDefault((short) 0x04);
            } else
                GSystem.throwISOExceptionWrongData();
        }
    }

    public short setAID(byte[] baBuffer, short sOffset) {
        short sLe = 0;
        short sLengthAID = RegistryMgr.checkAIDLength(baBuffer[sOffset]);
        if (!RegistryMgr.existAID(sOffset)) {
            byte[] baAID = new byte[sLengthAID];
            setBuffer(baAID);
            // arrayCopy returns the destination offset plus the length, which here is just the AID
            // length, for example 8.
            sLe = Util.arrayCopy(baBuffer, (short) (sOffset + 1), baAID, (short) 0, sLengthAID);
        } else GSystem.throwISOExceptionWrongData();
        return sLe;
    }

    public void markMultiSelectable() {
        // Counts towards sbIDbMulti only when the applet implements MultiSelectable.
        if (oApplet instanceof MultiSelectable) sbIDbMulti++;
    }

    public byte getPackageID(byte[] abData, short sOffset) {
        return oPackage.getBytes(abData, sOffset);
    }

}

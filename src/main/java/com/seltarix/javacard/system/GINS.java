/*
 * Base for command handlers identified by sINS; it checks the class byte and the secure channel
 * before process runs, and resets the context after errors.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;

import visa.openplatform.OPSystem;

public abstract class GINS {
    public static final short INCOMING = 0x0100;//指令输入命令
    public static final short LC_IS_0 = 0x0200;//lc为0
    public static final byte OP_FREE = (byte) 0x80;             //不用管理安全状态
    public static final byte OP_SECURED = (byte) 0x84;                //使用安全通道

    private static final short SW_WARNING = (short) 0x63FF;

    public short sINS;//指令名称

    public GINS() {
    }

    public synchronized void checkSecurity(short sCLA) throws ISOException {
        // Both constants are negative bytes, so sCLA must be sign-extended, for example -124 for
        // 0x84; other classes pass only for INS 0xC0, and then without channel checks.
        if ((sCLA != OP_SECURED) && (sCLA != OP_FREE))//是否需要检查安全通道
        {
            if (GSystem.buffer[1] != (byte) 0xC0)
                ISOException.throwIt(ISO7816.SW_CLA_NOT_SUPPORTED);//除GET RESPONSE外其他指令必须使用安全通道
            else
                return;
        }
        Session oSession = GINS.getSecureChannel();//检查安全通道
        // Without an open channel, only INS 0xCA is let through.
        if (oSession.getSecurityLevel() == 0)
            if (GSystem.buffer[1] != (byte) 0xCA)
                ISOException.throwIt(ISO7816.SW_CONDITIONS_NOT_SATISFIED);//未建立安全通道
        if (oSession.unwrap_check(GSystem.oAPDU.getBuffer(), (byte) 1) != 0)//是否需要检查或解密安全通道
            oSession.unwrap_final((byte) 1, GSystem.oAPDU);
    }

    public synchronized short reset(SDContext oContext, short sReason) {
        // Resets on negative values and on values above 0x63FF: 0x9000 is negative as a short and
        // 0x6A80 is above the limit, while 0x6300 leaves the context as it is.
        if (sReason > SW_WARNING || sReason < 0) {
            oContext.reset();
        }
        return oContext.sFlag;
    }

    public abstract short process(byte[] abData, short sLen) throws ISOException;

    public static Session getSecureChannel() {
        return getSD().oSDContext.oSession;
    }

    public synchronized void isCardTerminated() {
        if (OPSystem.getCardManagerState() == -1 && sINS != 0x00CA)
            ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
    }

    public static native OPApplet getSD();
}

/*
 * Card manager command context; reset checks the load context through GSystem, then clears
 * control, mode, flag and the chosen register, keeping sUserID and sOffset.
 */
package com.seltarix.javacard.system;

public class CMContext extends SDContext
{
    public Register oRegister;
    public short sUserID =(short) 0;//当前用户标示
    public short sControl;
    public short sOffset;
    public short sMode;

    public void reset()
    {
        GSystem.checkLoadContext();
        sControl = 0;
        sMode = 0;
        sFlag = 0x0000;
        oRegister = null;
    }

    public AppletReg getAppletReg()
    {
        return (AppletReg) oRegister;
    }
}

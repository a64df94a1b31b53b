/*
 * Defines what a device driver must provide: opening and disconnecting a DeviceInfo2, sending
 * APDUs with optional encryption into a ResponseBuffer, setting up secondary devices and releasing
 * resources.
 */
package com.seltarix.bluetooth;

import com.seltarix.bluetooth.protocol.DeviceInfo2;
import com.seltarix.bluetooth.protocol.ResponseBuffer;

/**
 * Command interface to a device driver, no matter the underlying implementation
 */
public abstract class MspDriver {

    public abstract int open(DeviceInfo2 dev);
    public abstract int transmit(DeviceInfo2 dev, ResponseBuffer ret);
    public abstract int transmitApdu(DeviceInfo2 dev, boolean bEncrypt, String cApdu, ResponseBuffer ret);
    public abstract int openSecondary(DeviceInfo2[] devices);
    public abstract void release();
    public abstract int disconnect(DeviceInfo2 dev);

}

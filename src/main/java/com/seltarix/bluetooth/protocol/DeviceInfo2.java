package com.seltarix.bluetooth.protocol;

/**
 * One terminal as the drivers see it: its kind (deviceType 256 classic Bluetooth, 1 USB OTG,
 * 131072 TCP, 2 BLE), whether its slot is usable, its address and the link state the drivers
 * report back.
 */
public final class DeviceInfo2 {
    public int deviceType;
    public boolean enabled;
    public String address;
    /**
     * OtgTransport writes 1 here when not connected and MODE_CONNECTED when open.
     */
    public int state;
    public int openState;
    public int channel;
    public int protocol;
    public int busy;
    public int connected;
    public int mode;
    public int connectFlag;
    public int priority;
}

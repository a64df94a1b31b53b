/*
 * Implements the driver calls over USB. open scans the attached devices, takes the first permitted
 * one whose first interface has both bulk directions, claims that interface and keeps the
 * connection and endpoints in fields. transmitApdu frames a hex APDU, sends it in one bulk OUT
 * transfer and reads the reply in one bulk IN transfer into the caller's ResponseBuffer.
 * disconnect and release return the interface and connection. Until open succeeds, transmits fail
 * with ERROR_GENERIC.
 */
package com.seltarix.bluetooth;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.seltarix.bluetooth.protocol.DeviceInfo2;
import com.seltarix.bluetooth.protocol.ProtocolConstants;
import com.seltarix.bluetooth.protocol.ResponseBuffer;
import com.seltarix.util.HexUtil;

/**
 * USB OTG driver: the terminal is the first attached USB device the app may use, with a bulk OUT
 * and a bulk IN endpoint on its first interface. Frames are those of the Bluetooth driver: request
 * 6F, APDU length (4 bytes little-endian), 5 zero bytes, APDU; reply a 10-byte header whose bytes
 * 1..4 hold the payload length, then payload ending in the status word.
 */
public final class OtgTransport extends MspDriver implements ProtocolConstants {
    private static final String TAG = "OtgTransport";
    private static final int HEADER_LENGTH = 10;

    private final Context context;
    private final Handler handler;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint out;
    private UsbEndpoint in;

    public OtgTransport(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** The OTG slot as the driver fills it. */
    public DeviceInfo2 getCommand() {
        // Type 1 marks a USB OTG slot, and the slot is created enabled.
        DeviceInfo2 dev = new DeviceInfo2();
        dev.deviceType = 1;
        dev.enabled = true;
        return dev;
    }

    @Override
    public int open(DeviceInfo2 dev) {
        if (!dev.enabled) {
            return ERROR_NOT_ENABLED;
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (!manager.hasPermission(device) || device.getInterfaceCount() == 0) {
                continue;
            }
            UsbInterface intf = device.getInterface(0);
            UsbEndpoint epOut = null;
            UsbEndpoint epIn = null;
            for (int i = 0; i < intf.getEndpointCount(); i++) {
                UsbEndpoint ep = intf.getEndpoint(i);
                // Only bulk endpoints count. If there are several in one direction, the last one
                // found is used.
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    epOut = ep;
                } else {
                    epIn = ep;
                }
            }
            // The device is opened only when both directions exist; a failed open or claim moves
            // on to the next device.
            UsbDeviceConnection conn = epOut == null || epIn == null ? null : manager.openDevice(device);
            if (conn != null && conn.claimInterface(intf, true)) {
                connection = conn;
                usbInterface = intf;
                out = epOut;
                in = epIn;
                dev.address = device.getDeviceName();
                dev.state = MODE_CONNECTED;
                return RESULT_OK;
            }
        }
        // No device qualified, so the slot gets state 1, the same value disconnect sets.
        dev.state = 1;
        return ERROR_GENERIC;
    }

    @Override
    public int transmit(DeviceInfo2 dev, ResponseBuffer ret) {
        // A plain transmit sends five zero bytes as its APDU.
        return transmitApdu(dev, false, "0000000000", ret);
    }

    @Override
    public int transmitApdu(DeviceInfo2 dev, boolean bEncrypt, String cApdu, ResponseBuffer ret) {
        if (connection == null) {
            return ERROR_GENERIC;
        }
        byte[] apdu = HexUtil.hexToBytes(cApdu);
        // The header is zeroed apart from byte 0 and the length. A 5-byte APDU gives a 15-byte
        // request: 6F, 05 00 00 00, five zero bytes, then the APDU.
        byte[] request = new byte[HEADER_LENGTH + apdu.length];
        request[0] = 0x6F;
        System.arraycopy(HexUtil.intToBytes(apdu.length), 0, request, 1, 4);
        System.arraycopy(apdu, 0, request, HEADER_LENGTH, apdu.length);
        // Both timeouts are based on DEFAULT_TIMEOUT_MS, with the reply allowed five times the
        // send wait. A partial write counts as failure.
        if (connection.bulkTransfer(out, request, request.length, DEFAULT_TIMEOUT_MS * 5) != request.length) {
            return ERROR_GENERIC;
        }
        // The read is capped at the header plus the caller's buffer size, so ret.data must hold
        // the whole reply payload.
        byte[] reply = new byte[HEADER_LENGTH + ret.data.length];
        int got = connection.bulkTransfer(in, reply, reply.length, DEFAULT_TIMEOUT_MS * 25);
        // A reply needs at least the header and a two-byte status word.
        if (got < HEADER_LENGTH + 2) {
            Log.e(TAG, "short reply: " + got);
            return ERROR_GENERIC;
        }
        // The payload length comes from the bytes received, not from the header's length field.
        // For example, 30 bytes received give a 20-byte payload whose last two bytes are the
        // status word, and ret.length becomes 18.
        int length = got - HEADER_LENGTH;
        System.arraycopy(reply, HEADER_LENGTH, ret.data, 0, length);
        ret.status = HexUtil.getStatusWord(ret.data, length);
        ret.length = length - 2;
        return RESULT_OK;
    }

    @Override
    public int openSecondary(DeviceInfo2[] devices) {
        // Only the second slot is changed, so devices must have at least two entries.
        devices[1].deviceType = 1;
        devices[1].enabled = true;
        return RESULT_OK;
    }

    @Override
    public void release() {
        // Release has no caller slot, so a throwaway slot takes the state update.
        disconnect(new DeviceInfo2());
    }

    @Override
    public int disconnect(DeviceInfo2 dev) {
        if (connection != null) {
            // The interface is released before the connection closes, and clearing connection
            // makes later transmits fail at once.
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
        dev.state = 1;
        return RESULT_OK;
    }
}

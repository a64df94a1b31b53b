/*
 * Drives a smart-card reader over Bluetooth LE through a shared GattManager, turning hex APDUs
 * into framed packets written to a GATT characteristic. Each blocking call follows one pattern. It
 * sets waiting, resets waitCount and posts TimeoutTicker to the tspWait thread, so waitCount rises
 * about every 100 ms. It then polls the volatile fields status, notifyReceived or response.status
 * until they change or a tick limit is reached. open connects, discovers services and picks the
 * notify and write characteristics by UUID. transmitApdu sends a command, optionally encrypted
 * through SslChannel, and copies the reply into the caller's ResponseBuffer. disconnect waits for
 * status 1.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.seltarix.bluetooth.protocol.BufferFlags;
import com.seltarix.bluetooth.protocol.DeviceInfo2;
import com.seltarix.bluetooth.protocol.ProtocolConstants;
import com.seltarix.bluetooth.protocol.ResponseBuffer;
import com.seltarix.busniess.SslChannel;
import com.seltarix.util.HexUtil;

import java.util.List;

/**
 * Driver for Bluetooth Low Energy devices
 */
final public class BleMspDriver extends MspDriver implements ProtocolConstants, BufferFlags {
    private static String protocolTag;  // logging tag
    private static String deviceNameKey;  // used to communicate the 'device name' to the application
    private static String deviceAddressKey;  // used to communicate the 'device address' to the application
    private static GattManager gattManager;  // handles connections
    private static BluetoothGattCharacteristic writeCharacteristic;  // used to write data
    private static BluetoothGattCharacteristic notifyCharacteristic;

    private String deviceAddress;
    private BluetoothGattService primaryService;
    private BluetoothGattService dataService;
    private String pendingCommand;
    private byte[] sendBuffer;
    private String logTag;
    private String currentApdu;
    private HandlerThread waitThread;
    private HandlerThread messageThread;
    private HandlerThread spareThread;
    private Handler waitHandler;
    private Handler messageHandler;

    static int sentCount;
    static int receivedCount;
    /**
     * Starts at -1 and is only read by the methods here. open waits for 0, disconnect waits for 1,
     * and transmitApdu treats 1 as a lost connection.
     */
    volatile int status;
    private Context context;
    /**
     * transmitApdu clears response.status and then waits for it to become non-zero.
     */
    public ResponseBuffer response;
    /**
     * Ticks of about 100 ms added by TimeoutTicker while waiting is true. Each blocking loop
     * resets it to 0 and compares it with its own limit.
     */
    volatile int waitCount;
    int maxWaitCount;
    boolean waiting;
    private Runnable waitTask;
    private long startTimeMs;
    Handler callbackHandler;
    private int repeatCount;
    private int serviceType;
    /**
     * After service discovery, open spins until this becomes true or 150 ticks pass.
     */
    volatile boolean notifyReceived;

    public BleMspDriver(Context context, Handler callbackHandler) {
        this.logTag = "BLETSP";
        this.currentApdu = new String();
        this.waitThread = null;
        this.messageThread = null;
        this.spareThread = null;
        this.waitHandler = null;
        this.messageHandler = null;
        this.status = -1;
        this.context = null;
        this.response = new ResponseBuffer();
        this.waitCount = 0;
        this.maxWaitCount = 0;
        this.waiting = false;
        this.startTimeMs = 0L;
        this.callbackHandler = null;
        this.repeatCount = 0;
        this.serviceType = 0;
        this.notifyReceived = false;
        // One ticker instance is reused for every wait; it is posted to and removed from
        // waitHandler.
        this.waitTask = new TimeoutTicker(this);
        this.context = context;
        this.callbackHandler = callbackHandler;
        this.waitThread = new HandlerThread("tspWait");
        this.waitThread.start();
        this.waitHandler = new Handler(this.waitThread.getLooper());
        this.messageThread = new HandlerThread("tspMessage");
        this.messageThread.start();
        this.messageHandler = new TspMessageHandler(this,this.messageThread.getLooper());
        // Held in a static field, so every driver instance uses the manager obtained by the most
        // recent constructor.
        BleMspDriver.gattManager = GattManager.getInstance(this.context,this.messageHandler);
    }

    private void sendHexCommand(String hex) {
        this.currentApdu = hex;
        int len = this.currentApdu.length() / 2;
        // These two fixed 10-byte commands are written as they are, without buildPacket framing.
        if (this.currentApdu.equals("62000000000000000000") || this.currentApdu.equals("63000000000000000000")) {
            this.sendBuffer = HexUtil.hexToBytes(this.currentApdu);
            BleMspDriver.writeCharacteristic.setValue(this.sendBuffer);
            BleMspDriver.gattManager.write(BleMspDriver.writeCharacteristic);
        } else if (!(len <= 10)) {
            // send the packet in chunks of 20 bytes
            this.sendBuffer = buildPacket(this.currentApdu,0);
            int maxsize = 20;
            // len counts APDU bytes. An APDU of up to 10 bytes makes a packet of at most 20 bytes,
            // which fits one write. Longer packets are split: a 25-byte APDU gives a 35-byte
            // packet, count 2, and chunks of 20 and 15 bytes.
            int count = this.sendBuffer.length / maxsize;
            if (this.sendBuffer.length % maxsize != 0) {
                ++count;
            }
            for (int i = 0; i < count; ++i) {
                try {
                    // Waits 20 ms before each chunk write, the first included.
                    Thread.sleep(20L);
                } catch (InterruptedException ee) {
                    ee.printStackTrace();
                }
                if (i == count - 1) {
                    // The last chunk takes whatever remains, between 1 and 20 bytes.
                    byte[] tempbuf = new byte[this.sendBuffer.length - i * maxsize];
                    System.arraycopy(this.sendBuffer, maxsize * i, tempbuf, 0, this.sendBuffer.length - i * maxsize);
                    BleMspDriver.writeCharacteristic.setValue(tempbuf);
                }
                else {
                    byte[] tempbuf = new byte[maxsize];
                    System.arraycopy(this.sendBuffer, maxsize * i, tempbuf, 0, maxsize);
                    BleMspDriver.writeCharacteristic.setValue(tempbuf);
                }
                BleMspDriver.gattManager.write(BleMspDriver.writeCharacteristic);
            }
        } else {
            this.sendBuffer = buildPacket(this.currentApdu,0);
            BleMspDriver.writeCharacteristic.setValue(this.sendBuffer);
            BleMspDriver.gattManager.write(BleMspDriver.writeCharacteristic);
        }
    }

    /**
     * The commandType argument is overwritten: null gives type 0, "reset" gives type 2, and any
     * other string gives type 1. Each packet has a 10-byte header, and only type 1 appends the
     * APDU bytes after it.
     */
    private static byte[] buildPacket(String cmd, int commandType) {
        if (cmd == null) {
            commandType = 0;
        }
        else if (cmd.equals("reset")){
            commandType = 2;
        }
        else {
            commandType = 1;
        }

        byte[] cmdData;
        if (commandType != 0 && 2 != commandType) {
            cmdData = new byte[10 + cmd.length() / 2];
        } else {
            cmdData = new byte[10];
        }
        int lenApdu;
        switch (commandType) {
            case 0: {
                Log.e(BleMspDriver.protocolTag, "Command type is icc Power On");
                cmdData[0] = 98;
                cmdData[1] = 0;
                cmdData[2] = 0;
                cmdData[3] = 0;
                cmdData[4] = 0;
                cmdData[5] = 0;
                cmdData[6] = 0;
                cmdData[7] = 0;
                cmdData[8] = 0;
                cmdData[9] = 0;
                break;
            }
            case 1: {
                byte[] cmdHexByte = HexUtil.hexToBytes(cmd);
                lenApdu = cmd.length() / 2;
                for (int i = 0; i < cmdHexByte.length; ++i) {
                    cmdData[i + 10] = cmdHexByte[i];
                }
                cmdData[0] = 111;
                // The APDU length goes little-endian into bytes 1 to 4. A 4-byte APDU gives 4, 0,
                // 0, 0 and a 14-byte packet.
                cmdData[1] = (byte)lenApdu;
                cmdData[2] = (byte)(lenApdu >> 8);
                cmdData[3] = (byte)(lenApdu >> 16);
                cmdData[4] = (byte)(lenApdu >> 24);
                cmdData[5] = 0;
                cmdData[6] = 0;
                cmdData[7] = 0;
                cmdData[8] = 0;
                cmdData[9] = 0;
                break;
            }
            case 2: {
                cmdData[0] = 111;
                cmdData[1] = 0;
                cmdData[2] = 0;
                cmdData[3] = 0;
                cmdData[4] = 0;
                cmdData[5] = 0;
                cmdData[6] = 0;
                cmdData[7] = 0;
                cmdData[8] = 16;
                cmdData[9] = 0;
                break;
            }
        }
        return cmdData;
    }

    /**
     * Returns null; no device record is built here.
     */
    public static DeviceInfo2 createDeviceInfo() {
        return null;
    }

    @Override
    public final int open(DeviceInfo2 dev) {
        int iRet = 0;
        // A disabled device fails with the fixed error code without connecting. A device whose
        // state is already 0 skips connecting and returns 0.
        if (!dev.enabled) {
            iRet = -2147479550;
        } else if (dev.state != 0) {
            this.deviceAddress = dev.address;
            BleMspDriver.gattManager.connect(this.deviceAddress);
            dev.busy = 1;
            dev.connected = 1;
            dev.mode = 2;
            // waiting is set before the ticker is posted so its loop keeps running. Each limit of
            // 150 ticks below is about 15 seconds.
            this.waitCount = 0;
            this.waiting = true;
            this.notifyReceived = false;
            synchronized (this.waitHandler) {
                this.waitHandler.post(this.waitTask);
            }
            while (this.waitCount < 150) {
                // The outer loop polls status every 5 ms until it reads 0. The discovery steps
                // below then run once, and every path inside returns.
                if (this.status == 0) {
                    BleMspDriver.gattManager.discoverServices();
                    // Spins without sleeping until notifyReceived is set or the tick limit is
                    // reached.
                    while (!this.notifyReceived && this.waitCount < 150) {

                    }
                    List<BluetoothGattService> servicesList = BleMspDriver.gattManager.getServices();
                    // The first service whose UUID matches either known service wins. Its UUID
                    // sets serviceType 0 or 1, which chooses the UUID set used for both
                    // characteristics.
                    for (int i = 0; i < servicesList.size(); ++i) {
                        if (servicesList.get(i).getUuid().equals(ProtocolConstants.DESCRIPTOR_UUID)) {
                            this.primaryService = servicesList.get(i);
                            this.serviceType = 0;
                            break;
                        }
                        else  {
                            if (servicesList.get(i).getUuid().equals(ProtocolConstants.SERVICE_UUID)) {
                                this.serviceType = 1;
                                this.primaryService = servicesList.get(i);
                                break;
                            }
                        }
                    }
                    if (this.primaryService != null) {
                        List<BluetoothGattCharacteristic> characterList = this.primaryService.getCharacteristics();
                        int chSize = characterList.size();
                        int k;
                        boolean found = false;
                        for (k = 0; k < chSize; ++k) {
                            if (this.serviceType == 0) {
                                if (characterList.get(k).getUuid().equals(ProtocolConstants.SERVICE_FOUR_UUID)) {
                                    found = true;
                                    break;
                                }
                            }
                            else if (this.serviceType == 1) {
                                if (characterList.get(k).getUuid().equals(ProtocolConstants.NOTIFY_CHAR_UUID)) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (found) {
                            final BluetoothGattCharacteristic characteristic = characterList.get(k);
                            if ((characterList.get(k).getProperties() | 0x10) > 0) {
                                final CharSequence characInfo = "enable notification k=" + k + "UUId=" + characterList.get(k).getUuid();
                                Log.e(BleMspDriver.protocolTag, characInfo.toString());
                                // The flag is cleared before enabling, so an earlier value cannot
                                // end the wait. The spin then runs until the flag is set or the
                                // ticks run out.
                                GattManager.notifyEnabled = false;
                                BleMspDriver.gattManager.enableNotification(characteristic, true);
                                while (!GattManager.notifyEnabled && this.waitCount < 150) {

                                }
                            }
                        }
                        // The write characteristic sits in a second service, looked up by the UUID
                        // for the current serviceType.
                        for (k = 0; k < servicesList.size(); ++k) {
                            if (this.serviceType == 0) {
                                if (servicesList.get(k).getUuid().equals(ProtocolConstants.SERVICE_TWO_UUID)) {
                                    this.dataService = servicesList.get(k);
                                    break;
                                }
                            }
                            else if (this.serviceType == 1) {
                                if (servicesList.get(k).getUuid().equals(ProtocolConstants.READ_CHAR_UUID)) {
                                    this.dataService = servicesList.get(k);
                                    break;
                                }
                            }
                        }
                        // Success needs the data service. The wait is stopped, dev.state takes the
                        // polled status, and 0 is returned after a 1 s sleep.
                        if (this.dataService != null) {
                            List<BluetoothGattCharacteristic> dataCharacterList = this.dataService.getCharacteristics();
                            final int dataChSize = dataCharacterList.size();
                            for (k = 0; k < dataChSize; ++k) {
                                if (this.serviceType == 0) {
                                    if (dataCharacterList.get(k).getUuid().equals(ProtocolConstants.SERVICE_THREE_UUID)) {
                                        BleMspDriver.writeCharacteristic = dataCharacterList.get(k);
                                        break;
                                    }
                                } else if (this.serviceType == 1) {
                                    if (dataCharacterList.get(k).getUuid().equals(ProtocolConstants.WRITE_CHAR_UUID)) {
                                        BleMspDriver.writeCharacteristic = dataCharacterList.get(k);
                                        break;
                                    }
                                }
                            }
                            this.waiting = false;
                            this.waitHandler.removeCallbacks(this.waitTask);
                            dev.state = this.status;
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            return iRet;
                        }
                        // A primary service without the data service disconnects and fails with
                        // Integer.MIN_VALUE.
                        this.waiting = false;
                        this.waitHandler.removeCallbacks(this.waitTask);
                        dev.state = this.status;
                        this.disconnect(dev);
                        return Integer.MIN_VALUE;
                    }
                    else {
                        // Finding no known service also disconnects and fails.
                        this.waiting = false;
                        this.waitHandler.removeCallbacks(this.waitTask);
                        dev.state = this.status;
                        this.disconnect(dev);
                        return Integer.MIN_VALUE;
                    }
                }
                else {
                    try {
                        Thread.sleep(5L);
                    } catch (InterruptedException ey) {
                        ey.printStackTrace();
                    }
                }
            }
            // Reached when 150 ticks pass without status 0. The device is not disconnected here;
            // only its state is copied from status.
            this.waiting = false;
            this.waitHandler.removeCallbacks(this.waitTask);
            dev.state = this.status;
            return Integer.MIN_VALUE;
        }
        return iRet;
    }

    @Override
    public final int transmit(DeviceInfo2 device, ResponseBuffer ret) {
        // Sends the fixed command "0000000000" unencrypted through transmitApdu.
        return this.transmitApdu(device, false, "0000000000", ret);
    }

    /**
     * synchronized so only one command is in flight, since response, waitCount and the send buffer
     * are shared instance fields.
     */
    @Override
    public final synchronized int transmitApdu(final DeviceInfo2 device, final boolean encrypt, final String cmd, final ResponseBuffer ret) {
        this.startTimeMs = System.currentTimeMillis();
        // Clearing the status first makes the loop below wait for a reply to this command rather
        // than a leftover one.
        this.response.status = 0;
        BleMspDriver.receivedCount = 0;
        BleMspDriver.sentCount = 0;
        String apdu;
        this.currentApdu = cmd;
        apdu = this.currentApdu;
        // Only a non-empty, even-length hex string is sent. Anything else returns
        // Integer.MIN_VALUE without writing.
        if (apdu.length() % 2 == 0 && apdu.length() != 0) {
            String encryptcmd;
            if (encrypt) {
                encryptcmd = SslChannel.getInstance().SSLEnApdu(cmd);
                // A failed encryption returns before anything is written.
                if (encryptcmd == null) {
                    return Integer.MIN_VALUE;
                }
                sendHexCommand(encryptcmd);
            }
            else {
                encryptcmd = cmd;
                sendHexCommand(encryptcmd);
            }
            this.waitCount = 0;
            this.waiting = true;
            this.repeatCount = 0;
            // maxWaitCount is 1000 in both branches below, about 100 seconds of ticks.
            this.waitHandler.post(this.waitTask);

            if (cmd.indexOf("7E4300000c") != -1 || cmd.indexOf("7E400000") != -1 || cmd.indexOf("7E4B0200") != -1 || cmd.indexOf("7E41000011") != -1) {
                this.maxWaitCount = 1000;
            }
            else {
                this.maxWaitCount = 1000;
            }
            // Polls every 1 ms for a reply status or a disconnect.
            while (this.waitCount < this.maxWaitCount) {
                if (this.response.status != 0) {
                    // Any of these three status values triggers a resend, at most three times.
                    // Each resend resets waitCount to get a full wait, and encrypted commands are
                    // encrypted again.
                    if ((this.response.status == 27272 || this.response.status == 37889 || this.response.status == 30976) && this.repeatCount < 3) {
                        Log.v(BleMspDriver.protocolTag, "iRepeatSendTimes1111=" + this.repeatCount);
                        this.waitCount = 0;
                        this.response.status = 0;
                        ++this.repeatCount;
                        if (encrypt) {
                            encryptcmd = SslChannel.getInstance().SSLEnApdu(cmd);
                            if (encryptcmd == null) {
                                return Integer.MIN_VALUE;
                            }
                            sendHexCommand(encryptcmd);
                        }
                        else {
                            final String temp = cmd;
                            sendHexCommand(temp);
                        }
                    }
                    else {
                        ret.status = this.response.status;
                        if (encrypt) {
                            // For encrypted replies the last two bytes are dropped before
                            // decryption. The decrypted hex ends in four hex digits that become
                            // ret.status (an ending of 9000 gives 0x9000), and ret.length leaves
                            // those two bytes out.
                            this.response.length -= 2;
                            final byte[] bRData = new byte[this.response.length];
                            System.arraycopy(this.response.data, 0, bRData, 0, this.response.length);
                            final String rstring = HexUtil.bytesToHex(bRData);
                            final String sDeRes = SslChannel.getInstance().SSLDecryptRes(rstring);
                            // If decryption fails, ret.status keeps the raw reply status and
                            // ret.length is 0.
                            if (sDeRes == null) {
                                ret.length = 0;
                            }
                            else {
                                final byte[] DeRecv = HexUtil.hexToBytes(sDeRes);
                                ret.length = DeRecv.length - 2;
                                System.arraycopy(DeRecv, 0, ret.data, 0, ret.length);
                                ret.status = Integer.parseInt(sDeRes.substring(sDeRes.length() - 4, sDeRes.length()), 16);
                                Log.e(this.logTag, "sDeRes=" + sDeRes);
                            }
                        }
                        else {
                            ret.length = this.response.length;
                            System.arraycopy(this.response.data, 0, ret.data, 0, ret.length);
                        }
                        Log.e("sss"," ========002====== dev.iState = "+device.state);
                        Log.e("sss"," ========003====== dev.iState = "+device.state);

                        this.waiting = false;
                        this.waitHandler.removeCallbacks(this.waitTask);
                        final long spendtime = this.startTimeMs;
                        return 0;
                    }
                }
                try {
                    Thread.sleep(1L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // status 1 ends the wait with ret.status -1 but still returns 0, so callers must
                // check ret.status to see the disconnect.
                if (this.status == 1) {
                    Log.e(this.logTag, "=== 111 mStatus = STATE_DISCONNECTED");
                    ret.status = -1;
                    device.state = this.status;
                    this.waiting = false;
                    this.waitHandler.removeCallbacks(this.waitTask);
                    return 0;
                }
            }
            // On timeout the wait is stopped, the device state is copied from status, and
            // Integer.MIN_VALUE is returned.
            Log.e(this.logTag, "=== 111 isWaitingTimes=" + this.waitCount);
            this.waiting = false;
            this.waitHandler.removeCallbacks(this.waitTask);
            device.state = this.status;
        }
        return Integer.MIN_VALUE;
    }


    /**
     * Marks slot 1 of the given array as an enabled type-2 device and returns 0. The array needs a
     * non-null entry at index 1.
     */
    @Override
    public final int openSecondary(DeviceInfo2[] devs) {
        devs[1].deviceType = 2;
        devs[1].enabled = true;
        return 0;
    }

    /**
     * Closes the shared GATT manager and drops this driver's references to its two handler
     * threads.
     */
    @Override
    public final void release() {
        if (BleMspDriver.gattManager != null) {
            BleMspDriver.gattManager.close();
        }
        if (this.waitThread != null) {
            this.waitThread = null;
        }
        if (this.messageThread != null) {
            this.messageThread = null;
        }
        Log.e("sss","----------3 关闭");
    }

    @Override
    public final int disconnect(DeviceInfo2 dev) {
        dev.busy = 0;
        this.waitCount = 0;
        this.waiting = true;
        synchronized (this.waitHandler) {
            this.waitHandler.post(this.waitTask);
        }
        BleMspDriver.gattManager.disconnect();
        while (this.waitCount < 100 && this.status != 1) {
            try {
                Thread.sleep(5L);
            }
            catch (InterruptedException it) {
                it.printStackTrace();
            }
        }
        this.waiting = false;
        this.waitHandler.removeCallbacks(this.waitTask);
        return 0;
    }

    static {
        // gattManager stays null until a driver is constructed.
        BleMspDriver.protocolTag = "BLETSP";
        BleMspDriver.deviceNameKey = "DEVICE_NAME";
        BleMspDriver.deviceAddressKey = "DEVICE_ADDRESS";
        BleMspDriver.gattManager = null;
        BleMspDriver.writeCharacteristic = null;
        BleMspDriver.sentCount = 0;
        BleMspDriver.receivedCount = 0;
    }
}

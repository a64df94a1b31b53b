/*
 * Drives one Bluetooth key through a connector. The constructor starts two handler threads; open
 * connects to the device address and blocks until the connection state reaches 3; transmitApdu
 * frames a hex command behind a 10-byte header, sends it and blocks until a reply arrives. Replies
 * and state changes come back on the message thread through TspMessageHandler, which fills
 * receiveBuffer and sets state, while the calling thread polls those fields every 5 ms. A
 * WaitBondRunnable on the wait thread counts 100 ms ticks in waitCount while the device is bonded,
 * which bounds both loops; cancelWait or release forces the counter past every limit.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.seltarix.bluetooth.protocol.BufferFlags;
import com.seltarix.bluetooth.protocol.DeviceInfo2;
import com.seltarix.bluetooth.protocol.ProtocolConstants;
import com.seltarix.bluetooth.protocol.ResponseBuffer;
import com.seltarix.crypto.CryptoUtil;
import com.seltarix.util.HexUtil;

import java.util.Arrays;

public final class BluetoothTspDriver extends MspDriver
  implements ProtocolConstants, BufferFlags
{
  private static int STATE_IDLE = 1;
  private static int STATE_CONNECTING = 2;
  private static int STATE_BONDED = 3;
  private static int STATE_READY = 4;
  private static int STATE_ERROR = 5;
  private static byte appId = 0;
  private static byte encryptLimit = 0;
  private static byte encryptType = 0;
  private static String TOAST_KEY = "toast";
  private static int pollCount = 0;
  private static int pollLimit = 0;
  private static int retryLimit = 0;
  private static int lastError = 0;
  private static int lastPriority = 0;
  private static int lastMode = 0;
  private static byte mediaType = 0;
  private static byte cmdState = 0;
  private static byte encryptState = 0;
  private static byte attached = 0;
  private static int counter = 0;
  private static byte vidMsb = 0;
  /**
   * Reads the name of the class running this static initializer, so LOG_TAG becomes the fully
   * qualified class name in angle brackets.
   */
  private static String CLASS_NAME = new Exception().getStackTrace()[0].getClassName();
  static String LOG_TAG = "<" + CLASS_NAME + ">";
  public static int HEADER_LENGTH = 10;
  private boolean connected;
  BluetoothDevice remoteDevice = null;
  private boolean debugSend = false;
  private boolean debugReceive = true;
  private boolean debugFlag = true;
  private boolean debugTrace = false;
  boolean busy = false;
  /**
   * Scratch header reused by every send; transmitApdu zeroes it before writing, so no byte of an
   * earlier header survives.
   */
  private byte[] sendBuffer = new byte[HEADER_LENGTH];
  private BluetoothAdapter bluetoothAdapter = null;
  private BluetoothConnector connector = null;
  /**
   * Written on the message thread by TspMessageHandler and polled by transmitApdu; a non-zero
   * status or reserved1 ends the wait.
   */
  public ResponseBuffer receiveBuffer = new ResponseBuffer();
  /**
   * Counts 100 ms ticks while the device is bonded; open stops at 60, transmitApdu at 200, and
   * cancelWait sets 1000 to end either loop.
   */
  int waitCount = 0;
  /**
   * Keeps WaitBondRunnable looping; every exit path of open and transmitApdu clears it.
   */
  boolean waiting = false;
  private HandlerThread waitThread = null;
  private HandlerThread messageThread = null;
  private Handler waitHandler = null;
  private Handler messageHandler = null;
  /**
   * Connection state reported by message 1 of the handler; transmitApdu only sends while it is 3.
   */
  int state = 0;
  Context context = null;
  private long sendStartTime = 0L;
  private long elapsedTime = 0L;
  private Runnable waitRunnable = new WaitBondRunnable(this);

  public BluetoothTspDriver(Context context, DeviceInfo2 dev) {
    this.context = context;
    this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // Without a default adapter no threads, handlers or connector are created.
    if (this.bluetoothAdapter != null)
    {
      if (!this.bluetoothAdapter.isEnabled()) {
        this.bluetoothAdapter.enable();
      }

      this.waitThread = new HandlerThread("tspWait");
      this.waitThread.start();
      this.waitHandler = new Handler(this.waitThread.getLooper());
      this.messageThread = new HandlerThread("tspMessage");
      this.messageThread.start();
      this.messageHandler = new TspMessageHandler(this, this.messageThread.getLooper(), dev);

      // The connector is given the message handler, whose messages update state and receiveBuffer
      // on the tspMessage thread, apart from the thread blocked in open or transmitApdu.
      this.connector = new BluetoothConnector(context, this.messageHandler);
      dev.connectFlag = 1;
    }
  }

  /**
   * XORs length bytes starting at offset; for bytes 01 02 03 the result is 01^02=03, then
   * 03^03=00.
   */
  private static byte xorChecksum(byte[] data, int offset, int length)
  {
    byte result = 0;
    if (data == null) {
      result = ((Byte) null).byteValue();
    }
    else
    {
      for (int i = 0; i < length; i++) {
        result = (byte)(result ^ data[(i + offset)]);
      }
    }

    return result;
  }

  /**
   * When padZero is set, the data is prefixed with its byte count as four hex digits (3 for
   * "A1B2C3"), encrypted with pubkey, and the ciphertext prefixed with "01"; otherwise the data is
   * encrypted as is.
   */
  private static String cmdBuild(String data, String pubkey, boolean padZero) {
    String plaintext = "";

    if (padZero)
    {
      plaintext = "01" + CryptoUtil.tripleDesEncrypt(pubkey, new StringBuilder(String.valueOf(HexUtil.intToHex(data.length() / 2, 4))).append(data).toString(), true, false, false);
    }
    else {
      plaintext = CryptoUtil.tripleDesEncrypt(pubkey, data, true, false, false);
    }

    return plaintext;
  }

  @Override
  public final int open(DeviceInfo2 dev)
  {
    int result = 0;
    if (dev.enabled)
    {
      dev.connectFlag = 1;
      dev.mode = 1;
      dev.priority = 2;

      this.remoteDevice = this.bluetoothAdapter.getRemoteDevice(dev.address);
      this.waitCount = 0;
      this.waiting = true;
      this.connector.connect(this.remoteDevice);
      synchronized (this.waitHandler) {
        // Posting the runnable starts the tick counter; until the device reports bonded, waitCount
        // stays 0 and the loop below ends only on a state change or cancelWait.
        this.waitHandler.post(this.waitRunnable);
      }
      // Each pass checks the connector state: 3 returns 0, 0 or 1 returns Integer.MIN_VALUE,
      // anything else sleeps 5 ms and rechecks; running out of ticks returns 1.
      while (this.waitCount < 60) {
        if (this.connector.connectState == 3)
        {
          // Clearing waiting lets a running WaitBondRunnable leave its loop, and removeCallbacks
          // drops a post that has not started yet.
          this.waiting = false;
          this.waitHandler.removeCallbacks(this.waitRunnable);
          dev.state = this.connector.connectState;
          return result;
        }

        if ((this.connector.connectState != 1) && (this.connector.connectState != 0)) {
          try {
            Thread.sleep(5L);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        else {
          this.waiting = false;
          this.waitHandler.removeCallbacks(this.waitRunnable);
          dev.state = this.connector.connectState;
          return -2147483648;
        }
      }
      this.waiting = false;
      this.waitHandler.removeCallbacks(this.waitRunnable);
      dev.state = this.connector.connectState;
      return 1;
    }

    // A disabled device is rejected before any Bluetooth call, with an error code distinct from
    // the connect failure.
    return -2147479550;
  }

  @Override
  public final int transmit(DeviceInfo2 dev, ResponseBuffer rsb)
  {
    // Sends a fixed five-byte all-zero command through the same framing.
    return transmitApdu(dev, false, "0000000000", rsb);
  }

  @Override
  public final int transmitApdu(DeviceInfo2 dev, boolean b, String data, ResponseBuffer ptr)
  {
    int result = 0;

    // State 3 comes only from message 1 of the connector; any other state fails at once with
    // Integer.MIN_VALUE.
    if (this.state == 3) {
      if (this.debugTrace) {
        HexUtil.logHex("(phone->key):", data);
      }
      // Two hex characters per byte, so "00A4040000" gives len 5 and a 15-byte frame: the 10-byte
      // header then the 5 data bytes.
      int len = data.length() / 2;
      byte[] lenBytes = HexUtil.intToBytes(len);

      Arrays.fill(this.sendBuffer, (byte)0);
      // Header byte 0 is the fixed value 111, followed by the length bytes as returned by
      // intToBytes; the remaining header bytes stay zero.
      this.sendBuffer[0] = 111;

      for (int i = 0; i < lenBytes.length; i++) {
        this.sendBuffer[(i + 1)] = lenBytes[i];
      }
      byte[] datas = HexUtil.hexToBytes(data);
      byte[] sendStr = new byte[len +HEADER_LENGTH];
      System.arraycopy(this.sendBuffer, 0, sendStr
              , 0, HEADER_LENGTH);
      System.arraycopy(datas, 0, sendStr
              , HEADER_LENGTH, data.length() / 2);

      if (this.debugSend) {
        String message = HexUtil.bytesToHex(sendStr);
        Log.d(LOG_TAG, "SendStr=" + message);
      }

      this.sendStartTime = System.currentTimeMillis();
      // Both reply fields are cleared before sending, so a reply left from an earlier exchange
      // cannot end this wait.
      this.receiveBuffer.status = 0;
      this.receiveBuffer.reserved1 = 0;

      this.connector.send(sendStr);
      this.waitCount = 0;
      this.waiting = true;
      synchronized (this.waitHandler) {
        this.waitHandler.post(this.waitRunnable);
      }

      // Polls every 5 ms; the limit of 200 ticks is reached after about 20 seconds spent bonded.
      while (this.waitCount < 200) {
        if (this.receiveBuffer.status != 0)
        {
          this.elapsedTime = (System.currentTimeMillis() - this.sendStartTime);

          // A state change reported while waiting wins over the reply.
          if (this.state != 3)
          {
            dev.state = this.state;
            return -2147483648;
          }
          ptr.status = this.receiveBuffer.status;
          ptr.length = this.receiveBuffer.length;
          // ptr.data must hold at least receiveBuffer.length bytes.
          System.arraycopy(this.receiveBuffer.data, 0, ptr.data, 0, ptr.length);
          dev.state = this.state;

          this.waiting = false;
          this.waitHandler.removeCallbacks(this.waitRunnable);

          if (this.debugSend) {
            // length+2 includes the two status bytes, which the handler removed from the length
            // but left in the data.
            String message = HexUtil.bytesToHex(ptr.data, ptr.length + 2);

            Log.d(LOG_TAG, "RcvStr=" + message + "  SW =" + HexUtil.intToHex(ptr.status, 4));
          }
          if (this.debugTrace) {
            HexUtil.logHex("(key->phone):", HexUtil.bytesToHex(this.receiveBuffer.data, this.receiveBuffer.length + 2));
          }
          return result;
        }
        // A non-zero reserved1 without a status also counts as an answer; only that value is
        // copied and ptr's data is left untouched.
        if (this.receiveBuffer.reserved1 != 0) {
          this.elapsedTime = (System.currentTimeMillis() - this.sendStartTime);

          if (this.state != 3) {
            dev.state = this.state;
            return -2147483648;
          }
          ptr.reserved1 = this.receiveBuffer.reserved1;
          dev.state = this.state;

          this.waiting = false;
          this.waitHandler.removeCallbacks(this.waitRunnable);

          if (this.debugSend) {
            Log.d(LOG_TAG, "RcvStr=  SW2 =" + this.receiveBuffer.reserved1);
          }
          return result;
        }
        try {
          Thread.sleep(5L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      this.waiting = false;
      this.waitHandler.removeCallbacks(this.waitRunnable);
      dev.state = this.state;
      // No reply within the tick limit, or a cancelWait, returns 1.
      result = 1;
    } else {
      dev.state = this.state;
      result = -2147483648;
    }

    return result;
  }

  @Override
  public final int openSecondary(DeviceInfo2[] d)
  {
    // Marks the second slot as a Bluetooth key device; the array needs at least two entries.
    d[1].deviceType = 256;
    d[1].enabled = true;
    return 0;
  }

  @Override
  public final void release()
  {
    if (this.connector != null) {
      this.connector.cancel();
    }
    if (this.waitThread != null) {
      this.waitThread = null;
    }
    if (this.messageThread != null) {
      this.messageThread = null;
    }
    // A waitCount of 1000 is past both loop limits, so a thread blocked in open or transmitApdu
    // returns on its next check.
    this.waitCount = 1000;
    this.waitHandler.removeCallbacks(this.waitRunnable);
  }

  @Override
  public final int disconnect(DeviceInfo2 dev)
  {
    // Always returns 0; the device state drops to 0 only if a connector exists.
    dev.connectFlag = 0;
    if (this.connector != null) {
      this.connector.cancel();
      dev.state = 0;
    }
    return 0;
  }

  public final void cancelWait() {
    // Unlike release, leaves the connector running and only ends a blocked wait.
    this.waitCount = 1000;
    this.waitHandler.removeCallbacks(this.waitRunnable);
  }
}

/*
 * Turns messages from a connector thread into driver state: what 1 carries a connection state, 2 a
 * received frame, 5 a toast text and 6 a notification flag. It serves either a BleMspDriver or a
 * BluetoothTspDriver, chosen by constructor; when bleDriver is set, state and frames go to it
 * instead.
 */
package com.seltarix.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.seltarix.bluetooth.protocol.DeviceInfo2;
import com.seltarix.bluetooth.protocol.ResponseBuffer;
import com.seltarix.util.HexUtil;

final class TspMessageHandler extends Handler
{
  private BluetoothTspDriver driver;
  private BleMspDriver bleDriver;
  private final DeviceInfo2 deviceInfo;

  TspMessageHandler(BleMspDriver driver, Looper looper)
  {
    super(looper);
    this.bleDriver = driver;
    this.deviceInfo = null;
  }

  TspMessageHandler(BluetoothTspDriver driver, Looper looper, DeviceInfo2 dev)
  {
    super(looper);
    this.driver = driver;
    this.deviceInfo = dev;
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
      default:
        break;
      case 6:
        this.bleDriver.notifyReceived = true;
        break;
      case 1:
        if (this.bleDriver != null) {
          this.bleDriver.status = msg.arg1;
          break;
        }
        this.driver.state = msg.arg1;
        this.deviceInfo.state = this.driver.state;
        break;
      case 5:
        // Shows the bundle's "toast" string as a short toast with the Bluetooth key driver's
        // context.
        Toast.makeText(this.driver.context, msg.getData().getString("toast"), 0).show();
        break;
      case 2:
      {
        byte[] readBuffer = (byte[])msg.obj;
        int recvLen = msg.arg1;
        int payloadLen = recvLen - BluetoothTspDriver.HEADER_LENGTH;
        ResponseBuffer rb = this.bleDriver != null ? this.bleDriver.response : this.driver.receiveBuffer;
        // Drops a frame whose length exceeds the array, whose payload is shorter than the two
        // status bytes, or that would overflow the buffer; e.g. arg1 14 gives a 4-byte payload, of
        // which 2 remain after the status word.
        if ((readBuffer == null) || (recvLen > readBuffer.length) || (payloadLen < 2)
                || (payloadLen > rb.data.length)) {
          break;
        }

        rb.length = (recvLen - BluetoothTspDriver.HEADER_LENGTH);
        System.arraycopy(readBuffer, BluetoothTspDriver.HEADER_LENGTH, rb.data, 0, recvLen - BluetoothTspDriver.HEADER_LENGTH);
        // the length is final before the status is set, since a non-zero status ends the wait
        int status = HexUtil.getStatusWord(rb.data, rb.length);
        rb.length -= 2;
        rb.status = status;
      }
    }
  }
}

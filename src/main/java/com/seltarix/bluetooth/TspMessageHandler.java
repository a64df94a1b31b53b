package com.seltarix.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.seltarix.bluetooth.protocol.DeviceInfo2;
import com.seltarix.util.HexUtil;

final class TspMessageHandler extends Handler
{
  private BluetoothTspDriver driver;
  private final DeviceInfo2 deviceInfo;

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
      case 1:
        this.driver.state = msg.arg1;
        this.deviceInfo.state = this.driver.state;
        break;
      case 5:
        Toast.makeText(this.driver.context, msg.getData().getString("toast"), 0).show();
        break;
      case 2:
      {
        byte[] readBuffer = (byte[])msg.obj;
        int recvLen = msg.arg1;
        int payloadLen = recvLen - BluetoothTspDriver.HEADER_LENGTH;
        if ((readBuffer == null) || (recvLen > readBuffer.length) || (payloadLen < 2)
                || (payloadLen > this.driver.receiveBuffer.data.length)) {
          break;
        }

        Log.d(BluetoothTspDriver.LOG_TAG, " rcvbuff0000=" + HexUtil.bytesToHex(readBuffer, msg.arg1));
        this.driver.receiveBuffer.length = (recvLen - BluetoothTspDriver.HEADER_LENGTH);
        System.arraycopy(readBuffer, BluetoothTspDriver.HEADER_LENGTH, this.driver.receiveBuffer.data, 0, recvLen - BluetoothTspDriver.HEADER_LENGTH);
        this.driver.receiveBuffer.status = HexUtil.readStatus(this.driver.receiveBuffer.data, this.driver.receiveBuffer.length);

        BluetoothTspDriver target = this.driver;
        target.receiveBuffer.length -= 2;
      }
    }
  }
}

/*
 * Routes device operations to one driver per device kind, picked by deviceType: 256 to
 * BluetoothTspDriver, 1 to OtgTransport, 131072 to TerminalSession and 2 to BleMspDriver.
 * openDriver creates the driver for a kind once and later calls reuse it, so it must run before
 * connect, exchangeKey or the transmit dispatch for that kind. Each dispatch stores the driver's
 * result in lastResult and returns it. A kind not listed leaves lastResult as it was.
 * releaseDriver and releaseTsp drop a driver so the next openDriver builds a new one.
 */
package com.seltarix.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.seltarix.bluetooth.protocol.BufferFlags;
import com.seltarix.bluetooth.protocol.DeviceInfo2;
import com.seltarix.bluetooth.protocol.ProtocolConstants;
import com.seltarix.bluetooth.protocol.ResponseBuffer;

public final class DeviceManager
        implements ProtocolConstants, BufferFlags
{
  private static String tag;
  private static String CLASS_NAME = new Exception().getStackTrace()[0].getClassName();
  /**
   * Returned unchanged by connect, exchangeKey and dispatchTransceive when deviceType matches no
   * driver.
   */
  private int lastResult = -1;
  private BluetoothTspDriver tspDriver = null;
  private BleMspDriver serialDriver = null;
  private OtgTransport usbDriver = null;
  private TerminalSession comDriver = null;

  static
  {
    new StringBuilder("<").append(CLASS_NAME).append(">");
  }

  private int dispatchTransceive(DeviceInfo2 dev, ResponseBuffer ptr)
  {
    // Uses each driver's plain transmit, which for the Bluetooth key sends its fixed zero command.
    if (dev.deviceType == 256)
      this.lastResult = this.tspDriver.transmit(dev, ptr);
    else if (dev.deviceType == 1)
      this.lastResult = this.usbDriver.transmit(dev, ptr);
    else if (dev.deviceType == 131072)
      this.lastResult = this.comDriver.transmit(dev, ptr);
    else if (dev.deviceType == 2) {
      this.lastResult = this.serialDriver.transmit(dev, ptr);
    }

    return this.lastResult;
  }

  public static int enumerateAll(DeviceInfo2[] d)
  {
    // Fills the first four slots in a fixed order, one per kind; the array needs at least four
    // non-null entries.
    d[0].deviceType = 256;
    d[0].enabled = true;
    d[1].deviceType = 1;
    d[1].enabled = true;
    d[2].deviceType = 131072;
    d[2].enabled = true;
    d[3].deviceType = 2;
    d[3].enabled = true;

    return 0;
  }

  private DeviceInfo2 createDeviceInfo(int deviceType)
  {
    // Any kind other than 1 or 2 gets this fresh instance.
    DeviceInfo2 dev = new DeviceInfo2();

    if (deviceType == 1) {
      // Requires the OTG driver to have been created by openDriver.
      dev = this.usbDriver.getCommand();
      Log.i("jdoe", "otgtsp===" + this.usbDriver);
    } else if (deviceType == 2) {
      dev = BleMspDriver.createDeviceInfo();
    }

    return dev;
  }

  private static void resetState()
  {
  }

  private static void clearState()
  {
  }

  private void releaseDriver(DeviceInfo2 dev)
  {
    // Each branch releases the driver of the given kind and clears the field; a missing driver is
    // skipped.
    if (dev.deviceType == 256) {
      if (this.tspDriver != null) {
        this.tspDriver.release();
        this.tspDriver = null;
      }
    } else if (dev.deviceType == 1) {
      if (this.usbDriver != null) {
        this.usbDriver.release();
        this.usbDriver = null;
      }
    } else if (dev.deviceType == 131072) {
      if (this.comDriver != null) {
        this.comDriver.release();
        this.comDriver = null;
      }
    } else if (dev.deviceType == 2)
      if (this.serialDriver != null) {
        this.serialDriver.release();
        this.serialDriver = null;
      }
  }

  private void releaseTsp(DeviceInfo2 dev)
  {
    if ((dev.deviceType == 256) &&
            (this.tspDriver != null)) {
      // cancelWait only ends a blocked wait; unlike releaseDriver, the connector is not cancelled.
      this.tspDriver.cancelWait();
      this.tspDriver = null;
    }
  }

  public final int connect(DeviceInfo2 dev)
  {
    int ret = this.lastResult;

    if (dev.deviceType == 256) {
      if (this.tspDriver != null) {
        // Only the Bluetooth branch guards against a driver not yet created, returning -1; the
        // other kinds need openDriver first.
        ret = this.lastResult = this.tspDriver.open(dev);
      } else {
        ret = -1;
      }
    } else if (dev.deviceType == 1)
      ret = this.lastResult = this.usbDriver.open(dev);
    else if (dev.deviceType == 131072)
      ret = this.lastResult = this.comDriver.open(dev);
    else if (dev.deviceType == 2) {
      ret = this.lastResult = this.serialDriver.open(dev);
    }
    return ret;
  }

  public final int exchangeKey(DeviceInfo2 dev, boolean wait, String apdu, ResponseBuffer ptr, int timeout)
  {
    int ret = this.lastResult;
    if (dev.deviceType == 256){
      // Forwards apdu to the driver's transmitApdu with its boolean set to false; the reply lands
      // in ptr.
      ret = this.lastResult = this.tspDriver.transmitApdu(dev, false, apdu, ptr);
    }
    else if (dev.deviceType == 1)
      ret = this.lastResult = this.usbDriver.transmitApdu(dev, false, apdu, ptr);
    else if (dev.deviceType == 131072)
      ret = this.lastResult = this.comDriver.transmitApdu(dev, false, apdu, ptr);
    else if (dev.deviceType == 2)
    {
      Log.e("sss"," ======11======== dev.iState = " + dev.state);
      ret = this.lastResult = this.serialDriver.transmitApdu(dev, false, apdu, ptr);
      Log.e("sss"," ======22======= dev.iState = " + dev.state);
    }
    return ret;
  }

  public final boolean openDriver(DeviceInfo2 dev, Context ctx, Handler h)
  {
    boolean opened = true;

    if (dev.deviceType == 256) {
      if (this.tspDriver == null) {
        // The Bluetooth driver takes the device info and marks it for connection at construction;
        // the other drivers take the caller's handler instead.
        this.tspDriver = new BluetoothTspDriver(ctx, dev);
        if (this.tspDriver == null){
          opened = false;
        }
      }
    } else if (dev.deviceType == 2) {
      if (this.serialDriver == null) {
        this.serialDriver = new BleMspDriver(ctx, h);
        if (this.serialDriver == null)
          opened = false;
      }
    } else if (dev.deviceType == 1)
    {
      if (this.usbDriver == null) {
        this.usbDriver = new OtgTransport(ctx, h);
        if (this.usbDriver == null)
          opened = false;
      }
    } else if (dev.deviceType == 131072) {
      if (this.comDriver == null) {
        this.comDriver = new TerminalSession(ctx);
        if (this.comDriver == null) {
          opened = false;
        }
      }
    } else {
      // An unknown kind reports false without creating anything.
      opened = false;
    }
    return opened;
  }

  public final int disconnect(DeviceInfo2 dev)
  {
    Log.e("sss","-------- dev.iType = " + dev.deviceType);
    // lastResult is reset to 0 first, so a kind with no driver, or an unknown kind, returns 0.
    int ret = this.lastResult = 0;
    if (dev.deviceType == 256) {
      if (this.tspDriver != null)
        ret = this.lastResult = this.tspDriver.disconnect(dev);
    }
    else if (dev.deviceType == 1) {
      if (this.usbDriver != null)
        ret = this.lastResult = this.usbDriver.disconnect(dev);
    }
    else if (dev.deviceType == 131072) {
      if (this.comDriver != null)
        ret = this.lastResult = this.comDriver.disconnect(dev);
    }
    else if (dev.deviceType == 2) {
      if (this.serialDriver != null)
        ret = this.lastResult = this.serialDriver.disconnect(dev);
    }
    return ret;
  }
}

/*
 * Ticks on the wait thread every 100 ms while the owner's waiting flag is set, adding one to
 * waitCount only when the remote device is bonded; an interrupt clears the flag and ends the loop.
 */
package com.seltarix.bluetooth;

import android.util.Log;

final class WaitBondRunnable implements Runnable
{
  private BluetoothTspDriver owner;

  WaitBondRunnable(BluetoothTspDriver driver)
  {
    this.owner = driver;
  }

  @Override
  public final void run() {
    while (this.owner.waiting) {
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
        this.owner.waiting = false;
        e.printStackTrace();
      }
      Log.d(BluetoothTspDriver.LOG_TAG, " isWaitingTimes=" + this.owner.waitCount);
      // 12 == BluetoothDevice.BOND_BONDED
      if (this.owner.remoteDevice.getBondState() == 12)
        this.owner.waitCount += 1;
    }
  }
}

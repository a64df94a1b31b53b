/*
 * Declares the terminal operations an app uses: scanning, opening by address, reopening,
 * exchanging command bytes, closing, and state and version queries.
 */
package com.seltarix.appInterface;

import android.bluetooth.BluetoothDevice;

public interface IUKeyInterface_Terminal {
    void close();
    byte[] exchangeWithData(byte[] data, int length);
    boolean isOpened();
    boolean openWithAddress(String address, int timeOut);
    boolean reopen();
    BluetoothDevice[] scan(int TimeOut);
    String softwareVersion();
}

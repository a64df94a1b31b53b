/*
 * Declares the contract for a card-reader link: connect opens a channel and reports a result code
 * and string through OnSafeCallback, and excuteAPDU then exchanges one command string for one
 * response string.
 */
package com.seltarix.icm.icmlib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.List;

public interface IUKeyInterface_HB{

    void connect(Context context, int channel, int times, Object obj, IUKeyInterface_HB.OnSafeCallback<String> callback);

    String excuteAPDU(String strCmd);

    interface OnSafeCallback<T> {
        void onResult(int code, T result);
    }

    interface ICallback {
        void onFailure(int errorCode, String message);
    }

    /**
     * Extends ICallback, so an implementer must handle both the failure path and a successful
     * device list.
     */
    interface IScanBLECallback extends ICallback {
        void onSuccess(List<BluetoothDevice> devices);
    }
}

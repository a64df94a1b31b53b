/*
 * Exposes the reader link as one process-wide object that picks NFC or Bluetooth from a channel
 * code, opens or closes the device held in the inherited hbdev, and forwards APDU strings to the
 * inherited mPbocProcess. connect must succeed first, because excuteAPDU and disConnect act on the
 * state that connect sets. For NFC the outcome is reported at once. For Bluetooth a listener is
 * registered with setReurnResultInfterface, and that listener delivers the result to the caller.
 */
package com.seltarix.icm.icmlib;

import android.content.Context;
import android.nfc.Tag;
import android.util.Log;

import com.seltarix.icm.icmlib.asp.pbocProcessInterface;
import com.seltarix.icm.icmlib.utils.PubKeyTypes;

public class IcmLib extends BankBase implements IUKeyInterface_HB, AppDataConstant, PubKeyTypes {
    private Context mContext;


    private static IcmLib mInstance = null;
    /**
     * Creates the instance lazily on first call with no locking, so every later call returns the
     * same object and its shared device state.
     */
    public static final IcmLib getInstance() {
        if (mInstance == null) {
            mInstance = new IcmLib();
        }
        return mInstance;
    }

    @Override
    public void setProjectParams() {


    }
    /**
     * Adapts the four-argument result listener to the caller's two-argument callback, dropping
     * param1 and param2. A null result becomes "", so callers never receive null from this path.
     */
    private void currencySetReurnResultInfterface(final OnSafeCallback<String> Callback) {
        setReurnResultInfterface(new ReurnResultInfterface() {
            @Override
            public void returnResult(int errorCode, String param1, String param2, String result) {

                Log.i("WYG","errorCode="+errorCode);
                if (result ==null){
                    result = "";
                }
                Callback.onResult(errorCode,result);
            }
        });
    }



    @Override
    public void connect(Context context, int channel, int times, Object obj, final OnSafeCallback<String> connectCallback) {

        // NFC 连接
        if (channel == 524288) {
            if (!initializeDev(true)) {
                connectCallback.onResult(1, "");
                return;
            }
            hbdev.nfctag = (Tag) obj;
            Log.e("zzg", "connect()" + hbdev.iState);
            int iRet = asp.tsp.OpenDevice(hbdev,0);
            Log.e("zzg", "connect() OpenDevice " + hbdev.iState);
            if (iRet == 0) {
                hbdev.iState = 3;
                connectCallback.onResult(0, "");
            } else {
                connectCallback.onResult(1, "");
                return;
            }
        }

        // 蓝牙连接
        if (channel == 262144) {
            currencySetReurnResultInfterface(connectCallback);
            if (!initializeDev(false)) {
                connectCallback.onResult(1, "");
            } else {
                hbdev.strDeviceName = (String) obj;
                connect(context, times,hbdev.strDeviceName);
            }
        }
    }

    /**
     * Same as disConnect(callback) with no callback, so the outcome is not reported.
     */
    public void disConnect() {
        disConnect(null);
    }

    //断开连接
    public void disConnect(OnSafeCallback<String> connectCallback) {
        //断开蓝牙
        if (hbdev != null && hbdev.iState == 3) {
            int iRet = asp.tsp.disConnectBth_2(hbdev);
            if (iRet == 0) {
                if (connectCallback != null) {
                    connectCallback.onResult(0, "");
                }
                hbdev.iState = 1;
                Log.e("zzg", "disConnect call on");
                hbdev = null;
            } else {
                if (connectCallback != null) {
                    connectCallback.onResult(1, "");
                }
            }
        }
    }

    @Override
    public String excuteAPDU(String strCmd) {
        // Requires mPbocProcess to be a pbocProcessInterface, otherwise the cast throws. Returns
        // that object's response string unchanged.
        return ((pbocProcessInterface)mPbocProcess).adpuCommand(strCmd);
    }





}

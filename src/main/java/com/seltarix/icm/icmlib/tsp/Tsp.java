package com.seltarix.icm.icmlib.tsp;

import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.tech.IsoDep;
import android.os.Handler;

import com.seltarix.icm.icmlib.LogManagerMiddWare.LogManagerMiddWare;
import com.seltarix.icm.icmlib.tspdatastructure.DEVICE;
import com.seltarix.icm.icmlib.tspdatastructure.RetDataAPDU;
import com.seltarix.icm.icmlib.tspdatastructure.TspDataConstant;
import com.seltarix.icm.icmlib.utils.PubKeyTypes;
import com.seltarix.icm.icmlib.utils.PubUtils;

import java.io.IOException;

/**
 * 传输层：按设备类型把指令交给NFC(IsoDep)或BLE读卡器(BleTsp)
 */
public class Tsp implements PubKeyTypes, TspDataConstant {
    private static final String TAG = "TSP";
    private static final String SE_FILE = "TSP_SE";
    private BleTsp mBleTsp;

    // 枚举设备：[0] NFC，[1] BLE读卡器
    public int EnumDevices(DEVICE[] devList) {
        if (devList == null || devList.length < 2) {
            return RT_INVALID_PARAMETER;
        }
        devList[0] = new DEVICE();
        devList[0].iType = DEVICE_TYPE_NFC;
        devList[0].bValid = true;
        devList[1] = new DEVICE();
        devList[1].iType = DEVICE_TYPE_BLE;
        devList[1].bValid = true;
        return RT_OK;
    }

    public boolean InitialzeTsp(DEVICE dev, int flag, Context context, Handler handler) {
        if (dev == null) {
            return false;
        }
        if (dev.iType == DEVICE_TYPE_BLE && mBleTsp == null) {
            mBleTsp = new BleTsp(context, handler);
        }
        return true;
    }

    public int OpenDevice(DEVICE dev, int timeOut) {
        if (dev.iType == DEVICE_TYPE_NFC) {
            if (dev.nfctag == null) {
                return RT_INVALID_PARAMETER;
            }
            IsoDep isoDep = IsoDep.get(dev.nfctag);
            if (isoDep == null) {
                return RT_NOT_SUPORT;
            }
            try {
                isoDep.connect();
            } catch (IOException e) {
                return RT_FAILED;
            }
            dev.hHandle = isoDep;
            return RT_OK;
        }
        if (mBleTsp == null) {
            return RT_NOT_INITIALIZE;
        }
        int nRet = mBleTsp.TSP_Open(dev);
        if (nRet != RT_OK) {
            return nRet;
        }
        // 读卡器上电，应答ATR
        RetDataAPDU ret = new RetDataAPDU();
        nRet = mBleTsp.TSP_Apdu(dev, false, TERMINALPOWERON, ret, timeOut);
        LogManagerMiddWare.MiddAndTransD(TAG, "power on " + nRet + " ATR " + PubUtils.HexTostr(ret.retData, ret.retDataLen));
        if (nRet != RT_OK || ret.SW != 0x9000) {
            mBleTsp.TSP_Close(dev);
            return nRet != RT_OK ? nRet : RT_FAILED;
        }
        dev.strAtr = PubUtils.HexTostr(ret.retData, ret.retDataLen);
        dev.iAtrLen = ret.retDataLen;
        return RT_OK;
    }

    // 发送指令，0为成功
    public int SendData(DEVICE dev, String strCommand, RetDataAPDU ret, int timeOut) {
        if (dev == null || ret == null || strCommand == null) {
            return RT_INVALID_PARAMETER;
        }
        if (dev.iType == DEVICE_TYPE_NFC) {
            if (!(dev.hHandle instanceof IsoDep)) {
                return RT_BTDISCONNECT;
            }
            try {
                byte[] rsp = ((IsoDep) dev.hHandle).transceive(PubUtils.StrToHex(strCommand));
                if (rsp == null || rsp.length < 2) {
                    return RT_NOT_RESPONSE_DATA;
                }
                System.arraycopy(rsp, 0, ret.retData, 0, rsp.length);
                ret.retDataLen = rsp.length - 2;
                ret.SW = PubUtils.GetDeviceStateResponse(rsp, rsp.length);
                return RT_OK;
            } catch (IOException e) {
                return RT_BTDISCONNECT;
            }
        }
        if (mBleTsp == null) {
            return RT_NOT_INITIALIZE;
        }
        return mBleTsp.TSP_Apdu(dev, false, strCommand, ret, timeOut);
    }

    public void disConnectBth(DEVICE dev) {
        disConnectBth_2(dev);
    }

    // 断开连接，0为成功
    public int disConnectBth_2(DEVICE dev) {
        if (dev.iType == DEVICE_TYPE_NFC) {
            if (dev.hHandle instanceof IsoDep) {
                try {
                    ((IsoDep) dev.hHandle).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            dev.hHandle = null;
            return RT_OK;
        }
        if (mBleTsp == null) {
            return 1;
        }
        mBleTsp.TSP_Apdu(dev, false, TERMINALPOWEROFF, new RetDataAPDU(), 1);
        return mBleTsp.TSP_Close(dev);
    }

    public String ReadFile_SE(Context context, String fileName) {
        SharedPreferences sp = context.getSharedPreferences(SE_FILE, Context.MODE_PRIVATE);
        return sp.getString(fileName, "");
    }

    public void WriteFile_SE(Context context, String fileName, String value) {
        context.getSharedPreferences(SE_FILE, Context.MODE_PRIVATE).edit().putString(fileName, value).apply();
    }
}

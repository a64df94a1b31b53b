/*
 * Drives a Bluetooth LE watch through a single shared instance. getInstance builds it from the
 * application context, and init sets up BLEWapper and registers a receiver whose GATT broadcasts
 * update mConnectState. scanBLE gathers matching devices or hands device choice to
 * ConnectBLEActivity, and connect or connectBLE open a link to one address. connectApdu,
 * excuteAPDU and disconnectApdu then exchange framed byte commands through LepaoProtocalImpl, so
 * init and a connection must come first. release clears the cached instance, so the next
 * getInstance call builds a fresh one.
 */
package com.seltarix.icm.icmlib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.seltarix.icm.blelib.exception.BLENotBounded;
import com.seltarix.icm.blelib.exception.BLENotEnabledException;
import com.seltarix.icm.blelib.exception.BLENotSupportException;
import com.seltarix.icm.blelib.exception.BLException;
import com.seltarix.icm.blelib.proltrol.LPException;
import com.seltarix.icm.blelib.proltrol.LepaoProtocalImpl;
import com.seltarix.icm.blelib.wapper.BLEWapper;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.activity.ConnectBLEActivity;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmlib.utils.PubKeyTypes;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 蓝牙手表操作类(此类只能单例调用)
 */
public class BLEwatchOperatorImpl implements IUKeyInterface_HB, PubKeyTypes, AppDataConstant {
    public static final int INTENT_CODE_ADDR = 1;
    private static BLEwatchOperatorImpl mInstance;
    private Context context;
    private boolean result;
    private String result_without;
    /**
     * Five seconds, expressed in milliseconds.
     */
    public static int CONNECT_TIME_OUT = 1000 * 5; // 连接超时时间
    /**
     * Monitor that the broadcast receiver signals with notifyAll after every broadcast it handles,
     * so threads waiting on it can re-check mConnectState.
     */
    private Object obj_connectBLE = new Object();
    public enum ConnectState {None, Connecting, Connected, ConnectFailed, Disconnected}

    private Context mContext;

    /**
     * Devices found during the current scan; each scanBLE call clears it, and onLeScan adds a
     * device only once.
     */
    private List<BluetoothDevice> scanResult = new ArrayList<BluetoothDevice>();
    /**
     * Last address passed to connect or connectBLE; the next call compares against it to decide
     * whether to drop the current link first.
     */
    private Object currAddress;
    private BluetoothDevice currBluetoothDevice;

    /**
     * Starts as None and is changed only by mGattUpdateReceiver, so it lags behind the actual link
     * until a broadcast arrives.
     */
    private ConnectState mConnectState = ConnectState.None;
    private IScanBLECallback scanBLECallback;

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions that match no branch, such as services discovered, leave the state unchanged
            // but still reach the notifyAll below.
            String action = intent.getAction();
            Log.e("wz", "action -- " + action);
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mConnectState = ConnectState.Connected;
                // Once a link is up, any scan still running is stopped.
                stopScanBLE();
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnectState = ConnectState.Disconnected;
            } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED_FAILED".equals(action)) {
                mConnectState = ConnectState.ConnectFailed;
            } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTING".equals(action)) {
                mConnectState = ConnectState.Connecting;
            } else if ("com.example.bluetooth.le.ACTION_DATA_NOTIFY".equals(action)) {

            }

            // 唤醒等待连接状态变化的线程
            synchronized (obj_connectBLE) {
                obj_connectBLE.notifyAll();
            }
        }
    };

    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Only advertisements carrying these two fixed byte values at indexes 5 and 6 are
            // reported.
            if (scanRecord[5] == -31 && scanRecord[6] == -2) {
                // A device seen repeatedly is added once, and the callback always gets the whole
                // list so far; after two distinct devices it receives a list of size 2.
                if (!scanResult.contains(device)) {
                    scanResult.add(device);
                    scanBLECallback.onSuccess(scanResult);
                }
            }
        }

    };
    private LepaoProtocalImpl protocal = new LepaoProtocalImpl();


    /**
     * Keeps the application context rather than the caller's, so the long-lived instance holds no
     * Activity.
     */
    private BLEwatchOperatorImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls ignore the argument and return the
     * cached object.
     */
    public static final BLEwatchOperatorImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BLEwatchOperatorImpl(context);
        }
        return mInstance;
    }

    /**
     * The argument is ignored in favour of mContext. A failed BLEWapper setup is only printed, and
     * the receiver is registered either way.
     */
    public void init(Context context) {
        try {
            BLEWapper.getInstence().init(mContext);
        } catch (BLENotSupportException e) {
            e.printStackTrace();
        } catch (BLENotEnabledException e) {
            e.printStackTrace();
        } catch (BLENotBounded e) {
            e.printStackTrace();
        }

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED_FAILED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTING");
        mContext.registerReceiver(mGattUpdateReceiver, intentFilter);
    }

    /**
     * After this, getInstance creates a new object, which needs its own init call.
     */
    public void release() {
        BLEWapper.getInstence().release();
        mInstance = null;
    }

    /**
     * Scan failures reach the callback as onFailure with code 1; found devices arrive through
     * onLeScan.
     */
    public void scanBLE(IScanBLECallback callback) {
        scanBLECallback = callback;
        scanResult.clear();

        try {
            BLEWapper.getInstence().scan(new Handler(), mLeScanCallback);
        } catch (BLException e) {
            Log.e("wz", "扫描ble异常" + e.getMessage());
            scanBLECallback.onFailure(1, e.getMessage());
        }

    }

    /**
     * If a watch address is stored for this organisation and card, a normal scan starts; otherwise
     * ConnectBLEActivity picks the device and the caller receives a one-element list.
     */
    public void scanBLE(final IScanBLECallback callback, Context context, CardInfo cardInfo) {
        scanBLECallback = callback;
        scanResult.clear();

        this.context = context;

        String orgId = HBApplication.getOrgId();
        String takeSPforAddress = "";
        if (cardInfo != null) {
            String cardserialno = cardInfo.getCARDSERIALNO();
            // The serial number is uppercased so the stored-address key is the same however the
            // card reports it; a null card leaves the key empty and forces the activity path.
            cardserialno = cardserialno.toUpperCase();
            takeSPforAddress = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, orgId+cardserialno);
            LogUtil.e("wz", "SP取出的蓝牙地址takeSPforAddress :" + takeSPforAddress);
        }

        if (!TextUtils.isEmpty(takeSPforAddress)) {
            try {
                BLEWapper.getInstence().scan(new Handler(), mLeScanCallback);
            } catch (BLException e) {
                Log.e("wz", "扫描ble异常" + e.getMessage());
                scanBLECallback.onFailure(1, e.getMessage());
            }
        } else {
            //启动ConnectBLEActivity
            ConnectBLEActivity.getIntent(context, new ConnectBLEActivity.AddressCallback() {
                @Override
                public void onAddressCallback(ConnectBLEActivity.BleConnInfo bleConnInfo) {
                    // When the activity returns no connection info, the caller's callback is never
                    // invoked.
                    if(bleConnInfo != null){
                        LogUtil.e("address "+bleConnInfo.address);
                        LogUtil.e("bluetoothDevice "+bleConnInfo.bluetoothDevice);
                        BluetoothDevice bluetoothDevice = bleConnInfo.bluetoothDevice;
                        ArrayList<BluetoothDevice> arrayList = new ArrayList<>();
                        arrayList.add(bluetoothDevice);

                        callback.onSuccess(arrayList);
                        LogUtil.e("get address BLEwatchOperatorImpl callback finished");
                    }else {
                        LogUtil.e("address cardInfo null");
                    }
                }
            });
            // The address callback is registered before the activity starts, so it is in place
            // when the activity reports back.
            Intent intent = new Intent(context, ConnectBLEActivity.class);
            intent.putExtra("cardInfo", cardInfo);
            context.startActivity(intent);
        }
    }


    public void stopScanBLE() {
        LogUtil.e("wz", "停止扫描");
        try {
            BLEWapper.getInstence().stopScan();
        } catch (BLException e) {
            Log.e("wz", "停止扫描异常:" + e.getMessage());
        }

    }

    public void disConnect() {
        BLEWapper.getInstence().disconnect();
    }

    public BluetoothDevice getConnectingBluetoothDevice() {
        return currBluetoothDevice;
    }

    public ConnectState getConnectState() {
        return mConnectState;
    }

    @Override
    public void connect(Context context, int type, int times, Object address,
                        OnSafeCallback<String> connectCallback) {

        // Only when already connected to a different address is the current link dropped here; the
        // new address is then recorded and a connection attempted in every case.
        if (mConnectState == ConnectState.Connected && currAddress != null && !currAddress.equals(address)) {
            if (currAddress != null && currAddress.equals(address)) {
                connectCallback.onResult(0, "");
            } else if (currAddress != null && !currAddress.equals(address)) {
                BLEWapper.getInstence().disconnect();
            }
        }
        currAddress = address;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // The address must be a String and a valid Bluetooth address. Otherwise the exception
            // is logged and connectCallback reports 1.
            currBluetoothDevice = bluetoothAdapter.getRemoteDevice((String) address);
            LogUtil.e("connect called");
            result = BLEWapper.getInstence().connect((String) address);
            Log.e("wz", "result ::::::" + result);
            // Result codes are 0 for a successful connect and 1 for failure, always with an empty
            // message.
            if (result) {
                LogUtil.e("callback called");
                connectCallback.onResult(0, "");
                LogUtil.e("callback called completed");
            } else {
                connectCallback.onResult(1, "");
            }

        } catch (Exception e) {
            Log.e("wz", "result :::::: Exception");
            e.printStackTrace();
            connectCallback.onResult(1, "");
        }

    }

    /**
     * Synchronous variant of connect with the same rule for dropping a link to another address; it
     * returns false on any exception instead of calling back.
     */
    public synchronized boolean connectBLE(String address) {
        if (mConnectState == ConnectState.Connected && currAddress != null && !currAddress.equals(address)) {
            if (currAddress != null && currAddress.equals(address)) {
                return true;
            } else if (currAddress != null && !currAddress.equals(address)) {
                BLEWapper.getInstence().disconnect();
            }
        }
        currAddress = address;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            currBluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
            result = BLEWapper.getInstence().connect(address);
            Log.e("wz", "result ::::::" + result);

        } catch (Exception e) {
            Log.e("wz", "result :::::: Exception");
            e.printStackTrace();
            return false;
        }

        return result;
    }

    /**
     * Sends a fixed two-byte command and only logs the reply; every failure is printed and nothing
     * is returned.
     */
    public synchronized void connectApdu() {
        byte[] results = null;
        try {

            results = protocal.test_senddata1(new byte[]{-112, 0x01});
            LogUtil.e("wz", "上电指令返回 :" + HandleData.bytesToHexString1(results));

        } catch (BLException e) {
            e.printStackTrace();
        } catch (LPException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public String excuteAPDU(String strCmd) {
        LogUtil.e("qc", "[apdu发送]:" + strCmd);

        byte[] apdu = HandleData.HexString2Bytes(strCmd);

        // Shadows the field of the same name; it stays null, and null is returned, when any step
        // below throws.
        String result_without = null;
        try {
            ByteBuffer byteBuffer;
            if (apdu.length == 5) {
                byteBuffer = ByteBuffer.allocate(apdu.length + 2);
                byteBuffer.put((byte) 0x91);
                byteBuffer.put(Arrays.copyOfRange(apdu, 0, 4));
                byteBuffer.put((byte) 0x00);
                byteBuffer.put(apdu[4]);
            } else {
                byteBuffer = ByteBuffer.allocate(apdu.length + 2);
                byteBuffer.put((byte) 0x91);
                byteBuffer.put(Arrays.copyOfRange(apdu, 0, 5));
                byteBuffer.put((byte) 0x00);
                byteBuffer.put(Arrays.copyOfRange(apdu, 5, apdu.length));
            }
            LogUtil.e("wz", "拼接后的指令 :" + HandleData.bytesToHexString1(byteBuffer.array()));

            byte[] result = protocal.test_senddata1(byteBuffer.array());
            // Bytes 5 and 6 of the reply hold the status; the status 0x91 0x01 is turned into an
            // exception, which yields a null return.
            if (result.length - 5 >= 2 && result[5] == (byte) 0x91 && result[6] == (byte) 0x01) {
                throw new Exception("返回指令错误：9101");
            } else {
                // The output is reply length minus 7 bytes: the data between index 7 and the last
                // two bytes, followed by the status bytes 5 and 6. A 12-byte reply gives indexes 7
                // to 9 plus bytes 5 and 6, five bytes in all.
                byteBuffer = ByteBuffer.allocate(result.length - 7);
                if (result.length - 7 > 2) {
                    byteBuffer.put(Arrays.copyOfRange(result, 7, result.length - 2));
                    byteBuffer.put(result[5]);
                    byteBuffer.put(result[6]);
                } else {
                    // For replies of 9 bytes or fewer only the status range from index 5 is
                    // copied; a 9-byte reply gives exactly bytes 5 and 6.
                    byteBuffer.put(Arrays.copyOfRange(result, 5, result.length - 2));
                }
                byte[] result_without_head = byteBuffer.array();
                result_without = HandleData.bytesToHexString1(result_without_head);
                LogUtil.e("qc", "[apdu返回]:" + result_without);
            }
        } catch (BLException e) {
            e.printStackTrace();
        } catch (LPException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result_without;
    }

    /**
     * Sends a fixed two-byte command and ignores the reply; protocol failures are only printed.
     */
    public void disconnectApdu() {
        try {
            protocal.test_senddata1(new byte[]{(byte) 0x90, 0x00});
        } catch (BLException e) {
            e.printStackTrace();
        } catch (LPException e) {
            e.printStackTrace();
        }
    }
}

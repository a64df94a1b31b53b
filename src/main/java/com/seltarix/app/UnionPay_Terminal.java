/*
 * Exposes a Bluetooth LE card terminal through IUKeyInterface_Terminal by wrapping a DeviceManager
 * and one shared DeviceInfo2 record, hbdev. The constructor enumerates devices and opens the
 * driver for the chosen slot. openWithAddress or reopen then connects hbdev, exchangeWithData
 * sends hex-encoded commands through it, and close disconnects it. In these methods hbdev.state is
 * 0 while connected and 1 after a disconnect. scan runs a blocking LE scan of about two seconds
 * and returns the named devices gathered in a static list.
 */
package com.seltarix.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.seltarix.appInterface.IUKeyInterface_Terminal;
import com.seltarix.bluetooth.DeviceManager;
import com.seltarix.bluetooth.protocol.DeviceInfo2;
import com.seltarix.bluetooth.protocol.ProtocolConstants;
import com.seltarix.bluetooth.protocol.ResponseBuffer;
import com.seltarix.util.HexUtil;

import java.util.ArrayList;
import java.util.List;

public class UnionPay_Terminal implements IUKeyInterface_Terminal,ProtocolConstants{
    private static String className;
    /**
     * Shared by all instances: onLeScan appends to it and scan() copies it. Nothing in this class
     * clears it, so devices from earlier scans stay in later results.
     */
    static List scannedDevices;

    /**
     * volatile because the stop runnable clears it on the scanHandler thread while scan() polls it
     * on the calling thread.
     */
    volatile boolean scanning;
    private Handler scanHandler;
    /**
     * Length of one LE scan in milliseconds, used both for the delayed stop and as the polling
     * limit in scan().
     */
    private static final long scanDurationMs = 2000;

    protected static boolean discoveryActive;
    /**
     * The one device record every method acts on. initDevice replaces it, and its state field
     * drives isOpened, close and openWithAddress.
     */
    public static DeviceInfo2 hbdev;
    public  DeviceManager msp;
    static {
        // The first frame of an exception created here is this static initializer, so the class
        // name read from it is this class's name; tag wraps it in angle brackets.
        className = new Exception().getStackTrace()[0].getClassName();
        tag = "<" + className + ">";
        hbdev = null;
        scannedDevices = new ArrayList();
        pendingTask = new Runnable() {
            @Override
            public void run() {
            }
        };
    }
    private static String tag;
    private BluetoothManager bluetoothManager;
    private static BluetoothDevice[] scanResults = null;

    private Handler messageHandler = null;
    private Context context = null;
    private HandlerThread initThread = null;
    private Handler workHandler;
    private Runnable scanStopper;
    private static Runnable pendingTask;
    private static int connectionState = 0;

    public UnionPay_Terminal(Context context, int deviceType) {
        // Ends classic discovery, not the LE scan. It uses bluetoothAdapter, which is assigned
        // only in scan().
        scanStopper = new Runnable() {
            public void run() {
                UnionPay_Terminal.discoveryActive = false;
                if (UnionPay_Terminal.this.bluetoothAdapter.isDiscovering()) {
                    UnionPay_Terminal.this.bluetoothAdapter.cancelDiscovery();
                }
            }
        };
        this.context =context;

        // Handler() binds to the constructing thread's looper, so Android throws if the
        // constructor runs on a thread without a Looper.
        scanHandler = new Handler();

        // Runs on the main thread. Message 1000 with state 1 marks hbdev disconnected. close()
        // sends 1000 with no bundle, so getData() gives an empty Bundle, getInt returns 0, and the
        // state is only logged.
        messageHandler = new Handler(this.context.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 1000://detect status changed
                        int iState = bundle.getInt("state");
                        if (iState == 1) {
                            hbdev.state =iState;
                        }
                        Log.e("sss","----------- 连接状态改变 Handler mState = "+iState);
                        break;
                    default:
                        break;
                }
            }
        };
        // Must come after messageHandler is built, because initDevice hands that handler to
        // openDriver.
        initDevice(this.context,messageHandler,deviceType);
    }

    BluetoothAdapter bluetoothAdapter;//Adapter 蓝牙适配器
    /**
     * Called for each advertisement. Devices without a name are skipped. A device is added only if
     * no stored address contains its address, so repeated advertisements from one device add a
     * single entry.
     */
    BluetoothAdapter.LeScanCallback scanCallback  = new BluetoothAdapter.LeScanCallback() {

        //扫描到devices后调用的
        @Override
        public void onLeScan(final BluetoothDevice device, final int n, final byte[] array) {
            if (device.getName() != null) {
                Log.e("WYG", "devicelist size="+scannedDevices.size());
                boolean isExits = false;


                for (int i = 0; i < scannedDevices.size(); i++) {
                    if(((BluetoothDevice)scannedDevices.get(i)).getAddress().indexOf(device.getAddress()) != -1) {
                        isExits = true;
                        break;
                    }
                }
                if(!isExits) {
                    scannedDevices.add(device);
                }

            }
        }
    };

    /**
     * Posts the stop first so the scan ends after scanDurationMs even though this method returns
     * at once.
     */
    private void startScan(boolean enable) {
        scanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanning = false;
                bluetoothAdapter.stopLeScan(scanCallback);
            }
        }, scanDurationMs);
        scanning = true;
        bluetoothAdapter.startLeScan(scanCallback);
    }

    /**
     * Takes the entry for the device type from the enumerated slots: type 1 uses slot 1, type 2
     * uses slot 3 and marks it state 3.
     */
    private boolean initDevice(Context context, Handler messageHandler,int deviceType) {
        // Starts a looper thread, but the enumeration and driver opening below still run on the
        // calling thread.
        this.initThread = new HandlerThread("TerminalInit");
        this.initThread.start();
        Handler initHandler = new Handler(this.initThread.getLooper());
        Handler callbackHandler = new Handler(this.initThread.getLooper());

        // Five slots are filled by enumerateAll; slots 1 and 3 are used below.
        DeviceInfo2[] devInfos = new DeviceInfo2[5];
        for (int i = 0; i < 5; i++){
            devInfos[i]= new DeviceInfo2();
        }

        // Reuses an existing DeviceManager so a repeated initialization keeps the same manager.
        if (msp == null){
            msp = new DeviceManager();
        }

        // The loop above allocates every slot, so enumerateAll receives five non-null records.
        msp.enumerateAll(devInfos);
        // For any deviceType other than 1 or 2, this blank record stays as hbdev when the driver
        // is opened.
        hbdev = new DeviceInfo2();

        if (deviceType==1) {
            hbdev = devInfos[1];
            hbdev.deviceType = deviceType;
        } else if (deviceType==2){
            hbdev = devInfos[3];
            hbdev.deviceType = deviceType;
            hbdev.state = 3;
        }
        return msp.openDriver(hbdev,context,messageHandler);
    }

    @Override
    public void close() {
        // Acts only while connected, so calling close twice disconnects once and sends one state
        // message.
        if(hbdev.state == 0){
            msp.disconnect(hbdev);
            hbdev.state = 1;

            Message msgDriver = new Message();
            msgDriver.what = 1000;
            messageHandler.sendMessage(msgDriver);
        }
    }

    @Override
    public byte[] exchangeWithData(byte[] abCmd,int length) {
        ResponseBuffer ret = new ResponseBuffer();
        // Sends the command unencrypted as a hex string. The reply's status word comes back in
        // ret.status, separate from ret.data.
        int ret2 = msp.exchangeKey(hbdev, false, HexUtil.bytesToHex(abCmd),ret,0);
        Log.e("WYG","ret.retDataLen = "+ret.length);
        if (ret2 == 0){
            String retData = HexUtil.bytesToHex(ret.data,ret.length);
            // Appends the status in hex after the data. For example, data 01 02 with status 0x9000
            // gives "0102" + "9000", returned as four bytes. A non-zero result from exchangeKey
            // returns null instead.
            retData += Integer.toString(ret.status,16);
            byte[] data = HexUtil.hexToBytes(retData);
            return data;
        }
        return null;
    }

    @Override
    public boolean isOpened() {
        if (hbdev.state == 0){
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean openWithAddress(String address,int timeOut) {
        boolean result = false;

        // A null address returns false. The same address (case ignored) while already connected
        // returns true without reconnecting; otherwise hbdev takes the new address before connect.
        if (address != null) {
            if (address.equalsIgnoreCase(this.hbdev.address) && (this.hbdev.state == 0)) {
                result = true;
            } else {
                hbdev.address = address;
                // Only a zero result from connect marks hbdev connected and stores the address for
                // reopen().
                if (msp.connect(hbdev) == 0){
                    hbdev.state = 0;
                    // remembered for reopen
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString("deviceMac", address).commit();
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean reopen() {
        boolean result = false;

        // Disconnects unconditionally first, so a connected device is dropped and then reconnected
        // to the address last saved by openWithAddress.
        msp.disconnect(hbdev);
        hbdev.state = 1;

        SharedPreferences prefers = PreferenceManager.getDefaultSharedPreferences
                (context);
        String str_address = prefers.getString("deviceMac", "");

        if (str_address!=null){
            hbdev.address = str_address;
            int connectResult = msp.connect(hbdev);
            if (connectResult != 0){
                Log.e("sss","-----------false-------- msp.MSP_OpenDevice(hbdev) ="+connectResult);
                result = false;
            } else {
                hbdev.state = 0;
                Log.e("sss","-----------true---");
                result = true;
            }
        }
        return result;
    }


    @Override
    public BluetoothDevice[] scan(int timeout)
    {
        BluetoothDevice[] btDevs = null;

        // Without BLE support this empty branch falls through, and null is returned.
        if( !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE ) ) {

        } else {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();


            if (bluetoothAdapter == null) {
                return null;
            }

            // scanHandler was made on the constructor's thread; if that looper is not running the
            // loop below ends the scan itself after scanDurationMs.
            final Runnable stopScan = new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                }
            };
            // The delayed stop normally ends the scan and clears scanning on scanHandler's thread.
            scanHandler.postDelayed(stopScan, scanDurationMs);
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);

            // wait until the delayed stop ends the scan, or the scan duration has passed
            long scanStart = SystemClock.elapsedRealtime();
            // Polls every 10 ms. The elapsed-time test bounds the wait to about scanDurationMs
            // even if stopScan never runs.
            while(scanning == true && SystemClock.elapsedRealtime() - scanStart < scanDurationMs) {
                SystemClock.sleep(10);
            }
            // Still scanning means the delayed stop did not run. It is removed so it cannot stop a
            // later scan, and the scan is then stopped here.
            if (scanning) {
                scanHandler.removeCallbacks(stopScan);
                scanning = false;
                bluetoothAdapter.stopLeScan(scanCallback);
            }
            // Snapshot of the static list at this moment, kept in the static scanResults as well
            // as returned.
            scanResults = new BluetoothDevice[scannedDevices.size()];

            for(int i = 0; i < scannedDevices.size(); ++i) {
                scanResults[i] = (BluetoothDevice)scannedDevices.get(i);
            }
            return scanResults;
        }
        return btDevs;
    }

    @Override
    public String softwareVersion() {
        // A fixed string, not read from the device.
        String strSVersion = "V1.0.0.1";
        return strSVersion;
    }
}

/*
 * Finds a Bluetooth key by its advertised name and opens it through the shared ApduServiceProvider
 * transport, reporting every outcome to the app as an integer code through ReurnResultInfterface.
 * A connect attempt first tries the type, name and address saved by the last good setup, then
 * classic discovery, and, when isScanAll is set, a BLE scan after the 10 s discovery window ends.
 * Connection steps run as Runnables on one background HandlerThread, while transport events are
 * handled on mHandler, which belongs to the thread that built the object. The device in use,
 * hbdev, and the provider, asp, are static and shared by all instances. initialize must run before
 * any other call, since it creates the handlers, devList and asp; subclasses supply
 * setProjectParams.
 */
package com.seltarix.icm.icmlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.seltarix.icm.icmlib.LogManagerMiddWare.LogManagerMiddWare;
import com.seltarix.icm.icmlib.asp.ApduServiceProvider;
import com.seltarix.icm.icmlib.asp.pbocProcess;
import com.seltarix.icm.icmlib.tspdatastructure.DEVICE;
import com.seltarix.icm.icmlib.tspdatastructure.RetDataAPDU;
import com.seltarix.icm.icmlib.utils.Feature_MD;

import java.util.ArrayList;
import java.util.Set;

/**
 * Implementing the two constant interfaces gives this class and its subclasses ALLCERT and the
 * other codes without qualification.
 */
@SuppressLint("NewApi") public abstract class BankBase implements AppDataConstant, Enum_Type {



    /**
     * Values kept in DEVICE.iState; connect compares against the literal 3, which is
     * STATE_CONNECTED.
     */
    private static final int STATE_DISCONNECTED = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    /**
     * Algorithm selectors: the hash group and the signature group both reuse 0 and 1, so a value
     * has meaning only within its own group.
     */
    public static final int SHA1 = 0;
    public static final int SHA256 = 1;
    public static final int RSA = 0;
    public static final int SM2 = 1;

    public static final int SM3 = 2;

    /**
     * Set in initialize from ApduServiceProvider.getInstance(); every device open, init and file
     * read or write in this class goes through it.
     */
    public static ApduServiceProvider asp;

    /**
     * Takes the class name from the top frame of a fresh stack trace, so TAG reads
     * "<com.seltarix.icm.icmlib.BankBase>" even for subclasses.
     */
    private static String CLASS_NAME = new Exception().getStackTrace()[0].getClassName();

    public static String TAG = "<" + CLASS_NAME + ">";

    /**
     * Current device, always one of the devList slots once chosen; null means none is selected,
     * and disConnectBth resets it to null.
     */
    public static DEVICE hbdev = null;
    protected String StrCert;

    public static String mstrPin = null;
    public static byte[] pinDATA = null;
    public static byte[] bCertData;
    public static ArrayList<LinearLayout> mViewList = new ArrayList<LinearLayout>();
    public int errorCode;
    public BluetoothDevice bleDevice;
    public ReurnResultInfterface mReurnResultInfterface;
    EditText pinEditText;
    RetDataAPDU retData;

    Activity verifyPinActivity;
    Context verifyPinContext;


    public static int initFlag = 0;

    long iTimeFrogetCertm = 0;
    long iTimeTo = 0;
    //// 非界面操作的线程////
    HandlerThread mythread = null;
    Handler connectDevHandle = null;
    Handler changepinHandle = null;
    Handler scanTimerHandle = null;
    Handler getCertHandle = null;
    Handler getCertHandle2 = null;
    Handler signHandler = null;
    Handler getCNHandler = null;
    Handler getSNHandler = null;
    public int bVerifyFlag = 0;

    int signFlag = 0;

    private String RandomNum;
    /////// 进度对话框////
    static ProgressDialog m_waitDialog;
    /////不带确定按钮的窗口////
    Dialog alertDialogwithoutok = null;
    /////不带确定按钮的窗口////
    Dialog alertDialogwithoutokVerifyPin = null;

    static Context InitContext;
    static Context signContext;
    private String SNAscii;


    String strSubject;
    String strNotBefore;
    String strNotAfter;
    String strSerialNum;
    String strIssuer;

    String strVersion;


    protected String signDataResult;
    protected byte[] signTemp;


    ///////////////////////////////
    private BluetoothAdapter mBtAdapter = null;
    /**
     * Devices already seen during the current BLE scan, compared by address; BLEScanAndConnect
     * clears it so a device seen in an earlier scan can match again.
     */
    private ArrayList<BluetoothDevice> newdevicesList = new ArrayList<BluetoothDevice>();
    Message msg = new Message();
    Dialog alertDialog = null;
    private Long time = (long) 0;
    String m_strPin;
    AlertDialog alertDialogPin = null;
    private String transTimeStr = "";

    static Context changePinContext;
    static Context HBcontext;

    protected String signDatas = "";


    int contextFlag = 0;
    /**
     * Starts as ALLCERT (2) from Enum_Type.
     */
    public int certType = ALLCERT;
    int bChangeFlag = 0;
    String strCurPin = "";
    String strNewPin = "";


    /**
     * Called first thing in initialize, before the adapter, handlers or devList exist.
     */
    public abstract void setProjectParams();

    /**
     * BTH or BLE is written under the DEVICETYPE key after a successful setup and read back by
     * both scan methods to choose the devList slot.
     */
    public static final String BTH = "BTH";
    public static final String BLE = "BLE";
    public static final String DEVICEMAC = "DEVICEMAC";
    public static final String DEVICENAME = "BTDEVNAME";
    public static final String DEVICETYPE = "devicetype";
    /**
     * Last device delivered by the LE scan callback, including repeats; the callback reads its
     * address and type when the name matches.
     */
    private BluetoothDevice mDevice;

    private Context mScanContext;
    /**
     * Name the scans look for; the BroadcastReceiver and onLeScan both compare it
     * case-insensitively with device names.
     */
    private String sBtDeviceSN;
    /**
     * Address of the target device, set by connect or by classic discovery; a null value when
     * discovery finishes is reported as failure (1).
     */
    private String sBtDevMacAddress;
    /**
     * True means the receiver is not registered: BTHScanAndConnect sets it false on registering,
     * and every unregister site checks and resets it, so the receiver is unregistered at most once
     * per registration.
     */
    private boolean registerFlag = true;
    /**
     * Holds milliseconds (times * 1000), while iConnectTimerOut keeps the caller's own unit; case
     * 66 and scanTimerunnable divide by 1000 to go back.
     */
    private int iScanTimerOut;
    private int iConnectTimerOut = 0;
    boolean FILE_LOG = false;
    public int handShake = 0;

    /**
     * Both start at -1, a value outside the SHA and RSA/SM groups above.
     */
    protected int hashAlg = -1;
    protected int signAlg = -1;

    /**
     * When true, a classic scan that times out goes on to BLE scanning instead of reporting 4, and
     * every name match re-selects hbdev through scanAllInit.
     */
    public boolean isScanAll = false;

    /**
     * Last step result handed to connectDevReturn: 0 for success, 1 for failure.
     */
    protected int currentStepErrorCode = 0;

    Dialog alertDialogVerifyPin;
    EditText m_editPin;
    Button m_btnVerify;
    Button m_btnCancel;


    protected int pinRemainChanceNum = 0;
    protected int currentWorkingAid = 0;


    /**
     * Must be called once before any scan or connect; it builds the background thread and its
     * handlers, the two-slot devList and the transport provider.
     */
    public void initialize(Context context) {
        setProjectParams();

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        HBcontext = context;
        mythread = new HandlerThread("connectDev");
        mythread.start();
        connectDevHandle = new Handler(mythread.getLooper());
        changepinHandle = new Handler(mythread.getLooper());
        scanTimerHandle = new Handler(mythread.getLooper());
        getCertHandle = new Handler(mythread.getLooper());
        getCertHandle2 = new Handler(mythread.getLooper());
        signHandler = new Handler(mythread.getLooper());
        getCNHandler = new Handler(mythread.getLooper());
        getSNHandler = new Handler(mythread.getLooper());
        // Slot 0 is used for classic (BTH) devices and slot 1 for BLE, as scanAllInit's callers
        // and initializeDev show; the array is handed to EnumDevices just below.
        devList = new DEVICE[2];
        retData = new RetDataAPDU();

        LogManagerMiddWare.MiddAndTransV(TAG, "CCBbank_HB new ApduServiceProvider"); //打印log

        asp = ApduServiceProvider.getInstance();
        if (asp.tsp.EnumDevices(devList) != 0) {
        }
    }

    public void scanAllTypeDeviceAndConnect(Context context, int times, String DeviceSN) {
        isScanAll = true;
        BTHScanAndConnect(context, times, DeviceSN);
    }


    /**
     * Selects a devList slot only when no device is held: true picks slot 0 and requires classic
     * Bluetooth, false picks slot 1, requires BLE and prepares the LE scan callback. Returns false
     * if the feature is absent or InitialzeTsp fails; if hbdev is already set it returns true
     * without any work.
     */
    public boolean initializeDev(boolean isDoubleDev) {
        boolean ret = false;

        if (hbdev == null) {
            Log.e("zzg", " hbdev = null ,initializeDev call ");
            hbdev = new DEVICE();
            if (isDoubleDev) {
                hbdev = devList[0];
                asp.ASP_setAspDev(hbdev);
                if (!HBcontext.getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH))
                    return ret;
            } else {
                hbdev = devList[1];
                asp.ASP_setAspDev(hbdev);
                if (!HBcontext.getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH_LE))
                    return ret;

                // The LE callback has to exist before scanLeDevice passes it to startLeScan.
                initLeScanCallback();
            }

            // 初始化SDK设备
            if (!asp.tsp.InitialzeTsp(hbdev, 0,
                    HBcontext.getApplicationContext(), mHandler)) {

                return ret;
            }
        }

        return true;

    }

    /**
     * Full release: closes the link, marks it disconnected and drops hbdev, so a later scan must
     * select a device again through scanAllInit.
     */
    public void disConnectBth() {

        try {
            if (hbdev != null) {
                asp.tsp.disConnectBth(hbdev);
                hbdev.iState = STATE_DISCONNECTED;
                hbdev = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike disConnectBth it keeps hbdev, so connect can reopen the same slot; returns the
     * transport's code, or 1 when no device is held.
     */
    public int disConnectBth_2() {

        int ret = 1;
        try {
            if (hbdev != null) {
                ret = asp.tsp.disConnectBth_2(hbdev);
                hbdev.iState = STATE_DISCONNECTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Runs on the background thread through connectDevRunable; opens dev with the timeout in
     * times, reports 0 or 1, and on success saves type, name and address so the next
     * BTHScanAndConnect can skip discovery.
     */
    private void setup(final DEVICE dev, final int times) {
        // Clears the stored session key together with dev.strSessionKey, so nothing from an
        // earlier session stays in place.
        asp.ASP_WriteFile_SE(HBcontext, "SESSIONKEY", "");
        bChangeFlag = 0;
        LogManagerMiddWare.MiddAndTransD(TAG, "SET UP BT");
        RetDataAPDU stApduResponse = new RetDataAPDU();
        dev.strSessionKey = null;

        // A nonzero OpenDevice code is failure: report 1, then disConnectBth, which also sets
        // hbdev to null.
        if (OpenDevice(dev, times) != 0) {
            if (connectDevRunable != null) {
                connectDevHandle.removeCallbacks(connectDevRunable);
            }
            currentStepErrorCode = 1;
            connectDevReturn(currentStepErrorCode, "");
            disConnectBth();
        } else {

            dev.iState = STATE_CONNECTED;
            // A device whose iType is 262144 is recorded as BLE and any other as BTH; case 200 in
            // mHandler uses the same value.
            asp.ASP_WriteFile_SE(HBcontext, DEVICETYPE, dev.iType == 262144 ? BLE : BTH);
            asp.ASP_WriteFile_SE(HBcontext, DEVICENAME, sBtDeviceSN);
            // strDeviceName holds the device address, not its name, so the address is what gets
            // stored under DEVICEMAC.
            asp.ASP_WriteFile_SE(HBcontext, DEVICEMAC, dev.strDeviceName);

            errorCode = 19;

            // Removes any queued copy of this runnable so one scan does not cause a second open
            // attempt.
            if (connectDevRunable != null) {
                connectDevHandle.removeCallbacks(connectDevRunable);
            }
            currentStepErrorCode = 0;
            connectDevReturn(currentStepErrorCode, "");
            // mHandler's switch has no case for 0, so this message falls through to default.
            mHandler.sendEmptyMessage(0);

        }

    }

    /**
     * Always opens the current hbdev with iConnectTimerOut, so both must be set before this is
     * posted; connect, case 66 and the LE callback do that.
     */
    Runnable connectDevRunable = new Runnable() {

        @Override
        public void run() {
            setup(hbdev, iConnectTimerOut);
        }

    };


    public void setReurnResultInfterface(
            ReurnResultInfterface reurnResultInfterface) {
        mReurnResultInfterface = reurnResultInfterface;
    }

    /**
     * Returns a new array with the bytes in reverse order, e.g. {0x01, 0x02, 0x03} becomes {0x03,
     * 0x02, 0x01}; an empty input gives an empty array, and a null input throws
     * NullPointerException at sigedText.length.
     */
    public byte[] getArray(byte[] sigedText) {
        // 字节倒序
        byte[] t = new byte[sigedText.length];
        int count = t.length - 1;
        for (int x = 0; x < t.length; x++) {
            t[count] = sigedText[x];
            count--;
        }
        return t;
    }


    /**
     * Connects hbdev to macAddress, reporting 0 at once if it is already connected and otherwise
     * posting setup to the background thread, which reports later.
     */
    public void connect(Context context, int times, String macAddress) {
        if (hbdev != null && hbdev.iState == 3) {
            // When connected to a different address, disConnectBth_2 sets the state to
            // disconnected but keeps hbdev, so the code below reaches the post branch and opens
            // the new address.
            if (!TextUtils.isEmpty(macAddress) && !macAddress.equals(sBtDevMacAddress)) {
                int ret = disConnectBth_2();
                LogManagerMiddWare.MiddAndTransI("zzg", "disConnectBth=========:" + ret);
            }
        }

        sBtDevMacAddress = macAddress;
        iConnectTimerOut = times;
        int ret;

        // With no device selected, failure is reported.
        if (hbdev == null) {
            ret = 1;
            mReurnResultInfterface.returnResult(ret, null, null, null);
        } else if (hbdev.iState == STATE_CONNECTED) {
            ret = 0;
            mReurnResultInfterface.returnResult(ret, null, null, null);
        } else {
            // The address goes into strDeviceName because that is the field setup opens and saves.
            hbdev.strDeviceName = sBtDevMacAddress;
            connectDevHandle.post(connectDevRunable);
        }
    }

    /**
     * Created at field initialisation with the no-argument Handler constructor, so it runs on the
     * looper of the thread that builds this object; it is also the handler passed to InitialzeTsp.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogManagerMiddWare.MiddAndTransD(TAG,
                    "======msg.what = " + msg.what);
            switch (msg.what) {
                // 第一次配对
                case 66:
                    // Sent by the classic-discovery receiver on a name match; with times = 15,
                    // iScanTimerOut is 15000, so the connect timeout becomes 15.
                    iConnectTimerOut = iScanTimerOut / 1000; //进行第一次配对
                    connectDevHandle.post(connectDevRunable);
                    break;

                // arg1 carries the new state; a BLE-typed device that reports disconnected is
                // fully released so the next attempt scans again.
                case 200:
                    if (hbdev != null) {
                        hbdev.iState = msg.arg1;

                        LogManagerMiddWare.MiddAndTransD(TAG, "=== hbdev.iState = "
                                + hbdev.iState);

                        if (hbdev.iState == STATE_DISCONNECTED
                                && hbdev.iType == 262144) {
                            disConnectBth();
                        }
                    }
                    break;
                case 300:
                    LogManagerMiddWare.MiddAndTransE(TAG, "蓝牙key断开了");
                    hbdev.iState = STATE_DISCONNECTED;
                    break;
                case 400:
                    LogManagerMiddWare.MiddAndTransE(TAG, "蓝牙key关机了");
                    hbdev.iState = STATE_DISCONNECTED;
                    break;
                // The inner switch has only a default branch, so this code always reports success
                // (0) whatever hbdev.iState holds.
                case 19:
                    switch (hbdev.iState) {
                        default:
                            mReurnResultInfterface.returnResult(0, null, null, null);
                            break;
                    }
                    break;

                case 13:
                    mReurnResultInfterface.returnResult(13, null, null, null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted by scanLeDevice(true) on mHandler; if no name match cancels it within 10 s, it stops
     * the LE scan and reports 4.
     */
    Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            scanLeDevice(false);
            mReurnResultInfterface.returnResult(4, null, null, null);
        }
    };


    /**
     * 扫描BLE设备
     *
     * @param enable true 启动扫描 false 停止扫描
     */
    public void scanLeDevice(final boolean enable) {

        if (enable) {
            // The timeout is a fixed 10000 ms and does not depend on the times argument.
            mHandler.postDelayed(mTimeOutRunnable, 10000);
            mBtAdapter.startLeScan(mLeScanCallback);


        } else {

            mBtAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * 停止经典蓝牙设备搜索
     */
    public void stopScanAll() {
        mBtAdapter.cancelDiscovery();
        scanTimerHandle.removeCallbacks(scanTimerunnable);
    }


    public BluetoothAdapter.LeScanCallback mLeScanCallback;

    /**
     * Builds the LE scan callback; it has to run before scanLeDevice(true), which initializeDev
     * and BLEScanAndConnect make sure of.
     */
    public void initLeScanCallback() {
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Devices with no name are skipped, because matching is by name against
                // sBtDeviceSN.
                if (device.getName() == null)
                    return;

                boolean bExistInList = false;
                // 保存
                mDevice = device;
                LogManagerMiddWare.MiddAndTransD(TAG, "newdevicesList size=" + newdevicesList.size());
                // Only the first sighting of each address is checked; repeated advertisements from
                // the same device are ignored until the list is cleared.
                for (int i = 0; i < newdevicesList.size(); i++) {
                    if (newdevicesList.get(i).getAddress().equalsIgnoreCase(device.getAddress())) {
                        bExistInList = true;
                        break;
                    }
                }
                if (!bExistInList) {
                    newdevicesList.add(device);
                    LogManagerMiddWare.MiddAndTransD(TAG, "device.getName()=====" + device.getName());

                    // Only LE-typed devices are connected from here. A dual-mode match stops the
                    // scan and reports failure.
                    if (sBtDeviceSN.equalsIgnoreCase(device.getName())) {
                        scanLeDevice(false);
                        mHandler.removeCallbacks(mTimeOutRunnable);
                        // Selects BLE slot 1 and gives it the found address when scanning all
                        // types or when no device is held; the same address is then set again on
                        // hbdev below.
                        if (isScanAll || hbdev == null) {
                            scanAllInit(1, device.getAddress());
                        }
                        hbdev.strDeviceName = mDevice.getAddress();
                        // 如果是用Gatt方式连接，需要如下方法配对连接
                        if (mDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE)
                            connectDevHandle.post(connectDevRunable);
                        else
                            connectDevReturn(1, "");
                    }
                }
            }
        };
    }

    /**
     * 搜索蓝牙设备，如果已绑定设备的SN和输入的一致，则进去连接，如果未绑定则进行搜索配对
     */
    protected void BTHScanAndConnect(Context context, int times, String DeviceSN) {
        // Classic-Bluetooth search for DeviceSN, with times in seconds; it reports through
        // connectDevReturn or ReurnResultInfterface, possibly later from the receiver or the scan
        // timer.
        LogManagerMiddWare.MiddAndTransD(TAG, "ScanAndConnect DeviceSN=====" + DeviceSN);
        LogManagerMiddWare.MiddAndTransD(TAG, "ScanAndConnect sBtDeviceSN=====" + sBtDeviceSN);

        // Asking for a different serial while connected drops the current link first, so the
        // branches below do not report the old device as connected.
        if (!TextUtils.isEmpty(sBtDeviceSN) && !DeviceSN.equals(sBtDeviceSN)) {
            if (hbdev != null && hbdev.iState == STATE_CONNECTED) {
                disConnectBth();
            }
        }
        sBtDeviceSN = DeviceSN;

        // e.g. times = 15 gives iScanTimerOut = 15000; the discovery timer itself is still fixed
        // at 10 s.
        iScanTimerOut = times * 1000;
        mScanContext = context;

        int deviceTypeint;
        if (mBtAdapter == null) {
            currentStepErrorCode = 1;
            connectDevReturn(currentStepErrorCode, "");
        } else if (hbdev != null && hbdev.iState == STATE_CONNECTED) {
            currentStepErrorCode = 0;
            connectDevReturn(currentStepErrorCode, "");
        } else {

            String deviceType = asp.ASP_ReadFile_SE(context, DEVICETYPE);
            boolean flag = false;
            deviceTypeint = -1;

            // The saved-device shortcut is allowed for a saved BLE type, or for a saved BTH type
            // when a bonded device has this name or when BLUETOOTH_CONNECT_MODEL_NO_SSP skips the
            // bond check.
            if (!TextUtils.isEmpty(deviceType)) {
                if (deviceType.equals(BLE)) {
                    flag = true;
                    deviceTypeint = 1;
                } else if (deviceType.equals(BTH)) {
                    deviceTypeint = 0;

                    if (!Feature_MD.BLUETOOTH_CONNECT_MODEL_NO_SSP) {
                        Set<BluetoothDevice> devices = mBtAdapter.getBondedDevices();
                        for (BluetoothDevice bendDevice : devices) {
                            if (DeviceSN.equalsIgnoreCase(bendDevice.getName())) {
                                flag = true;
                                break;
                            }
                        }
                    } else {
                        flag = true;
                    }

                }
            }

            if (flag) {
                String deviceName = asp.ASP_ReadFile_SE(context, DEVICENAME);
                String deviceMac = asp.ASP_ReadFile_SE(context, DEVICEMAC);
                LogManagerMiddWare.MiddAndTransI("peiyong", "deviceName========" + deviceName);
                LogManagerMiddWare.MiddAndTransI("peiyong", "deviceType=========" + deviceType);
                LogManagerMiddWare.MiddAndTransI("peiyong", "deviceMac========" + deviceMac);

                // The saved address is used only if address, type and name are all stored and the
                // name equals DeviceSN; if scanAllInit fails, the code falls through to a full
                // discovery.
                if (!TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(deviceType) && !TextUtils.isEmpty(deviceName) && deviceName.equals(DeviceSN)) {
                    if (scanAllInit(deviceTypeint, deviceMac)) {
                        connect(context, times, deviceMac);
                        return;
                    }
                }
            }

            // 启动设备搜索
            IntentFilter filter = new IntentFilter(
                    BluetoothDevice.ACTION_NAME_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // Registered on mScanContext and unregistered by the receiver, the timer or
            // discovery-finished, whichever comes first, with registerFlag preventing a second
            // unregister.
            mScanContext.registerReceiver(mReceiver, filter);
            registerFlag = false;

            // startDiscovery runs on a separate thread so this method returns at once; results
            // come through mReceiver.
            Thread perTestThread = new Thread() {
                @Override
                public void run() {
                    doDiscovery();
                }
            };

            perTestThread.start();
            // After 10 s the timer stops discovery and either moves to BLE scanning or reports 4.
            scanTimerHandle.postDelayed(scanTimerunnable, 10000);


        }
    }


    /**
     * Handles classic-discovery broadcasts: a name match stops discovery, selects slot 0 when
     * needed and sends message 66 so setup runs on the background thread.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogManagerMiddWare.MiddAndTransI(TAG, "action：" + action);
            if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)
                    || BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getName() != null) {
                    LogManagerMiddWare.MiddAndTransV("WYG", "device.name=" + device.getName()
                            + "device.getType()=" + device.getType());
                    // Devices of unknown type (0) are skipped, as are LE-only devices (type 2)
                    // when the phone supports BLE, leaving those to the LE scan.
                    if (device != null && device.getType() != 0) {
                        if (context.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_BLUETOOTH_LE)
                                && device.getType() == 2) {
                            return;
                        }
                        if (device.getName().equalsIgnoreCase(sBtDeviceSN)) {
                            sBtDevMacAddress = device.getAddress();
                            LogManagerMiddWare.MiddAndTransV("WYG000", "device.address="
                                    + sBtDevMacAddress);
                            mBtAdapter.cancelDiscovery();
                            if (!registerFlag) {
                                mScanContext.unregisterReceiver(mReceiver);
                                registerFlag = true;
                            }
                            scanTimerHandle.removeCallbacks(scanTimerunnable);

                            // If slot 0 cannot be initialised, failure (1) is reported and no
                            // connect is started.
                            if (isScanAll || hbdev == null) {
                                if (!scanAllInit(0, sBtDevMacAddress)) {
                                    currentStepErrorCode = 1;
                                    connectDevReturn(currentStepErrorCode, "");
                                    return;
                                }
                            }

                            hbdev.strDeviceName = sBtDevMacAddress;
                            // Message 66 makes mHandler turn the ms scan timeout into the connect
                            // timeout and post connectDevRunable.
                            msg = mHandler.obtainMessage();
                            contextFlag = 1;
                            msg.what = 66;
                            mHandler.sendMessage(msg);

                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                // Failure is reported only when no address is known by the time discovery ends; a
                // match found earlier has already removed the timer.
                if (sBtDevMacAddress == null) {
                    scanTimerHandle.removeCallbacks(scanTimerunnable);

                    mReurnResultInfterface.returnResult(1, null, null, null);
                    if (!registerFlag) {
                        mScanContext.unregisterReceiver(mReceiver);
                        registerFlag = true;
                    }
                }
            }

        }
    };

    /**
     * Runs 10 s after discovery starts if no name match removed it first.
     */
    private Runnable scanTimerunnable = new Runnable() {

        @Override
        public void run() {
            LogManagerMiddWare.MiddAndTransD(TAG, "scanTimerunnable run()");
            if (!registerFlag) {
                mScanContext.unregisterReceiver(mReceiver);
                registerFlag = true;
            }
            if (mBtAdapter != null) {

                mBtAdapter.cancelDiscovery();

                // iScanTimerOut / 1000 gives back the caller's times, e.g. 15000 back to 15, so
                // the BLE stage gets the same timeout value.
                if (isScanAll) {
                    BLEScanAndConnect(mScanContext, iScanTimerOut / 1000, sBtDeviceSN);
                } else {
                    mReurnResultInfterface.returnResult(4, null, null, null);
                }
            }
        }

    };

    /**
     * BLE search for DeviceSN; reports 1 without a BLE feature or adapter and 0 if already
     * connected, and otherwise starts an LE scan with a 10 s timeout.
     */
    protected void BLEScanAndConnect(Context context, int times, String DeviceSN) {

        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            mReurnResultInfterface.returnResult(1, null, null, null);
            return;
        }
        // The callback is built again here so it exists even when initializeDev took the classic
        // path.
        initLeScanCallback();

        LogManagerMiddWare.MiddAndTransD(TAG, "BLEScanAndConnect DeviceSN=====" + DeviceSN);
        LogManagerMiddWare.MiddAndTransD(TAG, "BLEScanAndConnect sBtDeviceSN=====" + sBtDeviceSN);

        if (!TextUtils.isEmpty(sBtDeviceSN) && !DeviceSN.equals(sBtDeviceSN) && hbdev != null && hbdev.iState == STATE_CONNECTED) {
            disConnectBth();
        }


        sBtDeviceSN = DeviceSN;

        iScanTimerOut = times * 1000;
        mScanContext = context;
        int ret;
        if (mBtAdapter == null) {
            ret = 1;
            mReurnResultInfterface.returnResult(ret, null, null, null);
        } else if (hbdev != null && hbdev.iState == STATE_CONNECTED) {
            ret = 0;
            mReurnResultInfterface.returnResult(ret, null, null, null);
        } else {
            // In scan-all mode the saved-device shortcut is skipped, since BTHScanAndConnect has
            // already tried it.
            if (!isScanAll) {
                String deviceType = asp.ASP_ReadFile_SE(context, DEVICETYPE);
                LogManagerMiddWare.MiddAndTransI("peiyong", "deviceType=========" + deviceType);
                if (!TextUtils.isEmpty(deviceType) && deviceType.equals(BLE)) {
                    String deviceName = asp.ASP_ReadFile_SE(context, DEVICENAME);
                    String deviceMac = asp.ASP_ReadFile_SE(context, DEVICEMAC);
                    LogManagerMiddWare.MiddAndTransI("peiyong", "deviceName========" + deviceName);
                    LogManagerMiddWare.MiddAndTransI("peiyong", "deviceMac========" + deviceMac);

                    if (!TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(deviceType) && !TextUtils.isEmpty(deviceName) && deviceName.equals(DeviceSN)) {
                        if (scanAllInit(1, deviceMac)) {
                            connect(context, times, deviceMac);
                            return;
                        }
                    }
                }
            }

            Thread scanBLE = new Thread() {
                @Override
                public void run() {
                    scanLeDevice(true);
                }
            };

            // Cleared before the scan thread starts, so devices seen in earlier scans are checked
            // again.
            newdevicesList.clear();
            scanBLE.start();
        }
    }

    /**
     * Codes used in this class: 0 for connected, 1 for failure, 4 for a scan that timed out, and
     * 13 passed on from the transport through mHandler.
     */
    public interface ReurnResultInfterface {
        public void returnResult(int resultCode, String var1, String var2, String strMsg); //主要返回资料给app, var1 var2  资料无特别意向，如果需要传递则赋值，否则给null
        // return resultCode错误码
    }

    /**
     * All step results pass through here with both data fields null and obj as the message.
     */
    private void connectDevReturn(int errorCode, String obj) {
        mReurnResultInfterface.returnResult(errorCode, null, null, obj);
    }


    DEVICE[] devList = null;

    /**
     * deviceType indexes devList directly (0 classic, 1 BLE), so any other value throws
     * ArrayIndexOutOfBoundsException; sets the address and returns InitialzeTsp's result.
     */
    public boolean scanAllInit(int deviceType, String deviceName) {
        hbdev = devList[deviceType];
        hbdev.strDeviceName = deviceName;

        return asp.tsp.InitialzeTsp(hbdev, 0, HBcontext.getApplicationContext(), mHandler);
    }

    /**
     * Any discovery already running is cancelled first, so startDiscovery begins a fresh one.
     */
    private void doDiscovery() {
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    /**
     * Returns the transport's code unchanged; setup treats 0 as opened and any other value as
     * failure.
     */
    public int OpenDevice(DEVICE dev, int i) {
        int nRet = asp.tsp.OpenDevice(dev, i);
        if (nRet == 0) {
            nRet = 0;
        }
        return nRet;
    }

    pbocProcess mPbocProcess = new pbocProcess(0);

}

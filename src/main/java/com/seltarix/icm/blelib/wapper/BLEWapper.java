/*
 * Holds the single BLE link to the watch. init checks the adapter and scan finds devices. connect
 * opens GATT and blocks until the service's write and notify characteristics are usable, and write
 * and read then move raw bytes. GATT callbacks arrive on another thread: they update the volatile
 * flags and call wake(), which releases connect and awaitWrite waiting on mLock. Incoming
 * notifications queue in mReceived for read, and connection changes are sent as broadcast Intents
 * from the application context.
 */
package com.seltarix.icm.blelib.wapper;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.seltarix.icm.blelib.exception.BLENotBounded;
import com.seltarix.icm.blelib.exception.BLENotEnabledException;
import com.seltarix.icm.blelib.exception.BLENotSupportException;
import com.seltarix.icm.blelib.exception.BLException;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 手环BLE连接（单例）：扫描、连接（阻塞至服务发现并打开通知）、收发数据，连接状态以广播通知
 */
@SuppressLint("NewApi")
public class BLEWapper {
    private static final String TAG = "BLEWapper";
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_CONNECTED_FAILED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED_FAILED";
    public static final String ACTION_GATT_CONNECTING = "com.example.bluetooth.le.ACTION_GATT_CONNECTING";
    // 手环服务（广播中的16位UUID 0xFEE1）及写、通知特征
    public static final UUID UUID_SERVICE = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE = UUID.fromString("0000fee2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY = UUID.fromString("0000fee3-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Used both as the connect timeout and as the per-packet write timeout, in milliseconds.
     */
    public static final int CONNECT_TIME_OUT = 10000;
    private static final long SCAN_PERIOD = 10000;
    /**
     * Packets are cut at 20 bytes, the payload of one write at the default BLE ATT MTU.
     */
    private static final int PACKET_LEN = 20;

    private static BLEWapper mInstance;
    private Context mContext;
    private BluetoothAdapter mAdapter;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWrite;
    private BluetoothAdapter.LeScanCallback mScanCallback;
    private final Object mLock = new Object();
    /**
     * mReady holds only after service discovery and notification setup have finished and no
     * disconnect has followed; mFailed ends a connect wait early.
     */
    private volatile boolean mReady;
    private volatile boolean mFailed;
    /**
     * Raised before each packet and cleared by onCharacteristicWrite, which also records mWriteOk.
     */
    private volatile boolean mWritePending;
    private volatile boolean mWriteOk;
    /**
     * Unbounded queue of notification payloads, filled by the GATT callback thread and drained by
     * read.
     */
    private final LinkedBlockingQueue<byte[]> mReceived = new LinkedBlockingQueue<byte[]>();

    public static synchronized BLEWapper getInstence() {
        if (mInstance == null) {
            mInstance = new BLEWapper();
        }
        return mInstance;
    }

    public void init(Context context) throws BLENotSupportException, BLENotEnabledException, BLENotBounded {
        // The application context is kept, so the long-lived singleton holds no Activity.
        mContext = context.getApplicationContext();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter == null || !mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new BLENotSupportException("设备不支持BLE");
        }
        if (!mAdapter.isEnabled()) {
            throw new BLENotEnabledException("蓝牙未开启");
        }
    }

    public void release() {
        // Clearing the instance makes the next getInstence build a fresh object with no adapter,
        // so init must run again before scan or connect.
        disconnect();
        mInstance = null;
    }

    public void scan(Handler handler, BluetoothAdapter.LeScanCallback callback) throws BLException {
        if (mAdapter == null) {
            throw new BLException("蓝牙未初始化");
        }
        // The callback is kept so that stopScan, run here after SCAN_PERIOD or earlier by the
        // caller, stops this same scan.
        mScanCallback = callback;
        if (!mAdapter.startLeScan(callback)) {
            throw new BLException("扫描启动失败");
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    stopScan();
                } catch (BLException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }, SCAN_PERIOD);
    }

    public void stopScan() throws BLException {
        if (mAdapter == null) {
            throw new BLException("蓝牙未初始化");
        }
        if (mScanCallback != null) {
            // Clearing the callback makes a second stop, such as the delayed one, do nothing.
            mAdapter.stopLeScan(mScanCallback);
            mScanCallback = null;
        }
    }

    private void broadcast(String action) {
        if (mContext != null) {
            mContext.sendBroadcast(new Intent(action));
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A connected link is not yet usable: discovery leads on to notification setup,
                // and only after that is mReady set.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // DISCONNECTED is broadcast only for a link that had been ready, so a failed
                // attempt is reported by connect as CONNECTED_FAILED. Waiters are woken either
                // way.
                boolean wasReady = mReady;
                mReady = false;
                mFailed = true;
                wake();
                if (wasReady) {
                    broadcast(ACTION_GATT_DISCONNECTED);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UUID_SERVICE);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(UUID_NOTIFY);
            mWrite = service == null ? null : service.getCharacteristic(UUID_WRITE);
            // Without both characteristics, the connect wait ends as failed.
            if (notify == null || mWrite == null) {
                mFailed = true;
                wake();
                return;
            }
            // setCharacteristicNotification only routes notifications locally. The CCC descriptor
            // write below asks the watch to send them, and onDescriptorWrite reports the outcome.
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID_CCC);
            if (descriptor == null) {
                mReady = true;
                wake();
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Any descriptor write result decides readiness, since the CCC write is the only
            // descriptor write issued here.
            mReady = status == BluetoothGatt.GATT_SUCCESS;
            mFailed = !mReady;
            wake();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mWriteOk = status == BluetoothGatt.GATT_SUCCESS;
            mWritePending = false;
            wake();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value != null) {
                // A copy is queued, so the waiting packet does not depend on the characteristic's
                // value array.
                mReceived.offer(value.clone());
            }
        }
    };

    private void wake() {
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    // 等待上一包写完成
    private boolean awaitWrite() {
        // Waits at most CONNECT_TIME_OUT. The loop also ends when the link drops (mReady false) or
        // the thread is interrupted, and success needs the write both completed and reported as
        // GATT_SUCCESS.
        long end = System.currentTimeMillis() + CONNECT_TIME_OUT;
        synchronized (mLock) {
            while (mWritePending && mReady && System.currentTimeMillis() < end) {
                try {
                    mLock.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return !mWritePending && mWriteOk;
    }

    // 连接手环，阻塞至可收发或超时
    public boolean connect(String address) {
        if (mAdapter == null) {
            return false;
        }
        // An earlier GATT is closed first, and the flags and receive queue are reset, so nothing
        // from the old link carries into the new one.
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        mReady = false;
        mFailed = false;
        mReceived.clear();
        broadcast(ACTION_GATT_CONNECTING);
        BluetoothDevice device = mAdapter.getRemoteDevice(address);
        mGatt = device.connectGatt(mContext, false, mGattCallback);
        long end = System.currentTimeMillis() + CONNECT_TIME_OUT;
        synchronized (mLock) {
            // Blocks the calling thread for up to CONNECT_TIME_OUT milliseconds, rechecking the
            // flags after every wake().
            while (!mReady && !mFailed && System.currentTimeMillis() < end) {
                try {
                    mLock.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        // On timeout or failure, the half-open GATT is closed so the next connect starts cleanly.
        if (!mReady) {
            if (mGatt != null) {
                mGatt.close();
                mGatt = null;
            }
            broadcast(ACTION_GATT_CONNECTED_FAILED);
            return false;
        }
        broadcast(ACTION_GATT_CONNECTED);
        return true;
    }

    public void disconnect() {
        if (mGatt != null) {
            // The link is marked not ready here because, once close() runs, a disconnect callback
            // may never arrive to clear it.
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
            mReady = false;
            broadcast(ACTION_GATT_DISCONNECTED);
        }
    }

    // 按20字节分包写出
    public void write(byte[] data) throws BLException {
        if (!mReady || mGatt == null) {
            throw new BLException("手环未连接");
        }
        // Leftover notifications are dropped before sending, so the reader sees only replies to
        // this write.
        mReceived.clear();
        // Example: a 37-byte frame goes out as one 20-byte packet and one 17-byte packet.
        for (int off = 0; off < data.length; off += PACKET_LEN) {
            mWrite.setValue(Arrays.copyOfRange(data, off, Math.min(data.length, off + PACKET_LEN)));
            mWritePending = true;
            // Each packet is sent only after the previous one is confirmed, since a GATT client
            // handles one outstanding write at a time.
            if (!mGatt.writeCharacteristic(mWrite)) {
                mWritePending = false;
                throw new BLException("写数据失败");
            }
            if (!awaitWrite()) {
                throw new BLException("写数据失败");
            }
        }
    }

    // 取一包通知数据，超时返回null
    public byte[] read(long timeoutMs) throws BLException {
        try {
            // Returns one notification payload as it arrived, which may be only part of a frame;
            // null after the timeout.
            return mReceived.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new BLException("读数据中断");
        }
    }
}

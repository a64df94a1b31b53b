package com.seltarix.icm.icmlib.tsp;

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
import android.os.Handler;

import com.seltarix.icm.icmlib.LogManagerMiddWare.LogManagerMiddWare;

import java.util.List;
import java.util.UUID;

/**
 * 读卡器BLE GATT连接：连接状态以消息1(arg1 1断开/2连接中/3已连接)、收到的数据以消息2(obj)、
 * 服务搜索完毕以消息6发给BleTsp
 */
@SuppressLint("NewApi")
public class BluetoothLeService {
    private static final String TAG = "BluetoothLeService";
    // 客户端特征配置描述符
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // 通知描述符写完
    public static volatile boolean desWriteFin = false;

    private final Context mContext;
    private final Handler mHandler;
    private BluetoothGatt mBluetoothGatt;

    public BluetoothLeService(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogManagerMiddWare.MiddAndTransD(TAG, "onConnectionStateChange " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mHandler.obtainMessage(1, 3, -1).sendToTarget();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mHandler.obtainMessage(1, 1, -1).sendToTarget();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mHandler.sendEmptyMessage(6);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            mHandler.obtainMessage(2, value == null ? null : value.clone()).sendToTarget();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            desWriteFin = true;
        }
    };

    public boolean connect(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        mHandler.obtainMessage(1, 2, -1).sendToTarget();
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public void doDiscoverServices() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.discoverServices();
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled, UUID uuid) {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            desWriteFin = true;
            return;
        }
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }
}

/*
 * Keeps a single process-wide GATT client, and each getInstance call replaces its handler so
 * callbacks go to the latest caller. connect closes any earlier link before opening a new one. The
 * caller then discovers services, enables notifications and writes characteristics, and each of
 * these returns false when no link exists. Notifications arrive on the Bluetooth callback thread
 * and are reassembled in received, which keeps the partial frame and its expected length between
 * calls. notifyEnabled records whether the last descriptor write succeeded.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.seltarix.bluetooth.protocol.ProtocolConstants;
import com.seltarix.util.HexUtil;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The one GATT link of the BLE terminal driver. Reports to the handler: 1 link state (arg1 0
 * connected, 1 disconnected), 6 services discovered, 2 one whole reply frame (arg1 length, obj
 * bytes: the 10-byte header 80/81 whose bytes 1..4 hold the payload length little-endian, then
 * the payload), put together from the 20-byte notifications. The "data not complete" frame is
 * handed on as a reply with status 9401 so the driver resends; a time extension is waited out.
 */
final class GattManager {
    private static final String TAG = "GattManager";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int HEADER_LENGTH = 10;
    private static GattManager instance;
    static volatile boolean notifyEnabled;

    private final Context context;
    private Handler handler;
    private BluetoothGatt gatt;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private int expected = -1;

    private GattManager(Context context) {
        this.context = context;
    }

    static synchronized GattManager getInstance(Context context, Handler handler) {
        if (instance == null) {
            // The application context is stored, not the caller's context.
            instance = new GattManager(context.getApplicationContext());
        }
        // Even an existing instance takes the new handler, so reports stop going to the previous
        // one.
        instance.handler = handler;
        return instance;
    }

    boolean connect(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null) {
            return false;
        }
        close();
        // With autoConnect false, a direct connection is attempted; the outcome arrives later in
        // onConnectionStateChange.
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, callback);
        return gatt != null;
    }

    boolean discoverServices() {
        return gatt != null && gatt.discoverServices();
    }

    List<BluetoothGattService> getServices() {
        return gatt == null ? Collections.<BluetoothGattService>emptyList() : gatt.getServices();
    }

    boolean enableNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (gatt == null) {
            return false;
        }
        // the local switch; the device sends only once its client configuration is written
        gatt.setCharacteristicNotification(characteristic, enable);
        // Without the client configuration descriptor the device cannot be asked to notify. False
        // is returned here even though the local switch was already set.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // The outcome arrives in onDescriptorWrite, which sets notifyEnabled; true here means only
        // that the write was started.
        return gatt.writeDescriptor(descriptor);
    }

    boolean write(BluetoothGattCharacteristic characteristic) {
        return gatt != null && gatt.writeCharacteristic(characteristic);
    }

    void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Synchronized because frame and expected carry state from one notification to the next.
     */
    private synchronized void received(byte[] value) {
        String hex = HexUtil.bytesToHex(value);
        // Each check compares the whole notification as hex, so it matches only if the
        // notification is exactly that command.
        if (hex.equalsIgnoreCase(ProtocolConstants.CMD_80_A_HEX)) {
            Log.d(TAG, "time extension");
            return;
        }
        if (hex.equalsIgnoreCase(ProtocolConstants.CMD_80_B_HEX)) {
            // The made-up reply is a zeroed 10-byte header followed by status 94 01, so the driver
            // reads 9401. Any half-built frame is dropped when expected is cleared.
            byte[] resend = new byte[HEADER_LENGTH + 2];
            resend[HEADER_LENGTH] = (byte) 0x94;
            resend[HEADER_LENGTH + 1] = 0x01;
            expected = -1;
            handler.obtainMessage(2, resend.length, -1, resend).sendToTarget();
            return;
        }
        // Only a notification that starts a frame sets the expected size, and one shorter than the
        // header is ignored. With 100 payload bytes, expected becomes 110. The sixth 20-byte
        // notification brings the total to 120 and completes the frame; obj then holds all 120
        // bytes while arg1 is 110.
        if (expected < 0) {
            if (value.length < HEADER_LENGTH) {
                return;
            }
            frame.reset();
            expected = HEADER_LENGTH + ((value[1] & 0xFF) | (value[2] & 0xFF) << 8
                    | (value[3] & 0xFF) << 16 | (value[4] & 0xFF) << 24);
        }
        frame.write(value, 0, value.length);
        if (frame.size() >= expected) {
            byte[] bytes = frame.toByteArray();
            handler.obtainMessage(2, expected, -1, bytes).sendToTarget();
            // Resetting expected makes the next notification start a new frame.
            expected = -1;
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            Log.d(TAG, "state " + newState + " status " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connected posts 0 and disconnected posts 1; the connecting and disconnecting
                // states post nothing.
                handler.obtainMessage(1, 0, -1).sendToTarget();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.obtainMessage(1, 1, -1).sendToTarget();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // The GATT status is passed in arg1.
            handler.obtainMessage(6, status, -1).sendToTarget();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Any descriptor write updates the flag, not only one for notifications.
            notifyEnabled = status == BluetoothGatt.GATT_SUCCESS;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            received(characteristic.getValue());
        }
    };
}

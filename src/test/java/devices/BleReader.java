/*
 * Stand-in for a BLE card reader (the pay device DeviceChooseActivity connects to), run under
 * Robolectric's Bluetooth shadows: it advertises (see LeScanner), offers the reader's GATT services
 * (TspDataConstant's default UUID set) and answers the CCID-style frames BleTsp writes: power on
 * (62..) with the ATR, power off (63..) with 9000, and 6F-framed commands, of which the 7E16
 * envelope carries an APDU to the card in the reader (a PbocCard). Replies are notifications: a
 * 10-byte head 80 len(2, LE) 00.. with up to 10 payload bytes, then raw 20-byte pieces.
 */
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import appserver.CardKeys;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public final class BleReader {
    /**
     * The RX service holds the notify characteristic that replies travel on; the TX service holds
     * the write characteristic the app sends frames to.
     */
    static final UUID RX_SERVICE = UUID.fromString("b80ef097-5332-482a-a0bb-795402319a2f");
    static final UUID RX_CHAR = UUID.fromString("5712bd0c-6ffd-4890-ad1e-90a4c0f9ceec");
    static final UUID TX_SERVICE = UUID.fromString("1193439d-c7cf-4494-83ce-7dc7079c7b3f");
    static final UUID TX_CHAR = UUID.fromString("25ccb710-151b-4d8e-b328-38f3fb42dc2e");
    /**
     * The client configuration descriptor lets the app enable notifications on the RX
     * characteristic by writing to it.
     */
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final String ATR = "3B808131FE15DB";

    public final BluetoothDevice device;
    /**
     * Public and mutable so a test can swap or remove the card; with null, every envelope is
     * answered 6A82.
     */
    public PbocCard card;
    /**
     * Collects written pieces until a full frame is present, and is reset after each answered or
     * refused frame.
     */
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();

    public BleReader(String address, String name, PbocCard card) {
        this.card = card;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // Connecting GATT to this address runs attach instead of a real link, and the
        // advertisement lets scans started later find the device.
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        LeScanner.advertise(device, -50, new byte[] {2, 1, 6});
    }

    private void attach(BluetoothGatt gatt) {
        ShadowBluetoothGatt sg = shadowOf(gatt);
        BluetoothGattService rx = new BluetoothGattService(RX_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(RX_CHAR,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        rx.addCharacteristic(notify);
        BluetoothGattService tx = new BluetoothGattService(TX_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        tx.addCharacteristic(new BluetoothGattCharacteristic(TX_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        sg.addDiscoverableService(rx);
        sg.addDiscoverableService(tx);
        // The app's callback is captured before being replaced, so the Relay forwards its events
        // and send can deliver notifications to it.
        final BluetoothGattCallback app = sg.getGattCallback();
        sg.setGattCallback(new Relay(app) {
            // Writes are answered only by notifications, and the app's onCharacteristicWrite is
            // not called; an incomplete frame returns null and sends nothing.
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] reply = receive(c.getValue());
                if (reply != null) {
                    send(g, notify, reply);
                }
            }
        });
        // Reported only after the Relay is installed, so the connection event reaches the app
        // through it.
        sg.notifyConnection(device.getAddress());
    }

    private synchronized byte[] receive(byte[] piece) {
        in.write(piece, 0, piece.length);
        byte[] b = in.toByteArray();
        if (b.length < 10) {
            return null;
        }
        // Power frames are exactly ten bytes; a longer frame starting with 62 or 63 falls through
        // and gets 6F00.
        if ((b[0] == 0x62 || b[0] == 0x63) && b.length == 10) {
            in.reset();
            return CardKeys.hex(b[0] == 0x62 ? ATR : "9000");
        }
        // Little-endian length in bytes 1–4: 6F 05 00 00 00, five zeros and 5 command bytes is
        // complete at 15 bytes. A length with the top bit set makes 10 + len negative, so the
        // frame is refused.
        int len = (b[1] & 0xFF) | (b[2] & 0xFF) << 8 | (b[3] & 0xFF) << 16 | (b[4] & 0xFF) << 24;
        if (b[0] != 0x6F || b.length > 10 + len) {
            in.reset();
            return CardKeys.hex("6F00");
        }
        if (b.length < 10 + len) {
            return null;
        }
        in.reset();
        byte[] cmd = Arrays.copyOfRange(b, 10, b.length);
        // Envelope example: 7E 16 00 00 05 followed by a 5-byte APDU is 10 bytes; the card's whole
        // reply, status word included, is returned.
        if (cmd.length >= 5 && cmd[0] == 0x7E && cmd[1] == 0x16 && cmd.length == 5 + (cmd[4] & 0xFF)) {
            return card == null ? CardKeys.hex("6A82") : card.transmit(Arrays.copyOfRange(cmd, 5, cmd.length));
        }
        return CardKeys.hex("6D00");
    }

    private void send(BluetoothGatt g, BluetoothGattCharacteristic notify, byte[] payload) {
        // Relies on attach having installed a Relay as the GATT callback.
        BluetoothGattCallback app = ((Relay) shadowOf(g).getGattCallback()).app;
        // The head is 80, a 16-bit little-endian length in bytes 1–2 and zeros to byte 9. A
        // 25-byte payload goes as one 20-byte notification, then one of 15 bytes.
        byte[] first = new byte[10 + Math.min(10, payload.length)];
        first[0] = (byte) 0x80;
        first[1] = (byte) payload.length;
        first[2] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, first, 10, first.length - 10);
        notify.setValue(first);
        app.onCharacteristicChanged(g, notify);
        for (int off = 10; off < payload.length; off += 20) {
            notify.setValue(Arrays.copyOfRange(payload, off, Math.min(payload.length, off + 20)));
            app.onCharacteristicChanged(g, notify);
        }
    }

    /** Passes every GATT event on to the app's callback. */
    static class Relay extends BluetoothGattCallback {
        /**
         * Only these three events are forwarded; any other callback falls to
         * BluetoothGattCallback's empty defaults unless a subclass overrides it.
         */
        final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }
}

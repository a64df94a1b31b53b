/*
 * Stand-in for the wristband with a built-in campus card (the one BLEWapper / LepaoProtocalImpl talk
 * to), run under Robolectric's Bluetooth shadows. It advertises (see LeScanner) the 16-bit service UUID 0xFEE1 (the
 * bytes E1 FE at offsets 5..6 of its scan record), offers service FEE1 with a write (FEE2) and a
 * notify (FEE3) characteristic, and answers frames A5 seq 00 len(2) body CRC16(2) (CRC over head and
 * body, CRC_Cal.CrcCompute). Body 90 01 / 90 00 powers its card on / off; 91 CLA INS P1 P2 00 Le or
 * 91 CLA INS P1 P2 Lc 00 data carries an APDU to the card (a PbocCard). Reply body: SW(2) then data;
 * 91 01 when the card is off or the command is malformed, and always when refusing is set.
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

import com.seltarix.icm.icmlib.utils.CRC_Cal;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public final class Wristband {
    static final UUID SERVICE = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fee2-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fee3-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    public final PbocCard card;
    public boolean refusing;
    private boolean poweredOn;
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();

    public Wristband(String address, String name, PbocCard card) {
        this.card = card;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        // A flags entry, then a complete list of 16-bit service UUIDs holding 0xFEE1
        // little-endian.
        LeScanner.advertise(device, -60, new byte[] {2, 1, 6, 3, 3, (byte) 0xE1, (byte) 0xFE});
    }

    private void attach(BluetoothGatt gatt) {
        ShadowBluetoothGatt sg = shadowOf(gatt);
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // Without this descriptor the app could not switch notifications on.
        notify.addDescriptor(new BluetoothGattDescriptor(BleReader.CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(notify);
        s.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        sg.addDiscoverableService(s);
        final BluetoothGattCallback app = sg.getGattCallback();
        sg.setGattCallback(new BleReader.Relay(app) {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The app sees its write acknowledged before any reply arrives.
                app.onCharacteristicWrite(g, c, status);
                byte[] reply = receive(c.getValue());
                // The reply goes out as 20-byte notifications, so a 30-byte reply is sent as 20
                // bytes, then 10.
                for (int off = 0; reply != null && off < reply.length; off += 20) {
                    notify.setValue(Arrays.copyOfRange(reply, off, Math.min(reply.length, off + 20)));
                    app.onCharacteristicChanged(g, notify);
                }
            }
        });
        sg.notifyConnection(device.getAddress());
    }

    /**
     * Collects written pieces until bytes 3..4 say the frame is complete: 5 head bytes, the body,
     * then 2 CRC bytes. Returns null until then.
     */
    private synchronized byte[] receive(byte[] piece) {
        in.write(piece, 0, piece.length);
        byte[] f = in.toByteArray();
        if (f.length < 5 || f.length < 7 + ((f[3] & 0xFF) << 8 | (f[4] & 0xFF))) {
            return null;
        }
        // The buffer is emptied before the checks, so a bad frame is not mixed into the next one.
        in.reset();
        short crc = CRC_Cal.CrcCompute(f, f.length - 2);
        if (f[0] != (byte) 0xA5 || f[f.length - 2] != (byte) (crc >> 8) || f[f.length - 1] != (byte) crc) {
            // A wrong start byte or CRC is answered with 91 01 under the same sequence byte.
            return frame(f[1], new byte[] {(byte) 0x91, 0x01});
        }
        return frame(f[1], answer(Arrays.copyOfRange(f, 5, f.length - 2)));
    }

    private byte[] answer(byte[] b) {
        byte[] refused = {(byte) 0x91, 0x01};
        if (refusing || b.length < 2) {
            return refused;
        }
        if (b[0] == (byte) 0x90) {
            poweredOn = b[1] == 0x01;
            return new byte[] {(byte) 0x90, 0x00};
        }
        // The required 00 sits at b[5] in the 7-byte Le form and at b[6] in the Lc form.
        if (b[0] != (byte) 0x91 || !poweredOn || b.length < 7 || b[6 - (b.length == 7 ? 1 : 0)] != 0) {
            return refused;
        }
        byte[] apdu;
        if (b.length == 7) {
            apdu = new byte[] {b[1], b[2], b[3], b[4], b[6]};
        } else {
            // Drops the leading 91 and the 00 before the data, leaving CLA INS P1 P2 Lc data.
            apdu = new byte[b.length - 2];
            System.arraycopy(b, 1, apdu, 0, 5);
            System.arraycopy(b, 7, apdu, 5, b.length - 7);
        }
        byte[] r = card.transmit(apdu);
        byte[] body = new byte[r.length];
        // The card returns data, then SW; the band puts SW first. r needs at least 2 bytes.
        body[0] = r[r.length - 2];
        body[1] = r[r.length - 1];
        System.arraycopy(r, 0, body, 2, r.length - 2);
        return body;
    }

    private static byte[] frame(byte seq, byte[] body) {
        // 7 is the 5 head bytes plus 2 CRC bytes; f[2] stays 0.
        byte[] f = new byte[body.length + 7];
        f[0] = (byte) 0xA5;
        f[1] = seq;
        f[3] = (byte) (body.length >> 8);
        f[4] = (byte) body.length;
        System.arraycopy(body, 0, f, 5, body.length);
        short crc = CRC_Cal.CrcCompute(f, f.length - 2);
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }
}

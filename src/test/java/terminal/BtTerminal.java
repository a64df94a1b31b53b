/*
 * Stand-in for a payment terminal / UKey on classic Bluetooth (BluetoothTspDriver over
 * BluetoothConnector), run under Robolectric's Bluetooth shadows: a bonded device whose RFCOMM
 * socket it serves, reading the driver's frames (6F, APDU length 4 bytes little-endian, 5 zero
 * bytes, APDU) and answering each with a 10-byte header (80, payload length 4 bytes
 * little-endian, zeros) and the card's reply. With shortReply set, replies carry one byte only.
 */
package terminal;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.UnaryOperator;

import org.robolectric.shadows.ShadowBluetoothSocket;

public final class BtTerminal {
    public final BluetoothDevice device;
    public final BluetoothSocket socket;
    public volatile boolean shortReply;
    private final UnaryOperator<byte[]> card;

    public BtTerminal(String address, UnaryOperator<byte[]> card) throws IOException {
        this.card = card;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // the shadows hand every RFCOMM request the same socket
        socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        Thread t = new Thread(this::serve, "btTerminal");
        t.setDaemon(true);
        t.start();
    }

    private void serve() {
        ShadowBluetoothSocket s = shadowOf(socket);
        try {
            DataInputStream in = new DataInputStream(s.getOutputStreamSink());
            OutputStream out = s.getInputStreamFeeder();
            while (true) {
                byte[] header = new byte[10];
                in.readFully(header);
                int len = (header[1] & 0xFF) | (header[2] & 0xFF) << 8 | (header[3] & 0xFF) << 16 | (header[4] & 0xFF) << 24;
                byte[] apdu = new byte[len];
                in.readFully(apdu);
                byte[] reply = header[0] == 0x6F ? card.apply(apdu) : new byte[] {0x6D, 0x00};
                if (shortReply) {
                    reply = Arrays.copyOf(reply, 1);
                }
                byte[] frame = new byte[10 + reply.length];
                frame[0] = (byte) 0x80;
                frame[1] = (byte) reply.length;
                frame[2] = (byte) (reply.length >> 8);
                System.arraycopy(reply, 0, frame, 10, reply.length);
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            // the driver closed the link
        }
    }
}

package com.seltarix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.seltarix.bluetooth.DeviceManager;
import com.seltarix.bluetooth.protocol.DeviceInfo2;
import com.seltarix.bluetooth.protocol.ResponseBuffer;
import com.seltarix.util.HexUtil;

import devices.BleReader;
import devices.PbocCard;
import terminal.BtTerminal;
import terminal.TcpTerminal;

import java.io.IOException;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The terminal / UKey API over each transport, against the terminal stand-ins holding a PBOC card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnionPayTerminalTest {
    private static final String AID = "A00000000386980701";
    /**
     * Lc 09 matches the nine-byte AID.
     */
    private static final String SELECT = "00A4040009" + AID;
    private static final String BALANCE = "805C000204";

    private final Context context = RuntimeEnvironment.getApplication();
    private final PbocCard card = new PbocCard(AID, "12345678", "张三", "110101199001011234", 1234);
    private final DeviceManager manager = new DeviceManager();

    /** Slot of DeviceManager.enumerateAll: 0 Bluetooth, 2 TCP. */
    private DeviceInfo2 driver(int slot) {
        // Fresh entries on every call for enumerateAll to fill; only the requested slot is opened.
        DeviceInfo2[] devices = new DeviceInfo2[5];
        for (int i = 0; i < devices.length; i++) {
            devices[i] = new DeviceInfo2();
        }
        DeviceManager.enumerateAll(devices);
        // The driver's handler runs on the main looper.
        assertTrue(manager.openDriver(devices[slot], context, new Handler(Looper.getMainLooper())));
        return devices[slot];
    }

    private String exchange(DeviceInfo2 dev, String apdu) {
        ResponseBuffer reply = new ResponseBuffer();
        assertEquals(0, manager.exchangeKey(dev, false, apdu, reply, 0));
        // The reply data followed by the status word as four hex digits, e.g. 000004D2 then 9000.
        return HexUtil.bytesToHex(reply.data, reply.length) + HexUtil.intToHex(reply.status, 4);
    }

    @Test
    public void tcpTerminalAnswersApdus() throws Exception {
        try (TcpTerminal terminal = new TcpTerminal(card::transmit)) {
            // The TCP driver finds this terminal through default preferences, which are set before
            // the driver is opened.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("terminal_address", terminal.address()).commit();
            DeviceInfo2 dev = driver(2);
            assertEquals(0, manager.connect(dev));
            Thread.sleep(100);
            assertTrue(exchange(dev, SELECT).endsWith(AID + "9000"));
            // 0x04D2 is 1234, the last value the card was built with, followed by status 9000.
            assertEquals("000004D29000", exchange(dev, BALANCE));
            manager.disconnect(dev);
        }
    }

    @Test
    public void tcpTerminalConnectsAgainAfterADisconnect() throws Exception {
        try (TcpTerminal terminal = new TcpTerminal(card::transmit)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("terminal_address", terminal.address()).commit();
            DeviceInfo2 dev = driver(2);
            assertEquals(0, manager.connect(dev));
            manager.disconnect(dev);
            // the manager keeps the same session for the second connect
            assertEquals(0, manager.connect(dev));
            Thread.sleep(100);
            assertTrue(exchange(dev, SELECT).endsWith(AID + "9000"));
            manager.disconnect(dev);
        }
    }

    @Test
    public void bluetoothTerminalAnswersApdus() throws Exception {
        BtTerminal terminal = new BtTerminal("00:11:22:33:44:55", card::transmit);
        DeviceInfo2 dev = driver(0);
        dev.address = terminal.device.getAddress();
        assertEquals(0, manager.connect(dev));
        Thread.sleep(100);
        assertTrue(exchange(dev, SELECT).endsWith(AID + "9000"));
        // no application selected any more after a wrong SELECT
        assertEquals("6A82", exchange(dev, "00A4040002AAAA"));
        assertEquals("6985", exchange(dev, BALANCE));
        manager.disconnect(dev);
    }

    @Test
    public void bleReaderThroughTheTerminalApiOpensExchangesClosesAndReopens() {
        BleReader reader = new BleReader("C0:11:22:33:44:55", "READER", card);
        UnionPay_Terminal terminal = new UnionPay_Terminal(context, 2);
        assertTrue(terminal.openWithAddress(reader.device.getAddress(), 5000));
        assertTrue(terminal.isOpened());
        // the reader hands the APDU inside a 7E16 envelope to its card
        byte[] select = terminal.exchangeWithData(HexUtil.hexToBytes("7E160000" + "0E" + SELECT), 19);
        assertTrue(HexUtil.bytesToHex(select).endsWith(AID + "9000"));
        // 05 is the five bytes of BALANCE.
        byte[] balance = terminal.exchangeWithData(HexUtil.hexToBytes("7E16000005" + BALANCE), 10);
        assertArrayEquals(HexUtil.hexToBytes("000004D29000"), balance);
        terminal.close();
        assertFalse(terminal.isOpened());
        // reopen connects to the address remembered by openWithAddress
        assertTrue(terminal.reopen());
        assertTrue(terminal.isOpened());
        terminal.close();
    }

    @Test
    public void bluetoothDeviceNotFound() throws IOException {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        // the shadow socket refuses to connect once closed
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        shadowOf(socket).setConnectException(new IOException("no such device"));
        socket.close();
        DeviceInfo2 dev = driver(0);
        dev.address = device.getAddress();
        // A refused connect gives Integer.MIN_VALUE, not a status.
        assertEquals(Integer.MIN_VALUE, manager.connect(dev));
        // a driver that is not connected sends nothing
        assertEquals(Integer.MIN_VALUE, manager.exchangeKey(dev, false, BALANCE, new ResponseBuffer(), 0));
    }

    @Test
    public void shortReplyIsDroppedAndTheExchangeTimesOut() throws Exception {
        BtTerminal terminal = new BtTerminal("00:11:22:33:44:77", card::transmit);
        DeviceInfo2 dev = driver(0);
        dev.address = terminal.device.getAddress();
        assertEquals(0, manager.connect(dev));
        Thread.sleep(100);
        terminal.shortReply = true;
        ResponseBuffer reply = new ResponseBuffer();
        // The result is 1, not the Integer.MIN_VALUE of an unconnected driver: the short reply is
        // discarded rather than returned, and status is left at 0.
        assertEquals(1, manager.exchangeKey(dev, false, SELECT, reply, 0));
        assertEquals(0, reply.status);
        manager.disconnect(dev);
    }
}

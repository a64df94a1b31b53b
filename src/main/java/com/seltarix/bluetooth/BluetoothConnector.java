/*
 * Opens an RFCOMM socket to a device on a background thread, then reads frames on that same thread
 * while the state stays connected. Each frame and every state change is posted to the handler. A
 * generation counter, bumped by cancel, lets a late connect attempt see that it was superseded and
 * close its socket instead of installing it. connect, cancel and the install step lock the
 * instance, while send writes to the installed socket from the caller's thread.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Classic Bluetooth (RFCOMM, serial port profile) link to a terminal. connectState: 0 none,
 * 1 failed or lost, 2 connecting, 3 connected. Reports to the handler: 1 state (arg1), 2 one whole
 * reply frame (arg1 length, obj bytes: 10-byte header whose bytes 1..4 hold the payload length
 * little-endian, then the payload), 5 toast (bundle "toast").
 */
final class BluetoothConnector {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String TAG = "BluetoothConnector";

    private final Handler handler;
    volatile int connectState = 0;
    private BluetoothSocket socket;
    private int generation;

    BluetoothConnector(Context context, Handler handler) {
        this.handler = handler;
    }

    synchronized void connect(final BluetoothDevice device) {
        // Cancelling first closes any current link and bumps the generation, so the attempt
        // started below is the only one allowed to install its socket.
        cancel();
        final int gen = generation;
        setState(2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // The blocking connect runs outside the lock, so cancel can still run
                    // meanwhile.
                    s.connect();
                    synchronized (BluetoothConnector.this) {
                        // If a cancel or newer connect happened during connecting, the socket is
                        // closed quietly and no state is posted.
                        if (gen != generation) {
                            try {
                                s.close();
                            } catch (IOException ignored) {
                            }
                            return;
                        }
                        socket = s;
                        setState(3);
                    }
                    read(s);
                } catch (IOException e) {
                    Log.e(TAG, "connect failed: " + e);
                    fail("Unable to connect device");
                }
            }
        }, "btConnect").start();
    }

    private void read(BluetoothSocket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            // cancel sets the state to 0 and closes the socket, which ends readFully with an
            // IOException. Because the state is no longer 3, no loss is reported.
            while (connectState == 3) {
                byte[] header = new byte[BluetoothTspDriver.HEADER_LENGTH];
                in.readFully(header);
                int length = (header[1] & 0xFF) | (header[2] & 0xFF) << 8 | (header[3] & 0xFF) << 16
                        | (header[4] & 0xFF) << 24;
                // A set high bit in byte 4 makes the length negative. Those lengths, and lengths
                // whose frame size would overflow an int, are treated as a broken link.
                if (length < 0 || length > Integer.MAX_VALUE - header.length) {
                    throw new IOException("bad frame length: " + length);
                }
                byte[] frame;
                try {
                    frame = new byte[header.length + length];
                } catch (OutOfMemoryError e) {
                    throw new IOException("frame too large: " + length);
                }
                System.arraycopy(header, 0, frame, 0, header.length);
                in.readFully(frame, header.length, length);
                // The handler gets the header and payload together, with arg1 set to 10 plus the
                // payload length.
                handler.obtainMessage(2, frame.length, -1, frame).sendToTarget();
            }
        } catch (IOException e) {
            if (connectState == 3) {
                Log.e(TAG, "disconnected: " + e);
                fail("Device connection was lost");
            }
        }
    }

    void send(byte[] data) {
        try {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            Log.e(TAG, "send failed: " + e);
            fail("Device connection was lost");
        }
    }

    synchronized void cancel() {
        generation++;
        connectState = 0;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed: " + e);
            }
            socket = null;
        }
    }

    private void setState(int state) {
        handler.obtainMessage(1, state, -1).sendToTarget();
        connectState = state;
    }

    private void fail(String text) {
        // The state 1 message goes out first, then the toast carrying the given text.
        setState(1);
        Message msg = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}

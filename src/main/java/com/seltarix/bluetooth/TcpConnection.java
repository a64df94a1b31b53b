/*
 * Opens a TCP socket to the configured host:port on a background thread, then starts a second
 * thread that runs StreamReader over the shared inputStream. state and connected are volatile
 * because those threads, the caller and the reader all read and write them. notifyConnectionLost
 * reports a loss only while the link is connected or still trying, so it stays quiet after
 * disconnect.
 */
package com.seltarix.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.seltarix.util.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP link to a terminal whose address ("host:port") is the "terminal_address" setting in the
 * default preferences. Reports to the handler as the Bluetooth links do: 1 state (arg1, 3 =
 * connected, 1 = lost), 2 data (from StreamReader), 5 toast.
 */
final class TcpConnection {
    static String logTag = "TcpConnection";
    static final String ADDRESS_KEY = "terminal_address";

    private final Context context;
    final Handler handler;
    volatile int state = 0;
    volatile boolean connected = false;
    InputStream inputStream;
    private Socket socket;

    TcpConnection(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    void connect() {
        // With the setting absent the address is empty, and the parse below fails and is reported
        // as a loss.
        final String address = PreferenceManager.getDefaultSharedPreferences(context).getString(ADDRESS_KEY, "");
        state = 2;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The last colon splits host from port, so "terminal:9000" gives host terminal
                    // and port 9000. An address without a colon or with a bad port throws here.
                    int colon = address.lastIndexOf(':');
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(address.substring(0, colon),
                            Integer.parseInt(address.substring(colon + 1))), 3000);
                    socket = s;
                    inputStream = s.getInputStream();
                    connected = true;
                    handler.obtainMessage(1, 3, -1).sendToTarget();
                    state = 3;
                    // The reader gets this instance and reads from inputStream, which is set just
                    // above.
                    new Thread(new StreamReader(TcpConnection.this), "tcpRead").start();
                } catch (Exception e) {
                    Log.e(logTag, "connect to " + address + " failed: " + e);
                    notifyConnectionLost(TcpConnection.this);
                }
            }
        }, "tcpConnect").start();
    }

    /** Sends the hex string as bytes. */
    void sendString(String hex) {
        try {
            socket.getOutputStream().write(HexUtil.hexToBytes(hex));
            socket.getOutputStream().flush();
        } catch (IOException e) {
            Log.e(logTag, "send failed: " + e);
            notifyConnectionLost(this);
        }
    }

    void disconnect() {
        // Clearing both flags first makes notifyConnectionLost stay quiet for errors caused by
        // closing the socket.
        connected = false;
        state = 0;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(logTag, "close failed: " + e);
            }
            socket = null;
        }
    }

    static void notifyConnectionLost(TcpConnection c) {
        boolean wasConnected = c.connected;
        c.connected = false;
        // Returns without reporting only when state is 0 and the link was not connected. A failed
        // connect still has state 2, so it is reported.
        if (c.state == 0 && !wasConnected) {
            return;
        }
        // The loss is reported as state 1, followed by a toast message.
        c.state = 1;
        c.handler.obtainMessage(1, 1, -1).sendToTarget();
        Message msg = c.handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Device connection was lost");
        msg.setData(bundle);
        c.handler.sendMessage(msg);
    }
}

/*
 * Runs on a reader thread and pulls bytes from the connection's input stream until the connected
 * flag drops or the stream fails. Each read is sent to the session's message handler as message 2.
 * The message carries a copy of the bytes, because the 1024-byte buffer is reused for the next
 * read.
 */
package com.seltarix.bluetooth;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

final class StreamReader implements Runnable {
    private TcpConnection connection;

    StreamReader(TcpConnection connection) {
    	this.connection = connection;
    }

    @Override
    public final void run() {
        byte[] buffer = new byte[1024];
        DataInputStream dis = null; 

        dis = new DataInputStream(connection.inputStream);
        while ( connection.connected ) {
            try {
            	int bytes = dis.read(buffer);
                if (bytes < 0) {
                    // A read of -1 means end of stream. Throwing here sends it down the same
                    // disconnect path as a read error, so TcpConnection is told of the loss and
                    // the loop ends.
                    throw new IOException("end of stream");
                }
                // 2: data received
                connection.handler.obtainMessage(2, bytes, -1, Arrays.copyOf(buffer, bytes))
                        .sendToTarget();
            } catch (IOException e) {
                Log.e(TcpConnection.logTag, "disconnected " + e);
                TcpConnection.notifyConnectionLost(connection);
                break;
            }
        }
    }
}

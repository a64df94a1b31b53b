package com.seltarix.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.seltarix.util.HexUtil;


/**
 * Runs on the session's message thread and copies connection events into the session state and
 * shared reply buffer.
 */
final class MessageHandler extends Handler {
    private TerminalSession terminal = null;

    MessageHandler(TerminalSession terminal, Looper looper) {
        super(looper);
        this.terminal = terminal;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // state change
            case 1:
                terminal.state = msg.arg1;
                break;
            // data received
            case 2:
                byte[] readBuffer = (byte[]) msg.obj;
                // A read too short to hold the status word is dropped.
                if (msg.arg1 < 2) {
                    break;
                }
                // The received length includes the trailing status word.
                terminal.response.length = msg.arg1;
                System.arraycopy(readBuffer, 0, terminal.response.data, 0,
                        terminal.response.length);
                // The status word is read from the last two bytes; setting it ends the wait in
                // transmitApdu, so it is set last.
                int status = HexUtil
                        .getStatusWord(terminal.response.data,
                                terminal.response.length);
                // Drops the two status bytes from the length.
                terminal.response.length -= 2;
                terminal.response.status = status;
                break;
            // toast request
            case 5:
                String text = msg.getData().getString("toast");
                Toast.makeText(terminal.context, text, Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
        }
    }
}

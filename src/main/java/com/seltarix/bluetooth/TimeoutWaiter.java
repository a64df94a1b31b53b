/*
 * Measures elapsed time for TerminalSession's waits. Once posted on the wait thread, it adds one
 * to waitTicks every 50 ms until waiting turns false. An interrupt also clears waiting.
 */
package com.seltarix.bluetooth;

import android.os.HandlerThread;


final class TimeoutWaiter implements Runnable {

    private TerminalSession terminal = null;

    TimeoutWaiter(TerminalSession terminal) {
        this.terminal = terminal;
    }

    @Override
    public final void run() {
        while (terminal.waiting == true) {
            try {
                HandlerThread.sleep(50);
            } catch (InterruptedException e) {
                terminal.waiting = false;
                e.printStackTrace();
            }
            terminal.waitTicks++;
        }
    }
}

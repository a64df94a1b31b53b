/*
 * While the driver's waiting flag is set, sleeps 100 ms and increments waitCount, giving
 * BleMspDriver's loops a tick-based timeout.
 */
package com.seltarix.bluetooth;

import android.os.HandlerThread;

final class TimeoutTicker implements Runnable
{
    private BleMspDriver driver;

    TimeoutTicker(final BleMspDriver driver) {
        this.driver = driver;
    }

    @Override
    public final void run() {
        while (this.driver.waiting) {
            try {
                HandlerThread.sleep(100L);
            }
            catch (InterruptedException e) {
                // An interrupt clears waiting; the count still rises once before the loop exits.
                this.driver.waiting = false;
                e.printStackTrace();
            }
            ++this.driver.waitCount;
        }
    }
}

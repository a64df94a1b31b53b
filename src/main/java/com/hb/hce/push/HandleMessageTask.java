/*
 * Runnable queued for each timer message; it runs scheduleConnect, which checks the connection and
 * re-arms the one-minute timer.
 */
package com.hb.hce.push;

class HandleMessageTask implements Runnable {
    final ServiceHandler handler;

    HandleMessageTask(ServiceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.service.scheduleConnect();
    }
}

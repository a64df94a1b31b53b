/*
 * Runnable that calls PushService.reconnect on whichever executor it is submitted to.
 */
package com.hb.hce.push;

class ConnectTask implements Runnable {
    final PushService service;

    ConnectTask(PushService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.reconnect();
    }
}

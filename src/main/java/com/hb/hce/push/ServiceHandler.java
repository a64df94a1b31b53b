/*
 * Handler for PushService's one-minute timer messages. Each message only queues a
 * HandleMessageTask on the service's executor.
 */
package com.hb.hce.push;

import android.os.Handler;
import android.os.Message;

class ServiceHandler extends Handler {
    final PushService service;

    ServiceHandler(PushService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.executor.execute(new HandleMessageTask(this));
    }
}

/*
 * Background thread that publishes an empty, retained QoS 1 message to the topic a push arrived
 * on, using the service's shared MQTT client. Under MQTT, an empty retained payload clears the
 * retained message the broker holds for that topic. Failures are only logged.
 */
package com.hb.hce.push;

import com.hb.hce.util.Logger;

class PublishThread extends Thread {
    final PushCallback callback;
    private final String topic;

    PublishThread(PushCallback callback, String topic) {
        this.callback = callback;
        this.topic = topic;
    }

    @Override
    public void run() {
        try {
            Logger.logError("[PushService] mqttClient=" + callback.service.mqttClient);
            callback.service.mqttClient.publish(topic, "".getBytes(), 1, true);//接收之后回发
            Logger.logError("[PushService] Thread mqttClient publish end");
        } catch (Exception ex) {
            Logger.logError("[PushService] mqttClient.publish(...) in mqttCallback.messageArrived exception", ex);
        }
    }
}

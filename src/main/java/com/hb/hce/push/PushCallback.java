/*
 * MQTT callback for the push client. Lost connections and completed deliveries are only logged.
 * Each message with a non-empty payload is handed, with the application context, to
 * ResponseHandler.runInBackground and then acknowledged on its topic by a PublishThread. Recovery
 * after connectionLost comes from the service's one-minute connection check, not from here.
 */
package com.hb.hce.push;

import android.text.TextUtils;

import com.hb.hce.hceclient.activation.ResponseHandler;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import com.hb.hce.util.Logger;

class PushCallback implements MqttCallback {
    final PushService service;

    PushCallback(PushService service) {
        this.service = service;
    }

    @Override
    public void connectionLost(Throwable cause) {
        Logger.logError("[PushService] connectionLost,cause=" + cause);
        Logger.logError("[PushService] 连接丢失，重连");
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        Logger.logError("[PushService] deliveryComplete,token=" + token);//消息发布成功
    }

    @Override
    public void messageArrived(final String topic, MqttMessage message) {
        Logger.logError("[PushService] messageArrived,topic=" + topic + ",message=" + message);

        // A null or empty payload returns early, so no clearing publish is sent for it. The
        // publish runs on its own thread, so the blocking client call stays off the callback
        // thread.
        if (message != null && !TextUtils.isEmpty(message.toString())) {
            ResponseHandler.runInBackground(service.appContext, message.toString());
        } else {
            return;
        }

        final Thread thread = new PublishThread(this, topic);
        thread.start();
    }
}

/*
 * Background service that keeps a TLS MQTT connection to the push server and re-checks it every
 * minute. onCreate queues a reconnect on a single-thread executor and posts a delayed handler
 * message. Each message queues scheduleConnect on the same executor, which reconnects if needed
 * and posts the next message, so the check repeats until onDestroy removes pending messages and
 * shuts the executor down. mqttClient is created lazily and shared by the executor thread,
 * PushCallback's publish threads and onDestroy. appContext and clientId must be set in onCreate
 * before any connect runs.
 */
package com.hb.hce.push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.hb.hce.HceUrlConfig;
import com.hb.hce.db.DBManager;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.db.SecretKeyDao;
import com.hb.hce.hceclient.activation.HCEClientImpl;
import com.hb.hce.util.DeviceInfo2;
import com.hb.hce.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class PushService extends Service {


    public enum PushDataType {
        personalization, luk
    }

    /**
     * A single thread, so reconnect and the periodic checks never run at the same time. onDestroy
     * shuts it down through the ExecutorService cast.
     */
    Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Created with the service, so it delivers timer messages on the thread that built the service
     * and hands them back to the executor.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new ServiceHandler(this);


    /**
     * Cloud push id read in onCreate; it forms both the subscribed topic and the will topic.
     */
    private String clientId = null;
    Context appContext;
    private MqttCallback mqttCallback = new PushCallback(this);

    MqttClient mqttClient;


    /**
     * Builds the client only while mqttClient is null, so repeated calls reuse one client. An
     * empty push URL or an exception leaves the field unchanged.
     */
    private void createClient() {
        try {

            if (null == mqttClient) {
                String pushUrl = HceUrlConfig.getPushServerUrl();
                if(TextUtils.isEmpty(pushUrl)){
                    Logger.logError("[PushService] 推送的url为空，不能连接推送！");
                    return;
                }
                // Uses the device id as the MQTT client id. MemoryPersistence keeps in-flight QoS
                // state only for the life of the process.
                mqttClient = new MqttClient(pushUrl, DeviceInfo2.getDeviceId2(appContext), new MemoryPersistence());
                mqttClient.setCallback(mqttCallback);
            }
        } catch (Exception e) {
            Logger.logError("[PushService] connect exception", e);
        }
    }


    /**
     * Does nothing if already connected. Otherwise it connects over TLS with the stored server
     * certificate, subscribes to this client's topic, and resets the retained will state.
     * Exceptions are logged and not rethrown, so callers carry on.
     */
    private void connectAndSubscribe() {
        createClient();

        try {
            if (mqttClient.isConnected()) {
                Logger.logInfo("[PushService]推送之前已经连接");
                return;
            }

            MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
            mqttConnectOptions.setSocketFactory(buildSslContext().getSocketFactory());

            // A clean session means the broker keeps no subscriptions between connections, so the
            // subscribe below is repeated on every connect.
            mqttConnectOptions.setCleanSession(true);
            //设置超时时间
            mqttConnectOptions.setConnectionTimeout(10);
            // Paho takes both the connection timeout (10) and the keep-alive interval (20) in
            // seconds.
            mqttConnectOptions.setKeepAliveInterval(20);
            // If the connection drops without a disconnect, the broker publishes the retained "1".
            // After a successful connect, a retained "0" is published to the same topic to replace
            // it.
            mqttConnectOptions.setWill("hcecpp/will/" + clientId, "1".getBytes(), 1, true); // Last Will and Testament，格式：主题，消息内容，消息质量QoS，是否持久化（是否缓存）

            mqttClient.connect(mqttConnectOptions);
            Logger.logError("[PushService] 连接成功");

            // The single-level wildcard "+" matches exactly one level, so for example
            // hcecpp/<id>/x is received but hcecpp/<id>/x/y is not.
            String topic = "hcecpp/" + clientId + "/+";
            mqttClient.subscribe(topic);
            Logger.logError("[PushService] 订阅成功");

            //更新will message
            mqttClient.publish("hcecpp/will/" + clientId, "0".getBytes(), 1, true);
        } catch (MqttException ex) {
            Logger.logError("[PushService] connect MqttException", ex);
        } catch (Exception e) {
            Logger.logError("[PushService] connect exception", e);
        }
    }


    /**
     * Forces a fresh session: it disconnects a live client (waiting up to 3000 ms for in-flight
     * work) before connecting again. A failed disconnect is logged and the reconnect still
     * proceeds.
     */
    final void reconnect() {
        createClient();
        try {
            if (mqttClient.isConnected()) {
                //如果之前mqtt还在连接，先断开连接，然后重连
                Logger.logError("[PushService] mqttClient之前还在连接，断开连接");
                try {
                    mqttClient.disconnect(3000);
                } catch (Exception e) {
                    Logger.logError("[PushService] disconnect exception", e);
                }
            }
        } catch (Exception e) {
            Logger.logError("[PushService] connectDirectly exception", e);
        }
        connectAndSubscribe();
    }

    /**
     * Runs on the executor for each timer tick. It connects only if the client is not already
     * connected, then schedules the next tick.
     */
    final void scheduleConnect() {
        createClient();
        connectAndSubscribe();
        // 1 * 60 * 1000 = 60000 ms, so one tick a minute.
        handler.sendMessageDelayed(handler.obtainMessage(), 1 * 60 * 1000);
    }


    /**
     * Builds a context that trusts only the server certificate stored in the database. It returns
     * null when no certificate is stored or when any step throws.
     */
    private SSLContext buildSslContext() {
        SSLContext sslContext = null;
        try {
            SSLContext pendingContext = SSLContext.getInstance("SSL");

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
            dbHelper.openDB(appContext);
            byte[] certContent = SecretKeyDao.getServerAppCertificate(appContext);
            // The database is closed right after the read, before any parsing that might throw.
            dbHelper.closeDB();

            if (certContent == null) {
                Logger.logError("[PushService] getSSLContext()-ssl证书不存在，返回");
            } else {

                InputStream caInput = new ByteArrayInputStream(certContent);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                Certificate ca = cf.generateCertificate(caInput);
                caInput.close();
                KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty keystore, so the stored certificate under
                // alias "ca" is its only trust anchor.
                keystore.load(null, null);
                keystore.setCertificateEntry("ca", ca);
                trustManagerFactory.init(keystore);

                pendingContext.init(null, trustManagerFactory.getTrustManagers(), null);

                Logger.logError("[PushService] 证书加载完成");
                sslContext = pendingContext;
            }
        } catch (Exception ex) {
            Logger.logError("[getSSLContext]异常", ex);
        }

        return sslContext;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.logError("[PushService] onBind");
        // Returning null means clients can only start the service, never bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        Logger.logError("[PushService] onCreate");

        try {
            // If the HCE client is not initialized, the service stops before any connect or timer
            // is queued.
            boolean isIdle = HCEClientImpl.getInstance(this).isInitialized();
            if(!isIdle){
                this.stopSelf();
                return;
            }
            this.clientId = HceConfigDao.getCloudPushId(this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("[PushService] onCreate异常", e);
        }


        // The first connect runs on the executor, not on this lifecycle callback's thread.
        executor.execute(new ConnectTask(this));
        handler.sendMessageDelayed(handler.obtainMessage(), 1 * 60 * 1000);//获取消息，1分钟发一次消息
    }

    @Override
    public void onDestroy() {
        Logger.logError("[PushService] onDestroy");
        // Removing every pending message stops the one-minute loop; shutdownNow then interrupts
        // any running task.
        handler.removeCallbacksAndMessages(null);
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdownNow();
        }
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                mqttClient.disconnect();
            } catch (MqttException e) {
                Logger.logError("[PushService] onDestroy disconnect exception", e);
            }
        }
        mqttClient = null;
        Logger.logError("[PushService] onDestroy:mqttClient destroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logError("[PushService] onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and restarts the connect loop.
        return START_STICKY;
    }
}

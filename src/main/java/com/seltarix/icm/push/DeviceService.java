package com.seltarix.icm.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.bean.CardRMSessionSetup;
import com.seltarix.icm.hcelib.hce.bean.PushMessageConfirmReq;
import com.seltarix.icm.hcelib.hce.bean.PushMsgDetailReq;
import com.seltarix.icm.hcelib.hce.bean.activationProof;
import com.seltarix.icm.hcelib.hce.users.ActivationProofASK;
import com.seltarix.icm.hcelib.hce.users.PushMsgProcessor;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.activity.LoginActivity;
import com.seltarix.icm.icmapp.bean.PushMessage;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.qrpay.QRPaymentManager;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.StringUtil;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 推送服务: 连接消息服务器 (HBApplication.URL_MQTT), 订阅登出主题 icmapp/logout/<手机号> 和
 * qrc/{userpay,transfer,paying,wpossettle}/<ACCCODE>, 把收到的消息交给对应的处理者
 */
public class DeviceService extends Service implements MqttCallbackExtended {
    public static final String TAG = "DeviceService";

    // 云卡远程管理推送主题, 后接 libID
    private static final String HCE_TOPIC = "icmapp/hce/";

    /**
     * This is static so hceSubscribe() and pushMsg() can reach it. It belongs to whichever
     * instance is current.
     */
    private static MqttClient client;
    private static String androidId;
    // 最近创建的服务实例, 推送连接归它所有
    private static DeviceService current;

    private final IBinder binder = new MyBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public class MyBinder extends Binder {
        public DeviceService getService() {
            return DeviceService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Identifies this device so its own logout notices can be ignored.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        current = this;
        // Runs directly, not posted; the network work still happens on a new thread.
        connectInBackground.run();
    }

    // 联网不能在主线程
    private final Runnable connectInBackground = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, TAG).start();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (DeviceService.class) {
            // Only the current instance closes the connection, so an older instance destroyed late
            // cannot close a newer instance's client.
            if (current == this) {
                current = null;
                close(client);
                client = null;
            }
        }
    }

    private static void close(MqttClient c) {
        if (c != null) {
            try {
                if (c.isConnected()) {
                    c.disconnect();
                }
                c.close();
            } catch (Exception e) {
                Log.e(TAG, "断开推送连接失败", e);
            }
        }
    }

    private void connect() {
        try {
            MqttClient c;
            // 一个进程只保留一条推送连接, 属于最近创建的服务实例: 先关掉之前实例留下的连接
            synchronized (DeviceService.class) {
                // If a newer instance was created meanwhile, or this one was destroyed, this
                // instance does not connect. This check also stops retries queued before
                // onDestroy.
                if (current != this) {
                    return;
                }
                close(client);
                // A clean session keeps no subscriptions on the server, so connectComplete
                // subscribes again after every automatic reconnect.
                c = new MqttClient(HBApplication.URL_MQTT, MqttClient.generateClientId(), new MemoryPersistence());
                c.setCallback(this);
                client = c;
            }
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            // Connect timeout is 10 s and keep-alive is 60 s.
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(60);
            c.connect(options);
        } catch (Exception e) {
            Log.e(TAG, "连接推送服务器失败: " + HBApplication.URL_MQTT, e);
            // 首次连接失败时自动重连不会启动, 稍后再连
            mainHandler.postDelayed(connectInBackground, MqttConnectOptions.KEEP_ALIVE_INTERVAL_DEFAULT * 1000L);
        }
    }

    /**
     * 连接 (或自动重连) 成功后订阅本用户的主题
     */
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // Callbacks for a client that has since been replaced are ignored.
        if (current != this) {
            return;
        }
        Log.i(TAG, "推送服务器已连接: " + serverURI);
        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        // Payment topics are subscribed only when a login with an ACCCODE is stored.
        if (userInfo != null && !StringUtil.isBlank(userInfo.getACCCODE())) {
            String accCode = userInfo.getACCCODE();
            try {
                client.subscribe(new String[] {"qrc/userpay/" + accCode, "qrc/transfer/" + accCode,
                        "qrc/paying/" + accCode, "qrc/wpossettle/" + accCode});
            } catch (Exception e) {
                Log.e(TAG, "订阅付款主题失败", e);
            }
        }
        hceSubscribe();
        // 登出主题最后订阅: 订阅后本机发出的登录通知表示各主题都已订阅
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        PushService.getInstance().initMqttClient(client, androidId);
        String mobile = HBApplication.getMOBILENO();
        if (StringUtil.isBlank(mobile)) {
            // When the application has no mobile number, the number saved in preferences is used.
            mobile = preferences.getString("MOBILE", "");
        }
        PushService.getInstance().subscribeLogoutTopic(preferences, mobile);
    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.e(TAG, "推送连接断开", cause);
    }

    @Override
    public void messageArrived(final String topic, MqttMessage message) {
        if (current != this) {
            return;
        }
        final String msg = new String(message.getPayload(), java.nio.charset.Charset.forName("utf-8"));
        Log.i(TAG, "收到推送 " + topic);
        // Handling runs on the main thread, not on the MQTT callback thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(topic, msg);
            }
        });
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    private void handleMessage(String topic, String msg) {
        Context context = getApplicationContext();
        if (topic.startsWith("icmapp/logout/")) {
            PushMessage pushMessage = new Gson().fromJson(msg, PushMessage.class);
            // 本机登录时自己发出的通知不处理; 其它设备用同一手机号登录则本机下线
            if (pushMessage == null || pushMessage.getRnsMsg() == null
                    || TextUtils.equals(androidId, pushMessage.getRnsMsg().getDeviceId())) {
                return;
            }
            logout(context);
        } else if (topic.startsWith("qrc/userpay/") || topic.startsWith("qrc/wpossettle/")) {
            QRPaymentManager manager = QRPaymentManager.getInstance();
            manager.procPushMsg(HBApplication.getInstance(), context, msg, manager.PUSH_MSG_ICMAPP_PAY);
        } else if (topic.startsWith("qrc/transfer/")) {
            QRPaymentManager manager = QRPaymentManager.getInstance();
            manager.procPushMsg(HBApplication.getInstance(), context, msg, manager.PUSH_MSG_ICMAPP_TRANSFER);
        } else if (topic.startsWith(HCE_TOPIC)) {
            PushMessage pushMessage = new Gson().fromJson(msg, PushMessage.class);
            if (pushMessage == null || pushMessage.getRnsMsg() == null) {
                return;
            }
            CardRMSessionSetup cardRMSessionSetup = new CardRMSessionSetup();
            cardRMSessionSetup.setRNS_MsgID(pushMessage.getRnsMsg().getRNS_Msg());
            PushMsgDetailReq req = new PushMsgDetailReq();
            req.setCardRMSessionSetup(cardRMSessionSetup);
            new PushMsgProcessor().procPushMsg(HBApplication.getInstance(), context, req,
                    new CallbackAggregation.DataCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            Log.i(TAG, "云卡推送处理完成: " + result);
                            // 处理完的消息 (结果为 "消息ID#类型") 向服务器确认, 服务器不再保留
                            PushMessageConfirmReq confirm = new PushMessageConfirmReq();
                            confirm.setActivationProof(new activationProof());
                            confirm.getActivationProof().setUnionpayCardActivationProof("true");
                            // Only the part before the first '#' is sent; a result without '#' is
                            // sent whole.
                            confirm.getActivationProof().setRNS_MsgID(result.split("#")[0]);
                            new ActivationProofASK().activationProof(HBApplication.getInstance(), context, confirm,
                                    new CallbackAggregation.DataCallBack() {
                                        @Override
                                        public void onSuccess(String id) {
                                            Log.i(TAG, "云卡推送已确认: " + id);
                                        }

                                        @Override
                                        public void onFailure(int type, String errMsg) {
                                            Log.e(TAG, "云卡推送确认失败: " + errMsg);
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(int type, String errMsg) {
                            Log.e(TAG, "云卡推送处理失败: " + errMsg);
                        }
                    });
        } else if (topic.startsWith("qrc/paying/")) {
            QRPaymentManager manager = QRPaymentManager.getInstance();
            manager.procPushMsg(HBApplication.getInstance(), context, msg, manager.PUSH_MSG_ICMAPP_TRANSFER_PAYING);
        }
    }

    /**
     * 账号在其它设备登录: 退订并清除登录信息, 回到登录页面
     */
    private void logout(Context context) {
        PushService.getInstance().processLogout(PreferenceManager.getDefaultSharedPreferences(context));
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is required to start an activity from a service context. CLEAR_TASK removes the
        // activities of the logged-out session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // Stopping the service leads to onDestroy, which closes the push connection.
        stopSelf();
    }

    /**
     * 订阅本机HCE推送主题
     */
    public static void hceSubscribe() {
        // A local copy is used so a concurrent reset of the static field cannot change it between
        // the check and the subscribe.
        MqttClient c = client;
        String libId = HBApplication.getLibID();
        // Skipped quietly when unavailable; connectComplete subscribes again after each connect.
        if (c == null || !c.isConnected() || StringUtil.isBlank(libId)) {
            return;
        }
        try {
            c.subscribe(HCE_TOPIC + libId);
        } catch (Exception e) {
            Log.e(TAG, "订阅云卡推送主题失败", e);
        }
    }

    /**
     * 向主题发送一条推送
     */
    public static void pushMsg(String topic, String msg) {
        MqttClient c = client;
        // The message is dropped, not queued, while there is no connection.
        if (c == null || !c.isConnected()) {
            Log.e(TAG, "推送未连接, 消息未发送: " + topic);
            return;
        }
        try {
            c.publish(topic, new MqttMessage(msg.getBytes("utf-8")));
        } catch (Exception e) {
            Log.e(TAG, "推送消息发送失败: " + topic, e);
        }
    }
}

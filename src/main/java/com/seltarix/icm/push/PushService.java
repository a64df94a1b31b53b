/*
 * Manages per-user MQTT topic subscriptions through one shared client and device id set by
 * initMqttClient, which must follow getInstance; until then the client is null and the three topic
 * methods do nothing. On login, subscribeLogoutTopic moves the logout subscription to the new
 * mobile number, stores it as LAST_LOGIN_MOBILE and publishes a JSON message with the device id
 * and a random number to that topic. processLogout and processLogoutV later drop subscriptions
 * using the stored number or the application's mobile number.
 */
package com.seltarix.icm.push;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.bean.PushMessage;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.bean.rnsMsg;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.StringUtil;

import java.util.Random;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class PushService {
    public static final String TAG = "PushService";
    private static PushService instance;

    private MqttClient client;
    private String ANDROID_ID;
    private PushService() {
    }

    public static PushService getInstance() {
        if (instance == null) {
            synchronized (PushService.class) {
                // The second test inside the lock stops two threads that both passed the first one
                // from creating two instances.
                if (instance == null) {
                    instance = new PushService();
                }
            }
        }
        return instance;
    }

    public void initMqttClient(MqttClient client, String ANDROID_ID) {
        instance.client = client;
        instance.ANDROID_ID = ANDROID_ID;
    }

    /**
     * 订阅终端登出请求信息
     */
    public void subscribeLogoutTopic(SharedPreferences preferences, String loginMobile) {

        // Any failure is only printed, so an exception after the unsubscribe can leave the old
        // subscription dropped and LAST_LOGIN_MOBILE unchanged.
        if (client != null && client.isConnected() && !StringUtil.isBlank(loginMobile)) {
            try {
                String lastLoginMobile = preferences.getString("LAST_LOGIN_MOBILE", "");
                if (!StringUtil.isBlank(lastLoginMobile)) {
                    client.unsubscribe("icmapp/logout/" + lastLoginMobile);
                }
                client.subscribe("icmapp/logout/" + loginMobile);
                preferences.edit().putString("LAST_LOGIN_MOBILE", loginMobile).apply();
                String OFFTopicName = "icmapp/logout/" + loginMobile;
                PushMessage logoutPushBean = new PushMessage();
                rnsMsg rnsmsg = new rnsMsg();
                rnsmsg.setDeviceId(ANDROID_ID);
                // Leading zeros vanish, so the digits 01234567 are sent as "1234567".
                rnsmsg.setRNS_Msg(randomEight() + "");
                logoutPushBean.setRnsMsg(rnsmsg);
                String msg = new Gson().toJson(logoutPushBean);
                client.publish(OFFTopicName, new MqttMessage(msg.getBytes("utf-8")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void processLogout(SharedPreferences preferences) {

        if (client != null && client.isConnected()) {
            UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
            String accCode = userInfo.getACCCODE();
            // Without braces this if guards only the try below, so a blank account code skips just
            // the four qrc unsubscribes.
            if(!StringUtil.isBlank(accCode))
            try {
                client.unsubscribe("qrc/userpay/" + accCode);
                client.unsubscribe("qrc/transfer/" + accCode);
                client.unsubscribe("qrc/paying/" + accCode);
                client.unsubscribe("qrc/wpossettle/" + accCode);
            } catch (MqttException e) {
                Log.e(TAG, "mqtt unsubscribe failed." + e.getLocalizedMessage());
            }

            // Read before the clear below, which would erase the number needed for the
            // unsubscribe.
            String lastLoginMobile = preferences.getString("LAST_LOGIN_MOBILE", "");
            if (!StringUtil.isBlank(lastLoginMobile))
                try {
                    client.unsubscribe("icmapp/logout/" + lastLoginMobile);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            preferences.edit().clear().apply();
            // Written back after the full clear so the application's mobile number survives
            // logout.
            preferences.edit().putString("MOBILE", HBApplication.getMOBILENO()).apply();

        }

    }
    public void processLogoutV(SharedPreferences preferences) {

        if (client != null && client.isConnected()) {
            // Takes the number from the application instead of preferences, and leaves preferences
            // untouched.
            String lastLoginMobile = HBApplication.getMOBILENO();
            if (!StringUtil.isBlank(lastLoginMobile))
                try {
                    client.unsubscribe("icmapp/logout/" + lastLoginMobile);
                } catch (MqttException e) {
                    e.printStackTrace();
                }

        }

    }
    private int randomEight() {
        try {
            StringBuilder string = new StringBuilder();
            Random random = new Random();
            for (int i = 0; i < 8; i++) {
                string.append(random.nextInt(10));
            }
            // Eight digits are at most 99999999, which fits in an int, so parsing does not
            // overflow.
            return Integer.parseInt(string.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}

package com.seltarix.icm.push;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 推送服务。此处只有启动流程用到的成员（绑定、订阅、发送），由推送部分补全。
 */
public class DeviceService extends Service {
    private final IBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        public DeviceService getService() {
            return DeviceService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 订阅本机HCE推送主题
     */
    public static void hceSubscribe() {
    }

    /**
     * 向主题发送一条推送
     */
    public static void pushMsg(String topic, String msg) {
    }
}

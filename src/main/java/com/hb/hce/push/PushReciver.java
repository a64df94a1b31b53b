/*
 * Broadcast receiver that starts PushService for every broadcast delivered to it. Starting a
 * service that is already running only triggers onStartCommand again.
 */
package com.hb.hce.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hb.hce.util.Logger;

//收到广播后启动推送服务
public class PushReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logError("[PushReciver] onReceive====");
        context.startService(new Intent(context, PushService.class));
    }
}

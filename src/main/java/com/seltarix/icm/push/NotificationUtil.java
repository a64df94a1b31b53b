package com.seltarix.icm.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 通知栏消息: 点击通知打开给定的 Intent
 */
public class NotificationUtil {
	private static final String CHANNEL_ID = "icmapp_pay";
	// 每条通知一个编号, 后到的支付结果不覆盖先到的
	private static int notifyId = 0;

	public static synchronized void showNotification(Context context, String title, String text, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		notifyId++;
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, flags);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setContentIntent(pendingIntent);
		manager.notify(notifyId, builder.build());
	}
}

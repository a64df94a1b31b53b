/*
 * Android service that drives an hourly upgrade check through one static runnable posted on a
 * static Handler. Each start posts the runnable 3,600,000 ms later (1 × 60 × 60 × 1000). Each run
 * sends message 1 to MainActivity's handler when an instance exists, then posts itself again.
 * onDestroy removes all pending posts of the runnable.
 */
package com.seltarix.icm.icmapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.seltarix.icm.icmapp.activity.MainActivity;

/**
 * 应用自动升级Handler服务
 */
public class AppVersionUpdateHandlerService extends Service {
	// 每小时检测是否需要升级
	public static final long UPDATE_PERIOD = 1 * 60 * 60 * 1000;
	public static Handler versionUpdateHandler = new Handler();
	private static Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = AppVersionUpdateHandlerService.this;

		// 发送消息，开始检测是否需要自动升级
		versionUpdateHandler.postDelayed(versionUpdateRunnable, UPDATE_PERIOD);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (versionUpdateRunnable != null) {
			if (versionUpdateHandler != null) {
				versionUpdateHandler.removeCallbacks(versionUpdateRunnable);
			}
		}
	}

	/**
	 * The repost comes after the send. An exception from sending skips it, so the cycle stops
	 * until the service is started again.
	 */
	static Runnable versionUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// 发送消息，开始检测是否需要自动升级
				if (MainActivity.instance != null) {
					MainActivity.instance.myHandler.sendEmptyMessage(1);
				}
				versionUpdateHandler.postDelayed(this, UPDATE_PERIOD);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}

/*
 * Downloads an update package in the background, shows progress in status-bar notification 0, then
 * opens the file for install. onStartCommand builds the progress notification, reads the
 * downloadURL extra and starts AppUpdateRunnable on a new thread. That thread writes the file
 * through downloadUpdateFile and reports back only by sending messages to handler. handler runs on
 * the thread that constructed the service; it edits the shared contentView and builder and reposts
 * notification 0. It stops the service on success or error.
 */
package com.seltarix.icm.icmapp.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.AboutActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

/**
 * 应用自动升级服务类
 */

public class AppVersionUpdateService extends Service {

	RemoteViews contentView;

	private static Context context;
	private Intent updateIntent;
	private PendingIntent pendingIntent;

	private NotificationCompat.Builder builder;
	private NotificationManager notificationManager;

	/**
	 * Message codes for handler. DOWN_PROCESS carries an Integer percent in obj; the other two
	 * codes carry nothing.
	 */
	private static final int DOWN_ERROR = 0;
	private static final int DOWN_OK = 1;
	private static final int DOWN_PROCESS = 2;

	String downloadURL;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = AppVersionUpdateService.this;
		Log.e("tag", "AppVersionUpdateService onCreate()");
		// 创建通知栏
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 自定义Intent，并设置Intent启动的组件
		updateIntent = new Intent(this, AboutActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		// 定义Notiification的各种属性
		builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon1) // 设置最顶部状态栏小图标
				.setContentTitle("") // 设置下拉列表里的标题
				.setContentText("") // 设置上下文内容
				.setContentIntent(pendingIntent); // 设置intent

		contentView = new RemoteViews(getPackageName(),
				R.layout.notification_item);
		contentView.setTextViewText(R.id.content_view_text1,
				getResources().getString(R.string.string_download_progress));
		contentView.setProgressBar(R.id.content_view_progress, 100, 0, false);
		builder.setContent(contentView); // 进度条
		notificationManager.notify(0, builder.build());

		downloadURL = intent.getStringExtra("downloadURL");

		new Thread(new AppUpdateRunnable()).start();

		return START_NOT_STICKY;
	}

	public class AppUpdateRunnable implements Runnable {
		@Override
		public void run() {
			// The DOWN_OK branch rebuilds this same path and file name to find the download, so
			// the two must stay in step.
			String path = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "com" + File.separator + "seltarix"
					+ File.separator + "ICMApp";
			File file = new File(path, HBApplication.getUserInfo().getFILENAME());
			if (!file.exists()) {
				file.getParentFile().mkdirs();// 创建目录文件
			}
			try {
				// A zero result sends no DOWN_OK. A failure has already sent DOWN_ERROR; an empty
				// body sends no message at all.
				if (downloadUpdateFile(downloadURL, file) > 0) {
					handler.sendEmptyMessage(DOWN_OK);// 下载成功才发送此消息
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	}

	/**
	 * 连接远程URL下载
	 */
	public long downloadUpdateFile(String down_url, File file)
			throws Exception {
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpResponse httpResponse = null;
		FileOutputStream fos = null;
		InputStream is = null;

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(down_url);

		int msgid = 0;
		try {
			httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			// getContentLength is negative when the server gives no length.
			updateTotalSize = (int) httpEntity.getContentLength();
			is = httpEntity.getContent();
			fos = new FileOutputStream(file, false);
			byte buf[] = new byte[1024];

			do {
				int numread = is.read(buf);
				if (numread <= 0) {
					break;
				}
				fos.write(buf, 0, numread);
				totalSize += numread;
				// Progress is reported only while the byte count stays within the declared length.
				// With a negative length no progress message is ever sent.
				if (totalSize <= updateTotalSize) {
					float count = Float.valueOf(updateTotalSize);
					DecimalFormat df = new DecimalFormat( "0" );
					// Long multiply, then float division, then rounding to a whole number by the
					// "0" pattern. Example: 1024 of 2048 bytes gives 102400 / 2048.0 = 50.0,
					// formatted as "50".
					String progress = df.format(totalSize * (long) 100 / count);
					int result = Integer.parseInt(progress);
					// Throttle: a message is sent once the percent reaches msgid × 10, and msgid
					// then rises by one. With 2048 bytes read in two 1 KB chunks, the first sends
					// 50 (≥ 0) and the second sends 100 (≥ 10).
					if (result >= (msgid * 10)) {
						Message msg = new Message();
						msg.what = DOWN_PROCESS;
						msg.obj = result;
						handler.sendMessage(msg);
						msgid++;
					}
				}
			} while (true);
			is.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			// 下载中断时不能当作成功处理
			totalSize = 0;
			handler.sendEmptyMessage(DOWN_ERROR);
		}
		return totalSize;
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_PROCESS:
				contentView.setTextViewText(
						R.id.content_view_text1,
						getResources().getString(
								R.string.string_download_now)
								+ msg.obj + "%");
				contentView.setProgressBar(R.id.content_view_progress, 100,
						(Integer) msg.obj, false);
				notificationManager.notify(0, builder.build());
				break;
			// Stops the service, then opens the installer view for the downloaded file. It also
			// points the notification's tap action at the same intent and marks the notification
			// to dismiss itself.
			case DOWN_OK:
				stopSelf(); // 停止service
				String path = Environment.getExternalStorageDirectory()
						.getPath() + File.separator + "com" + File.separator
						+ "seltarix" + File.separator + "ICMApp";
				File imageFile = new File(path, HBApplication.getUserInfo().getFILENAME());
				// 安装
				Intent intent = getFileIntent(imageFile);
				context.startActivity(intent);
				pendingIntent = PendingIntent.getActivity(
						AppVersionUpdateService.this, 0, intent, 0);
				builder.setContentIntent(pendingIntent);
				builder.setAutoCancel(true);
				contentView.setTextViewText(R.id.content_view_text1,
						getResources()
								.getString(R.string.string_download_success));
				notificationManager.notify(0, builder.build());
				break;
			case DOWN_ERROR:
				stopSelf(); // 停止service
				contentView.setTextViewText(R.id.content_view_text1,
						getResources().getString(
								R.string.string_download_fail));
				notificationManager.notify(0, builder.build());
				builder.setAutoCancel(true);
				break;
			default:
				stopSelf(); // 停止service
				break;
			}
		}
	};

	/**
	 * 根据安装包文件取出Intent
	 */
	public static Intent getFileIntent(File file) {
		// FLAG_ACTIVITY_NEW_TASK is what lets this intent be started from a non-activity context
		// such as this service.
		Uri uri = Uri.fromFile(file);
		String type = getMIMEType(file);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, type);
		return intent;
	}

	public static String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length());

		/* 依扩展名的类型决定MimeType */
		if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*/*";
		}
		return type;
	}
}

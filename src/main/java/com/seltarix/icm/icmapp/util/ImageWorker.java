/*
 * Loads MediaStore mini thumbnails on one background thread and posts each one to its ImageView on
 * the main thread, showing the placeholder meanwhile. setPauseWork holds tasks that have not
 * started yet, and setExitTasksEarly makes them skip. The view's tag carries the requested id, so
 * a recycled view rebound to another id drops stale results.
 */
package com.seltarix.icm.icmapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程读取本地图片的缩略图并显示；滚动时可暂停，页面退出时可提前结束
 */
public class ImageWorker {
	private final Context mContext;
	/**
	 * A single worker thread, so thumbnails decode in the order loadImage was called.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Object pauseLock = new Object();
	private Bitmap loadBitmap;
	private boolean pauseWork;
	private volatile boolean exitTasksEarly;

	public ImageWorker(Context context) {
		mContext = context;
	}

	/** 加载完成前显示的图片 */
	public void setLoadBitmap(Bitmap bitmap) {
		loadBitmap = bitmap;
	}

	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			if (!pause) {
				pauseLock.notifyAll();
			}
		}
	}

	public void setExitTasksEarly(boolean exit) {
		exitTasksEarly = exit;
		// Wakes tasks blocked in the pause loop so they see the exit flag and return.
		setPauseWork(false);
	}

	/** 载入 MediaStore 中编号为 origId 的图片的缩略图 */
	public void loadImage(final long origId, final ImageView imageView) {
		imageView.setImageBitmap(loadBitmap);
		// The tag records the latest request; the worker and the main-thread post both compare
		// against it, before decoding and before showing.
		imageView.setTag(origId);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (pauseLock) {
					// A loop, not an if: a wake-up while still paused waits again.
					while (pauseWork && !exitTasksEarly) {
						try {
							pauseLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (exitTasksEarly || !Long.valueOf(origId).equals(imageView.getTag())) {
					return;
				}
				final Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), origId,
						MediaStore.Images.Thumbnails.MINI_KIND, null);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && !exitTasksEarly && Long.valueOf(origId).equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}

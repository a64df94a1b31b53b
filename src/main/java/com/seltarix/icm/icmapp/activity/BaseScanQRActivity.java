/*
 * Runs QR scanning for subclasses. The camera previews into surfaceView, single frames are fetched
 * with one-shot callbacks, zxing decodes them on a background HandlerThread, and results are
 * posted back to the main thread. A frame that fails to decode requests the next one at once; a
 * successful decode stops the loop until the subclass calls reScan. onResume and onPause create
 * and tear down the camera and the decode thread, and the camera opens only once the surface
 * exists.
 */
package com.seltarix.icm.icmapp.activity;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫码基类: 打开相机预览到 surfaceView, 逐帧交给 zxing 解码, 解码成功后把结果交给子类的 handleResult;
 * 子类处理完如需继续扫描调用 reScan()
 */
public abstract class BaseScanQRActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private static final String TAG = "BaseScanQRActivity";

	// 相机预览控件, 由子类在 setContentView 后赋值
	protected SurfaceView surfaceView;
	// 扫描效果控件
	protected AutoScannerView scanView;

	private Camera camera;
	/**
	 * Records whether the preview surface exists, so onResume can either open the camera right
	 * away or wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One reader serves every frame; decodes run one at a time on the single decode thread, and
	 * reset in finally clears its state between frames.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	/**
	 * 处理解码结果
	 *
	 * @param result  zxing 解码结果
	 * @param barcode 解码所用画面的缩略图
	 */
	protected abstract void handleResult(Result result, Bitmap barcode);

	@Override
	protected void onResume() {
		super.onResume();
		decodeThread = new HandlerThread(TAG);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		if (surfaceView != null) {
			SurfaceHolder holder = surfaceView.getHolder();
			if (hasSurface) {
				openCamera(holder);
			} else {
				// With no surface yet, the callback is registered so that surfaceCreated opens the
				// camera later.
				holder.addCallback(this);
			}
		}
	}

	@Override
	protected void onPause() {
		// The camera is released first, before the decode thread quits and before the superclass
		// pause.
		closeCamera();
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
		}
		if (!hasSurface && surfaceView != null) {
			// The callback is removed only when it was waiting for a surface; if the surface still
			// exists the callback stays, so surfaceDestroyed can later clear hasSurface.
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening twice if the surface is reported again.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		// Returns early when a camera is already open, so repeated resume and surface events never
		// open a second one.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open() returns null on a device without a back-facing camera; the method then
			// simply returns with no scanning.
			if (camera == null) {
				return;
			}
			camera.setPreviewDisplay(holder);
			// Rotates the on-screen preview for portrait; the byte order of frames passed to
			// onPreviewFrame is not changed by this call.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			// Requests the first frame once the preview is running.
			reScan();
		} catch (Exception e) {
			Log.e(TAG, "打开相机失败", e);
			// Any failure releases whatever was opened, so a later resume can try again from a
			// clean state.
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The preview callback is cleared before stopping, so no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 重新开始扫描: 请求下一帧预览画面
	 */
	public void reScan() {
		if (camera != null) {
			// One-shot delivery: only the next frame comes, so every decode attempt must request
			// the following one.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// Frames arriving before the decode handler exists, or without a camera, are dropped and
		// no next frame is requested.
		if (decodeHandler == null || cam == null) {
			return;
		}
		// The preview size is read here, before posting, so the decode thread works from the size
		// object and never touches the camera.
		final Camera.Size size = cam.getParameters().getPreviewSize();
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				decode(data, size.width, size.height);
			}
		});
	}

	private void decode(byte[] data, int width, int height) {
		// The crop is the whole frame (left 0, top 0, full width and height), and the bytes are
		// read as Y-plane luminance without horizontal reversal.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
				height, false);
		try {
			final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// The thumbnail is rendered from the same luminance source that was decoded.
			final Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// handleResult runs on the main thread, and scanning stays paused until the
					// subclass calls reScan.
					handleResult(result, thumbnail);
				}
			});
		} catch (ReaderException e) {
			// 本帧未识别出条码, 继续取下一帧
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					reScan();
				}
			});
		} finally {
			// Runs after each attempt, success or failure, so no reader state carries over to the
			// next frame.
			reader.reset();
		}
	}
}

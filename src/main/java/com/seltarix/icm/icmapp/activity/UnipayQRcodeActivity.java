/*
 * Displays a payment code as both a QR code and a barcode, taking code strings from
 * QRPaymentManager. onResume calls checkApplyCode. With no cached codes, it requests a batch
 * behind a progress dialog and starts the refresh timer on success; otherwise it starts the timer
 * directly. The timer fires at once and then every minute, posting synchUpdateCodeImg to the main
 * thread. That method takes the next code, redraws it, and requests more codes when few remain.
 * Tapping the hint text or the barcode asks for landscape, and onConfigurationChanged then shows
 * the barcode full-screen in a popup. Tapping the QR shows it full-screen, and dismissing the
 * popup returns to portrait. onPause stops the timer.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.QRCodeUtil;
import com.google.zxing.WriterException;
import com.seltarix.icm.hcelib.util.DensityUtil;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.OnMultiClickListener;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.entity.resp.DoorRsp;
import com.seltarix.icm.icmapp.qrpay.AsyncCallBack;
import com.seltarix.icm.icmapp.qrpay.QRPaymentManager;
import com.seltarix.icm.icmapp.qrpay.bean.UserPayCodeCreateReq;
import com.seltarix.icm.icmapp.util.IPhoneDialogUtil;
import com.seltarix.icm.icmapp.util.InternetUtil;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ViewUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 银联付款码界面
 */
public class UnipayQRcodeActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "QRPaymentActivity";
	private Context mContext;
	private TextView mark_text;
	private ImageView qrcodeImg;
	private TextView tvTitle, tvBottom, tvName, tvLimitTime;
	private TextView code_update_text;
	private TextView titleRight;
	private ICMProgressDialog m_pDialog;

	/**
	 * The task and the timer are created together in initUpdateCodeTimer and cleared together when
	 * paused.
	 */
	private TimerTask mTimerTask;
	private Timer mTimer;

	private Bitmap mNewQrImage;
	private ImageView ivAdd;
	private ImageView barcode_img;
	private LinearLayout qr_layout;
	/** 二维码文本内容 */
	private String contentQRCode = "";
	private ImageView winImgView;
	private TextView winTextView;
	private PopupWindow fullImageWindow;

	/**
	 * This records which kind of code the full-screen popup is showing, so a timed refresh redraws
	 * the same kind.
	 */
	private boolean isShowQR;
	/**
	 * True only between onResume and onPause. The apply callback checks it so a late reply cannot
	 * start the timer while paused.
	 */
	private boolean mResumed;

	private RelativeLayout rlVisitor;
	/**
	 * This is created on the main thread, so runnables posted from the Timer thread can touch
	 * views.
	 */
	private Handler handler = new Handler();
	/**
	 * Loaded in onCreate. Its ACCCODE goes into every code request.
	 */
	private UserInfo userInfo= null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_unipay);

		// On API 19 and above, the status bar is made translucent and tinted with the header
		// colour.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_bg_blue);
		}

		mContext = this;
		qrcodeImg = (ImageView) findViewById(R.id.qrcode_img);
		barcode_img = (ImageView) findViewById(R.id.barcode_img);
		mark_text = (TextView) findViewById(R.id.mark_text);
		code_update_text = (TextView) findViewById(R.id.code_update_text);
		qr_layout=(LinearLayout)findViewById(R.id.qr_layout);
		// Hidden until makeQrCode draws the first code.
		qr_layout.setVisibility(View.GONE);
		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle("正在加载");

		mark_text.setText("点击可查看银联码数字");
		code_update_text.setText("银联码每分钟更新,请当面使用勿泄漏");

		// 初始化标题
		((TextView) findViewById(R.id.header_white_title)).setText("银联码");
		// This must be loaded before onResume, which sends userInfo.getACCCODE() in code requests.
		userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
		// 初始化控件和按钮
		findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only the orientation is requested here. The resulting configuration change is what shows
		// the barcode full-screen.
		mark_text.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			}
		});
		barcode_img.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});
		// The popup views must exist before any update or click path uses them.
		initPopWindow();// 初始化全屏显示二维码

		qrcodeImg.setOnClickListener(this);
	}

	public static boolean saveImg(Context context, Bitmap bitmap, String fileName) {
		try {
			boolean success = false;
			if (bitmap != null) {
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(fileName))) {
					success = true;
				}
			}
			return success;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void checkApplyCode() {

		// This is the number of codes still cached locally. Zero means nothing can be shown until
		// a request succeeds.
		int codeNum = QRPaymentManager.getInstance().getAvailUnipayUserPayCode(mContext);
		if (codeNum == 0) {
			qr_layout.setVisibility(View.GONE);
			m_pDialog.show();
			UserPayCodeCreateReq req = new UserPayCodeCreateReq();
			req.setAcodeId(userInfo.getACCCODE());
			// 申请银联码
			QRPaymentManager.getInstance().applyUnipayUserPayCode(mContext, req, new AsyncCallBack() {
				@Override
				public void onCompleted(boolean success, Object obj) {
					// The dialog is hidden on both success and failure.
					m_pDialog.hide();
					if (success) {
						// If the activity paused during the request, the timer is not started
						// here, and the next onResume repeats the check.
						if (mResumed) {
							initUpdateCodeTimer();
						}
					} else {
						// 展示错误提示
						String netStr = "服务器请求异常";
						if (!InternetUtil.isNetWorking(UnipayQRcodeActivity.this)) {
							netStr = "暂无可用银联码，请检查网络！";
						}
						// "Cancel" closes the screen. "Retry" runs checkApplyCode again, which
						// recounts the cached codes and requests again if none remain.
						IPhoneDialogUtil.showDialog(mContext, "错误提示", netStr, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								IPhoneDialogUtil.dismissDialog();
								finish();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								IPhoneDialogUtil.dismissDialog();
								checkApplyCode();
							}
						}, "取消", "重试");
					}
				}
			}, false);
		} else {
			// 初始化轮询任务
			initUpdateCodeTimer();
		}
	}

	/**
	 * 刷新访客邀请码界面
	 */
	public void refreshUi(DoorRsp response) {
		titleRight.setVisibility(View.VISIBLE);
		rlVisitor.setVisibility(View.VISIBLE);
		tvBottom.setText("保存到相册");
		tvName.setText(response.getVISITORNAME());
		tvLimitTime.setText(response.getVALIDDATE());
		ivAdd.setVisibility(View.GONE);
		tvTitle.setText("邀请码");
	}

	/**
	 * 初始化银联码更新定时器
	 */
	private void initUpdateCodeTimer() {
		// Any previous timer is cancelled first so that two schedules never overlap after a retry.
		if (mTimer != null && mTimerTask != null) {
			mTimer.cancel();
			mTimer = null;
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				synchUpdateCodeImg();
			}
		};
		// The zero delay draws a code immediately, and it is then refreshed every 60,000 ms.
		mTimer.schedule(mTimerTask, 0, 60 * 1000);
	}

	/**
	 * 同步更新银联码
	 */
	private void synchUpdateCodeImg() {
		// This runs on the Timer thread, so all work is posted to the main-thread handler.
		handler.post(new Runnable() {
			public void run() {
				// Offline path: with no codes left, the codes are hidden and the error dialog
				// offers cancel or retry. A cached code is still taken and drawn if one exists.
				if (!InternetUtil.isNetWorking(UnipayQRcodeActivity.this)) {
					int codeNum = QRPaymentManager.getInstance().getAvailUnipayUserPayCode(mContext);
					if (codeNum == 0) {
						qr_layout.setVisibility(View.GONE);
						String netStr = "暂无可用银联码，请检查网络！";
						IPhoneDialogUtil.showDialog(mContext, "错误提示", netStr, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								IPhoneDialogUtil.dismissDialog();
								finish();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								IPhoneDialogUtil.dismissDialog();
								checkApplyCode();
							}
						}, "取消", "重试");
					}

					String code = QRPaymentManager.getInstance().getUnipayUserPayCode(mContext);
					// Only a non-empty code replaces contentQRCode; otherwise the previous image
					// stays on screen.
					if (null != code && !code.equals("")) {
						contentQRCode = code;
						updateCodeImg();
					}
				} else {
					String code = QRPaymentManager.getInstance().getUnipayUserPayCode(mContext);
					if (null != code && !code.equals("")) {
						contentQRCode = code;
						updateCodeImg();
					}
					int codeNum = QRPaymentManager.getInstance().getAvailUnipayUserPayCode(mContext);
					// Online path: after a code is taken, more are requested once 5 or fewer
					// remain. For example, a count of 5 triggers a request and a count of 6 does
					// not.
					if (codeNum <= 5) {
						UserPayCodeCreateReq req = new UserPayCodeCreateReq();
						req.setAcodeId(userInfo.getACCCODE());
						// 申请银联码
						QRPaymentManager.getInstance().applyUnipayUserPayCode(mContext, req, new AsyncCallBack() {
							@Override
							public void onCompleted(boolean success, Object obj) {
								if (success) {
									Log.i(TAG, "银联码申请成功");
								} else {
									Log.e(TAG, "银联码申请失败");
									// On a failed top-up, the codes are hidden and the same
									// cancel/retry dialog is shown.
									qr_layout.setVisibility(View.GONE);
									// 展示错误提示
									String netStr = "服务器请求异常";
									if (!InternetUtil.isNetWorking(UnipayQRcodeActivity.this)) {
										netStr = "暂无可用银联码，请检查网络！";
									}
									IPhoneDialogUtil.showDialog(mContext, "错误提示", netStr, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											IPhoneDialogUtil.dismissDialog();
											finish();
										}
									}, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											IPhoneDialogUtil.dismissDialog();
											checkApplyCode();
										}
									}, "取消", "重试");
								}
							}
						}, true);
					}

				}
			}
		});
	}

	/**
	 * 生成二维码和条形码
	 */
	private void makeQrCode() {
		// The layout is made visible first, since it starts hidden and may have been hidden by an
		// error path.
		if (qr_layout.getVisibility() == View.GONE) {
			qr_layout.setVisibility(View.VISIBLE);
		}

		try {
			// 获取屏幕宽/高
			final int w = ViewUtils.getScreenWidth(mContext);
			final int h = ViewUtils.getScreenHeight(mContext);

			// 创建二维码的宽度
			final int qrcodeW = (int) (w * 0.6);

			// For example, a 1080×1920 screen gives a 1026×288 barcode and a 648 px QR bitmap. The
			// QR view is then sized to half the screen width and scales the bitmap.
			final int barcodeH = (int) (h * 0.15);
			final int barcodeW = (int) (w * 0.95);

			// Any encoding or layout exception is only printed, leaving the previous images in
			// place.
			Bitmap bmp = QRCodeUtil.creatBarcode(mContext, contentQRCode, barcodeW, barcodeH, false);
			barcode_img.setImageBitmap(bmp);

			ViewGroup.LayoutParams linearParams = barcode_img.getLayoutParams(); // 取条形码控件当前的布局参数
			linearParams.height = barcodeH;// 控件的高设为条形码高度
			linearParams.width = barcodeW;// 控件的宽设为条形码宽度
			barcode_img.setLayoutParams(linearParams);

			// 获得图片的布局参数属性
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) qrcodeImg.getLayoutParams();

			lp.height = (DensityUtil.getScreenWidthNew(this)) / 2;
			lp.width = (DensityUtil.getScreenWidthNew(this)) / 2;
			qrcodeImg.setLayoutParams(lp);
			qrcodeImg.setImageBitmap(QRCodeUtil.createQRCode(contentQRCode, qrcodeW));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateCodeImg() {
		// While the popup is showing, only the kind of code it currently displays is redrawn.
		// Otherwise the in-page pair is redrawn.
		if (fullImageWindow != null && fullImageWindow.isShowing()) {
			if (isShowQR) {
				fullShowQrImg();
			} else {
				fullShowBarImg();
			}

		} else {
			makeQrCode();
		}

	}

	// 初始化全屏显示二维码
	@SuppressLint("InflateParams")
	private void initPopWindow() {
		// Inflated without a parent because the view is owned by a full-screen PopupWindow.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_image_full, null);
		winTextView = (TextView) view.findViewById(R.id.code_text);
		winTextView.setTextColor(Color.parseColor("#e0483e"));
		// 对应layout中的 widget id
		winImgView = (ImageView) view.findViewById(R.id.code_img);
		// 第一个参数是布局view, 2和3分别是宽和高
		fullImageWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置背景颜色
		fullImageWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Tapping anywhere in the popup restores portrait and closes it.
		view.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				fullImageWindow.dismiss();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qrcode_img:
			fullShowQrImg();
			break;
		case R.id.header_white_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	// 全屏二维码
	private void fullShowQrImg() {
		// In full-screen QR mode the caption is hidden, and the QR is 75% of the screen width, for
		// example 810 px on a 1080 px wide screen.
		winTextView.setVisibility(View.GONE);

		// 获取屏幕宽
		final int w = ViewUtils.getScreenWidth(mContext);

		// 创建二维码的宽度
		final int qrcodeW = (int) (w * 0.75);

		try {
			Bitmap newBitmap = QRCodeUtil.createQRCode(contentQRCode, qrcodeW);
			winImgView.setImageBitmap(newBitmap);

		} catch (WriterException e) {
			e.printStackTrace();
		}

		// The flag is set before showing, so the next timed refresh redraws the QR.
		isShowQR = true;
		fullImageWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.CENTER, 0, 0);
	}

	// 横屏条形码
	private void fullShowBarImg() {
		winTextView.setVisibility(View.VISIBLE);
		winTextView.setText(getString(R.string.lable_nick_notice1));

		// 获取屏幕宽/高
		final int h = ViewUtils.getScreenHeight(mContext);
		final int w = ViewUtils.getScreenWidth(mContext);

		// 创建条形码的宽/高
		final int barcodeH = (int) (h * 0.45);
		final int barcodeW = (int) (w * 0.75);

		winImgView.setImageBitmap(QRCodeUtil.creatBarcode(mContext, contentQRCode, barcodeW, barcodeH, true));

		isShowQR = false;

		fullImageWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientations other than landscape are handled like portrait and redraw the in-page
		// codes.
		boolean isLandscape = false;
		// 检测屏幕的方向：纵向或横向
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏
			isLandscape = true;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏
			isLandscape = false;
		}
		if (isLandscape) {
			fullShowBarImg();
		} else {
			makeQrCode();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the popup and restores portrait; only a second press leaves the
		// activity.
		if (fullImageWindow != null && fullImageWindow.isShowing()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			fullImageWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mResumed = true;
		checkApplyCode();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing this flag prevents a pending apply callback from restarting the timer while
		// paused.
		mResumed = false;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress dialog is dismissed so it does not outlive the activity.
		if (m_pDialog != null) {
			m_pDialog.dismiss();
		}
	}
}

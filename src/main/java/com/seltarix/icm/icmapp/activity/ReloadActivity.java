/*
 * Loads a queue of pending wallet records (the "retrolist" extra) onto one card, one record at a
 * time, then opens OperationResultActivity with a summary and finishes. onCreate picks a card
 * reader by the card's media value and, once a reader or BLE device is ready, posts message -1 to
 * processHandler. processHandler drives each record through a chain of numbered messages: read and
 * verify the card, raise its control number if needed, ask the server for a load script, write
 * that script to the card, then confirm the outcome to the server. The fields cardCurCtrlNo,
 * ctrlNoAdded, getMac2Called, errorCode and curLoadListIndex carry state between those steps. isQC
 * selects the recharge or the subsidy endpoints and the matching control number.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltarix.icm.blelib.comm.LAwatch.BLEReadCardOperatorImpl;
import com.seltarix.icm.blelib.comm.LAwatch.EmptyCircleOperator;
import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.hcelib.hce.activity.ReadHceCardOperatorImpl;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.CommonInfoReq;
import com.seltarix.icm.icmapp.bean.DeviceInfo;
import com.seltarix.icm.icmapp.bean.ECLOADInitResultInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.entity.req.EncryptRandomReq;
import com.seltarix.icm.icmapp.entity.req.QCReloadConfirmReq;
import com.seltarix.icm.icmapp.entity.req.QCRetroCollectionReq;
import com.seltarix.icm.icmapp.entity.req.SubsidyCollectionReq;
import com.seltarix.icm.icmapp.entity.req.SubsidyLoadConfirmReq;
import com.seltarix.icm.icmapp.entity.resp.EncryptRandomRsp;
import com.seltarix.icm.icmapp.entity.resp.QCRetroCollectionResp;
import com.seltarix.icm.icmapp.entity.resp.QCRetroCollectionconfirmResp;
import com.seltarix.icm.icmapp.entity.resp.RetroInfo;
import com.seltarix.icm.icmapp.entity.resp.RspnInfo;
import com.seltarix.icm.icmapp.nfc.NFCBaseActivity;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.EnumDeviceType;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.icmlib.ReadCardOperatorImpl;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 电子钱包补登界面
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class ReloadActivity extends NFCBaseActivity implements
		OnClickListener {
	private static final String TAG = "ReloadActivity";

	private ImageView header_white_btn_back;
	private TextView header_white_title;
	// 功能描述
	private TextView text;
	// 卡片读取方式的图片
	private ImageView image;

	// Read once in onCreate from HBApplication.getOrgOfflineAID() and passed to every readCard
	// call that takes an AID argument.
	private String AID;
	// Copied from cardInfo at the start of readCardInfo, not read back from the card, and sent
	// with the random-encryption and recharge collection requests.
	private String cardSerialNo;
	// Control number read from the card as a hexadecimal string, recharge or subsidy by isQC; null
	// until the first successful read in readCardInfo.
	private String cardCurCtrlNo;
	// Replaced in onCreate by the "retrolist" extra. curLoadListIndex points at the record in
	// progress and grows only when message 8 reports success, so it also counts records loaded;
	// the summaries print it and loadList.size() minus it.
	private List<RetroInfo> loadList = new ArrayList<RetroInfo>();
	protected int curLoadListIndex;
	// Selects the recharge path (loadBoardReceive, loadBoardConfirm, LOAD_LIST) or the subsidy
	// path (receiveSubsidy, subsidyResult, SUBSIDY_LIST); defaults to true when the extra is
	// absent.
	private boolean isQC;
	private ICMProgressDialog m_pDialog;
	private EmptyCircleOperator eco;
	// Assigned in onCreate by card media. Every card read and write in the flow goes through it,
	// so the media branches differ mainly in this object and in how the run is started.
	private ReadCardOperator readCard;
	private CardInfo cardInfo;
	private String cardMedia;
	Context mContext;
	// Terminal address taken from the default entry of the saved "DEVICE" list, or from
	// DeviceChooseActivity through onActivityResult.
	private String deviceAddress;
	// Address of the BLE device last reported by a scan or passed to message 11; readCardInfo
	// saves it against the card once the serial number matches, and the 10-second timer compares
	// it with takeAddress.
	private String address;
	LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();
	// Reset for each record and set only when the collection request returns "AAAAAAA"; while
	// false, ReloadConfirm answers locally and calls no server.
	private boolean getMac2Called = false;
	// True once the control number has been written for the current record. The failure paths of
	// messages 5, 6 and 7 use it to choose between a rollback through message 1 with arg1 -1 and a
	// direct confirm with state "1". Message -1 resets it to false.
	private boolean ctrlNoAdded = true;
	// Server return code from a rejected collection request; reset to null per record and passed
	// to the result screens that accept it.
	private String errorCode = null;
	// 手环
	private String takeAddress;
	private Timer timer;
	private TimerTask timerTask;
	private BluetoothAdapter mBluetoothAdapter;

	// Only logs messages 0 and 35; on 35 it also disconnects HBApplication.mIcmLib.
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // CCB_OK
				Log.e(TAG, "CCB_OK is called");
				break;
			case 35: // OK_CARD_INFO
				Log.e(TAG, "OK_CARD_INFO is called");
				HBApplication.mIcmLib.disConnect();
				break;
			default:
				break;
			}
		}
	};

	// Requires the "cardInfo" extra, since a missing one fails at getCARDMEDIA. Only the "云卡"
	// branch starts processing at once; the others wait for an NFC event, a button press or a
	// connection callback.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_recharge);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);
		}
		mContext = this;

		// headtitle
		header_white_btn_back = (ImageView) this
				.findViewById(R.id.header_white_btn_back);
		header_white_title = (TextView) this
				.findViewById(R.id.header_white_title);
		header_white_title.setText("补登");

		header_white_btn_back.setOnClickListener(this);

		text = (TextView) findViewById(R.id.text_prompt);
		image = (ImageView) findViewById(R.id.image_type_recharge);
		Button btnStart = (Button) findViewById(R.id.btn_card_ready);

		// Starting at zero makes loadList.get(0) the first record processed and the summary count
		// start from none loaded.
		curLoadListIndex = 0;

		Intent intent = getIntent();
		cardInfo = (CardInfo) intent.getSerializableExtra("cardInfo");
		loadList = (List<RetroInfo>) intent.getSerializableExtra("retrolist");
		isQC = intent.getBooleanExtra("isQC", true);

		eco = new EmptyCircleOperator(mContext);
		AID = HBApplication.getOrgOfflineAID();
		cardMedia = cardInfo.getCARDMEDIA();

		m_pDialog = new ICMProgressDialog(this);

		// Media values are compared with equals; a value other than these three leaves readCard
		// null and starts nothing.
		if (cardMedia.equals("大卡")) {
			readCard = new ReadCardOperatorImpl(mContext);
			EnumDeviceType type = getSupportDeviceType();
			// NFC waits for the base activity's NFChandler, isDevice waits for the button, and
			// isNotNFCDevice only shows a failure screen.
			switch (type) {
			case isNFC:
				text.setText(R.string.swipe_card_tip);
				image.setImageResource(R.drawable.img_card_reader_tips);
				initReaderCardHandler();
				break;
			case isDevice:
				text.setText(R.string.open_terminal_tip);
				image.setImageResource(R.drawable.img_terminal_reader);

				btnStart.setVisibility(View.VISIBLE);
				btnStart.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						SharedPreferences sharedPref = PreferenceManager
								.getDefaultSharedPreferences(ReloadActivity.this);
						// The "DEVICE" preference holds a JSON list of DeviceInfo; the first entry
						// flagged isISDEFAULT supplies deviceAddress, and with none flagged
						// deviceAddress keeps its previous value.
						String devices = sharedPref.getString("DEVICE", "");
						Gson gson = new Gson();
						if (devices != null && !"".equals(devices)) {
							deviceList = gson.fromJson(devices,
									new TypeToken<LinkedList<DeviceInfo>>() {
									}.getType());

							int j;
							for (j = 0; j < deviceList.size(); j++) {
								DeviceInfo tem = deviceList.get(j);
								if (tem.isISDEFAULT()) {
									deviceAddress = tem.getADDRESS();
									break;
								}
							}
							LogUtil.d(TAG, "=== deviceAddress = " + deviceAddress);
							m_pDialog
									.setTitle(R.string.connecting_bluetooth_terminal);
							m_pDialog.show();
							// The result arrives in connectCallback, which posts -1 on success;
							// the dialog shown above stays until that callback posts message 100.
							HBApplication.mIcmLib.connect(mContext,
									262144, 10, deviceAddress,
									new connectCallback());
						} else {
							// With no saved devices, DeviceChooseActivity is opened and
							// onActivityResult posts -1 once it returns an address.
							getBtAddress();
						}
					}
				});
				break;
			case isNotNFCDevice:
				startActivity(OperationResultActivity.getIntent(this, "补登",
						false, "当前设备不支持NFC，请启用支付终端，并使用支付终端连接卡片"));
				break;
			default:
				break;
			}
		} else if (cardMedia.equals("手环")) {
			readCard = new BLEReadCardOperatorImpl(mContext);
			text.setText(R.string.open_bracelet_tip);
			image.setImageResource(R.drawable.img_card_reader_hand);
			btnStart.setText(R.string.start_connect_bracelet);
			btnStart.setVisibility(View.VISIBLE);
			btnStart.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 获取上次手环地址
					String orgId = HBApplication.getOrgId();
					// The lookup key is organisation id plus the upper-cased serial, e.g. org "A1"
					// and serial "ab12" give "A1AB12"; readCardInfo stores under organisation id
					// plus the serial as read from the card.
					String cardserialno = cardInfo.getCARDSERIALNO();
					cardserialno = cardserialno.toUpperCase();
					takeAddress = SharedPreferencesUtil.takeSP(
							SharedPreferencesUtil.ORGANDCARDNAME, orgId
									+ cardserialno);
					LogUtil.e("wz", "takeAddress :" + takeAddress);
					// 连接手环
					BLEwatchOperatorImpl.getInstance(mContext).init(mContext);
					BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					 // 蓝牙已开启
					 if(mBluetoothAdapter !=null && mBluetoothAdapter.isEnabled()){
					BLEwatchOperatorImpl.getInstance(mContext).scanBLE(
							scanBLECallback, mContext, cardInfo);
					if (!TextUtils.isEmpty(takeAddress)) {
						// The timer runs only when a remembered address exists. After 10 seconds
						// it stops itself and, unless address equals the remembered one at that
						// moment, stops scanning and shows the failure screen on the UI thread.
						timer = new Timer();
						timerTask = new TimerTask() {

							@Override
							public void run() {
								stopTimer();

								if (TextUtils.isEmpty(address)
										|| !address.equals(takeAddress)) {
									BLEwatchOperatorImpl.getInstance(mContext)
											.stopScanBLE();
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (m_pDialog != null
													&& m_pDialog.isShowing()) {
												m_pDialog.hide();
											}
											startActivity(OperationResultActivity
													.getIntent(
															ReloadActivity.this,
															"补登",
															false,
															"手环连接失败，请重试"));
											finish();
										}
									});

									finish();

								}
							}
						};
						timer.schedule(timerTask, 10 * 1000);
					}
					m_pDialog
							.setTitle(R.string.connecting_bracelet_card);
					m_pDialog.show();
					 }else{
					 startActivity(OperationResultActivity.getIntent(ReloadActivity.this, "补登",
					 false, "补登失败，蓝牙未开启。请开启蓝牙后重试"));
					 finish();
					 }
				}
			});
		} else if (cardMedia.equals("云卡")) {
			// Cloud cards need no connection step, so the first record starts at once through
			// message -1.
			text.setText(R.string.reloading);
			image.setImageResource(R.drawable.img_card_reader_tips);
			readCard = new ReadHceCardOperatorImpl(
					mContext);
			processHandler.sendEmptyMessage(-1);
		}
	}

	/**
	 * 使界面数据与状态栏融合
	 * 
	 * @param on
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears FLAG_TRANSLUCENT_STATUS with a bitwise OR or AND-NOT, leaving the other
		// window flags unchanged; onCreate calls it only on KitKat and later.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	// Receives results from BLEwatchOperatorImpl.scanBLE; the list is walked on the UI thread and
	// matching devices are handed to message 11 for connection.
	IUKeyInterface_HB.IScanBLECallback scanBLECallback = new IUKeyInterface_HB.IScanBLECallback() {

		@Override
		public void onSuccess(final List<BluetoothDevice> resultList) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.e("wz", "找到蓝牙设备");
					for (BluetoothDevice device : resultList) {
						address = device.getAddress();
						Log.e("wz", "address :" + address);
						// With no remembered address, every device found starts a connect;
						// otherwise only the remembered address does. The address field keeps the
						// last device iterated until message 11 sets it to the device it connects.
						if (address.equals(takeAddress)
								|| TextUtils.isEmpty(takeAddress)) {
							Message msg = new Message();
							msg.what = 11;
							msg.obj = address;
							processHandler.sendMessage(msg);
						}
					}
				}
			});

		}

		// Scan failures are ignored, so with a remembered address only the 10-second timer ends a
		// failed attempt.
		@Override
		public void onFailure(int errorCode, String errorMsg) {
		}
	};

	/**
	 * 停止scan蓝牙设备的timer 并置空
	 */
	private void stopTimer() {
		// Called from the timer task itself; cancelling and nulling both fields lets a later
		// button press create a new pair.
		LogUtil.e("wz", "销毁timer");
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_white_btn_back:
			ReloadActivity.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "=== onResume");
		super.onResume();
	}

	// Releases what onCreate opened for the media: the terminal connection for "大卡", the BLE scan
	// and operator for "手环".
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != m_pDialog) {
			m_pDialog.dismiss();
		}
		if(cardMedia.equals("大卡")){
			HBApplication.mIcmLib.disConnect();
		}else if(cardMedia.equals("手环")){
			BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
			BLEwatchOperatorImpl.getInstance(mContext).release();
		}

	}

	// Compares the card's control number, parsed as hexadecimal, with the record's new one, parsed
	// as decimal. Card "0A" is 10 and new "10" is 10, so 10 >= 10 skips the write and goes to
	// message 4; card "09" is 9 and goes to message 1 with arg1 1. Non-numeric input throws
	// NumberFormatException.
	private void prepareForLoad() {
		if (Integer.valueOf(cardCurCtrlNo, 16) >= Integer
				.valueOf(loadList.get(curLoadListIndex).getNewCtrlsNO())) {
			// 卡片控制序列号已不小于新序列号，无需再增加，直接圈存
			ctrlNoAdded = false;
			processHandler.sendEmptyMessage(4);
		} else {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = 1;
			processHandler.sendMessage(msg);
		}
	}

	// Runs on the main thread, where the activity is constructed. A record follows -1, 0, 1, 2, 3,
	// 4, 5, 6, 7, 8, skipping 1 to 3 when no control number write is needed; message 8 with arg1 1
	// loops back to -1. For messages 1 to 3, arg1 1 means raising the control number and -1 means
	// rolling it back.
	private Handler processHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// arg1 1 means the serial matched, the control number was read and verifyCardPin
			// passed; arg1 -1 carries the error text in obj.
			case 0: // 读卡结果
				if (msg.arg1 == 1) {
					prepareForLoad();
				} else {
					if (m_pDialog != null) {
						m_pDialog.dismiss();
					}
					startActivity(OperationResultActivity.getIntent(
							ReloadActivity.this, "补登", false, (String) msg.obj));
					finish();
				}
				break;
			case -1: // start for loop
				if (m_pDialog == null) {
					m_pDialog = new ICMProgressDialog(mContext,
							getText(R.string.reloading).toString());
				}
				// A confirm the server has not acknowledged stays under the card's one key until it
				// is resent, so the run stops before a later record's confirm could replace it.
				if (loadList.size() > curLoadListIndex && !getSharedPreferences(isQC ? "LOAD_LIST" : "SUBSIDY_LIST",
						MODE_PRIVATE).contains(HBApplication.getOrgId() + "_" + cardInfo.getCARDNO())) {
					m_pDialog.setTitle(R.string.reloading);
					m_pDialog.show();
					// Per-record state is cleared before the worker thread reads the card, so the
					// previous record's collection or control-number write cannot steer how this
					// record is confirmed or rolled back.
					getMac2Called = false;
					ctrlNoAdded = false;
					errorCode = null;
					// readCardInfo runs on its own thread with a prepared Looper, and Looper.loop
					// keeps that thread alive after it returns; results come back only as
					// processHandler messages.
					Thread thread = new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							readCardInfo();
							Looper.loop();
						}
					};
					thread.start();
				} else {
					// Reached when every record is done or a stored confirm blocks the next one.
					// With 3 records: after 3 successes the index is 3 and the full-success text
					// is shown; blocked after the first success, the index is 1 and the text
					// reports 1 loaded and 2 failed.
					if (m_pDialog != null) {
						m_pDialog.hide();
					}
					if (curLoadListIndex > 0) {
						if (loadList.size() > curLoadListIndex) {
							if (isQC) {
								startActivity(OperationResultActivity.getIntent(
										ReloadActivity.this,
										"补登",
										false,
										"卡片补登完成，" + curLoadListIndex
												+ "条充值记录补登成功，"
												+ (loadList.size() - curLoadListIndex)
												+ "条充值记录补登失败", errorCode));
							} else {
								startActivity(OperationResultActivity.getIntent(
										ReloadActivity.this,
										"补登",
										false,
										"卡片补登完成，" + curLoadListIndex
												+ "条补助记录补登成功，"
												+ (loadList.size() - curLoadListIndex)
												+ "条补助记录补登失败", errorCode));
							}

						} else {
							if (isQC) {
								startActivity(OperationResultActivity.getIntent(
										ReloadActivity.this,
										"补登",
										true,
										"卡片补登完成，" + curLoadListIndex
												+ "条充值记录补登成功", errorCode));
							} else {
								startActivity(OperationResultActivity.getIntent(
										ReloadActivity.this,
										"补登",
										true,
										"卡片补登完成，" + curLoadListIndex
												+ "条补助记录补登成功", errorCode));
							}
						}
					} else {
						startActivity(OperationResultActivity.getIntent(
								ReloadActivity.this, "补登", false, "补登失败，请重试", errorCode));
					}
					finish();
				}
				break;

			// With arg1 1 a missing random ends the run with the summary, since nothing has yet
			// been written for this record; with arg1 -1 the rollback cannot proceed and the
			// record is confirmed with state "2".
			case 1: // getRnd
				String strRandom = null;
				try {
					strRandom = readCard.getRandomNumber(AID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (strRandom != null) {
					Message message = new Message();
					message.what = 2; // sendRandomForEncrypt
					message.obj = strRandom;
					message.arg1 = msg.arg1;
					sendMessage(message);
				} else {
					if (msg.arg1 == 1) {
						if (curLoadListIndex > 0) {
							if (loadList.size() > curLoadListIndex) {
								if (isQC) {
									startActivity(OperationResultActivity
											.getIntent(ReloadActivity.this,
													"补登", false, "卡片补登完成，"
															+ curLoadListIndex
															+ "条充值记录补登成功，"
															+ (loadList.size() - curLoadListIndex)
															+ "条充值记录补登失败", errorCode));
								} else {
									startActivity(OperationResultActivity
											.getIntent(ReloadActivity.this,
													"补登", false, "卡片补登完成，"
															+ curLoadListIndex
															+ "条补助记录补登成功，"
															+ (loadList.size() - curLoadListIndex)
															+ "条补助记录补登失败", errorCode));
								}

							} else {
								if (isQC) {
									startActivity(OperationResultActivity
											.getIntent(ReloadActivity.this,
													"补登", true, "卡片补登完成，"
															+ curLoadListIndex
															+ "条充值记录补登成功",
													errorCode));
								} else {
									startActivity(OperationResultActivity
											.getIntent(ReloadActivity.this,
													"补登", true, "卡片补登完成，"
															+ curLoadListIndex
															+ "条补助记录补登成功",
													errorCode));
								}
							}
						} else {
							startActivity(OperationResultActivity.getIntent(
									ReloadActivity.this, "补登", false,
									"补登失败，请重试", errorCode));
						}
						if (m_pDialog != null) {
							m_pDialog.dismiss();
						}
						finish();
					} else {
						ReloadConfirm("2", "0000");
					}
				}
				break;
			// Passes the card random to sendRandomforEncrypt, with addCtrlNo true for arg1 1 and
			// false otherwise.
			case 2: // sendRandomforencrypt
				if (msg.obj != null) {
					if (msg.arg1 == 1) {
						sendRandomforEncrypt((String) msg.obj, cardSerialNo,
								true);
					} else {
						sendRandomforEncrypt((String) msg.obj, cardSerialNo,
								false);
					}
				} else {
					if (m_pDialog != null) {
						m_pDialog.dismiss();
					}
					if (curLoadListIndex > 0) {
						if (loadList.size() > curLoadListIndex) {
							if (isQC) {
								startActivity(OperationResultActivity
										.getIntent(ReloadActivity.this, "补登",
												false, "卡片补登完成，"
														+ curLoadListIndex
														+ "条充值记录补登成功，"
														+ (loadList.size() - curLoadListIndex)
														+ "条充值记录补登失败", errorCode));
							} else {
								startActivity(OperationResultActivity
										.getIntent(ReloadActivity.this, "补登",
												false, "卡片补登完成，"
														+ curLoadListIndex
														+ "条补助记录补登成功，"
														+ (loadList.size() - curLoadListIndex)
														+ "条补助记录补登失败", errorCode));
							}
						} else {
							if (isQC) {
								startActivity(OperationResultActivity
										.getIntent(ReloadActivity.this, "补登",
												true, "卡片补登完成，"
														+ curLoadListIndex
														+ "条充值记录补登成功", errorCode));
							} else {
								startActivity(OperationResultActivity
										.getIntent(ReloadActivity.this, "补登",
												true, "卡片补登完成，"
														+ curLoadListIndex
														+ "条补助记录补登成功", errorCode));
							}
						}
					} else {
						startActivity(OperationResultActivity.getIntent(
								ReloadActivity.this, "补登", false, "补登失败，请重试",errorCode));
					}
					finish();
				}
				break;
			// obj is the server-encrypted random, or null when the call failed or returned another
			// code. With arg1 1 a successful write sets ctrlNoAdded and continues to initForLoad;
			// a null random or failed write ends the run with the summary.
			case 3: // writeControlNo
				if (msg.arg1 == 1) {
					if (msg.obj == null) {
						if (m_pDialog != null) {
							m_pDialog.dismiss();
						}
						if (curLoadListIndex > 0) {
							if (loadList.size() > curLoadListIndex) {
								if (isQC) {
									startActivity(OperationResultActivity
											.getIntent(
													ReloadActivity.this,
													"补登",
													false,
													"卡片补登完成，"
															+ curLoadListIndex
															+ "条充值记录补登成功，"
															+ (loadList.size() - curLoadListIndex)
															+ "条充值记录补登失败",
													errorCode));
								} else {
									startActivity(OperationResultActivity
											.getIntent(
													ReloadActivity.this,
													"补登",
													false,
													"卡片补登完成，"
															+ curLoadListIndex
															+ "条补助记录补登成功，"
															+ (loadList.size() - curLoadListIndex)
															+ "条补助记录补登失败",
													errorCode));
								}

							} else {
								if (isQC) {
									startActivity(OperationResultActivity
											.getIntent(ReloadActivity.this,
													"补登", true, "卡片补登完成，"
															+ curLoadListIndex
															+ "条充值记录补登成功",
													errorCode));
								} else {
									startActivity(OperationResultActivity
											.getIntent(ReloadActivity.this,
													"补登", true, "卡片补登完成，"
															+ curLoadListIndex
															+ "条补助记录补登成功",
													errorCode));
								}
							}
						} else {
							startActivity(OperationResultActivity.getIntent(
									ReloadActivity.this, "补登", false,
									"补登失败，请重试", errorCode));
						}
						finish();
					} else {
						boolean result = false;
						if (isQC) {
							result = readCard.writeQCControlNo((String) msg.obj);
						} else {
							result = readCard
									.writeSubsidyControlNo((String) msg.obj);
						}
						if (result) {// 控制序列号增加成功
							ctrlNoAdded = true;

							Message message = new Message();
							message.what = 4; // initforLoad
							sendMessage(message);
						} else {
							if (m_pDialog != null) {
								m_pDialog.dismiss();
							}
							if (curLoadListIndex > 0) {
								if (loadList.size() > curLoadListIndex) {
									if (isQC) {
										startActivity(OperationResultActivity
												.getIntent(
														ReloadActivity.this,
														"补登",
														false,
														"卡片补登完成，"
																+ curLoadListIndex
																+ "条充值记录补登成功，"
																+ (loadList.size() - curLoadListIndex)
																+ "条充值记录补登失败",
														errorCode));
									} else {
										startActivity(OperationResultActivity
												.getIntent(
														ReloadActivity.this,
														"补登",
														false,
														"卡片补登完成，"
																+ curLoadListIndex
																+ "条补助记录补登成功，"
																+ (loadList.size() - curLoadListIndex)
																+ "条补助记录补登失败",
														errorCode));
									}
								} else {
									if (isQC) {
										startActivity(OperationResultActivity
												.getIntent(ReloadActivity.this,
														"补登", true,
														"卡片补登完成，"
																+ curLoadListIndex
																+ "条充值记录补登成功"));
									} else {
										startActivity(OperationResultActivity
												.getIntent(ReloadActivity.this,
														"补登", true,
														"卡片补登完成，"
																+ curLoadListIndex
																+ "条补助录补登成功"));
									}
								}
							} else {
								startActivity(OperationResultActivity
										.getIntent(ReloadActivity.this, "补登",
												false, "补登失败，请重试", errorCode));
							}
							finish();
						}
					}
				} else if (msg.arg1 == -1) { // reset controlNo
					boolean result = false;
					if (msg.obj == null) {
						ReloadConfirm("2", "0000");
						break;
					}

					if (isQC) {
						result = readCard.rollbackQCControlNo((String) msg.obj);
					} else {
						result = readCard
								.rollbackSubsidyControlNo((String) msg.obj);
					}
					if (result) {
						ReloadConfirm("1", "0000");
					} else {
						ReloadConfirm("2", "0000");
					}
				}
				break;
			// initForLoad runs its card commands on this thread and posts message 5 itself.
			case 4: // initForLoad
				initForLoad();
				break;
			// Messages 5, 6 and 7 share one failure rule: a control number raised for this record
			// is rolled back first through message 1 with arg1 -1; otherwise the record is
			// confirmed directly with state "1".
			case 5: // getMac2
				ECLOADInitResultInfo info = (ECLOADInitResultInfo) msg.obj;
				if (info != null) {
					getMac2(info);
				} else {
					if (ctrlNoAdded) {
						Message message = new Message();
						message.what = 1;
						message.arg1 = -1;
						sendMessage(message);
					} else {
						ReloadConfirm("1", "0000");
					}
				}
				break;
			// obj is the APDU built by getMac2, or null when the server rejected the request, the
			// call failed or MAC2 was empty.
			case 6: // writeMAC2
				String apdu = (String) msg.obj;
				if (apdu != null) {
					writeMac2(apdu);
				} else {
					if (ctrlNoAdded) {
						Message message = new Message();
						message.what = 1;
						message.arg1 = -1;
						sendMessage(message);
					} else {
						ReloadConfirm("1", "0000");
					}
				}
				break;
			// obj is the TAC split off by writeMac2; only a non-null value confirms with state
			// "0".
			case 7:
				String tac = (String) msg.obj;
				if (tac != null) {
					ReloadConfirm("0", tac);
				} else {
					if (ctrlNoAdded) {
						Message message = new Message();
						message.what = 1;
						message.arg1 = -1;
						sendMessage(message);
					} else {
						ReloadConfirm("1", "0000");
					}
				}
				break;
			// arg1 1 advances to the next record; any other arg1, including the 0 from
			// ReloadConfirm's local replies, ends the run. The toast numbers records from one, so
			// index 0 shows as the first.
			case 8:// 当前条补登成功、失败
				if (msg.arg1 == 1) {
					ToastUtil.showToast(ReloadActivity.this, "第"
							+ (curLoadListIndex + 1) + "笔补登成功",
							Toast.LENGTH_SHORT);
					curLoadListIndex++;
					sendEmptyMessage(-1);
				} else {
					// fail
					ToastUtil.showToast(ReloadActivity.this, "第"
							+ (curLoadListIndex + 1) + "笔补登失败",
							Toast.LENGTH_SHORT);
					if (curLoadListIndex > 0) {
						if (loadList.size() > curLoadListIndex) {
							if (isQC) {
								startActivity(OperationResultActivity
										.getIntent(ReloadActivity.this, "补登",
												false, "卡片补登完成，"
														+ curLoadListIndex
														+ "条充值记录补登成功，"
														+ (loadList.size() - curLoadListIndex)
														+ "条充值记录补登失败", errorCode));
							} else {
								startActivity(OperationResultActivity
										.getIntent(ReloadActivity.this, "补登",
												false, "卡片补登完成，"
														+ curLoadListIndex
														+ "条补助记录补登成功，"
														+ (loadList.size() - curLoadListIndex)
														+ "条补助记录补登失败", errorCode));
							}

						} else {
							if (isQC) {
								startActivity(OperationResultActivity
										.getIntent(ReloadActivity.this, "补登",
												true, "卡片补登完成，"
														+ curLoadListIndex
														+ "条充值记录补登成功"));
							} else {
								startActivity(OperationResultActivity
										.getIntent(ReloadActivity.this, "补登",
												true,
												"卡片补登完成，" + curLoadListIndex
														+ "条补助记录补登成功"));
							}
						}
					} else {
						startActivity(OperationResultActivity.getIntent(
								ReloadActivity.this, "补登", false, "补登失败，请重试",errorCode));
					}
					finish();
				}
				break;
			// Sent when the card's serial does not match cardInfo. getMac2Called is still false
			// then, so ReloadConfirm answers locally and the run ends through message 8's failure
			// path.
			case 48: // 卡片与当前卡信息不匹配
				ReloadConfirm("1", "0000");
				break;
			// Posted by connectCallback to hide the connecting dialog before processing starts.
			case 100:
				if (m_pDialog != null && m_pDialog.isShowing()) {
					m_pDialog.hide();
				}
				break;
			// Connection runs on a new thread with a prepared Looper after scanning stops; address
			// is set here so readCardInfo saves the device actually connected.
			case 11: // 蓝牙连接
				final String connectAddress = (String) msg.obj;
				address = connectAddress;
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						BLEwatchOperatorImpl.getInstance(mContext)
								.stopScanBLE();
						BLEwatchOperatorImpl.getInstance(mContext).connect(
								mContext, 262144, 10, connectAddress,
								new connectCallback());
						Looper.loop();
					}
				}.start();
				break;
			default:
				break;
			}
		}
	};

	private void initReaderCardHandler() {
		// NFChandler belongs to NFCBaseActivity. Only code 1000 is handled, starting the run with
		// message -1; messages arriving while the activity is finishing are dropped.
		NFChandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (isFinishing()) {
					return;
				}
				super.handleMessage(msg);
				switch (msg.what) {
				case 1000:
					processHandler.sendEmptyMessage(-1);
					break;
				default:
					break;
				}
			}
		};
	}

	public void sendRandomforEncrypt(String strRandom, String cardSerialNo,
			final boolean addCtrlNo) {

		// eco packs the card random, serial and card number into a getEnRandom request. Every
		// outcome posts message 3 with arg1 from addCtrlNo; only "B0000" also puts the encrypted
		// random in obj, so other codes and network failures look the same to case 3.
		EncryptRandomReq qReq = new EncryptRandomReq();
		qReq = eco.getEnRandomJson(qReq, strRandom, cardSerialNo,
				cardInfo.getCARDNO());
		CommonInfoReq comReq = new CommonInfoReq();
		comReq.setParams(qReq);
		comReq.setUrl("getEnRandom");

		Gson gson = new Gson();
		String jsonData = gson.toJson(comReq);

		AsyncHttpHelper
				.getInstance()
				.post(mContext,
						HBApplication.REQURL
								+ ConfigUtil.getPropertiesURL(mContext,
										"deposit_url"), jsonData,
						new HttpCallBack<EncryptRandomRsp>() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String rawJsonResponse,
									EncryptRandomRsp response) {
								Gson gson = new Gson();
								LogUtil.d("bd", "加密随机数接口响应报文 ："
										+ gson.toJson(response));

								RspnInfo rspnInfo = response.getRspnInfo();

								if (rspnInfo.getCode().equals("B0000")) {// 交易成功
									Message msg = new Message();
									msg.what = 3; // writeControlNo
									msg.obj = response.getEnCardRandom();
									if (addCtrlNo) {
										msg.arg1 = 1;
									} else {
										msg.arg1 = -1;
									}
									processHandler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = 3; // writeControlNo
									if (addCtrlNo) {
										msg.arg1 = 1;
									} else {
										msg.arg1 = -1;
									}
									processHandler.sendMessage(msg);
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBytes,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseBytes, throwable);
								Message msg = new Message();
								msg.what = 3; // writeControlNo
								if (addCtrlNo) {
									msg.arg1 = 1;
								} else {
									msg.arg1 = -1;
								}
								processHandler.sendMessage(msg);
							}
						});
	}

	// For BLE cards APDU mode is re-entered first. The deposit counter is parsed as decimal and
	// incremented before being stored, e.g. "0005" becomes "6"; the consume counter is stored
	// unchanged. Any null read posts message 5 with a null obj.
	public void initForLoad() {
		if (cardInfo.getCARDMEDIA().equals("手环")) {
			BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
		}
		String depositTimes = readCard.getDeposittimes(AID);
		String consumeTimes = readCard.getConsumetimes(AID);
		ECLOADInitResultInfo info = readCard.getQCInitializeResult(AID, "01",
				loadList.get(curLoadListIndex).getAddAmount(), "000000000001");
		if (info == null || depositTimes == null || consumeTimes == null) {
			Message msg = new Message();
			msg.what = 5; // getMac2
			msg.obj = null;
			processHandler.sendMessage(msg);
		} else {
			int depositTimesNum = Integer.parseInt(depositTimes);
			depositTimesNum += 1;
			depositTimes = depositTimesNum + "";
			info.setDepositTimes(depositTimes);
			info.setConsumeTimes(consumeTimes);
			Message msg = new Message();
			msg.what = 5; // getMac2
			msg.obj = info;
			processHandler.sendMessage(msg);
		}

	}

	/**
	 * 上传卡号等信息值圈存脚本，获取充值脚本
	 * 
	 */
	private void getMac2(ECLOADInitResultInfo info) {
		// Builds the collection request for the current record, using the wallet balance and
		// counters set by initForLoad, and posts it to the deposit URL.
		String jsonData;
		String walletBalance = info.getWalletBalance();

		if (isQC) {
			QCRetroCollectionReq qReq = new QCRetroCollectionReq();
			qReq = eco.getQCRetroCollectionJson(qReq, info, loadList.get(
					curLoadListIndex).getLoadNo(), loadList.get(curLoadListIndex)
					.getAddAmount(), cardSerialNo);
			CommonInfoReq commonInfoReq = new CommonInfoReq();
			commonInfoReq.setParams(qReq);
			commonInfoReq.setUrl("loadBoardReceive");

			Gson gson = new Gson();
			jsonData = gson.toJson(commonInfoReq);
			LogUtil.e("bd", "充值补登补登接口上送报文 :" + jsonData);
		} else {
			SubsidyCollectionReq req = new SubsidyCollectionReq();
			req.setCARDID(cardInfo.getCARDID());
			req.setCARDSERIALNO(cardInfo.getCARDSERIALNO());
			req.setORGID(HBApplication.getOrgId());
			req.setCARDTYPE("1");
			req.setDEPOSITTIMES(info.getDepositTimes());
			req.setCONSUMETIMES(info.getConsumeTimes());
			eco.getSubsidyCollectionReqJson(req, loadList.get(curLoadListIndex)
					.getLoadNo(), loadList.get(curLoadListIndex).getAddAmount(),
					walletBalance, info, cardCurCtrlNo);

			CommonInfoReq commonInfoReq = new CommonInfoReq();
			commonInfoReq.setParams(req);
			commonInfoReq.setUrl("receiveSubsidy");

			Gson gson = new Gson();
			jsonData = gson.toJson(commonInfoReq);

			LogUtil.e("bd", "补助补登接口上送报文 :" + jsonData);
		}
		Log.d("reloadActivity", "start reload req param " + jsonData);
		AsyncHttpHelper
				.getInstance()
				.post(mContext,
						HBApplication.REQURL
								+ ConfigUtil.getPropertiesURL(mContext,
										"deposit_url"), jsonData,
						new HttpCallBack<QCRetroCollectionResp>() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String rawJsonResponse,
									QCRetroCollectionResp response) {
								Gson gson = new Gson();
								LogUtil.e("bd", "充值脚本返回报文 :"
										+ gson.toJson(response));
								String code = response.getRETCODE();
								// Only "AAAAAAA" accepts the collection and sets getMac2Called, so
								// a later confirm reaches the server. The APDU is the fixed prefix
								// followed by TRANDATE, TRANTIME and MAC2 exactly as returned.
								if (code.equals("AAAAAAA")) {
									getMac2Called = true;
									Message msg = new Message();
									msg.what = 6; // writeMAC2
									if (TextUtils.isEmpty(response.getMAC2())) {
										msg.obj = null;
									} else {
										msg.obj = "805200000b"
												+ response.getTRANDATE()
												+ response.getTRANTIME()
												+ response.getMAC2();
										LogUtil.d("bd", "8052指令: "
												+ (String) msg.obj);
									}
									processHandler.sendMessage(msg);
								} else {
									// Keeps the rejection code for the result screen;
									// sendEmptyMessage leaves obj null, sending message 6 down its
									// failure path.
									errorCode = code;
									processHandler.sendEmptyMessage(6); // writeMAC2
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBytes,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseBytes, throwable);
								processHandler.sendEmptyMessage(6); // writeMac2
							}
						});
	}

	/**
	 * 补登结果通知
	 * 
	 * @param state
	 *            补登结果状态，"0"为成功
	 * @param tac
	 *            tac值
	 */
	private void ReloadConfirm(final String state, String tac) {
		// Before the server accepts a collection, no confirm is sent: both branches post message 8
		// with arg1 0, which message 8 treats as failure.
		if (!getMac2Called) {
			if (state.equals("0")) {
				Message msg = new Message();
				msg.what = 8;
				msg.obj = "success";
				processHandler.sendMessage(msg);
				return;
			} else {
				processHandler.sendEmptyMessage(8);
				return;
			}
		}

		// Recharge confirms carry the load number and state; subsidy confirms also carry the card
		// id and TAC.
		QCReloadConfirmReq wReq;
		String jsonData;
		if (isQC) {
			wReq = new QCReloadConfirmReq();
			wReq.setLOADNO(loadList.get(curLoadListIndex).getLoadNo());
			wReq.setRST(state);
			CommonInfoReq commonInfoReq = new CommonInfoReq();
			commonInfoReq.setParams(wReq);
			commonInfoReq.setUrl("loadBoardConfirm");

			Gson gson = new Gson();
			jsonData = gson.toJson(commonInfoReq);
			LogUtil.d("bd", "充值补登补登确认接口 :" + jsonData);

		} else {
			SubsidyLoadConfirmReq req = new SubsidyLoadConfirmReq();
			req.setCARDID(cardInfo.getCARDID());
			req.setCARDTYPE("1");
			req.setRESULT(state);
			req.setTRANID(loadList.get(curLoadListIndex).getLoadNo());
			req.setTAC(tac);

			CommonInfoReq commonInfoReq = new CommonInfoReq();
			commonInfoReq.setParams(req);
			commonInfoReq.setUrl("subsidyResult");

			Gson gson = new Gson();
			jsonData = gson.toJson(commonInfoReq);
			LogUtil.d("bd", "补助补登确认接口 :" + jsonData);

		}
		// The JSON is written before the HTTP call, so a network failure or a process exit during
		// the call still leaves it stored; the success callback removes it only on "AAAAAAA".
		final SharedPreferences sharedPref;
		if (isQC) {
			sharedPref = getSharedPreferences("LOAD_LIST", MODE_PRIVATE);
		} else {
			sharedPref = getSharedPreferences("SUBSIDY_LIST", MODE_PRIVATE);
		}
		final SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(HBApplication.getOrgId() + "_" + cardInfo.getCARDNO(),
				jsonData).apply();
		Log.d("RechargeActivity", "重复通知数据: " + jsonData);

		Log.d("loadConfirm", "confirm req param:" + jsonData);
		final String s = jsonData;
		AsyncHttpHelper
				.getInstance()
				.post(mContext,
						HBApplication.REQURL
								+ ConfigUtil.getPropertiesURL(mContext,
										"deposit_url"), jsonData,
						new HttpCallBack<QCRetroCollectionconfirmResp>() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String rawJsonResponse,
									QCRetroCollectionconfirmResp response) {
								Gson gson = new Gson();
								LogUtil.e("bd", "充值补登补登确认接口响应报文 ："
										+ gson.toJson(response));

								String code = response.getRETCODE();
								LogUtil.e("bd", "补登确认code ：" + code);
								Message msg = new Message();
								msg.what = 8;
								// A reply code other than "AAAAAAA" keeps the stored confirm, yet
								// the record's outcome follows state, not the reply: state "0"
								// still advances to the next record.
								if (code != null && code.equals("AAAAAAA")) {
									editor.remove(
											HBApplication.getOrgId()
													+ "_"
													+ cardInfo.getCARDNO())
											.apply();
								}
								if (state.equals("0")) {
									msg.arg1 = 1;
									processHandler.sendMessage(msg);
								} else {
									msg.arg1 = -1;
									processHandler.sendMessage(msg);
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBytes,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseBytes, throwable);
								// On a network failure the stored confirm stays and state "0"
								// still counts the record as loaded; obj carries the JSON, but
								// message 8 does not read it.
								Message msg = new Message();
								msg.what = 8;
								if (state.equals("0")) {
									msg.arg1 = 1;
									msg.obj = s;
									processHandler.sendMessage(msg);
								} else {
									msg.arg1 = -1;
									processHandler.sendMessage(msg);
								}
							}
						});
	}

	/**
	 * 进入到选择界面
	 */
	public void getBtAddress() {
		// Opens DeviceChooseActivity with request code 128; the chosen address comes back in
		// onActivityResult.
		Intent serverIntent = new Intent(this, DeviceChooseActivity.class);
		startActivityForResult(serverIntent,
				128);
	}

	// Only request 128 with result code 1 is handled: deviceAddress is taken from
	// EXTRA_DEVICE_ADDRESS and message -1 starts the run; any other result leaves the activity
	// waiting.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.d(TAG, "=== onActivityResult resultCode =" + resultCode);
		switch (requestCode) {
		case 128:
			if (resultCode == 1) {
				deviceAddress = data.getExtras().getString(
						HBApplication.EXTRA_DEVICE_ADDRESS);
				LogUtil.d(TAG, "=== strDevAddress " + deviceAddress);
				processHandler.sendEmptyMessage(-1);
			}
			break;
		default:
			break;
		}
	}

	// Shared by the terminal and the BLE connections. errorCode 0 hides the dialog and starts the
	// first record; any other value opens the connection failure screen and finishes.
	public class connectCallback implements
			IUKeyInterface_HB.OnSafeCallback<String> {

		@Override
		public void onResult(int errorCode, String result) {
			LogUtil.e("wz", "errorCode :" + errorCode);
			processHandler.sendEmptyMessage(100);
			if (errorCode == 0) {
				processHandler.sendEmptyMessage(-1);
			} else {
				startActivity(OperationResultActivity.getIntent(
						ReloadActivity.this, "补登", false, "手环连接失败，请重试"));
				finish();
			}
		}
	}

	/**
	 * 发送APDU指令
	 * 
	 * @param mac2
	 *            mac2
	 */
	private void writeMac2(String mac2) {
		// The card reply ends with a four-character status; only "9000" is accepted, and the rest
		// becomes the TAC. "1A2B3C4D9000" yields "1A2B3C4D", while "1A2B3C4D6A80" or a null reply
		// posts a null obj. A reply under four characters throws from substring.
		Message msg = new Message();
		msg.what = 7;// 脚本交易结果，成功时为tac
		String result = readCard.sendWriteCardReqResult(mac2);
		LogUtil.d("bd", "充值脚本返回值 :" + result);
		if (result == null) {
			msg.obj = null;
		} else {
			String state = result.substring(result.length() - 4);
			if ("9000".equals(state)) {
				msg.obj = result.substring(0, result.length() - 4);
			} else {
				msg.obj = null;
			}
		}
		processHandler.sendMessage(msg);
	}

	/**
	 * 读取卡片相关信息信息
	 */
	private void readCardInfo() {
		// Runs on the worker thread from message -1. The serial read from the card must equal
		// cardInfo's, ignoring case; otherwise message 48 is sent and nothing else is read.
		if (cardMedia.equals("手环")) {
			BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
		}
		cardSerialNo = cardInfo.getCARDSERIALNO();
		String strUid = readCard.getCardSerialNo(AID);
		if (strUid != null && !TextUtils.isEmpty(cardSerialNo)
				&& !TextUtils.isEmpty(strUid)
				&& cardSerialNo.equalsIgnoreCase(strUid)) {
			// 存储手环地址
			String orgId = HBApplication.getOrgId();
			// Saves the connected BLE address against organisation id plus serial so the next BLE
			// attempt can filter on it; for other media address is null.
			SharedPreferencesUtil.storageSP(
					SharedPreferencesUtil.ORGANDCARDNAME, orgId + strUid,
					address);
			if (isQC) {
				try {
					cardCurCtrlNo = readCard.getCQControlNumber(AID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtil.d("bd", "充值控制序列号cardCurCtrlNo :" + cardCurCtrlNo);

			} else {
				try {
					cardCurCtrlNo = readCard.getSubsidyControlNumber(AID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtil.d("bd", "补助控制序列号cardCurCtrlNo :" + cardCurCtrlNo);
			}

			// A control number read that throws is only logged, leaving cardCurCtrlNo unchanged,
			// which is null on the first record; verifyCardPin runs only after a non-null read.
			if (cardCurCtrlNo == null) {
				Message msg = new Message();
				msg.what = 0; // 读卡结果
				msg.arg1 = -1;
				msg.obj = "卡片读取失败，请重试";
				processHandler.sendMessage(msg);
			} else {
				if (readCard.verifyCardPin()) {// 卡密码校验
					Message msg = new Message();
					msg.what = 0; // 读卡结果
					msg.arg1 = 1;
					processHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 0; // 读卡结果
					msg.arg1 = -1;
					msg.obj = "卡片校验失败，请检查卡片或咨询管理员。";
					processHandler.sendMessage(msg);
				}
			}
		} else {
			processHandler.sendEmptyMessage(48);
		}
	}
}

/*
 * Reads a card through a Bluetooth bracelet. A button press scans for devices, the scan callback
 * picks one, a worker thread connects to it, and a second worker thread reads the card's serial,
 * state, holder, records and balance before opening the result screen. The threads report back
 * through mHandler with message codes 1 (connect), 2 (read), 88 (hide the progress dialog) and 48
 * (wrong card). The address remembered for this organisation and card serial limits which device
 * is accepted, and a successful read stores the connected address under the same key.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltarix.icm.blelib.comm.LAwatch.BLEReadCardOperatorImpl;
import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardHolderInfo;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.TradeLog;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.nfc.NfcDataConstant;
import com.seltarix.icm.icmapp.util.ExitApplication;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.IUKeyInterface_HB.IScanBLECallback;
import com.seltarix.icm.icmlib.IUKeyInterface_HB.OnSafeCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BraceletCardReaderActivity extends BaseActivity implements
		OnClickListener, NfcDataConstant {
	private Context mContext = null;
	private ImageView header_white_btn_back;
	private TextView header_white_title;
	private ICMProgressDialog m_pDialog;
	/**
	 * Both are filled by getCardData on its worker thread and passed on to the result screen.
	 */
	private String stateResult, balance;
	private ArrayList<TradeLog> logData;
	private CardInfo cardInfo;
	/**
	 * Written by the scan callback, then read by the timer task, the connect thread and the store
	 * step in getCardData.
	 */
	private String address;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set on each button press from the stored preferences; it is empty when no earlier read of
	 * this organisation and card was saved.
	 */
	private String takeAddress;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Looper of the connect thread, kept so that onDestroy can end that thread's loop.
	 */
	private Looper connectLooper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_card_reader);
		mContext = this;
		logData = new ArrayList<TradeLog>();
		header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		header_white_title = (TextView) findViewById(R.id.header_white_title);
		TextView tvTip = (TextView) this.findViewById(R.id.tv_card_reader_tip);
		ImageView ivTip = (ImageView) this.findViewById(R.id.iv_card_reader_tip);
		ivTip.setImageResource(R.drawable.img_card_reader_hand);
		tvTip.setText(R.string.open_bracelet_tip);
		header_white_title.setText(R.string.read_card);
		header_white_btn_back.setOnClickListener(this);
		m_pDialog = new ICMProgressDialog(this,
				getString(R.string.progress_dialog_verify));
		// cardInfo must come with the launching intent, because the button handler and getCardData
		// call methods on it directly.
		cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");
		Button btnStart = (Button) BraceletCardReaderActivity.this.findViewById(R.id.btn_card_ready);
		btnStart.setText(R.string.start_connect_bracelet);
		btnStart.setVisibility(View.VISIBLE);
		btnStart.setOnClickListener(new OnClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				m_pDialog.setTitle(R.string.connecting_bracelet_card);
				m_pDialog.show();
				//根据机构号和卡号 取出之前读取的蓝牙地址
				String orgId = HBApplication.getOrgId();
				String cardserialno = cardInfo.getCARDSERIALNO();
				cardserialno = cardserialno.toUpperCase();//转换成大写
				// The key is the organisation id followed directly by the uppercased serial, so
				// org "01" and serial "ab12" give "01AB12".
				takeAddress = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, orgId + cardserialno);
				LogUtil.e("wz", "takeAddress :" + takeAddress);
				BLEwatchOperatorImpl.getInstance(mContext).init(mContext);// 蓝牙操作初始化
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// 判断蓝牙是否打开
				if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == true) {//可用  不为空
					BLEwatchOperatorImpl.getInstance(mContext).scanBLE(
							scanBLECallback, mContext, cardInfo);
					// The timeout is armed only when an address was remembered; with no remembered
					// address any device is accepted and no timer is set.
					if(!TextUtils.isEmpty(takeAddress)){
						timer = new Timer();
						timerTask = new TimerTask() {
							
							@Override
							public void run() {
								// 定时器20S 停止扫描蓝牙 
								stopTimer();
								// When the timer fires, an empty address means no device was
								// reported, and a different address means only other devices were
								// seen. Either case stops the scan, hides the dialog and closes
								// the screen, while a matching address leaves the connect flow
								// running.
								if(TextUtils.isEmpty(address)){
									BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
									mHandler.sendEmptyMessage(88);
									finish();
								}else if(!address.equals(takeAddress)){
									BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
									mHandler.sendEmptyMessage(88);
									finish();
								}
							}
						};
						// Fires once, 20000 ms after the button press.
						timer.schedule(timerTask, 20000);
					}
				} else {
					ToastUtil.showToast(BraceletCardReaderActivity.this,
							"蓝牙没有开启，请开启本机蓝牙", Toast.LENGTH_SHORT);
					finish();
				}
				//假如有了指定卡片 只要扫描到的蓝牙 地址 是之前的 进行连接
				//假如未做过相同的机构号和卡号 则不管扫到什么都直接连接
			}
		});
	}
	/**
	 *  停止并销毁定时器
	 */
	private void stopTimer() {
		// Cancels the pending task and the timer thread and clears both fields, so a second call
		// does nothing. The timer task calls it first, so the timer thread ends after firing once.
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
	/**
	 *  蓝牙一体机 扫描蓝牙回调
	 */
	IScanBLECallback scanBLECallback = new IScanBLECallback() {

		@Override
		public void onSuccess(List<BluetoothDevice> resultList) {
			// Walks the reported devices in order and posts message 1 for the first accepted one,
			// then returns; a list with no accepted device posts nothing.
			Log.e("wz", "找到蓝牙设备");
			//判断地址是否与之前保存的相同  相同或未保存过则连接
			for (BluetoothDevice bluetoothDevice : resultList) {
				// address keeps the matched device, or the last device seen when none matched. The
				// timer and the connect step both read it later.
				address = bluetoothDevice.getAddress();
				// An empty remembered address accepts any device. Otherwise other devices are
				// passed over, and the timer ends the screen when the remembered one is not found.
				if (address.equals(takeAddress) || TextUtils.isEmpty(takeAddress)) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = address;
					mHandler.sendMessage(msg);
					return;
				}
			}
		}

		@Override
		public void onFailure(int errorCode, String errorMsg) {
			// A scan failure hides the dialog, shows the failure message and closes the screen.
			mHandler.sendEmptyMessage(88);
			ToastUtil.showToast(
					mContext, 
					R.string.bracelet_connect_failure,
					Toast.LENGTH_SHORT);
			BraceletCardReaderActivity.this.finish();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 carries the address in obj, but the connect thread reads the address field
			// instead.
			case 1:
				// 连接蓝牙
				Thread thread = new Thread() {
					@Override
					public void run() {
						// The connect call runs on a new thread that needs its own Looper. The
						// loop is quit when the screen is destroyed.
						Looper.prepare();
						connectLooper = Looper.myLooper();
						// Scanning is stopped before the connect call starts.
						BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
						// The connectCallback instance reports the outcome; on success it posts
						// message 2.
						BLEwatchOperatorImpl.getInstance(mContext).connect(
								mContext, 262144, 10, address,
								new connectCallback());
						// Blocks this thread until connectLooper is quit in onDestroy.
						Looper.loop();
					};
				};
				thread.start();
				break;
			// The card reads run on their own thread, not on the handler's main thread.
			case 2:
				// 开始获取数据
				Log.e("zzg", "getdata thread called");
				m_pDialog.setTitle(R.string.reading_card);
				Thread getdataTh = new Thread() {
					@Override
					public void run() {
						getCardData();
					}
				};
				getdataTh.start();
				Log.e("zzg", "getdata thread started");
				break;
			// The dialog is hidden rather than dismissed, so it can be shown again; onDestroy
			// dismisses it.
			case 88:
				if(m_pDialog!=null){
					m_pDialog.hide();
				}
				break;
			// Posted by getCardData when the serial read from the card does not match the expected
			// card.
			case 48:
				ToastUtil.showToast(mContext, "读卡失败，请使用正确的卡片,", Toast.LENGTH_SHORT);
				finish();
				break;
			}
		};
	};


	/**
	 * Opens the APDU channel and reads the serial for the organisation's offline AID. Only when
	 * that serial equals the expected one, ignoring case, does it store the address and read
	 * state, holder, records and balance; otherwise it posts message 48. It runs on a worker
	 * thread, so UI work goes through runOnUiThread or mHandler.
	 */
	private void getCardData() {
		BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
		ReadCardOperator readCard = new BLEReadCardOperatorImpl(mContext);
		// 获取卡片的aid
		String AID = HBApplication.getOrgOfflineAID();
		LogUtil.e("wz", "getdata called AID:" + AID);
		// An empty AID schedules the failure toast and close on the UI thread, and the method then
		// carries on with the reads below.
		if (TextUtils.isEmpty(AID)) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(mContext, "读卡失败，请重试", Toast.LENGTH_SHORT);
					mHandler.sendEmptyMessage(88);
					BraceletCardReaderActivity.this.finish();
				}
			});
		}
		String strSerialNO = cardInfo.getCARDSERIALNO();
		String strUid = readCard.getCardSerialNo(AID);
		if (!TextUtils.isEmpty(strSerialNO) && !TextUtils.isEmpty(strUid)
				&& strSerialNO.equalsIgnoreCase(strUid)) {
			// 假如卡号相同  进行进一步的存储
			String orgId = HBApplication.getOrgId();
			// Remembers the connected address under orgId plus the card's serial, so the next
			// button press accepts only this device.
			SharedPreferencesUtil.storageSP(
					SharedPreferencesUtil.ORGANDCARDNAME, orgId + strUid,
					address);
			// 获取卡的状态
			stateResult = readCard.getStateResult(AID);
			LogUtil.e("wz", "stateResult :" + stateResult);
			// 获取持卡人信息
			CardHolderInfo cardholderInfo = readCard.getCardholderMessage(AID);
			// logData is then replaced by the list from getRecord, cast to ArrayList so it can go
			// into the intent as a Serializable extra.
			logData.clear();
			// 获取交易记录
			logData = (ArrayList<TradeLog>) readCard.getRecord(AID);
			// 获取卡余额（元为单位）
			float blanceResult = readCard.getBlanceResult(AID);
			// Two fixed decimals, so 12.5 becomes "12.50" and 3 becomes "3.00".
			DecimalFormat df = new DecimalFormat("0.00");
			balance = df.format(blanceResult);
			LogUtil.e("wz", "blanceMoney :" + balance);
			// If disconnect throws, the dialog hide is skipped, but the result screen still opens.
			try {
				BLEwatchOperatorImpl.getInstance(mContext).disconnectApdu();
				// 关闭进度框
				mHandler.sendEmptyMessage(88);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(mContext, CardReadResultActivity.class);
			intent.putExtra("cardBalance", balance);
			intent.putExtra("cardHolderInfo", cardholderInfo);
			intent.putExtra("cardState", stateResult);
			intent.putExtra("tmpLogData", logData);
			startActivity(intent);
			finish();
		} else {
			mHandler.sendEmptyMessage(48);
		}
	}

	/**
	 * Receives the connect result. An errorCode of 0 posts message 2 to start reading; any other
	 * code hides the dialog, shows the failure message and closes the screen.
	 */
	public class connectCallback implements OnSafeCallback<String> {

		@Override
		public void onResult(int errorCode, String result) {
			LogUtil.e("wz", "errorCode :" + errorCode);
			if (errorCode == 0) {
				ToastUtil.showToast(mContext, "连接成功", Toast.LENGTH_SHORT);
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(88);
				ToastUtil.showToast(
						mContext, 
						R.string.bracelet_connect_failure,
						Toast.LENGTH_SHORT);
				BraceletCardReaderActivity.this.finish();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_white_btn_back:
			this.finish();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog, stops scanning and releases the Bluetooth operator. It then quits
		// the connect thread's looper so that thread can end, and quitSafely still delivers
		// messages that are already due.
		super.onDestroy();
		if(m_pDialog!=null){
			m_pDialog.dismiss();
		}
		BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
		BLEwatchOperatorImpl.getInstance(mContext).release();
		if (connectLooper != null) {
			connectLooper.quitSafely();
		}
	}
}

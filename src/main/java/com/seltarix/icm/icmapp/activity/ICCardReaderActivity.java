/*
 * Reads an IC card either over NFC or through a Bluetooth payment terminal, and checks that its
 * serial matches the card passed in the "cardInfo" intent extra. It then gathers the balance,
 * holder info, state and trade records and hands them to CardReadResultActivity. readCardInfo is
 * entered from three places: NFChandler message 1000, a device-chooser result (request 128, result
 * 1), or connectCallback code 0. Progress and failures are posted as message codes to mHandler,
 * which shows or hides the dialog, shows a toast and finishes. onDestroy disconnects the library
 * on every exit.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardHolderInfo;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.DeviceInfo;
import com.seltarix.icm.icmapp.bean.TradeLog;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.nfc.NFCBaseActivity;
import com.seltarix.icm.icmapp.util.EnumDeviceType;
import com.seltarix.icm.icmapp.util.ExitApplication;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.icmlib.IcmLib;
import com.seltarix.icm.icmlib.ReadCardOperatorImpl;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Function: 读卡
 */
@SuppressLint("HandlerLeak")
public class ICCardReaderActivity extends NFCBaseActivity implements View.OnClickListener {

	private final static String TAG = "ICCardReaderActivity";
	private Context mContext;
	private ImageView header_white_btn_back;
	private TextView header_white_title;

	private ICMProgressDialog m_pDialog;
	private ReadCardOperator readCard;
	private String deviceAddress;
	/**
	 * Replaced by the list parsed from the "DEVICE" preference each time the terminal button is
	 * clicked.
	 */
	LinkedList<DeviceInfo> deviceList = new LinkedList<>();
    public IcmLib mIcmLib;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_card_reader);
		// KITKAT is API 19, matching the @TargetApi(19) on setTranslucentStatus.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);
		}
		mContext = this;
        
		header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		header_white_title = (TextView) findViewById(R.id.header_white_title);

		TextView tvTip = (TextView)findViewById(R.id.tv_card_reader_tip);

		ImageView ivTip = (ImageView)findViewById(R.id.iv_card_reader_tip);
		// readCardInfo dereferences cardInfo, so the launching intent must carry this extra before
		// any read path can run.
		cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");

        readCard = new ReadCardOperatorImpl(mContext);

		m_pDialog = new ICMProgressDialog(this);

		// The device type picks both the hint shown and the path by which readCardInfo is reached.
		EnumDeviceType type = getSupportDeviceType();
		switch (type){
		case isNFC:
			ivTip.setImageResource(R.drawable.img_card_reader_tips);
			tvTip.setText(R.string.swipe_card_tip);
			// Only the NFC case installs NFChandler, so only here does message 1000 lead to a
			// read.
			initReaderCardHandler();
			break;

			case isDevice: {
				ivTip.setImageResource(R.drawable.img_terminal_reader);
				tvTip.setText(R.string.open_terminal_tip);
				Button start = (Button) findViewById(R.id.btn_card_ready);
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty preference means no saved terminal, so the user picks one in
						// DeviceChooseActivity; otherwise the saved default is connected directly.
						String devices = PreferenceManager.getDefaultSharedPreferences(ICCardReaderActivity.this).getString("DEVICE", "");
						Gson gson = new Gson();
						if (devices == null || "".equals(devices)) {
							getBtAddress();
						}else {//从本地Json字符串，获取设备列表
							deviceList = gson.fromJson(devices, new TypeToken<LinkedList<DeviceInfo>>(){}.getType());
							// The first entry flagged as default wins; if none is flagged,
							// deviceAddress keeps whatever value it already had.
							for (int i=0;i < deviceList.size(); i++) {
								DeviceInfo tem = deviceList.get(i);
								if (tem.isISDEFAULT()) {
									deviceAddress = tem.getADDRESS();
									break;
								}
							}
							LogUtil.d(TAG, "=== deviceAddress = " + deviceAddress);
							m_pDialog.setTitle(R.string.connecting_bluetooth_terminal);
							m_pDialog.show();
							// The outcome arrives in connectCallback.onResult: code 0 starts the
							// read and any other code posts 89.
							HBApplication.mIcmLib.connect(mContext, 262144, 10, deviceAddress, new connectCallback());
						}
					}
				});

			}
		break;

			case isNotNFCDevice: {
				// Only a toast is shown here; no handler or button is set up, so no read can start
				// on this screen.
				ToastUtil.showToast(mContext, "当前设备不支持NFC，请启用支付终端，并使用支付终端连接卡片", Toast.LENGTH_SHORT);
			}
			break;

			default:
				break;
		}

		header_white_title.setText(R.string.read_card);
		header_white_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Only the translucent-status bit is set or cleared; other window flags are kept, and
			// setAttributes must run for the change to apply.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Function:选择蓝牙设备
	 */
	public void getBtAddress() {
			Intent serverIntent = new Intent(this, DeviceChooseActivity.class);
			// Request code 128 is the one matched in onActivityResult.
			startActivityForResult(serverIntent, 128);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "=== onActivityResult resultCode =" + resultCode);
		switch (requestCode) {
		case 128:
			// Only result code 1 is handled; any other result leaves the screen waiting, and data
			// is read only in this case.
			if (resultCode == 1) {
				deviceAddress = data.getExtras().getString(HBApplication.EXTRA_DEVICE_ADDRESS);
				mHandler.sendEmptyMessage(-1);
				readCardInfo();
			}
			break;

		default:
			break;
		}
	}


	private void initReaderCardHandler() {
		this.NFChandler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages that arrive once the activity is finishing are dropped, so no read
				// starts on a closing screen.
				if (ICCardReaderActivity.this.isFinishing()) {
					return;
				}
				super.handleMessage(msg);

				switch (msg.what) {
				case 1000:
					mHandler.sendEmptyMessage(-1);

					readCardInfo();
					break;

				default:
					break;
				}
			}
		};
	}

	protected void readCardInfo() {
		
		String AID = HBApplication.getOrgOfflineAID();
		LogUtil.e(TAG, "AID :" + AID);
		// With no AID nothing can be read. runOnUiThread lets the toast and finish work from
		// whichever thread readCardInfo is called on.
		if(TextUtils.isEmpty(AID)) {
			runOnUiThread(new Runnable() {
				public void run() {
					ToastUtil.showToast(mContext, "读卡失败，请重试", Toast.LENGTH_SHORT);
					ICCardReaderActivity.this.finish();
				}
			});
			return;
		}

		String strSerialNO = cardInfo.getCARDSERIALNO();
		String strUid = readCard.getCardSerialNo(AID);

		// Both serials must be non-empty and equal, ignoring case; for example "1234abcd" matches
		// "1234ABCD". Any other result posts 48, the wrong-card message.
		if(!TextUtils.isEmpty(strSerialNO) && !TextUtils.isEmpty(strUid) && strSerialNO.equalsIgnoreCase(strUid)) {

			String orgId = HBApplication.getOrgId();
	        // The key joins org id and card serial, e.g. org "A1" and serial "1234ABCD" give "A11234ABCD".
	        SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, orgId + strUid, deviceAddress);
	        float fEcash = readCard.getBlanceResult(AID);
	        // Two fixed decimals: for example 12.5f gives "12.50" and 0 gives "0.00". format never
	        // returns null, so cardBalance always passes the check below.
	        cardBalance = new DecimalFormat("0.00").format(fEcash);	
	        cardHolderInfo = readCard.getCardholderMessage(AID);
	        cardState = readCard.getStateResult(AID);
	        ArrayList<TradeLog> tmpLogData = new ArrayList<TradeLog>();
	        // The freshly created list is discarded; getRecord's result must be an ArrayList, or
	        // this cast throws ClassCastException.
	        tmpLogData = (ArrayList<TradeLog>) readCard.getRecord(AID);

			
	        if(cardBalance != null && cardHolderInfo != null && cardState != null && tmpLogData != null) {
				// 读卡信息完整
		        mHandler.sendEmptyMessage(88);
		        
				// cardTradeLog is never cleared, so records accumulate if readCardInfo runs more
				// than once on this instance.
				for (TradeLog item : tmpLogData) {
					cardTradeLog.add(item);
				}

		    	Log.d(TAG, "=== strCardHolder =" + cardHolderName
						+ "  fEcash = " + fEcash 
						+ "   strCardState = " + cardState );
		    	
				Intent intent = new Intent(mContext, CardReadResultActivity.class);
				intent.putExtra("cardBalance", cardBalance);
				intent.putExtra("cardHolderInfo", cardHolderInfo);
				intent.putExtra("cardState", cardState);
				// The list goes as a Serializable extra, so each TradeLog must be serializable
				// when the intent is delivered.
				intent.putExtra("tmpLogData", tmpLogData);
				startActivity(intent);
				finish();

	        } else {
				// 41 means the card matched but at least one of holder info, state or records came
				// back null.
				mHandler.sendEmptyMessage(41);
			}
			
		} else {
			mHandler.sendEmptyMessage(48);
		}
		
		
	}

	private String cardState;
	private String address;
	private String cardHolderName;

	private String cardBalance;
	private CardHolderInfo cardHolderInfo;
	private CardInfo cardInfo;
	private List<TradeLog> cardTradeLog = new ArrayList<TradeLog>();
	/**
	 * Message codes: -1 shows the reading dialog, 88 hides it, and 89, 41 and 48 hide it, show a
	 * toast and finish. 41 and 48 also disconnect.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Code 0 only logs.
				case 0:
					Log.e(TAG, "CCB_OK is called");
					break;
				// 读卡中
				case -1: {
					m_pDialog.setTitle(R.string.reading_card);
					m_pDialog.show();
				}
				break;
				// 读卡完成
				case 88: {
					if (m_pDialog != null) {
						m_pDialog.hide();
					}
				}
				break;
				// 连接失败
				case 89: {
					if (m_pDialog != null) {
						m_pDialog.hide();
					}

					ToastUtil.showToast(mContext, "连接失败，请重试", Toast.LENGTH_SHORT);
					// There is no disconnect here, but the onDestroy that follows finish calls
					// disConnect.
					finish();
				}
				break;

				case 41: {
					if (m_pDialog != null) {
						m_pDialog.hide();
					}
					ToastUtil.showToast(mContext, "读卡失败，请重试", Toast.LENGTH_SHORT);
					HBApplication.mIcmLib.disConnect();
					finish();
				}
				break;
				case 48: {
					if (m_pDialog != null) {
						m_pDialog.hide();
					}

					ToastUtil.showToast(mContext, "读卡失败，请使用正确的卡片", Toast.LENGTH_SHORT);
					HBApplication.mIcmLib.disConnect();
					finish();

				}
				break;
				default:
					break;
			}
		}

	};

	/**
	 * Receives the result of the connect call made from the terminal button.
	 */
	public class connectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {

		@Override
		public void onResult(int ERROR_CODE, String result) {
			LogUtil.d(TAG, "=== connectCallback errorCode :" + ERROR_CODE);
			switch (ERROR_CODE) {
			case 0: {
				ToastUtil.showToast(mContext, "连接成功", Toast.LENGTH_SHORT);
				mHandler.sendEmptyMessage(-1);//显示等待框
				// readCardInfo runs on the thread that delivered this callback.
				readCardInfo();
				break;
			} default:
				mHandler.sendEmptyMessage(89);// 连接失败
				break;
			}
		}
	}
	/**
	 * 销毁资源
	 */
	@Override
	public void onDestroy() {
		if (m_pDialog != null) {
			// dismiss rather than hide, so the dialog window does not outlive the activity.
			m_pDialog.dismiss();
		}

		ExitApplication.getInstance().exit();
		Log.e("destroy card read", "destroy card read");
		// Called on every destroy, so exits by success, code 89 or the back button also reach it.
		HBApplication.mIcmLib.disConnect();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {}

}

/*
 * Handles an NFC card tap: when a default account is stored, it connects to the tag on a worker
 * thread, reads the balance, holder details, card state and trade records for the stored AID, and
 * shows them; otherwise it returns to the app's task or to LaunchActivity. nfcConnectCallback does
 * the reads and fills the shared fields cardBalance, cardHolderInfo, cardState and cardTradeLog.
 * It then posts a code to mHandler: 35 shows the data, 41 means the read failed and 48 means the
 * wrong card. The library connection is closed both when mHandler gets a result and in onDestroy.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardHolderInfo;
import com.seltarix.icm.icmapp.bean.DeviceInfo;
import com.seltarix.icm.icmapp.bean.TradeLog;
import com.seltarix.icm.icmapp.nfc.NfcDataConstant;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.ToolKits;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.icmlib.ReadCardOperatorImpl;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CardReadResultQuickActivity extends BaseActivity implements View.OnClickListener, NfcDataConstant {

	private ImageView header_white_btn_back;
	private TextView header_white_title;
	private RelativeLayout trade_log_view;
	private Context mContext;
	private TextView tv_balance1;
	private TextView tv_type1;
	private TextView tv_cardName;
	private TextView tv_certNo;
	private TextView tv_certType;
	private String certType;
	private ReadCardOperator readCard;
	private SharedPreferences preferences;
	private String cardBalance;
	private CardHolderInfo cardHolderInfo;
	private String cardState;
	/**
	 * Filled only by the callback, and only when every read returned non-null; the trade log row
	 * passes it on to CardReadTradeLogActivity.
	 */
	private ArrayList<TradeLog> cardTradeLog = new ArrayList<TradeLog>();
	LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_data);
		header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		header_white_title = (TextView) findViewById(R.id.header_white_title);

		trade_log_view = (RelativeLayout) findViewById(R.id.trade_log_view);
		tv_cardName = (TextView) findViewById(R.id.tv_cardName);
		tv_balance1 = (TextView) findViewById(R.id.tv_balance1);
		tv_type1 = (TextView) findViewById(R.id.tv_type1);
		tv_certNo = (TextView) findViewById(R.id.tv_cert_no);
		tv_certType = (TextView) findViewById(R.id.tv_cert_type);

		header_white_title.setText("读卡详情");
		// If an app task is found, that task is brought to the front over the home screen; if not,
		// LaunchActivity is started; either way this screen finishes.
		header_white_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getTaskId() != -1) {
					ActivityManager am = (ActivityManager) CardReadResultQuickActivity.this
							.getSystemService(Context.ACTIVITY_SERVICE);
					am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
					CardReadResultQuickActivity.this.finish();
				} else {
					startActivity(new Intent(mContext, LaunchActivity.class));
					CardReadResultQuickActivity.this.finish();
				}
			}
		});
		trade_log_view.setOnClickListener(this);
		// Must be set before readCard is built on the next line; the back listener above reads
		// mContext only when clicked, so assigning it after registration is enough.
		mContext = this;
		readCard = new ReadCardOperatorImpl(this.mContext);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty string stands for no default account and routes to the branch that leaves
		// without reading the card.
		String accID = preferences.getString("DEFAULT_ACCID", "");

		Intent intent = getIntent();
		if (accID.equals("")) {
			// 没有默认账户时不读卡，直接返回应用
			if (getTaskId() == -1) {
				startActivity(new Intent(mContext, LaunchActivity.class));
				finish();
				// Called right after finish so the exit uses the fade animations instead of the
				// default transition.
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			} else {

				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

				am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);

				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			}

		} else {
			readCardInfo(intent);
		}

	}

	/**
	 * Overrides Activity.getTaskId: looks at up to 60 running tasks and returns the id of the last
	 * one whose base activity package contains this app's package name, or -1 when none match.
	 */
	@Override
	public int getTaskId() {
		ActivityManager systemService = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = systemService.getRunningTasks(60);
		String packageName = getApplicationContext().getPackageName();
		int id = -1;
		for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
			// A substring match, so a package whose name merely contains this one also counts; a
			// later match overwrites an earlier one.
			if (runningTaskInfo.baseActivity.getPackageName().contains(packageName)) {
				id = runningTaskInfo.id;
			}
		}
		return id;
	}

	/**
	 * Returns true only when this app's process entry has importance IMPORTANCE_BACKGROUND. It
	 * returns false when the entry has any other importance or when no process has the package
	 * name.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)) {
				return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			}
		}

		return false;
	}

	protected void readCardInfo(Intent intent) {

		// The Tag comes from the NFC dispatch intent under NfcAdapter.EXTRA_TAG.
		Tag tags = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG); // 得到Tag

		Log.e("tag;-------", tags.toString());

		// connect runs on a separate thread; the callback's UI work is routed back through
		// mHandler or runOnUiThread.
		Thread thread = new Thread() {

			@Override
			public void run() {

				HBApplication.mIcmLib.connect(CardReadResultQuickActivity.this.mContext,
						524288, 10, tags, new nfcConnectCallback());
			}

		};
		thread.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the card connection on every exit, including the back button, which only calls
		// finish.
		HBApplication.mIcmLib.disConnect();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trade_log_view:
			// CardReadTradeLogActivity.getIntent returns null for an empty list, so this check
			// keeps a null intent away from startActivity.
			if (cardTradeLog != null && cardTradeLog.size() != 0) {
				Intent intent = CardReadTradeLogActivity.getIntent(this, cardTradeLog);
				startActivity(intent);
			} else {

				ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(getApplicationContext(),
						R.string.null_get_trade), Toast.LENGTH_SHORT);

			}
			break;

		default:
			break;
		}

	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 35:

				HBApplication.mIcmLib.disConnect();
				CardReadResultQuickActivity.this.tv_cardName.setText(cardHolderInfo.getName());
				tv_certNo.setText(cardHolderInfo.getCertNo());
				certType = cardHolderInfo.getCertType();
				// Codes "01" to "05" map to fixed labels; any other code shows the undefined
				// label.
				if (certType.equals("01")) {
					tv_certType.setText("身份证");
				} else if (certType.equals("02")) {
					tv_certType.setText("护照");
				} else if (certType.equals("03")) {
					tv_certType.setText("港澳通行证");
				} else if (certType.equals("04")) {
					tv_certType.setText("居住证");
				} else if (certType.equals("05")) {
					tv_certType.setText("其他");
				} else {
					tv_certType.setText("未定义");
				}

				// cardBalance was already formatted to two decimals by the callback.
				tv_balance1.setText(cardBalance + " 元");
				// Only "00" is shown as normal; every other state value is shown as cancelled.
				if (cardState.equals("00")) {
					tv_type1.setText("正常");
				} else {

					tv_type1.setText("销卡");
				}
				break;
			case 41:
				ToastUtil.showToast(mContext, "读卡失败，请重试", Toast.LENGTH_SHORT);
				HBApplication.mIcmLib.disConnect();
				// Uses the same navigation as the back button: the app's task comes forward if one
				// exists, otherwise LaunchActivity starts.
				if (getTaskId() != -1) {
					ActivityManager am = (ActivityManager) CardReadResultQuickActivity.this
							.getSystemService(Context.ACTIVITY_SERVICE);

					am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);

					CardReadResultQuickActivity.this.finish();
				} else {

					startActivity(new Intent(mContext, LaunchActivity.class));

					CardReadResultQuickActivity.this.finish();
				}

				break;

			// Sent when the card holder's name differs from the stored account name, or when
			// either name is empty.
			case 48:
				ToastUtil.showToast(mContext, "读卡失败，请使用正确的卡片", Toast.LENGTH_SHORT);
				HBApplication.mIcmLib.disConnect();

				if (getTaskId() != -1) {
					ActivityManager am = (ActivityManager) CardReadResultQuickActivity.this
							.getSystemService(Context.ACTIVITY_SERVICE);

					am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);

					CardReadResultQuickActivity.this.finish();
				} else {

					startActivity(new Intent(mContext, LaunchActivity.class));

					CardReadResultQuickActivity.this.finish();
				}

				break;

			default:
				break;

			}
		}
	};

	/**
	 * Receives the connect result; it ignores both arguments and reads everything from readCard
	 * using the AID stored in preferences.
	 */
	public class nfcConnectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {

		@Override
		public void onResult(int Codes, String mString) {

			String accName = preferences.getString("ACCNAME", "");
			Log.e("用户名称:---", accName);
			String AID = preferences.getString("DEFAULT_ORG_OFF_AID", "");
			Log.e("AID:---", AID);
			if (TextUtils.isEmpty(AID)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(mContext, "读卡失败，请重试", Toast.LENGTH_SHORT);
						finish();
					}
				});
			}
			// The balance comes back as a float and is formatted with "0.00", so 12.5 becomes
			// "12.50".
			float fEcash = readCard.getBlanceResult(AID);
			DecimalFormat df = new DecimalFormat("0.00");
			cardBalance = df.format(fEcash);

			cardHolderInfo = readCard.getCardholderMessage(AID);
			cardState = readCard.getStateResult(AID);

			ArrayList<TradeLog> tmpLogData = new ArrayList<TradeLog>();
			tmpLogData = (ArrayList<TradeLog>) readCard.getRecord(AID);
			// If any of the four reads returned null, the trade log stays untouched and code 41 is
			// sent.
			if (cardBalance != null && cardHolderInfo != null && cardState != null && tmpLogData != null) {
				for (TradeLog temp : tmpLogData) {
					// Appends to the shared list and does not clear it first.
					cardTradeLog.add(temp);
				}

				String name = cardHolderInfo.getName();
				if (!TextUtils.isEmpty(accName) && !TextUtils.isEmpty(name)) {
					// Case-insensitive comparison, so an account name "abc" matches a card name
					// "ABC" and code 35 is sent.
					if (accName.equalsIgnoreCase(name)) {
						mHandler.sendEmptyMessage(35);
					} else {
						mHandler.sendEmptyMessage(48);
					}
				} else {
					mHandler.sendEmptyMessage(48);
				}

			} else {
				mHandler.sendEmptyMessage(41);
			}
		}
	}

}

/*
 * Base activity for screens that read a card over NFC. onCreate marks the screen as an IC-card
 * screen only when the intent's "cardInfo" extra has the big-card media value. Only then does it
 * build a PendingIntent that relaunches this same activity class as single-top, so discovered tags
 * arrive through onNewIntent. onResume checks that NFC is enabled and turns on foreground dispatch
 * for IsoDep or NfcF tags; onPause turns it off. A discovered tag is connected through
 * HBApplication.mIcmLib on a worker thread, and the callback posts READCARDOK or READCARDERROR to
 * NFChandler, which the subclass provides.
 */
package com.seltarix.icm.icmapp.nfc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.util.EnumDeviceType;
import com.seltarix.icm.icmapp.util.IPhoneDialogUtil;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;

/**
 * DESC: NFC模块基类
 */
public class NFCBaseActivity extends Activity implements NfcDataConstant {
	
	/*****在本页面定义，用于推广到所有使用NFC读卡的功能******/

	public static final int AIDOK = 1001;// 选择AID指令成功
	/**
	 * Message code sent to NFChandler when the connect callback reports a non-zero error.
	 */
	public static final int READCARDERROR = 1002;// 读卡失败
	/**
	 * Message code sent to NFChandler when the connect callback reports error code 0.
	 */
	public static final int READCARDOK = 1000;// 读卡成功
	public static final int ECASHQUANCUN = 1;// 电子现金圈存
	public static final int ERWEIMA = 2;// 读取二维码

	public static final int GETINFO = 0;// 获取卡信息

	/**
	 * Static and shared by every subclass instance; onCreate resets it to ECASHQUANCUN whenever an
	 * IC-card screen gets an adapter.
	 */
	public static int read_flag = ECASHQUANCUN;
	public static final int NOTSUPPORT = 9999;// 不支持
	public static final int NOAID = 9998;// 选择AID失败
	
	/*****在本页面定义，用于推广到所有使用NFC读卡的功能******/ 

	private String TAG = "NFCBaseActivity";

	protected NfcAdapter adapter;// nfc适配器

	/**
	 * Never assigned here, and the connect callback calls it with no null check, so a subclass
	 * must set it before a tag is read.
	 */
	public Handler NFChandler;

	public Thread readCardThread = null;// 发送指令线程
	public boolean isProcess = false;

	/**
	 * Outer entries are alternatives and inner entries must all match, so a tag matches if it
	 * supports IsoDep or NfcF.
	 */
	private static String[][] TECHLISTS;
	private static IntentFilter[] TAGFILTERS;
	private PendingIntent pendingIntent;
	static TextView titleName;
	TextView textList;
	/**
	 * Set only when a tag is present and reset by the callback, so a second tag cannot start a new
	 * connect while one is in flight.
	 */
	boolean nfcIntent = false;

	Dialog NFCdialog = null;// 读卡dialog

	/**
	 * Static, so every NFC screen in the process reads and writes the same value.
	 */
	public static boolean keepNFCAlive = false;

	protected static boolean isKeepAliveThreadStarted = false;

	public static int trade_type = 0;// 交易类型

	public TextView tvTip;
	public ImageView ivTip;

	// 每150毫秒轮询一次keepNFCAlive，永不结束
	Thread keepAliveForNFC = new Thread() {
		@Override
		public void run() {
			super.run();
			while (true) {
				try {
					while (true) {
						boolean alive = keepNFCAlive;
						Thread.sleep(150);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	static {
		try {
			TECHLISTS = new String[][] { new String[] { IsoDep.class.getName() }, new String[] { NfcF.class.getName() } };

			// Building an IntentFilter with a MIME type can throw, which is why this sits in a try
			// block.
			TAGFILTERS = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*"), };
		} catch (Exception ex) {

		}
	}

	/**
	 * Defaults to false, so a screen opened without a "cardInfo" extra never sets up or enables
	 * NFC dispatch.
	 */
	private boolean isICCard;// 只有大卡才使用NFC读卡


	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 这部分如果有NFC读卡的页面继承至此，则受此控制
		CardInfo info=(CardInfo) getIntent().getSerializableExtra("cardInfo");
		// The extra is read a second time inside this branch, and the media string is compared
		// against a fixed literal, so a null media value would throw here.
		if(info!=null)
		{
			String mediaMode = ((CardInfo) getIntent().getSerializableExtra("cardInfo"))
					.getCARDMEDIA();
			isICCard=mediaMode.equals("大卡");
		}		
		if(isICCard)
		{
			if (getAdapter()) {
				// SINGLE_TOP makes the tag intent go to the running instance through onNewIntent
				// instead of stacking a new copy.
				pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
				read_flag = ECASHQUANCUN;
				isProcess = false;
				
				// The application context is used for mIcmLib.connect, so the connect does not
				// hold this activity as its context.
				mContext = getApplication();
				
				Log.e(TAG,"nfcbaseActivity on create " + read_flag);
			}
		}
	}

	/**
	 * 获取adpter 不同子页有不同NFC操作
	 * 
	 * @return 是否获取到NFC适配器
	 */
	protected boolean getAdapter() {
		// The adapter is looked up only once and cached. A false result means the device has no
		// NFC hardware.
		if(adapter ==null){
			adapter = NfcAdapter.getDefaultAdapter(NFCBaseActivity.this);
		}	
			return adapter == null ? false : true;
	}

	/**
	 * 根据支付设备和NFC适配情况 获取支持的读卡方式
	 */
	protected EnumDeviceType getSupportDeviceType() {
		// Pay-device support takes priority: when it is on, the result is isDevice even if NFC
		// exists. Otherwise the result is isNFC if an adapter exists and isNotNFCDevice if not.
		boolean supportPayDevice = HBApplication.getIsSupportPayDevice();
		EnumDeviceType type = EnumDeviceType.isNotNFCDevice;
		if (supportPayDevice) {
			type = EnumDeviceType.isDevice;
		} else {
			if (adapter == null) {
				adapter = NfcAdapter.getDefaultAdapter(NFCBaseActivity.this);

			}
			
			if (adapter == null) {
				type = EnumDeviceType.isNotNFCDevice;
			} else {
				type = EnumDeviceType.isNFC;
			}
		}
		return type;
	}

	/**
	 * 判断NFC是否开启，未开启则提示跳转到NFC设置页面
	 */
	private void isNFCOpen() {
		
		// With NFC off, shows a dialog whose confirm button opens NFC settings and falls back to
		// general settings if that screen cannot be started. The PendingIntent is rebuilt in
		// either case, so onResume always has one to pass to dispatch.
		if (adapter != null) {
			// 先判定机器是否可以
			if (!adapter.isEnabled()) {
				// dialog询问是否跳转
				DialogInterface.OnClickListener onConfirmClick = new DialogInterface.OnClickListener() {

					@SuppressLint("InlinedApi") public void onClick(DialogInterface dialog, int which) {
						try {
							Intent i = new Intent(Settings.ACTION_NFC_SETTINGS);
							startActivity(i);
							dialog.dismiss();
						} catch (Exception e) {
							// 找不到NFC设置页面
							Intent i = new Intent(Settings.ACTION_SETTINGS);
							startActivity(i);
							dialog.dismiss();
						}
					}

				};
				IPhoneDialogUtil.showDialog(NFCBaseActivity.this, "请您先开启手机NFC功能", onConfirmClick);
			}
			pendingIntent = PendingIntent.getActivity(this, 0, new Intent(NFCBaseActivity.this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		}
	}

	@Override
	protected void onPause() {
		Log.e("WYG","onPause");
		super.onPause();
		// Foreground dispatch may only be active while the activity is resumed, so it is turned
		// off here to match onResume.
		if (adapter != null) {
			adapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		Log.e("WYG","=== onResume");
		super.onResume();
		if(isICCard)
		{
			isNFCOpen();
			if (adapter != null) {
				// Gives this activity priority for IsoDep or NfcF tag intents while it is in the
				// foreground.
				adapter.enableForegroundDispatch(this, pendingIntent, TAGFILTERS, TECHLISTS);
			}
			Log.e("WYG","=== onResume pendingIntent="+pendingIntent);
		}
		
	}
	


	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override  
	protected void onNewIntent(Intent intent) {
		
		// Handles only tech-discovered intents on IC-card screens, and only when no connect is
		// already pending.
		if(isICCard&&intent.getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED)&&!nfcIntent){
			final Tag tags = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if(tags!=null){
				nfcIntent=true;
			}
			Thread t = new Thread() {
				public void run() {
					// The connect runs off the UI thread with the NFC key id, and the result comes
					// back through nfcConnectCallback.
					HBApplication.mIcmLib.connect(mContext, UK_NFCKEYID, 10, tags, new nfcConnectCallback());
				}
			};
			t.start();
		}
	}
	

	/**
	 * Runs on whatever thread the library uses for the callback. It posts to NFChandler from new
	 * threads, and the handler's Looper decides where the message is handled.
	 */
	public class nfcConnectCallback implements IUKeyInterface_HB.OnSafeCallback<String>{
		
		public void onResult(final int errorCode, String result) {
			Log.d(TAG, "=== nfcConnectCallback  errorCode ==" +errorCode);
			
			// Cleared before branching, so the next tag can start a new connect whether this one
			// succeeded or failed.
			nfcIntent = false;
			if (errorCode == 0) {

				Thread t = new Thread() {
					public void run() {									
						NFChandler.sendEmptyMessage(READCARDOK);
					}
				};
				t.start();
			} else {
				Thread t = new Thread() {
					public void run() {
						// On failure the library connection is closed before the error is
						// reported, so handlers can start again from a disconnected state.
						HBApplication.mIcmLib.disConnect();
						NFChandler.sendEmptyMessage(READCARDERROR);
					}
				};
				t.start();
			}							
		}
	}

	/**
	 * 读卡提示
	 */
	@SuppressLint("InflateParams") public void showNFCdialog() {
		// Builds a full-screen dialog from the card-reader layout. Its back button finishes the
		// whole activity, not just the dialog.
		View myView = LayoutInflater.from(NFCBaseActivity.this).inflate(R.layout.activity_card_reader, null);
		tvTip = (TextView) myView.findViewById(R.id.tv_card_reader_tip);
		ivTip = (ImageView) myView.findViewById(R.id.iv_card_reader_tip);
		TextView title=(TextView)myView.findViewById(R.id.header_white_title);
		title.setText(R.string.read_card);
		ImageView btn_back=(ImageView)myView.findViewById(R.id.header_white_btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTip.setImageResource(R.drawable.img_card_reader_tips);
		tvTip.setText(R.string.swipe_card_tip);			
		 NFCdialog = new Dialog(NFCBaseActivity.this, R.style.dialog);
		 NFCdialog.setContentView(myView);
		 NFCdialog.show();
		 // The size is set after show() so that it replaces the size the window gets from the
		 // dialog style.
		 NFCdialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);		
		
	}
	
	/**
	 * 取消读卡提示
	 */
	public void closeNFCdialog() {
		// Dismisses only while the activity is alive and the dialog is showing, then drops the
		// reference so a later showNFCdialog creates a fresh one.
		if(this!=null && !this.isFinishing() && NFCdialog!=null && NFCdialog.isShowing())
		{
			NFCdialog.dismiss();
			NFCdialog=null;
		}
		
	}

}

/*
 * Scans for Bluetooth LE devices, lets the user tap one to connect through BLEwatchOperatorImpl,
 * and on success saves it as the default wristband in a JSON list kept in SharedPreferences under
 * "WRIST". A scan runnable is posted onto a background HandlerThread at creation and on each
 * scan-button tap. It blocks that thread until a delayed stop on the main-thread mHandler clears
 * mScanning, then messages mhandle. mhandle rebuilds the list, reports a failed connection, or
 * persists, disconnects and finishes. The static iState is shared by the item click, the connect
 * callback and the ACL broadcast receiver.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltarix.appInterface.IUKeyInterface_Terminal;
import com.seltarix.icm.blelib.wapper.BLEWapper;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.DeviceChooseAdapter;
import com.seltarix.icm.icmapp.bean.DeviceInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class WirstChooseActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Message codes handled by mhandle; DEV_MSG_SCAN_OVER (0) shares the same message space.
	 */
	private static final int DEV_MANAGER_MSG_FAILED = 1;
	private static final int DEV_MANAGER_MSG_SUCESSS = 2;
	ListView list;
	/**
	 * Written by scan() on the background scan thread and read on the main thread when
	 * DEV_MSG_SCAN_OVER arrives; null when no BLE support or adapter was found.
	 */
	BluetoothDevice[] device;
	DeviceChooseAdapter deviceAdapter;
	Button btnScan;
	TextView scantextview;
	private static final long SCAN_PERIOD = 2000;// 扫描设备的时间

	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_CONNECTED = 3; // now connected to a remote
													// device
	public static final int STATE_DISCONNECTED = 4;
	public static final int STATE_CHANGED = 5; // 状态改变；

	/**
	 * Static, so the last connection state outlives this activity instance and is seen by the next
	 * one.
	 */
	public static int iState = STATE_NONE;
	private static final int DEV_MSG_SCAN_OVER = 0;

	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;

	private Handler scanHandle = null;
	private HandlerThread mythread = null;
	Message msg = new Message();
	/**
	 * Static list cleared at the start of every scan and filled by mLeScanCallback while the scan
	 * runs.
	 */
	private static List<BluetoothDevice> BleDevList = new ArrayList<BluetoothDevice>();
	boolean bInit = false;

	private ICMProgressDialog m_pDialog;
	Context context;

	TextView tab_title_text;

	private ImageView btn_back;

	/**
	 * Stays -1 until a row is tapped; the success handler reads the chosen name and address from
	 * the adapter at this position.
	 */
	private int currentSelectItem = -1;
	ImageView btn_connect;
	Button btnSendapdu;
	TextView text_apdu;
	TextView text_result;
	String strcmd = "";
	BluetoothDevice connectingDev;
	boolean isExit = false;
	private boolean receiverRegistered = false;
	IUKeyInterface_Terminal bank_HB;
	byte[] bResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_choose_device);
		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle("搜索中……");

		context = this;

		// 读取本地保存的手环信息
		String strhtml = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("WRIST", "");
		Gson gson = new Gson();
		// An empty or missing preference leaves deviceList as the empty list from its field
		// initializer.
		if (null != strhtml && !"".equals(strhtml)) {
			deviceList = gson.fromJson(strhtml,
					new TypeToken<LinkedList<DeviceInfo>>() {
					}.getType());
		}
		// If several saved entries are marked default, the last one in the list becomes
		// Orgadevice.
		for (int i = 0; i < deviceList.size(); i++) {
			DeviceInfo device = deviceList.get(i);
			if (device.isISDEFAULT()) {
				Orgadevice = device;
			}
		}

		// The watch operator is initialised here so that later connect calls from the list click
		// find it ready.
		BLEwatchOperatorImpl.getInstance(context).init(context);
		initview();
		registerBoradcastReceiver();

		// scan() busy-waits, so it runs on its own looper thread; the first scan starts as soon as
		// the activity is created.
		mythread = new HandlerThread("scan");
		mythread.start();
		scanHandle = new Handler(mythread.getLooper());
		scanHandle.post(runnable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Handler mHandler = new Handler();

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Cleared first so the adapter gets null rather than the previous results when scan()
			// finds no BLE support.
			device = null;
			scan(15);
			mhandle.sendEmptyMessage(DEV_MSG_SCAN_OVER);
		}
	};

	// ---------------------- 蓝牙扫描------------------------------------------
	public BluetoothDevice[] scan(int time) {
		// Returns the found devices and also stores them in the device field; returns null without
		// scanning when the feature or adapter is missing.
		BluetoothDevice[] tempdevice = null;
		if (HBApplication.mContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {

			// 获取蓝牙适配器
			final BluetoothManager bluetoothManager = (BluetoothManager) HBApplication.mContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter != null) {
				BleDevList.clear();
				scanLeDevice(true);
				// The stop runnable runs on the main-thread mHandler, so this loop must not run on
				// the main thread or mScanning would never clear; with SCAN_PERIOD 2000 ms it
				// polls about 200 times.
				while (mScanning) {
					SystemClock.sleep(10);
				}

				// Snapshot of the shared list into an array, which the adapter is built from.
				device = new BluetoothDevice[BleDevList.size()];
				for (int i = 0; i < BleDevList.size(); i++) {
					device[i] = BleDevList.get(i);
				}
				return device;
			}
		}
		return tempdevice;
	}

	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// The stop is scheduled before scanning starts, so every started scan ends after
			// SCAN_PERIOD even if no device answers.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, SCAN_PERIOD);

			// Set before startLeScan so scan() cannot see a false flag and return before the scan
			// has begun.
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Devices that report no name are never listed; a device whose address is found by
			// indexOf in an entry already listed is skipped as a duplicate.
			if (device.getName() != null) {
				boolean bExistInList = false;

				LogUtil.d("WYG", "devicelist size=" + BleDevList.size());
				// 判断列表中是否已经存在
				for (int i = 0; i < BleDevList.size(); i++) {
					if (BleDevList.get(i).getAddress()
							.indexOf(device.getAddress()) != -1) {
						bExistInList = true;
						break;
					}
				}

				// 列表中不存在，进行添加
				if (!bExistInList) {
					BleDevList.add(device);
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back key dismisses any connect wait dialog, marks the link disconnected and
			// unregisters the receiver before finishing; the key is still passed to the
			// superclass.
			if (m_waitDialog != null) {
				dismissProgressDialog();
			}
			iState = STATE_DISCONNECTED;
			unregisterBoradcastReceiver();
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void initview() {
		// Shown before the first scan completes and hidden by mhandle on DEV_MSG_SCAN_OVER.
		m_pDialog.show();

		btnScan = (Button) findViewById(R.id.scanbtn);
		btnScan.setOnClickListener(this);
		scantextview = (TextView) findViewById(R.id.scantext);

		btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unregisterBoradcastReceiver();
				finish();
			}

		});

		final TextView title = (TextView) findViewById(R.id.header_white_title);
		title.setText("添加手环");

		list = (ListView) findViewById(R.id.connected_devices);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is kept for mhandle, which reads name and address from the adapter
				// when the connection succeeds.
				currentSelectItem = position;
				connectingDev = (BluetoothDevice) deviceAdapter
						.getItem(position);
				if (connectingDev != null) {
					// When already connected, tapping the saved default device (same address and
					// name) goes straight to the save path; any other device only drops the
					// current link, so the user must tap again to connect.
					if (iState == STATE_CONNECTED) {
						// Orgadevice is set only when the saved list has an entry marked default;
						// without one, the tapped device counts as another device.
						if (Orgadevice != null && connectingDev.getAddress().equals(
								Orgadevice.getADDRESS())
								&& connectingDev.getName().equals(
										Orgadevice.getNAME())) {
							mhandle.sendEmptyMessage(DEV_MANAGER_MSG_SUCESSS);
						} else {
							ToastUtil.showToast(WirstChooseActivity.this,
									"目前已连接终端，正在断开连接", Toast.LENGTH_SHORT);
							BLEWapper.getInstence().disconnect();
							iState = STATE_NONE;
							deviceAdapter.setCurrentSelect(-1);
							deviceAdapter.notifyDataSetChanged();
						}
					} else {
						// The connect call runs on a new thread so the main thread can keep the
						// wait dialog on screen; its result arrives through connectCallback.
						initProgressDialog(R.string.connecting_bracelet_card);

						Thread thread1 = new Thread() {
							@Override
							public void run() {
								try {
									BLEwatchOperatorImpl
											.getInstance(context)
											.connect(
													context,
													0,
													10,
													connectingDev.getAddress(),
													new connectCallback());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						thread1.start();
					}
				}

			}

		});
	}

	/**
	 * Turns the connect result into a main-thread message: errorCode 0 is success, and any other
	 * value is failure, which also clears connectingDev.
	 */
	public class connectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {
		@Override
		public void onResult(int errorCode, String result) {
			LogUtil.e("手环连接返回：", "=== connectCallback errorCode :" + errorCode);
			if (errorCode == 0) {
				mhandle.sendEmptyMessage(DEV_MANAGER_MSG_SUCESSS);
				iState = STATE_CONNECTED;
			} else {
				iState = STATE_DISCONNECTED;

				mhandle.sendEmptyMessage(DEV_MANAGER_MSG_FAILED);
				connectingDev = null;
			}
		}
	}

	LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();
	DeviceInfo Orgadevice;

	@SuppressLint("HandlerLeak")
	public Handler mhandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message first closes the connect wait dialog if one has ever been created.
			if (m_waitDialog != null) {
				dismissProgressDialog();
			}
			switch (msg.what) {
			case DEV_MSG_SCAN_OVER:
				// A fresh adapter is built from the device array on each scan, which drops the
				// previous selection highlight.
				deviceAdapter = new DeviceChooseAdapter(context, device);

				list.setAdapter(deviceAdapter);

				btnScan.setVisibility(View.VISIBLE);
				// Removes any scan still queued on the scan thread, so queued scan taps do not
				// rescan after results are shown.
				scanHandle.removeCallbacks(runnable);
				m_pDialog.hide();
				break;
			case DEV_MANAGER_MSG_FAILED:
				ToastUtil
						.showToast(WirstChooseActivity.this, "添加手环失败", Toast.LENGTH_SHORT);
				m_pDialog.hide();
				break;
			case DEV_MANAGER_MSG_SUCESSS:
				// The tapped row is highlighted and the list is resized before the chosen name and
				// address are read from the adapter.
				deviceAdapter.setCurrentSelect(currentSelectItem);
				// 判断选中的列表项，并将对应项设为Default
				deviceAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(list);
				String deviceName = deviceAdapter
						.getName(currentSelectItem);
				String address = deviceAdapter.getAddress(currentSelectItem);
				// Entries matching the new address are marked default and all others are cleared,
				// so only that address is default.
				for (int i = 0; i < deviceList.size(); i++) {
					DeviceInfo device = deviceList.get(i);
					if (!address.equals(device.getADDRESS())) {
						device.setISDEFAULT(false);
					} else {
						device.setISDEFAULT(true);
					}
				}
				// A new entry is always appended, with ID one past the list size; with two saved
				// entries it gets ID 3, even if its address was already saved.
				DeviceInfo de = new DeviceInfo();
				de.setID(deviceList.size() + 1);
				de.setISDEFAULT(true);
				de.setNAME(deviceName);
				de.setADDRESS(address);
				deviceList.add(de);
				// 将选中项保存到本地
				Set<DeviceInfo> set = new HashSet<DeviceInfo>();
				set.addAll(deviceList);
				Gson gson = new Gson();
				String devices = gson.toJson(set);
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				sharedPreferences.edit().putString("WRIST", devices).apply();
				m_pDialog.hide();

				//添加完成后断开连接
				BLEWapper.getInstence().disconnect();
				iState = STATE_DISCONNECTED;
				// The receiver is unregistered here, on back key and on the back button. Each of
				// these paths finishes the activity, so only the first exit unregisters it.
				unregisterBoradcastReceiver();
				finish();

				break;

			default:
				break;
			}
		}
	};

	 // 设置listView高度自适应
	public void setListViewHeightBasedOnChildren(ListView list) {
		ListAdapter listAdapter = list.getAdapter();
		// Fewer than three rows get 50 dp plus one divider each; three or more are capped at 150
		// dp. At density 2 with a 1 px divider, two rows give 2 × (100 + 1) = 202 px.
		int totalHeight = 0;
		if (listAdapter != null) {
			if (listAdapter.getCount() < 3) {

				for (int i = 0; i < listAdapter.getCount(); i++) {
					totalHeight += Dp2Px(context, 50)
							+ list.getDividerHeight();
				}
			} else {
				totalHeight = Dp2Px(context, 150);
			}

			ViewGroup.LayoutParams params = list.getLayoutParams();
			params.height = totalHeight;
			list.setLayoutParams(params);
		}
	}

	// dp转化为px
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel; at density 0.75, 50 dp gives
		// 37.5 + 0.5 = 38 px.
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scanbtn:
			// An open link is dropped before rescanning; the button stays hidden until the
			// DEV_MSG_SCAN_OVER handler shows it again.
			if (iState == STATE_CONNECTED) {
				BLEWapper.getInstence().disconnect();
			}
			btnScan.setVisibility(View.GONE);
			scantextview.setText("扫描中......");
			scanHandle.post(runnable);
			break;
		default:
			break;
		}
	}

	private void registerBoradcastReceiver() {
		IntentFilter stateChangeFilter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		IntentFilter connectedFilter = new IntentFilter(
				BluetoothDevice.ACTION_ACL_CONNECTED);
		IntentFilter disConnectedFilter = new IntentFilter(
				BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// One receiver is registered under three filters, so a single unregisterReceiver call
		// removes all of them; onReceive acts only on ACL disconnects.
		registerReceiver(stateChangeReceiver, stateChangeFilter);
		registerReceiver(stateChangeReceiver, connectedFilter);
		registerReceiver(stateChangeReceiver, disConnectedFilter);
		receiverRegistered = true;
	}

	private void unregisterBoradcastReceiver() {
		if (!receiverRegistered) {
			return;
		}
		receiverRegistered = false;
		unregisterReceiver(stateChangeReceiver);
	}

	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// On a dropped link the wrapper is disconnected and the state reset to STATE_NONE, and
			// any highlighted row is cleared so the list shows nothing connected.
			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				Log.v("Activity", "stateChangeReceiver STATE_DISCONNECTED");
				iState = STATE_DISCONNECTED;
				BLEWapper.getInstence().disconnect();
				iState = STATE_NONE;

				if (deviceAdapter != null) {
					deviceAdapter.setCurrentSelect(-1);
					deviceAdapter.notifyDataSetChanged();
				}
			}

		}
	};

	/** 提示等待框 */
	ProgressDialog m_waitDialog = null;

	private void initProgressDialog(int msgId) {
		// Any earlier wait dialog is dismissed before a new one replaces the field; msgId is a
		// string resource used as the title.
		if (m_waitDialog != null) {
			dismissProgressDialog();
		}
		m_waitDialog = new ICMProgressDialog(context);
		m_waitDialog.setTitle(msgId);
		m_waitDialog.setIndeterminate(false);
		m_waitDialog.setCanceledOnTouchOutside(false);
		m_waitDialog.show();
	}

	private void dismissProgressDialog() {
		// No null check here, so callers test m_waitDialog first; the field keeps the dismissed
		// dialog, so later calls dismiss it again.
		m_waitDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// m_pDialog is only hidden on the other paths, so it is dismissed when the activity is
		// destroyed.
		if (m_pDialog != null) {
			m_pDialog.dismiss();
		}
	}

}

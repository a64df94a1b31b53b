/*
 * Lets the user pick a Bluetooth LE terminal, connect to it through HBApplication.mIcmLib, and
 * hand the chosen address and name back to the caller. onCreate loads the saved terminals from
 * default SharedPreferences and posts a scan runnable to a background HandlerThread. That thread
 * blocks while a delayed stop on the main-thread mHandler ends the LE scan after SCAN_PERIOD; the
 * results then reach the UI through mhandle. Tapping a row connects to that terminal, or first
 * disconnects another one, and library callbacks report back through mhandle messages. On success
 * the terminal is marked default, the list is saved as JSON and the activity finishes with result
 * code 1. The static iState carries the connection state across callbacks, the receiver and other
 * classes.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltarix.appInterface.IUKeyInterface_Terminal;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.DeviceChooseAdapter;
import com.seltarix.icm.icmapp.bean.DeviceInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DeviceChooseActivity extends BaseActivity implements View.OnClickListener{
	private String  TAG="DeviceChooseActivity";
	Context context;
 	Button  btnScan,btnSendapdu;
	BluetoothDevice[] device;
	DeviceChooseAdapter deviceAdapter;
	TextView scantextview,tab_title_text;
	ImageView btn_connect;
	ListView list;
	private ImageView   btn_back;
	/**
	 * Message codes handled by mhandle; the scan runnable and the connect callback send them from
	 * other threads so the UI work runs on the main looper.
	 */
	private static final int DEV_MSG_SCAN_OVER = 0;//搜索完毕
	private static final int DEV_MANAGER_MSG_FAILED = 1;//连接失败
	private static final int DEV_MANAGER_MSG_SUCESSS = 2;//连接成功
	private Handler scanHandle=null ;
	private HandlerThread mythread=null;
	Message msg = new Message();
	boolean bInit = false;
	byte[] bResult;
	TextView text_result,text_apdu;
	private int currentSelectItem  = -1;
	String strcmd="";
	/**
	 * Static and public, so it is shared by every instance and outlives this activity; it only
	 * ever holds the STATE_ constants below.
	 */
	public static int iState = 0;
	boolean isExit=false;
	private boolean receiverRegistered = false;
	
 	IUKeyInterface_Terminal bank_HB;
 	
 	private ICMProgressDialog m_pDialog;
	/**
	 * Length of one LE scan in milliseconds, enforced by the delayed stop queued in scanLeDevice.
	 */
	private static final long SCAN_PERIOD = 2000;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
 	ProgressDialog m_waitDialog=null;
 	/**
 	 * Saved terminals, read from and written back to the "DEVICE" preference as JSON.
 	 */
 	LinkedList<DeviceInfo> deviceList=new LinkedList<DeviceInfo>();
	/**
	 * Created with the main thread's looper, so the delayed scan stop runs there while the scan
	 * thread waits on mScanning.
	 */
	private Handler mHandler=new Handler();
	private  final static  int STATE_DISCONNECTED = 1;
	private  final static  int STATE_CONNECTED = 3;
	public static final int  STATE_NONE = 0;
	public static final int STATE_CHANGED = 5;
	BluetoothDevice connectingDev;
	/**
	 * The saved entry flagged default; used to recognise a tap on the terminal that is already
	 * connected.
	 */
	DeviceInfo Orgadevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_device);
		m_pDialog=new ICMProgressDialog(this);
		m_pDialog.setTitle("搜索中……");
		
		context = this;
		// Null when the extra is absent; compared against "DeviceActivity" after a successful
		// connect.
		source=(String) getIntent().getSerializableExtra("source");
		String devices= PreferenceManager.getDefaultSharedPreferences(context).getString("DEVICE", "");
		Gson gson=new Gson();
		// A missing or empty preference keeps the empty list from the field initializer.
		if(devices != null&&!"".equals(devices)){
			deviceList = gson.fromJson(devices, new TypeToken<LinkedList<DeviceInfo>>(){}.getType());
		}
		// If several entries are flagged default, the last one in the list wins.
		for(int i = 0;i < deviceList.size(); i++){
			DeviceInfo device= deviceList.get(i);
			if(device.isISDEFAULT()){
				Orgadevice = device;
			}
		}
		// initview shows the search dialog, which mhandle hides when DEV_MSG_SCAN_OVER arrives.
		initview();
		this.registerBoradcastReceiver();
		// Scanning blocks in a sleep loop, so it runs on this dedicated thread rather than the UI
		// thread.
		mythread = new HandlerThread("scan");
		mythread.start();
		scanHandle = new Handler(mythread.getLooper());
		scanHandle.post(runnable);
		
	}
	/**
	 * Sets iState directly and hands the UI work to mhandle; on failure connectingDev is also
	 * cleared.
	 */
	public class connectCallback implements IUKeyInterface_HB.OnSafeCallback<String>{
	
		@Override
		public void onResult(int errorCode, String result) {
			LogUtil.e(TAG,"=== connectCallback errorCode :"+errorCode);
			
			if(errorCode==0){
				mhandle.sendEmptyMessage(DEV_MANAGER_MSG_SUCESSS);
				iState = STATE_CONNECTED;
			}else{
				iState = STATE_DISCONNECTED;
 				mhandle.sendEmptyMessage(DEV_MANAGER_MSG_FAILED);
 				connectingDev = null;
			}
		}
	}
	
	/**
	 * On success marks the terminal disconnected and shows a toast; on failure it only hides the
	 * search dialog.
	 */
	public class disconnectCallback implements IUKeyInterface_HB.OnSafeCallback<String>{

		@Override
		public void onResult(int errorCode, String result) {
			LogUtil.e(TAG,"=== connectCallback errorCode :"+errorCode);
			
			if(errorCode==0){
				iState = STATE_DISCONNECTED; 
				ToastUtil.showToast(DeviceChooseActivity.this,"终端断开连接",0);
			}else{
				m_pDialog.hide();
			}
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
				
	private Runnable runnable=new Runnable() {  
	      public void run() {  
	          // Cleared first so a scan that returns early leaves device null rather than holding
	          // an earlier result.
	          device=null;
	          scan(15);
	          mhandle.sendEmptyMessage(DEV_MSG_SCAN_OVER);
	      }     
	};
	
	/**
	 * Static, so every instance shares it; scan clears it before each run and onLeScan fills it.
	 */
	private static List<BluetoothDevice> 	BleDevList = new ArrayList<BluetoothDevice>();
	
	/**
	 * Blocks the calling thread for about SCAN_PERIOD, polling mScanning every 10 ms, then copies
	 * BleDevList into the device array and returns it. Returns null when the BLE feature or the
	 * adapter is missing.
	 */
	public BluetoothDevice[]  scan(int scanTime)
	{
				if (HBApplication.mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) 
				{
					final BluetoothManager bluetoothManager = (BluetoothManager) HBApplication.mContext
							.getSystemService(Context.BLUETOOTH_SERVICE);
					mBluetoothAdapter = bluetoothManager.getAdapter();
					if (mBluetoothAdapter != null) 
					{
						BleDevList.clear();
						scanLeDevice(true);
						while(mScanning)
						{ 
							SystemClock.sleep(10);
						}
						device =new  BluetoothDevice[  BleDevList.size()];
						for(int iCount = 0; iCount < BleDevList.size(); iCount ++)
						{
							
							device[iCount] = BleDevList.get(iCount);
						}
						return device;
					}
				}
				return null;
	}
	
	
	private  BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() 
	{

		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) 
		{
			
			// Devices that advertise no name are never listed.
			if(device.getName() == null)
			{
				return;
			}
			
				boolean bExistInList = false;
				LogUtil.d("WYG", "devicelist size="+BleDevList.size());
				
				for(int i=0;i < BleDevList.size();i++)
				{
					// Substring match on the address; for equal-length addresses such as
					// "AA:BB:CC:DD:EE:FF" this amounts to equality, so each address is listed
					// once.
					if(BleDevList.get(i).getAddress().indexOf(device.getAddress()) != -1)
					{
						
						
						bExistInList = true;
						
						break;
				    }
				}
				
				if(bExistInList == false)
				{
					 BleDevList.add(device);
					
				}
				return;
			  
		}
	};
	
	
	private void scanLeDevice(final boolean enable) 
	{
		if (enable) 
		{
			// The stop is queued before the scan starts; after SCAN_PERIOD it clears mScanning,
			// which releases the wait loop in scan.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, SCAN_PERIOD);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} 
		else 
		{
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

    public void initview()
    {
    	
    	m_pDialog.show();
    	btnScan = (Button) findViewById(R.id.scanbtn);
    	btnScan.setOnClickListener(this);
		scantextview=(TextView) findViewById(R.id.scantext);
		
		btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView header_white_title = (TextView) findViewById(R.id.header_white_title);
		header_white_title.setText("添加终端");
		list = (ListView) findViewById(R.id.connected_devices);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                	currentSelectItem = position;

	               // Remembers the tapped device; connectCallback clears it if the connect fails.
	               connectingDev = (BluetoothDevice) deviceAdapter.getItem(position);
	               if (connectingDev != null) {
	            	   if(iState==STATE_CONNECTED){
	            		   // While connected, a tap on the terminal matching the saved default
	            		   // skips reconnecting and goes straight to the success path.
	            		   if (connectingDev.getAddress().equals(Orgadevice.getADDRESS())&&connectingDev.getName().equals(Orgadevice.getNAME())) {
	            			   mhandle.sendEmptyMessage(DEV_MANAGER_MSG_SUCESSS);
	            		   }else{
								ToastUtil.showToast(DeviceChooseActivity.this,"目前已连接终端，正在断开连接",0);
	            			   // Another terminal is connected, so it is disconnected and the
	            			   // selection cleared; the user must tap again to connect.
	            			   HBApplication.mIcmLib.disConnect(new disconnectCallback());
	            			   iState = STATE_NONE;
	            			   deviceAdapter.setCurrentSelect(-1);
	       					   deviceAdapter.notifyDataSetChanged();
	            		   }
	            	   }else{
	            		    // This wait dialog stays up until the next mhandle message, which
	            		    // dismisses it before anything else.
	            		    initProgressDialog(R.string.connecting_bluetooth_terminal);
	            		   	HBApplication.mIcmLib.connect(context, 256 * 1024, 10, connectingDev.getAddress(), new connectCallback());
						}
	               } else {
	            	  ToastUtil.showToast(DeviceChooseActivity.this,"连接设备失败",0);
	            	   
	               }
            }
        });
    }

	/**
	 * Rounds to the nearest pixel: at density 1.5, 50 dp gives 75 + 0.5 = 75.5, truncated to 75.
	 */
	public int Dp2Px(Context context, float dp) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (dp * scale + 0.5f); 
	}
	
	/**
	 * Fits the list to its rows. Below three items each row takes 50 dp plus one divider; from
	 * three items up the height is fixed at 150 dp. At density 2 with a 1 px divider, two rows
	 * give 2 × (100 + 1) = 202 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {  
	    ListAdapter listAdapter = listView.getAdapter();   
	    if (listAdapter == null) {  
	        // pre-condition  
	        return;  
	    }  
	  
	    int totalHeight = 0;  
	    if(listAdapter.getCount()<3){
		    for (int i = 0; i < listAdapter.getCount(); i++) {  
	    	totalHeight+=Dp2Px(context, 50)+listView.getDividerHeight();
		    }  
	    }else{
	    	totalHeight=Dp2Px(context, 150);
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height  = totalHeight;
        listView.setLayoutParams(params);
	} 
    
	
	
	// 按键反馈
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		  if (keyCode == KeyEvent.KEYCODE_BACK) 
		  { 
			  if(m_waitDialog!=null){
				  dismissProgressDialog();
			  }
			  if(iState == STATE_CONNECTED) {
				  HBApplication.mIcmLib.disConnect();
			  }
			  // iState is forced to STATE_DISCONNECTED even if no connection existed. The receiver
			  // is unregistered here and in the success path; only the first call unregisters
			  // it.
			  iState = STATE_DISCONNECTED;
			  this.unregisterBoradcastReceiver();
			  finish();
		  }
		 return super.onKeyDown(keyCode, event); 
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so every
	 * case runs on the UI thread even when a library callback or the scan thread sent the message.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mhandle = new Handler() 
			
    {
        public void handleMessage(Message msg) 
        {
        	// Any open connect dialog is dismissed before each message is handled.
        	if(m_waitDialog!=null){
				dismissProgressDialog();
			}
            switch(msg.what)
            {
            	case DEV_MSG_SCAN_OVER:
            		// device is null here if the scan returned early.
            		deviceAdapter=new DeviceChooseAdapter(context,device);
            		list.setAdapter(deviceAdapter);
            		btnScan.setVisibility(View.VISIBLE);
            		// Removes any scan still queued on the scan thread, such as one posted by
            		// another tap of the scan button.
            		scanHandle.removeCallbacks(runnable);
					m_pDialog.hide();
            		break;
            	case DEV_MANAGER_MSG_SUCESSS:

            		deviceAdapter.setCurrentSelect(currentSelectItem);
            		deviceAdapter.notifyDataSetChanged();
            		setListViewHeightBasedOnChildren(list);
					m_pDialog.hide();
					
					// currentSelectItem was set by the row tap that led here.
					String deviceName  = deviceAdapter.getName(currentSelectItem);
					String address  = deviceAdapter.getAddress(currentSelectItem);
					// Only the entry with the connected address stays default; every other entry
					// loses the flag.
					for (int i = 0; i < deviceList.size(); i++) {
						DeviceInfo device= deviceList.get(i);
						if(!address.equals(device.getADDRESS())){
							device.setISDEFAULT(false);
						}else{
							device.setISDEFAULT(true);
						}
					}
					// A new entry is appended even when the address is already saved; its ID is
					// the list size plus one, so three saved entries give ID 4.
					DeviceInfo de=new DeviceInfo();
					de.setID(deviceList.size()+1);
					de.setISDEFAULT(true);
					de.setNAME(deviceName);
					de.setADDRESS(address);
					deviceList.add(de);
					// The set collapses entries that DeviceInfo's equality treats as the same;
					// onCreate reads the saved JSON back as a LinkedList.
					Set set=new HashSet<DeviceInfo>();
					set.addAll(deviceList);
					Gson gson=new Gson();
					String devices=gson.toJson(set);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					prefs.edit().putString("DEVICE", devices).apply();
					m_pDialog.hide();
					iState = STATE_CONNECTED;
					// When opened from DeviceActivity, the terminal is only recorded and is not
					// kept connected.
					if(source!=null&&source.equals("DeviceActivity")){
	    				HBApplication.mIcmLib.disConnect();
	    				iState=STATE_DISCONNECTED;
	    			}
					unregisterBoradcastReceiver();
					Intent intent =new Intent();
					intent.putExtra(HBApplication.EXTRA_DEVICE_ADDRESS,address);
					intent.putExtra(HBApplication.EXTRA_DEVICE_NAME, deviceName);
					// Result code 1 with EXTRA_DEVICE_ADDRESS and EXTRA_DEVICE_NAME tells the
					// caller which terminal was chosen.
					setResult(1, intent);
					finish();
            		break;
            	case  DEV_MANAGER_MSG_FAILED:
            		// On failure the activity stays open so another device can be picked.
            		ToastUtil.showToast(DeviceChooseActivity.this,"添加终端失败", 0);
            		m_pDialog.hide();
            		break;
            	default:
					break;
            }
        };
    };
    /**
     * Overwritten in onCreate by the "source" extra.
     */
    private String source="";
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.scanbtn:
			// A connected terminal is disconnected before a new scan starts.
			if(iState == STATE_CONNECTED)
			{
				HBApplication.mIcmLib.disConnect();
			}
			btnScan.setVisibility(View.GONE);
			scantextview.setText("扫描中......");
			// Reuses the same runnable on the scan thread, so the results arrive again as
			// DEV_MSG_SCAN_OVER.
			scanHandle.post(runnable);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
    
	private void registerBoradcastReceiver() {
		IntentFilter stateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		IntentFilter connectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		IntentFilter disConnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		
		// One receiver is registered for three actions, so a single unregisterReceiver call
		// removes all of them.
		this.registerReceiver(stateChangeReceiver, stateChangeFilter);
		this.registerReceiver(stateChangeReceiver, connectedFilter);
		this.registerReceiver(stateChangeReceiver, disConnectedFilter);
		receiverRegistered = true;
	}
	
	private void unregisterBoradcastReceiver() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so a repeat call returns here instead.
		if (!receiverRegistered) {
			return;
		}
		receiverRegistered = false;
		this.unregisterReceiver(stateChangeReceiver);
	}
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only ACL disconnects are acted on; adapter state changes and connects arrive but are
			// ignored.
			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				Log.v("Activity", "stateChangeReceiver STATE_DISCONNECTED");
				// The library connection is closed too, and iState ends at STATE_NONE, so the next
				// row tap connects afresh.
				iState = STATE_DISCONNECTED; 
				HBApplication.mIcmLib.disConnect();
				iState = STATE_NONE;
				// deviceAdapter is null until the first scan finishes, so the list is only
				// refreshed once it exists.
				if (deviceAdapter != null) {
					deviceAdapter.setCurrentSelect(-1);
					deviceAdapter.notifyDataSetChanged();
				}
			} 
		}
	};

	private void initProgressDialog(int resId){
		// Only one wait dialog exists at a time; an earlier one is dismissed before it is
		// replaced.
		if(m_waitDialog!=null){
			dismissProgressDialog();
		}
		m_waitDialog=new ICMProgressDialog(context);
		m_waitDialog.setTitle(resId);
	    m_waitDialog.setIndeterminate(false);
	    m_waitDialog.setCanceledOnTouchOutside(false);
	    m_waitDialog.show();
	    
	}
	private void dismissProgressDialog(){
		m_waitDialog.dismiss();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// m_pDialog is only hidden elsewhere and stays attached, so it is dismissed here to avoid
		// leaking its window.
		if(m_pDialog!=null)
		{ 
			m_pDialog.dismiss();
		}
	}

}

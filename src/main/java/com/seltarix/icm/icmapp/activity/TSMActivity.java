/*
 * Opens (tag 1) or closes (tag 2) a card application on a Bluetooth band, relaying server-issued
 * commands to the band and reporting each result back. A button click starts a BLE scan, and each
 * matching device posts message 11 to mHandler, which starts a connect thread and a 10-second
 * timeout. connectCallback then posts message 1 or 2, and the card work runs on a fresh thread.
 * Opening checks the card is uninitialised and requests app management with type "9". Closing
 * first queries pending load records, then subsidy records, and only when neither reports a code
 * requests type "11". The returned commands go to the band, then write-card-result calls repeat
 * until the server's finishFlag is 0.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.blelib.comm.LAwatch.BLEReadCardOperatorImpl;
import com.seltarix.icm.blelib.comm.LAwatch.EmptyCircleOperator;
import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.CommonInfoReq;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.entity.req.AppManagementReq;
import com.seltarix.icm.icmapp.entity.req.QCRetroInquiryReq;
import com.seltarix.icm.icmapp.entity.req.SubsidyInquiryReq;
import com.seltarix.icm.icmapp.entity.req.WriteCardResultReq;
import com.seltarix.icm.icmapp.entity.resp.AppManagementResp;
import com.seltarix.icm.icmapp.entity.resp.BusRspn;
import com.seltarix.icm.icmapp.entity.resp.CAPDU;
import com.seltarix.icm.icmapp.entity.resp.CAPDUS;
import com.seltarix.icm.icmapp.entity.resp.QCRetroInquiryRsp;
import com.seltarix.icm.icmapp.entity.resp.RetroInfo;
import com.seltarix.icm.icmapp.entity.resp.WriteCardResultResp;
import com.seltarix.icm.icmapp.nfc.NfcDataConstant;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.ExitApplication;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * HandlerLeak is suppressed for the anonymous Handler subclass held in mHandler.
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class TSMActivity extends BaseActivity implements NfcDataConstant
{
    // Set in sendAppManagement once any band reply, reduced by getResponseBytes, equals the UID
    // stored under "pamid".
    private boolean EQUAL = false;
    private Context mContext;
    // Builds every request bean (retro, subsidy, app management, write-card result) and sends the
    // app management and write-card-result messages.
    private EmptyCircleOperator eco;
    // The scan timeout and the connect timeout share this Timer/TimerTask pair, so only one
    // timeout is armed at a time; stopTimer cancels and clears both.
    private Timer timer;
    private TimerTask timerTask;
    // takeAddress is the band address passed in the intent; address is the scanned device picked
    // to connect to, later stored against the opened card.
    private String takeAddress,address;
    // Looper of the connect thread, kept so onDestroy can quit it.
    private Looper connectLooper;
    private BluetoothAdapter mBluetoothAdapter;
    // Balance from the passed CardInfo, or null when none was passed; used only for the
    // close-success message.
    private String cardBalance;
    private String otherName;
    // appManagementResp and getWriteCardResultApdu hold the latest band reply in their loops, so
    // after a loop they hold the last one.
    private String appManagementResp,jsonData,getWriteCardResultApdu;
    // UID is read from the card when opening or closing, and is sent as pamid in app management
    // and write-card-result requests.
    private String UID,LastApdu;
    // intExtra is the "tag" extra: 1 opens and 2 closes, and any other value ends the activity in
    // onCreate.
    private int intExtra,apduIndexWrite,LastIndex;
    private String consumePwd;
    private TextView header_white_title;
    private ImageView header_white_btn_back;
    private ReadCardOperator readCard;
    private ProgressDialog progressDialog;
    // apduIndex ends holding the index of the last command in the app management list; finishFlag
    // is the latest write-card-result finish flag.
    private int apduIndex,finishFlag;
    private String AID,cardName,cardNo,code2;
    private CardInfo cardInfo;
    // Starts as "0" and is replaced by the control number read from the card in loadSubsidyData.
    private String subsidyCtrlNo="0";
    //用来判断connec超时时调用是否执行的标志
    boolean connectCallbackCalled = false;

    // Builds the screen and reads the intent extras, then waits for the start button to begin the
    // scan and connect sequence.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_tsm);
        ExitApplication.getInstance().addActivity(this);
        mContext = this;
        // Created before any callback can run, because the retro, subsidy and app management paths
        // all build their requests through it.
        this.eco = new EmptyCircleOperator(this.mContext);

        //获取应用AID
        AID = HBApplication.getOrgOfflineAID();

        header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        header_white_btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header_white_title = (TextView) findViewById(R.id.header_white_title);
        //提示用户打开手环
        TextView tvTip = (TextView) findViewById(R.id.tv_card_reader_tip);
        ImageView ivTip = (ImageView) findViewById(R.id.iv_card_reader_tip);
        ivTip.setImageResource(R.drawable.img_card_reader_hand);
        tvTip.setText(R.string.open_bracelet_tip);
        // Final because the start button's listener reads "address" and "cardName" from this
        // intent only when clicked.
        final Intent intent = getIntent();
        //1：开卡，2：销卡
        intExtra = intent.getIntExtra("tag",0);
        consumePwd=(String)intent.getSerializableExtra("password");
        cardInfo = (CardInfo) intent.getSerializableExtra("cardInfo");
        cardBalance = cardInfo == null ? null : cardInfo.getCARDBALANCE();
        // Only tags 1 and 2 continue. Any other tag shows a failure page and returns before
        // readCard and the start button are set up.
        if(intExtra==1)
        {
            header_white_title.setText(R.string.open_card);
        }
        else if(intExtra==2)
        {
            header_white_title.setText(R.string.delete_card);
        }
        else {
            Intent intent1 = OperationResultActivity.getIntent(this, "开卡",false,"操作失败，应用异常");
            startActivity(intent1);
            finish();
            return;
        }

        // BLE reader used by every card read and command exchange below.
        readCard = new BLEReadCardOperatorImpl(this);
        Button btnStart = (Button) findViewById(R.id.btn_card_ready);
        btnStart.setText(R.string.start_connect_bracelet);
        btnStart.setVisibility(View.VISIBLE);
        btnStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The BLE helper is initialised on every click, before any scan starts.
                BLEwatchOperatorImpl.getInstance(mContext).init(mContext);
                progressDialog = new ICMProgressDialog(mContext);
                progressDialog.setTitle(R.string.connecting_bracelet_card);
                // Tag 1 (open) and tag 2 (close) both start a scan here.
                if (intExtra == 1 || intExtra == 2) {
                    progressDialog.show();
                    takeAddress = (String) intent.getSerializableExtra("address");
                    //获取页面传过来的用户名.
                    cardName = (String) intent.getSerializableExtra("cardName");
                    LogUtil.e("kf","用户名cardName :"+cardName);
                    // 如果设备不支持蓝牙或蓝牙未开启，则退出
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // No adapter (device without Bluetooth) or a disabled adapter ends the
                    // activity with a toast, and no scan starts.
                    if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled())
                    {
                        ToastUtil.showToast(TSMActivity.this, "蓝牙没有开启，请开启本机蓝牙",0);
                        finish();
                        return;
                    }
                    else
                    {
                        progressDialog.show();
                        // 开始去寻找设备
                        BLEwatchOperatorImpl.getInstance(mContext).scanBLE(scanBLECallback, mContext, cardInfo);
                    }
                }
                // takeAddress is the band chosen in ConnectBLEActivity; without one no scan timeout is armed.
                if(!TextUtils.isEmpty(takeAddress)){
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        public void run() {
                            // Clearing the timer first keeps a later stopTimer call from acting on
                            // a task that has already fired.
                            stopTimer();
                            if(TextUtils.isEmpty(address)||(!address.equals(takeAddress))){
                                BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                                if(progressDialog != null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                                // The task runs on the Timer's own thread, which has no Looper, so
                                // one is prepared before the toast is shown.
                                Looper.prepare();
                                ToastUtil.showToast(mContext,R.string.bracelet_connect_failure, 0);
                                finish();
                                Looper.loop();
                            }
                        }
                    };
                    // 10 * 1000 = 10000 ms, the same timeout later used for connecting.
                    timer.schedule(timerTask,10*1000);
                }
            }
        });
    }

    // Cancels and clears the task and timer; with both null, repeated calls do nothing.
    private void stopTimer(){
        LogUtil.e("wz","销毁timer");
        if(timerTask!=null){
            timerTask.cancel();
            timerTask=null;
        }if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }
    // Stops the scan and releases the BLE helper on every exit path. quitSafely lets the connect
    // thread's loop end after its pending messages.
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (progressDialog != null)
            progressDialog.dismiss();

        BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
        BLEwatchOperatorImpl.getInstance(mContext).release();
        if (connectLooper != null) {
            connectLooper.quitSafely();
        }
        ExitApplication.getInstance().exit();
    }

    /* 扫描手环的回调 */
    IUKeyInterface_HB.IScanBLECallback scanBLECallback = new IUKeyInterface_HB.IScanBLECallback() {
        // Tag 1 gets the open-card failure page; every other tag, which here means 2, gets the
        // close-card one.
        @Override
        public void onFailure(int i, String s) {
            if (intExtra == 1)
            {
                Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false,"开卡失败，手环扫描失败");
                startActivity(intent);
            }
            else
            {
                Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false,"销卡失败，手环扫描失败");
                startActivity(intent);
            }
            finish();
        }

        @Override
        public void onSuccess(List<BluetoothDevice> list) {
                for(BluetoothDevice bluetoothDevice : list)
                {
                   String deviceAddress = bluetoothDevice.getAddress();
                   Log.e("wz","address :"+deviceAddress);
                   // Every scanned device whose address equals takeAddress posts message 11. When
                   // takeAddress is empty, every device found does, so several connect threads and
                   // timers can be started. address holds the last matching device in the list.
                   if(deviceAddress.equals(takeAddress)||TextUtils.isEmpty(takeAddress)){
                       address = deviceAddress;
                       Message msg =new Message();
                       msg.what = 11;
                       mHandler.sendMessage(msg);
                   }
                 }
        }
    };

    // Created in a field initializer, so it uses the looper of the thread that constructs the
    // activity. Message 1 opens, 2 closes, 11 connects to address and 48 shows the read-failure
    // page.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 开卡

                    progressDialog.setTitle(R.string.opening_card);
                    progressDialog.show();
                    // The card work runs on a new thread with its own prepared Looper. This keeps
                    // it off the handler's thread and lets code on it show toasts.
                    Thread openThread = new Thread(){
                        public void run() {
                            Looper.prepare();
                            OpenCardsendApdu();
                            Looper.loop();
                        }
                       };
                    openThread.start();
                       break;

                case 2: // 销卡

                    progressDialog.setTitle(R.string.deleting_card);
                    progressDialog.show();
                    Thread deleteThread = new Thread(){
                        public void run() {
                            Looper.prepare();
                            BLELoadData();
                            Looper.loop();
                        }
                    };
                    deleteThread.start();
                       break;

                case 11://扫描到结果，开始连接

                	// The connect thread saves its Looper in connectLooper before connecting, so
                	// onDestroy can stop it. It stops the scan first so no further devices are
                	// reported.
                	Thread connectThread = new Thread(){
                    public void run() {
                        Looper.prepare();
                        connectLooper = Looper.myLooper();
                        BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                        // The result arrives in a new connectCallback, which sets
                        // connectCallbackCalled and posts message 1 or 2.
                        BLEwatchOperatorImpl.getInstance(mContext).connect(mContext, 262144, 10, address, new connectCallback());
                        Looper.loop();
                    }
                    };
                	connectThread.start();
                    // Cancels the scan timeout before arming the connect timeout in the same
                    // fields.
                    stopTimer();
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        public void run() {
                            stopTimer();
                            Looper.prepare();
                            // If connectCallback has not run within 10 s, the dialog is dismissed
                            // and the activity finishes; otherwise the task does nothing else.
                            if(connectCallbackCalled!=true){
                            BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                            if(progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            ToastUtil.showToast(mContext,R.string.bracelet_connect_failure, 0);
                            finish();
                            }
                            Looper.loop();
                        }
                    };
                    timer.schedule(timerTask,10*1000);
                    break;

                case 48:
                    if (intExtra == 1)
                    {
                        Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false,"开卡失败，读取手环失败");
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false,"销卡失败，读取手环失败");
                        startActivity(intent);
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }

    };

    //连接结果通知（连接手环结果）
    public class connectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {
        /**
         * connectCallbackCalled is set first so the connect timeout no longer finishes the
         * activity. errorCode 0 posts message 1 or 2 by tag; any other code shows the failure page
         * for the tag.
         */
        public void onResult(int errorCode, String result) {
            connectCallbackCalled = true;
            LogUtil.e("wz", "errorCode :"+errorCode);
            if (errorCode == 0)
            {
                ToastUtil.showToast(mContext, "连接成功", 0);
                if (intExtra == 1)
                {
                    Message msg =new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
                else if (intExtra == 2)
                {
                    Message msg =new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }
            }
            else
            {
                if (intExtra == 1)
                {
                    Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false,"开卡失败，手环连接失败");
                    startActivity(intent);
                }
                else
                {
                    Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false,"销卡失败，手环连接失败");
                    startActivity(intent);
                }
                finish();
            }
        }
    }

    // Runs on the close thread. connectApdu comes before the first card read, and the card's
    // control number goes into the retro query.
    private void BLELoadData()
    {
        // 先查圈存补登，再查补助，都没有待领取的才销卡
        BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
        String cqControlNumber = readCard.getCQControlNumber(AID);
        QCRetroInquiryReq qcRetroInquiryReq = eco.getQCRetroJson(cardInfo, cqControlNumber);
        CommonInfoReq comReq = new CommonInfoReq();
        comReq.setParams(qcRetroInquiryReq);
        comReq.setUrl("passBookSearch");
        // The wrapper names its service "passBookSearch"; the HTTP endpoint is the shared
        // deposit_url.
        sendQCRetroInquiryReq(new Gson().toJson(comReq));
    }

    /**
     * 发送补登接口的请求
     */
    private void sendQCRetroInquiryReq(String jsonData) {
        // The URL is HBApplication.REQURL joined with the "deposit_url" property, the same
        // endpoint the subsidy query uses.
        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), jsonData, new HttpCallBack<QCRetroInquiryRsp>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, QCRetroInquiryRsp response) {
                final Gson gson = new Gson();
                LogUtil.e("kf", "补登接口响应报文response :" + gson.toJson(response));
                // Only "B0000" counts as success; any other code shows the close failure page.
                String code = response.getRspnInfo().getCode();
                if (code.equals("B0000")) {
                    List<RetroInfo> loadlist = response.getLoadList();
                    // code2 keeps only the last record's code. With an empty list it keeps its
                    // earlier value, which is null on first use.
                    for (RetroInfo retroInfo : loadlist) {
                        code2 = retroInfo.getCode();
                    }
                    LogUtil.e("kf", "补登loadList :" + loadlist);
                    // An empty code2 means no record reported a code, so the subsidy check runs
                    // next. Otherwise the dialog is dismissed and the activity stays open without
                    // a result page.
                    if (TextUtils.isEmpty(code2)) {
                        loadSubsidyData();
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败");
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, QCRetroInquiryRsp errorResponse) {

                // The base handler runs first, then the dialog closes and the close failure page
                // is shown.
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 补登的补助信息
     */
    private void loadSubsidyData() {
        // Reads the subsidy control number from the card, replacing the "0" default, and sends it
        // in the subsidy query.
        subsidyCtrlNo = readCard.getSubsidyControlNumber(AID);
        SubsidyInquiryReq subsidyInquiryReq = eco.getSubsidyInquiryJson(cardInfo, subsidyCtrlNo);
        CommonInfoReq comReq = new CommonInfoReq();
        comReq.setParams(subsidyInquiryReq);
        // Same endpoint as the retro query; only the wrapper's url tag differs.
        comReq.setUrl("toRecSubSearch");
        sendSubsidyInquiryReq(new Gson().toJson(comReq));
    }

    /**
     * 发送补助信息请求报文
     */
    private void sendSubsidyInquiryReq(String jsonData) {

        // The subsidy response is parsed as QCRetroInquiryRsp, and code2 is set the same way as in
        // the retro check.
        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), jsonData, new HttpCallBack<QCRetroInquiryRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, QCRetroInquiryRsp response) {
                final Gson gson = new Gson();
                LogUtil.e("kf", "补助接口响应报文response :" + gson.toJson(response));
                String code = response.getRspnInfo().getCode();
                if (code.equals("B0000")) {
                    List<RetroInfo> loadlist = response.getLoadList();
                    LogUtil.e("kf", "补助loadList :"+loadlist);
                    for (RetroInfo retroInfo : loadlist)
                    {
                        code2 = retroInfo.getCode();
                    }
                    // Only when no subsidy record reports a code does the close continue to the
                    // card read in CloseCardSendApdu.
                    if (TextUtils.isEmpty(code2))
                    {
                        CloseCardSendApdu();
                    }
                    else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败");
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, QCRetroInquiryRsp errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败");
                startActivity(intent);
                finish();
            }
        });
    }



    /**
     * 销卡：向手环发送指令提取UID，并判断卡片状态
     */
    private void CloseCardSendApdu(){
    	// datafor15 is a hex string; substring(20, 28) takes 8 hex characters (4 bytes) as the
    	// UID. A string shorter than 28 characters makes substring throw.
    	String datafor15 = readCard.getDatafor15(AID);
		LogUtil.e("kf", "datafor15 :"+datafor15);
		UID = datafor15.substring(20, 28);
		LogUtil.e("kf", "销卡UID"+UID);
		//将提取到的UID存入到SP当中
		SharedPreferencesUtil.storageSP(SharedPreferencesUtil.PAMID, "pamid", UID);
		
		//提取卡片状态，如果不是00就报错
		String CardState = datafor15.substring(56,58);
		LogUtil.e("kf", "卡片状态CardState :"+CardState);
		if(!CardState.equals("00")){
			if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
			Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false,"销卡失败，卡状态异常");
            startActivity(intent);
            finish();
		}else{
			  // Operation type "11" requests the close.
			  appManagement(UID,"11");
			}
    }
    
    /**
     * 开卡：向手环发送指令，并判断卡片是否为初始化状态
     */
    private void OpenCardsendApdu()
    {
		// connectApdu is called before reading the card's inside number.
		BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
		
		String cardInsideNumber = readCard.getCardInsideNumber(AID);
		
		LogUtil.e("kf", "卡片内部编码cardInsideNumber :"+cardInsideNumber);
		// Only exactly "00000000" counts as an uninitialised card. Null, empty or any other value
		// shows the not-initialised failure page.
		if (!TextUtils.isEmpty(cardInsideNumber) && cardInsideNumber.equals("00000000"))
		{
			UID = readCard.getUID(AID);
			LogUtil.e("kf", "开卡UID :"+UID);
			//将提取到的UID存入到SP当中
			SharedPreferencesUtil.storageSP(SharedPreferencesUtil.PAMID, "pamid", UID);
			// Operation type "9" requests the open.
			appManagement(UID,"9");
		}else{
			Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false,"开卡失败，卡片未初始化");
	        startActivity(intent);
	        finish();
			}
	}

    /**
     * 应用管理接口
     * @param pamid
     * @param operType
     */
    private void appManagement(String pamid,String operType) {
    	// Builds the app management request with version "1" and channel "03". For opening,
    	// otherName is the card name from the intent; for closing it is a fixed placeholder.
    	String appVersion = "1";
        String custId = HBApplication.getAccId();
        LogUtil.e("kf", "客户号custId :"+custId);
        String orgId = HBApplication.getOrgId();
        LogUtil.e("kf", "机构号orgId :"+orgId);
    	if(intExtra==1){
            otherName = cardName;
    	}else 
        {
    		otherName="xxxxx";
		}
    	String channnel = "03";
    	AppManagementReq appJson = eco.getAppManagementJson(AID,appVersion,pamid,operType,custId,orgId,otherName,consumePwd,channnel);
    	CommonInfoReq comReq = new CommonInfoReq();
    	comReq.setParams(appJson);
		comReq.setUrl("appManager");
		Gson gson = new Gson();
		// Also kept in the jsonData field before sending.
		jsonData = gson.toJson(comReq);
		sendAppManagement(jsonData);
			}

    /**
     * 发送应用管理的请求
     * @param jsonData
     */
     private void sendAppManagement(String jsonData) {
         
    	 // Sends the request through eco. On "B0000", each returned command is run on the band in
    	 // list order, stopping at the first reply that does not end in "9000".
    	 eco.getAppManagementMsg(jsonData, new HttpCallBack<AppManagementResp>() {
    	@Override
    	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,AppManagementResp response) {
             BusRspn busRspn = response.getBusRspn();
             String rjctCd = busRspn.getRjctCd();
             // A null rejection code goes to the failure branch, the same as any code other than
             // "B0000".
             if (rjctCd != null && rjctCd.equals("B0000")){
                 //应用管理成功后
            	 //获得应用管理返回的结果,解析得到序列号和apdu指令
                 CAPDUS capdus = response.getCapdus();
                 List<CAPDU> capdulist = capdus.getCapduList();
                 //存储返回的所有的给手环的指令
                 List<String> appManagementRespList = new ArrayList<String>();
                 for (CAPDU capdu : capdulist) {
                     String apdu = capdu.getApdu();
                     // Spaces are removed before a command is compared or sent, so "FF CA 00 00
                     // 00" matches "FFCA000000".
                     String replace = apdu.replace(" ", "");
                     LogUtil.e("kf", "从服务器获取到的指令replace :"+replace);
                     apduIndex = capdu.getApduIndex();
                     LogUtil.e("kf", "索引号apduIndex :"+apduIndex);
                 	// Two server commands are swapped before sending: "FFCA000000" becomes
                 	// "00B0950A04" and "00B0850000" becomes "00B0850020". Any other command is
                 	// sent unchanged.
                 	if (replace.equals("FFCA000000")) {
                 		replace="00B0950A04";
                 	}else if (replace.equals("00B0850000")) {
                 		replace="00B0850020";
						}
                 	LogUtil.e("kf", "应用管理接口实际发送给手环的指令 :"+replace);
                        try {
                            // If the call throws, appManagementResp is cleared, so the null
                            // response is added to the list and treated as failure below.
                            appManagementResp = readCard.getAppManagementResp(replace);
                        } catch (Exception e) {
                            e.printStackTrace();
                            appManagementResp = null;
                        }
                 	//将手环返回的指令存入集合中
                 	appManagementRespList.add(appManagementResp);
                 	LogUtil.e("kf", "获取手环返回的应用管理指令appManagementResp :"+appManagementResp);
                 	String substring = null;
                     if (appManagementResp == null)
                     {
                         substring = "";
                     }else
                     {
                    	 // The last four hex characters are the status word; for example
                    	 // "…AB129000" gives "9000". A non-null reply shorter than 4 characters
                    	 // makes substring throw.
                    	 substring = appManagementResp.substring(appManagementResp.length()-4,appManagementResp.length());
                     }
                     //如果其中有一个不等于9000，则跳出去调用
                     if (!substring.equals("9000"))
                     {
                         //调用写卡结果接口发送 apdu 执行结果 1=失败
                         sendwriteCardResultDataError(apduIndex,appManagementResp);
                         if (intExtra == 1)
                         {
                             Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false,"开卡失败");
                             startActivity(intent);
                         }
                         else if (intExtra == 2)
                         {
                             Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false,"销卡失败");
                             startActivity(intent);
                         }
                         finish();
                         return;
                     }
                 }
                 // Every reply reaching here ended in "9000", so none is null. Each is converted
                 // hex → bytes → getResponseBytes → hex and compared with the stored UID.
                 String pamid = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.PAMID, "pamid");
                 //查看集合当中是否有和存储的pamid一样的指令  有则为true 反之为false
                 for (String responseString : appManagementRespList) {
                     byte[] hexString2Bytes = HandleData.HexString2Bytes(responseString);
                     byte[] responseBytes = BLEReadCardOperatorImpl.getResponseBytes(hexString2Bytes);
                     String returnString = HandleData.bytesToHexString1(responseBytes);
                     if(returnString.equals(pamid)){
                         EQUAL =true;
                         break;
                     }
                 }
                 // When matched, the last command's reply and index are reported as success
                 // (result 0), which starts the write-card-result loop.
                 if (EQUAL)
                 {
                     LastApdu = appManagementResp;
                     LastIndex = apduIndex;
                     //调用写卡结果接口发送 apdu 执行结果
                     sendWriteCardResult(LastIndex, LastApdu);
                 }
                 else
                 {   //弹出提示
                     // No reply held the stored UID, so the page warns that the card was changed
                     // during the operation.
                     if (intExtra == 1)
                     {
                         Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false,"开卡失败，请勿在开卡过程中更换卡片");
                         startActivity(intent);
                     }
                     else if (intExtra == 2)
                     {
                         Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false,"销卡失败，请勿在销卡过程中更换卡片");
                         startActivity(intent);
                     }
                     finish();
                 }
             }
             else
             {
                Log.e("TSMActivity", "App Management response code: " + rjctCd);

                // Opening fails with one generic message, whatever the rejection code.
                if (intExtra == 1) // 开卡
                {
                    Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false, "开卡失败");
                    startActivity(intent);
                    finish();
                }
                else if (intExtra == 2) // 销卡
                {
                   // When closing, rejection codes pick the message: B0133 means the balance
                   // limit, B0132 means an unfinished order, B0128 to B0131 mean account state,
                   // and any other code gets a generic one.
                   if ("B0133".equals(rjctCd))
                   {
                       Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false,"销卡失败，销卡后联机账户余额将大于机构最大余额");
                       startActivity(intent);
                   }
                   else if ("B0132".equals(rjctCd))
                   {
                       Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false,"销卡失败，支付宝订单未完成，请在24小时后重试");
                       startActivity(intent);
                   }
                   else if ("B0131".equals(rjctCd) || "B0130".equals(rjctCd) || "B0129".equals(rjctCd) || "B0128".equals(rjctCd))
                   {
                       Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false,"销卡失败, 卡户状态异常");
                       startActivity(intent);
                   }
                   else 
                   {
                       Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false,"销卡失败");
                       startActivity(intent);
                   }
                    finish();
                }
             }
         }
         @Override
         public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
             // Network or parse failure of app management shows the generic failure page for the
             // tag.
             super.onFailure(statusCode, headers, responseBody, error);

             if (intExtra == 1) // 开卡
             {
                 Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false,"开卡失败");
                 startActivity(intent);
             }
             else if (intExtra == 2) // 销卡
             {
                 Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false,"销卡失败");
                startActivity(intent);
             }
             finish();
         }
     });
     }

    /**
     * 组装写卡结果接口的请求报文
     * @param apduIndex
     * @param rapdu
     * @param result
     * @return 请求报文
     */
    private String WriteCardResult(int apduIndex,String rapdu,int result) {
 	   	// Builds the write-card-result request. result 0 reports success and 1 reports failure,
 	   	// and pamid is the UID read earlier.
 	   	String appVersion = "1";
 	   	String pamid = UID;
        int exeResult = result; //execResult状态码 为0：函数调用成功， 1：函数调用失败
        String custId = HBApplication.getAccId();
        LogUtil.e("kf", "客户号custId :"+custId);
        String orgId = HBApplication.getOrgId();
        LogUtil.e("kf", "机构号orgId :"+orgId);
        // Opening sends the card name; closing sends a fixed placeholder.
        if (intExtra == 1)
        {
            otherName = cardName;
        }
        else
        {
            otherName = "xxx";
        }
        String channnel = "03";
		//获取系统时间
		if (intExtra == 1)
		{
		   // For opening, the card number sent is the current time as "yyyyMMddHHmmss", 14 digits.
		   cardNo = SharedPreferencesUtil.getNowDateTime("yyyyMMddHHmmss");
		}
		else if (intExtra == 2)
		{
			cardNo = "xxx"; 
		}
		LogUtil.e("kf", "卡号cardNo :"+cardNo);

		WriteCardResultReq writeJson = eco.getWriteCardResultJson(AID,appVersion,pamid,exeResult,apduIndex,rapdu,custId,orgId,cardNo,channnel,otherName,consumePwd);
		CommonInfoReq comReq = new CommonInfoReq();
		comReq.setParams(writeJson);
		// The wrapper names its service "writeCardNotify" and is returned as JSON, also stored in
		// jsonData.
		comReq.setUrl("writeCardNotify");
		Gson gson = new Gson();
		jsonData = gson.toJson(comReq);
		return jsonData;
	}


    /**
     * 调用写卡结果接口进行报文的发送
     * @param apduIndex
     * @param rapdu
     */
    private void sendWriteCardResult(int apduIndex,String rapdu){

    	// Reports success for one reply. While the server answers "B0000" with a nonzero
    	// finishFlag, its commands run and this method calls itself with the last reply. Example:
    	// flag 1 with two commands both ending "9000" reports the second reply, then flag 0 ends
    	// it.
    	String jsonData = WriteCardResult(apduIndex,rapdu,0);
    	eco.getWriteCardResultMsg(jsonData, new HttpCallBack<WriteCardResultResp>() {

    	@Override
    	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,WriteCardResultResp response) {
    		Gson gson1 = new Gson();
    		String json = gson1.toJson(response);
    		LogUtil.e("kf", "写卡结果通知响应报文 ："+json);
    		BusRspn busRspnWrite = response.getBusRspn();
    		String rjctCdWrite = busRspnWrite.getRjctCd();
    		LogUtil.e("kf", "写卡结果通知业务处理码rjctCdWrite :"+rjctCdWrite);
    		String rjctInfWrite = busRspnWrite.getRjctInf();
    		LogUtil.e("kf", "写卡结果通知业务处理信息rjctInfWrite :"+rjctInfWrite);

    		// Only "B0000" continues. A null rejection code here makes equals throw.
    		if (rjctCdWrite.equals("B0000")){
    			//结束标识finishFlag
    			finishFlag = response.getFinishFlag();
    			LogUtil.e("kf", "结束标识finishFlag :"+finishFlag);

    			//结束标识finishFlag
    			if(finishFlag!=0){
    				CAPDUS capdusWrite = response.getCapdus();
    				List<CAPDU> capdulistWrite = capdusWrite.getCapduList();
    				for (CAPDU capduWrite : capdulistWrite) {
    					String apduWrite = capduWrite.getApdu();
    					String replace1 = apduWrite.replace(" ","");
    					LogUtil.e("kf", "获得指令replace1 :"+replace1);
    					apduIndexWrite = capduWrite.getApduIndex();
    					LogUtil.e("kf", "写卡结果通知索引号apduIndexWrite :"+apduIndexWrite);
    					// Only the "FFCA000000" swap is applied in this loop; other commands go to
    					// the band with spaces removed.
    					if(replace1.equals("FFCA000000")){
    						replace1="00B0950A04";
    						}
    					LogUtil.e("kf", "写卡结果通知接口实际给手环发送的指令 :"+replace1);
    					try {
    					    // On an exception, getWriteCardResultApdu is cleared, so the command
    					    // is checked and reported as failed.
    					    getWriteCardResultApdu = readCard.sendWriteCardResultApdu(replace1);
    					} catch (Exception e) {
    					    e.printStackTrace();
    					    getWriteCardResultApdu = null;
    					}
    					LogUtil.e("kf", "手环返回指令getWriteCardResultApdu :"+getWriteCardResultApdu);
                        String substring = null;
                        if (getWriteCardResultApdu == null)
                        {
                            substring = "";
                        }else
                        {
                            // Same status word check as app management: the last four characters
                            // must be "9000", and a null reply counts as failure.
                            substring = getWriteCardResultApdu.substring(getWriteCardResultApdu.length()-4,getWriteCardResultApdu.length());
                        }
    					//如果其中有一个不等于9000，则跳出去调用
    					if (!substring.equals("9000")){
    						//调用写卡结果接口发送 apdu 执行结果 1=失败
                            sendwriteCardResultDataError(apduIndexWrite,getWriteCardResultApdu);
    						if (intExtra == 1)
    						{
    							Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false,"开卡失败");
    							startActivity(intent);
    						}
    						else if (intExtra == 2)
    						{
    							Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false,"销卡失败");
    							startActivity(intent);
    						}
    						finish();
    						return;
    					}
    				}

                    // After every command passes, the last reply and its index are reported, which
                    // asks the server for the next batch.
                    LastApdu = getWriteCardResultApdu;
                    LastIndex = apduIndexWrite;
                    LogUtil.i("kf", "手环返回的最后一条指令LastApdu :"+LastApdu);
                    LogUtil.i("kf", "手环返回的最后一条指令对应的索引号LastIndex :"+LastIndex);
                    sendWriteCardResult(LastIndex,LastApdu);
                }
    			else
    			{
    				// finishFlag 0 ends the loop and the operation is complete.
    				if(progressDialog != null && progressDialog.isShowing())
    					progressDialog.dismiss();
	    				if (intExtra == 1) // 开卡
	    				{
	    					//开卡成功
                            String CURRENT_ORG =HBApplication.getOrgId();//获取orgId
                            // The card serial number read from the card, prefixed with orgId, is
                            // the key under which the band address is stored.
                            String cardSerialNo = readCard.getCardSerialNo(AID);//获取SE返回的cardSerialNo（卡片序列号）
                            LogUtil.e("wz","卡片序列号cardSerialNo :"+cardSerialNo);
                            SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME,CURRENT_ORG+cardSerialNo,address);

	    					Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", true,"开卡成功");
	    					startActivity(intent);
	    					finish();
	    				}
	    				else if (intExtra == 2) // 销卡
	    				{
	    					//清空本地数据
	    					SharedPreferencesUtil.clearSPData();
	    					String cardBalanceDetail = "销卡成功，卡余额稍后自动转入主账户";
	    					// cardBalance is the closed card's balance as the card list gave it.
	    					if ("0".equals(cardBalance))
	    					{
	    						cardBalanceDetail = "销卡成功";
	    					}

	    					Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", true,cardBalanceDetail);
	    					startActivity(intent);
	    					finish();

	    				}
    			    }
    			}
    		else
    		{
    			if (intExtra == 1) // 开卡
    			{
    				// For opening, code OC10065 means the card serial number is already taken;
    				// other codes get the generic message.
    				if (rjctCdWrite.equals("OC10065"))
    				{
    					Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false,"开卡失败,卡片序列号被占用");
    					startActivity(intent);
    				}
    				else
    				{
    					Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false,"开卡失败");
    					startActivity(intent);
    				}
    			}
    			else if (intExtra == 2) // 销卡
    			{
    				Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false,"销卡失败");
    				startActivity(intent);
    			}
    			finish();
    		}
	   		}
    		@Override
        	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
        		// The card may already have been written when this fails, so the page asks the
        		// user to refresh the card list to confirm.
        		super.onFailure(statusCode, headers, responseBody, error);

        		if (intExtra == 1) // 开卡
        		{
        			Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false,"服务器异常，请刷新卡包确认是否开卡成功");
        			startActivity(intent);
        		}
        		else if (intExtra == 2) // 销卡
        		{
        			Intent intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false,"服务器异常，请刷新卡包确认是否销卡成功");
	            	startActivity(intent);
        		}
        		finish();
        	}
    	});
   }

    /**
     * APDU返回错误时调用该接口，发送 apdu 执行结果进行通知
     * @param apduIndex
     * @param rapdu
     */
    public void sendwriteCardResultDataError(int apduIndex,String rapdu) {
        // Reports a failed command (result 1). Either response is only logged, and callers show
        // their failure page without waiting.
        LogUtil.e("kf","写卡结果通知状态码不为9000时调用此方法");
    	String jsonData = WriteCardResult(apduIndex,rapdu,1);
    	eco.getWriteCardResultMsg(jsonData, new HttpCallBack<WriteCardResultResp>() {

    	@Override
    	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, WriteCardResultResp response) {
    		BusRspn busRspn = response.getBusRspn();
    		String rjctCd = busRspn.getRjctCd();
    		LogUtil.e("kf", "SE返回错误时写卡接口的业务处理码 rjctCd :" + rjctCd);
    		String rjctInf = busRspn.getRjctInf();
    		LogUtil.e("kf", "SE返回错误时写卡接口的业务处理信息 rjctInf :" + rjctInf);
    	}

    	@Override
    	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    		super.onFailure(statusCode, headers, responseBody, error);
            LogUtil.e("kf", "SE返回错误时写卡接口失败");
    	}
   });
    }
}

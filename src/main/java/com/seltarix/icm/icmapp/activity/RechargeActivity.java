/*
 * Runs a card recharge. For cardtype "1" it posts one createOrder request and shows the server's
 * verdict. For "0" or "2" it reads the card (NFC, paired terminal, BLE bracelet or cloud card),
 * orders the load, writes it to the card and reports the outcome. Every step after the read is a
 * message to offlineLoadProcHandler, in this order: read (-1), order (0, 1), control number (2),
 * initialise (3), script write (4), notify (5), rollback on failure (6) and final screen (7).
 * Fields such as loadNo, cardBalance, consumetimes and deposittimes carry values between steps, so
 * they are valid only once the earlier steps have set them.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.seltarix.icm.icmapp.Manifest;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.CommonInfoReq;
import com.seltarix.icm.icmapp.bean.DeviceInfo;
import com.seltarix.icm.icmapp.bean.ECLOADInitResultInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.entity.req.ECLOADTradeReq;
import com.seltarix.icm.icmapp.entity.req.EncryptRandomReq;
import com.seltarix.icm.icmapp.entity.req.PayResult;
import com.seltarix.icm.icmapp.entity.req.QueryECLOADReq;
import com.seltarix.icm.icmapp.entity.req.WriteCardReq;
import com.seltarix.icm.icmapp.entity.resp.ECLOADTradeResp;
import com.seltarix.icm.icmapp.entity.resp.EncryptRandomRsp;
import com.seltarix.icm.icmapp.entity.resp.QueryECLOADResp;
import com.seltarix.icm.icmapp.entity.resp.RspnInfo;
import com.seltarix.icm.icmapp.entity.resp.WriteCardResp;
import com.seltarix.icm.icmapp.nfc.NFCBaseActivity;
import com.seltarix.icm.icmapp.nfc.NfcDataConstant;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.EnumDeviceType;
import com.seltarix.icm.icmapp.util.ExitApplication;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.PhoneInfo;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.icmlib.ReadCardOperatorImpl;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: RechargeActivity
 * @Description: 执行离线补登流程界面，具体功能包括卡片读取、充值请求、写卡以及补登记录维护等操作
 */

@SuppressLint({"DefaultLocale", "HandlerLeak"})
public class RechargeActivity extends NFCBaseActivity implements NfcDataConstant {

    String TAG = "RechargeActivity";

    private Context mContext;
    // Card backend that every read, write and rollback goes through. onCreate sets it for the
    // large card and the cloud card, and the bracelet button handler sets it for the bracelet. It
    // must be set before message -1 is handled.
    private ReadCardOperator readCard;
    // Builds the request beans used in this screen and sends the online order. It is created
    // before any branch in onCreate, so every later step can rely on it.
    private EmptyCircleOperator eco;

    private ImageView imageType, header_white_btn_back;
    private TextView text, header_white_title;
    // cardtype picks the flow: "1" is online, "0" or "2" is card based. loadNo is set only when
    // requestLoad gets B0000, and getMac2 and loadConfirm send it back to the server.
    private String cardtype, loadNo;       //卡类型，离线交易流水号
    private CardInfo cardInfo;
    // loadAmt holds the amount in hundredths as a whole-number string. cardSerialNo is read from
    // the card in readCardInfo and used by getEncRnd, while getMac2 takes the serial from cardInfo
    // instead.
    private String cardNo, loadAmt, cardSerialNo, cardMedia;
    // Application ID taken from HBApplication.getOrgOfflineAID and passed to every readCard call,
    // so all card commands target the same application.
    private String aID;//应用ID

    private ICMProgressDialog m_pDialog;           //读卡过程提示
    // timer and timerTask exist only while a bracelet scan with a remembered address is running.
    // stopTimer cancels both and sets them back to null.
    private Timer timer;
    private TimerTask timerTask;
    // Password from the "password" extra, forwarded unchanged in both the online and the card
    // order requests.
    private String passw = "";
    // Balance read from the card, in hundredths and truncated toward zero: a reading of 5.5
    // becomes 550. loadConfirm adds loadAmt to it when the write succeeded.
    private int cardBalance = 0;                                                  //卡片原有余额

    // Looked up only in the bracelet button handler; scanning starts only when it exists and is
    // enabled.
    private BluetoothAdapter mBluetoothAdapter;

    // Replaced as a whole by the Gson parse of the saved "DEVICE" list; it starts empty.
    LinkedList<DeviceInfo> deviceList = new LinkedList<>();
    // Terminal address: the first saved device marked default, or the one returned from
    // DeviceChooseActivity.
    private String deviceAddress;

    // takeAddress is the bracelet address remembered for this organisation and card serial, and is
    // empty when none was stored. address is the last device address seen by the scan callback or
    // chosen in message 11. readCardInfo stores address back under the card's key.
    private String takeAddress, address;
    // Looper of the thread started in message 11, kept so onDestroy can stop that thread's loop.
    private Looper connectLooper;
    // Counts the one-second re-queries in getMac2 while payment is still pending. It is never
    // reset, so one screen allows at most three re-queries.
    private int queryPaypalRetryTimes = 0;
    // Card counters kept as strings. readCardInfo fills them, and loadConfirm either rereads them
    // from the card or, for the bracelet, increments deposittimes locally.
    private String consumetimes = null, deposittimes = null;

    // Login user read from shared preferences in onCreate; onlineEcloadTrade needs it to be
    // non-null for the ACCCODE.
    private UserInfo userInfo = null;

    private String appId;

    // Payment channel from the "flag" extra. In the online flow "2" ends with success as soon as
    // the order is accepted. In the card flow "1" and "4" get no message from requestLoad after an
    // accepted order. "1" also chooses the unknown-result text in message 100.
    private String payChannel;
    private PayResult payResult;
    private Map<String, String> resultunifiedorder;


    // Turns a "wechat.broadcast.action" broadcast into a handler message: message 200 for the
    // online flow, or message 1 otherwise. In the card flow a success therefore resumes the card
    // write through getEncRnd(true, false).
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            //hide dialog
            if (m_pDialog != null && m_pDialog.isShowing())
                m_pDialog.hide();

            // Flag "0" maps to arg1 = 1 and any other value to arg1 = -1, in both branches below.
            String WeChatFlag = bundle.getString("WeChatFlag");
            Message msg = new Message();
            if (cardtype.equals("1")) {      //在线充值
                msg.what = 200;
                if (WeChatFlag.equals("0")) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = -1;
                }
            } else {
                //离线充值，直接处理支付结果
                msg.what = 1;
                if (WeChatFlag.equals("0")) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = -1;
                }
            }
            // The message is handled on the main thread, where offlineLoadProcHandler was created.
            offlineLoadProcHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);//将当前activity保存到主记录中
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕保持长亮状态
        setContentView(R.layout.activity_recharge);

        //4.4系统以上，沉浸状态栏
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            // Makes the status bar translucent so the tint manager's colour shows behind it.
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);//设置状态栏颜色
        }

        // Must come before onlineEcloadTrade, which reads the user's ACCCODE.
        userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        mContext = RechargeActivity.this;

        header_white_title = (TextView) findViewById(R.id.header_white_title);
        header_white_title.setText("充值");

        text = (TextView) findViewById(R.id.text_prompt);
        imageType = (ImageView) findViewById(R.id.image_type_recharge);
        header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        Button btnStart = (Button) findViewById(R.id.btn_card_ready);

        //返回
        header_white_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //IC卡操作类
        eco = new EmptyCircleOperator(mContext);

        //地区应用ID
        aID = HBApplication.getOrgOfflineAID();
        // The aID just read is logged under the "qc" tag.
        LogUtil.d("qc", "aID :" + aID);

        Intent intent = getIntent();

        // The "flag" extra is kept as payChannel and sent in every order request.
        payChannel = intent.getStringExtra("flag");
        LogUtil.d("qc", "flag :" + payChannel);
        // cardInfo is required: the following lines and onDestroy call its getters without a null
        // check.
        cardInfo = (CardInfo) intent.getSerializableExtra("cardInfo");
        String tmpLoadAmt = intent.getStringExtra("money");

        // Converts the yuan amount text to whole hundredths with no decimals: "12.5" gives 1250.0
        // and then "1250". The extra must parse as a number or onCreate stops here.
        loadAmt = new DecimalFormat("0").format(Double.valueOf(tmpLoadAmt).doubleValue() * 100);
        // Any value other than "0", "1" or "2" sets up nothing but the broadcast receiver below.
        cardtype = (String) intent.getSerializableExtra("cardtype");
        passw = (String) intent.getSerializableExtra("password");
        // cardNo also forms part of the LOAD_LIST key in loadConfirm.
        cardNo = cardInfo.getCARDNO();                  //卡号
        cardMedia = cardInfo.getCARDMEDIA();            //介质类型

        m_pDialog = new ICMProgressDialog(RechargeActivity.this, RechargeActivity.this.getText(R.string.loading).toString());          //进度条
        // Online flow: card prompts are hidden and the order starts at once with the progress
        // dialog showing; no card I/O happens.
        if (cardtype.equals("1")) {// (在线)充值
            imageType.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            btnStart.setVisibility(View.GONE);
            text.setText("");
            imageType.setImageResource(R.drawable.img_card_reader_tips);

            m_pDialog.show();
            onlineEcloadTrade();

        } else if (cardtype.equals("2") || cardtype.equals("0")) {
            // The medium labels are compared exactly, and onDestroy repeats the same comparison to
            // choose what to release.
            if (cardMedia.equals("大卡")) {
                readCard = new ReadCardOperatorImpl(mContext);
                // For isNFC, NFChandler is installed so a card event starts the read. isDevice
                // waits for the button. isNotNFCDevice only opens a failure screen and leaves this
                // one open.
                EnumDeviceType type = getSupportDeviceType();
                switch (type) {
                    case isNFC:
                        // Installs the handler that turns a card event into message -1.
                        initReaderCardHandler();
                        // Prompts the user to bring the card to the phone's NFC reader.
                        text.setText(R.string.swipe_card_tip);
                        imageType.setImageResource(R.drawable.img_card_reader_tips);
                        break;
                    case isDevice:
                        // Prompts the user to turn on the terminal; the read starts only after the
                        // button below is pressed.
                        text.setText(R.string.open_terminal_tip);
                        imageType.setImageResource(R.drawable.img_terminal_reader);
                        btnStart.setVisibility(View.VISIBLE);

                        btnStart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 查看之前是否有连接过的设备
                                String json = PreferenceManager.getDefaultSharedPreferences(RechargeActivity.this).getString("DEVICE", "");

                                Gson gson = new Gson();

                                // A saved list leads to a direct connect; an empty or missing list
                                // sends the user to DeviceChooseActivity instead.
                                if (json != null && !"".equals(json)) {
                                    deviceList = gson.fromJson(json, new TypeToken<LinkedList<DeviceInfo>>() {
                                    }.getType());

                                    // The first entry marked default wins. If no entry is marked,
                                    // deviceAddress keeps its earlier value, which is null on a
                                    // fresh screen.
                                    for (int i = 0; i < deviceList.size(); i++) {
                                        DeviceInfo tem = deviceList.get(i);
                                        if (tem.isISDEFAULT()) {
                                            deviceAddress = tem.getADDRESS();
                                            break;
                                        }
                                    }
                                    LogUtil.d(TAG, "=== deviceAddress = " + deviceAddress);
                                    // The dialog stays visible through the connect and is hidden
                                    // by the final result messages.
                                    m_pDialog.setTitle(R.string.connecting_bluetooth_terminal);
                                    if (!m_pDialog.isShowing()) {
                                        m_pDialog.show();
                                    }
                                    // The outcome arrives in connectCallback, which starts the
                                    // read with message -1 when errorCode is 0 and finishes the
                                    // screen otherwise.
                                    HBApplication.mIcmLib.connect(mContext, 262144,
                                            10, deviceAddress, new connectCallback());

                                } else {
                                    // Opens the device chooser; onActivityResult continues the
                                    // flow.
                                    getBtAddress();
                                }
                            }
                        });
                        break;
                    case isNotNFCDevice:
                        // Only a failure screen is opened; this activity is not finished here.
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "当前设备不支持NFC，请启用支付终端，并使用支付终端连接卡片"));
                        break;
                    default:
                        break;
                }
            } else if (cardMedia.equals("手环")) {
                // Bracelet flow: nothing happens until the user presses the connect button.
                text.setText(R.string.open_bracelet_tip);
                imageType.setImageResource(R.drawable.img_card_reader_hand);
                btnStart.setText(R.string.start_connect_bracelet);
                btnStart.setVisibility(View.VISIBLE);

                btnStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog covers the scan and connect; message 104 hides it if the
                        // bracelet is not found.
                        m_pDialog.setTitle(R.string.connecting_bracelet_card);
                        if (!m_pDialog.isShowing()) {
                            m_pDialog.show();
                        }
                        // The bracelet operator is initialised before scanning, because the scan,
                        // connect and APDU calls below all go through the same instance.
                        BLEwatchOperatorImpl.getInstance(mContext).init(mContext);              //连接成功后执行读卡操作

                        //从保存地址列表文件中取得上次根据该卡序列号保存的地址值
                        String orgId = HBApplication.getOrgId();                                //地区编号
                        String type = cardInfo.getCARDSERIALNO();                               //卡序列号
                        type = type.toUpperCase();                                              //转为大写形式
                        // The key is the organisation ID followed by the upper-cased card serial.
                        // readCardInfo writes this store again after a successful read, using the
                        // serial read from the card.
                        takeAddress = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, (orgId + type));       //根据"地区编号+卡序列号"取得地址      takeAddress
                        LogUtil.e("wz", "takeAddress :" + takeAddress);

                        // Set here rather than in onCreate, so the bracelet backend exists only
                        // after the button is pressed.
                        readCard = new BLEReadCardOperatorImpl(mContext);
                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // Matching devices reach scanBLECallback, which posts message 11 to
                        // connect.
                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                            BLEwatchOperatorImpl.getInstance(mContext).scanBLE(scanBLECallback, mContext, cardInfo);
                            // A timeout is set only when an address was stored before. The first
                            // time for a card, the scan runs without the ten-second limit.
                            if (!TextUtils.isEmpty(takeAddress)) {
                                LogUtil.e("wz", "计时器开始计时");
                                timer = new Timer();
                                timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // The timer is stopped first, so this task runs once and
                                        // the fields are cleared even when the bracelet was found.
                                        stopTimer();
                                        /**
                                         * 如果10秒钟内没有找到手环，就判定连接失败
                                         */
                                        if (TextUtils.isEmpty(address) || !address.equals(takeAddress)) {
                                            BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                                            // Message 104 hides the progress dialog on the main
                                            // thread.
                                            offlineLoadProcHandler.sendEmptyMessage(104);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "手环连接失败，请重试"));
                                                }
                                            });
                                            finish();
                                        }
                                    }
                                };
                                // Ten seconds, in milliseconds, from the moment the button was
                                // pressed.
                                timer.schedule(timerTask, 10 * 1000);   //开始计时：计时10秒，如果计时完成，地址依然没变，就证明扫描不到手环
                            }
                        } else {
                            // With Bluetooth off or absent, the screen ends with a failure and no
                            // scan starts.
                            startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "充值失败，蓝牙未开启。请开启蓝牙后重试"));
                            stopTimer();
                            finish();
                        }
                    }
                });
            } else if (cardMedia.equals("云卡")) {
                // Cloud card: there is no user step, so message -1 starts the read at once.
                text.setText(R.string.loading);
                imageType.setImageResource(R.drawable.img_card_reader_tips);

                // Cloud-card backend; the read starts immediately through message -1 on the next
                // line.
                readCard = new ReadHceCardOperatorImpl(mContext);
                offlineLoadProcHandler.sendEmptyMessage(-1);
            }
        }

        //微信handler
        IntentFilter intentFilter = new IntentFilter("wechat.broadcast.action");
        // Only senders holding the app's own signature permission reach it.
        this.registerReceiver(broadcastReceiver, intentFilter, Manifest.permission.permission, null);
    }

    // Sets or clears FLAG_TRANSLUCENT_STATUS on the window's current attributes and writes them
    // back. onCreate calls it only on API 19 or later, with on = true.
    @TargetApi(19)
    private void setTranslucentStatus(boolean on){
        //获取当前窗口
        Window window=getWindow();
        //获取当前窗口的layoutParam对象
        WindowManager.LayoutParams winParams=window.getAttributes();
        // Only this single flag is changed; the other window flags keep their values.
        int bits= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if(on){
            //添加
            winParams.flags|=bits;
        }else{
            //清除
            winParams.flags&=~bits;
        }
        //重新设置窗口属性
        window.setAttributes(winParams);
    }

    /**
     * @return void
     * @Title: stopTimer
     * @Description: 销毁timer
     */
    private void stopTimer() {
        // The null checks let this run more than once. Both the task and the timer are cancelled
        // and dropped, so a later scan must create new ones.
        LogUtil.d("wz", "销毁timer");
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
    protected void onDestroy() {
        // Releases the link that matches the card medium: the terminal connection for the large
        // card, or the scan and operator for the bracelet. The cloud card has no link to close
        // here.
        super.onDestroy();
        String type = cardInfo.getCARDMEDIA();
        if (type.equals("大卡")) {
            /**
             * 连接串口断开
             */
            HBApplication.mIcmLib.disConnect();
        } else if (type.equals("手环")) { //停止扫描
            BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
            BLEwatchOperatorImpl.getInstance(mContext).release();
        }
        // dismiss rather than hide, so the dialog's window does not outlive the activity.
        if (m_pDialog != null) {
            m_pDialog.dismiss();
        }
        // Pairs with the registerReceiver call at the end of onCreate, which runs for every card
        // type.
        unregisterReceiver(broadcastReceiver);
        // Ends the message-11 connect thread's loop once its pending messages are done; the thread
        // exists only after a bracelet was found.
        if (connectLooper != null) {
            connectLooper.quitSafely();
        }
    }

    /**
     * @param prefixCard:  true-获取随机数后写入充值控制序号
     *                     false-获取随机数后回滚充值控制序号
     * @param confirm:确认      true:回滚后提交结果通知 false:直接提示充值失败
     * @return void
     * @Title: getEncRnd
     * @Description: 执行加密随机数请求
     */
    private void getEncRnd(boolean prefixCard, boolean confirm) {
        // Empty request bean that eco.getEnRandomJson fills below.
        EncryptRandomReq enReq = new EncryptRandomReq();
        String rnd;

        // The bracelet's APDU channel is reopened before each group of card commands.
        // readCardInfo, initQC and loadConfirm do the same.
        if (cardMedia.equals("手环")) {
            BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
        }
        // Random number generated by the card, which the server encrypts for the next card
        // command.
        rnd = readCard.getRandomNumber(aID);
        // A missing random takes the same route as a server failure: prefixCard sends an empty
        // message 2 (write failure screen); otherwise message 6 without data, whose arg1 decides
        // whether a failure notice is posted.
        if (rnd == null) { //如果没有读取到卡中的随机数，执行以下语句
            if (prefixCard) {
                offlineLoadProcHandler.sendEmptyMessage(2);
            } else {
                Message m1 = new Message();
                m1.what = 6;
                if (confirm) {
                    m1.arg1 = 1;
                } else {
                    m1.arg1 = -1;
                }
                offlineLoadProcHandler.sendMessage(m1);
            }
            return;
        }
        // Combines the card random with the serial read in readCardInfo and the card number.
        EncryptRandomReq enRandomReq = eco.getEnRandomJson(enReq, rnd, cardSerialNo, cardNo);
        CommonInfoReq comReq = new CommonInfoReq();
        comReq.setParams(enRandomReq);
        comReq.setUrl("getEnRandom");
        Gson gson = new Gson();
        String jsonData = gson.toJson(comReq);
        // The result comes back asynchronously as message 2 or 6.
        requestEncRnd(jsonData, prefixCard, confirm);
    }

    /**
     * @param: param: 递交后台的报文json串
     * @param: prefixCard：    true-获取随机数后写入充值控制序号
     * false-获取随机数后回滚充值控制序号
     * @param: confirm: 确认      true:回滚后提交结果通知 false:直接提示充值失败
     * @return void
     * @Title: requestEncRnd
     * @Description: 请求加密随机数
     */
    private void requestEncRnd(String param, final boolean prefixCard, final boolean confirm) {
        // Every server call in the card flow posts to the same deposit_url. The operation is
        // chosen by the url field inside the JSON body.
        String REQUEST_URL = HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url");
        AsyncHttpHelper.getInstance().post(mContext, REQUEST_URL, param, new HttpCallBack<EncryptRandomRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  EncryptRandomRsp response) {
                // The server's verdict is read from rspnInfo; only code "B0000" counts as success
                // in this file.
                RspnInfo rspnInfo = response.getRspnInfo();
                String code = rspnInfo.getCode();
                // Any code other than "B0000" is handled exactly like a network failure.
                if (!code.equals("B0000")) {// 响应码异常
                    if (prefixCard) {
                        offlineLoadProcHandler.sendEmptyMessage(2);
                    } else {
                        Message m1 = new Message();
                        m1.what = 6;
                        if (confirm) {
                            m1.arg1 = 1;
                        } else {
                            m1.arg1 = -1;
                        }
                        offlineLoadProcHandler.sendMessage(m1);
                    }
                } else {
                    String enCardRandom = response.getEnCardRandom();
                    LogUtil.d("qc", "后台返回的加密随机数enCardRandom" + enCardRandom);
                    Message msg = new Message();
                    // Success carries the encrypted random in obj, to message 2 to write the
                    // control number or to message 6 to roll it back. Example: getEncRnd(false,
                    // true) ends in message 6 with arg1 = 1, so after the rollback a notify with
                    // state "1" or "2" is sent.
                    if (prefixCard) {
                        msg.what = 2;
                    } else {
                        msg.what = 6;
                    }
                    msg.obj = enCardRandom;
                    if (confirm) {
                        msg.arg1 = 1;
                    } else {
                        msg.arg1 = -1;
                    }
                    offlineLoadProcHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                // The superclass handler runs first; this screen then takes the same failure route
                // as a non-B0000 reply.
                super.onFailure(statusCode, headers, responseBytes, throwable);
                if (prefixCard) {
                    offlineLoadProcHandler.sendEmptyMessage(2);
                } else {
                    Message m1 = new Message();
                    m1.what = 6;
                    if (confirm) {
                        m1.arg1 = 1;
                    } else {
                        m1.arg1 = -1;
                    }
                    offlineLoadProcHandler.sendMessage(m1);
                }
            }
        });

    }

    /**
     * @return void
     * @Title: onlineEcloadTrade
     * @Description: 执行在线充点交易
     */
    private void onlineEcloadTrade() {
        // Online flow: the order is built from cardInfo and application values only, with no card
        // access.
        ECLOADTradeReq ecReq = new ECLOADTradeReq();
        String cardbalance = cardInfo.getCARDBALANCE();
        String accttype = cardInfo.getCARDTYPE();
        String orgId = HBApplication.getOrgId();
        String accId = HBApplication.getAccId();
        String cardbankaccount = cardInfo.getCARDBANKACCOUNT();
        String customername = cardInfo.getCUSTOMERNAME();
        String certno = cardInfo.getCERTNO();
        PhoneInfo info = new PhoneInfo(mContext);
        // This fixed value is what the request sends as the IP field.
        String ip = "192.168.1.16";//获取ip

        // Requires a logged-in user; userInfo comes from preferences in onCreate.
        String accCode = userInfo.getACCCODE();
        String orgName = HBApplication.getOrgName();

        // loadAmt is already in hundredths, while the balance is passed as cardInfo holds it.
        ECLOADTradeReq onlineECLOADTrade = eco.getOnlineECLOADTradeJson(ecReq, accttype, orgId, loadAmt,
                cardbalance, payChannel, accId, cardbankaccount, passw, customername, certno,
                ip, accCode, orgName);
        CommonInfoReq comReq = new CommonInfoReq();
        comReq.setParams(onlineECLOADTrade);
        // "createOrder" selects the server operation; the card flow's requestLoad uses the same
        // operation.
        comReq.setUrl("createOrder");
        Gson gson = new Gson();
        String jsonData = gson.toJson(comReq);
        sendOnlineEcloadTrade(jsonData);
    }

    /**
     * @param: OnlineEcloadTradeJson
     * @return void
     * @Title: sendOnlineEcloadTrade
     * @Description: 发送充值交易报文
     */
    private void sendOnlineEcloadTrade(String OnlineEcloadTradeJson) {
            // This call goes through eco instead of AsyncHttpHelper, so the request URL is chosen
            // inside that class.
            eco.getECLOADTradeMsg(OnlineEcloadTradeJson, new HttpCallBack<ECLOADTradeResp>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ECLOADTradeResp response) {
                    // The response code is read from rspnInfo and logged with the info text.
                    RspnInfo rspnInfo = response.getRspnInfo();
                    String code = rspnInfo.getCode();
                    LogUtil.d("qc", "充值交易返回code :" + code);
                    String info = rspnInfo.getInfo();
                    LogUtil.d("qc", "info :" + info);

                    // Known error codes get their own text. Every error hides the dialog, shows a
                    // failure screen and finishes.
                    if (!code.equals("B0000")) { //  错误响应码
                        if (m_pDialog != null && m_pDialog.isShowing())
                            m_pDialog.hide();

                        if ("B0018".equals(code)) {
                            startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "充值请求失败，请3分钟后重试"));
                            finish();
                        } else if ("B0106".equals(code)) {
                            startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "圈存后金额大于机构允许最大金额，充值请求失败"));
                            finish();
                        } else if ("CAM4601".equals(code)) {
                            startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "账户异常，充值请求失败"));
                            finish();
                        } else {
                            startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "充值请求失败，请重试"));
                            finish();
                        }
                        return;
                    } else {
                        // Only channel "2" ends here on success. For other channels the dialog
                        // stays up until the broadcast receiver posts message 200.
                        if (payChannel.equals("2")) {
                            if (m_pDialog != null && m_pDialog.isShowing())
                                m_pDialog.hide();
                            startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", true, "充值成功"));
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                    // A network failure ends the screen with the server error text.
                    super.onFailure(statusCode, headers, responseBytes, throwable);
                    if (m_pDialog != null && m_pDialog.isShowing())
                        m_pDialog.hide();
                    startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "充值请求失败，服务器异常!"));
                    finish();
                }
            });
    }



    /**
     * @return void
     * @Title: readCardInfo
     * @Description: 执行离线CPU卡片读卡操作
     */
    private void readCardInfo() {
        // Runs on the worker thread started by message -1 and reports back only through handler
        // messages.
        if (cardMedia.equals("手环")) {
            BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
        }
        // Serial recorded in cardInfo for this card.
        String strSerialNO = cardInfo.getCARDSERIALNO();// 获取TSM中的卡片序列号
        // The card must report the same serial as cardInfo, ignoring case. A null, empty or
        // different value sends message 48 and no order is made.
        String strUid = readCard.getCardSerialNo(aID);// 获取卡中序列号
        // 判断卡片序列号是否有效
        if (strUid != null && !TextUtils.isEmpty(strSerialNO) && !TextUtils.isEmpty(strUid) && strSerialNO.equalsIgnoreCase(strUid)) {
             /*
             将新的卡号和地址以键值对的形式，保存到SharedPreferences中
              */
            String orgId = HBApplication.getOrgId();//获取当前登陆机构Id
            // Remembers the bracelet address for this organisation and card, so the next bracelet
            // recharge can wait for that device with a timeout.
            SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, orgId+strUid, address);
            String controlNum = readCard.getCQControlNumber(aID);// 充值控制序号
            LogUtil.d("qc", "充值控制序号cqControlNumber :" + controlNum);
            // Any failed card read here sends message 0 with arg1 = -1, which shows the read
            // failure screen before any server call.
            if (controlNum == null) {
                LogUtil.e("qc", "充值控制序号controlNum :" + controlNum);
                Message m1 = new Message();
                m1.what = 0;
                m1.arg1 = -1;
                offlineLoadProcHandler.sendMessage(m1);
                return;
            }
            // 控制序号由十六进制转为十进制
            controlNum = String.valueOf( Integer.valueOf(controlNum , 16));
            cardSerialNo = readCard.getCardSerialNo(aID);// 获取卡片序列号
            // A negative balance is how a failed balance read is reported, so it is treated as a
            // read failure.
            float blanceResult = readCard.getBlanceResult(aID);// 卡片余额
            if (blanceResult < 0f) {
                LogUtil.e("qc", "卡片余额 :" + blanceResult);
                Message m1 = new Message();
                m1.what = 0;
                m1.arg1 = -1;
                offlineLoadProcHandler.sendMessage(m1);
                return;
            }
            consumetimes = readCard.getConsumetimes(aID);//累计消费次数
            deposittimes = readCard.getDeposittimes(aID);//累计充值次数
            // All three values are needed for the order and for the later result notification.
            if (cardSerialNo == null || consumetimes == null || deposittimes == null) {
                LogUtil.e("qc", "累计充值次数deposittimes :" + deposittimes);
                LogUtil.e("qc", "累计消费次数consumetimes :" + consumetimes);
                LogUtil.e("qc", "卡序列号cardSerialNo :" + cardSerialNo);
                Message m1 = new Message();
                m1.what = 0;
                m1.arg1 = -1;
                offlineLoadProcHandler.sendMessage(m1);
                return;
            }
            // Example: 5.5 read from the card becomes 550, and that string is sent as the current
            // balance.
            cardBalance = (int) (100 * blanceResult);
            String balance = String.valueOf(cardBalance);

            // Local timestamp for the order, in the format yyyyMMddHHmmss.
            String nowDateTime = SharedPreferencesUtil.getNowDateTime("yyyyMMddHHmmss");
            ECLOADTradeReq ecReq = new ECLOADTradeReq();
            String cardbankaccount = cardInfo.getCARDBANKACCOUNT();
            // The card flow always sends account type "0". The online flow takes it from cardInfo.
            String accttype = "0";
            String customername = cardInfo.getCUSTOMERNAME();
            String certno = cardInfo.getCERTNO();
            PhoneInfo info = new PhoneInfo(mContext);
            String ip = "192.168.1.16";//获取ip

            String accCode = HBApplication.getUserInfo().getACCCODE();//获取登陆机构中的accCode
            String orgName = HBApplication.getOrgName();//从本地中获取当前登陆机构名字

            // The deposit count sent is the one after this load: a card that shows "7" is sent as
            // "8".
            ECLOADTradeReq ecloadTrade = eco.getOfflineECLOADTradeJson(ecReq, loadAmt, balance, controlNum,
                    cardbankaccount, cardNo, accttype, consumetimes, (Integer.parseInt(deposittimes) + 1 + ""),
                    customername, certno, passw, payChannel, nowDateTime, ip, accCode, orgName);
            CommonInfoReq comReq = new CommonInfoReq();
            comReq.setParams(ecloadTrade);
            comReq.setUrl("createOrder");
            Gson gson = new Gson();
            String jsonData = gson.toJson(comReq);
            // The order JSON is handed to the main thread as message 0, which calls requestLoad.
            Message m2 = new Message();
            m2.what = 0;
            m2.obj = jsonData;
            m2.arg1 = 1;
            offlineLoadProcHandler.sendMessage(m2);
        } else {
            // Serial mismatch or a failed serial read: message 48 shows the check-card failure
            // screen.
            offlineLoadProcHandler.sendEmptyMessage(48);
        }
    }

    /**
     * @param loadReqParam
     * @return void
     * @Title: requestLoad
     * @Description: 发送充值请求
     */
    private void requestLoad(String loadReqParam) {

        // The order goes to the same deposit_url as every other card-flow request.
        String REQUEST_URL = HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url");
        AsyncHttpHelper.getInstance().post(mContext, REQUEST_URL, loadReqParam, new HttpCallBack<ECLOADTradeResp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String TradeResponse,
                                  ECLOADTradeResp response) {
                RspnInfo rspnInfo = response.getRspnInfo();
                String code = rspnInfo.getCode();
                // B0018 gets its own retry-later text. Any other error checks whether an
                // unfinished record exists for the card.
                if (!code.equals("B0000")) {
                    if ("B0018".equals(code)) {
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "充值请求失败，请3分钟后重试"));
                        finish();
                    } else {
                        String result = response.getResult();
                        LogUtil.e("qc", "load request result :" + TradeResponse);
                        // Result "1" sends message 1 with arg1 = 0, which opens
                        // CardSupplementalRegisterActivity instead of loading again.
                        if (result != null && result.equals("1")) {   // 存在补登记录
                            Message msg = new Message();
                            msg.arg1 = 0;
                            msg.what = 1;
                            offlineLoadProcHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.arg1 = -1;
                            msg.what = 1;
                            // Known codes put a reason prefix in obj. Any other code leaves obj
                            // null, so message 1 shows the generic text.
                            if (code.equals("CMC0113")) {
                                msg.obj = "超出联机账户消费限额，";
                            } else if (code.equals("CMC0114")) {
                                msg.obj = "联机账户累计消费超限，";
                            } else if (code.equals("CMC0104")) {
                                msg.obj = "联机账户余额不足，";
                            } else if (code.equals("B0106")) {
                                msg.obj = "圈存后金额大于机构允许最大金额，";
                            } else if (code.equals("CAM4601")) {
                                msg.obj = "账户异常，";
                            }
                            offlineLoadProcHandler.sendMessage(msg);
                        }
                    }
                } else {
                    // loadNo identifies this order in getMac2 and in the result notification.
                    loadNo = response.getLoadNo();
                    String payInfo = response.getPayInfo();
                    LogUtil.e("qc", "支付信息payInfo :" + payInfo);
                    // Channels "1" and "4" get no message here. For them the next step comes only
                    // from another source, such as the broadcast receiver, which also posts
                    // message 1.
                    if (!payChannel.equals("1") && !payChannel.equals("4")) {
                        Message msg = new Message();
                        msg.arg1 = 1;
                        msg.what = 1;
                        offlineLoadProcHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                // A network failure shows the generic failure text through message 1 with arg1 =
                // -1.
                super.onFailure(statusCode, headers, responseBytes, throwable);
                Message msg = new Message();
                msg.arg1 = -1;
                msg.what = 1;
                offlineLoadProcHandler.sendMessage(msg);
            }
        });
    }

    /**
     * @return void
     * @Title: initQC
     * @Description: 执行圈存初始化操作
     */
    private void initQC() {
        ECLOADInitResultInfo info;
        String validityDate;
        // The bracelet's APDU channel is reopened before the validity read and the initialise
        // command.
        if (cardMedia.equals("手环")) {
            BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
        }
        // Validity date read from the card; a null value counts as failure below.
        validityDate = readCard.readCardValidity(aID); // 卡片有效期
        // Initialises the load on the card for loadAmt; the other arguments are fixed.
        info = readCard.getQCInitializeResult(aID, "01", loadAmt, "000000000001");// qc初始化
        // Either part missing sends an empty message 3. That path rolls back the control number
        // and shows a failure without sending a notice.
        if (info == null || validityDate == null) {
            offlineLoadProcHandler.sendEmptyMessage(3);
            return;
        }
        // The validity is added to the initialise result, and getMac2 sends both to the server.
        info.setValidity(validityDate);
        Message m1 = new Message();
        m1.what = 3;
        m1.obj = info;
        offlineLoadProcHandler.sendMessage(m1);

    }

    /**
     * @param info
     * @return void
     * @Title: getMac2
     * @Description: 执行获取终端mac2请求
     */
    private void getMac2(final ECLOADInitResultInfo info) {
        // Card number and serial come from cardInfo, not from the values read off the card.
        String cardno = cardInfo.getCARDNO();
        String cardserialno = cardInfo.getCARDSERIALNO();
        QueryECLOADReq qReq = new QueryECLOADReq();
        // Queries the order identified by loadNo; an accepted reply carries the load script for
        // the card.
        QueryECLOADReq queryECLOAD = eco.getQueryECLOADJson(qReq, info, loadNo, loadAmt, cardno, cardserialno, "0");
        CommonInfoReq comReq = new CommonInfoReq();
        comReq.setParams(queryECLOAD);
        comReq.setUrl("searchOrder");
        Gson gson = new Gson();
        String jsonData = gson.toJson(comReq);
        String REQUEST_URL = HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url");
        AsyncHttpHelper.getInstance().post(mContext, REQUEST_URL, jsonData, new HttpCallBack<QueryECLOADResp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  QueryECLOADResp response) {
                // Only code "B0000" reaches the result checks below; any other code takes the
                // empty message 4 failure route.
                RspnInfo rspnInfo = response.getRspnInfo();
                String code = rspnInfo.getCode();
                LogUtil.e("qc", "充值脚本业务处理码code :" + code);
                if (!code.equals("B0000")) {
                    offlineLoadProcHandler.sendEmptyMessage(4);
                } else {
                    String result = response.getResult();
                    LogUtil.d("qc", "支付结果result :" + result);
                    // Result "1" means payment is still pending. Trace: counts 0, 1 and 2 each
                    // wait one second and query again, and the fourth reply at count 3 sends
                    // message 100 with arg1 = 0. That makes four queries in all.
                    if ("1".equals(result))        //支付未完成
                    {
                        if (queryPaypalRetryTimes >= 3) {
                            Message m1 = new Message();
                            m1.what = 100;
                            m1.arg1 = 0;
                            offlineLoadProcHandler.sendMessage(m1);
                            return;
                        } else if (queryPaypalRetryTimes < 3) {
                            try {
                                // This blocks whichever thread runs the HTTP callback for one
                                // second before the next query.
                                Thread.sleep(1000);                                                // 如果支付结果还没出来，隔一秒后再请求后台查询是否支付完成
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            queryPaypalRetryTimes++;
                            getMac2(info);
                            return;
                        }
                    } else if ("2".equals(result))    //支付失败
                    {
                        offlineLoadProcHandler.sendEmptyMessage(4);
                        return;
                    }

                    String loadSp = response.getLoadSp();                // loadSP
                    LogUtil.d("qc", "loadSp :" + loadSp);
                    // Any other result must carry a script. An empty one is treated as a failure,
                    // and a non-empty one goes to message 4 to be written to the card.
                    if (TextUtils.isEmpty(loadSp)) {
                        offlineLoadProcHandler.sendEmptyMessage(4);
                    } else {
                        Message m1 = new Message();
                        m1.what = 4;
                        m1.obj = loadSp;
                        offlineLoadProcHandler.sendMessage(m1);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                // The superclass handler runs first; a network failure then takes the empty
                // message 4 route, leading to rollback and notify.
                super.onFailure(statusCode, headers, responseBytes, throwable);
                offlineLoadProcHandler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * @param state
     * @param tac
     * @return void
     * @Title: loadConfirm
     * @Description: 提交充值结果通知
     */
    private void loadConfirm(String state, String tac) {
        // For the bracelet the counters are not read again; deposittimes is raised locally only on
        // success. Other media reread both counters from the card after the write.
        if (cardMedia.equals("手环")) {
            BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
            if ("0".equals(state)) {
                deposittimes = (Integer.parseInt(deposittimes) + 1) + "";
            }
        } else {
            consumetimes = readCard.getConsumetimes(aID);
            deposittimes = readCard.getDeposittimes(aID);
        }
        // Reported balance: unchanged for states "1" and "2", plus the load for "0". Example: 550
        // + 1250 gives "1800".
        int blanceResult = cardBalance;
        // 充值成功时，余额加上充值金额
        if (state.equals("0")) {
            blanceResult += Integer.parseInt(loadAmt);
        }

        LogUtil.e("qc", "blanceResult :" + blanceResult);
        String balance = String.valueOf(blanceResult);

        LogUtil.d("qc", "写卡接口余额balance1 :" + blanceResult);
        LogUtil.d("qc", "写卡接口余额valueOf :" + balance);

        WriteCardReq wReq = new WriteCardReq();
        // state is "0" for a written load, "1" after a confirmed rollback and "2" when the
        // rollback failed. tac is "0000" for the last two.
        WriteCardReq writeCard = eco.getWriteCardJson(wReq, loadNo, "0", tac, state, balance, consumetimes,
                deposittimes);
        CommonInfoReq comReq = new CommonInfoReq();
        comReq.setParams(writeCard);
        // "resultNotify" selects the server operation for this report.
        comReq.setUrl("resultNotify");
        Gson gson = new Gson();
        String jsonData = gson.toJson(comReq);
        // The notice is saved under organisation ID, "_" and card number before it is posted, so a
        // newer notice for the same card replaces an older one.
        final SharedPreferences sharedPref = getSharedPreferences("LOAD_LIST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString((HBApplication.getOrgId() + "_" + cardNo), jsonData).apply();
        String REQUEST_URL = HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url");
        AsyncHttpHelper.getInstance().post(mContext, REQUEST_URL, jsonData, new HttpCallBack<WriteCardResp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  WriteCardResp response) {
                // A null raw body is treated as a failed notification.
                if (rawJsonResponse == null) {
                    Message m1 = new Message();
                    m1.what = 7;
                    m1.arg1 = -1;
                    // arg2 carries the numeric state (0, 1 or 2), and message 7 picks the final
                    // text from it.
                    m1.arg2 = Integer.valueOf(state);
                    offlineLoadProcHandler.sendMessage(m1);
                    return;
                }
                RspnInfo rspnInfo = response.getRspnInfo();
                String code = rspnInfo.getCode();
                LogUtil.d("qc", "写卡结果通知响应码code :" + code);
                if (!code.equals("B0000")) {
                    Message m1 = new Message();
                    m1.what = 7;
                    m1.arg1 = -1;
                    m1.arg2 = Integer.valueOf(state);
                    offlineLoadProcHandler.sendMessage(m1);
                } else {
                    Message m1 = new Message();
                    m1.what = 7;
                    m1.arg1 = 1;
                    m1.arg2 = Integer.valueOf(state);
                    offlineLoadProcHandler.sendMessage(m1);
                    // The saved notice is removed only after "B0000", so failed or unanswered
                    // notices stay in LOAD_LIST.
                    editor.remove(HBApplication.getOrgId() + "_" + cardNo).apply();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                // The superclass handler runs first; a network failure leaves the saved notice in
                // LOAD_LIST.
                super.onFailure(statusCode, headers, responseBytes, throwable);
                Message m1 = new Message();
                m1.what = 7;
                m1.arg1 = -1;
                m1.arg2 = Integer.valueOf(state);
                offlineLoadProcHandler.sendMessage(m1);
            }
        });

    }

    // Created on the main thread, so every message is handled there, including those posted from
    // card threads, the timer and HTTP callbacks. Card commands issued from these cases therefore
    // run on the main thread.
    private Handler offlineLoadProcHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Card reads run on a new thread. The dialog is shown first, and the thread posts
                // its result back as message 0 or 48.
                case -1: {// 读取卡片信息
                    m_pDialog.setTitle(R.string.loading);
                    m_pDialog.show();
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            // Looper.prepare lets code on this thread create handlers. Looper.loop
                            // then keeps the thread processing its own queue after readCardInfo
                            // returns.
                            Looper.prepare();
                            readCardInfo();
                            Looper.loop();
                        }
                    };
                    thread.start();
                    break;
                }
                case 88: {
                    if (m_pDialog != null) {
                        m_pDialog.hide();
                    }
                    break;
                }
                // arg1 = -1 means a card read failure; otherwise obj holds the order JSON built by
                // readCardInfo.
                case 0: {// 发送充值请求
                    if (msg.arg1 == -1) {
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "充值读卡失败，请重试"));
                        finish();
                        return;
                    }
                    String loadReqParam = (String) msg.obj;
                    requestLoad(loadReqParam);
                    break;
                }
                case 1: {// 充值写卡
                    // arg1 = 0 means the server reports an unfinished record for this card. The
                    // user is sent to CardSupplementalRegisterActivity with cardInfo and
                    // isRecharge "1".
                    if (msg.arg1 == 0) {
                        ToastUtil.showToast(mContext, "存在补登记录，请先领取充值补登", Toast.LENGTH_SHORT);
                        Intent intent = new Intent(mContext, CardSupplementalRegisterActivity.class);
                        intent.putExtra("cardInfo", cardInfo);
                        intent.putExtra("isRecharge", "1");
                        startActivity(intent);
                        finish();
                        break;
                    }
                    // A non-null obj is a reason prefix added in front of the generic failure
                    // text.
                    if (msg.arg1 == -1) {
                        if (msg.obj == null)
                            startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "充值请求失败，请重试"));
                        else {
                            startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, (String) msg.obj
                                    + "充值请求失败，请重试"));
                        }
                        finish();
                        break;
                    }
                    // A paid order either ends the online flow or starts the card write by
                    // fetching an encrypted random to write the control number.
                    if (msg.arg1 == 1) {
                        if (cardtype.equals("1")) {
                            startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", true, "充值成功"));
                            finish();
                        } else {
                            getEncRnd(true, false);
                        }
                    }
                    break;
                }
                case 2: {// 执行圈存初始化操作
                    // obj is null when no encrypted random was obtained. This path sends no
                    // rollback and no notice.
                    if (msg.obj == null) {
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "充值写卡失败，请查询补登记录"));
                        finish();
                        return;
                    }
                    String encRnd = (String) msg.obj;
                    // Only after the control number is written does the card get initialised for
                    // the load.
                    if (readCard.writeQCControlNo(encRnd)) {
                        initQC();
                    } else {
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "充值写卡失败，请查询补登记录"));
                        finish();
                    }
                    break;
                }
                case 3: {// 请求MAC2
                    // A failed initialise rolls back the control number without a notice (confirm
                    // = false).
                    if (msg.obj == null) {
                        getEncRnd(false, false);
                        break;
                    }
                    ECLOADInitResultInfo info = (ECLOADInitResultInfo) msg.obj;
                    getMac2(info);
                    break;
                }
                case 4: {// 圈存写卡
                    // No script from the server: the control number is rolled back and a failure
                    // notice follows (confirm = true).
                    if (msg.obj == null) {
                        getEncRnd(false, true);
                        break;
                    }
                    // Writes the server script to the card. The reply holds the TAC followed by a
                    // four-character status.
                    String loadResult = readCard.sendWriteCardReqResult((String) msg.obj);
                    if (loadResult == null) { // loadResult返回为空，转交易通知处理
                        offlineLoadProcHandler.sendEmptyMessage(5);
                        break;
                    }
                    // Example: a 12-character reply gives the first 8 characters as the TAC and
                    // the last 4 as the status. Only "9000" is taken as a successful write.
                    String tac = loadResult.substring(0, loadResult.length() - 4);
                    String code = loadResult.substring(loadResult.length() - 4);
                    if ("9000".equals(code)) {
                        Message m2 = new Message();
                        m2.what = 5;
                        m2.obj = tac;
                        m2.arg1 = 1;
                        offlineLoadProcHandler.sendMessage(m2);
                    } else {
                        offlineLoadProcHandler.sendEmptyMessage(5);
                    }
                    break;
                }
                case 5: {// 后台交易通知
                    // Without a TAC the write is treated as failed, so rollback and notify follow.
                    // With one, a success notice is sent.
                    if (msg.obj == null) {
                        getEncRnd(false, true);
                    } else {
                        String writeResult = (String) msg.obj;
                        loadConfirm("0", writeResult);
                    }
                    break;
                }
                case 6: {// 圈提交取消操作
                    // ccResult stays false when no encrypted random arrived, so the failure notice
                    // then uses state "2".
                    boolean ccResult = false;
                    if (msg.obj != null) {
                        String encData = (String) msg.obj;
                        ccResult = readCard.rollbackQCControlNo(encData);
                    }
                    // arg1 = 1 sends a notice, state "1" when the rollback worked or "2" when it
                    // did not. arg1 = -1 only shows a failure screen.
                    if (msg.arg1 == 1) {
                        if (ccResult) {
                            loadConfirm("1", "0000"); // 充值失败，执行失败通知，业务处理码为1
                        } else {
                            loadConfirm("2", "0000"); // 混灰，执行失败通知，业务处理码为2
                        }
                    } else {
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "充值失败，请重试"));
                        finish();
                    }
                    break;
                }
                case 7: {// 充值操作结果通知
                    // Final step of the card flow after the notice reply.
                    if (m_pDialog != null && m_pDialog.isShowing()) {
                        m_pDialog.hide();
                    }
                    // The screen depends only on arg2, the state that was sent. arg1, the server's
                    // verdict on the notice, is not read here.
                    if (msg.arg2 == 0) {
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", true, "充值成功"));
                        finish();
                        break;
                    }
                    if (msg.arg2 == 1) {
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "充值失败，请查询补登记录或咨询管理员"));
                        finish();
                        break;
                    }
                    if (msg.arg2 == 2) {
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "充值失败，请查询补登记录或咨询管理员"));
                        finish();
                        break;
                    }
                    break;
                }

                case 11: {
                    // Chosen bracelet address; it is also stored in the address field so the timer
                    // and readCardInfo see it.
                    final String connectAddress = (String) msg.obj;
                    address = connectAddress;
                    new Thread() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            // The looper is kept so onDestroy can quit this thread.
                            connectLooper = Looper.myLooper();
                            // 停止扫描，连接手环
                            BLEwatchOperatorImpl
                                    .getInstance(mContext)
                                    .stopScanBLE();

                            // Scanning stops before connecting. connectCallback then starts the
                            // read with message -1 or finishes on failure.
                            BLEwatchOperatorImpl.getInstance(mContext).connect(mContext, 262144, 10, connectAddress, new connectCallback());
                            Looper.loop();
                        }
                    }.
                            start();
                    break;
                }

                /****************************************************
                 * 支付宝支付情况处理
                 ****************************************************/
                case 100: {
                    //hide dialog
                    if (m_pDialog != null){
                        // The dialog is hidden before the result screen opens.
                        m_pDialog.hide();
                    }

                    // getMac2 sends this message with arg1 = 0, which reaches the unknown-result
                    // branch. Channel "1" chooses the first text and any other channel the second.
                    if (msg.arg1 == 1) {
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", true, "充值成功"));
                        finish();
                        break;
                    } else if (msg.arg1 == -1) {
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "支付宝支付失败"));
                    } else {
                        String resultMessage;
                        if (payChannel.equals("1")) {     //支付宝未知交易状态
                            resultMessage = " 支付宝支付结果未知，请查\n 询支付宝账单及补登记录";
                        } else {             //微信未知交易状态
                            resultMessage = " 微信支付结果未知，请查\n 询微信账单及补登记录";
                        }
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, resultMessage));
                    }
                    finish();
                    break;
                }

                // Online flow only: the broadcast receiver's verdict after an order was accepted
                // for a channel other than "2".
                case 200: {
                    //hide dialog
                    if (m_pDialog != null && m_pDialog.isShowing())
                        m_pDialog.hide();

                    // Flag "0" from the broadcast arrives here as arg1 = 1 and shows success; any
                    // other flag arrives as -1 and shows a failure.
                    if (msg.arg1 == 1) {            //微信支付成功处理
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", true, "充值成功"));
                        finish();
                    } else if (msg.arg1 == -1) {
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "微信支付失败"));
                        finish();
                    }
                    break;
                }

                // Sent by readCardInfo when the card serial cannot be read or does not match
                // cardInfo.
                case 48:
                    startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "充值失败，请检查卡片或咨询管理员"));
                    finish();
                    break;
                // Sent by the bracelet timeout task, which cannot touch the dialog from its own
                // thread.
                case 104:
                    m_pDialog.hide();
                    break;

                default:
                    break;
            }
        }
    };


    //返回签名类型
    private String getSignType() {
        // Returns a fixed sign-type parameter string and reads no state.
        String sign_type = "sign_type=\"RSA\"";
        return sign_type;
    }


    @SuppressLint("HandlerLeak")
    private void initReaderCardHandler() {
        // Replaces the NFChandler field used in the NFC flow. Messages that arrive after finish
        // has been called are dropped.
        NFChandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isFinishing()) {
                    return;
                }
                super.handleMessage(msg);
                switch (msg.what) {
                    // 1000 starts the card read; 1002 ends the screen with the read failure text.
                    case 1000:
                        offlineLoadProcHandler.sendEmptyMessage(-1);
                        break;
                    case 1002:
                        startActivity(OperationResultActivity.getIntent(RechargeActivity.this, "充值", false, "充值读卡失败，请重试"));
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void getBtAddress() {
        // Request code 128 must match the case in onActivityResult.
        Intent serverIntent = new Intent(this, DeviceChooseActivity.class);
        startActivityForResult(serverIntent, 128);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "=== onActivityResult resultCode =" + resultCode);
        switch (requestCode) {
            case 128:
                // Only result code 1 continues. The extras must then hold EXTRA_DEVICE_ADDRESS,
                // and the flow goes straight to message -1.
                if (resultCode == 1) {
                    deviceAddress = data.getExtras().getString(HBApplication.EXTRA_DEVICE_ADDRESS);
                    LogUtil.d(TAG, "=== strDevAddress " + deviceAddress);
                    offlineLoadProcHandler.sendEmptyMessage(-1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class connectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {
        @Override
        public void onResult(int errorCode, String bleName) {
            LogUtil.d(TAG, "=== connectCallback errorCode :" + errorCode);
            // errorCode 0 means connected, and the card read starts. Any other code shows a toast
            // and ends the screen.
            if (errorCode == 0) {
                ToastUtil.showToast(mContext, "连接成功", Toast.LENGTH_SHORT);
                offlineLoadProcHandler.sendEmptyMessage(-1);
            } else {
                ToastUtil.showToast(mContext, "连接失败，请重试", Toast.LENGTH_SHORT);
                finish();
            }
        }
    }

    // address is overwritten for every device examined, so after the loop it holds the last one
    // checked even when none matched. The first device equal to takeAddress, or the first device
    // at all when no address is stored, is posted as message 11 and the loop stops.
    IUKeyInterface_HB.IScanBLECallback scanBLECallback = new IUKeyInterface_HB.IScanBLECallback() {

        @Override
        public void onSuccess(List<BluetoothDevice> mlistDevices) {
            for (BluetoothDevice device : mlistDevices) {
                address = device.getAddress();
                Log.e("wz", "address :" + address);
                if (address.equals(takeAddress) || TextUtils.isEmpty(takeAddress)) {
                    Message m = new Message();
                    m.what = 11;
                    m.obj = address;
                    offlineLoadProcHandler.sendMessage(m);
                    break;
                }
            }

        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {

        }
    };
}

/*
 * Lets the user change a card's consumption password. Cards whose CARDTYPE is "1" take the online
 * path: the form is validated and a change request goes straight to the server. Other cards take
 * the offline path. The old password is first verified with the server. Then the card is reached
 * through the medium named by CARDMEDIA: a Bluetooth terminal or NFC, a BLE bracelet found by
 * scanning, or the HCE operator. After that the card's serial number is checked, a card random
 * number is encrypted by the server, the new password is written to the card, and the change
 * request is sent. The steps are chained through network callbacks and mHandler messages, and they
 * share cardInfo, readCard, m_pDialog and the scanned address.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.entity.req.CardChangePwdReq;
import com.seltarix.icm.icmapp.entity.req.CardVerReq;
import com.seltarix.icm.icmapp.entity.req.EncryptRandomReq;
import com.seltarix.icm.icmapp.entity.resp.CardVerRsp;
import com.seltarix.icm.icmapp.entity.resp.EncryptRandomRsp;
import com.seltarix.icm.icmapp.entity.resp.UpdateNickNameRsp;
import com.seltarix.icm.icmapp.nfc.NFCBaseActivity;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.ExitApplication;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.NFCUtils;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.icmlib.ReadCardOperatorImpl;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each step of the password change ends in one of two ways: it calls the next step, or it hides
 * the progress dialog and shows a toast, a result screen or finish().
 */
public class CardChangePwdActivity extends NFCBaseActivity implements OnClickListener {

    private static final String TAG = "CardChangePwdActivity";
    /**
     * The trimmed text of these fields is read again at several later points: verification, card
     * write and the change request. Edits made while the flow is running would change what is
     * written and sent.
     */
    private EditText orgn_pwd, new_pwd, check_pwd;

    private Button finish_submit;

    private Context mContext;

    private CardInfo cardInfo;
    /**
     * Set only after the NFC dialog is shown. The 1000 message in NFChandler starts the card read
     * only while this is true.
     */
    private boolean nfcDialogShown = false;
    /**
     * Filled either from the default entry in the saved "DEVICE" list or from the device chooser's
     * result.
     */
    private String deviceAddress;
    private ImageView btn_back;
    /**
     * The value "1" marks an online card, which needs no card reader.
     */
    private String cardType;
    /**
     * Replaced after verification succeeds with a dialog that has no verify title. Any code that
     * holds the old reference would touch the dismissed dialog.
     */
    private ICMProgressDialog m_pDialog;
    private boolean isOnlineCard;
    /**
     * Stays null for online cards and for any CARDMEDIA value other than the three handled in
     * onCreate.
     */
    private ReadCardOperator readCard;
    /**
     * Written by the BLE scan callback, then read by the Timer thread and the connect thread, so
     * it is volatile.
     */
    private volatile String address;
    /**
     * Looper of the thread that connects to the bracelet. onDestroy quits it so that thread's loop
     * can end.
     */
    private Looper connectLooper;
    /**
     * Bracelet address saved in an earlier run for this organisation and card serial. When it is
     * empty, the first scanned device is accepted and no timeout is set.
     */
    private String takeAddress;
    private BluetoothAdapter mBluetoothAdapter;

    public static final String POWER_ON_FAIL = "选择应用失败,上电失败！";
    public static final String SELECT_AID_EXCEPTION = "选择aid异常";
    public static final String SELECT_AID_RETURN_NULL = "选择aid指令返回为空";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_update_consum_pwd);

        // setTranslucentStatus targets KITKAT, and FLAG_TRANSLUCENT_STATUS exists only from API
        // 19, so the status-bar tint is applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 创建状态栏的管理实例
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 激活状态栏
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);
        }

        btn_back = (ImageView) this.findViewById(R.id.header_white_btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);

        TextView tv = (TextView) this.findViewById(R.id.header_white_title);
        tv.setText(getString(R.string.lable_password_modify));

        // 初始化验证弹出框
        m_pDialog = new ICMProgressDialog(this, getString(R.string.progress_dialog_verify));

        initView();
        mContext = this;
        // The caller must put a CardInfo under the "cardInfo" extra. cardInfo, its CARDTYPE and,
        // for non-online cards, its CARDMEDIA are dereferenced without null checks here and in
        // onDestroy.
        cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");
        cardType = cardInfo.getCARDTYPE();
        // A non-"1" card picks its ReadCardOperator by media. Only "大卡" also installs the NFC
        // message handler.
        if (!cardType.equals("1")) {
            String cardMedia = cardInfo.getCARDMEDIA();

            if (cardMedia.equals("大卡")) {
                // 大卡
                readCard = new ReadCardOperatorImpl(mContext);
                initReaderCardHandler();
                isOnlineCard = false;
            } else if (cardMedia.equals("手环")) {
                //手环
                readCard = new BLEReadCardOperatorImpl(mContext);
                isOnlineCard = false;
            } else if (cardMedia.equals("云卡")) {
                //云卡
                readCard = new ReadHceCardOperatorImpl(mContext);
                isOnlineCard = false;
            }
        } else {
            //在线卡
            isOnlineCard = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_pDialog != null) {
            m_pDialog.dismiss();
        }
        String cardMedia = cardInfo.getCARDMEDIA();
        // The "手环" check is an else-if that does not test isOnlineCard. So the BLE scan is stopped
        // and released for any card whose media is "手环".
        if (!isOnlineCard && cardMedia.equals("大卡")) {
            HBApplication.mIcmLib.disConnect();
        } else if (cardMedia.equals("手环")) {
            BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
            BLEwatchOperatorImpl.getInstance(mContext).release();
        }
        if (connectLooper != null) {
            // quitSafely lets messages already due finish first. This ends Looper.loop() in the
            // connect thread started for message 11.
            connectLooper.quitSafely();
        }
    }

    protected void initView() {
        orgn_pwd = (EditText) this.findViewById(R.id.orgn_pwd);
        new_pwd = (EditText) this.findViewById(R.id.new_pwd);
        check_pwd = (EditText) this.findViewById(R.id.check_pwd);
        finish_submit = (Button) this.findViewById(R.id.finish_submit);
        finish_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles the submit button and the header back button. The terminal and bracelet dialogs
        // attach their own back listeners.
        switch (v.getId()) {
            case R.id.finish_submit:
                // 原密码
                String oldPwd = orgn_pwd.getText().toString().trim();
                // 新密码
                String newPwd = new_pwd.getText().toString().trim();
                // 确认新密码
                String checkPwd = check_pwd.getText().toString().trim();
                // Checks run in this order: old password present, new password present, new length
                // exactly 6, confirmation present, confirmation equal. The first failure focuses
                // the related field and returns.
                if (TextUtils.isEmpty(oldPwd)) {
                    ToastUtil.showToast(this, R.string.error_empty_orgPwd, Toast.LENGTH_SHORT);
                    orgn_pwd.requestFocus();
                    return;
                }
                // Uses getBytes() with the platform charset and NO_WRAP, so there is no trailing
                // newline. For example "123456" becomes "MTIzNDU2". On the online path this is the
                // OLDPWD value.
                oldPwd = Base64.encodeToString(oldPwd.getBytes(), Base64.NO_WRAP);
                if (TextUtils.isEmpty(newPwd)) {
                    ToastUtil.showToast(this, R.string.error_empty_newPwd, Toast.LENGTH_SHORT);
                    new_pwd.requestFocus();
                    return;
                }
                // Only the trimmed length is compared with 6, so "12ab56" passes this check.
                if (6 != newPwd.length()) {
                    ToastUtil.showToast(this, "新密码必须为六位数字！", Toast.LENGTH_SHORT);
                    new_pwd.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(checkPwd)) {
                    ToastUtil.showToast(this, R.string.error_empty_checkPwd, Toast.LENGTH_SHORT);
                    check_pwd.requestFocus();
                    return;
                }
                if (!newPwd.equals(checkPwd)) {
                    ToastUtil.showToast(this, R.string.error_empty_not_equal_pwd, Toast.LENGTH_SHORT);
                    check_pwd.requestFocus();
                    return;
                }

                // Hides the keyboard for all three fields before the modal progress dialog
                // appears.
                hideSoftInput(new View[]{orgn_pwd, new_pwd, check_pwd});
                m_pDialog.show();
                // Offline cards verify the old password with the server first. The card is touched
                // only after that succeeds, in checkVerifyResult.
                if (!isOnlineCard) { //非在线卡
                    // 请输入原密码
                    String orgPwd = orgn_pwd.getText().toString().trim();
                    // Re-reads and re-encodes the old password field. The result equals the oldPwd
                    // computed above.
                    String encodePwd = Base64.encodeToString(orgPwd.getBytes(), Base64.NO_WRAP);

                    //密码是否正确
                    verifyPassword(encodePwd);
                } else {
                    CardChangePwdReq pwd = new CardChangePwdReq();
                    // The online request uses the logged-in account id as ACCTVALUE. The offline
                    // path in sendRandomforEncrypt uses the card number instead.
                    String acctValue = HBApplication.getAccId();
                    String acctType = cardInfo.getACCTTYPE();
                    String orgId = HBApplication.getOrgId();
                    newPwd = Base64.encodeToString(newPwd.getBytes(), Base64.NO_WRAP);
                    pwd.setACCTVALUE(acctValue);
                    pwd.setACCTTYPE(acctType);
                    pwd.setORGID(orgId);
                    pwd.setOLDPWD(oldPwd);
                    pwd.setNEWPWD(newPwd);
                    // 修改密码,
                    chgCardPwd(pwd);
                }

                break;
            case R.id.header_white_btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Cancels and nulls both the task and the timer, so the call is safe to repeat. The timeout
     * task calls it on the Timer's own thread.
     */
    private void stopTimer() {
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


    private Timer timer;
    private TimerTask timerTask;

    /**
     * Serialises the request to JSON and posts it to REQURL plus the "update_consumePwd_url"
     * property. Success goes to checkChgResult. A transport failure hides the dialog, drops the
     * reader link for non-online cards and closes the screen without a result page.
     */
    public void chgCardPwd(CardChangePwdReq pwd) {
        Gson gson = new Gson();
        String reqParam = gson.toJson(pwd);
        LogUtil.e("xg", "修改卡片密码上送报文");
        AsyncHttpHelper.getInstance().post(CardChangePwdActivity.this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(CardChangePwdActivity.this, "update_consumePwd_url"), reqParam, new HttpCallBack<UpdateNickNameRsp>() {

            // 最终处理子线程的结果
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  UpdateNickNameRsp response) {
                Gson gson = new Gson();
                LogUtil.e("xg", "修改卡片密码响应报文response :" + gson.toJson(response));
                m_pDialog.hide();
                // Even for offline cards the server stores the new password only after the card
                // write succeeded, so this result decides what the user is told.
                checkChgResult(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, UpdateNickNameRsp errorResponse) {

                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                m_pDialog.hide();
                // Compares cardType directly, unlike checkChgResult, which uses isOnlineCard. Both
                // are false only for CARDTYPE "1".
                if(!cardType.equals("1")){
                    HBApplication.mIcmLib.disConnect();
                }
                finish();
            }

        });
    }

    // 检查密码修改结果
    private void checkChgResult(UpdateNickNameRsp pwdRsp) {
        String code = pwdRsp.getRETCODE();
        LogUtil.e("xg", "code :" + code);
        // 保存成功后的时候回到操作成果页面，一共判断几个结果。
        // 1>如果成功，就代表保存成功.
        if (code.equals("AAAAAAA")) {
            //提示成功，并返回；
            if (isOnlineCard) {
                m_pDialog.hide();
                startActivity(OperationResultActivity.getIntent(CardChangePwdActivity.this, getString(R.string.lable_password_modify), true, "消费密码修改成功"));
                finish();
            } else {
                m_pDialog.hide();
                startActivity(OperationResultActivity.getIntent(CardChangePwdActivity.this, getString(R.string.lable_password_modify), true, "消费密码修改成功"));
                finish();
            }
        } else if (code.equalsIgnoreCase("CAM0802")) {//当用户更改密码的时候，服务器会做密码是否正确的判定，如果原密码错误，就会得到此结果。
            m_pDialog.hide();
            // For offline cards the reader link is dropped before the user retries. The next
            // submit starts again from verification.
            if (!isOnlineCard) {
                HBApplication.mIcmLib.disConnect();
            }
            ToastUtil.showToast(CardChangePwdActivity.this, "旧密码错误", Toast.LENGTH_SHORT);
        } else {
            m_pDialog.hide();
            if (!isOnlineCard) {
                HBApplication.mIcmLib.disConnect();
            }
            startActivity(OperationResultActivity.getIntent(CardChangePwdActivity.this, getString(R.string.lable_password_modify), false, "消费密码修改失败"));
            finish();
        }
    }

    /**
     * 隐藏虚拟键盘
     */
    public void hideSoftInput(View[] view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        for (int i = 0; i < view.length; i++) {
            imm.hideSoftInputFromWindow(view[i].getWindowToken(), 0);
        }
    }

    /**
     * Runs once a card link exists. It is called from message 1 on the main thread, or after the
     * device chooser returns. "手环" cards first open the APDU channel. The serial number read from
     * the card must match the one in cardInfo. If it does not, message 48 ends the flow.
     */
    public void getRandom() {
        String AID = HBApplication.getOrgOfflineAID();
        LogUtil.e("xg", "AID :" + AID);
        m_pDialog.setTitle(R.string.updating_password);
        if (cardInfo.getCARDMEDIA().equals("手环")) {
            BLEwatchOperatorImpl.getInstance(this).connectApdu();
        }
        // 获取uid，把uid和已经用户的uid进行匹配
        String strSerialNO = cardInfo.getCARDSERIALNO();
        // 通过指令去获取uid
        String strUid = readCard.getCardSerialNo(AID);
        // Comparison ignores case: "04a1b2" matches "04A1B2". An empty value on either side counts
        // as a different card.
        if (TextUtils.isEmpty(strSerialNO) || TextUtils.isEmpty(strUid) || !strSerialNO.equalsIgnoreCase(strUid)) {
            mHandler.sendEmptyMessage(48);
            return;
        }
        // 如果判定是同一张卡，就保存机构号和卡片uid的键值对
        String orgId = HBApplication.getOrgId();
        // The key is orgId followed by the card's UID. For example, orgId "100" and UID "04A1B2"
        // give "10004A1B2". The value is the BLE address from the scan. showBraceletDialog reads
        // this back as takeAddress so the next run connects only to that bracelet.
        SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, orgId + strUid, address);
        // 1. 获取随机数
        String strRandom = readCard.getRandomNumber(AID);
        // 2. 对随机数进行加密
        sendRandomforEncrypt(strRandom, cardInfo.getCARDSERIALNO(), cardInfo.getCARDNO(), cardInfo.getACCTOLTYPE());

    }

    // 请求服务器加密随机数
    public void sendRandomforEncrypt(String strRandom, String cardSerialNo, String cardNo,
                                     String accountType) {
        EncryptRandomReq qReq = new EncryptRandomReq();

        EmptyCircleOperator eco = new EmptyCircleOperator(mContext);
        // The empty qReq is filled in by EmptyCircleOperator, and the returned request is what
        // gets sent.
        EncryptRandomReq enRandomReqJson = eco.getEnRandomJson(qReq, strRandom, cardSerialNo, cardNo);
        CommonInfoReq comReq = new CommonInfoReq();
        comReq.setParams(enRandomReqJson);
        comReq.setUrl("getEnRandom");
        Gson gson = new Gson();
        String jsonData = gson.toJson(comReq);

        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), jsonData, new HttpCallBack<EncryptRandomRsp>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  EncryptRandomRsp response) {
                String code = response.getRspnInfo().getCode();

                LogUtil.e("xg", "加密随机数相应码code :" + code);
                if (code.equals("B0000")) {
                    /**
                     * 1> 取加密后的随机数
                     */
                    String enRandom = response.getEnCardRandom();
                    LogUtil.e("xg", "加密随机数enRandom :" + enRandom);
                    /**
                     * 2>写密码
                     */
                    String newPwd = new_pwd.getText().toString().trim();
                    // The card receives the plain trimmed six-character password together with the
                    // server-encrypted random. The server request below receives it Base64
                    // encoded.
                    Boolean bRet = readCard.writeCardPwd(enRandom, newPwd);
                    LogUtil.e("xg", "写卡片密码返回值bRet :" + bRet);
                    // The link is dropped before the result is checked. So it is closed whether or
                    // not the write succeeded and before the server request starts.
                    HBApplication.mIcmLib.disConnect();
                    // A null return from writeCardPwd would fail when the Boolean is unboxed here.
                    if (bRet) {
                        String orgPwd = orgn_pwd.getText().toString().trim();

                        CardChangePwdReq pwd = new CardChangePwdReq();
                        String acctValue = cardInfo.getCARDNO();
                        String acctType = cardInfo.getACCTTYPE();
                        String orgId = HBApplication.getOrgId();
                        orgPwd = Base64.encodeToString(orgPwd.getBytes(), Base64.NO_WRAP);
                        newPwd = Base64.encodeToString(newPwd.getBytes(), Base64.NO_WRAP);
                        pwd.setACCTVALUE(acctValue);
                        pwd.setACCTTYPE(acctType);
                        pwd.setORGID(orgId);
                        pwd.setOLDPWD(orgPwd);
                        pwd.setNEWPWD(newPwd);
                        chgCardPwd(pwd);
                    } else {
                        if (m_pDialog != null && m_pDialog.isShowing()) {
                            m_pDialog.hide();
                        }
                        startActivity(OperationResultActivity.getIntent(CardChangePwdActivity.this, getString(R.string.lable_password_modify), false, "消费密码修改失败"));
                        finish();
                    }
                } else {
                    if (m_pDialog != null && m_pDialog.isShowing()) {
                        m_pDialog.hide();
                    }
                    startActivity(OperationResultActivity.getIntent(CardChangePwdActivity.this, getString(R.string.lable_password_modify), false, "消费密码修改失败"));
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseBytes, throwable);
                if (m_pDialog != null && m_pDialog.isShowing()) {
                    m_pDialog.hide();
                }
                finish();
            }

        });


    }

    @SuppressLint("HandlerLeak")
    private void initReaderCardHandler() {
        NFChandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isFinishing()) {
                    return;
                }
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1000:
                        if (nfcDialogShown) {
                            mHandler.sendEmptyMessage(1);

                        }
                        break;
                    case 1002:
                        ToastUtil.showToast(mContext, "NFC连接失败", Toast.LENGTH_SHORT);
                        finish();
                        break;
                }
            }
        };

    }

    /**
     * Request code 128 is the value onActivityResult switches on.
     */
    public void getBtAddress() {
        // 打开蓝牙设备选择页面
        Intent serverIntent = new Intent(this, DeviceChooseActivity.class);
        startActivityForResult(serverIntent, 128);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "=== onActivityResult resultCode =" + resultCode);
        switch (requestCode) {

            case 128:

                if (resultCode == 1) {
                    deviceAddress = data.getExtras().getString(HBApplication.EXTRA_DEVICE_ADDRESS);
                    LogUtil.d(TAG, "=== strDevAddress " + deviceAddress);
                    ToastUtil.showToast(mContext, "连接成功", Toast.LENGTH_SHORT);

                    // 连接蓝牙后再获取随机数.
                    getRandom();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 验证密码是否正确.
     */
    private void verifyPassword(String password) {

        String cardno = cardInfo.getCARDNO();
        String customername = cardInfo.getCUSTOMERNAME();

        CardVerReq cardVReq = new CardVerReq();
        cardVReq.setACCNAME(customername);
        cardVReq.setCARDNO(cardno);
        cardVReq.setCONSUMEPWD(password);// 加密
        cardVReq.setALLOWINIT("0");
        verifyCard(cardVReq);
    }

    /**
     * 验密，返回验密的结果，
     */
    public void verifyCard(CardVerReq cardVReq) {

        Gson gson = new Gson();
        String reqParam = gson.toJson(cardVReq);
        LogUtil.e("xg", "验密上送报文");
        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "cardV_url"), reqParam, new HttpCallBack<CardVerRsp>() {

            // 最终处理子线程的结果
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  CardVerRsp response) {
                checkVerifyResult(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, CardVerRsp errorResponse) {

                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                m_pDialog.hide();
            }

        });
    }

    // 检查验密结果
    private void checkVerifyResult(CardVerRsp cardVRsp) {

        String code = cardVRsp.getRETCODE();
        LogUtil.e("qc", "验密返回码code :" + code);
        if (TextUtils.isEmpty(code)) {
            m_pDialog.hide();
            ToastUtil.showToast(mContext, R.string.null_card_pwd, Toast.LENGTH_SHORT);
        }
        //验密成功,开始更改消费密码。
        else if (code.equals("AAAAAAA")) {
            //可以修改密码
            m_pDialog.dismiss();
            // The verify dialog is dismissed and a new one without the verify title is created.
            // Later steps set their own titles.
            m_pDialog = new ICMProgressDialog(this);
            String cardMedia = cardInfo.getCARDMEDIA();
            if (cardMedia.equals("大卡")) {
                //大卡
                if (!NFCUtils.isNFCSupported(this)) {
                    showTerminalDialog();
                } else if (NFCUtils.isNFCOpen(this)) {
                    showNFCdialog();
                    nfcDialogShown = true;
                }
            } else if (cardMedia.equals("手环")) {
                //手环
                showBraceletDialog();
            } else if (cardMedia.equals("云卡")) {
                //云卡
                mHandler.sendEmptyMessage(1);
            }
        }
        //卡片验密不正确
        else if (code.equals("CAM0101") || code.equals("CAM0102")) {
            m_pDialog.hide();
            ToastUtil.showToast(mContext, R.string.error_card_old_pwd, Toast.LENGTH_SHORT);
        }
        //卡未初始化，则提示，进行密码初始化。
        else if (code.equals("CAM0103")) {
            m_pDialog.hide();
            ToastUtil.showToast(mContext, R.string.reg_fail_default_card_pwd, Toast.LENGTH_SHORT);
        }
        else {
            m_pDialog.hide();
            ToastUtil.showToast(mContext, "验密失败，请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    @SuppressLint("InflateParams")
    private void showTerminalDialog() {
        View terminalDialogView = LayoutInflater.from(this).inflate(R.layout.activity_card_reader, null);
        tvTip = (TextView) terminalDialogView.findViewById(R.id.tv_card_reader_tip);
        ivTip = (ImageView) terminalDialogView.findViewById(R.id.iv_card_reader_tip);
        TextView tv = (TextView) terminalDialogView.findViewById(R.id.header_white_title);
        tv.setText("修改消费密码");

        ImageView btn_back = (ImageView) terminalDialogView.findViewById(R.id.header_white_btn_back);
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ivTip.setImageResource(R.drawable.img_terminal_reader);
        tvTip.setText(R.string.open_terminal_tip);
        Button start = (Button) terminalDialogView.findViewById(R.id.btn_card_ready);
        start.setVisibility(View.VISIBLE);
        final Dialog terminalDialog = new Dialog(this, R.style.dialog);
        terminalDialog.setContentView(terminalDialogView);
        terminalDialog.show();
        // Sets the layout after show(), so the dialog window fills the screen.
        terminalDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        start.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                m_pDialog.setTitle(R.string.connecting_bluetooth_terminal);
                m_pDialog.show();
                // The "DEVICE" preference holds a JSON LinkedList of DeviceInfo. A missing key
                // reads as "" and leads to the chooser.
                String devices = PreferenceManager.getDefaultSharedPreferences(CardChangePwdActivity.this).getString("DEVICE", "");
                Gson gson = new Gson();
                if (devices == null || "".equals(devices)) {
                    getBtAddress();
                    return;
                }

                deviceList = gson.fromJson(devices, new TypeToken<LinkedList<DeviceInfo>>() {
                }.getType());

                // Takes the first entry marked default. If none is marked, deviceAddress keeps its
                // earlier value, which is null on first use.
                for (int i = 0; i < deviceList.size(); i++) {
                    DeviceInfo tem = deviceList.get(i);
                    if (tem.isISDEFAULT()) {
                        deviceAddress = tem.getADDRESS();
                        break;
                    }
                }


                LogUtil.d(TAG, "=== deviceAddress = " + deviceAddress);
                m_pDialog.setTitle(R.string.connecting_bluetooth_terminal);
                HBApplication.mIcmLib.connect(mContext, 262144, 10, deviceAddress, new connectCallback());
            }
        });
    }

    /**
     * Shared by the terminal and bracelet connections. Code 0 posts message 1 to mHandler, so the
     * card read runs on the main thread. Any other code hides the dialog, shows a toast and
     * finishes.
     */
    public class connectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {

        @Override
        public void onResult(int errorCode, String result) {
            LogUtil.e(TAG, "=== connectCallback errorCode :" + errorCode);
            if (errorCode == 0) {
                ToastUtil.showToast(mContext, "连接成功", Toast.LENGTH_SHORT);
                mHandler.sendEmptyMessage(1);
            }else {
                m_pDialog.hide();
                ToastUtil.showToast(mContext, "连接失败，请确认支付终端开机并重试", Toast.LENGTH_SHORT);
                finish();
            }
        }
    }

    /**
     * Replaced by the parsed "DEVICE" list each time the terminal start button is used.
     */
    LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();


    @SuppressLint("InflateParams")
    private void showBraceletDialog() {
        View terminalDialogView = LayoutInflater.from(this).inflate(R.layout.activity_card_reader, null);
        tvTip = (TextView) terminalDialogView.findViewById(R.id.tv_card_reader_tip);
        ivTip = (ImageView) terminalDialogView.findViewById(R.id.iv_card_reader_tip);

        TextView tv = (TextView) terminalDialogView.findViewById(R.id.header_white_title);
        tv.setText("修改消费密码");

        ImageView btn_back = (ImageView) terminalDialogView.findViewById(R.id.header_white_btn_back);
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ivTip.setImageResource(R.drawable.img_card_reader_hand);
        tvTip.setText(R.string.open_bracelet_tip);
        Button start = (Button) terminalDialogView.findViewById(R.id.btn_card_ready);
        start.setText(R.string.start_connect_bracelet);
        start.setVisibility(View.VISIBLE);
        final Dialog bracelatDialog = new Dialog(this, R.style.dialog);
        bracelatDialog.setContentView(terminalDialogView);
        bracelatDialog.show();
        bracelatDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        start.setOnClickListener(new OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View v) {
                m_pDialog.setTitle(R.string.connecting_bluetooth_terminal);
                m_pDialog.show();
                String orgId = HBApplication.getOrgId();
                String cardserialno = cardInfo.getCARDSERIALNO();
                // The serial number is uppercased before it is joined to orgId to build the key
                // that getRandom stored.
                cardserialno = cardserialno.toUpperCase();
                takeAddress = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, orgId + cardserialno);
                LogUtil.e("wz", "takeAddress :" + takeAddress);
                //之前连接过当前手环，则只连接扫描到的该地址设备
                BLEwatchOperatorImpl.getInstance(mContext).init(mContext);
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // getDefaultAdapter() returns null on devices without Bluetooth. That case is
                // handled like Bluetooth being switched off.
                if (null != mBluetoothAdapter && mBluetoothAdapter.isEnabled()) {
                    BLEwatchOperatorImpl.getInstance(mContext).scanBLE(scanBLECallback, mContext, cardInfo);
                    // A timeout applies only when a remembered address exists. Without one, the
                    // scan has no deadline.
                    if (!TextUtils.isEmpty(takeAddress)) {
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // The timer is stopped first, because the task fires once. The
                                // rest of this body runs on the Timer thread, so the toast is
                                // posted to the UI thread.
                                stopTimer();
                                //说明timer时间一到，address还是为空，则连接失败。
                                if (TextUtils.isEmpty(address) || !address.equals(takeAddress)) {
                                    BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                                    //此时说明超时时间到还是没有获取到连接信息了，则连接手环失败。
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (m_pDialog != null && m_pDialog.isShowing()) {
                                                m_pDialog.hide();
                                            }
                                            ToastUtil.showToast(mContext, R.string.bracelet_connect_failure, Toast.LENGTH_SHORT);
                                        }
                                    });

                                    finish();
                                }
                            }
                        };
                        // 10秒后检查是否找到手环
                        timer.schedule(timerTask, 10 * 1000);
                    }
                } else {
                    ToastUtil.showToast(CardChangePwdActivity.this, "蓝牙没有开启，请开启本机蓝牙", Toast.LENGTH_SHORT);
                    finish();
                }
            }
        });
    }

    /**
     * On each result it takes the first device that matches takeAddress, or any device when
     * takeAddress is empty. It stores that device's address and sends message 11, at most once per
     * call. Scan failures are ignored, so the 10-second timer is the only failure path.
     */
    IUKeyInterface_HB.IScanBLECallback scanBLECallback = new IUKeyInterface_HB.IScanBLECallback() {
        @Override
        public void onFailure(int errorCode, String errorMsg) {
        }

        @Override
        public void onSuccess(List<BluetoothDevice> resultList) {
            Log.e("wz", "找到蓝牙设备");
            for (BluetoothDevice bluetoothDevice : resultList) {
                String devAddress = bluetoothDevice.getAddress();
                Log.e("wz", "address :" + devAddress);
                if (devAddress.equals(takeAddress) || TextUtils.isEmpty(takeAddress)) {
                    address = devAddress;
                    Message msg = new Message();
                    msg.what = 11;
                    mHandler.sendMessage(msg);
                    break;
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    // Message 11 connects to the scanned address on a new thread with its own
                    // looper. connectLooper is kept so onDestroy can quit it, and Looper.loop()
                    // blocks that thread until then.
                    Thread thread1 = new Thread() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            connectLooper = Looper.myLooper();
                            BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                            BLEwatchOperatorImpl.getInstance(mContext).connect(mContext, 262144, 10, address, new connectCallback());
                            Looper.loop();
                        }
                    };
                    thread1.start();
                    break;
                // Sent by getRandom when the card's serial number is empty or does not match
                // cardInfo.
                case 48:
                    if (m_pDialog != null) {
                        m_pDialog.hide();
                    }
                    //此时是另外一张卡。返回重新选择卡片
                    ToastUtil.showToast(mContext, "读卡失败，请使用正确的卡片,", Toast.LENGTH_SHORT);
                    finish();
                    break;
                // Shows the updating dialog if it is not already visible, then reads the card.
                // This is the common entry to getRandom for every medium except the device chooser
                // path.
                case 1:
                    if (!m_pDialog.isShowing()) {
                        m_pDialog.setTitle(R.string.updating_password);
                        m_pDialog.show();
                    }
                    // 获取随机数
                    getRandom();
                    break;
            }
        }
    };
}

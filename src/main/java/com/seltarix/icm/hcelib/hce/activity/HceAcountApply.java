/*
 * Runs the card-opening screen: it takes a consumption password, an SMS code and a card alias,
 * checks them, and sends an apply request through YJTHCEImpl. Control then moves through chained
 * callbacks. Apply success saves a CLOUDNO entry and calls hceCardInit. That method picks a branch
 * from the JSON keys present, stores the returned CLOUDNO, and personalises online data through
 * YikatongClient and/or offline data by sending built APDUs to EDV3App. Init success sends an
 * activation request, and its outcome opens OperationResultActivity. The SMS button works on its
 * own, and m_pDialog is shared by the submit handler and the callbacks.
 */
package com.seltarix.icm.hcelib.hce.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hb.hce.hceclient.YikatongClient;
import com.seltarix.icm.hcelib.EDV3AppPack.EDV3App;
import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.YJTHCEImpl;
import com.seltarix.icm.hcelib.hce.bean.Key;
import com.seltarix.icm.hcelib.hce.bean.hceCardActivationReq;
import com.seltarix.icm.hcelib.hce.bean.hceCardReq;
import com.seltarix.icm.hcelib.hce.bean.hceCardResponse;
import com.seltarix.icm.hcelib.hce.bean.olCardParamResp;
import com.seltarix.icm.hcelib.hce.bean.olHceCardResp;
import com.seltarix.icm.hcelib.hce.bean.olHceCardResponse;
import com.seltarix.icm.hcelib.hce.bean.personalDataBoth;
import com.seltarix.icm.hcelib.hce.bean.personalDataWithOffLine;
import com.seltarix.icm.hcelib.hce.bean.personalDataWithOnLine;
import com.seltarix.icm.hcelib.hce.bean.unionpayCardProfile;
import com.seltarix.icm.hcelib.util.Contents;
import com.seltarix.icm.hcelib.util.ConvertUtil;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.hcelib.util.MsgGenUtil;
import com.seltarix.icm.hcelib.util.UtilTool;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.BaseActivity;
import com.seltarix.icm.icmapp.activity.OperationResultActivity;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.TimeCounterUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.push.DeviceService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javacard.framework.APDU;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hce开卡申请
 */
public class HceAcountApply extends BaseActivity {
    private HBApplication mHBApplication;
    private EditText editText_onlinePurchaseKey;// 消费密码
    private EditText editeText_messageCheckCode;// 短信验证码
    private EditText editeText_CardName;// 卡别名
    private Button btn_getMessageCode;// 获取短信验证码
    private Button btn_next;// 下一步
    private String verifyCode;// 验证码
    private String password;// 密码
    private String CardName;// 卡别名
    private ICMProgressDialog m_pDialog;
    /**
     * Set again from YJTHCEImpl.getInstance() before each request, so it holds whichever instance
     * made the last call.
     */
    private YJTHCEImpl instance;

    /**
     * Only binds views and registers listeners; no request is sent until one of the two buttons is
     * pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hce_accountapply);

        mHBApplication = (HBApplication) getApplication();
        editText_onlinePurchaseKey = (EditText) findViewById(R.id.EditText_OnlinePurcharseKey);
        editeText_messageCheckCode = (EditText) findViewById(R.id.EditText_MessageCheckCode);
        btn_getMessageCode = (Button) findViewById(R.id.Button_getMessageCheckCode);
        btn_next = (Button) findViewById(R.id.Button_next);
        editeText_CardName = (EditText) findViewById(R.id.EditText_CardName);

        TextView tv = (TextView) this.findViewById((R.id.tab_title_text));
        tv.setText("开卡");
        ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // The alias pattern accepts zero or more ASCII letters, digits and characters from 一 to 龥,
        // so an empty alias passes this check and is caught only by the empty test on submit.
        editeText_CardName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The value is trimmed here but not in the submit check, so leading or trailing
                // spaces pass on focus loss and are rejected when Next is pressed.
                if (!hasFocus
                        && !editeText_CardName.getText().toString().trim().matches("^[a-zA-Z一-龥0-9]*$")) {
                    ToastUtil.showToast(HceAcountApply.this, "卡别名必须是汉字、字母、数字且最大5个字符", Toast.LENGTH_SHORT);
                }
            }
        });
        m_pDialog = new ICMProgressDialog(this);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                // verifyCode and password are trimmed, but CardName keeps any spaces, and the
                // pattern check below then rejects them.
                verifyCode = editeText_messageCheckCode.getText().toString().trim();
                password = editText_onlinePurchaseKey.getText().toString().trim();
                CardName = editeText_CardName.getText().toString();
                // If any of the three values is empty, a toast is shown and the handler returns
                // before the dialog appears or any request is built.
                if (UtilTool.isEmpty(verifyCode) || UtilTool.isEmpty(password)
                        || UtilTool.isEmpty(CardName)) {
                    ToastUtil.showToast(HceAcountApply.this, "密码、验证码和卡别名不能为空",
                            Toast.LENGTH_SHORT);
                    return;
                }
                if (!editeText_CardName.getText().toString().matches("^[a-zA-Z一-龥0-9]*$")) {
                    ToastUtil.showToast(HceAcountApply.this, "卡别名必须是汉字、字母、数字且最大5个字符", Toast.LENGTH_SHORT);
                    return;
                }
                m_pDialog.setTitle(R.string.opening_card);
                // The dialog can be cancelled, but the callbacks still run and call hide on it, so
                // a cancel does not stop the flow.
                m_pDialog.setCancelable(true);
                m_pDialog.show();

                hceCardReq info = new hceCardReq();
                info.setACCNO(HBApplication.getAccId());
                // The same stored lib id fills both CLOUDPUSHID and HCELIB.
                String libId = SharedPreferencesUtil.takeLIBid();
                info.setCLOUDPUSHID(libId);
                info.setHCELIB(libId);
                info.setPHONE(HBApplication.getMOBILENO());
                info.setORGID(HBApplication.getOrgId());
                info.setOTHERNAME(CardName);
                // The password is sent Base64-encoded, using the platform default charset for its
                // bytes; for example "123456" becomes "MTIzNDU2", and NO_WRAP keeps it on one
                // line.
                info.setPASSWORD(Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
                info.setTRANSCODE("01");
                // TIME uses the pattern yyyy/MM/dd HH:mm:ss in the device's default time zone.
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String date = sDateFormat.format(new Date());
                // CODE is read again from the field without trimming, so it can carry spaces that
                // the trimmed verifyCode used in the empty check does not.
                info.setCODE(editeText_messageCheckCode.getText().toString());
                info.setTIME(date);
                instance = YJTHCEImpl.getInstance();
                // The result arrives in HceAcountApplyCallBack, which starts the personalisation
                // chain.
                instance.hceCardApply(mHBApplication, HceAcountApply.this, info,
                        new HceAcountApplyCallBack());
            }
        });

        btn_getMessageCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the cursor to the code field so the user can type the code as soon as it
                // arrives.
                editeText_messageCheckCode.requestFocus();//消息验证码光标
                Gson gson = new Gson();
                Log.e("cerNO", HBApplication.getUserInfo().getCERTNO());
                // The body Gson builds here is a JSON object with "mobile" set to the stored
                // number and "type" set to "2".
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", HBApplication.getMOBILENO());
                map.put("type", "2");
                instance = YJTHCEImpl.getInstance();
                instance.hceActivation(HceAcountApply.this, gson.toJson(map),
                        new HceActivationCallBack());
            }
        });
    }

    /**
     * Dismisses the dialog if it is still showing, so it is not left attached to an activity that
     * no longer exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_pDialog != null) {
            m_pDialog.dismiss();
        }
    }

    /**
     * Receives the outcome of the apply request. On success it seeds the database and starts
     * hceCardInit; on failure it maps the error code to a toast.
     */
    class HceAcountApplyCallBack implements CallbackAggregation.DataCallBack {
        @Override
        public void onSuccess(String result) {
            LogWriter.getInstance().print("-----申请开卡 接口回调 ------");
            try {
                // Saves the CLOUDNO entry first; hceCardInit and both failure callbacks later
                // overwrite it with UpdateDBData.
                DBOftenMethod.SaveDBData(HceAcountApply.this, "0000000000000000",
                        "CLOUDNO", "Byte[]");
            } catch (Exception e) {
                // A failed save hides the dialog and shows a toast, but execution still falls
                // through to hceCardInit below.
                m_pDialog.hide();
                ToastUtil.showToast(HceAcountApply.this, "初始化数据库失败", Toast.LENGTH_SHORT);
            }
            hceCardInit(result, new HceCardInitCallBack());
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            LogWriter.getInstance().print("-----用户开卡 接口回调------ errorMsg = " + errorMsg);
            m_pDialog.hide();
            // Codes checked are 1 (cloud card already exists), -1 (wrong SMS code), -2 (server
            // error) and 106 (wrong password); any other code gets the generic failure toast.
            if (errorCode == 1) {
                ToastUtil.showToast(HceAcountApply.this, "开卡失败，云卡已存在", Toast.LENGTH_SHORT);
            } else if (errorCode == -1) {
                ToastUtil.showToast(HceAcountApply.this, "短信验证码错误", Toast.LENGTH_SHORT);
            } else if (errorCode == -2) {
                ToastUtil.showToast(HceAcountApply.this, "服务器异常", Toast.LENGTH_SHORT);
            } else if (errorCode == 106) {
                ToastUtil.showToast(HceAcountApply.this, "消费密码错误", Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast(HceAcountApply.this, "开卡失败", Toast.LENGTH_SHORT);
            }
        }
    }

    // 获取短信验证码回调
    class HceActivationCallBack implements CallbackAggregation.DataCallBack {
        /**
         * Starts a countdown of 60000 ms in 1000 ms steps, up to 60 ticks, bound to the get-code
         * button.
         */
        @Override
        public void onSuccess(String result) {
            LogWriter.getInstance().print("-----申请验证码 接口回调 ------ result = " + result);
            ToastUtil.showToast(HceAcountApply.this, "短信验证码发送成功", Toast.LENGTH_SHORT);
            TimeCounterUtil timeCountUtil = new TimeCounterUtil(HceAcountApply.this, 60000L, 1000L,
                    btn_getMessageCode);
            timeCountUtil.start();
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            LogWriter.getInstance().print("-----申请验证码 接口回调------ errorMsg = " + errorMsg);
            // No countdown is started on failure, so the button stays ready for another attempt.
            ToastUtil.showToast(HceAcountApply.this, "获取验证码失败", Toast.LENGTH_SHORT);
        }
    }

    // 初始化HCE数据并且保存接口回调
    class HceCardInitCallBack implements CallbackAggregation.DataCallBack {
        /**
         * Runs after hceCardInit reports success, and builds the activation request from the
         * CLOUDNO stored during personalisation.
         */
        @Override
        public void onSuccess(String result) {
            hceCardActivationReq mHceCardActivationReq = new hceCardActivationReq();
            // 上传开卡数据并且开卡接口回调
            mHceCardActivationReq.setACCNO(HBApplication.getAccId());
            // The CLOUDNO is read back from the database and lowercased. If the query throws,
            // including a NullPointerException on a null result, the trace is printed and the
            // request goes out without CLOUDNO set.
            try {
                mHceCardActivationReq.setClOUDNO(DBOftenMethod
                        .quertyDBData(HceAcountApply.this, "CLOUDNO")
                        .toLowerCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // HCELIB comes from HBApplication.getLibID(), while the apply request took its lib id
            // from SharedPreferencesUtil.takeLIBid().
            mHceCardActivationReq.setHCELIB(HBApplication.getLibID());
            mHceCardActivationReq.setORGID(HBApplication.getOrgId());
            instance = YJTHCEImpl.getInstance();
            instance.hceCardActivation(HceAcountApply.this, mHceCardActivationReq,
                    new HceCardActivationCallBack());
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // Resets CLOUDNO to its initial value, closes this screen and shows a failed result
            // page titled 云卡开卡.
            m_pDialog.hide();
            Log.e("hce开卡---HceCardInitCallBack---", errorMsg);
            try {
                DBOftenMethod.UpdateDBData(HceAcountApply.this, "0000000000000000",
                        "CLOUDNO", "Byte[]");
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            startActivity(OperationResultActivity.getIntent(HceAcountApply.this, "云卡开卡", false,
                    "云卡开卡失败"));
        }
    }

    // 上传开卡数据并且开卡接口回调
    class HceCardActivationCallBack implements CallbackAggregation.DataCallBack {
        @Override
        public void onSuccess(String result) {
            // Activation succeeded: it closes this screen, shows a success result page, and then
            // starts the push service.
            m_pDialog.hide();
            finish();
            startActivity(OperationResultActivity.getIntent(HceAcountApply.this, "云卡开卡", true,
                    "云卡开卡成功"));
            // 开启消息接口服务
            if (!ConfigUtil.isServiceRunning(HceAcountApply.this)) {
                Intent pullServiceIntent = new Intent(HceAcountApply.this, DeviceService.class);
                startService(pullServiceIntent);
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // Same handling as the init failure: reset CLOUDNO, finish, and show the failed result
            // page.
            m_pDialog.hide();
            try {
                DBOftenMethod.UpdateDBData(HceAcountApply.this, "0000000000000000",
                        "CLOUDNO", "Byte[]");
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            startActivity(OperationResultActivity.getIntent(HceAcountApply.this, "云卡开卡", false,
                    "云卡开卡失败"));
        }
    }

    /**
     * @param result
     * @param callBack
     * @desc:处理开卡返回数据并进行个人化
     */
    public void hceCardInit(String result, CallbackAggregation.DataCallBack callBack) {
        // Picks a branch from the top-level keys: both HCE_CARD_RESPONSE and unionpayCardProfile
        // give "0", only HCE_CARD_RESPONSE gives "4", and only unionpayCardProfile gives "5".
        // Neither key leaves msgtype empty and falls to the final else. Every branch failure
        // reports code 2, a JSON parse failure reports code 1, and success calls onSuccess with an
        // empty string.
        String msgtype = "";
        try {
            JSONObject JasonResp = new JSONObject(result);
            if (JasonResp.has("HCE_CARD_RESPONSE") && JasonResp.has("unionpayCardProfile")) {
                msgtype = "0";
            } else if (JasonResp.has("HCE_CARD_RESPONSE")
                    && !JasonResp.has("unionpayCardProfile")) {
                msgtype = "4";
            } else if (!JasonResp.has("HCE_CARD_RESPONSE") && JasonResp.has("unionpayCardProfile")) {
                msgtype = "5";
            }

            // Both kinds of data: store CLOUDNO, personalise online data first, then offline data.
            // If the online step returns false, the offline step is skipped and failure is
            // reported.
            if (msgtype.equals("0")) {
                personalDataBoth mPersonalDataBoth = new Gson().fromJson(result,
                        personalDataBoth.class);
                try {
                    DBOftenMethod.UpdateDBData(HceAcountApply.this, mPersonalDataBoth.getCLOUDNO(),
                            "CLOUDNO", "Byte[]");
                    Log.e("个人化保存CLOUDNO", mPersonalDataBoth.getCLOUDNO());
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailure(2,
                            "操作数据库保存CLOUDNO异常-HCE云卡（脱机和联机）开卡失败，将自动调用HCE云卡注销");
                    return;
                }
                if (setOlCardPersonalData(mPersonalDataBoth.getUnionpayCardProfile(),
                        mPersonalDataBoth.getRESPCODE(), mPersonalDataBoth.getRESPREASON(),
                        HceAcountApply.this)) {
                    try {
                        // Any exception from the APDU build or send, such as a missing field or a
                        // value of the wrong width, is turned into a code 2 failure.
                        setCardPersonalData(mPersonalDataBoth.getHCE_CARD_RESPONSE(),
                                mPersonalDataBoth.getKEYS(), HceAcountApply.this,
                                mHBApplication, mPersonalDataBoth.getCLOUDNO());
                    } catch (Exception e) {
                        callBack.onFailure(2, "处理联机数据失败-HCE云卡（脱机和联机）开卡失败，将自动调用HCE云卡注销");
                        return;
                    }
                } else {
                    callBack.onFailure(2, "处理联机数据失败-HCE云卡（脱机和联机）开卡失败，将自动调用HCE云卡注销");
                    return;
                }
            } else if (msgtype.equals("4")) {
                // Offline data only: CLOUDNO is stored and the personal record and keys are
                // written through setCardPersonalData.
                personalDataWithOffLine mPersonalDataBoth = new Gson().fromJson(result,
                        personalDataWithOffLine.class);
                try {
                    DBOftenMethod.UpdateDBData(HceAcountApply.this, mPersonalDataBoth.getCLOUDNO(),
                            "CLOUDNO", "Byte[]");
                    Log.e("个人化保存CLOUDNO", mPersonalDataBoth.getCLOUDNO());
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailure(2, "操作数据库保存CLOUDNO异常-HCE云卡（脱机）开卡失败，将自动调用HCE云卡注销");
                    return;
                }
                try {
                    setCardPersonalData(mPersonalDataBoth.getHCE_CARD_RESPONSE(),
                            mPersonalDataBoth.getKEYS(), HceAcountApply.this,
                            mHBApplication, mPersonalDataBoth.getCLOUDNO());
                } catch (Exception e) {
                    callBack.onFailure(2, "处理联机数据失败-HCE云卡（脱机）开卡失败，将自动调用HCE云卡注销");
                    return;
                }
            } else if (msgtype.equals("5")) {
                // Online data only: CLOUDNO is stored and success depends on the boolean from
                // setOlCardPersonalData.
                personalDataWithOnLine mPersonalDataBoth = new Gson().fromJson(result,
                        personalDataWithOnLine.class);
                try {
                    DBOftenMethod.UpdateDBData(HceAcountApply.this, mPersonalDataBoth.getCLOUDNO(),
                            "CLOUDNO", "Byte[]");
                    Log.e("个人化保存CLOUDNO", mPersonalDataBoth.getCLOUDNO());
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailure(2, "操作数据库保存CLOUDNO异常-HCE云卡（联机）开卡失败，将自动调用HCE云卡注销");
                    return;
                }
                if (!setOlCardPersonalData(mPersonalDataBoth.getUnionpayCardProfile(),
                        mPersonalDataBoth.getRESPCODE(), mPersonalDataBoth.getRESPREASON(),
                        HceAcountApply.this)) {
                    callBack.onFailure(2, "处理联机数据失败-HCE云卡（联机）开卡失败，将自动调用HCE云卡注销");
                    return;
                }
            } else {
                // The response has neither personalisation key, so nothing is written and failure
                // is reported.
                callBack.onFailure(2, "开卡返回数据缺少个人化数据-HCE云卡开卡失败，将自动调用HCE云卡注销");
                return;
            }

            callBack.onSuccess("");
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.onFailure(1, "6.2消息处理JSON解析异常");
        }
    }

    /**
     * @desc 获取手机串号
     * @return IMEI
     */
    public String getIMEI() {
        // Appends "00" to the value from getDeviceId, so a 15-digit id becomes 17 characters. A
        // null id becomes the text "null00" through String.valueOf.
        TelephonyManager telephonyManager = null;
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String IMEI = new StringBuilder(String.valueOf(telephonyManager.getDeviceId())).append("00")
                .toString();
        return IMEI;
    }

    /**
     * @desc 获取 mac地址
     */
    public String getMacAddress() {
        // Removes the colons from the Wi-Fi MAC address; for example "aa:bb:cc:dd:ee:ff" becomes
        // "aabbccddeeff".
        String mac = "";
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String macSrt = wifiManager.getConnectionInfo().getMacAddress();
        String[] macStr = macSrt.split(":");
        for (int i = 0; i < macStr.length; i++) {
            mac = new StringBuilder(mac).append(macStr[i]).toString();
        }
        return mac;
    }

    /**
     * @param mUnionpayCardProfile
     * @param RespCode
     * @param RespReason
     * @param mContext
     * @desc:联机数据个人化处理
     */
    private boolean setOlCardPersonalData(unionpayCardProfile mUnionpayCardProfile,
            String RespCode, String RespReason, Context mContext) {
        // Builds two JSON payloads. cardParam holds the full profile, with the LUK URL set and
        // Track 2 data prefixed. hceCardResponse holds a summary of PAN, token PAN and dates. It
        // returns true only when the default card is set by token PAN and hcePersonalization also
        // succeeds.
        boolean flag = false;
        olCardParamResp mOlCardParamResp;
        String hceCardResponse;
        String cardParam;
        try {
            mOlCardParamResp = new olCardParamResp();
            mOlCardParamResp.setRespCode(RespCode);
            mOlCardParamResp.setRespReason(RespReason);
            mOlCardParamResp.setUnionpayCardProfile(mUnionpayCardProfile);
            // The LUK URL is HBApplication.REQURL followed by "lukConsumeNotice".
            mOlCardParamResp.getUnionpayCardProfile().setLukURL(HBApplication.REQURL
                    + "lukConsumeNotice");
            String original_Track2_equivalentData = mOlCardParamResp.getUnionpayCardProfile()
                    .getqUICC_CP().getCP_MPP().getContactlessPaymentData()
                    .getTrack2_equivalentData();
            // Track 2 equivalent data gets "000" in front; for example "1234" becomes "0001234".
            mOlCardParamResp.getUnionpayCardProfile().getqUICC_CP().getCP_MPP()
                    .getContactlessPaymentData().setTrack2_equivalentData("000"
                            + original_Track2_equivalentData);
            olHceCardResponse olHceCardResponse1 = new olHceCardResponse();
            olHceCardResponse1.setCardPan(mUnionpayCardProfile.getqUICC_CP().getCP_MPP()
                    .getContactlessPaymentData().getPAN());
            olHceCardResponse1.setTokenPan(mOlCardParamResp.getUnionpayCardProfile().getTokenPan());
            olHceCardResponse1.setExpiryDate(mUnionpayCardProfile.getqUICC_CP().getCP_MPP()
                    .getContactlessPaymentData().getApplicationExpiryDate());
            olHceCardResponse1.setValidDate(mUnionpayCardProfile.getqUICC_CP().getCP_MPP()
                    .getContactlessPaymentData().getApplicationEffectiveDate());
            // These two fields get the literal text "null", not a Java null, so Gson writes them
            // as strings.
            olHceCardResponse1.setActivationRequestURL("null");
            olHceCardResponse1.setCardLogo("null");

            olHceCardResp olHceCardResp1 = new olHceCardResp();
            olHceCardResp1.setHceCardResponse(olHceCardResponse1);
            olHceCardResp1.setRespCode(RespCode);
            olHceCardResp1.setRespReason(RespReason);
            hceCardResponse = new Gson().toJson(olHceCardResp1);
            cardParam = new Gson().toJson(mOlCardParamResp);
        } catch (Exception e) {
            LogWriter.getInstance().print("setOlCardPersonalData处理异常");
            return false;
        }

        // Personalisation runs only after the token PAN is accepted as the default payment card;
        // otherwise flag stays false.
        if (YikatongClient.setDefaultPaymentCard(mContext,
                mOlCardParamResp.getUnionpayCardProfile().getTokenPan())) {
            Log.e("联机个人化数据", "hcePersonalization");
            flag = YikatongClient.hcePersonalization(mContext, hceCardResponse, cardParam);
        }
        return flag;
    }

    /**
     * @param mPersonalData
     * @param mKeys
     * @param mContext
     * @param mHBApplication
     * @param cloudNo
     * @desc:设置个人化数据和密钥下载
     */
    @SuppressLint("NewApi")
    private void setCardPersonalData(hceCardResponse mPersonalData, List<Key> mKeys,
            Context mContext, HBApplication mHBApplication, String cloudNo) {
        // Starts EDV3App, builds six fixed or filled commands plus one per key, then sends them in
        // list order through edv.process. Status words are only logged, and the loop continues to
        // the next command whatever they are. The applet is deactivated and destroyed afterwards.
        EDV3App edv = EDV3App.getInstance(mHBApplication, mContext);
        edv.onInitService(null, mContext);
        // Templates are hex text, two characters per byte. Every replace below uses character
        // offsets, so offset 10 is byte 5.
        String update2A = "00d6850020160826000000000000000000000000bb000000000000000000000000000000ff";
        String update27 = "00d684001088888800001388000027100000000095";
        String apdu15 = "00d695001e00000000000000000000c17aa1c000000000001300000000201908250001";
        String apdu16 = "00d6960037000079736A3131000000000000000000000000000000313130303030320000000000000000000000000000000000000000000000000002";

        List<String> ApduList = new ArrayList<String>();
        String selectedPan20 = "";
        StringBuilder APDU15 = new StringBuilder(apdu15);
        // Left-pads cloudNo with 'F' to 20 characters; for example a 16-character value becomes
        // "FFFF" followed by it. A longer value is kept as it is, which would lengthen the command
        // and shift every later offset.
        selectedPan20 = cloudNo;
        // 左侧补F至20位
        while (selectedPan20 != null && selectedPan20.length() < 20) {
            selectedPan20 = 'F' + selectedPan20;
        }
        // StringBuilder.replace inserts the whole new text whatever its length. Each value must
        // therefore match its slot width exactly (UID 8, EXPIRYDATE 8, CARDSTATUS 2, CARDTYPECODE
        // 2) or the command changes length.
        APDU15.replace(10, 30, selectedPan20);
        APDU15.replace(30, 38, mPersonalData.getUID());
        // HandleData.appendString brings CARDID to the 8-character slot.
        APDU15.replace(42, 50,
                HandleData.appendString(mPersonalData.getCARDID(), 8, false));
        APDU15.replace(58, 66, mPersonalData.getEXPIRYDATE());
        APDU15.replace(66, 68, mPersonalData.getCARDSTATUS());
        APDU15.replace(68, 70, mPersonalData.getCARDTYPECODE());

        StringBuilder APDU16 = new StringBuilder(apdu16);
        // NAME is converted to hex from its bytes in the platform default charset and fitted to 40
        // characters. CERTNO is treated the same way and fitted to 64 characters.
        APDU16.replace(
                14,
                54,
                HandleData.appendString(
                        HandleData.bytesToHexString1(mPersonalData.getNAME().getBytes()), 40, true));
        APDU16.replace(
                54,
                118,
                HandleData.appendString(
                        HandleData.bytesToHexString1(mPersonalData.getCERTNO().getBytes()), 64, true));
        APDU16.replace(118, 120, mPersonalData.getCERTTYPE());
        StringBuilder APDU27 = new StringBuilder(update27);
        String password = mPersonalData.getPASSWORD();
        // PASSWORD arrives Base64-encoded. The decoded text up to the first zero byte is placed
        // into the 6-character slot as is, so it must be six hex digits; for example "123456"
        // becomes the bytes 12 34 56.
        byte[] tmp = Base64.decode(password, Base64.NO_WRAP);
        password = getAsii(tmp);
        APDU27.replace(10, 16, password);
        // Limits are parsed as float, truncated to int and turned into lowercase hex; for example
        // "1000.00" becomes 1000, then "3e8", which appendString fits to 8 characters.
        int CMAXTRANVALUE = (int) Float.valueOf(mPersonalData.getSINGLELIMIT()).floatValue();
        int DailyLimitValue = (int) Float.valueOf(mPersonalData.getTOTALLIMIT()).floatValue();
        String CMAXTRANVALUE_limit = Integer.toHexString(CMAXTRANVALUE);
        String DailyLimitValue_limit = Integer.toHexString(DailyLimitValue);
        APDU27.replace(16, 24,
                HandleData.appendString(CMAXTRANVALUE_limit, 8, false));
        APDU27.replace(24, 32,
                HandleData.appendString(DailyLimitValue_limit, 8, false));
        // The checksum must come after the password and limits are written, because it covers
        // characters 10 to 40 and is stored at 40 to 42.
        APDU27.replace(40, 42, calcuChecksum(APDU27.substring(10, 40)));

        StringBuilder update2a = new StringBuilder(update2A);
        // TRANDATE must be 6 characters, and L3ORGNO and L2ORGNO 8 each, to keep the offsets
        // aligned.
        update2a.replace(10, 16, mPersonalData.getTRANDATE());
        update2a.replace(50, 58, mPersonalData.getL3ORGNO());
        update2a.replace(58, 66, mPersonalData.getL2ORGNO());
        // Two checksums: one over 10 to 40 stored at 40 to 42, and one over 42 to 72 stored at 72
        // to 74. They are computed last so that they include the date and org numbers.
        update2a.replace(40, 42, calcuChecksum(update2a.substring(10, 40)));
        update2a.replace(72, 74, calcuChecksum(update2a.substring(42, 72)));

        // List order is send order: the two fixed commands, then the four built records, then the
        // keys.
        ApduList.add("00A404000E315041592E5359532E4444463032");
        ApduList.add("00A40000020010");
        ApduList.add(APDU15.toString());
        ApduList.add(APDU16.toString());
        ApduList.add(APDU27.toString());
        ApduList.add(update2a.toString());

        // 加载密钥
        List<Key> Keys = mKeys;
        // Each key becomes "80D4" + TYPE + KEYINDEX + a fixed length field + KEY. The field is
        // "06" for type 3A and "10" for any other type; for example TYPE "27" and KEYINDEX "01"
        // give "80D42701" + "10" + KEY.
        for (int i = 0; i < Keys.size(); i++) {
            String type = Keys.get(i).getTYPE();
            if (type.equals("3A")) {
                ApduList.add("80D4" + Keys.get(i).getTYPE() + Keys.get(i).getKEYINDEX() + "06"
                        + Keys.get(i).getKEY());
            } else if (type.equals("27")) {
                // A type 27 key is also saved under "PurchaseKey" in private preferences. commit
                // writes it synchronously before the loop continues.
                ApduList.add("80D4" + Keys.get(i).getTYPE() + Keys.get(i).getKEYINDEX() + "10"
                        + Keys.get(i).getKEY());
                SharedPreferences pref_set_data = mContext.getSharedPreferences(
                        "PurchaseKey", Context.MODE_PRIVATE);
                SharedPreferences.Editor editer = pref_set_data.edit();
                editer.putString("PurchaseKey", Keys.get(i).getKEY());
                editer.commit();
            } else {
                ApduList.add("80D4" + Keys.get(i).getTYPE() + Keys.get(i).getKEYINDEX() + "10"
                        + Keys.get(i).getKEY());
            }

        }
        // One static APDU object is reused, and its buffer is replaced for each command.
        APDU apdu = APDU.apdu;
        for (int i = 0; i < ApduList.size(); i++) {
            // Each command is converted from hex to bytes and added to Contents before it is
            // processed.
            byte[] commandApdu = HandleData.HexStringAPDU2Bytes(ApduList.get(i));
            Log.i("6.2personalDataToHceCard APDU=", String.valueOf(i));
            Contents.addApduList(commandApdu);
            apdu.setBuffer(commandApdu);
            // ramByte1[1] is set to 0x0A again before every process call, not only once.
            edv.ramByte1[1] = (byte) 0X0A;
            edv.process(apdu, (byte) 0x01);

            // The status word is read from the static APDU.SW after each command and is only
            // logged.
            Log.i("6.2personalDataToHceCard SW=", HandleData.bytesToHexString1(HandleData
                    .shortToByteArray(APDU.SW)));
        }
        // Runs once after the last command, ending the EDV3App session opened by onInitService.
        edv.onDeactivated(0);
        edv.onDestroy();
    }

    /**
     * Counts bytes up to the first zero and decodes only those with the platform default charset;
     * for example {0x31,0x32,0x00,0x33} gives "12", and an empty array gives "".
     */
    public static String getAsii(byte[] tmp) {
        int len = 0;
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i] != 0) {
                len++;
            } else {
                break;
            }
        }
        String res = new String(tmp, 0, len);

        return res;
    }

    /**
     * Converts the hex text with MsgGenUtil.BCD2Bytes, reduces it to one byte with
     * ConvertUtil.getSum, flips every bit with xor 0xff and returns that byte as hex; for example
     * 0x12 becomes 0xED.
     */
    static String calcuChecksum(String bodyInfo) {

        byte[] tempCheckSum = { ConvertUtil.getSum(MsgGenUtil.BCD2Bytes(bodyInfo)) };

        tempCheckSum[0] ^= 0xff;
        String tmp = MsgGenUtil.buf2hex(tempCheckSum);
        return tmp;
    }
}

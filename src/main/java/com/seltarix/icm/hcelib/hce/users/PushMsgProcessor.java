/*
 * Fetches the detail of a push message from the server and applies it to the local card.
 * procPushMsg posts the request as JSON and checks the reply. process() then picks a type code by
 * which key appears in the JSON: key download ("1"), state and validity update ("3") or neither
 * ("0"). Keys with INDEX "1" are stored one at a time through EDV3APPFactory, INDEX "2" keys are
 * gathered and handed in one call to YikatongClient, and a state update is written as commands
 * into an EDV3App instance and then reported to YikatongClient. procPushMsg stores the context,
 * application and callback in fields that the later steps read, so it must run first.
 */
package com.seltarix.icm.hcelib.hce.users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.hb.hce.hceclient.YikatongClient;
import com.seltarix.icm.hcelib.EDV3AppPack.EDV3APPFactory;
import com.seltarix.icm.hcelib.EDV3AppPack.EDV3App;
import com.seltarix.icm.hcelib.global.GlobalInfo;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.bean.Key;
import com.seltarix.icm.hcelib.hce.bean.LUKDownloadRsp;
import com.seltarix.icm.hcelib.hce.bean.OnlineUICC_LUK;
import com.seltarix.icm.hcelib.hce.bean.PushMsgDetailReq;
import com.seltarix.icm.hcelib.hce.bean.UICC_LUK;
import com.seltarix.icm.hcelib.hce.bean.hceCardResponse;
import com.seltarix.icm.hcelib.hce.bean.olCardParamResp;
import com.seltarix.icm.hcelib.hce.bean.olHceCardResp;
import com.seltarix.icm.hcelib.hce.bean.olHceCardResponse;
import com.seltarix.icm.hcelib.hce.bean.olLukResponse;
import com.seltarix.icm.hcelib.hce.bean.olUnionpayCardLimitedUseKeys;
import com.seltarix.icm.hcelib.hce.bean.stateValidDateUpdate;
import com.seltarix.icm.hcelib.hce.bean.unionpayCardProfile;
import com.seltarix.icm.hcelib.util.Contents;
import com.seltarix.icm.hcelib.util.ConvertUtil;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.hcelib.util.MsgGenUtil;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javacard.framework.APDU;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class PushMsgProcessor {
    private static final String TAG = "PushMsgProcess";
    /**
     * These three fields are overwritten on each procPushMsg call and read later by the
     * asynchronous handler and by process(), so a second call made before the first reply arrives
     * redirects the first reply to the newer callback.
     */
    private Context mContext;
    private HBApplication mHBApplication;
    private CallbackAggregation.DataCallBack callBack; // 回调

    /**
     * 获取推送消息详情并处理
     */
    public void procPushMsg(HBApplication application, Context context,
                            PushMsgDetailReq data, CallbackAggregation.DataCallBack callback) {
        // Captured before the request so the reply handler can tag the result; a null
        // session-setup object throws here, before any callback is made.
        String RNS_MSGID = data.getCardRMSessionSetup().getRNS_MsgID();
        mContext = context;
        mHBApplication = application;
        callBack = callback;
        // The library ID becomes the last path segment of the session-setup endpoint.
        String url = GlobalInfo.URL_CARDRMSESSIONSETUP + "/" + HBApplication.getLibID();
        Gson gson = new Gson();
        String param = gson.toJson(data);
        Log.d(TAG,"Get push message request data："+param);
        // Runs after the fields are set, so callBack is already usable for the code-12 failure.
        if(mContext == null || TextUtils.isEmpty(param)){
            callBack.onFailure(12,"上送数据时，context为null或拼接Json串异常");
            return;
        }

        // The reply arrives asynchronously; the anonymous handler closes over gson and RNS_MSGID
        // from this call.
        AsyncHttpHelper.getInstance().post(mContext, url, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                // Decoded with the platform default charset.
                String result = new String(arg2);
                // 响应中含密钥，只记录长度
                Log.d(TAG,"push message detail info---->"+result.length());
                @SuppressWarnings("unchecked")
                Map<String,String> resultMap = null;
                try {
                    // If parsing fails, resultMap stays null and the raw body still goes to
                    // process(), which reports its own JSON failure.
                    resultMap = gson.fromJson(result, Map.class);
                } catch (Exception e) {
                    Log.e(TAG, "push message detail parse failed");
                }
                // Only an explicit "FFFFFFF" in RETCODE stops here; a missing RETCODE goes on to
                // process(), which checks RESPCODE, a different field.
                String RESPCODE = resultMap == null ? null : resultMap.get("RETCODE");
                if(RESPCODE != null && RESPCODE.equals("FFFFFFF")){
                    callBack.onFailure(404,"error retrieve push message detail");
                }else{
                    process(result,RNS_MSGID);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Log.e(TAG,"message detail info failed to retrieve with error code---->" + arg0);
                // The caller gets 404 whatever the actual HTTP status was; the real status is only
                // logged.
                callBack.onFailure(404,"error retrieve push message detail");
            }
        });
    }

    /**
     * 6.2处理推送消息响应报文
     */
    private void process(String msgDetail, String RNS_MSGID) {
        // 响应中含密钥，只记录长度
        int msgLength = msgDetail == null ? 0 : msgDetail.length();
        // Only the length is logged because the body carries key material.
        LogWriter.getInstance().print("6.2推送消息请求响应：" + msgLength);
        Log.d(TAG, "6.2推送消息请求响应：" + msgLength);
        // 空安全处理 -> 返回失败
        if (TextUtils.isEmpty(msgDetail)) {
            callBack.onFailure(1, "6.2推送消息返回数据异常");
            return;
        }
        try {
            // A JSONException anywhere in this block, including from get() on a missing RESPCODE,
            // ends in the catch below as a parse failure.
            JSONObject JasonResp = new JSONObject(msgDetail);
            //success
            if (JasonResp.get("RESPCODE").equals("100")) {
                String msgtype;
                //Lukdownload
                if(JasonResp.has("unionpayCardLimitedUseKeys")) {
                    msgtype = "1";
                //状态有效期更新
                }else if(JasonResp.has("hceCardUpdateResponse".toUpperCase())) {
                    msgtype = "3";
                }else{
                    msgtype = "0";
                }
                //下载脱机和联机密钥
                if(msgtype.equals("1")) {
                    Gson gson = new Gson();
                    // Assumes the unionpayCardLimitedUseKeys object maps to a non-null value;
                    // otherwise the getters below throw an exception that the JSONException
                    // handler does not catch.
                    LUKDownloadRsp Responselukdownload = gson.fromJson(msgDetail,
                            LUKDownloadRsp.class);
                    ArrayList<UICC_LUK> qUICC_LUKs = (ArrayList<UICC_LUK>) Responselukdownload
                            .getUnionpayCardLimitedUseKeys().getqUICC_LUKs();
                    String orgid = Responselukdownload.getUnionpayCardLimitedUseKeys().getOrgId();
                    String cloudNo = Responselukdownload.getUnionpayCardLimitedUseKeys().getTokenPan();
                    List<OnlineUICC_LUK> olqUICC_LUKs = new ArrayList<OnlineUICC_LUK>();
                    // Keys are handled in server order. Any INDEX other than "1" or "2" is skipped
                    // without notice.
                    for (UICC_LUK qUICC_LUK : qUICC_LUKs) {
                        if (qUICC_LUK.getINDEX().equalsIgnoreCase("1")) { // 下载脱机LUK

                            LogWriter.getInstance().print("处理脱机消费密钥开始");
                            try {
                                // The key ID passed on is "20" plus the last six characters of
                                // LUK_ID; for example "ABC240315" gives "20240315". An ID shorter
                                // than six characters throws in substring, which lands in the
                                // catch below.
                                if (!EDV3APPFactory.UpdatePurchaseKey(mHBApplication,
                                        mContext, "20"
                                                + qUICC_LUK.getLUK_ID().substring(
                                                qUICC_LUK.getLUK_ID().length() - 6),
                                        qUICC_LUK.getLUK(), "03",orgid,
                                        cloudNo)) {
                                    Log.e(TAG, "保存LUK下载中的脱机密钥失败");
                                    LogWriter.getInstance().print("处理脱机消费密钥失败");
                                    callBack.onFailure(1, "脱机LUK保存失败,时间：20"
                                            + qUICC_LUK.getLUK_ID().substring(
                                            qUICC_LUK.getLUK_ID().length() - 6));
                                    // Returning here leaves earlier offline keys stored and skips
                                    // every later key, including all online keys.
                                    return;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "保存LUK下载中的脱机密钥失败");
                                LogWriter.getInstance().print("处理脱机消费密钥失败");
                                callBack.onFailure(1, "脱机LUK保存失败,时间：20"
                                        + qUICC_LUK.getLUK_ID().substring(
                                        Math.max(0, qUICC_LUK.getLUK_ID().length() - 6)));
                                e.printStackTrace();
                                return;
                            }

                        } else if (qUICC_LUK.getINDEX().equalsIgnoreCase("2")) { // 下载联机LUK
                            OnlineUICC_LUK olqUICC_LUK = new OnlineUICC_LUK();
                            olqUICC_LUK.setLUK(qUICC_LUK.getLUK());
                            olqUICC_LUK.setLUK_ID(qUICC_LUK.getLUK_ID());
                            olqUICC_LUKs.add(olqUICC_LUK);
                        }
                    }
                    // Online keys are sent together only after the loop, so they go out only when
                    // every offline key in the list was saved.
                    if (!olqUICC_LUKs.isEmpty()) {
        					LogWriter.getInstance().print("处理联机消费密钥");
                        olUnionpayCardLimitedUseKeys mOlUnionpayCardLimitedUseKeys = new olUnionpayCardLimitedUseKeys();
                        mOlUnionpayCardLimitedUseKeys.setqUICC_LUKs(olqUICC_LUKs);
                        // The text "null" is sent, not a JSON null.
                        mOlUnionpayCardLimitedUseKeys.setActivationProofURL("null");
                        mOlUnionpayCardLimitedUseKeys.setTokenPan(Responselukdownload
                                .getUnionpayCardLimitedUseKeys().getTokenPan());
                        olLukResponse mOlLukResponse = new olLukResponse();
                        // Code and reason are copied from the server reply, so the code here is
                        // "100".
                        mOlLukResponse.setRespCode(Responselukdownload.getRESPCODE());
                        mOlLukResponse.setRespReason(Responselukdownload.getRESPREASON());
                        mOlLukResponse.setUnionpayCardLimitedUseKeys(mOlUnionpayCardLimitedUseKeys);
                        Gson gson1 = new Gson();
                        String json = gson1.toJson(mOlLukResponse, olLukResponse.class);
                        if (YikatongClient.hceLukDownload(mContext, json)) {
                            Log.d(TAG,"更新联机密钥成功");
                            LogWriter.getInstance().print("处理联机消费密钥成功");
                            // Returns at once so the shared success call further down does not
                            // fire a second time.
                            callBack.onSuccess(RNS_MSGID+"#"+msgtype);
                            return;
                        } else {
                            Log.e(TAG, "保存LUK下载中的联机密钥失败");
                            LogWriter.getInstance().print("处理联机消费密钥失败");
                            callBack.onFailure(1, "保存LUK下载中的联机密钥失败");
                            return;
                        }
                    }
                }
                //线上状态有效期更新
                else if(msgtype.equals("3")) {
                    Gson gson = new Gson();
                    stateValidDateUpdate stateDateUpdate = gson.fromJson(msgDetail,
                            stateValidDateUpdate.class);
                    // The instance is initialised, given the commands in order, then deactivated
                    // and destroyed. setCardPersonalData follows the same pattern.
                    EDV3App edv3App = EDV3App.getInstance(mHBApplication, mContext);
                    edv3App.onInitService(null, mContext);
                    List<String> ApduList = new ArrayList<String>();
                    String selectBIS = "00A404000E315041592E5359532E4444463032";//切换BIS
                    String selectEDC = "00A40000020010";//选择0010文件
                    String selectBC = "00A40000020015";//选择0015文件
                    // ValidDate and STATUS are appended as hex text with no padding or length
                    // check, so their combined length must match what this fixed header declares.
                    String recordState = "00d6001805";//写状态有效期文件
                    recordState = recordState + stateDateUpdate.getHceCardUpdateResponse().getValidDate()
                            + stateDateUpdate.getHceCardUpdateResponse()
                                    .getSTATUS();
                    ApduList.add(selectBIS);//切换BIS
                    ApduList.add(selectEDC);//选择0010文件
                    ApduList.add(selectBC);//选择0015文件
                    ApduList.add(recordState);//写状态有效期文件
                    APDU apdu = APDU.apdu;
                    // Each command is converted from hex and recorded through
                    // Contents.addApduList. It is placed in the shared APDU.apdu buffer and
                    // processed with ramByte1[1] set to 10 just before the call. The status word
                    // from APDU.SW is only logged, so a failing status neither stops the loop nor
                    // changes the result.
                    for (int i = 0; i < ApduList.size(); i++) {
                        byte[] apduByte = HandleData.HexStringAPDU2Bytes(ApduList.get(i));
                        Log.d(TAG,"6.2状态有效期更新 APDU="
                    						+ HandleData.bytesToHexString1(apduByte));
                        Contents.addApduList(apduByte);
                        apdu.setBuffer(apduByte);
                        edv3App.ramByte1[1] = 10;
                        edv3App.process(apdu, (byte) 1);

                        byte[] tempBuf1 = HandleData.shortToByteArray(APDU.SW);
                        Log.i("6.2personalDataToHceCard SW=",
                                HandleData.bytesToHexString1(tempBuf1));
                    }
                    edv3App.onDeactivated(0);
                    edv3App.onDestroy();
                    // The card has already been written when this report runs, so a failed report
                    // leaves the new state on the card. STATUS is parsed as decimal; a non-numeric
                    // value throws NumberFormatException, which the JSONException handler does not
                    // catch.
                    if(YikatongClient.hceCardStatusUpdate(mContext,
                            stateDateUpdate.getHceCardUpdateResponse()
                                    .getCloudNo(), Integer.parseInt(stateDateUpdate.getHceCardUpdateResponse()
                                    .getSTATUS()), stateDateUpdate.getHceCardUpdateResponse()
                                    .getValidDate())){
                    }
                    else{
                        callBack.onFailure(1,"6.2消息处理并请求的联机状态有效期更新处理失败,respCode="
                                + JasonResp.get("RESPCODE"));
                        return;
                    }
                }
                // Reached for type "0" with no work done, for type "3" after a successful report,
                // and for type "1" when the reply held no online keys.
                callBack.onSuccess(RNS_MSGID+"#"+msgtype);
            } else {
                // Any RESPCODE other than "100" ends here; no key or card work is done.
                callBack.onFailure(1, "6.2消息处理并请求的服务端返回数据异常,respCode="
                        + JasonResp.get("RESPCODE"));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.onFailure(1, "6.2消息处理JSON解析异常");
            return;
        }
    }

    /**
     * 个人化 设置联机卡的个人化数据
     */
    private boolean setOlCardPersonalData(unionpayCardProfile mUnionpayCardProfile, String RespCode,
                                          String RespReason, Context mContext) {
        // Builds two JSON documents: a card-parameter document from the whole profile, with a LUK
        // URL set and Track2 prefixed, and a card-response document from selected profile fields.
        // It sets the default payment card by token PAN, then personalises. It returns false if
        // building throws or if either client call fails.
        olCardParamResp mOlCardParamResp;
        String hceCardResponse;
        String cardParam;
        try {
            mOlCardParamResp = new olCardParamResp();
            mOlCardParamResp.setRespCode(RespCode);
            mOlCardParamResp.setRespReason(RespReason);
            mOlCardParamResp.setUnionpayCardProfile(mUnionpayCardProfile);
            // The notice endpoint name is appended directly to HBApplication.REQURL.
            mOlCardParamResp.getUnionpayCardProfile().setLukURL(HBApplication.REQURL + "lukConsumeNotice");
            String pantpdu = mOlCardParamResp.getUnionpayCardProfile().getqUICC_CP().getCP_MPP()
                    .getContactlessPaymentData().getTrack2_equivalentData();
            // The Track2 value gets three leading zeros, so "6212..." becomes "0006212..."; this
            // happens before serialisation, so cardParam carries the prefixed form.
            mOlCardParamResp
                    .getUnionpayCardProfile()
                    .getqUICC_CP()
                    .getCP_MPP()
                    .getContactlessPaymentData()
                    .setTrack2_equivalentData("000" + pantpdu);
            // 构造设置hcecard的对象
            olHceCardResponse mOlHceCardResponse = new olHceCardResponse();
            mOlHceCardResponse.setCardPan(mUnionpayCardProfile.getqUICC_CP().getCP_MPP()
                    .getContactlessPaymentData().getPAN());
            mOlHceCardResponse.setTokenPan(mOlCardParamResp.getUnionpayCardProfile().getTokenPan());
            mOlHceCardResponse.setExpiryDate(mUnionpayCardProfile.getqUICC_CP().getCP_MPP()
                    .getContactlessPaymentData().getApplicationExpiryDate());
            mOlHceCardResponse.setValidDate(mUnionpayCardProfile.getqUICC_CP().getCP_MPP()
                    .getContactlessPaymentData().getApplicationEffectiveDate());
            mOlHceCardResponse.setActivationRequestURL("null");
            mOlHceCardResponse.setCardLogo("null");
            olHceCardResp mOlHceCardResp = new olHceCardResp();
            mOlHceCardResp.setHceCardResponse(mOlHceCardResponse);
            mOlHceCardResp.setRespCode(RespCode);
            mOlHceCardResp.setRespReason(RespReason);
            Gson gson = new Gson();
            hceCardResponse = gson.toJson(mOlHceCardResp);
            cardParam = gson.toJson(mOlCardParamResp);
        } catch (Exception e) {
            LogWriter.getInstance().print("setOlCardPersonalData处理异常");
            return false;
        }
        boolean m = false;
        // Personalisation runs only when setting the default card succeeds; otherwise m stays
        // false.
        boolean t = YikatongClient.setDefaultPaymentCard(mContext,
                mOlCardParamResp.getUnionpayCardProfile().getTokenPan());
        if (t) {
            // 卡参数含密钥，不写入日志
            Log.e("联机个人化数据", "hcePersonalization");
            m = YikatongClient.hcePersonalization(mContext, hceCardResponse,
                    cardParam);
        }
        return m;
    }

    /**
     * 写入脱机卡的个人化数据和密钥
     */
    @SuppressLint("NewApi")
    private void setCardPersonalData(hceCardResponse mPersonalData, List<Key> mKeys,
                                     Context mContext, HBApplication mApplication) {
        // Uses the mHBApplication field, so procPushMsg must have set it. Four file-write commands
        // are built from fixed hex templates by overwriting character ranges, and one key-load
        // command per key is appended after them.
        EDV3App edv3App = EDV3App.getInstance(mHBApplication, mContext);
        edv3App.onInitService(null, mContext);
        List<String> ApduList = new ArrayList<String>();
        StringBuilder EDV300151E = new StringBuilder(
                "00d695001e00000000000000000000c17aa1c000000000001300000000201908250001");
        // StringBuilder.replace accepts text of any length, so UID, EXPIRYDATE, CARDSTATUS and
        // CARDTYPECODE must fill exactly their 8, 8, 2 and 2 character slots. A longer or shorter
        // value shifts every later fixed offset.
        EDV300151E = EDV300151E.replace(30, 38, mPersonalData.getUID());
        EDV300151E = EDV300151E.replace(42, 50, HandleData.appendString(
                mPersonalData.getCARDID(), 8, false));
        EDV300151E = EDV300151E.replace(58, 66, mPersonalData.getEXPIRYDATE());
        EDV300151E = EDV300151E.replace(66, 68, mPersonalData.getCARDSTATUS());
        EDV300151E = EDV300151E.replace(68, 70, mPersonalData.getCARDTYPECODE());
        StringBuilder EDV300168F = new StringBuilder(
                "00d6960037000079736A3131000000000000000000000000000000313130303030320000000000000000000000000000000000000000000000000002");
        // NAME bytes in the default charset become hex and are sized by appendString to 40
        // characters (20 bytes). CERTNO gets 64 characters and CERTTYPE the 2 after it.
        EDV300168F = EDV300168F.replace(
                14,
                54,
                HandleData.appendString(
                        HandleData.bytesToHexString1(mPersonalData.getNAME()
                                .getBytes()), 40, true));
        EDV300168F = EDV300168F.replace(
                54,
                118,
                HandleData.appendString(HandleData.bytesToHexString1(mPersonalData
                        .getCERTNO().getBytes()), 64, true));
        EDV300168F = EDV300168F
                .replace(118, 120, mPersonalData.getCERTTYPE());
        StringBuilder EDV3000416 = new StringBuilder(
                "00d684001088888800001388000027100000000095");
        // PASSWORD is Base64-decoded and cut at the first zero byte, then must yield exactly six
        // characters for slot 10–16; for example the bytes "123456" followed by zeros give
        // "123456".
        String PayPasswd = getAsii(Base64.decode(mPersonalData.getPASSWORD(),
                Base64.NO_WRAP));
        EDV3000416 = EDV3000416.replace(10, 16, PayPasswd);
        // A limit is parsed as a float and truncated before hex conversion: "100.5" becomes 100,
        // then "64", which appendString sizes to 8 characters.
        EDV3000416 = EDV3000416.replace(
                16,
                24,
                HandleData.appendString(Integer.toHexString(Float.valueOf(
                        mPersonalData.getSINGLELIMIT()).intValue()), 8, false));
        EDV3000416 = EDV3000416.replace(
                24,
                32,
                HandleData.appendString(Integer.toHexString(Float.valueOf(
                        mPersonalData.getTOTALLIMIT()).intValue()), 8, false));
        // 计算校验码
        EDV3000416 = EDV3000416.replace(40, 42,
                calcuChecksum(EDV3000416.substring(10, 40)));
        // The checksum is computed after TRANDATE is placed, so it covers the date in slot 10–16.
        StringBuilder EDV3000517 = new StringBuilder(
                "00d6850020160826000000000000000000000000bb000000000000000000000000000000ff");
        EDV3000517 = EDV3000517.replace(10, 16, mPersonalData.getTRANDATE());
        EDV3000517 = EDV3000517.replace(40, 42,
                calcuChecksum(EDV3000517.substring(10, 40)));
        String selectBIS = "00A404000E315041592E5359532E4444463032";//切换BIS
        String selectEDC = "00A40000020010";//选择0010文件
        ApduList.add(selectBIS);//切换BIS
        ApduList.add(selectEDC);//选择0010文件
        ApduList.add(EDV300151E.toString());//基本文件
        ApduList.add(EDV300168F.toString());//个人信息
        ApduList.add(EDV3000416.toString());//额度信息
        ApduList.add(EDV3000517.toString());//交易日期

        // 遍历putKey
        for (int i = 0; i < mKeys.size(); i++) {
            String Key = mKeys.get(i).getTYPE();
            if (Key.equals("3A")) {
                String SMAC = "80D4" + mKeys.get(i).getTYPE()
                        + mKeys.get(i).getKEYINDEX() + "06"
                        + mKeys.get(i).getKEY();
                ApduList.add(SMAC);
            } else if (Key.equals("27")) {
                String SED = "80D4" + mKeys.get(i).getTYPE()
                        + mKeys.get(i).getKEYINDEX() + "10"
                        + mKeys.get(i).getKEY();
                ApduList.add(SED);
                // 存储脱机密钥
                SharedPreferences.Editor para = mContext.getSharedPreferences(
                        "PurchaseKey", android.content.Context.MODE_PRIVATE)
                        .edit();
                para.putString("PurchaseKey", mKeys.get(i).getKEY());
                // commit() writes synchronously on the calling thread.
                para.commit();
            } else {
                String SOC1 = "80D4" + mKeys.get(i).getTYPE()
                        + mKeys.get(i).getKEYINDEX() + "10"
                        + mKeys.get(i).getKEY();
                ApduList.add(SOC1);
            }
        }

        // Only the first five bytes of each command are logged because the data holds passwords
        // and keys.
        APDU apdu = APDU.apdu;
        for (int i = 0; i < ApduList.size(); i++) {
            byte[] apduByte = HandleData.HexStringAPDU2Bytes(ApduList.get(i));
            // 数据部分含密码和密钥，只记录命令头
            Log.i("6.2personalDataToHceCard APDU=",
                    HandleData.bytesToHexString1(Arrays.copyOf(apduByte, Math.min(5, apduByte.length))));
            Contents.addApduList(apduByte);
            apdu.setBuffer(apduByte);
            edv3App.ramByte1[1] = 10;
            edv3App.process(apdu, (byte) 1);

            byte[] tempBuf1 = HandleData.shortToByteArray(APDU.SW);
            Log.i("6.2personalDataToHceCard SW=",
                    HandleData.bytesToHexString1(tempBuf1));
        }
        edv3App.onDeactivated(0);
        edv3App.onDestroy();
    }

    /**
     * 截取实际有效数据
     *
     * @param tmp
     * @return
     */
    public static String getAsii(byte[] tmp) {
        // Counts the leading non-zero bytes and stops at the first zero. An empty array or one
        // starting with zero gives "", and an array with no zero gives all of its bytes. The
        // result is decoded with the platform default charset.
        int index = 0;
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i] != 0x00) {
                index++;
            } else {
                break;
            }
        }
        return new String(tmp, 0, index);
    }

    /**
     * 【Description: 计算校验码】<br>
     */
    static String calcuChecksum(String data) {
        // The hex text is turned into bytes and summed by ConvertUtil.getSum into one byte. XOR
        // with 0xFF then inverts every bit, so a sum of 0x12 gives 0xED, returned as hex.
        byte[] baData = new byte[1]; // 校验码
        byte[] baInData = MsgGenUtil.BCD2Bytes(data);
        baData[0] = ConvertUtil.getSum(baInData);
        baData[0] ^= 0xFF;
        String m = MsgGenUtil.buf2hex(baData);
        return m;
    }
}

/*
 * Routes confirmation by card type. With no card, the typed password goes back unchecked through
 * the extended callback. CARDTYPE "3" and "4" post a payment, and any other type falls back to the
 * inherited server verify. A payment counts as done only on code Q0000, after which the popup
 * closes and the card carries the status and, when it changed, the sale amount.
 */
package com.seltarix.icm.icmapp.activity;

import android.app.Activity;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.entity.resp.MercQRPayRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * Password popup of the pay screens. For a recharge it checks the consume password as
 * PasswordPopupWindow does; for a merchant QR payment (CARDTYPE "3") or a QR transfer (CARDTYPE
 * "4") it sends the payment (qrPay_url, transfer_url) and reports its status through the card; the
 * mall form (an account type instead of a card) only hands the typed password back.
 */
public class PasswordPayPopupWindow extends PasswordPopupWindow {

    /**
     * Kept in the narrower type so the password-only onResult is reachable; the superclass holds
     * the same object as its base type.
     */
    private PwdVerifyCallback payCallback;

    public PasswordPayPopupWindow(Activity context, CardInfo cardInfo, PwdVerifyCallback callback) {
        super(context, cardInfo, callback);
        this.payCallback = callback;
    }

    public PasswordPayPopupWindow(Activity context, String accountType, PwdVerifyCallback callback) {
        // The cast selects the CardInfo constructor, since a bare null would be ambiguous between
        // the two; the resulting null card is what onConfirm treats as the mall form.
        this(context, (CardInfo) null, callback);
    }

    @Override
    protected void onConfirm(String pwd) {
        // The null-card check comes first, so the CARDTYPE reads below never run on null.
        if (cardInfo == null) {
            payCallback.onResult(pwd);
        } else if ("3".equals(cardInfo.getCARDTYPE())) {
            pay("qrPay_url", pwd);
        } else if ("4".equals(cardInfo.getCARDTYPE())) {
            pay("transfer_url", pwd);
        } else {
            // Other types use the inherited verify, which reports through the three-argument
            // onResult.
            verify(pwd);
        }
    }

    private void pay(String urlKey, final String pwd) {
        Map<String, Object> req = new HashMap<String, Object>();
        // Requires a logged-in user cached under "login"/"UserInfo"; its account code identifies
        // the payer.
        req.put("ACCCODE", ((UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo")).getACCCODE());
        req.put("ORGID", HBApplication.getOrgId());
        req.put("QRCODE", cardInfo.getQrCode());
        req.put("AMOUNT", cardInfo.getPayMoney());
        // getBytes uses the platform default charset, UTF-8 on Android, and NO_WRAP keeps the
        // Base64 text free of line breaks inside the JSON.
        req.put("PASSWORD", Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP));
        // Merchant payments carry merchant, pay type, channel and swept-order fields; transfers
        // carry the receiving account and remarks instead.
        if ("3".equals(cardInfo.getCARDTYPE())) {
            req.put("MERCHANTNO", cardInfo.getMerchantNo());
            req.put("PAYTYPE", cardInfo.getPayType());
            req.put("PAYCHANEL", cardInfo.getPayChanel());
            req.put("QRSWEPTORDER", cardInfo.isQrSweptOrder());
            req.put("QRSWEPTTRANNO", cardInfo.getQrSweptTranNo());
        } else {
            req.put("RECEIVEACCCODE", cardInfo.getReceiveAccCode());
            req.put("REMARKS", cardInfo.getRemarks());
        }
        AsyncHttpHelper.getInstance().post(mActivity,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(mActivity, urlKey),
                new Gson().toJson(req), new HttpCallBack<MercQRPayRsp>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          MercQRPayRsp response) {
                        // Only Q0000 counts as success; a missing rspnInfo is treated as a
                        // refusal.
                        if (response.getRspnInfo() != null && "Q0000".equals(response.getRspnInfo().getCode())) {
                            // The popup closes before the callback runs, so the caller handles the
                            // result with it already gone.
                            dismiss();
                            cardInfo.setPayStatus(response.getStatus());
                            // A paid amount below the asked one is the discounted sale amount.
                            if (response.getAmount() != null && !response.getAmount().equals(response.getOriAmount())) {
                                cardInfo.setSaleMoney(response.getAmount());
                            }
                            payCallback.onResult(true, cardInfo, pwd);
                        } else {
                            // On refusal the field is cleared and the popup stays open for another
                            // try; the toast shows the server's info text, or an empty string
                            // without it.
                            pwdEdit.setText("");
                            ToastUtil.showToast(mActivity, response.getRspnInfo() == null ? ""
                                    : response.getRspnInfo().getInfo(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          String rawJsonData, MercQRPayRsp errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        // On a transport or parse failure only a toast appears; the popup and
                        // typed password stay, and no callback runs.
                        ToastUtil.showToast(mActivity, R.string.string_server_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Adds a password-only result for the mall form next to the inherited three-argument one.
     */
    public interface PwdVerifyCallback extends PasswordPopupWindow.PwdVerifyCallback {
        void onResult(String pwd);
    }
}

/*
 * A PopupWindow built from popup_password. Confirm trims the field, rejects empty input with a
 * toast, and passes the rest to the overridable onConfirm, which in this class calls verify.
 * verify Base64-encodes the password, builds an account or card request by CARDTYPE, posts it as
 * JSON to HBApplication.REQURL plus the URL looked up by key, and reports the outcome to the
 * callback. Subclasses reuse mActivity, cardInfo and pwdEdit and may override onConfirm.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.entity.req.AccVPwdReq;
import com.seltarix.icm.icmapp.entity.req.CardVerReq;
import com.seltarix.icm.icmapp.entity.resp.CardVerRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * Bottom popup asking for a card's consume password. The password is checked on the server
 * (a card's with cardV_url, as CardChangePwdActivity checks the old one; an online account's with
 * accV_url) and the result handed to the callback
 * with the password as typed; a wrong password clears the field and keeps the popup open.
 */
public class PasswordPopupWindow extends PopupWindow {

    protected Activity mActivity;

    /**
     * verify reads CARDTYPE from it, so it must be non-null whenever verify runs.
     */
    protected CardInfo cardInfo;

    private PwdVerifyCallback callback;

    /**
     * Protected so subclasses can clear it after a refused attempt.
     */
    protected EditText pwdEdit;

    @SuppressLint("InflateParams")
    public PasswordPopupWindow(Activity context, CardInfo cardInfo, PwdVerifyCallback callback) {
        super(context);
        this.mActivity = context;
        this.cardInfo = cardInfo;
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_password, null);
        pwdEdit = (EditText) view.findViewById(R.id.pwd_edit);
        view.findViewById(R.id.pwd_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is what gets checked, sent and reported, so surrounding spaces
                // never reach the server.
                String pwd = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(mActivity, R.string.null_card_pwd, Toast.LENGTH_SHORT);
                    return;
                }
                onConfirm(pwd);
            }
        });
        view.findViewById(R.id.pwd_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable so the EditText inside the popup can take keyboard input.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // Semi-transparent dark backdrop: alpha 0xb0 is 176/255, about 69% opacity.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    /**
     * Hook for subclasses; the base popup always verifies with the server.
     */
    protected void onConfirm(String pwd) {
        verify(pwd);
    }

    /**
     * Checks the consume password of the card with the server and reports the result.
     */
    protected void verify(final String pwd) {
        // Bytes in the default charset, Base64 with NO_WRAP so the JSON value has no line breaks.
        String encoded = Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP);
        String url;
        Object req;
        // An online account (type "1") is checked by its account id, a card by number and holder.
        if ("1".equals(cardInfo.getCARDTYPE())) {
            AccVPwdReq accReq = new AccVPwdReq();
            accReq.setACCID(HBApplication.getAccId());
            accReq.setCONSUMEPWD(encoded);
            url = "accV_url";
            req = accReq;
        } else {
            CardVerReq cardReq = new CardVerReq();
            cardReq.setCARDNO(cardInfo.getCARDNO());
            cardReq.setACCNAME(cardInfo.getCUSTOMERNAME());
            cardReq.setCONSUMEPWD(encoded);
            // Every card check sends ALLOWINIT as "0".
            cardReq.setALLOWINIT("0");
            url = "cardV_url";
            req = cardReq;
        }
        AsyncHttpHelper.getInstance().post(mActivity,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(mActivity, url),
                new Gson().toJson(req), new HttpCallBack<CardVerRsp>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          CardVerRsp response) {
                        // Success only when RETCODE equals HBApplication.RESP_CODE; a null RETCODE
                        // counts as failure.
                        boolean ok = HBApplication.RESP_CODE.equals(response.getRETCODE());
                        if (!ok) {
                            pwdEdit.setText("");
                            ToastUtil.showToast(mActivity, R.string.error_card_old_pwd, Toast.LENGTH_SHORT);
                        }
                        // The callback runs for both outcomes, with ok false after a wrong
                        // password; the popup is not dismissed here, so closing it is left to the
                        // caller.
                        callback.onResult(ok, cardInfo, pwd);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          String rawJsonData, CardVerRsp errorResponse) {
                        // On a network or parse failure only a toast shows; the callback is not
                        // called, so the caller receives no result.
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        ToastUtil.showToast(mActivity, R.string.string_server_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    public interface PwdVerifyCallback {
        /**
         * success is the server's verdict, and pwd is the trimmed password as typed, not
         * Base64-encoded.
         */
        void onResult(boolean success, CardInfo cardInfo, String pwd);
    }
}

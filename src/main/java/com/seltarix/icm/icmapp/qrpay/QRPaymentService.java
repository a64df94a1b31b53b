/*
 * Declares the QR payment operations. Photo, pay-code and account requests report back through
 * AsyncCallBack, while the pay-code getters and counts return their values directly.
 */
package com.seltarix.icm.icmapp.qrpay;

import android.content.Context;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.qrpay.bean.UserPayCodeCreateReq;

public interface QRPaymentService {

    /**
     * Each method taking an AsyncCallBack returns void, so its result arrives only through the
     * callback.
     */
    void getUserPhoto(Context context, String userId,final AsyncCallBack callback);

    void applyUserPayCode(Context context,UserPayCodeCreateReq userPayCodeCreateReq,final AsyncCallBack callback);

    void activationProof(HBApplication hbApplication, Context context,String errMsg);

    void applyUnipayUserPayCode(Context context,UserPayCodeCreateReq userPayCodeCreateReq,final AsyncCallBack callback, boolean offLine);

    String getUserPayCode(Context context);

    String getUnipayUserPayCode(Context context);

    void procPushMsg(HBApplication application,Context context,String errMsg,int payType);

    String createCollectQrCode(String version);

    void queryAcctByMobile(Context context, String mobile, final AsyncCallBack callback);

    void queryAcctByCustNo(Context context,String custNo,final AsyncCallBack callback);

    void queryRecentTransfer(Context context,String custNo,String bankNo, final AsyncCallBack callback);

    /**
     * Counts are reported as int here, whereas the pay-code DB helpers count with long.
     */
    int getAvailUserPayCode(Context context);

    int getAvailUnipayUserPayCode(Context context);
}

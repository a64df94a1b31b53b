/*
 * Holds only DataCallBack: a string on success, a type code and message on failure.
 */
package com.seltarix.icm.icmapp.qrpay;

public abstract class QRPayPushCallBack {

    public interface DataCallBack {
        void onSuccess(String result);

        void onFailure(int type, String msg);
    }
}

package com.seltarix.icm.icmapp.qrpay;

/**
 * 异步请求回调, success 为后台接口调用是否成功, obj 为返回内容
 */
public abstract class AsyncCallBack {

	public abstract void onCompleted(boolean success, Object obj);
}

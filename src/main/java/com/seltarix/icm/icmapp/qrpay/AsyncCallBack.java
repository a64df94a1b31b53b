package com.seltarix.icm.icmapp.qrpay;

/**
 * 异步请求回调, success 为后台接口调用是否成功, obj 为返回内容; 创建时可带上参数, 回调中由 getArgs 取回
 */
public abstract class AsyncCallBack {

	/**
	 * With no arguments, args is an empty array, not null.
	 */
	private final Object[] args;

	public AsyncCallBack(Object... args) {
		this.args = args;
	}

	public Object[] getArgs() {
		return args;
	}

	public abstract void onCompleted(boolean success, Object obj);
}

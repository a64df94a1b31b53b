/*
 * Carries one initialization result and passes it to the callback's onInitialized when run; the
 * callback must not be null, since run calls it without a check.
 */
package com.hb.hce.hceclient.activation;

import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;

/**
 * 结果通知器
 */
class ResultNotifier2 implements Runnable {
    /** 回调接口 */
    private final HCEClient.InitializeCallback callback;
    /** 通知码 */
    private final HCEError error;
    /** 通知消息 */
    private final String message;

    /** 结果通知器 */
    ResultNotifier2(HCEClient.InitializeCallback callback, HCEError error, String message) {
        this.callback = callback;
        this.error = error;
        this.message = message;
    }

    @Override
    public void run() {
        this.callback.onInitialized(error, message);
    }
}

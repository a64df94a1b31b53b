/*
 * Public entry points for applying for a card, requesting an activation code, starting
 * CardActivationTask and starting CardDeleteTask. Each one hands its work to a new thread, a task
 * or an async HTTP call, so the caller returns at once. All results posted here go through one
 * Handler bound to the main looper, so listeners get onError on the main thread whichever thread
 * produced the result. requestActivationCode builds its request inline and needs an initialized
 * library and a per-token URL.
 */
package com.hb.hce.hceclient.activation;

import static com.hb.hce.util.Logger.logInfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hb.hce.bean.HCEActivationRequest;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEApplyCardInformation;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.http.HttpRequestSender;
import com.hb.hce.util.DeviceInfo2;

public class CardRequests {
	// 回调统一投递到主线程
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static final void applyCard(Context ctx, HCEApplyCardInformation info, HCEApplicationInterface listener) {
		// CardApplyTask blocks on its HTTP call, so it gets its own thread here.
		new Thread(new CardApplyTask(ctx, info, listener)).start();
	}

	public static final void requestActivationCode(Context ctx, String tokenPan, HCEApplicationInterface listener) {
		if (!HCEClientImpl.getInstance(ctx).isInitialized()) {
			postError(listener, HCEError.ERROR_NOT_INITIALIZED, "[激活码申请]---hce初始化失败", tokenPan);
		} else {
			HCEActivationRequest req = new HCEActivationRequest();
			HCEActivationRequest.HceActivationRequest reqInfo = new HCEActivationRequest.HceActivationRequest();
			// The same three identity fields as a card application, plus the token PAN.
			reqInfo.hceLibId = HceConfigDao.getHceLibId(ctx);
			reqInfo.userId = DeviceInfo2.getUserId(ctx);
			reqInfo.deviceFgp = DeviceInfo2.getDeviceHash(ctx);
			reqInfo.tokenPan = tokenPan;
			req.hceActivationRequest = reqInfo;
			final String activationRequestUrlKey = "unionpay_activationRequestUrl";
			logInfo("url :" + activationRequestUrlKey);
			// The stored key is the token followed by the fixed suffix, e.g.
			// "T1unionpay_activationRequestUrl". The logged key above omits the prefix.
			String activationRequestUrl = HceConfigDao.getConfigValue(ctx, tokenPan +activationRequestUrlKey);
			logInfo("activationRequestUrl   is ：" + activationRequestUrl);
			// Only a null value is rejected here; the reply is then handled by
			// ActivationResponseHandler.
			if (activationRequestUrl == null) {
				postError(listener, HCEError.ERROR_DATA, "[激活码申请]---获取激活码申请的链接地址为空！", tokenPan);
			} else {
				HttpRequestSender.postActivation(ctx, activationRequestUrl, req, new ActivationResponseHandler(listener, tokenPan,
						ctx));
			}
		}
	}

	public static final void requestCardDetails(Context ctx, String tokenPan, String activationCode, HCEApplicationInterface listener) {
		new CardActivationTask(ctx, tokenPan, activationCode, listener).start();
	}

	public static final void fetchCardInfo(Context ctx, String tokenPan, HCEClient.RevokeCallback callback) {
		new CardDeleteTask(ctx, tokenPan, callback).start();
	}

	public static final void postCallback(HCEClient.RevokeCallback listener, HCEError error, String extraMsg) {
		// The listener runs inside ResultNotifier on the main thread.
		mainHandler.post(new ResultNotifier(listener, error, extraMsg));
	}

	static final void postError(HCEApplicationInterface listener, HCEError error, String extraMsg, String tokenPan) {
		// The listener is wrapped in an ErrorCallbackTask and queued on the main handler, so the
		// call never runs on the posting thread.
		mainHandler.post(new ErrorCallbackTask(listener, error, extraMsg));
	}
}

/*
 * Receives payment push messages and manages two locally stored pools of payment codes, the
 * regular pool and the Unipay pool. procPushMsg parses the push JSON. Type 5 pushes are
 * rebroadcast at once. Other pushes are deduplicated by message ID in SharedPreferences, confirmed
 * to the server, and their detail is fetched and broadcast. Codes are requested by POST, saved
 * with a locally computed expiry, counted, and handed out one at a time by reading and then
 * deleting them. The remaining helpers adapt HTTP callbacks, build a framed Base64 collect QR code
 * and read the device IP.
 */
package com.seltarix.icm.icmapp.qrpay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.seltarix.enc.util.HexBinary;
import com.seltarix.icm.hcelib.hce.bean.CardRMSessionSetup;
import com.seltarix.icm.hcelib.hce.bean.PushMessageConfirmReq;
import com.seltarix.icm.hcelib.hce.bean.PushMsgDetailReq;
import com.seltarix.icm.hcelib.hce.bean.activationProof;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.activity.WaterControlActivity;
import com.seltarix.icm.icmapp.bean.GetPhotoRsp;
import com.seltarix.icm.icmapp.bean.PushMessage;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.entity.req.UniCodeReq;
import com.seltarix.icm.icmapp.entity.resp.QRcode;
import com.seltarix.icm.icmapp.entity.resp.UniCodeRsp;
import com.seltarix.icm.icmapp.qrpay.bean.AccountInfoReq;
import com.seltarix.icm.icmapp.qrpay.bean.QRPaidResult;
import com.seltarix.icm.icmapp.qrpay.bean.UnipayUserPayCode;
import com.seltarix.icm.icmapp.qrpay.bean.UserPayCode;
import com.seltarix.icm.icmapp.qrpay.bean.UserPayCodeCreateReq;
import com.seltarix.icm.icmapp.qrpay.bean.UserPayCodeCreateRsp;
import com.seltarix.icm.icmapp.qrpay.bean.WPOSPaidResult;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.DateUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.StringUtil;
import com.seltarix.icm.icmapp.util.SyncHttpHelper;
import com.seltarix.icm.icmapp.util.ViewUtils;

import cz.msebera.android.httpclient.Header;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

/**
 * Singleton implementation of QRPaymentService; its only mutable instance state is the broadcast
 * receiver registered for paid results.
 */
public class QRPaymentManager implements QRPaymentService {

	public static final String TAG = "QRPaymentService";
	/**
	 * Created lazily by getInstance and then kept for the life of the process.
	 */
	private static QRPaymentManager Instance;

	/**
	 * Replaced by each setupBroadcastReceiver call, which first tries to unregister the previous
	 * receiver and then registers a new one on the given context.
	 */
	private QRPayBroadcastReceiver qRPayBroadcastReceiver;

	// 消息推送类型
	public final int PUSH_MSG_ICMAPP_PAY = 3; // 扫二维码付款

	public final int PUSH_MSG_ICMAPP_TRANSFER = 4; // 转账,收款支付结果
	/**
	 * procPushMsg checks only this value: it takes the direct rebroadcast path, and every other
	 * payType, including 3 and 4, goes through the deduplicated detail fetch.
	 */
	public final int PUSH_MSG_ICMAPP_TRANSFER_PAYING = 5; // 转账, 付款支付结果

	/**
	 * Private so that instances come only from getInstance.
	 */
	private QRPaymentManager() {
	}

	/**
	 * The first null check avoids locking once the instance exists; the second, inside the lock,
	 * stops two threads that both saw null from each creating an instance.
	 */
	public static QRPaymentManager getInstance() {
		if (Instance == null) {
			synchronized (QRPaymentManager.class) {
				if (Instance == null) {
					Instance = new QRPaymentManager();
				}
			}
		}
		return Instance;
	}

	/**
	 * 推送消息处理方法
	 * 
	 * @param msg
	 * @param payType
	 */
	@Override
	public void procPushMsg(final HBApplication hbApplication, final Context context, String msg, final int payType) {

		Log.i(TAG, "获取推送消息.推送类型为:" + payType);

		// Any message that StringUtil.isJsonStr rejects is dropped silently, whatever its payType.
		if (StringUtil.isJsonStr(msg)) {
			if (payType == PUSH_MSG_ICMAPP_TRANSFER_PAYING) { // 支付结果返回
				// For this type the push body is itself the paid result, so no server round trip
				// is made; it is sent to this app's own package with payType and paidResult
				// extras.
				QRPaidResult paidResult = new Gson().fromJson(msg, QRPaidResult.class);
				Intent intent = new Intent("com.seltarix.icm.icmapp.actin.ACTION_TRANSFER_PAYING");
				intent.setPackage(context.getPackageName());
				// setPackage limits delivery to this app, and FLAG_INCLUDE_STOPPED_PACKAGES lets
				// the broadcast reach the package even while it is in the stopped state.
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				Bundle bundle = new Bundle();
				bundle.putInt("payType", payType);
				bundle.putSerializable("paidResult", paidResult);
				intent.putExtras(bundle);
				context.sendBroadcast(intent);

			} else { // 扫码支付结果返回
				Log.e(TAG, "PushMsg: " + msg);

				if (StringUtil.isBlank(msg)) {
					return;
				}
				PushMessage msgRev = new Gson().fromJson(msg, PushMessage.class);

				// The nested message ID is used three ways: as the deduplication key, in the
				// confirmation request and in the detail request.
				final String RNS_Msg = msgRev.getRnsMsg().getRNS_Msg();

				// 获取用户信息
				UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");

				// 解析消息,判断消息是否已经被处理过,如果已经处理过,则不再解码
				if (!checkMsgId(context, RNS_Msg)) {

					// Fire-and-forget; its outcome is only logged and does not block the detail
					// request.
					activationProof(hbApplication, context, RNS_Msg);

					// 记录消息ID,防止重复处理
					putMsgId(context, RNS_Msg);

					PushMsgDetailReq pushMsgDetailReq = new PushMsgDetailReq();
					CardRMSessionSetup cardRMSessionSetup = new CardRMSessionSetup();
					cardRMSessionSetup.setRNS_MsgID(RNS_Msg);
					pushMsgDetailReq.setCardRMSessionSetup(cardRMSessionSetup);

					// For example, account code "A1" gives REQURL + "cardRMSessionSetup/A1".
					String getPushDataUrl = new StringBuilder(String.valueOf(HBApplication.REQURL)).append(
							"cardRMSessionSetup/").append(userInfo.getACCCODE()).toString();

					String reqParam = new Gson().toJson(pushMsgDetailReq);

					// Passes false for showNetworkError.
					httpRequest(context, getPushDataUrl, reqParam, false, new AsyncCallBack() {
						@Override
						public void onCompleted(boolean success, Object obj) {
							if (success) {
								String result = (String) obj;
								/*************** 如果是水控返回的界面显示要不一样  ***********/
								if (result.contains("settleTime") && result.contains("settleAmount")) {
									WPOSPaidResult wpospaidResult = new Gson().fromJson(result, WPOSPaidResult.class);
									// When WaterControlActivity is in front, it receives
									// ACTION_WPOS_PAYED directly. Otherwise the result goes
									// through the paid-result receiver under the "paidResultWater"
									// key.
									if (ViewUtils.isTopActivity(context, WaterControlActivity.class)) {
										Intent intent = new Intent("com.seltarix.icm.icmapp.action.ACTION_WPOS_PAYED");
										intent.setPackage(context.getPackageName());
										intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
										Bundle bundle = new Bundle();
										bundle.putSerializable("paidResult", wpospaidResult);
										intent.putExtras(bundle);
										context.sendBroadcast(intent);
									} else {
										setupBroadcastReceiverWater(context, payType, wpospaidResult);
									}
								}else {
									QRPaidResult paidResult = new Gson().fromJson(result, QRPaidResult.class);
									setupBroadcastReceiver(context, payType, paidResult);
								}
							} else {
								// A failed detail fetch is only logged, and nothing is broadcast.
								Log.e(TAG, "获取推送数据失败");
							}

						}
					});
				}
			}
		}
	}

	/**
	 * Posts a PushMessageConfirmReq carrying the message ID and a proof flag of "true" to REQURL +
	 * "activationProof/" + account code. The result is only logged, and no callback is exposed.
	 */
	@Override
	public void activationProof(final HBApplication hbApplication, final Context mContext, String RNS_Msg) {

		PushMessageConfirmReq mActivationProofReq = new PushMessageConfirmReq();

		activationProof mActivationProof = new activationProof();

		mActivationProof.setUnionpayCardActivationProof("true");

		mActivationProof.setRNS_MsgID(RNS_Msg);

		mActivationProofReq.setActivationProof(mActivationProof);

		String reqParam = new Gson().toJson(mActivationProofReq);

		UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");

		String reqUrl = new StringBuilder(String.valueOf(HBApplication.REQURL)).append("activationProof/").append(
				userInfo.getACCCODE()).toString();
		httpRequest(mContext, reqUrl, reqParam, false, new AsyncCallBack() {
			@Override
			public void onCompleted(boolean success, Object obj) {
				if (success) {
					Log.i(TAG, "通知推送服务器成功");
				} else {
					Log.e(TAG, "通知推送服务器失败");
				}
			}
		});

	}

	/**
	 * The previous receiver is unregistered first, and any exception is swallowed, for example
	 * when it was registered on another context. The new receiver is registered before the
	 * broadcast is sent so that it exists to receive this broadcast.
	 */
	private void setupBroadcastReceiver(Context context, int payType, QRPaidResult paidResult) {
		try {
			if (qRPayBroadcastReceiver != null) {
				if (context != null) { // 反注册
					context.unregisterReceiver(qRPayBroadcastReceiver);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (context != null) {
			try {
				qRPayBroadcastReceiver = new QRPayBroadcastReceiver();
				IntentFilter filter = new IntentFilter("com.seltarix.icm.icmapp.action.ACTION_PAID_RESULT_ACTION");
				context.registerReceiver(qRPayBroadcastReceiver, filter);

				// 发送支付成功的消息.
				Intent intent = new Intent("com.seltarix.icm.icmapp.action.ACTION_PAID_RESULT_ACTION");
				intent.setPackage(context.getPackageName());
				Bundle bundle = new Bundle();
				bundle.putInt("payType", payType);
				bundle.putSerializable("paidResult", paidResult);
				intent.putExtras(bundle);

				context.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Same sequence as setupBroadcastReceiver, but the result goes under "paidResultWater" and no
	 * payType extra is added, so the two broadcasts differ only in their extras.
	 */
	private void setupBroadcastReceiverWater(Context context, int payType, WPOSPaidResult paidResult) {
		try {
			if (qRPayBroadcastReceiver != null) {
				if (context != null) { // 反注册
					context.unregisterReceiver(qRPayBroadcastReceiver);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (context != null) {
			try {
				qRPayBroadcastReceiver = new QRPayBroadcastReceiver();
				IntentFilter filter = new IntentFilter("com.seltarix.icm.icmapp.action.ACTION_PAID_RESULT_ACTION");
				context.registerReceiver(qRPayBroadcastReceiver, filter);

				// 发送支付成功的消息.
				Intent intent = new Intent("com.seltarix.icm.icmapp.action.ACTION_PAID_RESULT_ACTION");
				intent.setPackage(context.getPackageName());
				Bundle bundle = new Bundle();
				bundle.putSerializable("paidResultWater", paidResult);
				intent.putExtras(bundle);
				context.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 申请付款码
	 * 
	 * @param mContext
	 *            : 上下文
	 * @param req
	 *            : UserPayCodeCreateReq 实例
	 * @param callback
	 *            : AsyncCallBack 实例, true 后台接口调用成功, false 后台接口调用失败
	 */
	@Override
	public void applyUserPayCode(Context mContext, final UserPayCodeCreateReq req, final AsyncCallBack callback) {
		// If getNextIndex throws, nextIndex stays 0 and the request is built as though the user
		// had no stored codes.
		long nextIndex = 0;
		try {
			nextIndex = UserPayCodeDbBase.getInstance().getNextIndex(req.getAcodeId());
		} catch (DbException e) {
			e.printStackTrace();
			Log.i(TAG, "获取付款码索引错误:" + e.getLocalizedMessage());
		}
		// Otherwise one less than the next index is sent; for example, a next index of 8 sends
		// qrIndex "7".
		if (nextIndex == 0) { // 该用户在条码表中没有一条有效的条码, 值为空
			req.setQrIndex("");
		} else { // 非第一次登录时, 该值为下一次条码索引值
			req.setQrIndex(nextIndex - 1 + "");
		}
		Gson gson = new Gson();
		String reqParam = gson.toJson(req);
		Log.i(TAG, "申请付款码:" + reqParam);
		// Captured for the callback, which saves the returned codes under this account.
		final String acodeId = req.getAcodeId();
		AsyncHttpHelper
				.getInstance()
				.post(mContext, getReqURL(mContext, "userPayCode_apply_url"), reqParam,
						new HttpCallBack<UserPayCodeCreateRsp>() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
									UserPayCodeCreateRsp response) {
								// Success requires a non-empty codeList. The codes are saved
								// before the callback runs, so the caller can already count them
								// with getAvailUserPayCode.
								if (response != null && response.getCodeList() != null && response.getCodeList().size() > 0) {
									saveQRPayCode(acodeId, response);
									callback.onCompleted(true, response);
								} else {
									callback.onCompleted(false, response);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									String rawJsonData, UserPayCodeCreateRsp errorResponse) {
								// The super call runs HttpCallBack's own failure handling before
								// the caller is told.
								super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
								callback.onCompleted(false, errorResponse);
							}
						}, false);
	}

	/**
	 * IDs are kept as keys of a JSON map stored under "RNS_MSGID" in the "RNS_MSGID_QRC"
	 * preferences file. The "{}" default gives an empty map on first use, and only key presence is
	 * checked.
	 */
	private boolean checkMsgId(Context context, String MessageID) {
		SharedPreferences sp = context.getSharedPreferences("RNS_MSGID_QRC", Context.MODE_PRIVATE);
		HashMap<String, String> RNS_MSGID = new Gson().fromJson(sp.getString("RNS_MSGID", "{}"), HashMap.class);
		if (RNS_MSGID.containsKey(MessageID)) {
			Log.e(TAG, MessageID + "重复通知");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A read-modify-write of the whole map, with "1" as the value. commit writes synchronously.
	 * Nothing in this class ever removes an entry.
	 */
	private void putMsgId(Context context, String MessageID) {
		SharedPreferences sp = context.getSharedPreferences("RNS_MSGID_QRC", Context.MODE_PRIVATE);
		HashMap<String, String> RNS_MSGID = new Gson().fromJson(sp.getString("RNS_MSGID", "{}"), HashMap.class);

		RNS_MSGID.put(MessageID, "1");
		SharedPreferences.Editor editer = sp.edit();
		editer.putString("RNS_MSGID", new Gson().toJson(RNS_MSGID));
		editer.commit();
	}

	/**
	 * 保存付款码
	 * 
	 * @param accCode
	 *            : 交易账户
	 * @param resp
	 *            : 申请付款码返回实例
	 */
	private void saveQRPayCode(String accCode, UserPayCodeCreateRsp resp) {
		// Converts each returned code into a UserPayCode row for the account, parsing qrIndex as a
		// long.
		List<UserPayCode> userPayList = new ArrayList<>();

		List<QRcode> codeList = resp.getCodeList();

		try {
			for (QRcode code : codeList) {
				UserPayCode payCode = new UserPayCode();
				payCode.setAccCode(accCode);
				payCode.setCodeIndex(Long.parseLong(code.getQrIndex()));

				// 失效时间要重新计算,统一减去一分钟时间,防止本地时间和交易终端时间不一致
				String min = resp.getInvalidTime();
				long currentTimeM = System.currentTimeMillis();
				if (!TextUtils.isEmpty(min) && Integer.parseInt(min) > 1) { // 失效时间不能为空,并且要大于60秒
					// One minute is taken off as a margin; for example, "5" gives now + 4 × 60 ×
					// 1000 = now + 240000 ms.
					long invalidTime = (Integer.parseInt(min) - 1) * 60L * 1000L;
					long invalidTimeNew = currentTimeM + invalidTime;
					payCode.setDeadDate(DateUtil.tranferMsToDate(invalidTimeNew));
				} else { // 失效时间过短,本地服务器时间如果不正常,到了交易终端很可能无效,和现在手机时间一样
					// A value of 1 minute or less, or an empty one, makes the dead date the
					// current phone time.
					payCode.setDeadDate(DateUtil.tranferMsToDate(currentTimeM));
				}

				payCode.setPayCode(code.getQrcode());

				userPayList.add(payCode);
			}

			// The whole batch is saved first, and only then are the account's dead codes deleted.
			UserPayCodeDbBase.getInstance().save(userPayList);
			Log.i(TAG, "付款码保存到数据库成功.");

			// 统一删除一遍失效付款码
			UserPayCodeDbBase.getInstance().deleteDeadCode(accCode);

		} catch (DbException e) {
			e.printStackTrace();
			Log.e(TAG, "付款码保存到数据库失败." + e.getLocalizedMessage());
		}
	}

	/**
	 * 获取请求URL地址
	 * 
	 * @param mContext
	 *            : 上下文
	 * @param bussiness_url
	 *            : 业务URL
	 * @return String : 具体URL地址
	 */
	private String getReqURL(Context mContext, String bussiness_url) {
		// Joins REQURL with the URL fragment stored in the configuration properties under the
		// given key.
		return new StringBuilder(String.valueOf(HBApplication.REQURL)).append(
				ConfigUtil.getPropertiesURL(mContext, bussiness_url)).toString();
	}

	/**
	 * 获取用户付款码可用数量
	 * 
	 * @param context
	 *            : 上下文
	 * @return int : 返回付款码可用个数
	 */
	@Override
	public int getAvailUserPayCode(Context context) {
		// Returns 0 when no login info is stored or the database read fails. The long count is
		// narrowed to int.
		long num = 0;
		UserInfo info = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
		if (info != null) {
			String accCode = info.getACCCODE();
			try {
				num = UserPayCodeDbBase.getInstance().getAvailCount(accCode);
				Log.i(TAG, "数据库获取付款码可用个数为:" + num);
			} catch (DbException e) {
				e.printStackTrace();
				Log.e(TAG, "数据库获取付款码可用个数失败." + e.getLocalizedMessage());
			}
		}
		return (int) num;
	}

	/**
	 * 获取用户付款码
	 * 
	 * @param context
	 *            上下文
	 * @return NULL 表示用户没有付款码
	 */
	@Override
	public String getUserPayCode(Context context) {
		// Each code is handed out at most once, through findFirst followed by delete. If the
		// delete throws, the code that was read is still returned.
		String result = null;

		UserInfo info = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
		if (info != null) {
			String accCode = info.getACCCODE();

			try {
				// 从数据库获取一条记录并将该条记录剔除,返回给调用者
				UserPayCode payCode = UserPayCodeDbBase.getInstance().findFirst(accCode);

				if (payCode != null) {
					Log.i(TAG, "获取的付款码信息为:" + payCode.toString());
					result = payCode.getPayCode();

					// 删除这条记录
					UserPayCodeDbBase.getInstance().delete(payCode);
				}

			} catch (DbException e) {
				e.printStackTrace();
				Log.e(TAG, "获取付款码失败." + e.getLocalizedMessage());
			}
		}

		return result;
	}

	/**
	 * 申请银联付款码
	 * 
	 * @param context
	 *            : 上下文
	 * @param req
	 *            : UserPayCodeCreateReq 实例
	 * @param callback
	 *            : AsyncCallBack 实例, true 成功, false 失败
	 * @param isThird
	 *            : 是否从第三方应用启动
	 */
	@Override
	public void applyUnipayUserPayCode(Context context, final UserPayCodeCreateReq req, final AsyncCallBack callback,final boolean isThird) {
		// The req argument is not read; the request is built from the device ID, a device type of
		// "1", the device IP and the stored account code.
		final UniCodeReq req1 = new UniCodeReq();

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// String concatenation turns a null device ID into the text "null".
		String tmDevice = "" + tm.getDeviceId();
		req1.setDeviceId(tmDevice);
		req1.setDeviceType("1");
		// getIPAddress returns null when there is no connection or the network type is neither
		// mobile nor Wi-Fi.
		req1.setSourceIp(getIPAddress(context));

		// 获取userInfo.
		UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
		final String acccode = userInfo.getACCCODE();
		req1.setAcodeId(acccode);

		long nextIndex = 0;
		try {
			// The same index rule as applyUserPayCode: 0, whether from no codes or from a caught
			// database error, sends an empty qrIndex, and anything else sends nextIndex - 1.
			nextIndex = UnipayUserPayCodeDbBase.getInstance().getNextIndex(acccode);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if (nextIndex == 0) { // 该用户在条码表中没有一条有效的条码, 值为空
			req1.setQrIndex("");
		} else { // 非第一次登录时, 该值为下一次条码索引值
			req1.setQrIndex(nextIndex - 1 + "");
		}

		Gson gson = new Gson();
		String reqParam = gson.toJson(req1);

		// Posts to REQURL plus the "qrBatchApplyCode" property, without the showNetworkError
		// argument.
		AsyncHttpHelper
				.getInstance()
				.post(context, new StringBuilder(String.valueOf(HBApplication.REQURL)).append(
						ConfigUtil.getPropertiesURL(context, "qrBatchApplyCode")).toString(), reqParam,
						new HttpCallBack<UniCodeRsp>() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
									UniCodeRsp response) {

								try {
									// The raw JSON is parsed again here, separately from the typed
									// UniCodeRsp, to read rspnInfo.code.
									JSONObject obj = new JSONObject(rawJsonResponse);
									obj.getJSONArray("codeList");
									JSONObject JSONObject1 = obj.getJSONObject("rspnInfo");
									String code = JSONObject1.getString("code");
									JSONObject1.getString("info");
									// Success is decided by rspnInfo.code alone. Missing codeList
									// or rspnInfo throws JSONException, which is reported to the
									// callback as a failure.
									if ("Q0000".equals(code)) {// 成功
										// The codes are saved before the callback runs, so a count
										// taken inside the callback includes them.
										saveUnipayQRPayCode(acccode, response,isThird);
										callback.onCompleted(true, response);
									} else {
										callback.onCompleted(false, response);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									callback.onCompleted(false, response);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									String rawJsonData, UniCodeRsp errorResponse) {
								super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
								// An HTTP failure reaches the caller as (false, errorResponse),
								// after the base failure handling.
								callback.onCompleted(false, errorResponse);
							}
						});

	}

	/**
	 * 保存银联已申请到的付款码到数据库
	 * 
	 * @param accCode
	 * @param resp
	 * @param isThird 是否从第三方应用启动
	 */
	private void saveUnipayQRPayCode(String accCode, UniCodeRsp resp ,boolean isThird) {
		// The same conversion as saveQRPayCode, but into the Unipay table and with invalidTime in
		// seconds. DbException is caught without logging.
		List<UnipayUserPayCode> userPayList = new ArrayList<>();

		List<QRcode> codeList = resp.getCodeList();

		try {
			for (QRcode code : codeList) {
				UnipayUserPayCode payCode = new UnipayUserPayCode();
				payCode.setAccCode(accCode);
				payCode.setCodeIndex(Long.parseLong(code.getQrIndex()));

				// 失效时间要重新计算,统一减去30秒时间,防止本地时间和交易终端时间不一致
				String seconds = resp.getInvalidTime();
				long currentTimeM = System.currentTimeMillis();
				if (!TextUtils.isEmpty(seconds) && Integer.parseInt(seconds) > 30) { // 失效时间不能为空,并且要大于30秒
					// A 30-second margin is taken off; for example, "120" gives now + 90000 ms. A
					// value of 30 or less, or an empty one, makes the dead date the current time.
					long invalidTime = (Integer.parseInt(seconds) - 30) * 1000L;
					long invalidTimeNew = currentTimeM + invalidTime;
					payCode.setDeadDate(DateUtil.tranferMsToDate(invalidTimeNew));
				} else { // 失效时间过短,本地服务器时间如果不正常,到了交易终端很可能无效,和现在手机时间一样
					payCode.setDeadDate(DateUtil.tranferMsToDate(currentTimeM));
				}

				payCode.setPayCode(code.getQrcode());

				userPayList.add(payCode);
			}

			UnipayUserPayCodeDbBase.getInstance().save(userPayList);
			// Runs after the save, so rows from this batch take part in the dead-code cleanup.
			UnipayUserPayCodeDbBase.getInstance().deleteDeadCode(accCode);

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取银联付款码可用数量
	 * 
	 * @param mContext
	 *            : 上下文
	 * @return int : 返回付款码可用个数
	 */
	@Override
	public int getAvailUnipayUserPayCode(Context mContext) {
		// Unipay counterpart of getAvailUserPayCode; 0 on missing login info or on a database
		// error, and the error is not logged.
		long num = 0;
		UserInfo info = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
		if (info != null) {
			String accCode = info.getACCCODE();
			try {
				num = UnipayUserPayCodeDbBase.getInstance().getAvailCount(accCode);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return (int) num;
	}

	/**
	 * 获取银联付款码
	 * 
	 * @param context
	 *            : 上下文
	 * @return NULL 表示用户没有付款码
	 */
	@Override
	public String getUnipayUserPayCode(Context context) {
		String result = null;

		// Unlike the other methods, this one reads the user from HBApplication.getUserInfo instead
		// of SharedPreferencesUtil.
		UserInfo info = HBApplication.getUserInfo();
		if (info != null) {
			String accCode = info.getACCCODE();

			try {
				// 从数据库获取一条记录并将该条记录剔除,返回给调用者
				UnipayUserPayCode payCode = UnipayUserPayCodeDbBase.getInstance().findFirst(accCode);

				// As in getUserPayCode, the code is read and then deleted, so each code is
				// returned at most once.
				if (payCode != null) {
					Log.i(TAG, "获取的付款码信息为:" + payCode.toString());
					result = payCode.getPayCode();

					// 删除这条记录
					UnipayUserPayCodeDbBase.getInstance().delete(payCode);
				}
			} catch (DbException e) {
				e.printStackTrace();
				Log.e(TAG, "获取付款码失败." + e.getLocalizedMessage());
			}
		}

		return result;
	}

	/**
	 * 基于Post的Http请求
	 * 
	 * @param mContext
	 *            : 上下文
	 * @param url
	 *            : 请求地址
	 * @param param
	 *            : 请求参数
	 * @param callback
	 *            : 回调接口
	 * @param showNetworkError
	 */
	public void httpRequest(Context mContext, String url, String param, boolean showNetworkError,
			final AsyncCallBack callback) {
		// Adapts HttpCallBack<String> to AsyncCallBack: success becomes (true, response) and
		// failure becomes (false, errorResponse). showNetworkError is forwarded to the helper.
		AsyncHttpHelper.getInstance().post(mContext, url, param, new HttpCallBack<String>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, String response) {
				callback.onCompleted(true, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					String errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				callback.onCompleted(false, errorResponse);
			}
		}, showNetworkError);
	}

	/**
	 * 基于Get请求
	 * 
	 * @param mContext
	 *            : 上下文
	 * @param url
	 *            : 请求地址
	 * @param param
	 * @param showNetworkError
	 *            ： 是否提示错误消息
	 * @param callback
	 *            : 回调接口
	 */
	public void getHttpRequest(Context mContext, String url, String param, boolean showNetworkError,
			final AsyncCallBack callback) {
		// GET counterpart of httpRequest with the same success/failure mapping.
		AsyncHttpHelper.getInstance().get(mContext, url, param, new HttpCallBack<String>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, String response) {
				callback.onCompleted(true, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					String errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				callback.onCompleted(false, errorResponse);
			}
		});
	}

	/**
	 * 同步的方式去请求服务器的数据
	 * 
	 * @param mContext
	 * @param url
	 * @param param
	 * @param showNetworkError
	 *            是否显示联网错误的提示框
	 * @param callback
	 */
	public void synchHttpRequest(Context mContext, String url, String param, boolean showNetworkError,
			final AsyncCallBack callback) {
		// The same callback mapping, issued through SyncHttpHelper's get.
		SyncHttpHelper.getInstance().get(mContext, url, param, new HttpCallBack<String>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, String response) {
				callback.onCompleted(true, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					String errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				callback.onCompleted(false, errorResponse);
			}
		});
	}

	/**
	 * 生成收款二维码数据
	 * 
	 * @param dataV
	 * @return Base64 编码的二维码数据
	 */
	@Override
	public String createCollectQrCode(String dataV) {
		// The frame is built as hex text: STX "02", a four-character length, type "0001", the hex
		// of the UTF-8 data, ETX "03", then an LRC from StringUtil.devolutionXOR over everything
		// before it.
		StringBuilder data = new StringBuilder();// 这个是原始二维码数据，我们要进行处理
		String stx = "02";// stx 02
		String code_type = "0001";// 条码数据类型 0001
		String dataValue = dataV;
		String etx = "03";// etx 03

		int c = HexBinary.decode(code_type).length;// 获取code_type十六进制后的byte长度
		String dtHex = HexBinary.encode(dataValue.getBytes(Charset.forName("utf-8")));// 获取data的十六进制字符串
		HexBinary.decode(dtHex);
		int d = HexBinary.decode(dtHex).length;// 获取data字符串byte[]的长度
		// The length counts the type bytes (2) plus the data bytes; for example, data "AB" is hex
		// "4142", giving 2 + 2 = 4.
		int tmpL = c + d;// 将两个东西的字节长度相加

		// Four is turned into a four-character string padded with "0", so the frame becomes "02",
		// "0004", "0001", "4142", "03", followed by the LRC.
		String l = StringUtil.getFixLengthStr(String.valueOf(tmpL), true, "0", 4);// 将累加转成4位的字符串
		// 将上面东西拼接
		data.append(stx).append(l).append(code_type).append(dtHex).append(etx);

		String lrc = StringUtil.devolutionXOR(data.toString());// 异或计算 lrc 校验值
		data.append(lrc);
		// The whole hex string is decoded to bytes and Base64 encoded. Base64.DEFAULT wraps lines
		// and ends the output with a newline.
		String base64Result = Base64.encodeToString(HexBinary.decode(data.toString()), Base64.DEFAULT);

		return base64Result;

	}

	@Override
	public void queryAcctByCustNo(Context context, final String custNo, final AsyncCallBack callback) {
		// Posts {"CUSTNO": custNo} to the transfer_acct_query_url endpoint and passes the raw
		// string response to the callback.
		final AccountInfoReq req = new AccountInfoReq();
		req.setCUSTNO(custNo);

		String reqParam = new Gson().toJson(req);
		String reqUrl = getReqURL(context, "transfer_acct_query_url");

		httpRequest(context, reqUrl, reqParam, false, callback);
	}

	/**
	 * 查询交易账户信息
	 * 
	 * @param context
	 *            : 上下文
	 * @param mobile
	 *            : 对方手机号
	 * @param callback
	 *            : 回调接口
	 */
	@Override
	public void queryAcctByMobile(Context context, String mobile, final AsyncCallBack callback) {
		// Posts {"MOBILE": mobile} to the transfer_acct_list_url endpoint.
		final AccountInfoReq req = new AccountInfoReq();
		req.setMOBILE(mobile);

		String reqParam = new Gson().toJson(req);
		String reqUrl = getReqURL(context, "transfer_acct_list_url");

		httpRequest(context, reqUrl, reqParam, false, callback);
	}

	/**
	 * 查询最近转账
	 * 
	 * @param context
	 *            : 上下文
	 * @param accCode
	 *            : 交易账户
	 * @param orgId
	 * @param callback
	 *            : 回调接口
	 */
	@Override
	public void queryRecentTransfer(Context context, String accCode, String orgId, final AsyncCallBack callback) {
		// The request carries CUSTCODE set to accCode and ORDERSTA fixed at "0"; orgId is not
		// sent.
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("CUSTCODE", accCode);
		reqMap.put("ORDERSTA", "0");

		String reqParam = new Gson().toJson(reqMap);
		String reqUrl = getReqURL(context, "transfer_recent_list_url");

		httpRequest(context, reqUrl, reqParam, false, callback);
	}

	/**
	 * 查询用户图像
	 * 
	 * @param context
	 *            : 上下文
	 * @param accCode
	 *            : 交易账户
	 * @param callback
	 *            : 回调接口
	 */
	@Override
	public void getUserPhoto(Context context, String accCode, final AsyncCallBack callback) {
		// Sends a GET to the configured photo URL with "?CUSTNO=" and the account code appended,
		// and an empty param.
		final String getPhotoUrl = new StringBuilder(String.valueOf(HBApplication.REQURL)).append(
				ConfigUtil.getPropertiesURL(context, "getPicByCustNO_url")).toString();
		String param = "";
		getInstance().getHttpRequest(context, new StringBuilder(String.valueOf(getPhotoUrl)).append("?CUSTNO=")
				.append(accCode).toString(), param, false, new AsyncCallBack() {
			@Override
			public void onCompleted(boolean success, Object response) {
				if (success) {
					String result = (String) response;
					GetPhotoRsp rsp = new Gson().fromJson(result, GetPhotoRsp.class);
					// The callback runs only when RETCODE equals "AAAAAAA" and IMGHEX is not
					// blank, and it receives the hex image string. In every other case, including
					// an HTTP failure, the callback is never called.
					if (rsp.getRETCODE().equals("AAAAAAA") && !StringUtil.isBlank(rsp.getIMGHEX())) { // 返回是hex转换的图片字节码
						String imgHex = rsp.getIMGHEX();
						callback.onCompleted(true, imgHex);
					}
				}
			}
		});
	}

	/***
	 * 返回字符串格式的ip
	 * 
	 * @return
	 */
	public static String getIPAddress(Context context) {
		// Returns null when there is no connected network, for network types other than mobile or
		// Wi-Fi, when no interface has a non-loopback IPv4 address, or on a SocketException.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {// 当前使用2G/3G/4G网络
				try {
					// On mobile data, the first non-loopback IPv4 address found across all
					// interfaces is returned, in enumeration order.
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
							.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
								return inetAddress.getHostAddress();
							}
						}
					}
				} catch (SocketException e) {
					e.printStackTrace();
				}

			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {// 当前使用无线网络
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// On Wi-Fi, the int address from WifiInfo is converted with intIP2StringIP.
				String ipAddress = intIP2StringIP(wifiInfo.getIpAddress());// 得到IPV4地址
				return ipAddress;
			}
		} else {
			// 当前无网络连接
			return null;
		}
		return null;
	}

	/**
	 * 将得到的int类型的IP转换为String类型
	 * 
	 * @param ip
	 * @return
	 */
	public static String intIP2StringIP(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}
}

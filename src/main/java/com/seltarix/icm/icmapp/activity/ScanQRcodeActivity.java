/*
 * Routes each decoded QR code to the next screen. URL codes with "wpos" and "para=" open
 * WaterControlActivity. Other URL codes are split on '-' after the last '&' and either cancel a
 * trade (fifth field "64") or look up the merchant by serial and terminal number before opening
 * ScanPayMercActivity. Other codes are Base64-unwrapped by parseQR and parsed as a personal
 * ("00|") or merchant pipe-separated record, falling back to a plain-text screen. handleResult
 * stores money and qrCode for toMercQRData to read when the lookup replies, and each network error
 * shows a dialog whose dismissal restarts scanning after one second.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.seltarix.icm.icmapp.CancelResultActivity;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.entity.req.CancelPay;
import com.seltarix.icm.icmapp.entity.req.MercInfoReq;
import com.seltarix.icm.icmapp.entity.req.ZxAccountInfo;
import com.seltarix.icm.icmapp.entity.resp.MercInfoRsp;
import com.seltarix.icm.icmapp.entity.resp.ZxAccountInfoResq;
import com.seltarix.icm.icmapp.qrpay.bean.MercQRData;
import com.seltarix.icm.icmapp.qrpay.bean.PersonQRData;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.ExceptionMsgUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.IPhoneDialogUtil;
import com.seltarix.icm.icmapp.util.NumberValidationUtils;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.StringUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 扫二维码,主要为其他方式获取二维码
 */

public class ScanQRcodeActivity extends BaseScanQRActivity {

	private Context mContext;
	/**
	 * Shown before each HTTP request and hidden in both of its callbacks; it is created in
	 * onCreate, so no request may start before that.
	 */
	private ICMProgressDialog m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_scan_qr_code);
		// 设置导航条颜色
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_bg_scanqr);
		}
		// 设置标题中的内容
		TextView txtView = (TextView) findViewById(R.id.header_white_title);
		txtView.setText(getString(R.string.lable_scan));
		// 设置标题上的返回键事件
		ImageView imgView = (ImageView) findViewById(R.id.header_white_btn_back);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 将预览控件赋与变量
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		// 扫描效果控件
		scanView = (AutoScannerView) findViewById(R.id.autoscanner_view);

		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle(getString(R.string.lable_getdata_ing));
	}

	/**
	 * Set in handleResult just before the terminal lookup is sent and read by toMercQRData when it
	 * succeeds; a later scan overwrites them.
	 */
	String money;
	String qrCode;

	/**
	 * 中信扫码 网点号 直接到 扫码页面
	 */
	public void toMercQRData(ZxAccountInfoResq response) {
		MercQRData mercData = new MercQRData();
		// Merchant number and name come from the lookup reply, while amount and raw code come from
		// the fields handleResult set before sending it.
		mercData.setMercNo(response.getMERCHANTNO());
		mercData.setAmount(money);
		mercData.setQrcode(qrCode);
		mercData.setMercName(response.getMERCHANTNAME());
		mercData.setHasAmount(true);// 有金额
		// hasAmount was set to true just above, so this branch is always taken and the screen
		// always moves on to ScanPayMercActivity with channel "zx".
		if (mercData.isHasAmount()) {
			Intent intent = new Intent(mContext, ScanPayMercActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("merchant", mercData);
			bundle.putString("chanel", "zx");
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * 取消交易
	 */
	public void cancelPay(String gid, String timeStamp, String SerialNum,String oriRequestFlowNo){
		Gson gson = new Gson();
		CancelPay req = new CancelPay();
		// The customer id comes from the stored login user; the other fields are the ones
		// handleResult cut out of the scanned URL.
		UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
		req.setCustId(userInfo.getACCID());
		req.setGID(gid);
		req.setRequestFlowNo(SerialNum);
		req.setTimeStamp(timeStamp);
		req.setOriRequestFlowNo(oriRequestFlowNo);//原订单号
		String reqParam = gson.toJson(req);
		m_pDialog.show();
		AsyncHttpHelper.getInstance().post(mContext,
				HBApplication.REQURL+ConfigUtil.getPropertiesURL(mContext, "qrCancelManual"), reqParam,
				new HttpCallBack<ZxAccountInfoResq>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ZxAccountInfoResq response1) {
						m_pDialog.hide();
						// Only the raw body is used: an empty or missing body counts as failure
						// and restarts scanning through showErrorInfo, while a non-empty one goes
						// unparsed to CancelResultActivity.
						if(rawJsonResponse==null||"".equals(rawJsonResponse)){
							showErrorInfo(getString(R.string.lable_getdata_fail));
							return;
						}
						Intent intent = new Intent(ScanQRcodeActivity.this, CancelResultActivity.class);
						intent.putExtra("result", rawJsonResponse);
						startActivity(intent);
						finish();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ZxAccountInfoResq errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
						m_pDialog.hide();
						showErrorInfo(getString(R.string.lable_getdata_fail)+rawJsonData);
					}
				});
	}
	@Override
	protected void handleResult(Result result, Bitmap barcode) {
		String decodeStr = result.getText();
		// Any text containing "http" is treated as a URL code; the outer catch sends codes whose
		// fields cannot be cut out to the plain-text screen.
		if (decodeStr.contains("http")) {
			try {
				if(decodeStr.contains("wpos") && decodeStr.contains("para=")){
					try {
						// Adding 5 skips the "para=" marker itself, so "…wpos…para=ST01" yields
						// "ST01"; everything to the end of the text is kept.
						String STATIONNO = decodeStr.substring(decodeStr.indexOf("para=") + 5, decodeStr.length());
						Intent intent = new Intent(mContext, WaterControlActivity.class);
						intent.putExtra("STATIONNO", STATIONNO);
						startActivity(intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}else{
					try {
						// Skips the last '&' and the two characters after it, e.g.
						// "…&p=G-1-T-O-64-S" gives "G-1-T-O-64-S"; the text is then cut at its
						// first space.
						String p = decodeStr.substring(decodeStr.lastIndexOf("&") + 3);
						String P = p.trim();
						if (P.contains(" ")) {
							int j = P.indexOf(" ");
							P = P.substring(0, j).trim();
						}
						// Dash fields: [0] gid, [2] time stamp, [3] original flow number, [4]
						// trade mode, [5] serial number. With fewer than five fields this throws,
						// the inner catch swallows it and control falls through to the terminal
						// lookup.
						String tradeMode = P.split("-")[4];
						//当交易方式为64的需要执行取消操作：
						if("64".equals(tradeMode)){
							String gid = P.split("-")[0];
							String timeStamp = P.split("-")[2];
							String SerialNum = P.split("-")[5];
							String oriRequestFlowNo = P.split("-")[3];
							cancelPay(gid, timeStamp, SerialNum, oriRequestFlowNo);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					qrCode = decodeStr;

					// Cut again here without trimming: [0] is the device serial, [1] the terminal
					// number and [5] the amount; fewer than six fields throws into the outer
					// catch, which shows the text instead.
					String str1 = decodeStr.substring(decodeStr.lastIndexOf("&") + 3);
					String serialNumber = str1.split("-")[0];
					String siteNumber = str1.split("-")[1];
					money = str1.split("-")[5];
					// An amount that is not a real number keeps only the single characters that
					// isRealNumber accepts on their own, in their original order.
					if (!NumberValidationUtils.isRealNumber(money)) {
						StringBuffer buffer = new StringBuffer();
						for (int j = 0; j < money.length(); j++) {
							char m = money.charAt(j);
							if (NumberValidationUtils.isRealNumber(String.valueOf(m))) {
								buffer.append(String.valueOf(m));
							}
						}
						money = buffer.toString();
					}
					Gson gson = new Gson();
					ZxAccountInfo req = new ZxAccountInfo();
					req.setHDSERIAL(serialNumber);
					req.setTERMNO(siteNumber);
					String reqParam = gson.toJson(req);
					m_pDialog.show();
					AsyncHttpHelper.getInstance().post(mContext,
							HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "accountinfoByTermNo_url"), reqParam,
							new HttpCallBack<ZxAccountInfoResq>() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ZxAccountInfoResq response) {
									m_pDialog.hide();
									if (response != null) {
										toMercQRData(response);
									}
								}
								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,ZxAccountInfoResq errorResponse) {
									super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
									m_pDialog.hide();
									showErrorInfo(getString(R.string.lable_getdata_fail));
								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
				showQRText(decodeStr);
			}
		} else {
			// parseQR returns null when the text is not valid Base64 or decodes to fewer than 7
			// bytes.
			String data = parseQR(decodeStr);
			if (data == null) {
				showQRText(decodeStr);
			} else {
				if (data.startsWith("00|")) {
					PersonQRData personData = parsePersonQRData(data, decodeStr);
					if (personData == null) {
						showQRText(decodeStr);
					} else {
						Intent intent = new Intent(mContext, ScanPayPersonActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("person", personData);
						bundle.putSerializable("type", "scanQRcode");
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				} else {
					MercQRData mercData = parseMercData(data, decodeStr);
					if (mercData == null) {
						showQRText(decodeStr);
					} else {
						// Merchant codes carrying an amount go straight to payment; codes with
						// only pid and merchant number first need a server lookup for the merchant
						// name.
						if (mercData.isHasAmount()) {
							Intent intent = new Intent(mContext, ScanPayMercActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("merchant", mercData);
							bundle.putString("chanel", "merActive");
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else {
							findMercInfoByMercNo(mercData);
						}
					}
				}
			}
		}
	}

	private void showQRText(String text) {
		// Fallback for any code this screen cannot route: the raw text goes to TextDisplayActivity
		// under the "text" extra and the scanner closes.
		Intent intent = new Intent(mContext, TextDisplayActivity.class);
		intent.putExtra("text", text);
		startActivity(intent);
		finish();
	}

	private void findMercInfoByMercNo(final MercQRData mercData) {
		Gson gson = new Gson();
		MercInfoReq req = new MercInfoReq();
		req.setMERCHANTNO(mercData.getMercNo());
		String reqParam = gson.toJson(req);
		m_pDialog.show();
		AsyncHttpHelper.getInstance().post(mContext,
				HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "getMerchant_url"), reqParam,
				new HttpCallBack<MercInfoRsp>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MercInfoRsp response) {
						m_pDialog.hide();
						checkMercResult(response, mercData);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							MercInfoRsp errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
						m_pDialog.hide();
						showErrorInfo(getString(R.string.lable_getdata_fail));
					}
				});
	}

	private void checkMercResult(MercInfoRsp resp, MercQRData mercData) {
		String code = resp.getRETCODE();
		// Only RETCODE "AAAAAAA" counts as success; the reply's merchant name fills the record,
		// and unlike the other merchant paths no "chanel" extra is added.
		if (code.equals("AAAAAAA")) {
			mercData.setMercName(resp.getMERCHANTNAME());
			Intent intent = new Intent(mContext, ScanPayMercActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("merchant", mercData);

			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} else {
			String errorMsg = ExceptionMsgUtil.getMsg(code);
			if (StringUtil.isBlank(errorMsg)) {
				showErrorInfo(getString(R.string.lable_getdata_fail1));
			} else {
				showErrorInfo(errorMsg);
			}
		}
	}

	private void showErrorInfo(String msg) {
		IPhoneDialogUtil.showDialog(mContext, msg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						delayReScan();
					}
				});
	}

	public void delayReScan() {
		// new Handler() binds to the calling thread's looper, the UI thread when called from the
		// dialog click, and reScan runs 1000 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				reScan();

			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the progress dialog from outliving the activity's window when it
		// is destroyed mid-request.
		m_pDialog.dismiss();
	}

	/**
	 * 解析Base64编码的二维码内容，失败时返回null
	 */
	public String parseQR(String decodeStr) {
		try {
			// Drops the first 5 and last 2 decoded bytes: 20 decoded bytes give the 13 bytes at
			// positions 5 to 17. Fewer than 7 bytes makes the size negative and, like invalid
			// Base64, ends in the catch returning null.
			byte[] data = Base64.decode(decodeStr, Base64.DEFAULT);
			byte[] bs = new byte[data.length - 7];
			for (int i = 5; i < bs.length + 5; i++) {
				bs[i - 5] = data[i];
			}
			return new String(bs);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private MercQRData parseMercData(String qrdata, String rawData) {
		MercQRData mercData = new MercQRData();
		mercData.setRawData(rawData);

		// split without a limit drops trailing empty fields, so "p|m||" counts as 2 fields, not 4.
		// Two fields give pid and merchant number only, four add amount and name and mark the
		// amount present, and any other count returns null.
		String array[] = qrdata.split("\\|");
		if (array.length == 2) {
			mercData.setPid(array[0]);
			mercData.setMercNo(array[1]);
		} else if (array.length == 4) {
			mercData.setPid(array[0]);
			mercData.setMercNo(array[1]);
			mercData.setAmount(array[2]);
			mercData.setMercName(array[3]);
			mercData.setHasAmount(true);
		} else {
			mercData = null;
		}

		return mercData;
	}

	private PersonQRData parsePersonQRData(String qrdata, String rawData) {
		PersonQRData personQRData = new PersonQRData();
		personQRData.setRawData(rawData);

		// The limit of -1 keeps empty trailing fields, so "00|a||b|" still yields 5 entries. With
		// fewer than 5 fields this returns null.
		String[] array = qrdata.split("\\|", -1);
		if (array.length < 5) {
			return null;
		}
		personQRData.setFlag(array[0]);
		personQRData.setAccCode(array[1]);
		personQRData.setAccName(array[3]);
		personQRData.setAmount(array[2]);
		personQRData.setMark(array[4]);

		// A blank amount or exactly "0" means no fixed amount; any other text, such as "0.00",
		// counts as having one.
		if (StringUtil.isBlank(array[2])) {
			personQRData.setHasAmount(false);
		} else if (array[2].equals("0")) {
			personQRData.setHasAmount(false);
		} else {
			personQRData.setHasAmount(true);
		}
		return personQRData;
	}
}

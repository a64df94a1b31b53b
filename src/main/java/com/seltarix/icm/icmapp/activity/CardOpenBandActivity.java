/*
 * Collects a card name, an SMS code and a consumption password to open a card, checks the code and
 * password with the server, and on success moves on to TSMActivity. The get-code button starts a
 * countdown on itself and posts the mobile number to send_SM_code_url with type "4". The next
 * button checks the three fields in order and calls checkSMCodeAndPWD, which posts them with the
 * same type to check_smcode_pwd_url. The activity registers itself with ExitApplication when it is
 * created.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.entity.resp.BaseRsp;
import com.seltarix.icm.icmapp.entity.resp.SMSVCodeRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.ExitApplication;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.TimeCounterUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardOpenBandActivity extends BaseActivity implements View.OnClickListener {
	private ImageView btnBack;
	private Button getBandSMCode;
	private EditText bandCardName, bandSMCode, consumePwd;
	private Button cardOpenNext;
	/**
	 * Set to this activity in onCreate and used for toasts and the Intent inside the async
	 * callbacks.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_card_open_band);
		TextView tv = (TextView) findViewById(R.id.tab_title_text);
		tv.setText(R.string.band_open_card);
		btnBack = (ImageView) this.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		context = this;
		bandCardName = (EditText) this.findViewById(R.id.band_card_name);
		bandSMCode = (EditText) this.findViewById(R.id.band_open_sms_code);
		consumePwd = (EditText) this.findViewById(R.id.band_open_payPwd);
		cardOpenNext = (Button) this.findViewById(R.id.band_open_card_next);
		cardOpenNext.setOnClickListener(this);
		getBandSMCode = (Button) this.findViewById(R.id.band_get_sms_code);
		getBandSMCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new 60,000 ms counter ticking every 1,000 ms is created on each press. The
				// code request is sent right away, whatever the countdown state.
				TimeCounterUtil timeCountUtil = new TimeCounterUtil(CardOpenBandActivity.this, 60000, 1000,
						getBandSMCode);
				timeCountUtil.start();
				sendSMSVCode(HBApplication.getMOBILENO());
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.band_open_card_next:
			// Fields are checked in the order name, SMS code, password; the first empty or invalid
			// field gets focus and a toast, and nothing is sent.
			String cardName = bandCardName.getText().toString().trim();
			if (TextUtils.isEmpty(cardName)) {
				ToastUtil.showToast(context, R.string.error_empty_card_name, Toast.LENGTH_SHORT);
				bandCardName.requestFocus();
				return;
			}
			Pattern pattern = Pattern.compile("^[a-zA-Z\u4e00-\u9fa50-9]*$");
			Matcher ma = pattern.matcher(cardName);
			if (!ma.matches()) {
				ToastUtil.showToast(context, getString(R.string.lable_card_reqire), Toast.LENGTH_SHORT);
				bandCardName.requestFocus();
				return;
			}
			String smCode = bandSMCode.getText().toString().trim();
			if (TextUtils.isEmpty(smCode)) {
				ToastUtil.showToast(context, R.string.error_empty_SMSCode, Toast.LENGTH_SHORT);
				bandSMCode.requestFocus();
				return;
			}
			String pwd = consumePwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				ToastUtil.showToast(context, R.string.error_empty_consume_pwd, Toast.LENGTH_SHORT);
				consumePwd.requestFocus();
				return;
			}
			checkSMCodeAndPWD(smCode, pwd, cardName);
			break;
		default:
			break;
		}
	}

	/**
	 * The password is Base64-encoded with NO_WRAP, so the value has no line breaks. The time uses
	 * the device's default locale and time zone, which is what the lint suppression covers.
	 */
	@SuppressLint("SimpleDateFormat")
	public void checkSMCodeAndPWD(String smCode, final String pwd, final String cardName) {

		Gson gson = new Gson();
		Map<String, String> parameters;
		parameters = new HashMap<String, String>();
		parameters.put("smCode", smCode);
		parameters.put("pwd", Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP));
		parameters.put("mobile", HBApplication.getMOBILENO());
		parameters.put("type", "4");
		parameters.put("token", HBApplication.getToken());
		parameters.put("accId", HBApplication.getAccId());
		parameters.put("time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));

		String reqParam = gson.toJson(parameters);

		AsyncHttpHelper.getInstance().post(this,
				HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "check_smcode_pwd_url"), reqParam,
				new HttpCallBack<BaseRsp>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseRsp response) {
						// "-1" means a wrong SMS code and "CAM0102"/"CAM0103" have their own
						// messages; any other unmatched code shows a generic server-error toast.
						String code = response.getRETCODE();
						if (code.equals("-1")) {
							// 验证码错误
							ToastUtil.showToast(context, R.string.error_invalid_SMS_vcode, Toast.LENGTH_SHORT);
						} else if (code.equals("AAAAAAA")) {
							// Re-encodes the password the same way as the request, so TSMActivity
							// receives the same Base64 string, with tag 1 and the card name.
							String pwdBase64 = Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP);
							Intent intent = new Intent();
							intent.setClass(context, TSMActivity.class);
							intent.putExtra("tag", 1);
							intent.putExtra("cardName", cardName);
							intent.putExtra("password", pwdBase64);
							startActivity(intent);

						} else if (code.equals("CAM0102")) {
							ToastUtil.showToast(context, R.string.error_add_org_wrong_pwd, Toast.LENGTH_SHORT);
						} else if (response.getRETCODE().equals("CAM0103")) {
							ToastUtil.showToast(CardOpenBandActivity.this, R.string.consum_pwd_no_modify,
									Toast.LENGTH_SHORT);
						} else {
							ToastUtil.showToast(context, "服务器异常!", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							BaseRsp errorResponse) {
						// Only the base callback handles network failures; this screen adds
						// nothing of its own.
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
					}
				});
	}

	public void sendSMSVCode(String strMobileNo) {

		Gson gson = new Gson();
		Map<String, String> parameters;

		parameters = new HashMap<String, String>();
		parameters.put("mobile", strMobileNo);
		parameters.put("type", "4");
		String reqParam = gson.toJson(parameters);

		AsyncHttpHelper.getInstance().post(this,
				HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "send_SM_code_url"), reqParam,
				new HttpCallBack<SMSVCodeRsp>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							SMSVCodeRsp response) {
						String status = response.getStatus();
						// A status of "200" counts as sent; any other status shows the send-error
						// toast.
						if ("200".equals(status)) {
							ToastUtil.showToast(CardOpenBandActivity.this, R.string.success_SM_success,
									Toast.LENGTH_SHORT);
						} else {
							ToastUtil.showToast(CardOpenBandActivity.this, R.string.error_SM_error,
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							SMSVCodeRsp errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}

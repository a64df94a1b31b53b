/*
 * Second registration step: the user enters an 11-character mobile number, the text from a locally
 * drawn image code and an SMS code requested from the server. The "get SMS code" button starts a
 * countdown, sets isSendSM and posts the send request. The Next button is enabled only when all
 * three fields are filled and isSendSM is set. Tapping Next checks the fields locally and then
 * posts a check request. Its success callback opens RegisterStep3Activity with the account id
 * received from the caller and the verified number. Back, from the title bar or the hardware key,
 * always returns to LoginActivity.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.entity.resp.CheckSMCodeRsp;
import com.seltarix.icm.icmapp.entity.resp.SMSVCodeRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.TimeCounterUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.VCodeUtils;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class RegisterStep2Activity extends BaseActivity implements
		OnClickListener {

	private EditText m_etPhoneNo;
	private EditText m_etVerCode;
	private Button m_btnNext;
	/**
	 * Lower-cased code for the image shown in m_ivVerCode, compared with the user's lower-cased
	 * input so the match ignores case.
	 */
	private String realCode;
	private ImageView m_ivVerCode;
	private Button m_btnGetSMSCode;
	private String accID;
	private EditText m_etSMSCode;
	/**
	 * Becomes true the first time the SMS button is tapped with a valid-length number and never
	 * goes back to false. The Next button stays disabled until then.
	 */
	private boolean isSendSM = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step2);

		m_btnNext = (Button) findViewById(R.id.next);
		m_btnNext.setEnabled(false);

		m_btnNext.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.tab_title_text);
		titleText
				.setText(this.getResources().getString(R.string.register_title));

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterStep2Activity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		m_etPhoneNo = (EditText) findViewById(R.id.phone);
		m_etVerCode = (EditText) findViewById(R.id.showcode);

		m_etPhoneNo.addTextChangedListener(textWatcher);
		m_ivVerCode = (ImageView) findViewById(R.id.iv_showCode);
		m_etVerCode.addTextChangedListener(textWatcher);
		// The bitmap is drawn before getCode is read, the same order used when the image is
		// tapped, so realCode matches the picture on screen.
		m_ivVerCode.setImageBitmap(VCodeUtils.getInstance().createBitmap());
		realCode = VCodeUtils.getInstance().getCode().toLowerCase();
		m_ivVerCode.setOnClickListener(this);

		m_btnGetSMSCode = (Button) findViewById(R.id.get_sms_code);
		m_btnGetSMSCode.setOnClickListener(this);

		m_etSMSCode = ((EditText) findViewById(R.id.register_sms_code));

		m_etSMSCode.addTextChangedListener(textWatcher);

		// Not used on this screen; it is only forwarded to step 3 in switchToStep3.
		accID = getIntent().getStringExtra("DEFAULT_ACCID");

	}

	/**
	 * Shared by all three input fields, so an edit in any of them re-evaluates whether Next may be
	 * enabled.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (!TextUtils.isEmpty(m_etPhoneNo.getText().toString())
					&& !TextUtils.isEmpty(m_etVerCode.getText().toString())
					&& !TextUtils.isEmpty(m_etSMSCode.getText().toString())
					&& isSendSM) {
				m_btnNext.setEnabled(true);
			} else {
				m_btnNext.setEnabled(false);
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			// The image is replaced on every Next tap, before any check runs, so a failed attempt
			// always needs the newly shown code.
			realCode = VCodeUtils.getInstance().getCode().toLowerCase();
			m_ivVerCode.setImageBitmap(VCodeUtils.getInstance().createBitmap());
			String phone_num = m_etPhoneNo.getText().toString().trim();
			if (TextUtils.isEmpty(phone_num)) {
				ToastUtil.showToast(this, R.string.error_empty_mobile,
						Toast.LENGTH_SHORT);
				m_etPhoneNo.requestFocus();
				return;
			} else if (phone_num.length() < 11 || phone_num.length() > 11) {
				// Only exactly 11 characters after trimming pass. A 10- or 12-character entry
				// shows this error and returns without a request.
				ToastUtil.showToast(this, R.string.error_wrong_mobile,
						Toast.LENGTH_SHORT);
				m_etPhoneNo.requestFocus();
				return;
			}
			// Unlike the phone and SMS fields this input is not trimmed, so a trailing space makes
			// the comparison fail.
			String phoneCode = m_etVerCode.getText().toString().toLowerCase();
			if (!phoneCode.equals(realCode)) {
				ToastUtil.showToast(this, R.string.error_invalid_mob_vcode,
						Toast.LENGTH_SHORT);
				return;
			}
			String code = m_etSMSCode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				ToastUtil.showToast(this, R.string.error_empty_SMSCode,
						Toast.LENGTH_SHORT);
				return;
			} else {
				// Only the phone field's window token is passed, which is enough to close the
				// keyboard for this window.
				hideSoftInput(new View[] { m_etPhoneNo });
				checkSMCode(phone_num, code);
			}
			break;
		case R.id.get_sms_code:
			String phone_Num = m_etPhoneNo.getText().toString().trim();
			if (TextUtils.isEmpty(phone_Num)) {
				ToastUtil.showToast(this, R.string.error_empty_mobile,
						Toast.LENGTH_SHORT);
				m_etPhoneNo.requestFocus();
				return;
			} else if (phone_Num.length() < 11 || phone_Num.length() > 11) {
				ToastUtil.showToast(this, R.string.error_wrong_mobile,
						Toast.LENGTH_SHORT);
				m_etPhoneNo.requestFocus();
				return;
			}

			m_etSMSCode.requestFocus();
			// Countdown of 60000 ms in 1000 ms steps, bound to the SMS button.
			TimeCounterUtil timeCountUtil = new TimeCounterUtil(this, 60000L,
					1000L, m_btnGetSMSCode);
			timeCountUtil.start();
			// Set before the request is sent, so the flag does not depend on the server's reply.
			isSendSM = true;

			sendSMSVCode(phone_Num);

			// Repeats the text watcher's test because changing isSendSM fires no text event.
			// Without this, Next would stay disabled until the user edited a field again.
			if (!TextUtils.isEmpty(m_etPhoneNo.getText().toString())
					&& !TextUtils.isEmpty(m_etVerCode.getText().toString())
					&& !TextUtils.isEmpty(m_etSMSCode.getText().toString())
					&& isSendSM) {
				m_btnNext.setEnabled(true);
			} else {
				m_btnNext.setEnabled(false);
			}

			break;
		case R.id.iv_showCode:
			m_ivVerCode.setImageBitmap(VCodeUtils.getInstance().createBitmap());
			realCode = VCodeUtils.getInstance().getCode().toLowerCase();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts {"mobile", "type":"0"} as JSON to the configured send URL. A status of "200" shows the
	 * success toast and any other status the error toast. Transport failures are left to
	 * HttpCallBack's own onFailure.
	 */
	public void sendSMSVCode(final String phoneNum) {

		Gson gson = new Gson();

		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", phoneNum);
		map.put("type", "0");

		String reqParam = gson.toJson(map);

		AsyncHttpHelper
				.getInstance()
				.post(this,
						HBApplication.REQURL
								+ ConfigUtil.getPropertiesURL(this,
										"send_SM_code_url"), reqParam,
						new HttpCallBack<SMSVCodeRsp>() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String rawJsonResponse,
									SMSVCodeRsp response) {

								String status = response.getStatus();

								if("200".equals(status)){
									ToastUtil.showToast(RegisterStep2Activity.this,
											R.string.success_SM_success, Toast.LENGTH_SHORT);
								}else {
									ToastUtil.showToast(RegisterStep2Activity.this,
											R.string.error_SM_error, Toast.LENGTH_SHORT);
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									String rawJsonData, SMSVCodeRsp errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										rawJsonData, errorResponse);
							}

						});

	}

	/**
	 * Posts mobile, code, type "0" and a local timestamp as JSON. Only status "0" moves on to step
	 * 3. Status "1" and every other status show different error toasts and keep the user on this
	 * screen.
	 */
	@SuppressLint("SimpleDateFormat")
	public void checkSMCode(final String phoneNum, String code) {

		Gson gson = new Gson();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", phoneNum);
		map.put("code", code);
		map.put("type", "0");

		// Formats with the device's default time zone, for example "2024/03/05 14:07:09" style
		// output.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		Date date = new Date();

		map.put("time", sdf.format(date));

		String reqParam = gson.toJson(map);

		AsyncHttpHelper
				.getInstance()
				.post(this,
						HBApplication.REQURL
								+ ConfigUtil.getPropertiesURL(this,
										"check_SM_code_url"), reqParam,
						new HttpCallBack<CheckSMCodeRsp>() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String rawJsonResponse,
									CheckSMCodeRsp response) {

								String status = response.getStatus();
								if ("0".equals(status)) {
									switchToStep3(phoneNum);
								} else if ("1".equals(status)) {
									ToastUtil.showToast(
											RegisterStep2Activity.this,
											R.string.error_loss_SMS_vcode,
											Toast.LENGTH_SHORT);
								} else {
									ToastUtil.showToast(
											RegisterStep2Activity.this,
											R.string.error_invalid_SMS_vcode,
											Toast.LENGTH_SHORT);
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									String rawJsonData,
									CheckSMCodeRsp errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										rawJsonData, errorResponse);
							}

						});

	}

	/**
	 * Passes accID and the verified number to step 3 and finishes this screen, so back navigation
	 * cannot return to the verification form.
	 */
	public void switchToStep3(String phoneNum) {
		Intent intent = new Intent(this, RegisterStep3Activity.class);

		intent.putExtra("DEFAULT_ACCID", accID);
		intent.putExtra("MOBILE", phoneNum);
		startActivity(intent);
		finish();
	}

	/**
	 * Hides the soft keyboard once for each given view, using that view's window token and no
	 * flags.
	 */
	public void hideSoftInput(View[] view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		for (int i = 0; i < view.length; i++) {
			imm.hideSoftInputFromWindow(view[i].getWindowToken(), 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press, not to a held key. Super is still
		// called afterwards.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}

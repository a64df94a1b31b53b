/*
 * Runs the second step of a password reset: it confirms the phone number bound to the card through
 * an SMS code. The number comes from step 1 in the "MOBILE" extra and cannot be edited. A local
 * picture code from VCodeUtils must also be typed correctly. Next is enabled only after an SMS
 * code has been requested and the picture-code and SMS-code fields are filled. Next then checks
 * the picture code locally and posts the SMS code to the server, which either opens
 * ResetPwdStep3Activity with the same number or shows a toast chosen by the reply status.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.entity.resp.BaseRsp;
import com.seltarix.icm.icmapp.entity.resp.CheckSMCodeRsp;
import com.seltarix.icm.icmapp.entity.resp.SMSVCodeRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.RegularExpUtil;
import com.seltarix.icm.icmapp.util.TimeCounterUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.VCodeUtils;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class ResetPwdStep2Activity extends BaseActivity implements View.OnClickListener {

	private EditText m_etVerCode;
	private EditText m_etPhoneNo;
	private EditText m_etSMSCode;
	private Button m_btnGetSMSCode;
	private Button m_btnNext;
	/**
	 * Set to true as soon as an SMS request is issued, whatever the reply, and never reset. The
	 * watcher requires it before enabling next.
	 */
	private boolean isSendSM = false;

	private ImageView m_ivVerCode;
	private String mobileNo;

	/**
	 * Kept in lower case, so the comparison with the user's entry ignores letter case.
	 */
	private String realCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd_step2);

		mobileNo = getIntent().getStringExtra("MOBILE");

		m_btnNext = (Button) findViewById(R.id.next);
		m_btnNext.setEnabled(false);
		m_btnNext.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tab_title_text);
		tv_title.setText("重置密码");

		m_etSMSCode = (EditText) findViewById(R.id.register_sms_code);
		// The watcher is attached to the SMS-code and picture-code fields only. The phone field is
		// filled from the extra and never edited.
		m_etSMSCode.addTextChangedListener(textWatcher);

		m_btnGetSMSCode = (Button) findViewById(R.id.get_sms_code);
		m_btnGetSMSCode.setOnClickListener(this);

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(ResetPwdStep2Activity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		m_etPhoneNo = (EditText) findViewById(R.id.phone);
		m_etVerCode = (EditText) findViewById(R.id.showcode);
		m_etPhoneNo.setText(mobileNo);
		// Not focusable, so the phone number can only come from the intent extra.
		m_etPhoneNo.setFocusable(false);
		m_ivVerCode = (ImageView) findViewById(R.id.iv_showCode);
		m_etVerCode.addTextChangedListener(textWatcher);
		// The bitmap is drawn first and then its code is read, so realCode matches the picture
		// that is displayed.
		m_ivVerCode.setImageBitmap(VCodeUtils.getInstance().createBitmap());
		realCode = VCodeUtils.getInstance().getCode().toLowerCase();
		m_ivVerCode.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.get_sms_code:
			String phone_num = m_etPhoneNo.getText().toString().trim();
			if (TextUtils.isEmpty(phone_num)) {
				ToastUtil.showToast(this, R.string.error_empty_mobile, 0);
				m_etPhoneNo.requestFocus();
				break;
			}
			if (!RegularExpUtil.matchesMobilephone(phone_num)) {
				ToastUtil.showToast(this, R.string.error_wrong_mobile, 0);
				m_etPhoneNo.requestFocus();
				break;
			}
			// Given 60000 ms, 1000 ms and the send button, the timer is started before the request
			// goes out.
			TimeCounterUtil timeCountUtil = new TimeCounterUtil(ResetPwdStep2Activity.this, 60000L, 1000L, m_btnGetSMSCode);
			timeCountUtil.start();
			isSendSM = true;
			sendSMSVCode(phone_num);
			// Changing isSendSM fires no text event, so the same rule as in the watcher is
			// re-checked here by hand.
			if (TextUtils.isEmpty(m_etPhoneNo.getText().toString()) == false 
					&& TextUtils.isEmpty(m_etVerCode.getText().toString()) == false
					&& TextUtils.isEmpty(m_etSMSCode.getText().toString()) == false
					&& isSendSM){
				m_btnNext.setEnabled(true);
			} else {
				m_btnNext.setEnabled(false);
			}
			m_etSMSCode.requestFocus();
			break;
		case R.id.next:
			// Every press of next replaces the picture and reassigns realCode before any field is
			// checked, including presses that fail a later check.
			realCode = VCodeUtils.getInstance().getCode().toLowerCase();
			m_ivVerCode.setImageBitmap(VCodeUtils.getInstance().createBitmap()); // 设置随机验证码
			phone_num = m_etPhoneNo.getText().toString().trim();
			if (TextUtils.isEmpty(phone_num)) {
				ToastUtil.showToast(this, R.string.error_empty_mobile, 0);
				m_etPhoneNo.requestFocus();
				break;
			}
			if (!RegularExpUtil.matchesMobilephone(phone_num)) {
				ToastUtil.showToast(this, R.string.error_wrong_mobile, 0);
				m_etPhoneNo.requestFocus();
				break;
			}
			// The picture-code entry is lowercased but not trimmed, so surrounding spaces make it
			// fail to match.
			String phoneCode = m_etVerCode.getText().toString().toLowerCase();
			if (!phoneCode.equals(realCode)) {
				ToastUtil.showToast(this, R.string.error_invalid_mob_vcode, 0);
				break;
			}
			String code = m_etSMSCode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				ToastUtil.showToast(this, R.string.error_empty_SMSCode, 0);
				break;
			}
			
			// The keyboard is closed only when all local checks pass and the server request is
			// about to be sent.
			hideSoftInput(new View[] { m_etPhoneNo });
			checkSMCode(phone_num, code);
			break;
		case R.id.iv_showCode:
			// Tapping the picture draws a new one and reads its code, in the same order as in
			// onCreate.
			m_ivVerCode.setImageBitmap(VCodeUtils.getInstance().createBitmap());
			realCode = VCodeUtils.getInstance().getCode().toLowerCase();
			break;
		default:
			break;
		}

	}

	/**
	 * 检查手机号
	 * @param phoneNum
	 */
	public void checkPhone(String phoneNum) {
		Gson gson = new Gson();
		Map<String, String> map = new HashMap<String, String>();
		map.put("MOBILE", phoneNum);

		String reqParam = gson.toJson(map);
		// The number is sent under the upper-case key "MOBILE". A reply with any RETCODE other
		// than "AAAAAAA" produces a toast, and nothing else changes.
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "check_phone_url"), reqParam, new HttpCallBack<BaseRsp>() {

			@Override
			public void onSuccess(int statusCode, Header[] head, String responseStr, BaseRsp resp) {

				String code = resp.getRETCODE();
				if (!"AAAAAAA".equals(code)) {
					ToastUtil.showToast(ResetPwdStep2Activity.this, R.string.login_fail_toast_3, 0);
				}

			}

			@Override
			public void onFailure(int serCode, Header[] head, Throwable throwable, String errStr, BaseRsp errResp) {
				super.onFailure(serCode, head, throwable, errStr, errResp);
			}

		});
	}

	/**
	 * 发送手机验证码
	 * @param phoneNum
	 */
	public void sendSMSVCode(String phoneNum) {
		Gson gson = new Gson();
		Map<String, String> map = new HashMap<String, String>();
		// Sent with type "1", the same type that checkSMCode sends when it validates the code.
		map.put("mobile", phoneNum);
		map.put("type", "1");

		String reqParam = gson.toJson(map);
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "send_SM_code_url"), reqParam, new HttpCallBack<SMSVCodeRsp>() {

			@Override
			public void onSuccess(int statusCode, Header[] head, String responseStr, SMSVCodeRsp resp) {

				String status = resp.getStatus();
				// The status is compared as the string "200", so a missing or different status
				// shows the error toast.
				if ("200".equals(status)) {
					ToastUtil.showToast(ResetPwdStep2Activity.this, R.string.success_SM_success, 0);
				} else {
					ToastUtil.showToast(ResetPwdStep2Activity.this, R.string.error_SM_error, 0);
				}

			}

			@Override
			public void onFailure(int serCode, Header[] head, Throwable throwable, String errStr, SMSVCodeRsp errResp) {
				super.onFailure(serCode, head, throwable, errStr, errResp);
			}
		});
	}

	/**
	 * 检查手机验证码
	 * @param phoneNum
	 * @param code
	 */
	@SuppressLint("SimpleDateFormat")
	public void checkSMCode(final String phoneNum, String code) {
		Gson gson = new Gson();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", phoneNum);
		map.put("code", code);
		// 校验类型
		map.put("type", "1");
		// The request time is formatted in the device's default time zone, because
		// SimpleDateFormat uses it unless another zone is set.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");// 设置日期格式
		Date date = new Date();
		map.put("time", df.format(date));

		String reqParam = gson.toJson(map);
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "check_SM_code_url"), reqParam, new HttpCallBack<CheckSMCodeRsp>() {

			@Override
			public void onSuccess(int statusCode, Header[] head, String responseStr, CheckSMCodeRsp resp) {

				String status = resp.getStatus();
				// Status "0" moves on to step 3, "1" shows the error_loss_SMS_vcode toast, and any
				// other value, including null, shows the invalid-code toast.
				if ("0".equals(status)) {
					switchToResetPwd3(phoneNum);
				} else if ("1".equals(status)) {
					ToastUtil.showToast(ResetPwdStep2Activity.this, R.string.error_loss_SMS_vcode, 0);
				} else {
					ToastUtil.showToast(ResetPwdStep2Activity.this, R.string.error_invalid_SMS_vcode, 0);
				}

			}

			@Override
			public void onFailure(int serCode, Header[] head, Throwable throwable, String errStr, CheckSMCodeRsp errResp) {
				super.onFailure(serCode, head, throwable, errStr, errResp);
			}
		});
	}

	/**
	 * 跳转到重置密码
	 * @param phoneNo
	 */
	public void switchToResetPwd3(String phoneNo) {
		Intent intent = new Intent(ResetPwdStep2Activity.this, ResetPwdStep3Activity.class);
		// The number is passed on under the same "MOBILE" key that this step received it under.
		// Finishing removes this step from the back stack.
		intent.putExtra("MOBILE", phoneNo);
		startActivity(intent);
		finish();
	}

	/**
	 * 软件盘消失
	 * @param view
	 */
	public void hideSoftInput(View[] view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		for (View aView : view) {
			imm.hideSoftInputFromWindow(aView.getWindowToken(), 0);
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Next is enabled only when the phone, picture-code and SMS-code fields are non-empty
			// and an SMS request has been made.
			if (TextUtils.isEmpty(m_etPhoneNo.getText().toString()) || TextUtils.isEmpty(m_etVerCode.getText().toString()) || TextUtils.isEmpty(m_etSMSCode.getText().toString()) || !isSendSM) {
				m_btnNext.setEnabled(false);
			} else {
				m_btnNext.setEnabled(true);
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// As in step 1, the back key returns to LoginActivity and not to the previous step.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(ResetPwdStep2Activity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

}

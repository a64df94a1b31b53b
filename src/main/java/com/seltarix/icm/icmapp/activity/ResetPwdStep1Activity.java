/*
 * Runs the first step of a password reset: the user enters a card number, the cardholder name and
 * the card's consume password. A shared text watcher keeps the next button disabled until all
 * three fields hold text. A click on next validates the fields, Base64-encodes the password into a
 * CardVerReq and posts it as JSON while a progress dialog is shown. The reply's RETCODE and
 * WEBSTATUS decide between a toast and moving to ResetPwdStep2Activity with the bound mobile
 * number.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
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
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.entity.req.CardVerReq;
import com.seltarix.icm.icmapp.entity.resp.CardVerRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

public class ResetPwdStep1Activity extends BaseActivity implements View.OnClickListener {

	private EditText m_etCardNum;
	private EditText m_etConsumePwd;
	private EditText m_etName;
	private Button m_btnNext;
	/**
	 * Shown for the verification request, hidden on either reply, and dismissed in onDestroy.
	 */
	private ICMProgressDialog m_pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd_step1);
		
		m_btnNext = (Button)findViewById(R.id.next);
		// Starts disabled; only textWatcher turns it on, once all three fields are non-empty.
		m_btnNext.setEnabled(false);
		m_btnNext.setOnClickListener(this);
		//标题修改当前所在界面
		TextView tv_title = (TextView) findViewById(R.id.tab_title_text);
		tv_title.setText("重置密码");
		//返回点击事件
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		// Built here so it already exists when a click reaches verifyConsumePwd.
		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle(R.string.progress_dialog_verify);
		btn_back.setVisibility(View.VISIBLE);
		// The back arrow explicitly opens LoginActivity and finishes this step, the same as the
		// hardware back key in onKeyDown.
		btn_back.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View arg0)
	      {
				Intent intent = new Intent(ResetPwdStep1Activity.this, LoginActivity.class);
	    	  startActivity(intent);
	    	  finish();
	      }
	    });
		
		m_etCardNum = (EditText)findViewById(R.id.cardNum);
		m_etConsumePwd = (EditText)findViewById(R.id.payPwd);
		m_etName = (EditText)findViewById(R.id.et_holderName);
		//输入框状态改变时调用的方法。
		m_etCardNum.addTextChangedListener(textWatcher);
		m_etConsumePwd.addTextChangedListener(textWatcher);
		m_etName.addTextChangedListener(textWatcher);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed so the dialog is not left attached to the destroyed activity's window while a
		// request is still pending.
		m_pDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
		{
			// Values are trimmed here, while the watcher tests untrimmed text, so a field of
			// spaces enables the button but is still rejected below.
			String cardNo = m_etCardNum.getText().toString().trim();
			if (TextUtils.isEmpty(cardNo)) {
				ToastUtil.showToast(this, R.string.error_empty_card, 0);
				m_etCardNum.requestFocus();
				break;
			} 
			// Accepts only one or more ASCII letters and digits: "AB12" passes, while "12-34" or
			// "12 34" fails.
			if (!cardNo.matches("^[\\da-zA-Z]+$")) {
				ToastUtil.showToast(ResetPwdStep1Activity.this, R.string.error_wrong_card_number, 0);
				m_etCardNum.requestFocus();
				break;
			}
			String name = m_etName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				ToastUtil.showToast(this, R.string.hint_input_cardholder_name, 0);
				m_etName.requestFocus();
				break;
			}
			String consumepwd = m_etConsumePwd.getText().toString().trim();
			if (TextUtils.isEmpty(consumepwd)) {
				ToastUtil.showToast(this, R.string.error_empty_consume_pwd, 0);
				m_etConsumePwd.requestFocus();
				break;
			}
			// NO_WRAP keeps the Base64 text on a single line, so no newline ends up inside the
			// JSON value.
			String enConsumepwd = Base64.encodeToString(consumepwd.getBytes(), Base64.NO_WRAP);
			CardVerReq cardVReq = new CardVerReq();
			cardVReq.setCONSUMEPWD(enConsumepwd);
			cardVReq.setCARDNO(cardNo);
			cardVReq.setACCNAME(name);
			cardVReq.setALLOWINIT("0");
			// The fields share the activity's window, so one field's window token is enough to
			// close the keyboard.
			hideSoftInput(new View[] { m_etCardNum });
			verifyConsumePwd(cardVReq);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 验证消费密码是否有效
	 * @param cardVReq
	 */
	public void verifyConsumePwd(CardVerReq cardVReq) {
		m_pDialog.show();
		Gson gson = new Gson();
		String reqParam = gson.toJson(cardVReq);
		// The endpoint is HBApplication.REQURL followed by the path configured under "cardV_url".
		// The request body is the CardVerReq serialized by Gson.
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "cardV_url"), reqParam, new HttpCallBack<CardVerRsp>() {
			
			@Override
			public void onSuccess(int statusCode, Header[] head, String responseStr, CardVerRsp resp) {
				m_pDialog.hide();
				checkVerificationResult(resp);
			}
			
			@Override
			public void onFailure(int serCode, Header[] head, Throwable throwable, String errStr, CardVerRsp errResp) {
				super.onFailure(serCode, head, throwable, errStr, errResp);
				// On failure the base callback runs first, then the dialog is hidden and the user
				// stays on this step.
				m_pDialog.hide();
			}
		});
		
	}
	
	/**
	 * 校验验证结果，正确则跳转
	 * @param cardVRsp
	 */
	private void checkVerificationResult(CardVerRsp cardVRsp) {

		String code = cardVRsp.getRETCODE();
		// "AAAAAAA" means the card and password were accepted. The account must then also pass the
		// WEBSTATUS check.
		if (code.equals("AAAAAAA")) {// 验证通过
			// On WEBSTATUS "0", the bound mobile number is passed under the "MOBILE" key, which
			// step 2 reads to prefill its phone field.
			if (cardVRsp.getWEBSTATUS().equals("0")) {
				Intent intent = new Intent(ResetPwdStep1Activity.this, ResetPwdStep2Activity.class);
				intent.putExtra("MOBILE", cardVRsp.getBINDMOBILE());
				startActivity(intent);
				finish();
			} else {// 账户未注册
				ToastUtil.showToast(ResetPwdStep1Activity.this, R.string.error_card_not_reg, 0);
			}
		} else if (code.equals("CAM0101") || code.equals("CAM0102")) {
			ToastUtil.showToast(ResetPwdStep1Activity.this, R.string.reg_fail_invalid_card_pwd, 0);
		} else if (code.equals("CAM0103")) {
			ToastUtil.showToast(ResetPwdStep1Activity.this, R.string.reg_fail_default_card_pwd, 0);
		}

	}
	
	/**
	 * 软件盘消失
	 * @param view
	 */
	public void hideSoftInput(View[] view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		for (int i = 0; i < view.length; i++) {
			imm.hideSoftInputFromWindow(view[i].getWindowToken(), 0);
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
			if (TextUtils.isEmpty(m_etCardNum.getText().toString()) 
					|| TextUtils.isEmpty(m_etConsumePwd.getText().toString())
					|| TextUtils.isEmpty(m_etName.getText().toString())) {
				m_btnNext.setEnabled(false);
			} else {
				m_btnNext.setEnabled(true);
			}
		}
	};
	
	//点击返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The repeat-count check means a held-down back key opens LoginActivity once rather than
		// on every repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(ResetPwdStep1Activity.this, LoginActivity.class);
    	   startActivity(intent);
    	   finish();
		}
		return super.onKeyDown(keyCode, event);

	}
	
}

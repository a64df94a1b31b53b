/*
 * First step of registration: the user enters a card number, payment password and cardholder name.
 * One shared TextWatcher enables Next only while all three fields hold text. onClick validates the
 * input, builds a CardVerReq carrying the Base64-encoded password, and verifyCard posts it as
 * JSON. checkVerifyResult then either opens RegisterStep2Activity with the returned account id or
 * shows a toast for the return code. Both the on-screen back button and the hardware back key
 * return to LoginActivity and finish this screen.
 */
package com.seltarix.icm.icmapp.activity;

import android.app.Activity;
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
import android.widget.Toast;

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

public class RegisterStep1Activity extends BaseActivity implements View.OnClickListener {
	private EditText m_etCardNum;
	private EditText m_etPayPwd;
	private EditText m_etName;

	private ImageView m_btnBack;
	private Button m_btnNext;

	/**
	 * Shown while verification runs, hidden in both HTTP callbacks, and dismissed in onDestroy.
	 */
	private ICMProgressDialog m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step1);

		//注册界面下一步按钮
		m_btnNext = (Button) findViewById(R.id.next);
		//初始按钮不可用
		m_btnNext.setEnabled(false);
		m_btnNext.setOnClickListener(this);

		((TextView)findViewById(R.id.tab_title_text)).setText(R.string.register_title);
		
		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle(R.string.progress_dialog_verify);

		//注册界面返回上一个界面按钮
		m_btnBack = (ImageView) findViewById(R.id.btn_back);
		m_btnBack.setVisibility(View.VISIBLE);
		m_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterStep1Activity.this, LoginActivity.class);
				RegisterStep1Activity.this.startActivity(intent);
				RegisterStep1Activity.this.finish();
			}
		});

		//卡号
		m_etCardNum = (EditText) findViewById(R.id.cardNum);
		//支付密码
		m_etPayPwd = (EditText) findViewById(R.id.payPwd);
		// The same watcher is attached to all three fields, so an edit in any one re-checks all of
		// them.
		m_etCardNum.addTextChangedListener(textWatcher);
		m_etPayPwd.addTextChangedListener(textWatcher);

		//持卡人姓名
		m_etName = (EditText) findViewById(R.id.et_holderName);
		m_etName.addTextChangedListener(textWatcher);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		m_pDialog.dismiss();
	}

	//检查卡号、密码以及姓名changed
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Checks untrimmed text, so whitespace alone enables Next. onClick trims the input and
			// rejects that case with a toast.
			if(!TextUtils.isEmpty(m_etCardNum.getText().toString()) && !TextUtils.isEmpty(m_etPayPwd.getText().toString())
					&&!TextUtils.isEmpty(m_etName.getText().toString())){
				m_btnNext.setEnabled(true);
			}else{
				m_btnNext.setEnabled(false);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.next:
				String cardNo = m_etCardNum.getText().toString().trim();
				if (TextUtils.isEmpty(cardNo)) {
					ToastUtil.showToast(this, R.string.error_empty_card, Toast.LENGTH_SHORT);
					m_etCardNum.requestFocus();
				} else if (!cardNo.matches("^[\\da-zA-Z]+$")) {
					ToastUtil.showToast(this, R.string.error_wrong_card_number, Toast.LENGTH_SHORT);
					m_etCardNum.requestFocus();
				} else {


					String name = m_etName.getText().toString().trim();
					if (TextUtils.isEmpty(name)) {
						ToastUtil.showToast(this, R.string.hint_input_cardholder_name, Toast.LENGTH_SHORT);
						m_etName.requestFocus();
						return;
					}

					String consumepwd = m_etPayPwd.getText().toString().trim();
					if (TextUtils.isEmpty(consumepwd)) {
						ToastUtil.showToast(this, R.string.error_empty_consume_pwd, Toast.LENGTH_SHORT);
						m_etPayPwd.requestFocus();
					} else {
						// NO_WRAP keeps the encoding on one line, and getBytes uses the platform
						// default charset. For example, "123456" encodes to "MTIzNDU2".
						String enConsumepwd = Base64.encodeToString(
								consumepwd.getBytes(), Base64.NO_WRAP);

						CardVerReq cardVReq = new CardVerReq();
						cardVReq.setCONSUMEPWD(enConsumepwd);
						cardVReq.setCARDNO(cardNo);
						cardVReq.setACCNAME(name);
						// Fixed values sent with every verification request from this screen.
						cardVReq.setALLOWINIT("1");
						cardVReq.setToken("");
						cardVReq.setMobile("");
						hideSoftInput(new View[] { m_etCardNum });


							verifyCard(cardVReq);



					}
				}
				break;
			default:
				break;
		}
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// A repeat count of 0 means holding the key launches LoginActivity only once. The event is
		// still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		}  
		return super.onKeyDown(keyCode, event);
	}
	
	public void verifyCard(CardVerReq cardVReq) {
		m_pDialog.show();
		
		Gson gson = new Gson();
		String reqParam = gson.toJson(cardVReq);

		// The target URL is HBApplication.REQURL plus the path read from the config key
		// "cardV_urlNew". The body is the Gson JSON of the request.
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "cardV_urlNew"), reqParam,
				new HttpCallBack<CardVerRsp>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CardVerRsp response) {
						// hide rather than dismiss keeps the dialog usable for another attempt.
						// onDestroy dismisses it at the end.
						m_pDialog.hide();
						checkVerifyResult(response);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, 
							String rawJsonData, CardVerRsp errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
						m_pDialog.hide();
					}
				});
	}


	private void checkVerifyResult(CardVerRsp cardVRsp) {
		String code = cardVRsp.getRETCODE();
		// Only "AAAAAAA" moves forward. A WEBSTATUS of "0" shows the already-registered toast, and
		// any other status opens step 2 with ACCID as "DEFAULT_ACCID" and finishes. Codes not
		// listed below produce no feedback at all.
		if ("AAAAAAA".equals(code)) {
			String webStatus = cardVRsp.getWEBSTATUS();
			if ("0".equals(webStatus)) {
				ToastUtil.showToast(this, R.string.error_card_registerd, Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent(this, RegisterStep2Activity.class);
				intent.putExtra("DEFAULT_ACCID", cardVRsp.getACCID());
				this.startActivity(intent);
				this.finish();
			}
		} else if ("CAM0101".equals(code) || "CAM0102".equals(code)) {
			ToastUtil.showToast(this, R.string.reg_fail_invalid_card_pwd, Toast.LENGTH_SHORT);
		} else if ("CAM0103".equals(code)) {
			ToastUtil.showToast(this, R.string.reg_fail_default_card_pwd, Toast.LENGTH_SHORT);
		} else if ("CAM0104".equals(code) || "CAM0105".equals(code)||"CAM0107".equals(code)){
			ToastUtil.showToast(this, R.string.reg_fail_card_loss, Toast.LENGTH_SHORT);
		} else if ("CAM0106".equals(code)) {
			ToastUtil.showToast(this, R.string.reg_fail_card_cancel, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Hides the keyboard using the window token of each given view. onClick passes only the card
	 * number field.
	 */
	public void hideSoftInput(View[] view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		for (int i = 0; i < view.length; i++) {
			imm.hideSoftInputFromWindow(view[i].getWindowToken(), 0);
		}
	}


}

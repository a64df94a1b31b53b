/*
 * Final step of a password reset: it takes a new password typed twice, checks it on the device,
 * and posts it with the mobile number passed in from the previous screen. One shared text watcher
 * keeps the finish button enabled only while both fields hold text. A click runs the checks in
 * order and, if all pass, builds the request and calls resetPwd. resetPwd shows a progress dialog
 * that both HTTP callbacks hide. The back arrow and the hardware back key both return to the login
 * screen and close this one.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.entity.req.ResetPwdReq;
import com.seltarix.icm.icmapp.entity.resp.ResetPwdRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

public class ResetPwdStep3Activity extends BaseActivity implements View.OnClickListener{
	private EditText m_etRegPwd;
	private EditText m_etRegConfirmPwd;
	private Button m_btnFinish;
	private String phoneNo;
	
	private ICMProgressDialog m_pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd_step3);

		// The mobile number comes only from the "MOBILE" extra and is later copied into the
		// request unchanged, so it is null if the caller did not set it.
		phoneNo=this.getIntent().getStringExtra("MOBILE");
		initView();
	}
	
	private void initView() {
		((TextView )findViewById(R.id.tab_title_text)).setText("重置密码");
		m_etRegPwd = (EditText)findViewById(R.id.register_pwd);
		m_etRegConfirmPwd = (EditText)findViewById(R.id.register_check_pwd);
		m_etRegPwd.addTextChangedListener(textWatcher);
		m_etRegConfirmPwd.addTextChangedListener(textWatcher);
		m_btnFinish = (Button)findViewById(R.id.finish_submit);
		// The button starts disabled because both fields begin empty; only textWatcher turns it
		// on.
		m_btnFinish.setEnabled(false);	
		m_btnFinish.setOnClickListener(this);
		// One dialog is created per screen and reused by every resetPwd call; onDestroy dismisses
		// it.
		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle(R.string.progress_dialog_reset_pwd);
		
		ImageView btn_back = (ImageView)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				Intent intent  = new Intent(ResetPwdStep3Activity.this,LoginActivity.class);
				startActivity(intent);				
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_pDialog.dismiss();
	}

	/**
	 * The same watcher is attached to both password fields, so typing in either one re-checks
	 * both.
	 */
	private TextWatcher textWatcher = new TextWatcher(){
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
		     // This tests the untrimmed text, so a field holding only spaces still enables the
		     // button; onClick trims the text and rejects that case.
		     if (!TextUtils.isEmpty(m_etRegPwd.getText().toString()) && !TextUtils.isEmpty(m_etRegConfirmPwd.getText().toString()) ) {
		        	m_btnFinish.setEnabled(true);
		     }else{
		        	m_btnFinish.setEnabled(false);
		     }
		}  		
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_submit:
			String pwd = m_etRegPwd.getText().toString().trim();
			String pwd2 = m_etRegConfirmPwd.getText().toString().trim();
			
			// The checks run in a fixed order and stop at the first failure, which shows a toast
			// and moves focus to the field to correct.
			if (TextUtils.isEmpty(pwd)) {
				ToastUtil.showToast(ResetPwdStep3Activity.this, R.string.error_empty_mobile, Toast.LENGTH_SHORT);
				m_etRegPwd.requestFocus();
				break;
			}
			if (TextUtils.isEmpty(pwd2)) {
				ToastUtil.showToast(ResetPwdStep3Activity.this, R.string.error_empty_confirmpwd, Toast.LENGTH_SHORT);
				m_etRegConfirmPwd.requestFocus();
				break;
			}
			if (!pwd.equals(pwd2)) {
				ToastUtil.showToast(ResetPwdStep3Activity.this, R.string.error_inconsist_pwd, Toast.LENGTH_SHORT);
				m_etRegPwd.requestFocus();
				break;
			}
			// 6-20 characters, not only digits, not only letters, not only symbols
			if (!pwd.matches("^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,20}$")) {
				// Reached when the pattern fails. For example, "123456" fails the digits-only
				// lookahead, "abcdefgh" fails the letters-only one, and "ab1" fails the length
				// range, while "abc123" passes.
				ToastUtil.showToast(ResetPwdStep3Activity.this,R.string.error_regular_pwd, Toast.LENGTH_SHORT);
				m_etRegPwd.requestFocus();
				break;
			}
			
			// The password is only Base64-encoded without line wrapping, so "abc123" is sent as
			// "YWJjMTIz"; getBytes uses the platform default charset.
			String enpwd =  Base64.encodeToString(pwd.getBytes(),Base64.NO_WRAP);
	    	ResetPwdReq resetPwdReq = new ResetPwdReq();
	    	resetPwdReq.setNEWPWD(enpwd);
	    	resetPwdReq.setMOBILE(phoneNo);
			resetPwd(resetPwdReq);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The request is turned into JSON with Gson and posted to the base URL plus the path stored
	 * under "resetPwd_url".
	 */
	public void resetPwd(ResetPwdReq resetPwdReq) {
		m_pDialog.show();  
    	Gson gson = new Gson();
    	String reqParam = gson.toJson(resetPwdReq);
    	AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this,"resetPwd_url"), reqParam,
    			new HttpCallBack<ResetPwdRsp>() {
    		@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ResetPwdRsp response) {
    				m_pDialog.hide();    				
					checkResetPwdResult(response);
			}
    		
    		@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, ResetPwdRsp errorResponse) {
    			super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
    				m_pDialog.hide();    				
			}
    	});
	}
	/**
	 * Only two return codes are handled: the success code shows a toast and opens the login
	 * screen, and the other shows an invalid-mobile toast. Any other code leaves the user on this
	 * screen with no message.
	 */
	private void checkResetPwdResult(ResetPwdRsp resetPwdRsp) {
		String code = resetPwdRsp.getRETCODE();
		if(code.equals("AAAAAAA")) {
		
			ToastUtil.showToast(this, R.string.message_reset_pwd_success, Toast.LENGTH_SHORT);
            
            Intent intent  = new Intent(this,LoginActivity.class);
            startActivity(intent);				
            finish();
			  
		} else if(code.equals("CAM1001")) {//手机号未注册
			ToastUtil.showToast(this,R.string.error_invalid_mobile, Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key is acted on; the event is still passed to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {			
		     Intent intent  = new Intent(this,LoginActivity.class);
		     startActivity(intent);				
		     finish();
		 }
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Final registration step: two password fields, which must match and satisfy a composition rule,
 * are sent with the account id and mobile number received from step 2. The text watcher enables
 * the Finish button only while both fields are non-empty. onClick validates the input,
 * base64-encodes the password and calls register. register shows a progress dialog and posts the
 * request. checkRegisterResult maps the returned code to a toast and, on success, saves the number
 * and returns to login.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.entity.req.RegisterReq;
import com.seltarix.icm.icmapp.entity.resp.RegisterRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

public class RegisterStep3Activity extends BaseActivity implements
		OnClickListener {

	private EditText m_etRegPwd;
	private EditText m_etRegConfirmPwd;
	private Button m_btnFinish;
	private String accID;
	private ICMProgressDialog m_pDialog;
	private String phoneNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step3);
		initView();

		// Both extras come from RegisterStep2Activity.switchToStep3.
		Intent intent = getIntent();
		accID = intent.getStringExtra("DEFAULT_ACCID");
		phoneNo = intent.getStringExtra("MOBILE");

	}

	private void initView() {
		TextView titleText = (TextView) findViewById(R.id.tab_title_text);
		titleText
				.setText(this.getResources().getString(R.string.register_title));

		m_etRegPwd = ((EditText) this.findViewById(R.id.register_pwd));
		m_etRegConfirmPwd = ((EditText) this
				.findViewById(R.id.register_check_pwd));

		m_etRegPwd.addTextChangedListener(textWatcher);
		m_etRegConfirmPwd.addTextChangedListener(textWatcher);

		m_btnFinish = ((Button) this.findViewById(R.id.finish_submit));
		m_btnFinish.setEnabled(false);
		m_btnFinish.setOnClickListener(this);

		// Created once per activity. It is shown in register, hidden in both callbacks and
		// dismissed in onDestroy.
		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle(R.string.progress_dialog_activate_account);

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterStep3Activity.this,
						LoginActivity.class);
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
	 * Enables Finish only while both password fields hold text. Matching and format checks happen
	 * on click.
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

			if (!TextUtils.isEmpty(m_etRegPwd.getText().toString())
					&& !TextUtils.isEmpty(m_etRegConfirmPwd.getText()
							.toString())) {
				m_btnFinish.setEnabled(true);
			} else {
				m_btnFinish.setEnabled(false);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_submit:

			// Both values are trimmed, so leading or trailing spaces never count toward the
			// password.
			String regPwd = m_etRegPwd.getText().toString().trim();
			String regConfirmPwd = m_etRegConfirmPwd.getText().toString()
					.trim();
			if (TextUtils.isEmpty(regPwd)) {

				ToastUtil.showToast(this, R.string.error_empty_pwd,
						Toast.LENGTH_SHORT);
				m_etRegPwd.requestFocus();
				return;
			} else if (TextUtils.isEmpty(regConfirmPwd)) {
				ToastUtil.showToast(this, R.string.error_empty_confirmpwd,
						Toast.LENGTH_SHORT);
				m_etRegConfirmPwd.requestFocus();
				return;
			} else if (!regPwd.equals(regConfirmPwd)) {
				ToastUtil.showToast(this, R.string.error_inconsist_pwd,
						Toast.LENGTH_SHORT);
				m_etRegPwd.requestFocus();
				return;
			} else if (!regPwd
					.matches("^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,20}$")) {
				// The pattern requires 6 to 20 characters that are not all digits, not all letters
				// and not all non-alphanumerics. For example, "abc123" passes, while "123456" and
				// "abcdef" each fail one lookahead.
				ToastUtil.showToast(this, R.string.error_regular_pwd,
						Toast.LENGTH_SHORT);
				m_etRegPwd.requestFocus();
				return;
			}

			// Bytes use the platform default charset. NO_WRAP keeps the output on one line with no
			// trailing newline inside the JSON.
			String enpwd = Base64.encodeToString(regPwd.getBytes(),
					Base64.NO_WRAP);
			RegisterReq registerReq = new RegisterReq();
			registerReq.setLGNPWD(enpwd);
			registerReq.setACCID(accID);
			registerReq.setMOBILE(phoneNo);
			register(registerReq);
			break;

		default:
			break;
		}
	}

	/**
	 * The dialog is shown before the post and hidden in both the success and failure callbacks, so
	 * it does not stay up after either outcome.
	 */
	public void register(RegisterReq registerReq) {

		m_pDialog.show();

		Gson gson = new Gson();

		String reqParam = gson.toJson(registerReq);

		AsyncHttpHelper
				.getInstance()
				.post(this,
						HBApplication.REQURL
								+ ConfigUtil.getPropertiesURL(this,
										"register_url"), reqParam,
						new HttpCallBack<RegisterRsp>() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String rawJsonResponse,
									RegisterRsp response) {
								m_pDialog.hide();

								checkRegisterResult(response);

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									String rawJsonData,
									RegisterRsp errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										rawJsonData, errorResponse);

								m_pDialog.hide();
							}

						});
	}

	/**
	 * Only "AAAAAAA" counts as success. The three CAM codes each show their own failure message,
	 * and any other code shows nothing.
	 */
	public void checkRegisterResult(RegisterRsp result) {
		String code = result.getRETCODE();

		if (code.equals("AAAAAAA")) {
			SharedPreferences mySharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Stored under "MOBILE" in the default preferences. apply() writes asynchronously, so
			// the write does not block the switch to login.
			mySharedPreferences.edit().putString("MOBILE", phoneNo).apply();
			ToastUtil.showToast(this, R.string.reg_success_card_registered,
					Toast.LENGTH_SHORT);
			// switch to Login page
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else if (code.equals("CAM0401")) {
			ToastUtil.showToast(this, R.string.reg_fail_card_invalid,
					Toast.LENGTH_SHORT);
		} else if (code.equals("CAM0403")) {
			ToastUtil.showToast(this, R.string.reg_fail_card_registered,
					Toast.LENGTH_SHORT);
		} else if (code.equals("CAM0402")) {
			ToastUtil.showToast(this, R.string.reg_fail_mobile_registered,
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same back handling as step 2: the first press opens login and finishes this screen, and
		// super is still called.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Adds an institution account. It collects a card number, a cardholder name and a consumption
 * password, checks them in that order for blanks, and posts them as JSON to the endpoint
 * configured under addOrg_url. A TextWatcher on the card and password fields enables the confirm
 * button only while both hold text; the name field is not watched, so its check happens only on
 * click. One progress dialog is shown while the request runs and hidden in either callback. Each
 * known server return code maps to its own toast, and only "AAAAAAA" closes the screen.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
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
import com.seltarix.icm.icmapp.entity.req.OrgAddReq;
import com.seltarix.icm.icmapp.entity.resp.BaseRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 机构添加界面
 */
public class OrgAddActivity extends BaseActivity {
	private Button m_btnConfirm;
	/**
	 * The click listener and the watcher read these fields only when they fire, which is after
	 * bindView has assigned all three.
	 */
	private EditText m_etCardNum, m_etPayPwd, m_etName;
	private ImageView m_btnBack;
	/** 验证时的进度条 */
	private ICMProgressDialog m_pDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_add);

		bindView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// m_pDialog is created in bindView, so this depends on onCreate having completed.
		m_pDialog.dismiss();
	}

	private void bindView() {
		((TextView) findViewById(R.id.header_white_title)).setText(R.string.agency_add);
		m_btnConfirm = ((Button) findViewById(R.id.btn_confirm));
		// Starts disabled because both watched fields are empty when the screen opens.
		m_btnConfirm.setEnabled(false);
		m_btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cardNo = m_etCardNum.getText().toString().trim();
				// 卡号
				if (TextUtils.isEmpty(cardNo)) {
					ToastUtil.showToast(OrgAddActivity.this,
							R.string.error_empty_card, Toast.LENGTH_SHORT);
					m_etCardNum.requestFocus();
					return;
				}
				// 姓名
				String name = m_etName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					ToastUtil.showToast(OrgAddActivity.this,
							R.string.hint_input_cardholder_name,
							Toast.LENGTH_SHORT);
					m_etName.requestFocus();
					return;
				}
				// 消费密码
				String consumepwd = m_etPayPwd.getText().toString().trim();
				if (TextUtils.isEmpty(consumepwd)) {
					ToastUtil.showToast(OrgAddActivity.this,
							R.string.error_empty_consume_pwd,
							Toast.LENGTH_SHORT);
					m_etPayPwd.requestFocus();
					return;
				}
				// Base64 with NO_WRAP keeps line breaks out of the encoded value; the bytes use
				// the platform default charset.
				String enConsumepwd = Base64.encodeToString(
						consumepwd.getBytes(), Base64.NO_WRAP);
				OrgAddReq orgAddReq=new OrgAddReq();
				orgAddReq.setCONSUMEPWD(enConsumepwd);
				orgAddReq.setCARDNO(cardNo);
				orgAddReq.setACCNAME(name);
				// The mobile number comes from application state, not from user input on this
				// screen.
				orgAddReq.setMOBILE(HBApplication.getMOBILENO());
				// Hides the keyboard before the progress dialog appears.
				hideSoftInput(new View[] { m_etCardNum, m_etPayPwd, m_etName });
				addOrg(orgAddReq);
			}
		});
		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle(R.string.progress_dialog_verify);

		m_btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		m_btnBack.setVisibility(View.VISIBLE);
		m_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OrgAddActivity.this.finish();
			}
		});
		m_etCardNum = (EditText) findViewById(R.id.ed_cardNum);
		m_etPayPwd = (EditText) findViewById(R.id.et_payPwd);
		m_etCardNum.addTextChangedListener(textWatcher);
		m_etPayPwd.addTextChangedListener(textWatcher);
		m_etName = (EditText) findViewById(R.id.et_holderName);
	}

	private void hideSoftInput(View[] view) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (int i = 0; i < view.length; i++) {
			// All three views belong to the same window, so the repeated calls all target that one
			// window token.
			imm.hideSoftInputFromWindow(view[i].getWindowToken(), 0);
		}
	}

	/**
	 * 设置确认按钮的点击状态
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
			// For example, card "123" with an empty password leaves the button disabled, and
			// typing one password character enables it. The name field plays no part in this
			// check.
			if (!TextUtils.isEmpty(m_etCardNum.getText().toString())
					&& !TextUtils.isEmpty(m_etPayPwd.getText().toString())) {
				m_btnConfirm.setEnabled(true);
			} else {
				m_btnConfirm.setEnabled(false);
			}
		}
	};
	private void addOrg(OrgAddReq orgAddReq) {
		// Shown before the request is queued and hidden, not dismissed, in both callbacks so the
		// same dialog can be reused for a retry.
		m_pDialog.show();
		Gson gson = new Gson();
		String reqParam = gson.toJson(orgAddReq);
		// The full URL is the base REQURL joined with the path read from configuration under the
		// key addOrg_url.
		AsyncHttpHelper.getInstance().post(
				this,
				HBApplication.REQURL
						+ ConfigUtil.getPropertiesURL(this, "addOrg_url"),
				reqParam, new HttpCallBack<BaseRsp>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, BaseRsp response) {
						m_pDialog.hide();
						// Only this code finishes the activity; every other branch leaves the form
						// filled in so the user can correct it.
						if (response.getRETCODE().equals("AAAAAAA")) {

							ToastUtil.showToast(OrgAddActivity.this, "机构添加成功", Toast.LENGTH_SHORT);
							finish();

						}  else if(response.getRETCODE().equals("CAM0402")){
							ToastUtil.showToast(OrgAddActivity.this, R.string.error_add_same_org_account, Toast.LENGTH_SHORT);
						}else if(response.getRETCODE().equals("CAM0101")){
							ToastUtil.showToast(OrgAddActivity.this, R.string.error_add_org_wrong_cardno, Toast.LENGTH_SHORT);
						}else if(response.getRETCODE().equals("CAM0102")){
							ToastUtil.showToast(OrgAddActivity.this, R.string.error_add_org_wrong_pwd, Toast.LENGTH_SHORT);
						} else if(response.getRETCODE().equals("CAM0104")||response.getRETCODE().equals("CAM0105")||response.getRETCODE().equals("CAM0107")) {
							ToastUtil.showToast(OrgAddActivity.this, R.string.reg_fail_card_loss, Toast.LENGTH_SHORT);
						}else if (response.getRETCODE().equals("CAM0106")) {
							ToastUtil.showToast(OrgAddActivity.this, R.string.reg_fail_card_cancel, Toast.LENGTH_SHORT);
						}else if (response.getRETCODE().equals("CAM3101")) {
							ToastUtil.showToast(OrgAddActivity.this, R.string.account_no_use, Toast.LENGTH_SHORT);
						} else if (response.getRETCODE().equals("CAM3103")) {
							ToastUtil.showToast(OrgAddActivity.this, R.string.org_already_add, Toast.LENGTH_SHORT);
						} else if (response.getRETCODE().equals("CAM3104")) {
							ToastUtil.showToast(OrgAddActivity.this, R.string.mobile_already_use_error, Toast.LENGTH_SHORT);
						} else if (response.getRETCODE().equals("CAM3105")) {
							ToastUtil.showToast(OrgAddActivity.this, R.string.card_already_use_error, Toast.LENGTH_SHORT);
						}
					   else if (response.getRETCODE().equals("CAM0103")) {
						ToastUtil.showToast(OrgAddActivity.this, R.string.consum_pwd_no_modify, Toast.LENGTH_SHORT);
					}	else {
							ToastUtil.showToast(OrgAddActivity.this, R.string.error_add_org_account, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String rawJsonData,
										  BaseRsp errorResponse) {
						// The base callback handles the failure first; this override then only
						// hides the dialog and keeps the screen open.
						super.onFailure(statusCode, headers, throwable,
								rawJsonData, errorResponse);
						m_pDialog.hide();
					}
				});
	}
}

/*
 * Collects the SMS verification code that finishes opening an account, using account details
 * passed in the launching intent under "openAccountInfo". Tapping the get-code button starts a
 * 60-second countdown on that button and posts a send-code request built from the stored login
 * UserInfo and the intent data. Tapping confirm with a non-empty code posts the open-account
 * request with that code. On the success code the form is hidden and a success panel is shown in
 * this same activity. That panel's button closes the form-filling activity, refreshes the main
 * fragment and finishes this one.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.OpenAccountBackInfo;
import com.seltarix.icm.icmapp.bean.OpenAccountInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.fragment.MainFragment;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.TimeCounterUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * A single click handler serves every button; onClick tells them apart by view id.
 */
public class GetSmsActivity extends BaseActivity implements OnClickListener {

	private ImageView btnBack;
	private TextView about;
	private EditText edtSmsCode;
	private Button btnGetSMSCode, btn_sure;
	private Button btnOpenAccount;
	private LinearLayout llForm;
	/**
	 * Read once in initView; openAccount fills in and sends this same object, while sendSMSVCode
	 * copies only four of its fields into a fresh request.
	 */
	private OpenAccountInfo openAccountInfoIntent;// 上一页面传递过来的开户数据
	private boolean isSendSM = false;

	/**
	 * Hidden form and visible success panel are swapped by openAccount's success branch rather
	 * than by opening a new screen.
	 */
	private RelativeLayout rl_open_success;
	private TextView tv_account_num, tv_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_sms);
		initView();
	}

	public void initView() {
		edtSmsCode = (EditText) findViewById(R.id.openaccount_sms_code);
		btnGetSMSCode = (Button) findViewById(R.id.get_sms_code);
		llForm = (LinearLayout) findViewById(R.id.llForm);
		btnGetSMSCode.setOnClickListener(this);

		btnOpenAccount = (Button) findViewById(R.id.btn_openaccount_confirm);
		btnOpenAccount.setOnClickListener(this);

		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setOnClickListener(this);

		about = (TextView) findViewById(R.id.header_white_title);
		about.setText(getString(R.string.lable_sms_code));

		// Both requests dereference this object, so the launching intent must carry it under this
		// key.
		openAccountInfoIntent = (OpenAccountInfo) getIntent().getSerializableExtra("openAccountInfo");

		rl_open_success = (RelativeLayout) findViewById(R.id.rl_open_success);
		tv_account_num = (TextView) findViewById(R.id.tv_account_num);
		tv_notice = (TextView) findViewById(R.id.tv_notice);

		btn_sure = (Button) findViewById(R.id.btn_sure);

		// The href keeps the number after "phone="; showContent replaces the anchor with a span
		// that parses it out and opens the dialer.
		String noticeAll = getString(R.string.lable_call) + "<a href='phone=95533'>95533</a>";
		showContent(tv_notice, noticeAll);

		btn_sure.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_white_btn_back:
			this.finish();
			break;
		case R.id.get_sms_code:// 获取短信验证码
			edtSmsCode.requestFocus();
			// 60000 ms in 1000 ms ticks drives the countdown on btnGetSMSCode. It starts before
			// the request is sent, whatever the request's outcome.
			final TimeCounterUtil timeCountUtil = new TimeCounterUtil(this, 60000, 1000, btnGetSMSCode);
			timeCountUtil.start();
			isSendSM = true;
			sendSMSVCode();
			break;
		case R.id.btn_openaccount_confirm:// 提交

			// Only emptiness is checked here; any non-empty text is sent as the verification code.
			if (TextUtils.isEmpty(edtSmsCode.getText().toString())) {
				ToastUtil.showToast(this, getString(R.string.lable_valida_sms));
			} else {
				openAccount();// 开户
			}
			break;
		case R.id.btn_sure:// 短信验证码提交成功页面
			// Hide the keyboard before the window goes away.
			hideSoftInput(new View[] { edtSmsCode });
			// These static instance references are null-checked because those screens may already
			// be gone.
			if (AccountOpenActivity.instance != null) {
				AccountOpenActivity.instance.finish();// 销毁开户填写信息页面
			}
			if (MainFragment.instance != null) {
				MainFragment.instance.refreshData();// 刷新首页数据
			}
			this.finish();
			break;

		}
	}

	/**
	 * 发送短信验证码
	 */
	public void sendSMSVCode() {
		Gson gson = new Gson();
		UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
		// A fresh request object is built, so fields set on openAccountInfoIntent beyond these
		// four (such as a verify code) are not sent with this request.
		OpenAccountInfo OpenAccountInfo = new OpenAccountInfo();
		OpenAccountInfo.setCustNo(userInfo.getACCCODE());
		OpenAccountInfo.setTradeType("02");
		OpenAccountInfo.setCoBankCode("123456");
		OpenAccountInfo.setIdType(openAccountInfoIntent.getIdType());
		OpenAccountInfo.setIdNo(openAccountInfoIntent.getIdNo());
		OpenAccountInfo.setPayAccount(openAccountInfoIntent.getPayAccount());
		OpenAccountInfo.setMobileNo(openAccountInfoIntent.getMobileNo());
		String reqParam = gson.toJson(OpenAccountInfo);
		AsyncHttpHelper.getInstance().post(GetSmsActivity.this,
				HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "send_SM_code_url_new"), reqParam,
				new HttpCallBack<OpenAccountBackInfo>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString,
							OpenAccountBackInfo response) {
						// Known result codes map to fixed messages; "AAAAAAA" is the only branch
						// that reports the code as sent.
						String status = response.getRsCode();
						if ("AAAAAAA".equals(status)) {
							ToastUtil.showToast(GetSmsActivity.this, getString(R.string.lable_sent_sms),
									Toast.LENGTH_SHORT);
						} else if ("UP00002".equals(status)) {
							ToastUtil.showToast(GetSmsActivity.this, R.string.open_iii_account_business_error,
									Toast.LENGTH_SHORT);
						} else if ("UP00004".equals(status)) {
							ToastUtil.showToast(GetSmsActivity.this, R.string.open_iii_account_unionpay_error,
									Toast.LENGTH_SHORT);
						} else if ("UP00006".equals(status)) {
							ToastUtil.showToast(GetSmsActivity.this, R.string.open_iii_account_code_noept,
									Toast.LENGTH_SHORT);
						} else if ("UP00003".equals(status)) {
							ToastUtil.showToast(GetSmsActivity.this, R.string.open_iii_account_params_error,
									Toast.LENGTH_SHORT);
						} else if ("UP00013".equals(status)) {
							ToastUtil.showToast(GetSmsActivity.this, R.string.open_iii_account_params_limit_noept,
									Toast.LENGTH_SHORT);
						} else {
							// Unrecognised codes show the raw response body as the toast text.
							ToastUtil.showToast(GetSmsActivity.this, responseString, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String errorResponse, OpenAccountBackInfo errorResponse2) {

						// Network or HTTP failures fall back to HttpCallBack's default handling
						// with no extra UI here.
						super.onFailure(statusCode, headers, throwable, errorResponse, errorResponse2);
					}

				});
	}

	/**
	 * 开通III类账户
	 */
	public void openAccount() {
		Gson gson = new Gson();
		UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
		// The intent object is changed in place, so a resubmission reuses it with the newest code
		// overwriting the old one.
		openAccountInfoIntent.setCustNo(userInfo.getACCCODE());
		openAccountInfoIntent.setTradeType("02");
		openAccountInfoIntent.setCoBankCode("123456");
		openAccountInfoIntent.setCustomerId(HBApplication.getAccId());
		openAccountInfoIntent.setOrgId(HBApplication.getOrgId());
		openAccountInfoIntent.setSubAccTp("3");
		openAccountInfoIntent.setVerifyCode(edtSmsCode.getText().toString());
		String reqParam = gson.toJson(openAccountInfoIntent);
		AsyncHttpHelper.getInstance().post(GetSmsActivity.this,
				HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "openIIIAccount"), reqParam,
				new HttpCallBack<OpenAccountBackInfo>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString,
							OpenAccountBackInfo response) {
						String status = response.getRsCode();
						if ("AAAAAAA".equals(status)) {
							// Success path: hide the keyboard, record in preferences that the
							// account now exists, then swap the form for the success panel and
							// retitle the header.
							hideSoftInput(new View[] { edtSmsCode });
							SharedPreferencesUtil.setIsHaveThird("yes");

							llForm.setVisibility(View.GONE);// 开户界面
							btnOpenAccount.setVisibility(View.GONE);
							rl_open_success.setVisibility(View.VISIBLE);// 开户成功页面
							about.setText(getString(R.string.lable_info_success));
						} else if ("UP00002".equals(status)) {
							ToastUtil.showToast(GetSmsActivity.this, R.string.open_iii_account_business_error,
									Toast.LENGTH_SHORT);
						} else if ("UP00004".equals(status)) {
							ToastUtil.showToast(GetSmsActivity.this, R.string.open_iii_account_unionpay_error,
									Toast.LENGTH_SHORT);
						} else if ("UP00006".equals(status)) {
							ToastUtil.showToast(GetSmsActivity.this, R.string.open_iii_account_code_noept,
									Toast.LENGTH_SHORT);
						} else if ("UP00003".equals(status)) {
							ToastUtil.showToast(GetSmsActivity.this, R.string.open_iii_account_params_error,
									Toast.LENGTH_SHORT);
						} else {
							// As in sendSMSVCode, unknown codes surface the raw response text.
							ToastUtil.showToast(GetSmsActivity.this, responseString, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String errorResponse, OpenAccountBackInfo errorResponse2) {

						super.onFailure(statusCode, headers, throwable, errorResponse, errorResponse2);
					}

				});
	}

	/**
	 * 隐藏输入键盘
	 * 
	 * @param views
	 */
	private void hideSoftInput(View[] views) {
		// Each view's window token is used to hide the soft keyboard attached to that window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		for (View v : views) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * @功能：文字超链接变色,监听
	 */
	private void showContent(TextView tvPhone, String strAll) {
		// 电话超文本点击
		tvPhone.setText(Html.fromHtml(strAll));
		// Without a link movement method the clickable spans would not receive taps.
		tvPhone.setMovementMethod(LinkMovementMethod.getInstance());

		// fromHtml normally yields a Spannable; if it doesn't, the text is left with its default
		// link handling.
		CharSequence text = tvPhone.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tvPhone.getText();
			// Collect every link span so each can be replaced over the same character range.
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

			// Copy the text and strip all spans, so the default URLSpan no longer handles the href
			// and only MyURLSpan reacts to taps.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			tvPhone.setText(style);
		}
	}

	/**
	 * Link span that drops the underline, colours the link, and turns a "phone=" href into a dial
	 * intent.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);// 去掉下划线
			ds.setColor(Color.parseColor("#1E82D2"));// 文本颜色
		}

		@Override
		public void onClick(View widget) {
			// Only hrefs containing "phone" react; others do nothing on tap.
			if (!TextUtils.isEmpty(mUrl) && mUrl.contains("phone")) {
				// Takes everything after "phone=", e.g. "phone=95533" gives "95533" and the URI
				// "tel:95533".
				String phone = mUrl.substring(mUrl.indexOf("phone=") + 6, mUrl.length());

				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		}
	}

}

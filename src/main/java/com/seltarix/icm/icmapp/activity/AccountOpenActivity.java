/*
 * Collects an account holder's name, ID type and number, card number and reserved phone, plus CVN2
 * and expiry when the credit option is chosen, then passes them in an OpenAccountInfo to
 * GetSmsActivity. Text watchers and picker confirmations call getText to enable the next button
 * only when the required fields are filled. A second, ordered check on click shows one toast per
 * failure and also tests the phone pattern and network before goToNext runs. Wheel pickers write
 * into the current* fields as they scroll, and only the confirm buttons copy those values into the
 * visible TextViews.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.OpenAccountInfo;
import com.seltarix.icm.icmapp.control.wheel.widget.OnWheelChangedListener;
import com.seltarix.icm.icmapp.control.wheel.widget.WheelView;
import com.seltarix.icm.icmapp.control.wheel.widget.adapters.ArrayWheelAdapter;
import com.seltarix.icm.icmapp.util.ToastUtil;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountOpenActivity extends BaseActivity implements OnWheelChangedListener, View.OnClickListener {
	/**
	 * ID type and expiry are shown in TextViews rather than EditTexts because they are filled only
	 * by the wheel pickers, never typed.
	 */
	private EditText edtName, edtIdNo, edtAccountNO, edtAccountCVN2, edtAccountPhone;
	//select
	private TextView edtIdType, edtLimitTime;
	/**
	 * Overlay containers holding the ID type and expiry wheels; they are shown on demand and
	 * hidden by cancel, confirm or a tap on the container itself.
	 */
	private RelativeLayout rl_IdType, rl_LimitTime;
	private WheelView wh_IdType_time, wh_LimitTime_time, wh_LimitTime_month;
	private TextView tv_LimitTime_cancle, tv_LimitTime_sure, tv_IdType_cancle, tv_placeIdType_sure;
	private Button btn_account_open_next;
	/**
	 * Year, month and ID type currently under the wheels; they stay pending until the matching
	 * confirm button copies them into the form.
	 */
	private String currentTime;
	private String currentTimeMonth;
	private String currentIdType;
	/**
	 * Built by getYear each time the expiry picker opens, so its range follows the current
	 * calendar year.
	 */
	private String[] yearData;
	private String[] idTypeData;
	private String[] monthData;
	private LinearLayout mLinearLayout;
	/**
	 * "1" selects the debit path and "2" the credit path; the credit path also requires CVN2 and
	 * expiry in getText, the click checks and goToNext.
	 */
	private String cardType = "1";
	private TextView mTextViewNotice;
	private TextView mTextViewNoticeCall;
	/**
	 * Static handle to the most recent instance, assigned in onCreate.
	 */
	public static AccountOpenActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_open);
		// The ID type and month arrays are built before initView and the listeners, because
		// onClick passes them straight to the wheel adapters.
		idTypeData = new String[]{getResources().getString(R.string.id_str1),getResources().getString(R.string.id_str2),getResources().getString(R.string.id_str3),getResources().getString(R.string.id_str4),
				getResources().getString(R.string.id_str5),getResources().getString(R.string.id_str6),getResources().getString(R.string.id_str7),getResources().getString(R.string.id_str8)};
		monthData = new String[]
				{getResources().getString(R.string.month_1),getResources().getString(R.string.month_2),getResources().getString(R.string.month_3),getResources().getString(R.string.month_4),
						getResources().getString(R.string.month_5),getResources().getString(R.string.month_6),getResources().getString(R.string.month_7),getResources().getString(R.string.month_8),
						getResources().getString(R.string.month_9),getResources().getString(R.string.month_10),getResources().getString(R.string.month_11),getResources().getString(R.string.month_12)};
		instance = this;
		initView();
		initClickListener();
	}

	public void initView() {
		edtName = (EditText) findViewById(R.id.edt_name);
		edtIdType = (TextView) findViewById(R.id.edt_id_type);
		edtIdNo = (EditText) findViewById(R.id.edt_id_no);
		edtAccountCVN2 = (EditText) findViewById(R.id.edt_account_cvn2);
		edtLimitTime = (TextView) findViewById(R.id.edt_account_limit_time);
		edtAccountNO = (EditText) findViewById(R.id.edt_account_no);
		edtAccountPhone = (EditText) findViewById(R.id.edt_account_phone);
		mLinearLayout = (LinearLayout) findViewById(R.id.ll_credit_card);
		
		TextView about = (TextView) findViewById(R.id.header_white_title);

		rl_IdType = (RelativeLayout) findViewById(R.id.rl_IdType);
		rl_LimitTime = (RelativeLayout) findViewById(R.id.rl_LimitTime);

		wh_IdType_time = (WheelView) findViewById(R.id.wh_IdType_time);
		wh_LimitTime_time = (WheelView) findViewById(R.id.wh_LimitTime_time);
		wh_LimitTime_month = (WheelView) findViewById(R.id.wh_LimitTime_month);
		tv_LimitTime_cancle = (TextView) findViewById(R.id.tv_LimitTime_cancle);
		tv_LimitTime_sure = (TextView) findViewById(R.id.tv_LimitTime_sure);

		tv_IdType_cancle = (TextView) findViewById(R.id.tv_IdType_cancle);
		tv_placeIdType_sure = (TextView) findViewById(R.id.tv_placeIdType_sure);

		btn_account_open_next = (Button) findViewById(R.id.btn_account_open_next);
		about.setText(getResources().getString(R.string.lable_III));
		mTextViewNotice = (TextView) findViewById(R.id.tv_account_notice);
		mTextViewNoticeCall = (TextView) findViewById(R.id.tv_account_bottom);
		// The button starts disabled; only getText re-enables it once the required fields are
		// present.
		btn_account_open_next.setEnabled(false);
		btn_account_open_next.setBackgroundResource(R.drawable.press_button);
		// Both notices are HTML resources whose links showContent turns into in-app click
		// handlers.
		showContent(mTextViewNotice,(getResources().getString(R.string.lable_notice)));
		showContent(mTextViewNoticeCall,(getResources().getString(R.string.lable_noticeall)));
		
		RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_credit);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Credit shows the extra CVN2/expiry block and sets cardType to "2"; debit hides
				// it and sets "1". Any other id leaves both unchanged.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.radio_credit:
					mLinearLayout.setVisibility(View.VISIBLE);
					cardType = "2";
					break;
				case R.id.radio_debit:
					mLinearLayout.setVisibility(View.GONE);
					cardType = "1";
					break;

				default:
					break;
				}
			}
		});
		
		btn_account_open_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and stop at the first failure, so the user sees one
				// toast per tap. This repeats getText's rules because the button state is only
				// refreshed on text changes and picker confirms.
				if (TextUtils.isEmpty(edtName.getText().toString())) {
					ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_name_account));
				} else if (TextUtils.isEmpty(edtIdType.getText().toString()) || edtIdType.getText().toString().contains(getResources().getString(R.string.lable_idtype))) {
					ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_idtypeoption));
				} else if (TextUtils.isEmpty(edtIdNo.getText().toString())) {
					ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_idno));
				} else if ("2".equals(cardType)) { //支付账户类型为信用卡时，比对CVN和有效期
					if (TextUtils.isEmpty(edtAccountCVN2.getText().toString())) {
						ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_idcvn));
					} else if (TextUtils.isEmpty(edtLimitTime.getText().toString())|| edtLimitTime.getText().toString().contains(getResources().getString(R.string.lable_valida))) {
						ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_valida_option));
					} 
					else if (TextUtils.isEmpty(edtAccountNO.getText().toString())) {
						ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_valida_no));
					} else if (TextUtils.isEmpty(edtAccountPhone.getText().toString())) {
						ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_pre_phone));
					}else {
						// Accepts exactly 11 digits: a two-digit prefix from the listed groups
						// followed by eight more digits; anything else shows the phone error
						// toast.
						String check = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$";
	                    Pattern regex = Pattern.compile(check);
	                    Matcher matcher = regex.matcher(edtAccountPhone.getText().toString());
	                    if (!matcher.matches()) {
	                    	ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_pre_phone_error));
                        }else if (!isConnectIsNomarl()) {
                        	ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.net_error));
						} else {
							goToNext();
						}
					}
				} else { //非信用卡
					// The debit path skips CVN2 and expiry entirely and goes straight to account
					// number and phone.
					if (TextUtils.isEmpty(edtAccountNO.getText().toString())) {
						ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_valida_no));
					} else if (TextUtils.isEmpty(edtAccountPhone.getText().toString())) {
						ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_pre_phone));
					}else {
						String check = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$";
	                    Pattern regex = Pattern.compile(check);
	                    Matcher matcher = regex.matcher(edtAccountPhone.getText().toString());
	                    if (!matcher.matches()) {
	                    	ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.lable_pre_phone_error));
                        }else if (!isConnectIsNomarl()) {
                        	ToastUtil.showToast(AccountOpenActivity.this,getResources().getString(R.string.net_error));
						} else {
							goToNext();
						}
					}
				}											
			}
		});

		findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		edtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A name made only of Latin letters may be up to 30 characters, any other name up
				// to 15. The empty string also matches, so a cleared field gets 30. setFilters
				// replaces every filter on the field each time.
				String name = edtName.getText().toString();
				Pattern p = Pattern.compile("^[a-zA-Z]*");
				Matcher m = p.matcher(name);
				if (m.matches()){
					edtName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
				}else{
					edtName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
				}
				// Every watcher below calls getText so the button state tracks each edit.
				getText();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		edtIdNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getText();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		edtAccountNO.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getText();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		edtAccountPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getText();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		edtAccountCVN2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getText();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Enables the button and uses the normal background when name, ID type (not the placeholder),
	 * ID number, account number and phone are non-empty. For cardType "2", CVN2 and an expiry
	 * without the placeholder text are also required. Otherwise it disables the button with the
	 * pressed background.
	 */
	private void getText() {
		String name = edtName.getText().toString();
		String type = edtIdType.getText().toString();
		String idNo = edtIdNo.getText().toString();
		String accountNo = edtAccountNO.getText().toString();
		String phone = edtAccountPhone.getText().toString();
		// The placeholder is tested here with a literal string, while the click handler tests it
		// with a string resource.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type) && !type.contains("证件类型") && !TextUtils.isEmpty(idNo) && !TextUtils.isEmpty(accountNo) && !TextUtils.isEmpty(phone)) {
			if ("2".equals(cardType)) {
				String cvn2 = edtAccountCVN2.getText().toString();
				String limitTime = edtLimitTime.getText().toString();
				if (!TextUtils.isEmpty(cvn2)&&!TextUtils.isEmpty(limitTime)&&!limitTime.contains("有效期")) {
					btn_account_open_next.setEnabled(true);
					btn_account_open_next.setBackgroundResource(R.drawable.button);
				}else {
					btn_account_open_next.setEnabled(false);
					btn_account_open_next.setBackgroundResource(R.drawable.press_button);
				}
			}else {
				btn_account_open_next.setEnabled(true);
				btn_account_open_next.setBackgroundResource(R.drawable.button);
			}
		} else {
			btn_account_open_next.setEnabled(false);
			btn_account_open_next.setBackgroundResource(R.drawable.press_button);
		}
	}

	/**
	 * Runs only after the click checks pass; it copies the form into a new OpenAccountInfo sent
	 * under the key "openAccountInfo". putExtra with an object needs the bean to be Serializable
	 * or Parcelable.
	 */
	private void goToNext() {
		Intent intent = new Intent(AccountOpenActivity.this,GetSmsActivity.class);
		OpenAccountInfo OpenAccountInfo = new OpenAccountInfo();
		OpenAccountInfo.setCustName(edtName.getText().toString());
		String idType = edtIdType.getText().toString();
		String id_type = "01";
		// The first substring that matches, in this order, picks the code. Text matching none
		// keeps the default "01". The codes produced are 01 to 07 and 09.
		if (idType.contains("身份")) {
			id_type = "01";
		}else if (idType.contains("军官")) {
			id_type = "02";
		}else if (idType.contains("护照")) {
			id_type = "03";
		}else if (idType.contains("回乡")) {
			id_type = "04";
		}else if (idType.contains("台胞")) {
			id_type = "05";
		}else if (idType.contains("警官")) {
			id_type = "06";
		}else if (idType.contains("士兵")) {
			id_type = "07";
		}else if (idType.contains("其它")) {
			id_type = "09";
		}
		OpenAccountInfo.setIdType(id_type);
		OpenAccountInfo.setIdNo(edtIdNo.getText().toString());
		OpenAccountInfo.setCardType(cardType);
		if ("2".equals(cardType)) {
			OpenAccountInfo.setCvn2(edtAccountCVN2.getText().toString());
			// The expiry shown as "YYYY-MM" loses its dash to become six characters, and
			// substring(2) keeps the last two year digits followed by the month, e.g. "YYYY-03"
			// becomes "YY03". Text of two characters or fewer leaves expired unset.
			String limitTime = edtLimitTime.getText().toString().replaceAll("-", "");
			if (limitTime.length()>2) {
				OpenAccountInfo.setExpired(limitTime.substring(2, limitTime.length()));
			}
		}
		OpenAccountInfo.setPayAccount(edtAccountNO.getText().toString());
		OpenAccountInfo.setMobileNo(edtAccountPhone.getText().toString());
		intent.putExtra("openAccountInfo", OpenAccountInfo);
		startActivity(intent);
	}

	/**
	 * The activity itself handles these clicks in onClick. A tap on an overlay container closes it
	 * like the cancel button.
	 */
	private void initClickListener() {
		edtLimitTime.setOnClickListener(this);
		tv_LimitTime_cancle.setOnClickListener(this);
		tv_LimitTime_sure.setOnClickListener(this);

		edtIdType.setOnClickListener(this);
		tv_IdType_cancle.setOnClickListener(this);
		tv_placeIdType_sure.setOnClickListener(this);

		// wheel
		rl_LimitTime.setOnClickListener(this);
		rl_IdType.setOnClickListener(this);

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wh_LimitTime_time) {
			updateTime();
		} else if (wheel == wh_IdType_time) {
			updateTimeIdType();
		} else if (wheel == wh_LimitTime_month) {
			updateTimeMonth();
		}
	}

	// 年限时间
	public void getYear() {
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		yearData = new String[2118 - curYear];
		if (curYear == 0 || curYear >= 2118) {
			return;
		}

		for (int i = curYear; i < 2118; i++) {
			yearData[i - curYear] = i + "年";
		}

	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden first so it does not cover the picker overlays opened below.
		hintKbTwo();
		switch (view.getId()) {
		case R.id.edt_id_type:// 证件类型
			rl_IdType.setVisibility(View.VISIBLE);
			// The adapter is set again on every open and the wheel reset to its first item, so a
			// pending value never carries over from an earlier opening.
			wh_IdType_time.addChangingListener(this);
			wh_IdType_time.setViewAdapter(new ArrayWheelAdapter<String>(AccountOpenActivity.this, idTypeData));
			wh_IdType_time.setVisibleItems(7);
			// 初始化
			wh_IdType_time.setCurrentItem(0);
			currentIdType = idTypeData[0];
			break;

		case R.id.edt_account_limit_time:// 有效期
			// Years are rebuilt before the adapter is set, so the first entry is always the
			// current year.
			getYear();
			rl_LimitTime.setVisibility(View.VISIBLE);
			wh_LimitTime_time.addChangingListener(this);
			wh_LimitTime_time.setViewAdapter(new ArrayWheelAdapter<String>(AccountOpenActivity.this, yearData));
			wh_LimitTime_time.setVisibleItems(7);
			// 初始化
			wh_LimitTime_time.setCurrentItem(0);
			currentTime = yearData[0];

			wh_LimitTime_month.addChangingListener(this);
			wh_LimitTime_month.setViewAdapter(new ArrayWheelAdapter<String>(AccountOpenActivity.this, monthData));
			wh_LimitTime_month.setVisibleItems(7);
			// 初始化
			wh_LimitTime_month.setCurrentItem(0);
			currentTimeMonth = monthData[0];
			break;
		case R.id.rl_IdType:
		case R.id.tv_IdType_cancle:// 证件类型
			rl_IdType.setVisibility(View.GONE);
			break;

		case R.id.rl_LimitTime:
		case R.id.tv_LimitTime_cancle:
			rl_LimitTime.setVisibility(View.GONE);
			break;

		case R.id.tv_placeIdType_sure:// 证件类型
			rl_IdType.setVisibility(View.GONE);
			edtIdType.setText(currentIdType);
			edtIdType.setTextColor(Color.parseColor("#282828"));
			getText();
			break;

		case R.id.tv_LimitTime_sure:
			try {
				rl_LimitTime.setVisibility(View.GONE);
				// Strips the year and month suffix characters. A one-character month such as "3"
				// is zero-padded to "03", giving "YYYY-03". If the remainder is not numeric,
				// Integer.valueOf throws; the catch only logs it, and the panel is already hidden.
				String year = currentTime.replace("年", "");
				String month = currentTimeMonth.replace("月", "");
				String month_new = month;
				if (month.length() < 2) {
					month_new = String.format("%02d", Integer.valueOf(month));
				}
				edtLimitTime.setText(new StringBuilder().append(year).append("-").append(month_new).toString());
				edtLimitTime.setTextColor(Color.parseColor("#282828"));
				getText();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	// 滚轮选中项改变时更新
	private void updateTime() {
		// The wheel index lines up with yearData because both come from the same array in the
		// onClick open branch.
		int pCurrent = wh_LimitTime_time.getCurrentItem();
		currentTime = yearData[pCurrent];
	}

	private void updateTimeIdType() {

		// Same pattern for ID types: the index from the wheel selects the pending idTypeData
		// entry.
		int pCurrent = wh_IdType_time.getCurrentItem();
		currentIdType = idTypeData[pCurrent];
	}

	private void updateTimeMonth() {
		try {
			// Any exception here is logged and the previous month stays pending.
			int pCurrent = wh_LimitTime_month.getCurrentItem();
			currentTimeMonth = monthData[pCurrent];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hintKbTwo() {
		// Works only when a view has focus and that view has a window token; otherwise nothing is
		// hidden.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {

			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			// A second hide with HIDE_NOT_ALWAYS runs while the input method is still active.
			if ((imm.isActive()) && (imm != null) && (getCurrentFocus().getWindowToken() != null)) {
				// 强制隐藏软键盘
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
	}
	/**
	 * Parses the HTML, then rebuilds the text with every span removed, including any non-link
	 * styling, and a MyURLSpan over each link's former range. Taps then reach MyURLSpan.onClick
	 * instead of the default URL handling.
	 */
	private void showContent(TextView textView, String content) {
		textView.setText(Html.fromHtml(content));
		
		//让连接起作用
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The text is read back after setText because the TextView may store it as a different
		// CharSequence; links are rewritten only if it is Spannable.
		CharSequence text = textView.getText();
		if(text instanceof Spannable){
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
			for(URLSpan url : urls){
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				// SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at a span's end extend that link.
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			textView.setText(style);
		
		}
	}
	/**
	 * Link span that keeps the original URL string and routes taps by its content.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;
		
		MyURLSpan (String url){
			mUrl = url;
		}
		
		 /**
		  * Draws links in a fixed blue with no underline, whatever the TextView's own link color
		  * is.
		  */
		 public void updateDrawState(TextPaint ds) {
			 ds.setUnderlineText(false); 
			 ds.setColor(Color.parseColor("#1E82D2")); 
		 }

		@Override
		public void onClick(View widget) {
			// A URL containing "notice" only shows a toast. It is tested first, so a URL
			// containing both "notice" and "phone" never dials.
			if (!TextUtils.isEmpty(mUrl)&&mUrl.contains("notice")) {
				ToastUtil.showToast(AccountOpenActivity.this, "查看银行协议");
			}else if (!TextUtils.isEmpty(mUrl)&&mUrl.contains("phone")) {
				// Takes everything after "phone=" as the number, e.g. "x?phone=12345" gives
				// "12345", and opens the dialer with it prefilled without placing the call. A URL
				// that contains "phone" but not "phone=" makes indexOf return -1, so the substring
				// starts at index 5.
				String phone = mUrl.substring(mUrl.indexOf("phone=")+6, mUrl.length());
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));   
		        startActivity(intent);
			}
		}
		
	}
	
	 /**
     *   判断网络是否连上
     */
    private boolean isConnectIsNomarl() {
        // Uses the application context for the service lookup; the result depends only on the
        // active network's state.
        ConnectivityManager ni = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = ni.getActiveNetworkInfo();
        // No active network, or one reported as unavailable, both return false and block moving to
        // the next screen.
        if (net != null && net.isAvailable()) {
            return true;
        } else {
            return false;
        }

    }

}

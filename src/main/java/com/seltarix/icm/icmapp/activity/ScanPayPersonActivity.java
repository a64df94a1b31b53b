/*
 * Lets the user pay a person whose QR code was scanned. The decoded PersonQRData arrives in the
 * intent extras under "person" and decides whether the amount is fixed by the code or typed in. On
 * open, the screen pushes the payer's code and name to a payee-specific topic and fetches the
 * payee's photo over HTTP. Tapping pay checks the amount, packs a CardInfo and hands it to a
 * PasswordPayPopupWindow. That popup's callback opens ScanPayPersonResultActivity with the amount,
 * status and payee name, then closes this screen.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.MyListViewAdapter;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.GetPhotoRsp;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.qrpay.AsyncCallBack;
import com.seltarix.icm.icmapp.qrpay.QRPaymentManager;
import com.seltarix.icm.icmapp.qrpay.bean.PersonQRData;
import com.seltarix.icm.icmapp.qrpay.bean.QRPaidResult;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.StringUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.push.DeviceService;

/**
 * 扫码付款-个人
 */
public class ScanPayPersonActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;

	private ImageView iv_back;
	private Button btn_pay;
	private TextView person_name_text;
	private TextView person_money_text;
	private TextView person_mark_text;
	private EditText edit_money;
	private EditText edit_mark;
	/**
	 * Created anew on each confirmation; it receives the payment data and reports back through
	 * pwdVerifyCallback.
	 */
	private PasswordPayPopupWindow passWindow;

	// 加载Progress显示
	private ICMProgressDialog m_pDialog;

	// 收款方二维码信息
	private PersonQRData personQrData;
	private ImageView person_photo_img;

	/**
	 * payMoney is the amount placed in CardInfo, taken from the QR code or converted from the
	 * input; payMark is the trimmed remark text.
	 */
	private String payMoney, payMark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_pay_person);
		mContext = this;
		TextView tvTitle = (TextView) findViewById(R.id.header_white_title);
		tvTitle.setText(getString(R.string.lable_account_trans));
		iv_back = (ImageView) this.findViewById(R.id.header_white_btn_back);
		btn_pay = (Button) this.findViewById(R.id.btn_pay);
		iv_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);

		// 组装页面信息
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		person_photo_img = (ImageView) findViewById(R.id.person_photo_img);
		personQrData = (PersonQRData) bundle.getSerializable("person");
		person_name_text = (TextView) findViewById(R.id.person_name_text);
		person_money_text = (TextView) findViewById(R.id.person_money_text);
		person_mark_text = (TextView) findViewById(R.id.person_mark_text);
		edit_money = (EditText) findViewById(R.id.edit_money);
		edit_mark = (EditText) findViewById(R.id.edit_mark);

		bundle.getString("type");

		// 构建Progress显示
		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle(getString(R.string.string_waitting));

		// With a fixed amount the field is filled from the QR amount and disabled so it can't be
		// edited. In both branches the field stays visible and the plain amount label stays
		// hidden.
		if (personQrData.isHasAmount()) { // 根据有无付款金额进行相应的显示变化
			edit_money.setVisibility(View.VISIBLE);
			person_money_text.setVisibility(View.GONE);
			person_name_text.setText(getString(
					R.string.string_zz, personQrData.getAccName()));
			person_money_text.setText("¥"
					+ StringUtil.fenToYuan(personQrData.getAmount()) + " 元");
			edit_money.setText(StringUtil.fenToYuan(personQrData.getAmount()));
			edit_money.setEnabled(false);
		} else {
			edit_money.setVisibility(View.VISIBLE);
			person_money_text.setVisibility(View.GONE);
			person_name_text.setText(getString(
					R.string.string_zz, personQrData.getAccName()));
		}
		if (!StringUtil.isBlank(personQrData.getMark())) { // 有备注信息时显示
			person_mark_text.setVisibility(View.VISIBLE);
			person_mark_text.setText(personQrData.getMark());
		}
		// Runs after personQrData is set above, because it reads the payee account code.
		loadUserPhoto();
	}

	private void loadUserPhoto() {
		if (personQrData != null
				&& !StringUtil.isBlank(personQrData.getAccCode())) {
			// The payer's code and name come from the stored login UserInfo. They are serialized
			// with Gson and pushed to this topic before the photo request is made.
			String topic = "qrc/paying/" + personQrData.getAccCode();
			UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1(
					"login", "UserInfo");
			QRPaidResult result = new QRPaidResult();
			result.setUserId(userInfo.getACCCODE());
			result.setName(userInfo.getACCNAME());
			String payDetail = new Gson().toJson(result);
			DeviceService.pushMsg(topic, payDetail); // 向远端发送推送信息

			String url = HBApplication.REQURL
					+ ConfigUtil.getPropertiesURL(mContext, "getPicByCustNO_url");
			String custNo = personQrData.getAccCode();
			String param = "";
			// The callback cancels the dialog whatever the outcome; a failed request shows nothing
			// else.
			m_pDialog.show();
			QRPaymentManager.getInstance().getHttpRequest(this, url + "?CUSTNO=" + custNo,
					param, false, new AsyncCallBack() {
						@Override
						public void onCompleted(boolean success, Object desp) {
							m_pDialog.cancel();
							if (success) {
								String result = (String) desp;
								Gson gson = new Gson();
								GetPhotoRsp getPhotoRsp = gson.fromJson(result,
										GetPhotoRsp.class);
								// Only this return code loads the photo. The image path is
								// appended to the attachment base URL and drawn as a circle, with
								// the default user icon shown while loading or on error.
								if (getPhotoRsp.getRETCODE().equals("AAAAAAA")) {
									String imgHex = HBApplication.URL_ATTACHMENT
											+ getPhotoRsp.getIMGHEX();

									Glide.with((Context) mContext).load(imgHex)
											.error(R.drawable.ico_default_usr_pic)
											.placeholder(R.drawable.ico_default_usr_pic)
											.fallback(R.drawable.ico_default_usr_pic)
											.transform(new MyListViewAdapter.CircleTransform2(mContext))
											.into(person_photo_img);
								} else {
									ToastUtil.showToast(ScanPayPersonActivity.this,
											R.string.getphoto_error);
								}
							}
						}
					});
		}
	}

	private void PayConfirm() {
		// Hides the soft keyboard before the popup opens; the field is visible in both display
		// modes set in onCreate.
		if (edit_money.getVisibility() == View.VISIBLE) {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		String edit_money_str = edit_money.getText().toString().trim();
		String amount_money_str = "";

		// A fixed QR amount is used as is. Otherwise the typed amount goes through yuanToFen, so
		// both sources reach CardInfo in the unit of that conversion.
		if (personQrData.isHasAmount()) { // 有付款金额,付款金额则使用生成二维码时带入的金额
			amount_money_str = personQrData.getAmount();
		} else { // 无付款金额,付款金额使用输入金额
			amount_money_str = StringUtil.yuanToFen(edit_money_str);
		}

		payMoney = amount_money_str;
		// Only the exact string "0" is rejected with a toast; the amount is not checked any
		// further here.
		if (amount_money_str.trim().equals("0")) {
			ToastUtil.showToast(getApplicationContext(),
					getString(R.string.string_zzz), Toast.LENGTH_SHORT);
		} else {
			payMark = edit_mark.getText().toString().trim();

			CardInfo cardInfo = new CardInfo();
			// The CardInfo carries type "4", the raw QR payload, the amount, the remark and the
			// payee code to the password popup.
			cardInfo.setCARDTYPE("4");
			cardInfo.setQrCode(personQrData.getRawData());
			cardInfo.setPayMoney(payMoney);
			cardInfo.setRemarks(payMark);
			cardInfo.setReceiveAccCode(personQrData.getAccCode());
			
			passWindow = new PasswordPayPopupWindow(ScanPayPersonActivity.this, cardInfo, pwdVerifyCallback);
			// Anchored at the bottom centre of the view with id ll.
			passWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	private PasswordPayPopupWindow.PwdVerifyCallback pwdVerifyCallback = new PasswordPayPopupWindow.PwdVerifyCallback() {
		
		@Override
		public void onResult(String certData) {
			
		}
		
		@Override
		public void onResult(boolean result, CardInfo cardInfo, String random) {
			String money = cardInfo.getPayMoney();
			// 调到转账结果页面（ScanPayPersonResultActivity）
			Intent intent = new Intent(mContext, ScanPayPersonResultActivity.class);
			intent.putExtra("money", money);
			// 转账有中间状态，已提交服务器但暂未入账，需要查询，显示状态已提交，否则显示成功
			intent.putExtra("payStatus", cardInfo.getPayStatus());
			intent.putExtra("accName", personQrData.getAccName());
			startActivity(intent);
			ScanPayPersonActivity.this.finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the progress dialog so it does not outlive the activity while the photo request
		// is pending.
		m_pDialog.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_white_btn_back:
			this.finish();
			break;
		case R.id.btn_pay:
			String edit_money_str = edit_money.getText().toString().trim();
			String qr_money_str = personQrData.getAmount();
			// Pay goes ahead only if the QR code carries an amount or something was typed; if both
			// are empty a toast is shown.
			if (TextUtils.isEmpty(qr_money_str) && TextUtils.isEmpty(edit_money_str)) {
				ToastUtil.showToast(getApplicationContext(),
						getString(R.string.string_zzzz), Toast.LENGTH_SHORT);
				return;
			}
			PayConfirm();
			break;
		default:
			break;
		}
	}
}

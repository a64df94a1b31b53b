/*
 * Shows the details of one QR trade handed in by the launching intent. On each resume, onResume
 * reads the trade type, trade number and a serialized QRPaidResult from the extras, caches its
 * original and paid amounts, and calls loadTradeInfo to fill the views. For expense trades,
 * loadTradeInfo shows negative amounts in red, splitting them into payable, paid and discount
 * lines when the two amounts differ. Any other type shows the amount as positive and asks
 * QRPaymentManager for the counterparty's photo, which Glide loads as a circle. onNewIntent swaps
 * in the new intent so the next onResume redraws from its extras.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.MyListViewAdapter;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.qrpay.AsyncCallBack;
import com.seltarix.icm.icmapp.qrpay.QRPaymentManager;
import com.seltarix.icm.icmapp.qrpay.bean.QRPaidResult;
import com.seltarix.icm.icmapp.util.NumberValidationUtils;
import com.seltarix.icm.icmapp.util.StringUtil;

public class QRTradeResultActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Values expected in the "type" extra. Any other value leaves the name, amount, type and code
	 * fields unset, but still fills the dates and remark, shows the expense icon and runs the
	 * photo lookup.
	 */
	public final static int EXPENSE_TRADE = 1;
	public final static int REVENUE_TRADE = 2;
	private ICMProgressDialog m_pDialog;
	private ImageView iv_back;
	private TextView name_text;
	private TextView money_text;
	private TextView codeNo_text;
	private TextView type_text;
	private TextView trade_date_text;
	private TextView enter_date_text;
	private TextView remark_text;

	private TextView orimoney_text;
	private TextView sale_text;



	ImageView iv;
	private Context mContext;
	/**
	 * String amounts copied from payInfo on every resume and passed to StringUtil.fenToYuan for
	 * display.
	 */
	private String amount = "";
	private QRPaidResult payInfo;
	private static final String TAG = "QRTradeResultActivity";
	private int tradeType;
	private String tradeNo;
	private String oriAmount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_trade_result);
        mContext = this;

		((TextView) findViewById(R.id.header_white_title)).setText("交易详情");

		iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
		iv_back.setOnClickListener(this);
		name_text = (TextView) findViewById(R.id.name_text);
		money_text = (TextView) findViewById(R.id.money_text);
		codeNo_text = (TextView) findViewById(R.id.codeNo_text);
		type_text = (TextView) findViewById(R.id.type_text);
		trade_date_text = (TextView) findViewById(R.id.trade_date_text);
		enter_date_text = (TextView) findViewById(R.id.enter_date_text);
		remark_text = (TextView) findViewById(R.id.remark_text);

		orimoney_text = (TextView) findViewById(R.id.orimoney_text);
		sale_text = (TextView) findViewById(R.id.sale_text);


		iv = (ImageView) findViewById(R.id.iv);
	}

	private void loadTradeInfo() {

		// Relies on payInfo, amount and oriAmount having been set by onResume, which is the only
		// caller.
		if (tradeType == EXPENSE_TRADE) {


			if(!TextUtils.isEmpty(oriAmount)){
				// Equal amounts mean no discount, so a single "- x 元" line is shown and the
				// payable line is hidden.
				if (oriAmount.equals(amount)) {
					orimoney_text.setVisibility(View.GONE);
					money_text.setText("- "
							+ StringUtil.fenToYuan(payInfo.getAmount()) + " 元");
				} else {

					orimoney_text.setVisibility(View.VISIBLE);
					orimoney_text.setText("应付："
							+ StringUtil.fenToYuan(oriAmount) + " 元");
					money_text.setText("实付："
							+ StringUtil.fenToYuan(amount) + " 元");

					// The discount line is filled only when both amounts pass isRealNumber. For
					// example, oriAmount "1000" and amount "850" give sale 150, which is passed to
					// fenToYuan.
					if(NumberValidationUtils.isRealNumber(oriAmount)&&
							NumberValidationUtils.isRealNumber(amount)){
						sale_text.setVisibility(View.VISIBLE);
						int sale = Integer.parseInt(oriAmount)-Integer.parseInt(amount);
						sale_text.setText("优惠："
								+ StringUtil.fenToYuan(String.valueOf(sale)) + " 元");
					}

					sale_text.setTextColor(getResources().getColor(R.color.color_text_red));
					orimoney_text.setTextColor(getResources().getColor(R.color.color_text_red));
				}
			}else{
				orimoney_text.setVisibility(View.GONE);
				money_text.setText("- "
						+ StringUtil.fenToYuan(payInfo.getAmount()) + " 元");
			}

			// 识别名称 payInfo.getPayeeName()
			name_text.setText(payInfo.getPayeeName());

			money_text.setTextColor(getResources().getColor(R.color.color_text_red));
			type_text.setText("联机消费(线下)");
			codeNo_text.setText(payInfo.getPayeeId());
		} else if (tradeType == REVENUE_TRADE) {


			name_text.setText(payInfo.getName());
			money_text.setText("+ "
					+ StringUtil.fenToYuan(payInfo.getAmount()) + " 元");
			money_text.setTextColor(getResources().getColor(R.color.color_text_light_green));

			type_text.setText("转账");
			codeNo_text.setText(payInfo.getUserId());
		}

		trade_date_text.setText(payInfo.getPayTime());
		enter_date_text.setText(payInfo.getPayTime());

		remark_text.setText(payInfo.getRemarks());


	       // A static icon is set first, so a non-expense trade shows the default avatar until the
	       // async photo replaces it.
	       Drawable img ;
           if(tradeType == REVENUE_TRADE){
        	   img = getResources().getDrawable(R.drawable.ico_default_usr_pic);

           }else {
        	    img = getResources().getDrawable(R.drawable.ico_trade_expense);

           }

			iv.setImageDrawable(img);



		// On success the response is treated as a path appended to URL_ATTACHMENT. Glide falls
		// back to the default avatar on error or a null model. Exceptions inside the callback are
		// printed and otherwise ignored, which leaves the current icon in place.
		if(tradeType != EXPENSE_TRADE){
			QRPaymentManager.getInstance().getUserPhoto(this, payInfo.getUserId(), new AsyncCallBack() {
				@Override
				public void onCompleted(boolean ok, Object response) {

					if (ok) {
						try {

							String photoUrl = HBApplication.URL_ATTACHMENT + (String) response;


							Glide.with(QRTradeResultActivity.this).load(photoUrl).error(R.drawable.ico_default_usr_pic).placeholder(R.drawable.ico_default_usr_pic).fallback(R.drawable.ico_default_usr_pic).
									transform(new MyListViewAdapter.CircleTransform2(QRTradeResultActivity.this)).into(iv);

						}catch(Exception e){
							e.printStackTrace();
						}
					}

				}
			});
		}
	}
	


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		m_pDialog.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Extras are read here rather than in onCreate, so an intent delivered through onNewIntent
		// refreshes the screen. Extras and payInfo are dereferenced directly, so the launcher must
		// supply both.
		Intent intent = this.getIntent();
		tradeType = intent.getExtras().getInt("type");
		tradeNo = intent.getExtras().getString("tradeNo");
		Log.i(TAG, "交易号:" + tradeNo);
		payInfo = (QRPaidResult) intent.getExtras().getSerializable("payInfo");
		oriAmount = payInfo.getOriAmount();
		amount = payInfo.getAmount();
		// A new dialog is built on every resume, and onDestroy cancels whichever one was built
		// last.
		m_pDialog = new ICMProgressDialog(mContext);
		m_pDialog.setTitle("正在加载...");
		loadTradeInfo();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent is what lets the following onResume see the new extras.
		if (intent != null) {
			setIntent(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_white_btn_back:
			finish();
			break;
		default:
			break;
		}
	}




}

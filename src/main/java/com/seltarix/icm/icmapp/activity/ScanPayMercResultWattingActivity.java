/*
 * Shows the payer's screen after paying a merchant by QR scan, built entirely from intent extras:
 * the amount with an optional discounted amount, the merchant name, the status and the pay type. A
 * "waitting" status shows an in-progress label with an animated GIF from assets; any other status
 * shows success. For pay type "2" a Handler drives a countdown that ticks once a second. A
 * receiver is registered in onCreate and unregistered in onDestroy; when it gets the result action
 * it stops the countdown and closes the screen.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.util.StringUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

/**
 * 扫码付款-商户（等待界面）
 */
public class ScanPayMercResultWattingActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private ImageView iv_back;
	private Button btn_confirm;
	private TextView pay_info_text;
	private TextView pay_money_text;
	private TextView pay_sale_money_text;
	private TextView pay_result_text;
	private ImageView pay_result_img;
	private Handler handler;
	private ResultArrivedBroadcastReceiver resultArrivedBroadcastReceiver;
	/**
	 * Seconds left in the countdown. The runnable shows the value and then decrements it, so
	 * starting at 10 the label reads 10 down to 1 before the toast appears.
	 */
	private int time = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_pay_result_waitting);
		mContext = this;
		TextView tvTitle = (TextView) findViewById(R.id.header_white_title);
		tvTitle.setText("向商户付款");
		iv_back = (ImageView) this.findViewById(R.id.header_white_btn_back);
		btn_confirm = (Button) this.findViewById(R.id.btn_confirm);
		iv_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);

		Intent intent = this.getIntent();

		String money = intent.getExtras().getString("money");
		String mercName = intent.getExtras().getString("mercName");
		String payStatus = intent.getExtras().getString("payStatus");
		String saleMoney = intent.getExtras().getString("saleMoney");
		String payType = intent.getExtras().getString("payType");

		pay_result_text = (TextView) findViewById(R.id.pay_result_text);
		pay_info_text = (TextView) findViewById(R.id.pay_info_text);
		pay_money_text = (TextView) findViewById(R.id.pay_money_text);
		pay_sale_money_text = (TextView) findViewById(R.id.pay_sale_money_text);
		pay_result_img = (ImageView) findViewById(R.id.pay_result_img);
		handler = new Handler();
		// Only the exact string "waitting" counts as pending; a null or any other status is shown
		// as success.
		if ("waitting".equals(payStatus)) {
			pay_result_text.setText("交易中");
			Glide.with(this)
					.load("file:///android_asset/h5/images/gif_progress_wait.gif")
					.asGif().into(pay_result_img);
		} else {
			pay_result_text.setText("付款成功");
		}
		if ("2".equals(payType)) {
			time = 10;
			pay_money_text.setText("倒计时" + time + "秒");
			// post queues the runnable on the main looper, so its first run comes after onCreate
			// returns. Its countdown text then replaces the amount text set below.
			handler.post(runnable);
		}

		// If a sale amount is given and differs from the amount, both the payable and the paid
		// amounts are shown. An equal or empty sale amount shows a single amount line.
		if (!TextUtils.isEmpty(saleMoney)) { // 打折情况下
			if (saleMoney.equals(money)) {
				pay_sale_money_text.setVisibility(View.GONE);
				pay_money_text.setText(StringUtil.fenToYuan(money) + " 元");
			} else {
				pay_sale_money_text.setVisibility(View.VISIBLE);
				pay_money_text.setText("应付： " + StringUtil.fenToYuan(money)
						+ " 元");
				pay_sale_money_text.setText("实付： " + StringUtil.fenToYuan(saleMoney)
						+ " 元");
			}
		} else { // 不打折
			pay_sale_money_text.setVisibility(View.GONE);
			pay_money_text.setText(StringUtil.fenToYuan(money) + " 元");
		}
		pay_info_text.setText("已向" + mercName + "付款");

		// The receiver is unregistered only in onDestroy, so it listens for the whole life of the
		// activity.
		setupBroadcastReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the callbacks stops the countdown. The handler is then nulled, so the same
		// check in the receiver skips a second stop.
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(resultArrivedBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_white_btn_back:
			this.finish();
			break;
		case R.id.btn_confirm:
			// Closes this screen and opens the card choice screen with the transaction-details
			// operation.
			this.finish();

			Intent intent = new Intent(this, CardChoiceActivity.class);
			intent.putExtra("operate", "交易明细");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each run shows the current value and reschedules itself one second later. Once time
			// reaches 0 it stops rescheduling and shows a toast pointing to the transaction
			// details.
			if (time > 0) {
				pay_money_text.setText("倒计时" + time + "秒");
				time--;
				handler.postDelayed(this, 1000);
			} else {
				ToastUtil.showToast(ScanPayMercResultWattingActivity.this,
						"请到交易明细中查看交易记录", Toast.LENGTH_SHORT);
			}
		}
	};

	public class ResultArrivedBroadcastReceiver extends BroadcastReceiver {
		public static final String ACTION_OPEN_STATUS = "com.seltarix.icm.icmapp.action.ACTION_OPEN_SUCCESS";

		@Override
		// 收到支付结果广播后停止倒计时并关闭页面
		public void onReceive(Context context, Intent intent) {
			if (ACTION_OPEN_STATUS.equals(intent.getAction())) {
				if (handler != null && runnable != null) {
					handler.removeCallbacks(runnable);
					handler = null;
				}
				ScanPayMercResultWattingActivity.this.finish();
			}
		}
	}

	private void setupBroadcastReceiver() {
		resultArrivedBroadcastReceiver = new ResultArrivedBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ResultArrivedBroadcastReceiver.ACTION_OPEN_STATUS);
		registerReceiver(resultArrivedBroadcastReceiver, intentFilter);
	}
}

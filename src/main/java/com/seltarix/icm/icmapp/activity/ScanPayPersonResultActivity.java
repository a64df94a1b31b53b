/*
 * Shows the outcome of a transfer to a person, using the amount, payee name and status passed by
 * ScanPayPersonActivity; both buttons just close the screen.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.util.StringUtil;

/**
 * 扫码付款-个人（结果界面）
 */
public class ScanPayPersonResultActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private ImageView iv_back;
	private Button btn_confirm;
	private TextView pay_info_text;
	private TextView pay_money_text;
	private TextView pay_result_text;
	private ImageView pay_result_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_pay_result);
		mContext = this;
		TextView tvTitle = (TextView) findViewById(R.id.header_white_title);
		tvTitle.setText("账户转账");
		iv_back = (ImageView) this.findViewById(R.id.header_white_btn_back);
		btn_confirm = (Button) this.findViewById(R.id.btn_confirm);
		iv_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);

		Intent intent = this.getIntent();

		// The amount is shown after StringUtil.fenToYuan, the counterpart of the yuanToFen
		// conversion the payment screen applied.
		String money = intent.getExtras().getString("money");
		String accName = intent.getExtras().getString("accName");
		String payStatus = intent.getExtras().getString("payStatus");

		pay_result_text = (TextView) findViewById(R.id.pay_result_text);
		pay_info_text = (TextView) findViewById(R.id.pay_info_text);
		pay_money_text = (TextView) findViewById(R.id.pay_money_text);
		// Only the exact status "waitting" shows the in-progress label; a null or any other value
		// shows transfer success.
		if ("waitting".equals(payStatus)) {
			pay_result_text.setText("交易中");
		} else {
			pay_result_text.setText("转账成功");
		}
		pay_info_text.setText("已向 " + accName + " 转账");
		pay_money_text.setText(StringUtil.fenToYuan(money) + " 元");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_white_btn_back:
			this.finish();
			break;
		case R.id.btn_confirm:
			// Confirm behaves like back: it only finishes, returning to whatever screen lies
			// beneath.
			this.finish();
			break;
		default:
			break;
		}
	}
}

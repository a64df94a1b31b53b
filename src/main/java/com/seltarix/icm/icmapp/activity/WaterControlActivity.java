/*
 * Shows a water-control station number and a settlement result that arrive either in the intent
 * that starts or reuses this screen, or in a later ACTION_WPOS_PAYED broadcast. onCreate finds the
 * views, registers the broadcast receiver and then renders the launching intent. onNewIntent
 * re-renders a reused instance, and onDestroy unregisters the receiver that onCreate registered.
 * Both routes end in showResult, so a broadcast and an intent update the same result text.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.Manifest;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.qrpay.bean.WPOSPaidResult;
import com.seltarix.icm.icmapp.util.StringUtil;

/**
 * 水控: 扫水控机二维码后显示机号, 水控结算推送到达后显示结算金额
 */
public class WaterControlActivity extends BaseActivity {
	/**
	 * A sender must put a WPOSPaidResult under the "paidResult" extra for the broadcast to change
	 * what the screen shows.
	 */
	public static final String ACTION_WPOS_PAYED = "com.seltarix.icm.icmapp.action.ACTION_WPOS_PAYED";

	private TextView stationText;
	private TextView resultText;
	private BroadcastReceiver wposPayedReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_water_control);
		((TextView) findViewById(R.id.header_white_title)).setText(getString(R.string.string_water_control));
		((ImageView) findViewById(R.id.header_white_btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		stationText = (TextView) findViewById(R.id.station_text);
		resultText = (TextView) findViewById(R.id.pay_result_text);

		// Created once for each activity instance, and the same object is later passed to
		// unregisterReceiver in onDestroy.
		wposPayedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showResult(intent);
			}
		};
		// Only senders holding the app's own signature permission reach it.
		registerReceiver(wposPayedReceiver, new IntentFilter(ACTION_WPOS_PAYED), Manifest.permission.permission, null);
		// Runs after the text views are found, because showIntent writes into both of them.
		showIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() pointing at the newest intent rather than
		// the original launch.
		setIntent(intent);
		showIntent(intent);
	}

	private void showIntent(Intent intent) {
		String stationNo = intent.getStringExtra("STATIONNO");
		// A missing or blank station number leaves the earlier text in place, so an intent that
		// carries only a result keeps the station shown.
		if (!StringUtil.isBlank(stationNo)) {
			stationText.setText(getString(R.string.string_water_station, stationNo));
		}
		showResult(intent);
	}

	// 显示水控结算结果 (金额单位为分)
	private void showResult(Intent intent) {
		WPOSPaidResult paidResult = (WPOSPaidResult) intent.getSerializableExtra("paidResult");
		// An intent with no result, such as a launch carrying only a station, leaves the result
		// text unchanged.
		if (paidResult != null) {
			resultText.setText(getString(R.string.string_water_settle, StringUtil.fenToYuan(paidResult.getSettleAmount()),
					paidResult.getSettleTime()));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wposPayedReceiver);
	}
}

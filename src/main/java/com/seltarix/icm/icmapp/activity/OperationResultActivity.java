/*
 * Shows the result screen for an operation: a yes or no icon, a message, and a title. It reads all
 * of them from static fields that one of the getIntent factories fills in. A caller must call
 * getIntent and then start the Intent it returns, because the Intent carries no extras and
 * onResume reads the statics each time the screen becomes visible. The header back button, the
 * confirm button and the system back key all call ExitApplication.getInstance().exit() and then
 * finish the activity.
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
import com.seltarix.icm.icmapp.util.ExitApplication;

public class OperationResultActivity extends BaseActivity {
	private ImageView iv_success;
	private TextView tv_note;
	private ImageView btnBack;
	private TextView tv_title;
	/**
	 * Static, so every instance shares these values and the most recent getIntent call wins;
	 * isSuccess starts out true if no factory has been called yet.
	 */
	private static boolean isSuccess = true;
	private static String notification;
	private static String errCode;
	private static String title;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operation_result);
		tv_title = (TextView) findViewById(R.id.header_white_title);
		tv_note = (TextView) findViewById(R.id.tv_op_note);
		iv_success = (ImageView) findViewById(R.id.iv_op_result);
		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ExitApplication.getInstance().exit();
				OperationResultActivity.this.finish();
			}
		});
		confirmButton = (Button)findViewById(R.id.btn_op_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExitApplication.getInstance().exit();
				OperationResultActivity.this.finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ExitApplication.getInstance().exit();
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isSuccess) {
			iv_success.setImageDrawable(getResources()
					.getDrawable(R.drawable.ico_yes));
		} else {
			iv_success.setImageDrawable(getResources()
					.getDrawable(R.drawable.ico_no));
		}

		String tip = null;
		// errCode is treated as the name of a string resource, for example "E01" becoming
		// "<localized text>(E01)".
		if (errCode != null) {
			try {
				// getIdentifier returns 0 when there is no string with that name, and getString(0)
				// then throws, so the catch shows the raw code instead.
				int id = getResources().getIdentifier(errCode, "string",
						getPackageName());
				tip = getResources().getString(id) + "(" + errCode + ")";
			} catch (Exception e) {
				tip = errCode;
			}
			if (tip != null) {
				// Appends a label meaning "cause of error", the tip, and a closing full stop to
				// the caller's note.
				tv_note.setText(notification + "错误原因：" + tip + "。");
			} else {
				tv_note.setText(notification);
			}
		} else {
			tv_note.setText(notification);
		}

		tv_title.setText(title);
	}

	public static Intent getIntent(Context cxt, String title, boolean success,
			String note) {
		isSuccess = success;
		notification = note;
		OperationResultActivity.title = title;
		// Clearing the shared code stops one that an earlier five-argument call left behind from
		// appearing on this result.
		errCode = null;
		Intent result = new Intent(cxt, OperationResultActivity.class);
		return result;
	}

	public static Intent getIntent(Context cxt, String title, boolean success,
			String note, String errorCode) {
		isSuccess = success;
		notification = note;
		OperationResultActivity.title = title;
		errCode = errorCode;
		Intent result = new Intent(cxt, OperationResultActivity.class);
		return result;
	}
}

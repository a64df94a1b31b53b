/*
 * Visitor registration form opened for a result. It shows the door number passed as "doorNumber",
 * checks the name and phone, and returns name, sex, phone and reason as extras with RESULT_OK. The
 * back button finishes without setting a result, so the caller receives RESULT_CANCELED and no
 * data.
 */
package com.seltarix.icm.icmapp.access;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.BaseActivity;
import com.seltarix.icm.icmapp.util.RegularExpUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

/**
 * 访客登记：填写访客姓名、性别、手机号和来访事由，交回门禁页生成访客二维码
 */
public class VisitorInputActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_input);
		((TextView) findViewById(R.id.header_white_title)).setText(R.string.string_visitor_input);
		((TextView) findViewById(R.id.tv_door_number)).setText(getIntent().getStringExtra("doorNumber"));
		findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText name = (EditText) findViewById(R.id.edt_visitor_name);
		final EditText phone = (EditText) findViewById(R.id.edt_visitor_phone);
		final EditText reason = (EditText) findViewById(R.id.edt_visitor_reason);
		final RadioGroup sex = (RadioGroup) findViewById(R.id.rg_visitor_sex);
		findViewById(R.id.btn_visitor_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is checked first and trimmed, so a name of only spaces counts as empty;
				// only the first failing check is toasted.
				if (TextUtils.isEmpty(name.getText().toString().trim())) {
					ToastUtil.showToast(VisitorInputActivity.this, getString(R.string.string_visitor_name_none));
				} else if (!RegularExpUtil.matchesMobilephone(phone.getText().toString())) {
					ToastUtil.showToast(VisitorInputActivity.this, getString(R.string.lable_pre_phone_error));
				} else {
					Intent data = new Intent();
					data.putExtra("name", name.getText().toString().trim());
					// 1: 男  2: 女
					data.putExtra("sex", sex.getCheckedRadioButtonId() == R.id.rb_visitor_female ? "2" : "1");
					data.putExtra("phone", phone.getText().toString());
					// The reason is optional and can come back as an empty string.
					data.putExtra("reason", reason.getText().toString().trim());
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}
}

/*
 * Shows the string from the "text" intent extra, such as a scanned code, under a fixed "扫描结果"
 * title; the header back button closes the screen.
 */
package com.seltarix.icm.icmapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;

/**
 * 文本显示,扫码结果显示
 */
public class TextDisplayActivity extends BaseActivity implements View.OnClickListener {
	private TextView content;
	private String text;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank_text);

		// header title
		TextView header_white_title = (TextView) findViewById(R.id.header_white_title);
		header_white_title.setText("扫描结果");
		iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
		
		iv_back.setOnClickListener(this);
		
		content = (TextView)findViewById(R.id.content);
		// getExtras() is null when the intent has no extras, so callers must put a "text" extra;
		// if the key is absent, the view keeps its layout text.
		text = getIntent().getExtras().getString("text");
		if(text!=null){
			content.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_white_btn_back:
				finish();
				break;
		}
	}
}

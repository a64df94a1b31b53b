/*
 * Displays one visitor record handed over by the launching screen. onCreate sets the layout, tints
 * the status bar on newer systems, wires the header title and back button, then calls init. init
 * reads a serialized VistorRecordInfoRep and copies its name, phone, reason, sex and apply time
 * into the text views, reformatting the time on the way.
 */
package com.seltarix.icm.icmapp.access;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.BaseActivity;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.entity.req.VistorRecordInfoRep;

public class RecordDetailActivity extends BaseActivity {
	private ImageView btnBack;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);
		// The tint is applied only on KitKat or later; older systems keep the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_bg_blue);
		}
		TextView about = (TextView) findViewById(R.id.header_white_title);
		about.setText(R.string.string_record_detail);
		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// init looks up views, so it has to run after setContentView.
		init();

	}

	@Override
	public void onResume() {
		super.onResume();


	}


	private void init(){
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_sex = (TextView) findViewById(R.id.tv_sex);
		TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		TextView tv_reason = (TextView) findViewById(R.id.tv_reason);
		// The intent must carry a Bundle extra "bundle" holding this Serializable under the key
		// "VistorRecordInfoRep".
		VistorRecordInfoRep vistorRecordInfoRep  = (VistorRecordInfoRep) this.getIntent().getBundleExtra("bundle").getSerializable("VistorRecordInfoRep");
		tv_name.setText(vistorRecordInfoRep.getVISITORNAME());
		tv_phone.setText(vistorRecordInfoRep.getVISITORPHONE());
		tv_reason.setText(vistorRecordInfoRep.getVISITORRESON());
		String sex = vistorRecordInfoRep.getVISITORSEX();
		// Only "1" selects the first label; any other value, including null, gets the second one.
		if("1".equals(sex)){
			tv_sex.setText("男");
		}else{
			tv_sex.setText("女");
		}

		try{
			String time = vistorRecordInfoRep.getAPPLYTIME();

			// yyyyMMddHHmmss -> yyyy-MM-dd HH:mm:ss
			if(!TextUtils.isEmpty(time) && time.length() > 8){
				String date1 = time.substring(0, 8);
				String date2 = time.substring(date1.length(), time.length());
				StringBuilder sb1 = new StringBuilder(date1);
				StringBuilder sb2 = new StringBuilder(date2);
				// Each insert shifts later characters by one, so 7 lands after the original sixth
				// character. sb2 works the same way with 2 and 5.
				sb1.insert(4, "-").insert(7, "-");
				sb2.insert(2, ":").insert(5, ":");
				tv_time.setText(sb1.toString()+" "+sb2.toString());
			}else{
				tv_time.setText(time);
			}

		}catch (Exception e){
			// A time part shorter than 5 characters makes insert throw, for example with a
			// 9-character input. The exception ends up here and tv_time keeps its layout text.
			e.printStackTrace();
		}




	}







}

/*
 * Shows the details of one vehicle authorization record that arrives as a serialized RecordCarRsp
 * under key "RecordCarRsp" inside the intent's "bundle" extra. onCreate sets the layout and tints
 * the status bar on API 19 and above. It builds the header title from two string resources, wires
 * the back arrow to finish, and then calls init to fill the fields. init copies the name, phone,
 * reason and plate number as they are, and rewrites the start and end time strings into dashed
 * date and colon-separated time form when they are long enough.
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
import com.seltarix.icm.icmapp.entity.resp.RecordCarRsp;

/**
 * 车辆授权记录详情
 */
public class CarRecordDetailActivity extends BaseActivity {

	private ImageView btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail_car);
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_bg_blue);
		}

		TextView title = (TextView) findViewById(R.id.header_white_title);
		// The title is the car-record label joined directly to the detail label, with no separator
		// between them.
		title.setText(getResources().getString(R.string.string_car_record)+getResources().getString(R.string.string_account_detail));

		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CarRecordDetailActivity.this.finish();
			}
		});
		// Runs after setContentView so every findViewById in init finds the views of the inflated
		// layout.
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void init(){
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
		TextView tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		TextView tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		TextView tv_car_num = (TextView) findViewById(R.id.tv_car_num);
		TextView tv_reason = (TextView) findViewById(R.id.tv_reason);
		Bundle bundle=getIntent().getBundleExtra("bundle");
		RecordCarRsp vistorRecordInfoRep=(RecordCarRsp) bundle.getSerializable("RecordCarRsp");
		tv_name.setText(vistorRecordInfoRep.getVisitName());
		tv_phone.setText(vistorRecordInfoRep.getVisitPhone());
		tv_reason.setText(vistorRecordInfoRep.getVisitEvent());
		tv_car_num.setText(vistorRecordInfoRep.getCarNo());
		String startTime=vistorRecordInfoRep.getBeginDate();
		String endTime=vistorRecordInfoRep.getEndDate();
		
		String date1;
		String date2;
		try {
			// Strings of eight characters or fewer are shown unchanged. Longer ones are split into
			// an eight-character date part and the remainder as the time part.
			if(!TextUtils.isEmpty(startTime)&&startTime.length()>8){
				date1=startTime.substring(0, 8);
				date2=startTime.substring(date1.length(), startTime.length());
				StringBuilder dateBuilder1=new StringBuilder(date1);
				StringBuilder dateBuilder2=new StringBuilder(date2);
				// The second insert index counts the dash already added. For example, "12345678"
				// becomes "1234-5678" and then "1234-56-78", and a time part "901234" becomes
				// "90:12:34".
				dateBuilder1.insert(4, "-").insert(7, "-");
				// A time part shorter than four characters makes one of these inserts throw
				// StringIndexOutOfBoundsException, which sends control to the catch block.
				dateBuilder2.insert(2, ":").insert(5, ":");
				tv_start_time.setText(dateBuilder1.toString()+" "+dateBuilder2.toString());
			}else{
				tv_start_time.setText(startTime);
			}
			
			if(!TextUtils.isEmpty(endTime)&&endTime.length()>8){
				date1=endTime.substring(0, 8);
				date2=endTime.substring(date1.length(), endTime.length());
				StringBuilder dateBuilder1=new StringBuilder(date1);
				StringBuilder dateBuilder2=new StringBuilder(date2);
				dateBuilder1.insert(4, "-").insert(7, "-");
				dateBuilder2.insert(2, ":").insert(5, ":");
				tv_end_time.setText(dateBuilder1.toString()+" "+dateBuilder2.toString());
			}else{
				tv_end_time.setText(endTime);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception resets both fields to their raw strings, so a start time already
			// formatted above is overwritten by its unformatted value.
			tv_start_time.setText(startTime);
			tv_end_time.setText(endTime);
		}
	}
}

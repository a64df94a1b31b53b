/*
 * Shows the details of one transaction, which the caller passes as a serializable HashMap<String,
 * String> under the intent extra "map". onCreate binds the views and copies map values into them,
 * hiding the card-number and terminal rows when those values are empty. It colours the amount red
 * for outgoing entries (a leading "-") and green otherwise. When both the actual and the payable
 * amounts are present and the actual is lower, it also shows the payable line. The back button
 * finishes the activity.
 */
package com.seltarix.icm.icmapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.util.StringUtil;

import java.util.HashMap;

public class TradeDetailActivity extends BaseActivity implements View.OnClickListener{

	private ImageView header_white_btn_back,detail_iconx;// 返回键、图标
	private TextView header_white_title, detail_merchant_name, detail_balance,
			detail_deal_card_no, detail_deal_type, detail_deal_date,
			detail_deal_record_date, detail_deal_remark, detail_site_name,detail_ori_balance;
	private LinearLayout detail_deal_card_no_layout,detail_site_name_layout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_detail);
		// Every later lookup reads from this map, so the caller must supply it under the "map"
		// key.
		HashMap<String, String> map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
		header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		header_white_title = (TextView) findViewById(R.id.header_white_title);
		header_white_title.setText("账单详情");
		header_white_btn_back.setOnClickListener(this);
		detail_iconx = (ImageView) findViewById(R.id.detail_iconx);
		detail_merchant_name = (TextView) findViewById(R.id.detail_merchant_name);
		detail_balance = (TextView) findViewById(R.id.detail_balance);
		detail_deal_card_no = (TextView) findViewById(R.id.detail_deal_card_no);
		detail_deal_type = (TextView) findViewById(R.id.detail_deal_type);
		detail_deal_date = (TextView) findViewById(R.id.detail_deal_date);
		detail_deal_record_date = (TextView) findViewById(R.id.detail_deal_record_date);
		detail_deal_remark = (TextView) findViewById(R.id.detail_deal_remark);
		detail_site_name = (TextView) findViewById(R.id.detail_site_name);
		detail_deal_card_no_layout = (LinearLayout) findViewById(R.id.detail_deal_card_no_layout);
		detail_site_name_layout = (LinearLayout) findViewById(R.id.detail_site_name_layout);
		detail_ori_balance = (TextView) findViewById(R.id.detail_ori_balance);
		
		if(map.get("cardNo")==null || "".equals(map.get("cardNo"))){
			detail_deal_card_no_layout.setVisibility(View.GONE);
		}
		if(map.get("termName")==null || "".equals(map.get("termName"))){
			detail_site_name_layout.setVisibility(View.GONE);
		}
		// "icon" carries a drawable resource id written as a decimal string, which is parsed here.
		detail_iconx.setBackgroundResource(Integer.valueOf(map.get("icon")));
		// With no merchant name, the logged-in account's name is shown instead. Any exception from
		// that lookup is only printed, and the view stays unchanged.
		try {// 可能为空，也可能为null
			detail_merchant_name
			.setText( (map.get("merchantN")==null || map.get("merchantN").equals("")) ? HBApplication.getUserInfo().getACCNAME(): (String)map.get("merchantN"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		detail_deal_card_no.setText(map.get("cardNo"));
		detail_deal_type.setText(map.get("remark"));
		detail_balance.setText(map.get("amount"));
		
		//获取新增的字段值
		String tramountori = map.get("tramountori");
		String tramount = map.get("tramount");
		if(map.get("amount")!=null){
			if(map.get("amount").startsWith("-")){//判断是否是支出这一列
				detail_balance.setTextColor(Color.RED);
				// The paid/payable pair is considered only when both new fields are non-empty.
				// Otherwise the visibility of detail_ori_balance is left as the layout set it.
				if(!TextUtils.isEmpty(tramountori) && !TextUtils.isEmpty(tramount)){
					// Both amounts are compared as integers. For example, tramount "400" with
					// tramountori "500" gives 400 < 500, so the payable line is shown. Equal
					// values fall to the else branch and hide it.
					if(Integer.parseInt(tramount) < Integer.parseInt(tramountori) ){
						//如果“实际支出金额”小于“应付金额”,此处文字会变为：实付：-4.00元        应付：-5.00元
						detail_ori_balance.setVisibility(View.VISIBLE);
						detail_ori_balance.setTextColor(Color.RED);
						detail_balance.setText("实付："+(String) map.get("amount"));
						detail_ori_balance.setText("应付：-"+StringUtil.convertString(tramountori)+" 元");
						
					}else{
						detail_ori_balance.setVisibility(View.GONE);
					}
				}
				
			}else{//非支出，支出外的为收入（正数），显示绿色
				detail_balance.setTextColor(getResources().getColor(R.color.color_text_amount_green));
			}
		}
		
		
		// A non-empty "remarkNew" wins. An empty or absent one falls back to "remark", the same
		// text the type row shows.
		if(map.containsKey("remarkNew")){
			String remarkNew = map.get("remarkNew");
			if(!TextUtils.isEmpty(remarkNew)){
				detail_deal_remark.setText(map.get("remarkNew"));
			}else{
				detail_deal_remark.setText(map.get("remark"));
			}
		}else{
			detail_deal_remark.setText(map.get("remark"));
		}

		
		// Both the deal date and the record date display the same "enterDate" value.
		detail_deal_date.setText(map.get("enterDate"));
		detail_deal_record_date.setText(map.get("enterDate"));
		detail_site_name.setText(map.get("termName"));
	}
	
	@Override
	public void onClick(View v) {
		// Only the header back button registers this listener.
		switch (v.getId()) {
		case R.id.header_white_btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	

	

}

/*
 * Shows the details of a card that was just read, all taken from the launching intent's extras:
 * cardBalance, cardState, cardHolderInfo and tmpLogData. onCreate binds the views, maps the
 * holder's certificate code and the card state to label strings, and appends the currency label to
 * the balance. Tapping the trade-log row opens CardReadTradeLogActivity with the log list, or
 * shows a toast when the list is empty.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardHolderInfo;
import com.seltarix.icm.icmapp.bean.DeviceInfo;
import com.seltarix.icm.icmapp.bean.TradeLog;
import com.seltarix.icm.icmapp.util.ToolKits;

import java.util.ArrayList;
import java.util.LinkedList;

public class CardReadResultActivity extends BaseActivity implements OnClickListener{

	private Context mContext;
	private TextView header_white_title;
	private ImageView header_white_btn_back;
	private RelativeLayout  trade_log_view;
	private TextView tv_cardName,tv_balance1,tv_type1,tv_certNo,tv_certType;
	private String cardState,cardBalance,certType;
	/**
	 * Replaced by the tmpLogData extra, which may be null; onClick checks for that.
	 */
	private ArrayList<TradeLog> cardTradeLog = new ArrayList<TradeLog>();
	
	
	private CardHolderInfo cardHolderInfo;
	LinkedList<DeviceInfo> deviceList =new LinkedList<DeviceInfo>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_data);
		
		header_white_btn_back = (ImageView)findViewById(R.id.header_white_btn_back);
		header_white_title = (TextView)findViewById(R.id.header_white_title);
		trade_log_view = (RelativeLayout)findViewById(R.id.trade_log_view);
		tv_cardName = (TextView)findViewById(R.id.tv_cardName);
		tv_balance1 = (TextView)findViewById(R.id.tv_balance1);
		tv_type1 = (TextView)findViewById(R.id.tv_type1);
		tv_certNo = (TextView)findViewById(R.id.tv_cert_no);
		tv_certType = (TextView)findViewById(R.id.tv_cert_type);
		
		header_white_title.setText(getString(R.string.lable_card_read_detial));
		header_white_btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The activity itself handles this row's clicks, in onClick below.
		trade_log_view.setOnClickListener(this);
		
		Intent intent = getIntent();
		mContext = this;
		cardBalance = intent.getStringExtra("cardBalance");
		cardState = intent.getStringExtra("cardState");
		// The caller must supply this extra, because its getters are called below without a null
		// check.
		cardHolderInfo = (CardHolderInfo) intent.getSerializableExtra("cardHolderInfo");
		cardTradeLog = (ArrayList<TradeLog>) intent.getSerializableExtra("tmpLogData");
		
		tv_cardName.setText(cardHolderInfo.getName());
		tv_certNo.setText(cardHolderInfo.getCertNo());
		
		certType = cardHolderInfo.getCertType();
		// Codes "01" to "05" each map to one label string, for example "03" to id_str9; any other
		// code shows lable_undefi. certType must not be null.
		if(certType.equals("01")){
			tv_certType.setText(getString(R.string.id_str1));
		}else if(certType.equals("02")){
			tv_certType.setText(getString(R.string.id_str3));
		}else if(certType.equals("03")){
			tv_certType.setText(getString(R.string.id_str9));
		}else if(certType.equals("04")){
			tv_certType.setText(getString(R.string.id_str10));
		}else if(certType.equals("05")){
			tv_certType.setText(getString(R.string.id_str8));
		}else{
			tv_certType.setText(getString(R.string.lable_undefi));
		}
		// The balance string is shown as passed in, followed by the coin label; for example
		// "12.50" becomes "12.50" plus that label.
		tv_balance1.setText(cardBalance+getString(R.string.lable_coin));
		// Only state "00" shows lable_cust; every other state shows lable_xk. cardState must not
		// be null.
		if(cardState.equals("00")){
			tv_type1.setText(getString(R.string.lable_cust));//记名卡
		}else{
			tv_type1.setText(getString(R.string.lable_xk));
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trade_log_view:
			// A missing or empty log list gives a toast instead of opening the log screen.
			if(cardTradeLog !=null && cardTradeLog.size()!=0){
				Intent intent = CardReadTradeLogActivity.getIntent(this, cardTradeLog);
				startActivity(intent);	
			}else {
				ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(getApplicationContext(), R.string.null_get_trade), Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

}
